/*
 * Lists the hosts found by a UDP broadcast search, asks for a server password when none is held,
 * and passes the chosen IP and password to the shared client service to connect. onCreate loads
 * the remembered password from preferences, runs one search and registers a receiver that closes
 * the screen on a broadcast. findServer posts the search result to mHandler1, which reloads the
 * server list from ClientServic and connects on its own when exactly one host came back.
 * publicValues.devliston is 1 while the screen is open and is reset to 0 by the back key, the
 * broadcast and onDestroy.
 */
package com.pelberio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberio.Utils.publicValues;
import com.pelberio.udp.ClientServic;

public class DeviceListUDPActivity extends Activity {

	private static final boolean D = true;
	private static final String TAG = "DeviceListActivity";
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	private ListView newDevicesListView;
	private BroadcastReceiver mReceiver;// 在onDestroy中注销
	private static SharedPreferences sharedatapsw;
	/**
	 * Holds the server IPs last loaded by mHandler1 and stays null until the first message; list
	 * row positions index straight into it.
	 */
	private String[] items=null;// 存放服务IP的数组   
	private String psw="";
	private int remeber;

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {
			// The position matches an index in items because mHandler1 fills the adapter from
			// items in the same order.
			String ip = items[position]; // 服务ip
	        // 检查密码
	        if(ClientServic.ServerPwd==null){
	        	enterServerPwd(ip);
	        }else{
	        	publicValues.mClientService.linkServer(ip, ClientServic.ServerPwd);
	        }
		}
	};
	
	private Handler mHandler1 = new Handler() {  
		public void handleMessage(Message msg) {  
			switch (msg.what) {  
				case 1:  
				    String str = (String) msg.obj; // UDP广播结果
				    items=ClientServic.getServers();
				    // Clearing before adding keeps adapter rows in step with items, so row n maps
				    // to items[n].
				    mNewDevicesArrayAdapter.clear();// 清空列表
				    // 遍历UDP广播结果、将服务IP存放入列表
					for (int i = 0; i < items.length; i++) {
						mNewDevicesArrayAdapter.add(items[i]);
					}
					// Example: one host found gives length 1, so items[0] is connected to, or the
					// password dialog opens, with no tap; with two or more hosts the user must
					// choose.
					if(items.length==1){ // 搜索到一个主机 自动连接
						String ip = items[0]; // 服务ip
				        if(ClientServic.ServerPwd==null){
				        	enterServerPwd(ip);
				        }else{
				        	publicValues.mClientService.linkServer(ip, ClientServic.ServerPwd);
				        }
					}
					
					mNewDevicesArrayAdapter.notifyDataSetChanged(); 
					newDevicesListView.invalidateViews(); 
			}
		}
  
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);
		// Set up front so any exit without a later setResult reports a cancel to the caller.
		setResult(Activity.RESULT_CANCELED);
		
        sharedatapsw = getSharedPreferences("datapsw", Context.MODE_PRIVATE);
        // psw and remeber preload the password dialog; remeber 1 means the checkbox was ticked
        // last time.
        psw = sharedatapsw.getString("psw", "");
        remeber = sharedatapsw.getInt("remeber", 0);

		// Marks this screen as open; each exit path below resets it to 0.
		publicValues.devliston = 1;
		Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				findServer();
			}
		});
		
		// 初始化列表适配器
		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.device_name);

		// find and set up the ListView for paired devices
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);
		pairedListView.setVisibility(View.GONE);
		// find and set up the listview for newly discovered devices
		newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		getIntent().getExtras();

		// One search runs on open; the scan button repeats it.
		findServer();
		
		IntentFilter intentFilter = new IntentFilter();   
		intentFilter.addAction("cn.abel.action.broadcast2");   
		// The receiver is kept in mReceiver so onDestroy unregisters the same instance.
		registerReceiver(mReceiver = new MyBroadcastReciver(), intentFilter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			publicValues.devliston = 0;
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		publicValues.devliston = 0;
	}

	/**
	 * Only changes the spinner, the title and a header's visibility; it starts no search itself.
	 */
	private void doDiscovery() {
		if (D)
			Log.d(TAG, "doDiscovery()");
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
	}
	
    /**
     * Returns false with no search when the client service is not created; otherwise the service
     * result is posted to mHandler1, so the list update runs later on the handler rather than
     * inside this call.
     */
    public boolean findServer(){
    	if(!ClientServic.isCreate){
    		return false;
        }else{ // UDP广播搜索主机
            String str=publicValues.mClientService.findServer();
			Message msg = mHandler1.obtainMessage(); 
			msg.obj = str; 
			msg.what = 1; 
			mHandler1.sendMessage(msg); 
			return true;
        }
    }      
    
    /**
     * ip is final so the button callback can still use it after this method returns.
     */
    public void enterServerPwd(final String ip){ 
	    LayoutInflater factory = LayoutInflater.from(DeviceListUDPActivity.this);   
	    final View view =factory.inflate(R.layout.psw, null);    
	    final TextView myTextView  =(TextView)view.findViewById(R.id.editText1);  
	    final CheckBox myCheckBox  =(CheckBox)view.findViewById(R.id.checkBox1); 
	    if (remeber == 1) {
	    	myCheckBox.setChecked(true);
	    	myTextView.setText(psw);
		} else {
			myCheckBox.setChecked(false);
		}
	    new AlertDialog.Builder(this)     
	    .setIcon(android.R.drawable.btn_star)
	    .setTitle("登录")     
	    .setView(view)     
	    .setPositiveButton("确定",     
	        new DialogInterface.OnClickListener() {     
	              
	            public void onClick(DialogInterface arg0, int arg1) {     
	                String str=myTextView.getText().toString();     
	                // An empty entry only shows a toast and leaves ServerPwd unchanged, so if it
	                // was null the next selection prompts again.
	                if(str==null||"".equals(str)){     
	                    Toast.makeText(DeviceListUDPActivity.this, "未输入密码", Toast.LENGTH_LONG).show();     
	                }else{
	                    // Storing ServerPwd before linking lets later taps and auto-connects skip
	                    // this dialog.
	                    ClientServic.ServerPwd=str;
	        		    publicValues.mClientService.linkServer(ip, ClientServic.ServerPwd);
	        		    
	                    // Ticked saves the password with remeber 1; unticked writes an empty
	                    // string and 0, overwriting any earlier saved password.
	                    if(myCheckBox.isChecked()){
	                    	 psw=str;
	                    	 remeber=1;
	                    }else{
	                    	 psw="";
	                    	 remeber=0;
	                    }
	                    SharedPreferences.Editor sharedata = getSharedPreferences("datapsw", Context.MODE_PRIVATE).edit();   
	                    sharedata.putString("psw", psw);   
	                    sharedata.putInt("remeber", remeber); 
	                    // commit writes synchronously, so both values are stored before the
	                    // callback returns.
	                    sharedata.commit();   
	                }     
	            }     
	        })     
	    .setNegativeButton("取消", null)     
	    .show();     
    }   
    
    /**
     * Stores the typed IP in ClientServic.linkServerIp before sendText, so the service call sees
     * the new address; an empty entry only shows a toast.
     */
    public void enterServerIp(){ 
	    final EditText ipText =new EditText(this);   
	    new AlertDialog.Builder(this)     
	    .setTitle("请输入主机Ip地址")     
	    .setView(ipText)     
	    .setPositiveButton("确定",     
	        new DialogInterface.OnClickListener() {     
	              
	            public void onClick(DialogInterface arg0, int arg1) {     
	                String str=ipText.getText().toString();     
	                if(str==null||"".equals(str)){     
	                    Toast.makeText(DeviceListUDPActivity.this, "未输入Ip地址", Toast.LENGTH_LONG).show();     
	                }else{
	                    ClientServic.linkServerIp=str;
	        		    publicValues.mClientService.sendText();
	                }     
	            }     
	        })     
	    .show();     
    }   
    
    /**  
     * @注册消息广播接收者  
     */  
	private class MyBroadcastReciver extends BroadcastReceiver {     
       
        @Override  
        public void onReceive(Context context, Intent intent) {     
        	if(intent.getAction().equals("cn.abel.action.broadcast2")){     
	        	publicValues.devliston = 0;
	        	finish();
		    }
        }
	}   
	
    @Override 
    protected void onResume() {
    	// islandscape 1 forces landscape and any other value portrait; the request is made only
    	// when the current one differs.
    	if(publicValues.islandscape==1){
	    	if (this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {   
			 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏  
			}
    	}else{
	    	if (this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {   
			 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏  
		    }    
    	}
		super.onResume(); 
    }
    
}

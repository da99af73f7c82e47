/*
 * Shows a horizontal GridView of switch groups above a ListView of the switch devices in the
 * selected group. The rows come from SwitchGroupDBHelper and SwitchDBHelper and are turned into
 * maps, which are held in mDataGridview and mData. The two adapters read these lists on every
 * call. activitygroup holds the selected group id, with -1 for the ungrouped entry, and getData
 * and getDataGridview both rely on it. Dialogs, child-activity results and a custom broadcast all
 * end in updataListview, which reloads both lists, sleeps 300 ms and then posts a message so that
 * mHandler refreshes the views. The list rows' toggle buttons switch devices on and off, sending
 * an SMS in mainmode 1.
 */
package com.pelberio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelberio.Device.SwitchDevice;
import com.pelberio.ReadSMS.SMSSend;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.database.SwitchGroupDBHelper;
import com.pelberio.group.SwitchGroup;
import com.pelberio.zhendong.TipHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

 /**
 * 类说明 ：  电气设备控制页面
 */
public class ElectricalControlList extends Activity {
	/**
	 * mData backs the list and mDataGridview backs the grid. Both are replaced whole on reload,
	 * which works because the adapters read the fields on each call rather than keeping a
	 * reference. Ids are stored as Strings, so every reader parses them. List rows use keys such
	 * as "title", "img" and "status". Grid rows use "name", "type" and "status".
	 */
	private List<Map<String, Object>> mData , mDataGridview;
	
	/**
	 * Both adapters are inner classes, so they see the current mData and mDataGridview fields
	 * directly.
	 */
	private MyListAdapter listadapter;
	private MyAdapter adapter;
	private ListView listview;
	private GridView gridView;
	int weekday;
	private SwitchDBHelper mySwitchDBHelper;
	private SwitchGroupDBHelper mySwitchGroupDBHelper;
	
    /**
     * These are the message codes that mHandler switches on. updataListview posts one of them
     * after it reloads the data.
     */
    private final int SET_GRIDVIEW = 1;
    private final int UPDATA_GRIDVIEW = 2;
    private final int UPDATA_LISTVIEW = 3;
	/**
	 * Holds the selected group id, where -1 means the ungrouped entry. It decides which devices
	 * getData returns, which grid tile getDataGridview marks as active, and which group new or
	 * moved devices are added to or removed from.
	 */
	private int activitygroup = -1;
	/**
	 * Holds the group currently picked in the move dialog of showDevice. It is reset to
	 * activitygroup each time that dialog opens, so confirming without a new pick changes nothing.
	 */
	private int moveTargetGroup=-1;	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls stay paired for the
	 * activity's lifetime.
	 */
	private MyBroadcastReciver myReceiver = new MyBroadcastReciver();
    /*@param	     savedInstanceState	
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Android only accepts window features before content is set, so both requests must stay
        // ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);   
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
        setContentView(R.layout.main_listview);
        mySwitchDBHelper = new SwitchDBHelper(this);
        mySwitchGroupDBHelper = new SwitchGroupDBHelper(this);
        
        gridView = (GridView)findViewById(R.id.gridView);
        listview=(ListView) findViewById(R.id.main_switchs);     
        
        // The data is loaded before the adapter is attached, because getCount reads mData.size()
        // as soon as the list lays out.
        mData=getData(1);
        listadapter=new MyListAdapter(this);   
 
        listview.setAdapter(listadapter);

        // Mode 0 lets getDataGridview seed the four default groups when none exist. Mode 0 is used
        // only on this first load.
        mDataGridview=getDataGridview(0);
        // The grid is one row wide, with every tile taking 110 px plus 6 px spacing. For example,
        // four groups plus the ungrouped and add tiles give 6 × 116 = 696 px. The column count
        // equals the entry count, so tiles never wrap.
        LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(mDataGridview.size()*(110 +6), LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(110);
        gridView.setHorizontalSpacing(6);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(mDataGridview.size());
        
        adapter = new MyAdapter(this);
        gridView.setAdapter(adapter);
   
        gridView.setOnItemClickListener(new GridViewItemClickListener());
        gridView.setOnItemLongClickListener(new GridViewItemLongClickListener());
        listview.setOnItemClickListener(new ListViewItemClickListener());
        listview.setOnItemLongClickListener(new ListViewItemLongClickListener());
        
		// Any sender of this action makes the activity reload and redraw both the groups and the
		// devices.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
		registerReceiver(myReceiver, intentFilter);  
    }

    @Override
    protected void onDestroy() {
    	// This undoes the registration made in onCreate. Leaving it out would keep the receiver
    	// bound to a destroyed activity.
    	unregisterReceiver(myReceiver);
    	super.onDestroy();
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
    	// Back is consumed: the host switches to tab 0 and MainTab.SendBroadcast is called instead
    	// of this activity finishing. All other keys go to the default handling.
    	if (keyCode==KeyEvent.KEYCODE_BACK){
    		MainTab.mHost.setCurrentTab(0);
    		MainTab.SendBroadcast(this);
    		result = true;
    	}
    	else 
    		result = super.onKeyDown(keyCode, event);
    	return result;
    }    
    

    
    /**
     * Opens SwitchGroupSetting. In mode 0, myposition is a new group id, and the default name is
     * the group_new text plus that id, for example group_new + "7". In mode 1, myposition is a
     * grid row index, and name, id and type are read from that row; ids and types that are not
     * numeric throw NumberFormatException. The activity is started from the parent, so the parent
     * receives the result under request code 6.
     */
    public void SetSwitchGroup(int myposition ,int mode )
    {
    	Intent intent = new Intent(this, SwitchGroupSetting.class);
    	Bundle bundle = new Bundle();
    	bundle.putInt("mode", mode);   //0是新建，1是编辑
    	if(mode == 0)
    	{   
    		bundle.putString("name" , getResources().getString(R.string.group_new)+myposition);
    		bundle.putInt("id", myposition);
    		bundle.putInt("type", 1);
    	}
    	else{
    		String name = (String) mDataGridview.get(myposition).get("name");
    		String idstring = (String) mDataGridview.get(myposition).get("id");
    		int id = Integer.parseInt(idstring);
    		String typestring = (String)mDataGridview.get(myposition).get("type");
    		int type = Integer.parseInt(typestring);       	
    		bundle.putString("name", name);
    		bundle.putInt("id", id);
    		bundle.putInt("type", type);
    	}
    	intent.putExtras(bundle);
    	getParent().startActivityForResult(intent, 6);
    	
    }
    
    /**
     * Opens SwitchSetting for device id. Mode 0 fills a default name from the dev_new text plus
     * the id, with type 12. Mode 1 loads the stored device from locgroupcode; if getValue returns
     * null, the getName call throws NullPointerException.
     */
    public void SetSwitch(int id ,int mode )
    {
    	Intent intent = new Intent(this, SwitchSetting.class);
    	Bundle bundle = new Bundle();
    	bundle.putInt("mode", mode);   //0是新建，1是编辑
    	if(mode == 0)
    	{   
    		// Type 12 matches the xinshebei icon case in MyListAdapter, so a new device shows that
    		// icon until its type is changed.
    		bundle.putString("name" , getResources().getString(R.string.dev_new)+id);
    		bundle.putInt("id", id);
    		bundle.putInt("type", 12);   //12为默认
    	}
    	else{      		
    		SwitchDevice mySwitchDevice = mySwitchDBHelper.getValue(publicValues.locgroupcode, id);
    		String name = mySwitchDevice.getName();
    		int type = mySwitchDevice.getType();    		
    		bundle.putString("name", name);
    		bundle.putInt("id", id);
    		bundle.putInt("type", type);
    	}
    	intent.putExtras(bundle);
    	getParent().startActivityForResult(intent, 6);
    }    
    
    /**
     * 创建新开关
     */
    
    private int newSwitchDevice(){
   	     
    	// Creates and stores a new switch device. It returns its id, or -11 when there is no
    	// connection address or the ids run out. The address string in publicValues.addr must be
    	// hexadecimal, because Integer.parseInt with radix 16 throws on anything else.
    	if (!publicValues.addr.equals(""))
    	{ 		
    		// For example, addr "1A" gives groupnumb 26.
    		int groupnumb = Integer.parseInt(publicValues.addr,16);
    		// Linear search for the lowest free id starting at 1. If ids 1, 2 and 4 are taken, the
    		// result is 3.
    		int id=1;
    		while(mySwitchDBHelper.getValue(groupnumb, id) != null)
    		{
    			id++;
    		}
    		
    		// Ids of 100 or more are refused. The caller shows a second toast of its own when it
    		// receives -11.
    		if( id >= 100)
    		{
				Toast.makeText(ElectricalControlList.this, getResources().getText(R.string.seclist_addfail).toString(), Toast.LENGTH_SHORT).show();		        	     
				return -11;	
    		}
 			
    		// The on-code search starts at the address value itself. If that code is free it is
    		// used as it is, because the byte rules below apply only to codes reached by
    		// incrementing.
    		int code = Integer.parseInt(publicValues.addr, 16);
    		SwitchDevice mySwich = mySwitchDBHelper.getValueByCode(code);
    		// 跳过已占用的编码，且每个字节避开126和122
    		while( mySwich != null)
    		{
    			// Each step adds 1 and then checks the low, middle and high bytes once each. For
    			// example, 0x7D + 1 = 0x7E, whose low byte is 126, so it becomes 0x7F. Likewise
    			// 0x7DFF + 1 = 0x7E00 has a middle byte of 126, so 256 is added to give 0x7F00.
    			code++;   
    	        if (code%256 == 126
    	        		||code%256 == 122)
    	        {   
    	        	code++;    	        	
    	        }     	      	
    	        if ( code/256 %256 == 126
    	        		||code/256 %256 == 122)
    	        {  
    	        	code+=256;    	        	
    	        } 
    	        if ( code/65536 %256 == 126
    	        		||code/65536 %256 == 122)
    	        {  
    	        	code+=65536;    	        	
    	        }
    			mySwich = mySwitchDBHelper.getValueByCode(code);
    		}
    		// The loop above exits only when the lookup returns null, so a new SwitchDevice is
    		// always created at this point.
    		if(mySwich==null)
    		{
    			mySwich=new SwitchDevice();
    		}
			mySwich.setGroupnumb(groupnumb);
			mySwich.setID(id);
			// Type 0 selects the kaiguan icons in the list. Isfound 1 makes the row show the found
			// variant of the icon.
			mySwich.setType(0);  
			mySwich.setIsfound(1);   
			// The code width is taken from the last width stored in publicValues.
			mySwich.setCodewidth(publicValues.lastcodewidth);
			
			mySwich.setOncode(code);
			// The off code search starts one past the on code and uses the same byte rules. For
			// example, with on code 0x0A0B0C free and 0x0A0B0D taken, the off code becomes
			// 0x0A0B0E. The first candidate follows the byte rules too.
    		do
    		{
    			code++;  	        
    	        if (code%256 == 126
    	        		||code%256 == 122)
    	        {   
    	        	code++;    	        	
    	        }     	      	
    	        if ( code/256 %256 == 126
    	        		||code/256 %256 == 122)
    	        {  
    	        	code+=256;    	        	
    	        } 
    	        if ( code/65536 %256 == 126
    	        		||code/65536 %256 == 122)
    	        {  
    	        	code+=65536;    	        	
    	        }
    		} while(mySwitchDBHelper.getValueByCode(code) != null);
			mySwich.setOffcode(code);		

			// Send, Save and SendUDP(1) are called in this order, and only then is the change flag
			// recorded.
			mySwich.Send();
			mySwich.Save();
			mySwich.SendUDP(1);

			// The global change flag is set and then saved through PelbeRioIIActivity.saveChange.
			PelbeRioIIActivity.isChanged = 1; 
			PelbeRioIIActivity.saveChange(PelbeRioIIActivity.isChanged);
				
    		return id;
    	}
		else
		{
			// Without a connection address no id or code can be derived, so the method reports the
			// problem and returns -11.
			Toast.makeText(ElectricalControlList.this, getResources().getText(R.string.seclist_checkconect).toString(), Toast.LENGTH_SHORT).show();	
			return -11;
		}  	
    }
      
    /**
     * 打开弹出项菜单
     * @param deviceId
     */
    
    private void OptionDialog(final int deviceId )
    {  
	    // Builds the long-press menu for a device. The index of each choice is the value that the
	    // switch below handles: 0 opens settings, 1 moves the device, 2 starts learning and 3
	    // deletes. The Chinese defaults in the array are always replaced by the resource strings,
	    // so reordering the array means reordering the cases too.
	    String seclist_study = getResources().getString(R.string.seclist_study);
	    String main_move = getResources().getString(R.string.main_move1);
	    String reser_set = getResources().getString(R.string.reser_set);
	    String reser_del = getResources().getString(R.string.reser_del);
	    String reser_menu = getResources().getString(R.string.reser_menu);
        String []choices = {"设置", "移动", "学习", "删除"};
        choices[0] = reser_set;
        choices[1] = main_move;
        choices[2] = seclist_study;
        choices[3] = reser_del;
        AlertDialog dialog = new AlertDialog.Builder(getParent())
        .setIcon(android.R.drawable.btn_star)
        .setTitle(reser_menu)
        .setItems(choices,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	switch (which) {
                        case 0:
                        	SetSwitch(deviceId,1);
                        	break;
                        case 1:
                        	showDevice(deviceId);
                        	break;
                        case 2:                      			                   			
                        	StudyDialog(deviceId);
                            break;
                        case 3:   
                        	// Deleting is offered only when mainmode is 0. In any other mode the
                        	// fourth choice closes the menu and does nothing.
                        	if(publicValues.mainmode == 0)
                        		DeleteDialog(deviceId);
                            break;
                        default:
                            break;
                    	}
                    }
                }).create();
        
        dialog.show();   
    }
    
    /**
     * Lets the user learn the on code, the off code, or both, in one dialog. The item clicks keep
     * the dialog open, and the OK button sends the device and then closes the dialog.
     */
    private void StudyDialog(final int deviceId){
    	String[] choices = { "开功能学习", "关功能学习" };
        choices[0] = getResources().getText(R.string.seclist_onstudy).toString();
        choices[1] = getResources().getText(R.string.seclist_offstudy).toString();
        String seclist_study = getResources().getText(R.string.seclist_study).toString();
        String reser_ok = getResources().getText(R.string.reser_ok).toString();
        
	    AlertDialog dialog = new AlertDialog.Builder(getParent())
	    .setIcon(android.R.drawable.btn_star)
	    .setTitle(seclist_study)
	    .setItems(choices, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// The device is reloaded from the database on each click, so learned codes build
	        	// on the stored state. If the device is missing, the StudyCode call throws
	        	// NullPointerException.
	        	SwitchDevice mySwitchDevice = mySwitchDBHelper.getValue(publicValues.locgroupcode, deviceId);
            	switch(which){
            	case 0:
   					Toast.makeText(ElectricalControlList.this,getResources().getText(R.string.seclist_onstudying).toString(), Toast.LENGTH_LONG).show();
   					mySwitchDevice.StudyCode(1);
   					break;
            	case 1:
        			Toast.makeText(ElectricalControlList.this,getResources().getText(R.string.seclist_offstudying).toString(), Toast.LENGTH_LONG).show();
        			mySwitchDevice.StudyCode(0);
        			break;
            	default:
            		break;
            	}
            	try
            	{
                	// The field is looked up on the superclass of the dialog's runtime class, so
                	// this depends on that class hierarchy. Any exception is swallowed, and the
                	// explicit dismiss call is skipped when that happens.
                	Field field = dialog.getClass().getSuperclass().getDeclaredField( "mShowing" );
                	field.setAccessible( true );
                	// 将mShowing变量设为false，使dismiss不关闭对话框
                	field.set(dialog, false);
                	dialog.dismiss();
            	}
            	catch(Exception e)
            	{
            		
            	}
	        }
	    }).setPositiveButton(reser_ok,  
	    		new DialogInterface.OnClickListener() {  
        	@Override  
        	public void onClick(DialogInterface dialog, int which) {  
        		/* User clicked the Yes button */  
        		SwitchDevice mySwitchDevice = mySwitchDBHelper.getValue(publicValues.locgroupcode, deviceId);
        		// Send is called on the freshly loaded device before the dialog closes.
        		mySwitchDevice.Send(); 
            	try
            	{
                	// This reverses the flag cleared by the item handler. Without it, dismiss
                	// would keep treating the dialog as already hidden and it would never close.
                	Field field = dialog.getClass().getSuperclass().getDeclaredField( "mShowing" );
                	field.setAccessible( true );
                	// 将mShowing变量设为true，使对话框可以关闭
                	field.set(dialog, true);
                	dialog.dismiss();
            	}
            	catch(Exception e)
            	{
            		
            	}
        	}  
        }).create();
        dialog.show();
    	
    }
    /**
     * 删除设备对话框
     * @param deviceId
     */
    
    private void DeleteDialog(final int deviceId){    	
      	// Asks for confirmation and then deletes the device through its own Delete method. The
      	// list is then reloaded and the change flag saved; only the list view is told to redraw.
      	String reser_del = getResources().getText(R.string.reser_del).toString();
      	String reser_suredel = getResources().getText(R.string.reser_suredel).toString();
      	String reser_ok = getResources().getText(R.string.reser_ok).toString();
      	String reser_cancel = getResources().getText(R.string.reser_cancel).toString();	    
	    new AlertDialog.Builder(getParent())   
	    .setTitle(reser_del)   
	    .setMessage(reser_suredel)     
	    .setPositiveButton(reser_ok, 
	    		new DialogInterface.OnClickListener() {  
        	@Override  
        	public void onClick(DialogInterface dialog, int which) {  
        		/* User clicked the Yes button */     
        		SwitchDevice mySwitchDevice = mySwitchDBHelper.getValue(publicValues.locgroupcode, deviceId);              	
            	mySwitchDevice.Delete();
            	updataListview(UPDATA_LISTVIEW);
    			PelbeRioIIActivity.isChanged = 1; 
    			PelbeRioIIActivity.saveChange(PelbeRioIIActivity.isChanged);
        	}      
    	})     
	    .setNegativeButton(reser_cancel,   
	        new DialogInterface.OnClickListener() {  
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {   
	            }   
	        })   
	    .show();   
    }   
    
    
    private void GridDeleteDialog(final int groupId)
    {
    	String reser_del = getResources().getText(R.string.reser_del).toString();
    	String reser_suredel = getResources().getText(R.string.reser_suredel).toString();
    	String reser_ok = getResources().getText(R.string.reser_ok).toString();
    	String reser_cancel = getResources().getText(R.string.reser_cancel).toString();	    
  	    // The ungrouped entry has no database row to delete. The grid long-press handler already
  	    // filters out -1 and -2, so this check only guards other callers.
  	    if( groupId == -1)
  	    	return;
		// When checked, the group's devices are removed as well as the group itself.
		final CheckBox myCheckBox=new CheckBox(this);
		myCheckBox.setText(R.string.deletedev_ingroup);   
	    new AlertDialog.Builder(getParent())   
	    .setTitle(reser_del)      	
	    .setView(myCheckBox) 
	    .setMessage(reser_suredel)     
	    .setPositiveButton(reser_ok, 
	    		new DialogInterface.OnClickListener() {  
        	@Override  
        	public void onClick(DialogInterface dialog, int which) {  
        		/* User clicked the Yes button */
        		SwitchGroup mySwitchGroup = mySwitchGroupDBHelper.getValue(publicValues.locgroupcode, groupId);	        		
        		if (myCheckBox.isChecked())
        		{
        			// Devices are removed before the group, while the group object still lists
        			// them.
        			mySwitchGroup.DeleteAllDevice();            
        		}
        		mySwitchGroup.Delete();
        		// The selection falls back to the ungrouped entry, because the deleted group may
        		// have been the active one.
        		activitygroup = -1;
            	// Mode 1 is used so that deleting the last group does not reseed the four default
            	// groups.
            	mDataGridview=getDataGridview(1);
            	// Each updataListview call reloads both lists and sleeps 300 ms, so these two
            	// calls block the caller for about 600 ms.
            	updataListview(UPDATA_GRIDVIEW);
            	updataListview(UPDATA_LISTVIEW);
    			PelbeRioIIActivity.isChanged = 1; 
    			PelbeRioIIActivity.saveChange(PelbeRioIIActivity.isChanged);
        	}      
    	})     
	    .setNegativeButton(reser_cancel,   
	        new DialogInterface.OnClickListener() {  
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {   
	            }   
	        })   
	    .show();   
    } 
          
    /**
    * 自定义适配器
    */
    
    public final class ViewHolder{
    	/**
    	 * Caches one list row's child views in the row's tag, so recycled rows skip the
    	 * findViewById lookups.
    	 */
    	public ImageView img;
    	public TextView title;
    	public TextView info;
    	public TextView  imgtext; 
    	public Button viewBtn;
    	public ToggleButton toggleButton;
    }
    /**
     * Caches a grid tile's icon and title in the tile's tag, for the same reason as ViewHolder.
     */
    public final class ViewHolderGridview{
    	public ImageView img;
    	public TextView title;
    }
    
    /**
     * 读取设备列表信息
     * @param mode
     */
    private List<Map<String, Object>> getData(int mode){
    	// Builds the device list for the current selection. With no connection address, the list
    	// holds nothing but the add row, and only when mainmode is 0. With a stored selected
    	// group, the list is that group's switch map. Otherwise, including when the selected group
    	// no longer exists, it is the ungrouped device list.
    	int group =activitygroup;
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>() ;
    	SwitchGroup mySwitchGroup = mySwitchGroupDBHelper.getValue(publicValues.locgroupcode, group);
    	if (!publicValues.addr.equals("")){
    		if(group != -1 && mySwitchGroup!=null){
    			list = mySwitchGroup.getSwitchMap();
    		}       		
        	else
        	{        		
            	 list=getNoGroupSwitchList();
        	}
    	}
     	// In mainmode 0 an add row with id "-2" and img -2 is appended last. The list adapter and
     	// the click listeners recognise this row by those values.
     	if(publicValues.mainmode == 0)
    	{       
        	Map<String, Object> map = new HashMap<String, Object>();    	
    		map.put("id", "-2");
    		map.put("title", getResources().getString(R.string.main_new));
    		map.put("info", "--");
    		map.put("img", -2);
    		map.put("status", 0);
    		map.put("timed", 0);
    		// The add row is marked as not found while there is no connection address.
    		if (publicValues.addr.equals(""))  
    			map.put("isfound",0);
    		else
    			map.put("isfound",1);
    		map.put("oncode", "");
    		map.put("offcode", "");
    		// The code width is stored as a String here, while img, status and isfound are
    		// Integers. The adapter casts "img", "status" and "isfound" to Integer.
    		map.put("codewidth", 0+"");
	        map.put("groupnumb", 0);  
    		list.add(map);   
    	}    	
        return list;
    }
    //定时器
	public void SetSwitchTimer(int myposition)
	{
		// myposition is a row index into mData, and the row's id String is parsed into the device
		// id. Unlike the settings screens, the timer screen is started from this activity itself,
		// so its request code 6 comes back to onActivityResult here.
		String name = (String) mData.get(myposition).get("name");
		String id = (String) mData.get(myposition).get("id"); 
		int devid=Integer.parseInt(id);
		Intent intent = new Intent(this,  ElectricalListTimerSetting.class);
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putInt("devid", devid);
		intent.putExtras(bundle);
		startActivityForResult(intent, 6);
	}
    
    private List<Map<String, Object>> getDataGridview(int mode){
    	// Rebuilds the grid rows and also updates which group is stored as active. All groups are
    	// first disabled. Then, when a selected group still exists, it is given status 1 and
    	// written back. The ungrouped tile is lit only when nothing is selected or the selection
    	// was not found.
    	int swgrpnum = activitygroup;
    	int nonegroupstatus;
    	if( swgrpnum == -1 )
    	{
    		mySwitchGroupDBHelper.setAllEnable(publicValues.locgroupcode, 0);
    		nonegroupstatus = 1;
    	}
    	else
    	{
    		mySwitchGroupDBHelper.setAllEnable(publicValues.locgroupcode, 0);
    		nonegroupstatus = 0;
        	// When a group is selected, mData is reloaded here as well, as a side effect of
        	// building the grid.
        	mData = getData(1);
    		SwitchGroup mySwitchGroup = mySwitchGroupDBHelper.getValue(publicValues.locgroupcode, swgrpnum);
    		if(mySwitchGroup != null)
    		{
    			mySwitchGroup.setStatus(1);
    			mySwitchGroupDBHelper.update(publicValues.locgroupcode, swgrpnum, mySwitchGroup);
    		}
    		else
    		{
    			nonegroupstatus = 1;
    		}
    	}
    	
    	List<Map<String, Object>> list = mySwitchGroupDBHelper.getAllInGroup(publicValues.locgroupcode);  
    	// Four default groups, with types 0 to 3, are created only on the first load (mode 0), in
    	// mainmode 0, when the location has no groups at all. Their names are the list text plus 1
    	// to 4, and the list is read again so that the new rows, with their ids, are included.
    	if(publicValues.mainmode == 0 && mode == 0 && list.size() < 1)
    	{
    		String[] nameArray = {"列表一", "列表二", "列表三", "列表四"} ;   
    		nameArray[0] = getResources().getText(R.string.list).toString() + 1;   
    		nameArray[1] = getResources().getText(R.string.list).toString() + 2;   
    		nameArray[2] = getResources().getText(R.string.list).toString() + 3;   
    		nameArray[3] = getResources().getText(R.string.list).toString() + 4; 
    		for(int i =0; i<4; i++)
    		{  
    			SwitchGroup switchGroup = new SwitchGroup(); 
        		switchGroup.setName(nameArray[i]);
        		switchGroup.setGroupnumb(publicValues.locgroupcode);
        		switchGroup.setType(i); 		
        		mySwitchGroupDBHelper.addnew(switchGroup);
    		}
    		list = mySwitchGroupDBHelper.getAllInGroup(publicValues.locgroupcode);   
    	}
    	
    	// In mainmode 0 the add tile is appended last, with id and type "-2". Type -2 selects the
    	// add icon in MyAdapter.
    	if(publicValues.mainmode == 0){
    		Map<String, Object> map = new HashMap<String, Object>();    	
    		map.put("id", "-2");
    		map.put("name", getResources().getString(R.string.main_new));
    		map.put("devicecounton", "0");
    		map.put("deviceidon", "");
    		map.put("status", "1");
    		map.put("type", "-2");
        	list.add(map);  
    	}
    	
    	// The ungrouped tile is inserted at index 0, so row order is: ungrouped, the stored
    	// groups, then the add tile. With three groups in mainmode 0, the add tile is at position
    	// 4.
    	Map<String, Object> map = new HashMap<String, Object>();    	
    	map.put("id", "-1");
    	map.put("name", getResources().getString(R.string.main_nogroup));
    	map.put("devicecounton", "0");
    	map.put("deviceidon", "");
    	map.put("status", nonegroupstatus+"");    	
    	map.put("type", "-1");
    	list.add(0, map);

    	return list;
    }    
    
    /**
     * 子页面返回后刷新列表
     */
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Request code 6 is the one used when the settings and timer screens are started. Both
		// views are refreshed whatever the result code, and other request codes are ignored.
		Log.v("tag","Ele-list :onActivityResult");
		switch (requestCode) {   
		case 6:
			updataListview(UPDATA_GRIDVIEW);					
			updataListview(UPDATA_LISTVIEW);
			break;	            
		}
	}
	
    /**
     * 更新设备列表信息
     */
    
    private void updataListview(int what)
    {
    	// Reloads both lists on the calling thread, blocks it for 300 ms, and then posts a redraw
    	// so that the views update after the current callback returns. The grid list is cleared
    	// before it is reassigned. Nothing can draw in between, because the reload and the redraw
    	// run on the same looper, one after the other.
    	Log.v("main","BA 4");
    	mDataGridview.clear();
    	mData = getData(1);    	
    	mDataGridview=getDataGridview(1);
		SystemClock.sleep(300);
        Message msg = Message.obtain();
        msg.what = what;	        
        mHandler.sendMessage(msg);
    }    
    
  
    /**
     * Returns the found devices (getAllFound with 1) that belong to no group. Each device is
     * checked against every group, so the cost is devices × groups. The main switch row with id 0
     * is put first unless some group already contains device 0.
     */
    private List<Map<String, Object>> getNoGroupSwitchList()
    {
    	Map<String,Object> nogrpSwitchMap;
    	List<Map<String,Object>> foundList = mySwitchDBHelper.getAllFound(publicValues.locgroupcode, 1);
    	List<Map<String,Object>> noGrpSwitchlist = new ArrayList<Map<String,Object>>();
    	List<SwitchGroup> myGrouplist = mySwitchGroupDBHelper.getAll(publicValues.locgroupcode);
    	boolean flag;
    	for(int i=0; i<foundList.size(); i++)
    	{

    		nogrpSwitchMap = foundList.get(i);
    		String idString = (String) nogrpSwitchMap.get("id");   		
    		int id = Integer.parseInt(idString);
    		flag = false;
    		for ( int j=0; j<myGrouplist.size(); j++)
    		{
    			if(myGrouplist.get(j).IsDevInGroup(id))
    			{   			
    				flag = true;
    				break;
    			}
    		}     		
    		// A device that appears in several groups is still left out as soon as one group
    		// contains it.
    		if(flag == false) //不在组内
    		{
    			noGrpSwitchlist.add(nogrpSwitchMap);
    		}
    	}
    	flag = false;
		for ( int j=0; j<myGrouplist.size(); j++)
		{
			if(myGrouplist.get(j).IsDevInGroup(0))
			{   			
				flag = true;
				break;
			}
		}     		
		if(flag == false) //附加主控制开关
		{		
	    	Map<String, Object> map = new HashMap<String, Object>();    		    	
	    	map.put("id", "0");
	    	map.put("title", getResources().getText(R.string.isr_maindevice).toString());
	    	map.put("info", "0");
	    	map.put("img", -1);
	    	// The main switch row mirrors publicValues.mainSwitchStatus, which the toggle handler
	    	// updates after PutOn and PutOff.
	    	map.put("status", publicValues.mainSwitchStatus);
	    	map.put("timed", 0);
	    	map.put("type", 0);
	    	if (publicValues.addr.equals(""))
	    		map.put("isfound", 0);
	    	else
	    		map.put("isfound", 1);    	
	    	map.put("oncode", "240");
			map.put("offcode", "15");	    	
			map.put("codewidth", 0+"");
	        map.put("groupnumb", 0);    		
	    	// Inserted at index 0, so the main switch always heads the ungrouped list.
	    	noGrpSwitchlist.add(0, map);
		}
		return noGrpSwitchlist;
    }
    
    private void showDevice(final int devid)
    {				
        // In the move dialog, entry 0 is the ungrouped choice, and entry i+1 is group i of listin,
        // prefixed with its id. The current group is preselected. For example, if activitygroup is
        // 5 and group 5 is the second of listin, entry 2 starts checked.
        final List<Map<String,Object>> listin = mySwitchGroupDBHelper.getAllInGroup(publicValues.locgroupcode);
        String reser_ok = getResources().getText(R.string.reser_ok).toString();
        String reser_cancel = getResources().getText(R.string.reser_cancel).toString();
        String main_move = getResources().getText(R.string.main_move).toString();
        String[] groupNames = new String[listin.size()+1];
        int selectedGroup = 0;
        // Starting from the current group means that pressing OK without picking anything leaves
        // the device where it is.
        moveTargetGroup = activitygroup;
        groupNames[0] = "-1 " + getResources().getString(R.string.main_nogroup); 
        for(int i=0; i< listin.size(); i++)
        {
        	String idStr = (String) listin.get(i).get("id");
        	int id = Integer.parseInt(idStr);
        	groupNames[i+1] = idStr+" "+listin.get(i).get("name");
        	if(activitygroup == id)
        	{
        		selectedGroup = i+1;
        	}
        }
        AlertDialog.Builder builer = new AlertDialog.Builder(getParent());	
		builer.setTitle(main_move).setPositiveButton(reser_ok,
		new DialogInterface.OnClickListener(){			
			@Override
			public void onClick( DialogInterface dialog, int which ){ 
				// The device is removed from its current group, if any, and then added to the
				// target group, if any. For example, a move from group 3 to ungrouped only calls
				// DelDevice on group 3. Either getValue call throws NullPointerException if its
				// group has been deleted meanwhile.
				if( activitygroup!= moveTargetGroup)
				{
					if( activitygroup!= -1)
					{
						mySwitchGroupDBHelper.getValue(publicValues.locgroupcode, activitygroup).DelDevice(devid);
					}
					if( moveTargetGroup!= -1)
					{
						mySwitchGroupDBHelper.getValue(publicValues.locgroupcode, moveTargetGroup).AddDevice(devid);
					}   
					updataListview(UPDATA_LISTVIEW); 
				}
			}
		}).setNegativeButton(reser_cancel,null).setSingleChoiceItems(groupNames,selectedGroup,new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes groupNames, so it is offset by one into listin; 0 maps back to -1.
				if( which == 0 )
					moveTargetGroup = -1;
				else{
					String idStr = (String) listin.get(which-1).get("id");
		        	moveTargetGroup = Integer.parseInt(idStr);}
			}      			
	    }).show();     	
    }     

    /**
     * Only the add row reacts to a plain tap. Ordinary devices are driven through their row's
     * buttons instead.
     */
    class ListViewItemClickListener implements AdapterView.OnItemClickListener {

    	@Override
    	public void onItemClick(AdapterView<?> arg0,View arg1,int position,long arg3 )
    	{    		
    		String swtichnumbString=(String)mData.get(position).get("id");
    		
    		if (Integer.parseInt(swtichnumbString)==-2){
  		
    			// On success, the new device joins the selected group so that it appears in the
    			// current list, and then its settings screen opens in mode 0.
    			int id = newSwitchDevice(); 	 		 
    			if(id == -11)
    		        Toast.makeText(ElectricalControlList.this, getResources().getString(R.string.main_addfailed), Toast.LENGTH_SHORT).show();    		        	    			    	    
    			else
    			{
	    			if( activitygroup!=  -1)
	    			{
	    				mySwitchGroupDBHelper.getValue(publicValues.locgroupcode, activitygroup).AddDevice(id); 	
	    			}
	    			SetSwitch(id,0);  								
    			}
    		}
    	}
    }
    /**
     * A long press returns true to consume the event. The add row is ignored, and the main switch
     * (id 0) only shows a cannot-delete toast. All other rows open OptionDialog.
     */
    class ListViewItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3)
		{			
    		String swtichnumbString=(String)mData.get(position).get("id");
        		
    		if (Integer.parseInt(swtichnumbString)!=-2){
   		        TipHelper.Vibrate(ElectricalControlList.this, 100);    					
    			String _id=(String)mData.get(position).get("id");
    			int deviceId = Integer.parseInt(_id);
    			if(deviceId == 0)
    			{
    				Toast.makeText(getApplicationContext(), getResources().getText(R.string.seclist_nodel).toString(),
    		    			     Toast.LENGTH_SHORT).show();
    			}
    			else
    			{
    				OptionDialog(deviceId);
    			}
    		} 
    		return true;
		}
    }
    
    class GridViewItemLongClickListener implements AdapterView.OnItemLongClickListener {
    	
    	@Override
    	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
    			final int position, long arg3)
    		{
   		        // The vibration comes before the filter, so the ungrouped and add tiles also
   		        // vibrate but show no menu.
   		        TipHelper.Vibrate(ElectricalControlList.this, 100);		
    			String idString=(String)mDataGridview.get(position).get("id");
    			int id = Integer.parseInt(idString);
    			if(id==-2 || id == -1)
    				return true;
    			
      	String reser_set = getResources().getText(R.string.reser_set).toString();
      	String reser_del = getResources().getText(R.string.reser_del).toString();
      	String reser_menu = getResources().getText(R.string.reser_menu).toString();
        // Choice 0 passes the tile position, which matches SetSwitchGroup's mode 1, where the
        // argument indexes mDataGridview. Choice 1 passes the group id to the delete dialog, and
        // only when mainmode is 0.
        String []choices = {"设置", "删除"};
        choices[0] = reser_set;
        choices[1] = reser_del;
        AlertDialog dialog = new AlertDialog.Builder(getParent())
        .setIcon(android.R.drawable.btn_star)
        .setTitle(reser_menu)
        .setItems(choices,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	switch (which) {
                        case 0:
                        	SetSwitchGroup(position, 1);     
                        	break;
                        case 1:                      			                   			
            			if(publicValues.mainmode == 0)
            				GridDeleteDialog(id);
                            break;
                        default:
                            break;
                        }
                    }   
                }).create();        
        dialog.show();    					
    			return true;
    		}
    }
    /**
     * A tap on the add tile creates a group. A tap on any other tile, the ungrouped one included,
     * makes that group the selection and refreshes both views.
     */
    class GridViewItemClickListener implements AdapterView.OnItemClickListener {
    	@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
   		        TipHelper.Vibrate(ElectricalControlList.this, 100);
			
    			String swgrpnumbString = (String) mDataGridview.get(position).get(
				"id");
    			int swgrpnum = Integer.parseInt(swgrpnumbString);

    			if (swgrpnum == -2) {
    				SwitchGroup mySwitchGroup = new SwitchGroup();      		
    				mySwitchGroup.setGroupnumb(publicValues.locgroupcode);
    				// The default name uses the tile position, for example group_new + "5".
    				// SetSwitchGroup mode 0 then offers group_new plus the new id as the name
    				// instead.
    				mySwitchGroup.setName(getResources().getString(R.string.group_new)+position);  
    				int id = mySwitchGroupDBHelper.addnew(mySwitchGroup);
    				
    				// The id limit is checked against the value returned by addnew, after the add
    				// has run.
    				if(id >= 50)
    				{
    					Toast.makeText(ElectricalControlList.this ,getResources().getText(R.string.switchgroup_addfail).toString(),
    							Toast.LENGTH_SHORT).show();
    							return;
    				}    				
    				SetSwitchGroup(id, 0); 	
    			}
    			else
    			{
    				activitygroup=swgrpnum;  
    				// This stores the new active status first. Each of the following
    				// updataListview calls then reloads both lists again.
    				mDataGridview=getDataGridview(1);
    				updataListview(UPDATA_GRIDVIEW);
    				updataListview(UPDATA_LISTVIEW);
    			}
    	}
    }
    /**
     * Grid adapter whose count comes straight from mDataGridview. getItem and getItemId return
     * null and 0, so the click listeners look up rows by position in mDataGridview. Tiles are
     * recycled through ViewHolderGridview.
     */
    public class MyAdapter extends BaseAdapter { 

    	private LayoutInflater mInflater;   
    	
    	 
    	public MyAdapter(Context context){

    	     this.mInflater = LayoutInflater.from(context);

    	 }

    	 
    	@Override

    	public int getCount() {
    		 
    	    return mDataGridview.size();
   
    	}   

    	@Override
    	public Object getItem(int arg0) {

	    	return null;
    	}
    	
    	@Override

    	public long getItemId(int arg0) {
    	    return 0;
	    } 
    		 

    	@Override

    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolderGridview holder = null;
    		if (convertView == null){

    			holder = new ViewHolderGridview();
    			convertView = mInflater.inflate(R.layout.item_small, null);
    			holder.img=(ImageView)convertView.findViewById(R.id.ivIcon);
    			holder.title= (TextView)convertView.findViewById(R.id.tvTitle);
    			convertView.setTag(holder);
    		}

    		else{
    			holder=(ViewHolderGridview) convertView.getTag();
    		} 
			// Status "1" marks the active group and selects the first icon variant. Types 0 to 6
			// each have their own icon pair, -2 is the add tile, and any other type, including the
			// ungrouped tile's -1, falls back to the list icons.
			String statuString=(String)mDataGridview.get(position).get("status");
			int status = Integer.parseInt(statuString);

			String  typeString= (String) mDataGridview.get(position).get("type");
			int 		type = Integer.parseInt(typeString);


    		holder.img.clearAnimation();	//画面破碎问题的修改
    		switch(type){ 
    		case -2:   
    			holder.img.setImageResource(R.drawable.add);break;
    		case 0:
    			if(status == 1)
    				holder.img.setImageResource(R.drawable.keting1);
    			else
    				holder.img.setImageResource(R.drawable.keting2);break;
    		case 1:
    			if(status == 1)
    				holder.img.setImageResource(R.drawable.chufang1);
    			else
    				holder.img.setImageResource(R.drawable.chufang2);break;
    		case 2:
    			if(status == 1)
        			holder.img.setImageResource(R.drawable.shufang1);
    			else
        			holder.img.setImageResource(R.drawable.shufang2);break;
    		case 3:
    			if(status == 1)
        			holder.img.setImageResource(R.drawable.cesuo1);  
    			else
        			holder.img.setImageResource(R.drawable.cesuo2);break;
    		case 4:
    			if(status == 1)
    				holder.img.setImageResource(R.drawable.woshi1);
    			else
    				holder.img.setImageResource(R.drawable.woshi2);break;
    		case 5:
    			if(status == 1)
    				holder.img.setImageResource(R.drawable.waiqiang1);
    			else
    				holder.img.setImageResource(R.drawable.waiqiang2);break;
    		case 6:
    			if(status == 1)
            		holder.img.setImageResource(R.drawable.list1);
    			else
            		holder.img.setImageResource(R.drawable.list2);
    			break;
    		default:
    			if(status == 1)
            		holder.img.setImageResource(R.drawable.list1);
    			else
            		holder.img.setImageResource(R.drawable.list2);
    		}
 
    		holder.title.setText((String)mDataGridview.get(position).get("name"));


    		return convertView;

    	}  
    } 
    /**
     * List adapter that reads mData for every row, recycling rows through ViewHolder. A fresh set
     * of click listeners is attached on every bind. Each listener captures the row index and type,
     * so it replaces whatever the recycled view held before.
     */
    public class MyListAdapter extends BaseAdapter { 

    	private LayoutInflater mInflater;

    	 
	    public MyListAdapter(Context context)
    	{
    		this.mInflater = LayoutInflater.from(context);
    	}
    	 
    	@Override
    	public int getCount() {
    		 
    		return mData.size();
    		 
    	}  

    	@Override
    	public Object getItem(int arg0) {

    		return null;
    	} 
    		 
    	@Override
    	public long getItemId(int arg0) {
    		return 0;
    	} 
    		 
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder = null;
    		if (convertView == null) {
    			holder=new ViewHolder();
    			convertView = mInflater.inflate(R.layout.main_devlist_item, null); 			
    			holder.img = (ImageView)convertView.findViewById(R.id.img);
    			holder.imgtext  = (TextView)convertView.findViewById(R.id.imgtext);
    			holder.title = (TextView)convertView.findViewById(R.id.title);
    			holder.info = (TextView)convertView.findViewById(R.id.info);
    			holder.viewBtn = (Button)convertView.findViewById(R.id.view_btn);
    			holder.toggleButton = (ToggleButton)convertView.findViewById(R.id.toggle_Button);    			
    			convertView.setTag(holder);
    		}
    		else {
    			holder = (ViewHolder)convertView.getTag();
    		}
			
			final int index = position;
			
    		// The "img" entry holds the device type as an Integer. The value -2 marks the add row
    		// and -1 marks the main switch, while 0 to 12 select device icons, and the found or
    		// not-found variant comes from "isfound".
    		final int  type = (Integer) mData.get(position).get("img");
    		switch(type){ 
    		case -2:
        		holder.img.setImageResource(R.drawable.add);break;    		    			
    		case -1:
    			if ((Integer)mData.get(position).get("isfound")==1)
            		holder.img.setImageResource(R.drawable.zhukong1);
        		else
            		holder.img.setImageResource(R.drawable.zhukong1);   
        		break;
    		case 0:
    			if ((Integer)mData.get(position).get("isfound")==1)
            		holder.img.setImageResource(R.drawable.kaiguan1);
        		else
            		holder.img.setImageResource(R.drawable.kaiguan2);   
        		break;   
    		case 1:
    			if ((Integer)mData.get(position).get("isfound")==1)
            		holder.img.setImageResource(R.drawable.chazuo1);
        		else
            		holder.img.setImageResource(R.drawable.chazuo2);
        		break;
    		case 2:
    			if ((Integer)mData.get(position).get("isfound")==1)
            		holder.img.setImageResource(R.drawable.candeng1);
        		else
            		holder.img.setImageResource(R.drawable.candeng2);
        		break;
    		case 3:
    			if ((Integer)mData.get(position).get("isfound")==1)
            		holder.img.setImageResource(R.drawable.bideng1);
        		else
            		holder.img.setImageResource(R.drawable.bideng2);
        		break;
    		case 4:
    			if ((Integer)mData.get(position).get("isfound")==1)
            		holder.img.setImageResource(R.drawable.taideng1);
        		else
            		holder.img.setImageResource(R.drawable.taideng2);
        		break;
    		case 5:
    			if ((Integer)mData.get(position).get("isfound")==1)
            		holder.img.setImageResource(R.drawable.zhudeng1);
        		else
            		holder.img.setImageResource(R.drawable.zhudeng2);  
        		break;
    		case 6:
    			if ((Integer)mData.get(position).get("isfound")==1)
            		holder.img.setImageResource(R.drawable.dianshi1);
        		else
            		holder.img.setImageResource(R.drawable.dianshi2);
        		break;
    		case 7:
    			if ((Integer)mData.get(position).get("isfound")==1)
            		holder.img.setImageResource(R.drawable.fengshang1);
        		else
            		holder.img.setImageResource(R.drawable.fengshang2);
        		break;
    		case 8:
    			if ((Integer)mData.get(position).get("isfound")==1)
            		holder.img.setImageResource(R.drawable.kongtiao1);
        		else
            		holder.img.setImageResource(R.drawable.kongtiao2);
        		break;
    		case 9:
    			if ((Integer)mData.get(position).get("isfound")==1)
            		holder.img.setImageResource(R.drawable.gongfang1);
        		else
            		holder.img.setImageResource(R.drawable.gongfang2);
        		break;
    		case 10:
    			if ((Integer)mData.get(position).get("isfound")==1)
            		holder.img.setImageResource(R.drawable.touyingyi1);
        		else
            		holder.img.setImageResource(R.drawable.touyingyi2);
        		break;
    		case 11:
    			if ((Integer)mData.get(position).get("isfound")==1)
            		holder.img.setImageResource(R.drawable.chuanglian1);
        		else
            		holder.img.setImageResource(R.drawable.chuanglian2);
        		break;
    		case 12:
    			if ((Integer)mData.get(position).get("isfound")==1)
            		holder.img.setImageResource(R.drawable.xinshebei1);
        		else
            		holder.img.setImageResource(R.drawable.xinshebei2);
        		break;
    		default:    	
        		if ((Integer)mData.get(position).get("isfound")==1)
        		{
            		holder.img.setImageResource(R.drawable.kaiguan1);
        		}
        		else
        		{
            		holder.img.setImageResource(R.drawable.kaiguan2);
        		}        		
    	}
    		// Both branches set every visibility, because a recycled view may last have shown the
    		// other kind of row. The add row hides its buttons and icon and shows imgtext.
    		if (type==-2){
    			holder.viewBtn.setVisibility(View.GONE);   

    			holder.toggleButton.setVisibility(View.GONE);   
    			holder.imgtext.setVisibility(View.VISIBLE);
    			holder.img.setVisibility(View.GONE);
    		}
    		else
    		{
    			holder.viewBtn.setVisibility(View.VISIBLE);

   			holder.toggleButton.setVisibility(View.VISIBLE);
   			holder.imgtext.setVisibility(View.GONE);
   			holder.img.setVisibility(View.VISIBLE);}	

    		holder.title.setText((String)mData.get(position).get("title"));
    		holder.info.setText((String)mData.get(position).get("info"));
    		holder.toggleButton.setText("");   			
    		// "status" must be an Integer equal to 1 for the toggle to show as on. Any other value
    		// shows it as off.
    		if((Integer)mData.get(position).get("status") == 1)
    			holder.toggleButton.setChecked(true);
    		else 
    			holder.toggleButton.setChecked(false);
    		
    		holder.img.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				// This handler acts only when the row's type is -2, and then creates a group
    				// the same way as the grid's add tile.
    				if (type==-2){ 				
        		        TipHelper.Vibrate(ElectricalControlList.this, 100); 					
        				SwitchGroup mySwitchGroup = new SwitchGroup();      		
        				mySwitchGroup.setGroupnumb(publicValues.locgroupcode);
        				mySwitchGroup.setName("新分组");
        				int id = mySwitchGroupDBHelper.addnew(mySwitchGroup);
        				if(id >= 50)
        				{
        					Toast.makeText(ElectricalControlList.this ,getResources().getText(R.string.switchgroup_addfail).toString(),
        							Toast.LENGTH_SHORT).show();
        							return;
        				}    				
        				SetSwitchGroup(id, 0); 	
    				} 
     			}
    		});
    		
    		// Opens the timer screen for this row's device, using the index captured at bind time.
    		holder.viewBtn.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) 
    			{       		      	
    		        TipHelper.Vibrate(ElectricalControlList.this, 100);    				
    				SetSwitchTimer(index);
    			}
    		});    		
    		// When onClick runs, the ToggleButton has already flipped its checked state, so
    		// isChecked tells which way the user switched it. The offline branches flip it back to
    		// undo the change.
    		final ToggleButton togbtn = holder.toggleButton;
    		holder.toggleButton.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) 
    			{
    		        TipHelper.Vibrate(ElectricalControlList.this, 100);    				
					SwitchDevice mySwitch;
    				String smsString="";
    				String id = (String) mData.get(index).get("id");
    				int myid = Integer.parseInt(id);

    				// Stored devices are loaded by id. The main switch (id 0) is built in memory
    				// from the fixed codes in publicValues, with width 0.
    				if (myid != 0){
	    				mySwitch = mySwitchDBHelper.getValue(publicValues.locgroupcode,myid );   
	    			}
    				else 
    				{
    					// 主控开关
    					mySwitch = new SwitchDevice();
    					mySwitch.setOffcode(publicValues.MAIN_OFF_CODE);
    					mySwitch.setOncode(publicValues.MAIN_ON_CODE);   
    					mySwitch.setCodewidth(0);
    				}
    				if(togbtn.isChecked())
    				{
    					smsString = getResources().getString(R.string.devicename_kaiguan)+myid+getResources().getString(R.string.countdown_on);
    					// In mainmode 0 without a connection, nothing is sent and the toggle is
    					// restored.
    					if(publicValues.mainmode == 0 && publicValues.myConnect.getConnectStatus() < 1)
    					{
    						Toast.makeText(ElectricalControlList.this,R.string.not_connected,Toast.LENGTH_SHORT).show();
    						togbtn.setChecked(false);
    						return;
    					}    					
						mySwitch.PutOn();
						// The main switch's new status is copied to publicValues, so that the next
						// getNoGroupSwitchList shows it.
						if(myid == 0)
							publicValues.mainSwitchStatus = mySwitch.getStatus();
    				}
    				else
    				{
    					smsString = getResources().getString(R.string.devicename_kaiguan)+myid+getResources().getString(R.string.countdown_off);
    					if(publicValues.mainmode == 0 && publicValues.myConnect.getConnectStatus() < 1)
    					{
    						Toast.makeText(ElectricalControlList.this,R.string.not_connected,Toast.LENGTH_SHORT).show();
    						togbtn.setChecked(true);
    						return;
    					}
						mySwitch.PutOff();
						if(myid == 0)
							publicValues.mainSwitchStatus = mySwitch.getStatus();
    				}

    				// In mainmode 1 with SMS enabled, the switch text, built as the kaiguan text,
    				// the id and the on or off text, is sent to publicValues.serverPhonenum. Any
    				// exception is swallowed, and the success toast is skipped when that happens.
    				if(publicValues.mainmode == 1){  			
    					if(publicValues.enableSms == 1)
    					{ 
    		    			try {
    		        			SMSSend mySend=new SMSSend(ElectricalControlList.this);
    					     	mySend.sendSMS(null, publicValues.serverPhonenum, smsString);			       
    			    			Toast.makeText(getApplicationContext(), getResources().getText(R.string.sms_sucess).toString(),
    			    			     Toast.LENGTH_SHORT).show();}
    		    			catch (Exception e) {	
    		    			}
    					}
    				}			
    				else if (publicValues.myConnect.getConnectStatus() < 1)
    				{  				
    		    		// mainmode 0 without a connection has already returned above, and mainmode
    		    		// 1 takes the branch above. This toast is therefore reached only in other
    		    		// modes, when the connection status is below 1.
    		    		Toast.makeText(getApplicationContext(), getResources().getText(R.string.seclist_checkconect).toString(),
    		    			     Toast.LENGTH_SHORT).show();
    				}   				
    			}
    		});
    		return convertView;
    	} 
	}

    /**
     * Receives the custom action that onCreate registers for, and refreshes both the groups and
     * the devices.
     */
    private class MyBroadcastReciver extends BroadcastReceiver{    
        @Override 
        public void onReceive(Context context, Intent intent) {    
            if(intent.getAction().equals("cn.abel.action.broadcast")){    
                updataListview(UPDATA_GRIDVIEW); 
                updataListview(UPDATA_LISTVIEW); 
            }
        } 
    } 
    @Override
    protected void onResume(){  
     	// publicValues.islandscape set to 1 requests landscape, and any other value requests
     	// portrait. The new orientation is requested only when it differs from the current
     	// request.
     	if(publicValues.islandscape == 1)
       	{
       		if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
       		{
    			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
       		}
       	}         
        else
        {
        	if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
       		{
        		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       		}
        }         	
        super.onResume(); 
    }
    
    /**
     * Created during construction, so it is bound to the main thread's looper, and the view
     * updates it makes run there.
     */
    private final Handler mHandler = new Handler()
    { 
    	@Override 
        public void handleMessage(Message msg) { 
    		Log.i("tag", "MyHandler:"+msg.what); 
    		switch (msg.what) 
    		{ 
    		// Rebuilds the grid sizing and attaches a new MyAdapter, but only when there is at
    		// least one grid row.
    		case SET_GRIDVIEW:
        		if((mDataGridview!=null)&&(mDataGridview.size()!=0))
        		{
        			LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(mDataGridview.size()*116, 
        					LinearLayout.LayoutParams.WRAP_CONTENT);	        				
        			gridView.setLayoutParams(params);
                	gridView.setColumnWidth(110);
                	gridView.setHorizontalSpacing(6);
                	gridView.setStretchMode(GridView.NO_STRETCH);
                	gridView.setNumColumns(mDataGridview.size());
        			adapter = new MyAdapter(ElectricalControlList.this);
        			gridView.setAdapter(adapter);	        				
        		}     	
        		
    	        break;   
    	    	
    		case UPDATA_GRIDVIEW:
    			Log.v("main","upgrd 5");				
    			// 116 is the 110 px column plus 6 px spacing, so the grid keeps one row as groups
    			// are added or removed.
    			LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(mDataGridview.size()*116,LinearLayout.LayoutParams.WRAP_CONTENT);
    			gridView.setLayoutParams(params); 
    			gridView.setNumColumns(mDataGridview.size());
    			adapter.notifyDataSetChanged();
    			gridView.invalidateViews();

  				break;
    	    	
    		case UPDATA_LISTVIEW: 
    			Log.v("main","uplist 5");
    			// The adapter reads mData directly, so notifying it is enough for the list to show
    			// the data reloaded by updataListview.
    			listadapter.notifyDataSetChanged();
    			listview.invalidateViews();
				break;
			default:
				break;
 		    }
    	}
    };    
}

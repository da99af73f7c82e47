/*
 * Turns spoken or tapped phrases into device actions for the current group,
 * publicValues.locgroupcode. onCreate builds a list of commands from fixed resource strings and
 * from the switch, scene, reservation and security-area tables, and shows it in a ListView. A
 * tapped item and a recognized phrase both go through ProcessComand, which compares the text with
 * spaces removed and calls the matching device or database action. Recognition needs a grammar ID,
 * kept in SharedPreferences under KEY_GRAMMAR_ID. It is obtained by uploading the same command
 * list, comma-joined, through UploadDialog. VoiceCtrl decides whether to ask for that upload
 * before starting recognition.
 */
package com.pelberio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.iflytek.ui.UploadDialog;
import com.iflytek.ui.UploadDialogListener;
import com.pelberio.Device.SwitchDevice;
import com.pelberio.Utils.publicValues;
import com.pelberio.database.PhonenumdbHelper;
import com.pelberio.database.ReservationDBHelper;
import com.pelberio.database.SceneDBHelper;
import com.pelberio.database.SecAreaDBHelper;
import com.pelberio.database.SensorDBHelper;
import com.pelberio.database.SwitchDBHelper;
import com.pelberio.zhendong.TipHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity passes itself as the listener to both SDK dialogs, so onResults, onEnd and
 * onDataUploaded are called here.
 */
public class IsrDemoActivity extends Activity implements RecognizerDialogListener,UploadDialogListener{
    /**
     * Filled once in onCreate and indexed by list position in the click handler and in onResults,
     * so it must stay in the same order as the adapter's rows.
     */
    private List<String> mData=null;
    private ListView mylistview;
    private String allon;
    private String alloff;
    private String secon;
    private String secoff;
    private String secstop;
    private String isr_ctrl;
    private String isr_tip;
    private String isr_uploadtip;
    private String isr_noupload;
    private String isr_uoloadtip2;
    private String isr_uploadnow;
    private String isr_maindevice;
    private String isr_on;
    private String isr_off;
    private String isr_uploadempty;
    private String isr_uploadsucess;
    private String isr_upload;
    private EditText mResultText;
    /**
     * Null until it is read from preferences or returned by an upload; an empty or null value
     * makes VoiceCtrl ask for an upload first.
     */
    private String mGrammarId;
    private SwitchDBHelper mySwitchDBHelper;
    private SensorDBHelper mySensorDBHelper ;
    private SecAreaDBHelper mySecAreaDBHelper ;
	private SceneDBHelper mySceneDBHelper;
	private ReservationDBHelper myReservationDBHelper;
	private PhonenumdbHelper phone_db;
    private static final String KEY_GRAMMAR_ID = "isr_grammar_id";
    private SharedPreferences mSharedPreferences;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_control);
        TextView titie=(TextView) findViewById(android.R.id.title);
        titie.setGravity(Gravity.CENTER);
        
        // These strings must be loaded before getData runs at the end of onCreate, because getData
        // and GetString join them into command text; loaded later, the first seven entries would
        // be null or would contain "null".
        allon=getResources().getString(R.string.main_allon);
        alloff=getResources().getString(R.string.main_alloff);
        secon=getResources().getString(R.string.sec_on);
        secoff=getResources().getString(R.string.sec_off);
        secstop=getResources().getString(R.string.sec_stop);
        isr_ctrl=getResources().getText(R.string.isr_ctrl).toString();
        isr_tip=getResources().getText(R.string.isr_tip).toString();
        isr_uploadtip=getResources().getText(R.string.isr_uploadtip).toString();
        isr_noupload=getResources().getText(R.string.isr_noupload).toString();
        isr_uoloadtip2=getResources().getText(R.string.isr_uoloadtip2).toString();
        isr_uploadnow=getResources().getText(R.string.isr_uploadnow).toString();
        isr_maindevice=getResources().getText(R.string.isr_maindevice).toString();
        isr_on=getResources().getText(R.string.isr_on).toString();
        isr_off=getResources().getText(R.string.isr_off).toString();
        isr_uploadempty=getResources().getText(R.string.isr_uploadempty).toString();
        isr_uploadsucess=getResources().getText(R.string.isr_uploadsucess).toString();
        isr_upload=getResources().getText(R.string.isr_upload).toString();
        //初始化控制类
        mySwitchDBHelper=new SwitchDBHelper(this);
        mySensorDBHelper=new SensorDBHelper(this,null);
        mySecAreaDBHelper=new SecAreaDBHelper(this);
        mySceneDBHelper=new SceneDBHelper(this);
        myReservationDBHelper=new ReservationDBHelper(this);
        phone_db = new PhonenumdbHelper(this);
        setTitle(isr_ctrl); 
    	//监听语音按钮
        ImageButton isrButton=(ImageButton) findViewById(R.id.btnmic);
        isrButton.setOnClickListener(new View.OnClickListener(){
            @Override
    		public void onClick(View arg0) {
						
    			// Vibrates for 100 ms as feedback before the voice flow starts.
    			TipHelper.Vibrate(IsrDemoActivity.this, 100);
    			VoiceCtrl(); 
    		}
    	});
        mylistview=(ListView)findViewById(R.id.mylistView);
        mData=getData();
        ArrayAdapter adapter=new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1, mData);
        mylistview.setAdapter(adapter);
        mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
        		// The position indexes mData directly, so a tap follows the same path as a
        		// recognized phrase; the returned status is ignored here.
        		String comand=mData.get(position);
        		ProcessComand(comand);
        	}
        });
       //读取语音识别ID
        mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        mGrammarId = mSharedPreferences.getString(KEY_GRAMMAR_ID, null);
    }
    
	/**
	 * Chooses one of three cases. With no grammar ID it offers an upload, and declining does
	 * nothing. When PelbeRioIIActivity.isChanged is 1 it offers a re-upload, and declining starts
	 * recognition with the stored grammar. Otherwise it starts recognition at once.
	 */
	private void VoiceCtrl() {
		Dialog alertDialog;
		  if (TextUtils.isEmpty(mGrammarId)) {
	            // 供用户参考，上传数据生成语法ID
	        	alertDialog= new AlertDialog.Builder(IsrDemoActivity.this).setTitle(isr_tip)
	            .setMessage(isr_uploadtip)
	            .setPositiveButton(isr_uploadnow, new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    showUploadDialog();
	                }
	            })
	            .setNegativeButton(isr_noupload, new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {

	                }
	            })
	            .create();
	        alertDialog.show();
	        }
	        else if ( (PelbeRioIIActivity.isChanged)==1)
	        {
	        	// isChanged equal to 1 means the saved grammar may lack newly stored names;
	        	// onDataUploaded resets it to 0 after a successful upload.
	        	alertDialog= new AlertDialog.Builder(IsrDemoActivity.this).setTitle(isr_tip)
		            .setMessage(isr_uoloadtip2)
		            .setPositiveButton(isr_uploadnow, new DialogInterface.OnClickListener() {

		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    showUploadDialog();
		                }
		            })
		            .setNegativeButton(isr_noupload, new DialogInterface.OnClickListener() {

		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                   showIsrDialog();
		                }
		            })
		            .create();
		        alertDialog.show();
	        }
	        else {
	        	showIsrDialog();
	        }
	}

	/**
	 * Builds the rows in a fixed order: seven fixed commands, an on/off pair for each switch, each
	 * scene name alone, an on/off pair for each reservation, then an on/off pair for each security
	 * area. For example, 2 switches, 1 scene, 0 reservations and 1 area give 7+4+1+0+2=14 rows.
	 * Names keep their spaces here; spaces are removed only when commands are compared.
	 */
	private List<String> getData(){

    	List<String> data = new ArrayList<String>();
    	data.add(allon);
    	data.add(alloff);
    	data.add(secon);    	
    	data.add(secoff);
    	data.add(secstop); 
    	data.add(isr_maindevice+isr_on); 
    	data.add(isr_maindevice+isr_off);
    	//准备数据
    	List<Map<String, Object>> dbList=mySwitchDBHelper.getAllInGroup(publicValues.locgroupcode);	
    	if(dbList.size()>0)
        {
    		for(int i=0;i<dbList.size();i++)
    		{       			
    			// Switch rows are read from the "title" key, while scenes, reservations and areas
    			// use "name".
    			String mytitle=(String)dbList.get(i).get("title");
    			data.add(mytitle+isr_on);	
        		data.add(mytitle+isr_off);
    	     }        		
        }
    	List<Map<String, Object>> sceneList=mySceneDBHelper.getAllInGroup(publicValues.locgroupcode);
    	if(sceneList.size()>0)
        {
    		for(int i=0;i<sceneList.size();i++)
    		{       			
    			String sceneleName=(String)sceneList.get(i).get("name");
    			data.add(sceneleName);	
            }        		
        }
    	List<Map<String, Object>> reserList=myReservationDBHelper.getAllInGroup(publicValues.locgroupcode);
    	if(reserList.size()>0)
        {
    		for(int i=0;i<reserList.size();i++)
    		{       			
    			String btimerName=(String)reserList.get(i).get("name");
    			data.add(btimerName+isr_on);
    			data.add(btimerName+isr_off);
            }        		
        }	
    	List<Map<String, Object>> SecArealist=mySecAreaDBHelper.getAllInGroup(publicValues.locgroupcode);
    	if(SecArealist.size()>0)
        {
    		for(int i=0;i<SecArealist.size();i++)
    		{       			
    			String SecAreaName=(String)SecArealist.get(i).get("name");
    			data.add(SecAreaName+isr_on);
    			data.add(SecAreaName+isr_off);
            }        		
        }
    	return data;
    }
    /**
     * Produces the same phrases in the same order as getData, each followed by a comma, including
     * the last; with no stored devices the result is the seven fixed phrases and a trailing comma.
     * This text becomes the uploaded grammar, so a phrase added to getData or ProcessComand should
     * be added here too.
     */
    private String GetString() {
		String allData=allon+","+alloff+","+secon+","+secoff+","+secstop
				+","+isr_maindevice+isr_on+","+isr_maindevice+isr_off+",";
    	//准备数据
    	List<Map<String, Object>> dbList=mySwitchDBHelper.getAllInGroup(publicValues.locgroupcode);	
    	if(dbList.size()>0)
        {
    		for(int i=0;i<dbList.size();i++)
    		{       			
    			String mytitle=(String)dbList.get(i).get("title");
    			allData=allData+mytitle+isr_on+","+mytitle+isr_off+",";	
    	     }        		
        }
    	List<Map<String, Object>> sceneList=mySceneDBHelper.getAllInGroup(publicValues.locgroupcode);
    	if(sceneList.size()>0)
        {
    		for(int i=0;i<sceneList.size();i++)
    		{       			
    			String sceneleName=(String)sceneList.get(i).get("name");
    			allData=allData+sceneleName+",";
            }        		
        }
    	List<Map<String, Object>> reserList=myReservationDBHelper.getAllInGroup(publicValues.locgroupcode);
    	if(reserList.size()>0)
        {
    		for(int i=0;i<reserList.size();i++)
    		{       			
    			String btimerName=(String)reserList.get(i).get("name");
    			allData=allData+btimerName+isr_on+","+btimerName+isr_off+",";
            }        		
        }
    	List<Map<String, Object>> SecArealist=mySecAreaDBHelper.getAllInGroup(publicValues.locgroupcode);
    	if(SecArealist.size()>0)
        {
    		for(int i=0;i<SecArealist.size();i++)
    		{       			
    			String SecAreaName=(String)SecArealist.get(i).get("name");
    			allData=allData+SecAreaName+isr_on+","+SecAreaName+isr_off+",";
            }        		
        }
		return   allData;
	}
    /**
     * Creates a new recognizer dialog on each call, set to 8 kHz and to the grammar in mGrammarId;
     * its results arrive in onResults.
     */
    public void showIsrDialog() {
        //初始化识别对话框
        RecognizerDialog isrDialog = new RecognizerDialog(this, "appid=" + "YOUR_APP_ID");
        isrDialog.setListener(this);
        isrDialog.setSampleRate(SpeechConfig.RATE.rate8k);
        isrDialog.setEngine(null, null, mGrammarId);
        isrDialog.show();

    }	
    public void showUploadDialog() {
        //上传对话框
        UploadDialog uploadDialog = new UploadDialog(this, "appid=" + "YOUR_APP_ID");//初始化UploadDialog
          String fname="keys";
          File f =new File(Environment.getExternalStorageDirectory(),fname);
          String keys;
          // The content is set only inside this block: an empty key list shows a toast and returns
          // before a dialog is shown, and an exception is printed and the dialog is still shown.
          try
          {
       	   keys=GetString();
            if(keys==null||keys.equals(""))
            {
            	Toast.makeText(this, isr_uploadempty, Toast.LENGTH_LONG).show();  
            	return;
            }
        // The keys are sent as UTF-8 bytes. The grammar ID arrives later, in onDataUploaded, which
        // then clears isChanged and shows the success toast.
        uploadDialog.setContent(keys.getBytes("utf-8"), "dtt=keylist",  "contact");
          }catch (UnsupportedEncodingException e)
          {
              e.printStackTrace();
           } catch (IOException e) {
              e.printStackTrace();
            }
        // Setting the listener routes the upload result to onDataUploaded.
        uploadDialog.setListener(this);
        uploadDialog.show();
    }
	    /* readStringFromInputStream 读取制定流内的数据  
                （InputStream inputStream）将要读取的流 返回值（String ）流内容  
	             */
	 private String readStringFromInputStream(InputStream inputStream)throws UnsupportedEncodingException, IOException {    
	            // Decodes the stream as UTF-16. readLine drops line endings and the lines are
	            // appended with no separator, so "a\nb" becomes "ab".
	            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-16"));    
	            StringBuilder stringBuilder = new StringBuilder();    
	            String tempString = null;    
	            while((tempString = bufferReader.readLine()) != null) {    
	                stringBuilder.append(tempString);    
	            }  
	            return stringBuilder.toString();    
	     } 
    @Override
    public void onDataUploaded(String contentID, String extendID) {
        // Only extendID is kept as the grammar ID; contentID is not used.
        mGrammarId = extendID;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_GRAMMAR_ID, mGrammarId);
        // commit writes the preference before isChanged is cleared and saved.
        editor.commit();
        PelbeRioIIActivity.isChanged=0;
       	PelbeRioIIActivity.saveChange(PelbeRioIIActivity .isChanged);
       	Toast.makeText(this, isr_uploadsucess, Toast.LENGTH_LONG).show();             
    }

    /**
     * Recognition errors and the end of a session are not handled.
     */
    @Override
    public void onEnd(SpeechError error) {
    }

    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
        // Each result is appended as its text, a colon, the values of its semantic maps, then the
        // confidence in brackets and a newline.
        StringBuilder ret = new StringBuilder();
        // srecog ends up as the text of the last result only. With an empty list it stays null and
        // nothing runs.
        String srecog=null;
        for (RecognizerResult result : results) {
            ret.append(result.text);
            srecog= result.text;
            ret.append(":");
            for (HashMap<String, String> concept : result.semanteme) {
                for (String value : concept.values()) {
                    ret.append(value);
                }
            }
            ret.append("(");
            ret.append(result.confidence);
            ret.append(")\n");
        }
        if(srecog==null)
        	return;
        // Shows the recognized text before the command runs.
        Toast.makeText(this, srecog, Toast.LENGTH_LONG).show();
        // Scrolls to the first row whose space-stripped text equals the recognized text. srecog is
        // not stripped here, so a recognized phrase that contains spaces moves no row, although
        // ProcessComand may still match it.
        for(int i=0;i<mData.size();i++)
        {
        	String entry=mData.get(i);
                	entry=entry.replaceAll(" ","");
        	//3、把其中的空格去掉，用于识别
        	if(entry.equals(srecog))
    	{
        	//4、找到就跳到该位置
        	mylistview.setSelection(i);
        	break;
    	}   
        }
        int	rslt=ProcessComand(srecog);
    	while(rslt==-2)
    	{
    	 //4、等待20毫秒执行，通知系统有更多的时间去执行别的操作
    	  SystemClock.sleep(20);
    	}
    }
    /**
     * Only spaces are removed before comparing. The command, each stored name and allon, alloff,
     * secon, secoff and secstop are stripped, but isr_on/isr_off are compared as loaded. Every path
     * shown returns 1.
     */
    public int  ProcessComand(String candmand)
    {
    	// Matching order is main device, then the five fixed commands, then switches, scenes,
    	// reservations and areas. A match on a fixed command does not return, so the database
    	// lists below are still searched, and a stored phrase equal to the same text also fires.
    	String s=candmand.replaceAll(" ", "");
    	String mainname=isr_maindevice.replaceAll(" ", "");
		//8、操作不同设备
    	if(s.equals(mainname+isr_on))
		{
			// The main device is not read from a table; it is built from the fixed main codes with
			// code width 0.
			SwitchDevice mySwitch=new SwitchDevice();
			mySwitch.setOffcode(publicValues.MAIN_OFF_CODE);
			mySwitch.setOncode(publicValues.MAIN_ON_CODE);
			mySwitch.setCodewidth(0);
			mySwitch.PutOn();										
		}else if(s.equals(mainname+isr_off))
		{
			SwitchDevice mySwitch=new SwitchDevice();
			mySwitch.setOffcode(publicValues.MAIN_OFF_CODE);
			mySwitch.setOncode(publicValues.MAIN_ON_CODE);
			mySwitch.setCodewidth(0);
			mySwitch.PutOff();	 
		}else
		{	
			if(s.equals(allon.replaceAll(" ", "")))
			{
				// The last argument is 1 for the all-on phrase and 0 for the all-off phrase.
				PelbeRioIIActivity.SetAllOn(this, mySwitchDBHelper,mySceneDBHelper,1);
				
			}else if(s.equals(alloff.replaceAll(" ", "")))
			{
				PelbeRioIIActivity.SetAllOn(this, mySwitchDBHelper,mySceneDBHelper,0);
			}
			else if(s.equals(secon.replaceAll(" ", "")))
			{
				// secon, secoff and secstop pass modes 2, 1 and 3 respectively, each with false as
				// the last argument.
				PelbeRioIIActivity.SetSecurity(this, phone_db,2,false);
			}else if (s.equals(secoff.replaceAll(" ", "")))
			{
				PelbeRioIIActivity.SetSecurity(this, phone_db,1,false);
			}else if (s.equals(secstop.replaceAll(" ", "")))
			{
				PelbeRioIIActivity.SetSecurity(this, phone_db,3,false);
			}
			// Rows are checked in table order and the first match returns. The "id" value must be
			// a numeric string, or parseInt throws NumberFormatException.
			List<Map<String, Object>> dbList=mySwitchDBHelper.getAllInGroup(publicValues.locgroupcode);	
	    	if(dbList.size()>0)
	        {
	    		for(int i=0;i<dbList.size();i++)
	    		{       			
	    			String mytitle=(String)dbList.get(i).get("title");
	    			mytitle=mytitle.replaceAll(" ", "");
	    			if(s.equals(mytitle+isr_on))
	    			{
	    				//获取ID
	    				String numString=(String)dbList.get(i).get("id");
	    				//数字转换
	    				int myid=Integer.parseInt(numString);
	    				mySwitchDBHelper.getValue(publicValues.locgroupcode,myid).PutOn();
	    				return 1;
	    			}else if(s.equals(mytitle+isr_off))
	    			{
	    					//获取ID
		    				String numString=(String)dbList.get(i).get("id");
		    				//数字转换
		    				int myid=Integer.parseInt(numString);
		    				mySwitchDBHelper.getValue(publicValues.locgroupcode,myid).PutOff();
		    				return 1;
	    			}
	    	     }        		
	        }
	    	List<Map<String, Object>> sceneList=mySceneDBHelper.getAllInGroup(publicValues.locgroupcode);
	    	if(sceneList.size()>0)
	        {
	    		for(int i=0;i<sceneList.size();i++)
	    		{       			
	    			String sceneleName=(String)sceneList.get(i).get("name");
	    			sceneleName=sceneleName.replaceAll(" ", "");
	    			if(s.equals(sceneleName))
	    			{
	    				//获取ID
	    				String numString=(String)sceneList.get(i).get("id");
	    				//数字转换
	    				int myid=Integer.parseInt(numString);
	    				// setAllEnable is called with 0 for the whole group before the chosen
	    				// scene is switched on. In the reverse order, the group call would run
	    				// after the chosen scene and also apply to it.
	    				mySceneDBHelper.setAllEnable(publicValues.locgroupcode,0);
	    				mySceneDBHelper.getValue(publicValues.locgroupcode,myid).PutOn();
	    				return 1;
	    			}
	            }        		
	        }
	    	List<Map<String, Object>> reserList=myReservationDBHelper.getAllInGroup(publicValues.locgroupcode);
	    	if(reserList.size()>0)
	        {
	    		for(int i=0;i<reserList.size();i++)
	    		{       			
	    			String btimerName=(String)reserList.get(i).get("name");
	    			btimerName=btimerName.replaceAll(" ", "");
	    			if(s.equals(btimerName+isr_on))
	    			{
	    				//获取ID
	    				String numString=(String)reserList.get(i).get("id");
	    				//数字转换
	    				int myid=Integer.parseInt(numString);
	    				// Reservations and security areas below follow the same pattern: strip the
	    				// name, compare it with the on and off suffixes, parse the id, and act on
	    				// the row from getValue.
	    				myReservationDBHelper.getValue(publicValues.locgroupcode,myid).PutOn();
	    				return 1;
	    			}else if(s.equals(btimerName+isr_off))
	    			{
	    					//获取ID
		    				String numString=(String)reserList.get(i).get("id");
		    				//数字转换
		    				int myid=Integer.parseInt(numString);
		    				myReservationDBHelper.getValue(publicValues.locgroupcode,myid).PutOff();
		    				return 1;
	    			}
	            }        		
	        }
	    	List<Map<String, Object>> SecAreaList=mySecAreaDBHelper.getAllInGroup(publicValues.locgroupcode);
			 if(SecAreaList.size()>0)
             {
            	 for(int i=0;i<SecAreaList.size();i++)
            	 {  
            		 String SecAreaName=(String)SecAreaList.get(i).get("name");
	    			SecAreaName=SecAreaName.replaceAll(" ", "");
	    			if(s.equals(SecAreaName+isr_on))
	    			{
	    				//获取ID
	    				String numString=(String)SecAreaList.get(i).get("id");
	    				//数字转换
	    				int myid=Integer.parseInt(numString);
	    				mySecAreaDBHelper.getValue(publicValues.locgroupcode,myid).PutOn();
	    				return 1;
	    			}else if(s.equals(SecAreaName+isr_off))
	    			{
	    					//获取ID
		    				String numString=(String)SecAreaList.get(i).get("id");
		    				//数字转换
		    				int myid=Integer.parseInt(numString);
		    				mySecAreaDBHelper.getValue(publicValues.locgroupcode,myid).PutOff();
		    				return 1;
	    			}
            	 }
             }
		}
    	// Reached both after a fixed command and when nothing matched, so the caller gets 1 in
    	// either case.
    	return 1;
    }
 
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ID 1 is the value onOptionsItemSelected switches on to open the upload dialog.
		menu.add(0,1,0, isr_upload);
		return true;
	}
	@Override
	public void openOptionsMenu() {
		// Only delegates to the framework behaviour.
		super.openOptionsMenu();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	      switch(item.getItemId())
	      {
	    case 1:
	    	showUploadDialog();
	       break;
	      }
    	  // Returns false even after the upload item has been handled.
    	  return false;	
	}
	
}

/*
 * Shared process-wide state and protocol helpers. Static fields hold the application context, the
 * Bluetooth adapter and connection, the UDP server and client services, and flags such as switch
 * status, mode and security status, which any component can read or write directly. Integer
 * constants supply request codes for activity results and the "what" codes for Handler messages,
 * plus the bundle keys used in those messages. The helpers convert signed bytes, turn
 * comma-separated integer lists into strings and back, and wrap a payload in an escaped,
 * checksummed frame for sending.
 */
package com.pelberio.Utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.pelberio.Buletooth.BluetoothConnect;
import com.pelberio.Device.SwitchDevice;
import com.pelberio.udp.ClientServic;
import com.pelberio.udp.ServerService;

import java.util.ArrayList;
import java.util.List;

public class publicValues {
	public static Context myContext;	
	public static BluetoothAdapter mBluetoothAdapter = null;
	public static BluetoothConnect myConnect;
	public static ServerService   mServerService;
	public static ClientServic    mClientService; 
	
	public static int devliston = 0;    //蓝牙设备列表是否打开标志,0关闭，1打开
	public static String addr = "";
	public static int locgroupcode = 0 ;   //手机定位获取的分组码
	public static byte[] port_data_conmand = new byte[256];
	public static int port_data_conmand_length = 0;
	public static  int loc_wire_numb_count = 0;  //已经扫描有线设备的总数
	public static SwitchDevice mySwitchDevice = null;
	public static  int lastcodewidth = 36;  //最多长度12块  12*3=36
	
	public static  int mainSwitchStatus = 0;  //总开关当前状态
	public static  int mainmode = 0;  //模式
	
	/**
	 * Request codes 1–8 use the same numbers as the Handler message codes below, so each set only
	 * has meaning inside its own dispatch.
	 */
	public static final int REQUEST_CONNECT_DEVICE = 1;
	public static final int REQUEST_ENABLE_BT = 2;
	public static final int REQUEST_CHANGE_NAME = 3;
	public static final int REQUEST_SET_TIME = 4; 
	public static final int REQUEST_SET_PASSWORD = 5;
	public static final int REQUEST_VOICECONTRL = 6;
	public static final int REQUEST_TIMER_RETURN = 7;
	public static final int REQUEST_SMS_SETTING = 8;
	
	public static final int MAIN_ON_CODE = 0xF0;
	public static final int MAIN_OFF_CODE = 0x0F;
	public static final int MOST_COUNT_DEV_INROOM = 10;  //一个房间控制最多设备数
	public static final int ALARM_COUNTDOWN =20;  //20秒倒计时
	
	// Handler 消息类型
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int UPDATA_LIST = 6;
	public static final int MESSAGE_TIMER = 7;
	public static final int MESSAGE_AUTOPAIR = 8;
	public static final int MESSAGE_SETSECURITY = 9;
	public static final int MESSAGE_DOWNBACK = 10;
	public static final int MESSAGE_ALARMTIMER = 11;
	public static final int MESSAGE_ALARM = 12;
	public static final int MESSAGE_MENU = 13;
	public static final int MESSAGE_PLAY_TIMER = 14;
	public static final int MESSAGE_TRIGGER = 15;
	public static final int MESSAGE_AUTOSECURITY = 16;
	public static final int MESSAGE_WIREDEVCOUNT = 17;
	public static final int MESSAGE_ALARM_TIMER = 18;
	public static final int UPDATA_DEV_LIST = 19;
	/**
	 * Check the whole block before taking a new number: 20 is unassigned, and 22 is declared
	 * further down as SEC_UPDATA_LIST.
	 */
	public static final int MESSAGE_CANCELCOUNTDOWN = 21;
	public static final int CTRL_UPDATA_LIST = 23;
	
	public static final int BT_INIT_END = 24;
	public static final int MESSAGE_SETSEC = 25;
	
	public static final int SEC_UPDATA_LIST = 22;
	
	// 消息中使用的键名
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	public static int secstatus = 0;
	public static String serverPhonenum = "";		// 主人电话号
	public static int enableSms = 0;		//主人权限验证
	public static int islandscape = 1;		//默认为1表示横屏
	
	public static int isdail = 0;	//是否拨号
	public static int isvoice = 0;	//是否正在硬件交互
	
	/**
	 * Maps a signed byte to 0–255 by adding 256 to negatives, so (byte)0xF0, which is -16, becomes
	 * 240.
	 */
	public static int byteToUnsigned(byte b) {  
        int value;  
        if (b >= 0)  
            value = b;  
        else  
            value = b + 256;  
        return value;  
    }
	
	/**
	 * Splits at each comma and parses every piece, so "1,2,3" gives [1,2,3] and "4,5," gives [4,5]
	 * because the empty tail is skipped. Null or "" gives an empty list. A non-numeric piece,
	 * including an empty one between two commas, throws NumberFormatException.
	 */
	public static List<Integer> GetListFromString(String strlist){
		List<Integer> numIntegerson = new ArrayList<Integer>();
		if(strlist!=null&&!strlist.equals("")){
			while(strlist.indexOf(",")!=-1){
				String numStr = strlist.substring(0, strlist.indexOf(","));
				strlist = strlist.substring(strlist.indexOf(",")+1);
				numIntegerson.add(Integer.parseInt(numStr));
			}
			if(strlist!=null&&!strlist.equals("")){
				numIntegerson.add(Integer.parseInt(strlist));
			}
			return numIntegerson ;
		}
		return numIntegerson ;
	}
	/**
	 * Inverse of GetListFromString: [1,2,3] gives "1,2,3" with no trailing comma, and an
	 * empty list gives "".
	 */
	public static String GetStringFromList(List<Integer> list){
		String liststr = "";
		if(list.size()>0){
			for(int i=0;i<list.size()-1;i++){
				liststr = liststr + list.get(i)+",";
			}
			liststr = liststr + list.get(list.size()-1);
			return liststr ;
		}
		return liststr ;
	}
	
	  /**
	    * 对发送的数据进行编码
	    * 首字节标志位为0x7e ,最末字节0x7a，中间中间数据需要转义处理，字节两字节进行转义处理,和校验为数据之和
	    * @param msg
	    * @return
	    */
	public static byte[] processSendMsg(byte[] msg){
		// The frame is 0x7e, the length as high then low byte, the payload, a two-byte sum of the
		// unsigned payload bytes of which only the low 16 bits are kept, and then 0x7a. Each byte
		// after 0x7e that equals 0x70, 0x7a or 0x7e is sent as 0x70 followed by its low nibble, so
		// the markers never appear inside the frame. For example, payload {01, 7E} gives 7E 00 02
		// 01 70 0E 00 7F 7A. An empty payload returns null.
		byte[] sendmsg;
		byte send[] = new byte[512];
		byte highbyte,lowbyte;
		int sendlen=0,i,k,sumcheck=0;
		int msglen = msg.length;
		if(msglen>0){
			send[sendlen++] = 0x7e;  // 帧头的第一个字节 7e
			highbyte = (byte)((msglen/256)%256); //数据长度两字节，存放在后面字节 
			lowbyte = (byte)(msglen%256);
			if((highbyte==0x70)||(highbyte== 0x7a)||(highbyte == 0x7e)){
				send[sendlen++] = 0x70 ;
				send[sendlen++] = (byte)(highbyte&0x0F);
			}else
				send[sendlen++] = highbyte;
			if((lowbyte==0x70)||(lowbyte== 0x7a)||(lowbyte == 0x7e)){
				send[sendlen++] = 0x70 ;
				send[sendlen++] = (byte)(lowbyte&0x0F);
			}else
				send[sendlen++] = lowbyte;
				
			for(i=0;i<msglen;i++){
				// The sum is taken over the raw bytes before escaping, so a receiver must unescape
				// first and then add.
				sumcheck += byteToUnsigned(msg[i]);
				if((msg[i]==0x70)||(msg[i]== 0x7a)||(msg[i] == 0x7e)){
					send[sendlen++] = 0x70 ;
					send[sendlen++] = (byte)(msg[i]&0x0F);
				}else
					send[sendlen++] = msg[i];
			}
			highbyte = (byte)((sumcheck/256)%256);
			lowbyte = (byte)(sumcheck%256);		
			if((highbyte==0x70)||(highbyte== 0x7a)||(highbyte == 0x7e)){
				send[sendlen++] = 0x70 ;
				send[sendlen++] = (byte)(highbyte&0x0F);
			}else
				send[sendlen++] = highbyte;
			if((lowbyte==0x70)||(lowbyte== 0x7a)||(lowbyte == 0x7e)){
				send[sendlen++] = 0x70 ;
				send[sendlen++] = (byte)(lowbyte&0x0F);
			}else
				send[sendlen++] = lowbyte;
			
			send[sendlen++] = 0x7a;
		}else
			return null;
		// Copies only the used part of the 512-byte scratch buffer; the last slot is written as
		// 0x7a again, the same trailer already placed.
		sendmsg = new byte[sendlen];
		for(k=0;k<sendlen-1;k++){
			sendmsg[k] = send[k];
		}
		sendmsg[sendlen-1] = 0x7a ;
		return sendmsg;
	}
}

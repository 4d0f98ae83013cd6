/*
 * Builds one text record of a user action from an ordered list of five base values plus free
 * key/value pairs, and getString serializes both into a delimited line. fillBasePara fills the
 * base list from global Config login state in the order service id, time, user, region, device.
 * When Config.islogin is negative it adds nothing, so the list stays short and getString returns
 * null. The static play fields hold shared playback state that resetPlayData returns to its
 * defaults.
 */
package com.melsadex.join.homed.action;

import android.text.TextUtils;
import android.util.Log;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserActionParam {

	public static final String SERVICE_ID_ON = "0301";
	public static final String SERVICE_ID_OF = "0302";

	public static final String SERVICE_ID_CHANNEL = "0101";
	public static final String SERVICE_ID_TS = "0102";
	public static final String SERVICE_ID_LOOKBACK = "0103";
	public static final String SERVICE_ID_VOD = "0104";

	public static final String SERVICE_ID_SEARCH = "0122";
	public static final String SERVICE_ID_BINDACCOUNT = "0123";
	public static final String SERVICE_ID_ZIXUN = "0135";
	public static final String SERVICE_ID_MUSIC = "0134";
	public static final String SERVICE_ID_REGISTER = "0140";
	
	
	public static final String SERVICE_ID_COLUMN = "0131";
	public static final String SERVICE_ID_AD = "0121";

	public static final String SERVICE_ID_HEARTBEAT = "0701";
	private static final String DEFAULT_CHAR = "0";
	
	public static enum ActionParam{
		PARAM_0,PARAM_1,PARAM_2,PARAM_3,PARAM_4,PARAM_5,PARAM_6,PARAM_7,PARAM_8,PARAM_9,
		PARAM_10,PARAM_11,PARAM_12,PARAM_13,PARAM_14,PARAM_15,PARAM_16,PARAM_17,PARAM_18,
		PARAM_19,PARAM_20,PARAM_21,PARAM_22,PARAM_23,PARAM_24,PARAM_25,PARAM_26,PARAM_27,
	};
	/**
	 * Only the size of this list is used: getBaseString needs exactly five base values, and these
	 * names are never written out.
	 */
	private static List<String> BASE_PARA_STRING = Arrays.asList(new String[] { "Service", "Time", "user_id", "Region","device_id"} );
	
	private Map<String, String> paraMap;
	private List<String> baseParaList;
	/**
	 * Callers must not also call fillBasePara on an object built this way, since that adds a
	 * second service id and makes the list six long, which getBaseString rejects.
	 */
	public UserActionParam(String serviceId){
		paraMap = new HashMap<String, String>();
		baseParaList = new ArrayList<String>();
		putBasePara(serviceId);		
	}
	public UserActionParam(){
		paraMap = new HashMap<String, String>();
		baseParaList = new ArrayList<String>();
	}
	public void fillBasePara(String serviceId){
		// Leaving the list empty here makes getString return null, so no record is produced.
		if(Config.islogin<0){
			return;
		}
		putBasePara(serviceId);
		putBasePara("" + Calendar.getInstance().getTimeInMillis());
		// A guest user is identified as "guest_" plus the device id only when islogin is 0 and the
		// tourist flag is set; otherwise Config.user_id is used.
		if( Config.islogin==0 && Config.isUseTouristV2){
			putBasePara("guest_" + DeviceUtils.getDeviceId(BaseApplication.sApp));
		}else{
			putBasePara("" + Config.user_id);
		}
		// Region slot is left empty, so getBaseString writes DEFAULT_CHAR "0" for it.
		putBasePara("");
		if( Config.islogin==0 && Config.isUseTouristV2){
			putBasePara(Config.guest_deviceid);
		}else{
			putBasePara("" + Config.deviceid);
		}
	}
	public static boolean isplay=false;
	public static int playstate=0;//0：不跳转；1：跳转;
    public static String id="";
	public static String event_id = "" ;
	public  static String start_time = "";
	public static int playstatus = 0;
	
	public static void resetPlayData() {
    	isplay=false;
    	playstate=0;
    	id="";
    	event_id = "" ;
    	start_time = "";
    	playstatus= 0;
    }
	
	/**
	 * Position in the list is meaning, so values must be added in the base order.
	 */
	void putBasePara(String vaulue){
		baseParaList.add(vaulue);			
	}
	public void putPara(String key,String value){
		paraMap.put(key, value);
	}
	private String getBaseString(){
		// Any list size other than five logs an error and returns null.
		if(baseParaList!=null && baseParaList.size()==BASE_PARA_STRING.size()){
			StringBuilder sb = new StringBuilder();
			sb.append("<[");
			for(int i=0;i<baseParaList.size();i++){
				// The first value is written as is, while later empty values become "0"; for
				// example ["0101","1000","42","","d1"] gives "<[0101,1000,42,0,d1]>".
				if(i==0){
					sb.append(baseParaList.get(i));
				}else{
					sb.append(",");
					if(!TextUtils.isEmpty(baseParaList.get(i))){
						sb.append(baseParaList.get(i));
					}else{
						sb.append(DEFAULT_CHAR);
					}
				}			
			}
			sb.append("]>");
			return sb.toString();
		}
		Log.i("UserActionParam", "baseParaList error");
		return null;
	}
	/**
	 * Output is a newline, "<?>", the base block, then, if pairs exist, "<|>" and each pair as
	 * "<(key,value)>" joined by "<&>", e.g. "<|><(a,1)><&><(b,0)>" for a="1", b="". Pair order
	 * follows HashMap iteration and is unspecified.
	 */
	public String getString(){
		String baseString = getBaseString();
		if(TextUtils.isEmpty(baseString)){
			return null;
		}
	
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append("<?>");
		sb.append(baseString);
		
		if(paraMap!=null && paraMap.size()>0){
			sb.append("<|>");
			boolean isFirstPara = true;
			for (Map.Entry<String, String> entry : paraMap.entrySet()) {
				if(isFirstPara){
					isFirstPara = false;
				}else{
					sb.append("<&>");
				}
				sb.append("<(");
				sb.append(entry.getKey());
				sb.append(",");
				if(!TextUtils.isEmpty(entry.getValue())){
					sb.append(entry.getValue());
				}else{
					sb.append(DEFAULT_CHAR);
				}
				sb.append(")>");
			}
			return sb.toString();
		}
		return sb.toString();
	}
}

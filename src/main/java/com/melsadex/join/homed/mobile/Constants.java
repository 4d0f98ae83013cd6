/*
 * Holds one static server base address; it is not final, so code can reassign it at runtime.
 */
package com.melsadex.join.homed.mobile;

public class Constants
{	
	//服务器地址
	public static String otherServerIp = "http://203.0.113.1:81/";
}

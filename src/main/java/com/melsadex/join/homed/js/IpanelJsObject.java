/*
 * Exposes app session values, device identity and theme colour to web page scripts, and passes
 * page requests for phone calls, the phone directory, payments and opening another page to native
 * code. Getters read shared static fields of Config; the action methods forward to whichever
 * callbacks the host has set, so a request made before its callback is set is dropped.
 */
package com.melsadex.join.homed.js;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.utils.DeviceUtils;

public class IpanelJsObject {

    /**
     * Used to resolve string resources, read the device id and start activities.
     */
    private Context mContext;
    private IpanelJsCallBack ipanelJsCallBack;
    /**
     * Only set through its setter, since neither constructor takes it.
     */
    private IpanelJsPayCallBack ipanelJsPayCallBack;
    
    public void setIpanelJsCallBack(IpanelJsCallBack ipanelJsCallBack) {
        this.ipanelJsCallBack = ipanelJsCallBack;
    }
    
    public void setIpanelJsPayCallBack(IpanelJsPayCallBack ipanelJsPayCallBack) {
        this.ipanelJsPayCallBack = ipanelJsPayCallBack;
    }
    
    public IpanelJsObject(Context mContext){
        this.mContext = mContext;
    }
    
    public IpanelJsObject(Context mContext, IpanelJsCallBack ipanelJsCallBack) {
        this.mContext = mContext;
        this.ipanelJsCallBack = ipanelJsCallBack;
    }

    @JavascriptInterface
    public String getToken(){
        return Config.access_token;
    }

    @JavascriptInterface
    public String getUserName(){
        return Config.username;
    }

    @JavascriptInterface
    public String getUserId(){
        return Config.user_id + "";
    }

    @JavascriptInterface
    public String getDeviceno(){
        // The id text gets one extra character, the eighth character of its MD5 string; a hash
        // shorter than eight characters would make substring throw.
        String no = DeviceUtils.getDeviceId(mContext) + "";
        return no + OperationUtils.getMD5(no).substring(7,8);
    }

    @JavascriptInterface
    public String getDevicetype(){
        return Config.DEVICE_TYPE_V2;
    }

    @JavascriptInterface
    public String getHomeName(){
        return Config.home_name;
    }

    @JavascriptInterface
    public String getThemeColor(){
        String colorStr = "";
        // Phones get the current theme colour resource text with its first three characters
        // swapped for "#", so "#FF123456" becomes "#123456"; text of three characters or fewer
        // falls back to "#F28300".
        if (!Config.isTablet) {
            int color = Config.currentThemeColorId;
            colorStr = mContext.getString(color);
            if(colorStr!=null && colorStr.length()>3) {
                colorStr = "#"+colorStr.substring(3);
            } else {
                colorStr = "#F28300";
            }
        } else {
            colorStr = "#131313";
        }
        return colorStr;
    }
    
    @JavascriptInterface
    public void startThirdApp(String url, String name) {
        Log.d("IpanelJsObject", "url="+url+",name="+name);
        // Opens the given url in WebViewActivity with name passed as an extra.
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        mContext.startActivity(intent);
    }
    
    @JavascriptInterface
    public void callTel(String phoneNum) {
        Log.d("IpanelJsObject", "call phoneNum="+phoneNum);
        // With no callback set, the request is only logged.
        if(ipanelJsCallBack!=null){
            ipanelJsCallBack.callTel(phoneNum);
        }
    }
    
    @JavascriptInterface
    public void openPhoneDirectory() {
        if(ipanelJsCallBack!=null){
            ipanelJsCallBack.openPhoneDirectory();
        }
    }
    
    @JavascriptInterface
    public void sendPayRequest(String payway, String payInfo) {
        // Both arguments pass through unchanged.
        if(ipanelJsPayCallBack!=null){
            ipanelJsPayCallBack.sendPayRequest(payway, payInfo);
        }
    }
    
    public interface IpanelJsPayCallBack {
        public void sendPayRequest(String payway, String payInfo);
        public void onTransmitPayResult(String callBackId);
    }
    
    public interface IpanelJsCallBack {
        public void callTel(String phoneNum);
        public void openPhoneDirectory();
        public void onTransmitPhoneNum(String phoneNum, String callBackFunName);
    }
}

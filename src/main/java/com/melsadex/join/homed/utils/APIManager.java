/*
 * Builds and sends the app's backend requests. Each public method names an endpoint under
 * Config.SERVER_ACCESS or Config.SERVER_SLAVE and passes its parameters as alternating name, value
 * pairs to one of four transports: get with a StringResponseListener through JSONApiHelper, get
 * with an AsyncHttpResponseHandler through a new AsyncHttpClient, call through ServiceHelper for
 * answers parsed into a class, or post for a JSON body. query turns the pairs into the query
 * string and drops null values, and sizes adds the poster sizes that list endpoints take.
 * Config.access_token is read when each method runs, so a request carries the token current at
 * that moment.
 */
package com.melsadex.join.homed.utils;

import android.content.Context;
import android.net.Uri;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.cache.JSONApiHelper.CallbackType;
import cn.ipanel.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.melsadex.join.protocol.a7.ServiceHelper.ResponseHandlerT;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * The app's backend calls. Each call is a GET on Config.SERVER_ACCESS (account, system) or
 * Config.SERVER_SLAVE (the rest) with its parameters in the query (share: a POSTed JSON body,
 * as share/share is elsewhere), and answers through the listener the caller gives: the body as
 * text (null when the request fails), the body parsed into the caller's class (through
 * ServiceHelper), or an AsyncHttpResponseHandler. Null parameters are left out. Passwords go
 * out as MD5.
 */
public class APIManager {

	/**
	 * The poster size asked for every programme kind by sizes(); for channels it is sent after
	 * Config.CHANNEL_POSTER_SIZE.
	 */
	private static final String SIZE = "246x138";

	private static APIManager instance;

	/**
	 * Synchronized so that two threads asking at once still get one instance; the class keeps no
	 * other state, so the instance only groups the methods.
	 */
	public static synchronized APIManager getInstance() {
		if (instance == null) {
			instance = new APIManager();
		}
		return instance;
	}

	// ---------------------------------------------------------------- account

	public <T> void loginV2(Context ctx, String app, int accounttype, String account, String pwd, String code,
			Class<T> clazz, ResponseHandlerT<T> handler) {
		// The plain password is hashed with OperationUtils.getMD5 before it goes into the query.
		// devicetype is fixed at "3", and deviceno comes from DeviceUtils, as in the other account
		// calls that identify the device.
		call(ctx, Config.SERVER_ACCESS + "account/login", clazz, handler,
				"deviceno", DeviceUtils.getDeviceId(ctx), "devicetype", "3", "accounttype", accounttype,
				"account", account, "pwd", OperationUtils.getMD5(pwd), "code", code, "app", app);
	}

	/**
	 * The ids and token from the other platform are passed on unchanged, and any null one, such as
	 * a missing gender or nickname, is left out of the query.
	 */
	public <T> void thirdPartyAccessV2(Context ctx, String unionid, String openid, String token, String type,
			String gender, String nickname, Class<T> clazz, ResponseHandlerT<T> handler) {
		call(ctx, Config.SERVER_ACCESS + "account/third_party_access", clazz, handler,
				"deviceno", DeviceUtils.getDeviceId(ctx), "devicetype", "3", "unionid", unionid, "openid", openid,
				"token", token, "type", type, "gender", gender, "nickname", nickname);
	}

	/**
	 * Unlike loginV2, the answer comes back raw through an AsyncHttpResponseHandler, and the
	 * request is tied to ctx rather than to the application context that the listener calls use.
	 */
	public void registerV2(Context ctx, String username, String account, String pwd, String app, String code,
			int accounttype, int type, AsyncHttpResponseHandler handler) {
		get(ctx, Config.SERVER_ACCESS + "account/user/register", handler,
				"username", username, "account", account, "pwd", OperationUtils.getMD5(pwd), "app", app,
				"code", code, "accounttype", accounttype, "type", type,
				"deviceno", DeviceUtils.getDeviceId(ctx), "devicetype", "3");
	}

	/**
	 * The query holds no accesstoken, only deviceno and devicetype, so this request needs no
	 * earlier sign-in token.
	 */
	public <T> void getAccessToken(Context ctx, Class<T> clazz, ResponseHandlerT<T> handler) {
		call(ctx, Config.SERVER_ACCESS + "account/get_access_token", clazz, handler,
				"deviceno", DeviceUtils.getDeviceId(ctx), "devicetype", "3");
	}

	public void getThirdToken(String type, String appname, Context ctx, AsyncHttpResponseHandler handler) {
		get(ctx, Config.SERVER_ACCESS + "account/get_third_token", handler,
				"type", type, "appname", appname, "deviceno", DeviceUtils.getDeviceId(ctx), "devicetype", "3");
	}

	/**
	 * Uses the current session token; the three-argument form lets the caller choose the token.
	 */
	public void getPictureCode(String size, StringResponseListener listener) {
		getPictureCode(Config.access_token, size, listener);
	}

	public void getPictureCode(String accesstoken, String size, StringResponseListener listener) {
		get(Config.SERVER_ACCESS + "account/user/get_picture_code", listener,
				"accesstoken", accesstoken, "size", size);
	}

	/**
	 * A null picturecode or picid is dropped from the query rather than sent empty.
	 */
	public void getVerifyCodeV2(String username, String account, int accounttype, int verifytype,
			String picturecode, String picid, StringResponseListener listener) {
		get(Config.SERVER_ACCESS + "account/user/get_verify_code", listener,
				"accesstoken", Config.access_token, "username", username, "account", account,
				"accounttype", accounttype, "verifytype", verifytype, "picturecode", picturecode, "picid", picid);
	}

	/**
	 * Every value passes through Uri.encode in query(), so a code holding spaces or symbols
	 * reaches the server unchanged.
	 */
	public void validateVerifyCode(String username, String verifycode, int verifytype, String account,
			StringResponseListener listener) {
		get(Config.SERVER_ACCESS + "account/user/validate_verify_code", listener,
				"accesstoken", Config.access_token, "username", username, "verifycode", verifycode,
				"verifytype", verifytype, "account", account);
	}

	/** pwd comes already as MD5. */
	public void createPWD(String username, String pwd, String code, StringResponseListener listener) {
		get(Config.SERVER_ACCESS + "account/user/create_pwd", listener,
				"accesstoken", Config.access_token, "username", username, "pwd", pwd, "code", code);
	}

	/**
	 * Either username or account may be null; only the non-null ones are sent.
	 */
	public void findUser(String username, String account, StringResponseListener listener) {
		get(Config.SERVER_ACCESS + "account/user/find_user", listener,
				"accesstoken", Config.access_token, "username", username, "account", account);
	}

	/** type "1" user name, "2" phone number; ret 0 = free. */
	public void isNameUniqueness(String name, String type, StringResponseListener listener) {
		get(Config.SERVER_ACCESS + "account/user/name_is_uniqueness", listener,
				"accesstoken", Config.access_token, "username", name, "type", type);
	}

	/**
	 * A null pwd stays null instead of being hashed, so getMD5 never receives null and the pwd
	 * pair is left out of the query.
	 */
	public void bindAccount(int accounttype, String username, String pwd, String verifycode,
			StringResponseListener listener) {
		get(Config.SERVER_ACCESS + "account/user/bind", listener,
				"accesstoken", Config.access_token, "accounttype", accounttype, "username", username,
				"pwd", pwd == null ? null : OperationUtils.getMD5(pwd), "verifycode", verifycode);
	}

	/** userid null = the user signed in. */
	public void getUserInfo(String userid, StringResponseListener listener) {
		get(Config.SERVER_ACCESS + "account/user/get_info", listener,
				"accesstoken", Config.access_token, "userid", userid);
	}

	/** Sets one field: key is the parameter name (nickname, birthday, gender, iconid, ...). */
	public <T> void updateUserInfo(String key, String value, String userid, Class<T> clazz,
			ResponseHandlerT<T> handler) {
		// key is used directly as the parameter name: updateUserInfo("gender", "1", ...) adds
		// gender=1. A null value leaves that pair out, so only the token and userid are sent.
		call(BaseApplication.sApp, Config.SERVER_ACCESS + "account/user/set_info", clazz, handler,
				"accesstoken", Config.access_token, "userid", userid, key, value);
	}

	/**
	 * The device identity comes from the application context because no Context is passed in.
	 */
	public void getFamilyData(int pageidx, int pagenum, StringResponseListener listener) {
		get(Config.SERVER_ACCESS + "account/user/get_list", listener,
				"accesstoken", Config.access_token, "deviceno", DeviceUtils.getDeviceId(BaseApplication.sApp),
				"devicetype", "3", "pageidx", pageidx, "pagenum", pagenum);
	}

	/** Signs this phone in as the user of a set-top box (from its QR code). */
	public void mobileRelationLogin(String deviceid, String userid, String isforce, StringResponseListener listener) {
		get(Config.SERVER_ACCESS + "account/mobile_relation_login", listener,
				"accesstoken", Config.access_token, "deviceid", deviceid, "userid", userid, "isforce", isforce,
				"deviceno", DeviceUtils.getDeviceId(BaseApplication.sApp), "devicetype", "3");
	}

	/** Signs a set-top box (from its QR code) in as the user of this phone. */
	public void stbRelationLogin(String deviceno, String devicetype, String isforce, StringResponseListener listener) {
		get(Config.SERVER_ACCESS + "account/stb_relation_login", listener,
				"accesstoken", Config.access_token, "deviceno", deviceno, "devicetype", devicetype, "isforce", isforce);
	}

	/**
	 * The token is an argument rather than Config.access_token, so the caller chooses whose rights
	 * are asked for.
	 */
	public void getGlobalRight(String accesstoken, String userid, StringResponseListener listener) {
		get(Config.SERVER_ACCESS + "account/user/get_global_right", listener,
				"accesstoken", accesstoken, "userid", userid);
	}

	public void getCurrentUtc(StringResponseListener listener) {
		get(Config.SERVER_ACCESS + "system/get_current_utc", listener, "accesstoken", Config.access_token);
	}

	// ---------------------------------------------------------------- types, programs, channels, events

	public void getProgramTypeList(String label, StringResponseListener listener) {
		// Defaults to CallbackType.NoCache; only the forms below let the caller pick another
		// JSONApiHelper caching mode.
		getProgramTypeList(Config.access_token, label, CallbackType.NoCache, listener);
	}

	public void getProgramTypeList(String label, CallbackType type, StringResponseListener listener) {
		getProgramTypeList(Config.access_token, label, type, listener);
	}

	/**
	 * This is the only request whose CallbackType comes from the caller; every other listener call
	 * goes through get(url, ...) with NoCache.
	 */
	public void getProgramTypeList(String accesstoken, String label, CallbackType type, StringResponseListener listener) {
		get(type, Config.SERVER_SLAVE + "homed/programtype/get_list", listener,
				"accesstoken", accesstoken, "label", label);
	}

	/**
	 * sizes() already opens the query with '?', so query() joins the rest with '&'. For example,
	 * label "5", pageidx 1 and pagenum 20 give
	 * get_list?sdsize=246x138...&accesstoken=...&label=5&pageidx=1&pagenum=20, and a null order or
	 * sortby is left out.
	 */
	public void getProgramList(String label, int pageidx, int pagenum, String order, String sortby,
			StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "homed/program/get_list" + sizes(), listener,
				"accesstoken", Config.access_token, "label", label, "pageidx", pageidx, "pagenum", pagenum,
				"order", order, "sortby", sortby);
	}

	/**
	 * verifycode carries Config.deviceid, as in getMonitorChannelInfo, getEventInfo and
	 * getVideoInfo.
	 */
	public void getChannelInfo(String chnlid, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "media/channel/get_info", listener,
				"accesstoken", Config.access_token, "chnlid", chnlid, "verifycode", Config.deviceid);
	}

	public void getChannelLimitInfo(String chnlid, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "media/channel/get_limit_info", listener,
				"accesstoken", Config.access_token, "chnlid", chnlid);
	}

	/**
	 * Sends the same parameters as getChannelInfo, but ServiceHelper parses the answer into clazz
	 * and delivers it to handler, with the application context.
	 */
	public <T> void getMonitorChannelInfo(String chnlid, Class<T> clazz, ResponseHandlerT<T> handler) {
		call(BaseApplication.sApp, Config.SERVER_SLAVE + "media/channel/get_monitor_info", clazz, handler,
				"accesstoken", Config.access_token, "chnlid", chnlid, "verifycode", Config.deviceid);
	}

	/**
	 * getMediaAuthVerify sends these same three values plus authcode.
	 */
	public void getMediaAuthInfo(String chnlid, String type, String protocol, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "media/channel/get_auth_info", listener,
				"accesstoken", Config.access_token, "chnlid", chnlid, "type", type, "protocol", protocol);
	}

	public void getMediaAuthVerify(String chnlid, String type, String protocol, String authcode,
			StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "media/channel/auth_verify", listener,
				"accesstoken", Config.access_token, "chnlid", chnlid, "type", type, "protocol", protocol,
				"authcode", authcode);
	}

	/**
	 * starttime, endtime, label and postersize are strings, so a null one is dropped. pageidx,
	 * pagenum and type are ints and are always sent, 0 included.
	 */
	public void getEventList(String chnlid, int pageidx, int pagenum, String starttime, String endtime,
			String label, String postersize, int type, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "media/event/get_list", listener,
				"accesstoken", Config.access_token, "chnlid", chnlid, "pageidx", pageidx, "pagenum", pagenum,
				"starttime", starttime, "endtime", endtime, "label", label, "postersize", postersize, "type", type);
	}

	public void getEventInfo(String eventid, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "media/event/get_info", listener,
				"accesstoken", Config.access_token, "eventid", eventid, "verifycode", Config.deviceid);
	}

	/** cancel true: media/event/cancel_order, else set_order. */
	public void setEventOrder(boolean cancel, String chnlid, String eventid, String ordertime,
			StringResponseListener listener) {
		get(Config.SERVER_SLAVE + (cancel ? "media/event/cancel_order" : "media/event/set_order"), listener,
				"accesstoken", Config.access_token, "chnlid", chnlid, "eventid", eventid, "ordertime", ordertime);
	}

	/**
	 * A null starttime is left out of the query; both paging ints are always sent.
	 */
	public void getEventOrderList(int pageidx, int pagenum, String starttime, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "media/event/get_order_list", listener,
				"accesstoken", Config.access_token, "pageidx", pageidx, "pagenum", pagenum, "starttime", starttime);
	}

	public void getVideoInfo(String videoid, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "media/video/get_info", listener,
				"accesstoken", Config.access_token, "videoid", videoid, "verifycode", Config.deviceid);
	}

	public void getSeriesInfo(String seriesid, int pageidx, int pagenum, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "media/series/get_info", listener,
				"accesstoken", Config.access_token, "seriesid", seriesid, "pageidx", pageidx, "pagenum", pagenum);
	}

	public void getAlbumInfo(String albumid, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "media/album/get_info", listener,
				"accesstoken", Config.access_token, "albumid", albumid);
	}

	/**
	 * The answer is parsed into clazz; the application context is used because the caller passes
	 * none.
	 */
	public <T> void getSubjectInfo(String subjectid, Class<T> clazz, ResponseHandlerT<T> handler) {
		call(BaseApplication.sApp, Config.SERVER_SLAVE + "media/subject/get_info", clazz, handler,
				"accesstoken", Config.access_token, "subjectid", subjectid);
	}

	/**
	 * pageidx and pagenum are ints and are always sent, while a null subjectid is dropped.
	 */
	public <T> void getSubjectList(String subjectid, int pageidx, int pagenum, Class<T> clazz,
			ResponseHandlerT<T> handler) {
		call(BaseApplication.sApp, Config.SERVER_SLAVE + "media/subject/get_list", clazz, handler,
				"accesstoken", Config.access_token, "subjectid", subjectid, "pageidx", pageidx, "pagenum", pagenum);
	}

	public void getNewsInfo(String newsid, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "media/news/get_info", listener,
				"accesstoken", Config.access_token, "newsid", newsid);
	}

	/**
	 * ids goes out as one string that query() encodes, so a comma-joined list arrives as a single
	 * value.
	 */
	public void getBaiKeStarList(String ids, int pageidx, int pagenum, String postersize, String label,
			StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "media/baike/get_star_list", listener,
				"accesstoken", Config.access_token, "ids", ids, "pageidx", pageidx, "pagenum", pagenum,
				"postersize", postersize, "label", label);
	}

	/** Viewer count: the user opened (enter) or left (exit) a program. */
	public void setProgramEnter(String id, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "homed/program/enter", listener, "accesstoken", Config.access_token, "id", id);
	}

	/**
	 * The counterpart of setProgramEnter above; both send only the token and id.
	 */
	public void setProgramExit(String id, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "homed/program/exit", listener, "accesstoken", Config.access_token, "id", id);
	}

	/** Resume point (seconds) of a video, or of a look-back event (type 4; a video is type 2). */
	public void setProgramOffTime(boolean isLookBack, String id, String offtime, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "history/set_offtime", listener,
				"accesstoken", Config.access_token, "id", id, "type", isLookBack ? 4 : 2, "offtime", offtime);
	}

	// ---------------------------------------------------------------- recommend, search

	public void getRecommendById(String id, int num, String option, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "recommend/get_recommend_by_id" + sizes(), listener,
				"accesstoken", Config.access_token, "id", id, "num", num, "option", option);
	}

	/**
	 * num is a String here, unlike the int in getRecommendById, so a null num is left out.
	 */
	public void getTopRecommend(String label, String num, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "recommend/get_top_recommend" + sizes(), listener,
				"accesstoken", Config.access_token, "label", label, "num", num);
	}

	public void getContentRecommend(String contenttype, String num, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "recommend/get_content_recommend" + sizes(), listener,
				"accesstoken", Config.access_token, "contenttype", contenttype, "num", num);
	}

	/**
	 * This call has no sizes(), so query() opens the query string with '?'.
	 */
	public void searchHotKeyword(String keyword, String type, int pageidx, int pagenum, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "search/get_hot_keyword", listener,
				"accesstoken", Config.access_token, "keyword", keyword, "type", type, "pageidx", pageidx,
				"pagenum", pagenum);
	}

	/** A null sortby, duration or releasetime is left out; the two ranges read "start-end". */
	public void searchByKeyword(String keyword, String label, int pageidx, int pagenum, Integer sortby,
			String duration, String releasetime, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "search/search_by_keyword" + sizes(), listener,
				"accesstoken", Config.access_token, "keyword", keyword, "label", label, "pageidx", pageidx,
				"pagenum", pagenum, "sortby", sortby, "duration", duration, "releasetime", releasetime);
	}

	/** The filter values are item ids from getFilterGetList. */
	public <T> void filterSearch(Context ctx, String keyword, String label, Integer contenttype, int pageidx,
			int pagenum, int sortby, Integer age, Integer language, Integer subtype, Integer country,
			Integer years, Integer actor, Integer director, Class<T> clazz, ResponseHandlerT<T> handler) {
		// The Integer filters are boxed so that a null one is left out of the query, while sortby
		// is an int and is always sent. With only age 3 set among the filters, the query ends with
		// ...&pagenum=20&sortby=0&age=3 after any non-null keyword, label and contenttype.
		call(ctx, Config.SERVER_SLAVE + "search/filter_search" + sizes(), clazz, handler,
				"accesstoken", Config.access_token, "keyword", keyword, "label", label, "contenttype", contenttype,
				"pageidx", pageidx, "pagenum", pagenum, "sortby", sortby, "age", age, "language", language,
				"subtype", subtype, "country", country, "years", years, "actor", actor, "director", director);
	}

	public <T> void getFilterGetList(Context ctx, int contenttype, String label, Class<T> clazz,
			ResponseHandlerT<T> handler) {
		call(ctx, Config.SERVER_SLAVE + "search/get_filter_list", clazz, handler,
				"accesstoken", Config.access_token, "contenttype", contenttype, "label", label);
	}

	// ---------------------------------------------------------------- favorite, share

	public void getFavoriteList(int pageidx, int pagenum, String type, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "favorite/get_list", listener,
				"accesstoken", Config.access_token, "pageidx", pageidx, "pagenum", pagenum, "type", type,
				"isdesc", "1");
	}

	/** isFavorite true: the id is a favourite now and is taken out; false: it is added. */
	public void setFavorite(boolean isFavorite, String id, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + (isFavorite ? "favorite/cancel" : "favorite/add"), listener,
				"accesstoken", Config.access_token, "id", id);
	}

	/** type "0" shares received, "3" shares sent. */
	public void getShareList(int pageidx, int pagenum, String type, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "share/get_list", listener,
				"accesstoken", Config.access_token, "pageidx", pageidx, "pagenum", pagenum, "type", type);
	}

	/** id and shareid null: deletes all. */
	public void shareDeleteById(String id, String shareid, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "share/delete", listener,
				"accesstoken", Config.access_token, "id", id, "shareid", shareid);
	}

	/**
	 * The only call whose parameters travel in a POST body built by post() rather than in the URL;
	 * targettype is fixed at 1.
	 */
	public void share(String targetid, String id, String type, String reason, Context ctx,
			AsyncHttpResponseHandler handler) {
		post(ctx, Config.SERVER_SLAVE + "share/share", handler,
				"accesstoken", Config.access_token, "targetid", targetid, "id", id, "type", type,
				"targettype", 1, "reason", reason);
	}

	// ---------------------------------------------------------------- comments, praise

	public void getHistoryComment(String id, int pageidx, int pagenum, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "score/get_history_comment", listener,
				"accesstoken", Config.access_token, "id", id, "deleteflag", 2, "pageidx", pageidx,
				"pagenum", pagenum, "asc", 0);
	}

	/** Replies to one comment of a program. */
	public void getCommentChldrenList(Context ctx, String id, String commentid, AsyncHttpResponseHandler handler) {
		get(ctx, Config.SERVER_SLAVE + "score/get_child_comment", handler,
				"accesstoken", Config.access_token, "id", id, "commentid", commentid);
	}

	/** praise 1 up, 0 down; flag 0 a program, 1 a comment. */
	public void scorePraise(String id, int praise, int flag, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "score/praise", listener,
				"accesstoken", Config.access_token, "id", id, "praise", praise, "flag", flag);
	}

	/** Praise of comment commentid under program programid. */
	public void scorePraise2(String commentid, String programid, int praise, int flag, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "score/praise", listener,
				"accesstoken", Config.access_token, "id", commentid, "programid", programid, "praise", praise,
				"flag", flag);
	}

	/**
	 * The counterpart of scorePraise2: it sends the same id, programid and flag, without praise.
	 */
	public void scoreCancelPraise(String id, String programid, int flag, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "score/cancel_praise", listener,
				"accesstoken", Config.access_token, "id", id, "programid", programid, "flag", flag);
	}

	// ---------------------------------------------------------------- fee, VIP, ads

	/** programtype "1" channel, "2" video, "3" look-back event. */
	public void getPriceInfo(String programid, String programtype, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "feemanager/ordermanager/get_price_info", listener,
				"accesstoken", Config.access_token, "programid", programid, "programtype", programtype);
	}

	/** The orders of the home. */
	public void getFeeOrderList(int targettype, int pagenum, int pageidx, StringResponseListener listener) {
		get(Config.SERVER_ACCESS + "feemanager/ordermanager/get_order_list", listener,
				"accesstoken", Config.access_token, "targetid", Config.home_id, "targettype", targettype,
				"pagenum", pagenum, "pageidx", pageidx);
	}

	/**
	 * The paged package list, parsed into clazz through ServiceHelper.
	 */
	public <T> void getFeePackageList(int pageidx, int pagenum, Class<T> clazz, ResponseHandlerT<T> handler) {
		call(BaseApplication.sApp, Config.SERVER_SLAVE + "feemanager/package/get_list", clazz, handler,
				"accesstoken", Config.access_token, "pageidx", pageidx, "pagenum", pagenum);
	}

	public void getPackageInfo(String packageid, String version, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "feemanager/package/get_info", listener,
				"accesstoken", Config.access_token, "packageid", packageid, "version", version);
	}

	/** VIP ranks; getVipList2 reads more of the same answer. */
	public void getVipList(int pageidx, int pagenum, StringResponseListener listener) {
		// Sends exactly the same request as getVipList2.
		getVipList2(pageidx, pagenum, listener);
	}

	public void getVipList2(int pageidx, int pagenum, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "feemanager/vip/get_list", listener,
				"accesstoken", Config.access_token, "pageidx", pageidx, "pagenum", pagenum);
	}

	public void getVipInfo(int rankid, StringResponseListener listener) {
		get(Config.SERVER_SLAVE + "feemanager/vip/get_info", listener,
				"accesstoken", Config.access_token, "rankid", rankid);
	}

	/** label: the column or program the slot is shown for, may be null. */
	public <T> void getAdListByAdslotid(String adslotid, String label, Class<T> clazz, ResponseHandlerT<T> handler) {
		// A null label is left out; the answer is parsed into clazz before it reaches handler.
		call(BaseApplication.sApp, Config.SERVER_SLAVE + "ad/get_list_by_adslotid", clazz, handler,
				"accesstoken", Config.access_token, "adslotid", adslotid, "label", label);
	}

	/** Pre-, mid- and post-roll ads of a program. */
	public <T> void getAdListByProgramid(String programid, String label, Class<T> clazz, ResponseHandlerT<T> handler) {
		// Same transport as getAdListByAdslotid, keyed by programid instead of a slot.
		call(BaseApplication.sApp, Config.SERVER_SLAVE + "ad/get_list_by_programid", clazz, handler,
				"accesstoken", Config.access_token, "programid", programid, "label", label);
	}

	// ---------------------------------------------------------------- transport

	private void get(String url, StringResponseListener listener, Object... params) {
		get(CallbackType.NoCache, url, listener, params);
	}

	/**
	 * Builds the full URL with query() and passes it, with the application context and the caching
	 * mode, to JSONApiHelper, which answers on listener.
	 */
	private void get(CallbackType type, String url, StringResponseListener listener, Object... params) {
		JSONApiHelper.callJSONAPI(BaseApplication.sApp, type, url + query(url, params), null, listener);
	}

	/**
	 * Makes a new AsyncHttpClient for each request and ties it to ctx; the handler receives the
	 * raw answer.
	 */
	private void get(Context ctx, String url, AsyncHttpResponseHandler handler, Object... params) {
		new AsyncHttpClient().get(ctx, url + query(url, params), null, handler);
	}

	private <T> void call(Context ctx, String url, Class<T> clazz, ResponseHandlerT<T> handler, Object... params) {
		ServiceHelper helper = ServiceHelper.getHelper();
		// The serializer and the root URL are set on the helper just before callServiceAsync. The
		// root URL is the whole endpoint with its query, so it is replaced on each call.
		helper.setSerializerType(ServiceHelper.SerializerType.JSON);
		helper.setRootUrl(url + query(url, params));
		helper.callServiceAsync(ctx, null, clazz, handler);
	}

	/** POSTs the parameters as a JSON object. */
	private void post(Context ctx, String url, AsyncHttpResponseHandler handler, Object... params) {
		StringEntity entity;
		try {
			JSONObject json = new JSONObject();
			// params holds name, value pairs, so it must have an even length; a pair with a null
			// value is skipped, as in query().
			for (int i = 0; i < params.length; i += 2) {
				if (params[i + 1] != null) {
					json.put((String) params[i], params[i + 1]);
				}
			}
			// The body is the JSON text in UTF-8, and an int such as targettype stays a JSON
			// number.
			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (JSONException e) {
			// On a JSON or encoding error, no request goes out and the handler is told of the
			// failure instead of waiting for an answer.
			handler.onFailure(e, null);
			return;
		} catch (UnsupportedEncodingException e) {
			handler.onFailure(e, null);
			return;
		}
		// The URL carries no query here: every value, the token included, is in the body, which is
		// sent with content type text/html.
		new AsyncHttpClient().post(ctx, url, entity, "text/html", handler);
	}

	/** "?k=v&..." (or "&k=v..." after a query already in url) of the pairs whose value is not null. */
	private static String query(String url, Object... params) {
		StringBuilder sb = new StringBuilder();
		// Pairs are read two at a time. For a url ending in find_user with accesstoken "t",
		// username null and account "a b", the result is "?accesstoken=t&account=a%20b". The first
		// kept pair gets '?' only when url has none.
		for (int i = 0; i < params.length; i += 2) {
			// Only values are checked and encoded; names are appended as they are, and
			// String.valueOf turns an Integer 3 into "3".
			if (params[i + 1] != null) {
				sb.append(sb.length() == 0 && url.indexOf('?') < 0 ? '?' : '&')
						.append(params[i]).append('=').append(Uri.encode(String.valueOf(params[i + 1])));
			}
		}
		// The result is empty when every value is null, which leaves the url unchanged.
		return sb.toString();
	}

	/** The poster sizes the program lists ask for. */
	private static String sizes() {
		// Uri.encode turns the '|' between the channel size and SIZE into %7C; the fixed sizes are
		// appended as they are.
		return "?sdsize=" + SIZE + "&hdsize=" + SIZE + "&vodsize=" + SIZE
				+ "&chnlsize=" + Uri.encode(Config.CHANNEL_POSTER_SIZE + "|" + SIZE)
				+ "&appsize=" + SIZE + "&livesize=" + SIZE + "&musicsize=" + SIZE;
	}
}

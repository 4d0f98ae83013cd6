package com.melsadex.join.protocol.a7;

import android.content.Context;

import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;
import cn.ipanel.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Typed request helper: GETs the root url (or POSTs the params, if any, as a form) and hands the
 * body, parsed into the caller's class, back on the main looper.
 */
public class ServiceHelper {

	private static final String TAG = "ServiceHelper";

	public enum SerializerType {
		JSON
	}

	public interface ResponseHandlerT<T> {
		/**
		 * @param success false when the request got no answer
		 * @param result  the parsed body; null when there is no answer or it does not parse
		 */
		void onResponse(boolean success, T result);
	}

	private static ServiceHelper helper;
	private final AsyncHttpClient client = new AsyncHttpClient();

	private SerializerType serializerType = SerializerType.JSON;
	private String rootUrl;

	public static synchronized ServiceHelper getHelper() {
		if (helper == null) {
			helper = new ServiceHelper();
		}
		return helper;
	}

	public void setSerializerType(SerializerType type) {
		serializerType = type;
	}

	public void setRootUrl(String url) {
		rootUrl = url;
	}

	/**
	 * The url is taken when the call is made, so the shared helper can be set up again for the
	 * next call at once.
	 */
	public <T> void callServiceAsync(Context ctx, RequestParams params, final Class<T> clazz,
			final ResponseHandlerT<T> handler) {
		final String url = rootUrl;
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				LogcatUtils.splitAndLog(TAG, url + " -> " + content);
				T result = null;
				try {
					result = new Gson().fromJson(content, clazz);
				} catch (JsonParseException e) {
					LogcatUtils.splitAndLog(TAG, "parse failed: " + e.getMessage());
				}
				handler.onResponse(true, result);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LogcatUtils.splitAndLog(TAG, url + " failed: " + error);
				handler.onResponse(false, null);
			}
		};
		if (params == null) {
			client.get(ctx, url, null, responseHandler);
		} else {
			client.post(ctx, url, params, responseHandler);
		}
	}
}

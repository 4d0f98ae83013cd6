// Stand-in for the maker's library class cn.ipanel.android.net.cache.JSONApiHelper, written from
// the app's calls. callJSONAPI GETs the url (params == null) or POSTs the params as a form body,
// and answers the listener on the main thread with the body, or null when the request fails.
package cn.ipanel.android.net.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;
import cn.ipanel.android.net.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class JSONApiHelper {

	/**
	 * NoCache: fetch. ForceUpdate: fetch and keep the answer in the cache. CacheFirst: answer from
	 * the cache when an earlier answer to the same url and params is there, else as ForceUpdate.
	 */
	public enum CallbackType {
		NoCache, ForceUpdate, CacheFirst
	}

	public interface StringResponseListener {
		/** The response body, or null when the request failed. */
		void onResponse(String content);
	}

	/** A listener that is told instead whether the body came from the cache, and the failure. */
	public interface AbsStringCallback extends StringResponseListener {
		void onResponse(String response, boolean isCacheData, Throwable error);
	}

	/** Set by the app (setGlobalResponseProxy); sees each body fetched before its listener does. */
	public interface ResponseProxy {
		void onResponse(String url, String content);
	}

	private static ResponseProxy sProxy;
	private static final LruCache<String, String> sMemCache = new LruCache<String, String>(100);
	private static final AsyncHttpClient sClient = new AsyncHttpClient();

	public static void setGlobalResponseProxy(ResponseProxy proxy) {
		sProxy = proxy;
	}

	public static void callJSONAPI(final Context context, final CallbackType type, final String url,
			RequestParams params, final StringResponseListener listener) {
		final String key = params == null ? url : url + "\n" + params;
		if (type == CallbackType.CacheFirst) {
			final String cached = readCache(context, key);
			if (cached != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliver(listener, cached, true, null);
					}
				});
				return;
			}
		}
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				if (type != CallbackType.NoCache && content != null) {
					writeCache(context, key, content);
				}
				if (sProxy != null && content != null) {
					sProxy.onResponse(url, content);
				}
				deliver(listener, content, false, null);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				deliver(listener, null, false, error);
			}
		};
		if (params == null) {
			sClient.get(context, url, null, handler);
		} else {
			sClient.post(context, url, params, handler);
		}
	}

	/** The text of an asset file (UTF-8), or null when it cannot be read. */
	public static String getAssetContent(Context context, String name) {
		try {
			return AsyncHttpClient.readString(context.getAssets().open(name));
		} catch (IOException e) {
			return null;
		}
	}

	private static void deliver(StringResponseListener listener, String content, boolean isCacheData,
			Throwable error) {
		if (listener instanceof AbsStringCallback) {
			((AbsStringCallback) listener).onResponse(content, isCacheData, error);
		} else {
			listener.onResponse(content);
		}
	}

	private static String readCache(Context context, String key) {
		String content = sMemCache.get(key);
		if (content == null) {
			File file = cacheFile(context, key);
			if (file.exists()) {
				try {
					content = AsyncHttpClient.readString(new FileInputStream(file));
					sMemCache.put(key, content);
				} catch (IOException e) {
					return null;
				}
			}
		}
		return content;
	}

	private static void writeCache(Context context, String key, String content) {
		sMemCache.put(key, content);
		File file = cacheFile(context, key);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(content.getBytes(StandardCharsets.UTF_8));
			out.close();
		} catch (IOException e) {
			// The memory cache still holds the answer.
		}
	}

	private static File cacheFile(Context context, String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			return new File(new File(context.getCacheDir(), "json"), String.format("%032x", new BigInteger(1, md5)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}

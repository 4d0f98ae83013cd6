// Stand-in for the maker's library class cn.ipanel.android.net.http.AsyncHttpResponseHandler,
// written from the app's calls. AsyncHttpClient calls these on the main thread.
package cn.ipanel.android.net.http;

public class AsyncHttpResponseHandler {

	/** The body of a 2xx answer; reached through onSuccess(int, String). */
	public void onSuccess(String content) {
	}

	/** Called for a 2xx answer; passes the body on to onSuccess(String). */
	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	/** Called when the request fails or the answer is not 2xx; content is the body, if any. */
	public void onFailure(Throwable error, String content) {
	}
}

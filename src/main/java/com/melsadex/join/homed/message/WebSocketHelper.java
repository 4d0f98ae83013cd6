package com.melsadex.join.homed.message;

/**
 * Holds the application's one WebSocket manager; BaseWebSocketManager.getInstance hands it over
 * on every call.
 */
public class WebSocketHelper {

	private static WebSocketHelper sHelper;

	private BaseWebSocketManager mManager;

	public static synchronized WebSocketHelper getInstance() {
		if (sHelper == null) {
			sHelper = new WebSocketHelper();
		}
		return sHelper;
	}

	public void init(BaseWebSocketManager manager) {
		mManager = manager;
	}
}

package com.melsadex.join.homed.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads seek preview frames into one image view, one at a time on a background thread. While the
 * user drags, only the newest URL counts: a frame that arrives after a newer load() was asked
 * for is dropped, and queued older URLs are skipped.
 */
public class SeekImageWorker {
	private final ImageView imageView;
	private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile String currentUrl;

	public SeekImageWorker(ImageView imageView) {
		this.imageView = imageView;
	}

	public void load(final String url) {
		currentUrl = url;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!url.equals(currentUrl)) {
					return;
				}
				final Bitmap bitmap = fetch(url);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(currentUrl)) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

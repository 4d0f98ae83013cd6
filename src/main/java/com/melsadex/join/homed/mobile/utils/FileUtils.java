package com.melsadex.join.homed.mobile.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

	/** Downloads a URL into savePath/fileName, making the folder when needed. */
	public static void downLoadFromUrl(String urlStr, String fileName, String savePath) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		File dir = new File(savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = conn.getInputStream();
		OutputStream out;
		try {
			out = new FileOutputStream(new File(dir, fileName));
		} catch (IOException e) {
			in.close();
			conn.disconnect();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
	}

	/** Closes a stream that may not have been opened; a failure to close is only printed. */
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

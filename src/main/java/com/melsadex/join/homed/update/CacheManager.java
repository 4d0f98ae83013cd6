package com.melsadex.join.homed.update;

import java.io.File;
import java.text.DecimalFormat;

public class CacheManager {

	/**
	 * Size of a folder for the settings screen, in KB at least: under 1 KB gives "0KB", 1536 bytes
	 * "1.5KB", then MB and GB.
	 */
	public static String getCacheSize(File file) throws Exception {
		double kb = com.melsadex.join.homed.utils.CacheManager.getFolderSize(file) / 1024d;
		DecimalFormat df = new DecimalFormat("0.##");
		if (kb < 1) {
			return "0KB";
		} else if (kb < 1024) {
			return df.format(kb) + "KB";
		} else if (kb < 1024 * 1024) {
			return df.format(kb / 1024) + "MB";
		}
		return df.format(kb / (1024 * 1024)) + "GB";
	}
}

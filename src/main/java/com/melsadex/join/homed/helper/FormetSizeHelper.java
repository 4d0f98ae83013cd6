/*
 * Turns byte counts into text with two decimals and a binary unit from B up to GB.
 */
package com.melsadex.join.homed.helper;

import java.text.DecimalFormat;

/**
 * Byte counts as text with a unit: 0 gives "0B", 1536 gives "1.50KB".
 */
public class FormetSizeHelper {

	public static String FormetFileSize(long size) {
		return FormetFileSizeofDouble(size);
	}

	public static String FormetFileSizeofDouble(double size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size <= 0) {
			return "0B";
		} else if (size < 1024) {
			// The 0.00 pattern applies to plain bytes too, so 512 gives "512.00B".
			return df.format(size) + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024 * 1024)) + "MB";
		}
		// Every size from 1024³ bytes up ends in GB, so 5 TB reads as "5120.00GB".
		return df.format(size / (1024 * 1024 * 1024)) + "GB";
	}
}

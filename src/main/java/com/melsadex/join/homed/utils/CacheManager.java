package com.melsadex.join.homed.utils;

import java.io.File;

public class CacheManager {

	/** Total bytes of the files under a folder, subfolders included; a plain file gives its own length. */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}
}

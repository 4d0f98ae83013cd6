// Stand-in for the maker's library class cn.ipanel.android.net.imgcache.SharedImageFetcher,
// written from the app's calls: the app-wide ImageFetcher, fetchers with their own memory cache,
// and emptying the disk cache they share.
package cn.ipanel.android.net.imgcache;

import android.content.Context;

import java.io.File;

public class SharedImageFetcher {

	private static ImageFetcher sShared;

	/** The one fetcher most screens use; its memory cache takes an eighth of the heap. */
	public static synchronized ImageFetcher getSharedFetcher(Context context) {
		if (sShared == null) {
			sShared = new ImageFetcher(context, (int) (Runtime.getRuntime().maxMemory() / 8));
		}
		return sShared;
	}

	/** A fetcher of its own, with a memory cache of memCacheMB megabytes. */
	public static ImageFetcher getNewFetcher(Context context, int memCacheMB) {
		return new ImageFetcher(context, memCacheMB * 1024 * 1024);
	}

	public static void clearDiskCache(Context context) {
		File[] files = diskCacheDir(context).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	static File diskCacheDir(Context context) {
		return new File(context.getCacheDir(), "images");
	}
}

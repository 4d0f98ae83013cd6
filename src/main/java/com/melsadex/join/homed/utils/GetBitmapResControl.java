package com.melsadex.join.homed.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Posters out of the image browsers: saved into the phone's album, or written as a file under
 * the external cache folder "poster" and handed to a share chooser. That folder is the share
 * cache that delFileCahe empties. Shared files go out through the app's FileProvider (the
 * authority UpdateHelper uses, package name + ".updatefileprovider").
 */
public class GetBitmapResControl {
	private static final String SHARE_DIR = "poster";

	/** Adds the bitmap to the album (MediaStore images) under the given title and tells the user. */
	public static void savePosterToMobile(Context context, String name, Bitmap bitmap) {
		String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, null);
		Toast.makeText(context, uri != null ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
	}

	/** Writes the bitmap as JPEG to the share cache and opens the system share chooser for it. */
	public static void saveAndShare(Context context, String name, Bitmap bitmap) {
		Uri uri = saveToShareCache(context, name, bitmap);
		if (uri == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		share(context, intent);
	}

	/** The same for several posters at once; names and bitmaps go by the same index. */
	public static void saveAndShareMutil(Context context, List<String> names, List<Bitmap> bitmaps) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (int i = 0; i < names.size(); i++) {
			Uri uri = saveToShareCache(context, names.get(i), bitmaps.get(i));
			if (uri == null) {
				return;
			}
			uris.add(uri);
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		share(context, intent);
	}

	private static Uri saveToShareCache(Context context, String name, Bitmap bitmap) {
		File dir = new File(context.getExternalCacheDir(), SHARE_DIR);
		dir.mkdirs();
		File file = new File(dir, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return null;
		}
		return FileProvider.getUriForFile(context, context.getPackageName() + ".updatefileprovider", file);
	}

	private static void share(Context context, Intent intent) {
		intent.setType("image/jpeg");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent chooser = Intent.createChooser(intent, "分享到");
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/** Deletes the files the share methods wrote. */
	public static void delFileCahe(Context context) {
		File[] files = new File(context.getExternalCacheDir(), SHARE_DIR).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}

package com.melsadex.join.homed.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class Bimp {

	/** Neither side of a decoded picture is larger than this. */
	private static final int MAX_SIDE = 1000;

	/**
	 * Decodes the picture file at path, halving it until both sides fit in MAX_SIDE pixels, so a
	 * camera photo can be shown without holding its full size in memory. Example: 4000x3000 is
	 * decoded at 1/4, as 1000x750.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		while ((options.outWidth / sample) > MAX_SIDE || (options.outHeight / sample) > MAX_SIDE) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}

package com.melsadex.join.homed.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.File;

/**
 * The icon font: glyph characters in text views draw as icons. MainActivity downloads it to
 * files/icons/homed_icon.ttf; until that file exists the views keep their normal typeface.
 */
public class Icon {
	private static Typeface typeface;

	private static Typeface getTypeface(Context context) {
		if (typeface == null) {
			File file = new File(context.getFilesDir(), "icons" + File.separator + "homed_icon.ttf");
			if (file.exists() && file.length() > 0) {
				try {
					typeface = Typeface.createFromFile(file);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
		return typeface;
	}

	public static void applyTypeface(TextView view) {
		Typeface tf = getTypeface(view.getContext());
		if (tf != null) {
			view.setTypeface(tf);
		}
	}

	public static void applyTypeface(Context context, Paint paint) {
		Typeface tf = getTypeface(context);
		if (tf != null) {
			paint.setTypeface(tf);
		}
	}
}

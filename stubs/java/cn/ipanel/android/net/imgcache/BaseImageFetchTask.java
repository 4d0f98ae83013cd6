// Stand-in for the maker's library class cn.ipanel.android.net.imgcache.BaseImageFetchTask,
// written from the app's calls: one image to load (its url, cache policy and the bitmap shown
// while it loads) and how the result is put on the view.
package cn.ipanel.android.net.imgcache;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

public abstract class BaseImageFetchTask {

	/** When true, an image that was not in memory fades in over the loading image. */
	public static boolean enableTransition = false;

	final String url;
	ImageFetchTask.CachePolicy cachePolicy = ImageFetchTask.CachePolicy.MEM_AND_DISK;
	Bitmap loadingBitmap;

	protected BaseImageFetchTask(String url) {
		this.url = url;
	}

	public void setTaskCachePolicy(ImageFetchTask.CachePolicy policy) {
		cachePolicy = policy;
	}

	/** Shown on the view while the image loads (otherwise the view is blank meanwhile). */
	public void setLoadingBitmap(Bitmap bitmap) {
		loadingBitmap = bitmap;
	}

	/** Loads the bitmap (called off the main thread); null when it cannot be had. */
	abstract Bitmap fetch(ImageFetcher fetcher);

	void showLoading(View view) {
		setDrawable(view, loadingBitmap == null ? null : new BitmapDrawable(view.getResources(), loadingBitmap));
	}

	void showResult(View view, Bitmap bitmap, boolean fromMemory) {
		Drawable image = new BitmapDrawable(view.getResources(), bitmap);
		if (enableTransition && !fromMemory) {
			Drawable from = loadingBitmap == null ? new ColorDrawable(Color.TRANSPARENT)
					: new BitmapDrawable(view.getResources(), loadingBitmap);
			TransitionDrawable fade = new TransitionDrawable(new Drawable[] { from, image });
			setDrawable(view, fade);
			fade.startTransition(200);
		} else {
			setDrawable(view, image);
		}
	}

	private static void setDrawable(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}

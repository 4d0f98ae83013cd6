// Stand-in for the maker's library class cn.ipanel.android.net.imgcache.ImageFetcher, written
// from the app's calls: loads images off the main thread into views, with a memory LruCache and
// a disk cache under the app's cache dir (SharedImageFetcher.clearDiskCache empties it).
package cn.ipanel.android.net.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageFetcher {

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageFetcher");
			t.setDaemon(true);
			return t;
		}
	});
	/** The url each view is waiting for; a late answer for an older url is dropped. */
	private static final Map<View, String> sPending = new WeakHashMap<View, String>();

	private final File mDiskDir;
	private final LruCache<String, Bitmap> mMemCache;
	private int mImageSize;

	ImageFetcher(Context context, int memCacheBytes) {
		mDiskDir = SharedImageFetcher.diskCacheDir(context);
		mMemCache = new LruCache<String, Bitmap>(memCacheBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/** Images are decoded down (by powers of two) to no less than size pixels on each side. */
	public void setImageSize(int size) {
		mImageSize = size;
	}

	public BaseImageFetchTask getBaseTask(String url) {
		return new ImageFetchTask(url);
	}

	/** url: an http(s) url or a file path. */
	public void loadImage(String url, ImageView imageView) {
		loadImage(getBaseTask(url), imageView);
	}

	/** An ImageView gets the image as its drawable, any other view as its background. */
	public void loadImage(final BaseImageFetchTask task, final View view) {
		sPending.put(view, task.url);
		if (task.url == null || task.url.length() == 0) {
			task.showLoading(view);
			return;
		}
		Bitmap cached = task.cachePolicy == ImageFetchTask.CachePolicy.NO_CACHE ? null : mMemCache.get(task.url);
		if (cached != null) {
			task.showResult(view, cached, true);
			return;
		}
		task.showLoading(view);
		final Handler main = new Handler(Looper.getMainLooper());
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = task.fetch(ImageFetcher.this);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap == null) {
							return;
						}
						if (task.cachePolicy != ImageFetchTask.CachePolicy.NO_CACHE) {
							mMemCache.put(task.url, bitmap);
						}
						if (task.url.equals(sPending.get(view))) {
							task.showResult(view, bitmap, false);
						}
					}
				});
			}
		});
	}

	File diskFile(String url) {
		return new File(mDiskDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	/** Decodes the image bytes, sampled down as setImageSize asks. */
	Bitmap decode(byte[] data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (mImageSize > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= mImageSize && opts.outHeight / (sample * 2) >= mImageSize) {
				sample *= 2;
			}
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}

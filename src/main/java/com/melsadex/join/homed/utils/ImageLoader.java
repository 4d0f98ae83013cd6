/*
 * Static wrappers around Glide's request builder that load an image from a URL or a resource into
 * an ImageView, or into the background of any View through CustomTarget. Every load turns off the
 * transition animation with dontAnimate. Most loads cache the source data on disk. The NoCache and
 * SkipMemoryCache variants turn the disk cache off, and SkipMemoryCache also bypasses memory. The
 * singleton instance exists only for the two cache-clearing methods, which follow Glide's
 * threading rules.
 */
package com.melsadex.join.homed.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 基于Glide的封装
 */
public final class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance(){
        return instance;
    }
    private ImageLoader() {

    }
    public static void loadImage(String fileUrl, ImageView targetView) {
        // Takes its Glide context from the target view itself.
        loadImage(targetView.getContext(), fileUrl, targetView);
    }

    /**
     * Loads a drawable resource id instead of a URL.
     */
    public static void loadImage(int resourceId, ImageView targetView) {
        Glide.with(targetView.getContext())
                .load(resourceId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .into(targetView);
    }


    public static void loadImage(Context context, String fileUrl, ImageView targetView) {
        Glide.with(context)
                .load(fileUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .into(targetView);
    }

    /**
     * Glide.with(fragment) ties the request to the fragment's lifecycle, so it pauses or clears
     * along with the fragment.
     */
    public static void loadImage(Fragment fragment, String fileUrl, ImageView targetView) {
        Glide.with(fragment)
                .load(fileUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .into(targetView);
    }

    /**
     * placeholderImage is a resource id shown while the load is in progress.
     */
    public static void loadImage(Context context, String fileUrl, int placeholderImage, ImageView targetView) {
        Glide.with(context)
                .load(fileUrl)
                .placeholder(placeholderImage)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .into(targetView);
    }

    /**
     * 加载封面
     *
     * @param context
     * @param fileUrl          图片地址
     * @param placeholderImage 占位图
     * @param errorImageId     图片加载失败的显示图
     * @param targetView       图片显示控件
     */
    public static void loadImage(Context context, String fileUrl, int placeholderImage, int errorImageId, ImageView targetView) {
        Glide.with(context)
                .load(fileUrl)
                .placeholder(placeholderImage)
                .error(errorImageId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .into(targetView);
    }

    /**
     * Nothing is written to or read from the disk cache, so each call fetches the URL again; the
     * memory cache still applies.
     */
    public static void loadImageNoCache(Context context, String fileUrl, ImageView targetView) {
        Glide.with(context)
                .load(fileUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .into(targetView);
    }

    /**
     * 跳过内存缓存
     */
    public static void loadImageSkipMemoryCache(Context context, String fileUrl, ImageView targetView) {
        Glide.with(context)
                .load(fileUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .into(targetView);
    }

    /**
     * fitCenter scales the decoded image to fit inside the view while keeping its aspect ratio.
     */
    public static void loadImageFitCenter(Context context, String fileUrl, int placeholderImage, int errorImageId, ImageView targetView) {
        Glide.with(context)
                .load(fileUrl)
                .placeholder(placeholderImage)
                .error(errorImageId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .dontAnimate()
                .into(targetView);
    }

    /**
     * The bitmap passes through GlideCircleTransform before it is displayed.
     */
    public static void loadCircleImage(Context context, String fileUrl, int placeholderImage, int errorImageId, ImageView targetView) {
        Glide.with(context)
                .load(fileUrl)
                .placeholder(placeholderImage)
                .error(errorImageId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                .dontAnimate()
                .into(targetView);
    }

    /**
     * Targets any View, not only an ImageView; the loaded drawable becomes the view's background.
     */
    public static void loadImage(Context context, String fileUrl, View targetView) {
        Glide.with(context)
                .load(fileUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .into(new CustomTarget(targetView));
    }

    public void clearImageDiskCache(final Context context) {
        try {
            // Glide's disk cache must be cleared off the main thread, so a call on the main thread
            // moves the work to a new thread; on any other thread it runs inline.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The application context is used so the background thread does not hold
                        // on to the caller's context.
                        Glide.get(context.getApplicationContext()).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(context.getApplicationContext()).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearImageMemoryCache(Context context) {
        try {
            // Glide's memory cache may be cleared only on the main thread, so calls from other
            // threads do nothing.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context.getApplicationContext()).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class CustomTarget extends SimpleTarget<GlideDrawable> {
        private View targetView;

        public CustomTarget(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
            Drawable drawable = resource.getCurrent();
            // setBackground exists from API 16 (Jelly Bean); older versions use
            // setBackgroundDrawable instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                targetView.setBackground(drawable);
            } else {
                targetView.setBackgroundDrawable(drawable);
            }
        }
    }
}

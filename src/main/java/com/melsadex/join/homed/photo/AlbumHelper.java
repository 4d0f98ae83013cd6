/*
 * Reads every picture in external storage from MediaStore, newest first, and groups the pictures
 * by album. getHelper hands out one shared instance, and init must run before the first read
 * because both queries use its ContentResolver. getImagesItemList calls buildImagesBucketList,
 * which loads the id-to-thumbnail map and then walks the image rows to fill allImages and the
 * buckets. Later calls reuse that result unless refresh is true.
 */
package com.melsadex.join.homed.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the pictures on the device from MediaStore, grouped by album.
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver cr;
	/**
	 * Keyed by BUCKET_ID and kept in insertion order, so the albums follow the date of their
	 * newest picture.
	 */
	private final HashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;
	private final List<ImageItem> allImages = new ArrayList<ImageItem>();

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first context is used, and later calls keep its resolver.
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * Every picture of every album, newest first. The device is read again when refresh is true or
	 * when it has not been read yet; otherwise the earlier result is given.
	 */
	public List<ImageItem> getImagesItemList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		List<ImageItem> list = new ArrayList<ImageItem>();
		// Returns a new list on each call, so callers can reorder or trim it without changing the
		// cached allImages; the ImageItem objects themselves are shared.
		list.addAll(allImages);
		return list;
	}

	private HashMap<String, String> getThumbnails() {
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
				null, null, null);
		if (cur == null) {
			return thumbnails;
		}
		while (cur.moveToNext()) {
			// Keyed by image id; when an image has several thumbnail rows, the last one read wins.
			thumbnails.put(cur.getString(0), cur.getString(1));
		}
		cur.close();
		return thumbnails;
	}

	private void buildImagesBucketList() {
		// Both collections are cleared first, so a refresh replaces the earlier result instead of
		// adding to it.
		bucketList.clear();
		allImages.clear();
		HashMap<String, String> thumbnails = getThumbnails();
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				String id = cur.getString(0);
				String bucketId = cur.getString(2);
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(3);
					bucketList.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.setImageId(id);
				item.setImagePath(cur.getString(1));
				// This is null when MediaStore has no thumbnail for the id, and the album grid
				// then decodes the full image path instead.
				item.setThumbnailPath(thumbnails.get(id));
				bucket.imageList.add(item);
				allImages.add(item);
			}
			cur.close();
		}
		hasBuildImagesBucketList = true;
	}
}

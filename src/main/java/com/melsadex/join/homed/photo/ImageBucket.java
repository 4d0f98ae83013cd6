package com.melsadex.join.homed.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one album (MediaStore bucket) on the device.
 */
public class ImageBucket {
	public String bucketName;
	public List<ImageItem> imageList = new ArrayList<ImageItem>();
}

package com.melsadex.join.homed.photo;

/**
 * A picture on the device: its media id, the file path and the path of its thumbnail (null when
 * the device has none).
 */
public class ImageItem {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}

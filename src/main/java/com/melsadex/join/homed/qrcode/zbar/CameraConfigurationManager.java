package com.melsadex.join.homed.qrcode.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;

/**
 * Picks the camera's preview size for the scan screen: of the sizes the camera offers, the one
 * whose shape is closest to the screen's, and the largest of those.
 */
public class CameraConfigurationManager {
	private Context context;
	private Camera.Size previewSize;

	public CameraConfigurationManager(Context context) {
		this.context = context;
	}

	public void initFromCameraParameters(Camera camera) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The preview is shown turned by 90 degrees, so its width runs along the screen's height.
		float screenRatio = (float) Math.max(dm.widthPixels, dm.heightPixels) / Math.min(dm.widthPixels, dm.heightPixels);
		float bestDiff = Float.MAX_VALUE;
		for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
			float diff = Math.abs((float) size.width / size.height - screenRatio);
			if (diff < bestDiff || (diff == bestDiff && size.width * size.height > previewSize.width * previewSize.height)) {
				bestDiff = diff;
				previewSize = size;
			}
		}
	}

	public void setDesiredCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		camera.setParameters(parameters);
	}
}

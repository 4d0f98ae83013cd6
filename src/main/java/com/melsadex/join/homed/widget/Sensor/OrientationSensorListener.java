package com.melsadex.join.homed.widget.Sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Turns accelerometer readings into the way the phone is held and reports it on every reading.
 * A phone lying nearly flat gives no angle and reports nothing.
 */
public class OrientationSensorListener implements SensorEventListener {
	private ChangeOrintationLisenner listener;

	public OrientationSensorListener(ChangeOrintationLisenner listener) {
		this.listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = -event.values[0];
		float y = -event.values[1];
		float z = -event.values[2];
		// Gravity across the screen must be at least half the gravity through it.
		if ((x * x + y * y) * 4 < z * z) {
			return;
		}
		// Degrees turned clockwise from upright: 90 has the top of the phone to the right, 270 to
		// the left.
		int degree = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
		degree = (degree % 360 + 360) % 360;
		if (degree > 45 && degree <= 135) {
			listener.on_REVERSE_LANDSCAPE();
		} else if (degree > 135 && degree <= 225) {
			listener.on_REVERSE_PORTRAITE();
		} else if (degree > 225 && degree <= 315) {
			listener.on_LANDSCAPE();
		} else {
			listener.on_PORTRAIT();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

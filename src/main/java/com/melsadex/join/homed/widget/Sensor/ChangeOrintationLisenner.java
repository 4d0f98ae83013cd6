package com.melsadex.join.homed.widget.Sensor;

/**
 * Told which way up the phone is held, as worked out by OrientationSensorListener.
 */
public interface ChangeOrintationLisenner {
	void on_PORTRAIT();

	void on_REVERSE_PORTRAITE();

	void on_LANDSCAPE();

	void on_REVERSE_LANDSCAPE();
}

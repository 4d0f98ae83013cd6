package com.melsadex.join.homed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A wheel of text items; the user turns it to pick one.
 */
public class WheelView extends NumberPicker {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItems(List<String> items) {
		// The old labels go first, so a shorter list never meets a range that is too long.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(items.size() - 1);
		setDisplayedValues(items.toArray(new String[items.size()]));
	}

	public void setSeletion(int index) {
		setValue(index);
	}

	public int getSeletedIndex() {
		return getValue();
	}
}

package com.melsadex.join.homed.widget.autoscale;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView whose text shrinks, from the size it was given down to half of it, until
 * the text fits the width.
 */
public class AutofitTextView extends TextView {
	private float maxSize;

	public AutofitTextView(Context context) {
		this(context, null);
	}

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		maxSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refit();
	}

	private void refit() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Called from the TextView constructor too, before maxSize is set.
		if (width <= 0 || maxSize == 0) {
			return;
		}
		String text = getText().toString();
		float size = maxSize;
		getPaint().setTextSize(size);
		while (size > maxSize / 2 && getPaint().measureText(text) > width) {
			size -= 1;
			getPaint().setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}

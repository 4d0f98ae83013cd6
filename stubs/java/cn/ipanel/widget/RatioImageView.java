// Stand-in for the maker's library class cn.ipanel.widget.RatioImageView, written from the app's
// calls: an ImageView whose height is its width times a ratio, given in a layout as the float
// attribute app:ratio (height / width). Without it the view measures as a plain ImageView.
package cn.ipanel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RatioImageView extends ImageView {

	private float ratio;

	public RatioImageView(Context context) {
		super(context);
	}

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ratio = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto", "ratio", 0f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (ratio > 0) {
			int width = getMeasuredWidth();
			setMeasuredDimension(width, (int) (width * ratio));
		}
	}
}

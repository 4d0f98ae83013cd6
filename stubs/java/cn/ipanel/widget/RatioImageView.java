// Stand-in for the maker's library class cn.ipanel.widget.RatioImageView, written from the app's
// calls: the one layout that uses it (the e-book cover) gives it a fixed size and no ratio, so it
// is a plain ImageView. The app's own com.melsadex.join.homed.mobile.widget.RatioImageView is
// the one that keeps a ratio.
package cn.ipanel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RatioImageView extends ImageView {

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

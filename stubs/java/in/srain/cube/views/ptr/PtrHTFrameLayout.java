// Stands in for PtrHTFrameLayout, a pull-to-refresh layout in ultra-ptr's package that the served
// ultra-ptr 1.0.11 (in.srain.cube:ultra-ptr) does not hold. Working replacement: ultra-ptr's
// PtrFrameLayout with its classic header (arrow, "pull to refresh" text, last update time), and
// a ViewPager or HorizontalScrollView inside it (setViewPager, setHorizontalScrollView) keeps its
// sideways swipes: a gesture that starts on one of them and moves sideways is not taken as a
// pull.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class PtrHTFrameLayout extends PtrClassicFrameLayout {
    private final List<View> sidewaysViews = new ArrayList<>();
    private final Rect rect = new Rect();

    public PtrHTFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        sidewaysViews.add(viewPager);
    }

    public void setHorizontalScrollView(HorizontalScrollView scrollView) {
        sidewaysViews.add(scrollView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean onSidewaysView = false;
            for (View v : sidewaysViews) {
                if (v.isShown() && v.getGlobalVisibleRect(rect) && rect.contains((int) e.getRawX(), (int) e.getRawY())) {
                    onSidewaysView = true;
                }
            }
            disableWhenHorizontalMove(onSidewaysView);
        }
        return super.dispatchTouchEvent(e);
    }
}

/*
 * Full-screen overlay that dims the activity, cuts a clear rectangle over a given view, and draws
 * a tip image just above that rectangle. The rectangle is fixed from the view's on-screen position
 * and size at construction time, so the view must already be laid out by then. The overlay removes
 * itself from the activity's content view after 3 seconds or on the first touch, whichever comes
 * first. The hide callback is cancelled on touch.
 */
package com.melsadex.join.homed.mobile.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melsadex.join.homed.mobile.R;

public class FrameLayoutWithHole extends FrameLayout {
  private Activity mActivity;

  private Bitmap mTipBitmap;

  private Paint mPaint;

  private Paint mHolePaint;

  private View mHoleView;

  private int[] mHolePos;

  private RectF mRectF;

  private Runnable hideRunnable = new Runnable() {
    @Override
    public void run() {
      dismiss();
    }
  };

  public FrameLayoutWithHole(Activity context, View holeView) {
    super(context);
    mActivity = context;
    mHoleView = holeView;
    mHolePos = new int[2];
    mHoleView.getLocationInWindow(mHolePos);
    // The window position includes the status bar, while the overlay sits in the content area
    // below it, so the status bar height is subtracted to line the hole up with the view.
    mHolePos[1] = mHolePos[1] - getStatusBarHeight();

    mRectF = new RectF(mHolePos[0], mHolePos[1], mHolePos[0] + mHoleView.getWidth(),
        mHolePos[1] + mHoleView.getHeight());

    init();
    postDelayed(hideRunnable, 3000L);
  }

  private void init() {
    // A FrameLayout skips onDraw by default; this call makes the dim layer and hole get drawn.
    setWillNotDraw(false);
    mPaint = new Paint();
    mPaint.setColor(0x99000000);
    mHolePaint = new Paint();
    mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));// 关键代码
    mHolePaint.setFlags(Paint.ANTI_ALIAS_FLAG);// 去除锯齿
    mTipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_1);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int cWidth = canvas.getWidth();
    int cHeight = canvas.getHeight();

    // 生成一个新的透明图层，并记录
    int s = canvas.saveLayer(0, 0, cWidth, cHeight, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

    // 绘制目标图形（在这里是半透明黑色区域）
    canvas.drawRect(0, 0, getScreenWidth(), getScreenHeight(), mPaint);

    // The image's left edge sits at the horizontal center of the hole and its bottom edge at the
    // hole's top. Example: hole at (40, 200), 100 wide, with an image 60 high: the image is drawn
    // at (90, 140).
    canvas.drawBitmap(mTipBitmap, mHolePos[0] + mHoleView.getWidth() / 2, mHolePos[1] - mTipBitmap.getHeight(), null);
    // 在黑色矩形上用CLEAR模式绘制透明矩形形成镂空，由于是在新的图层上操作，不会影响之前的图

    canvas.drawRect(mRectF, mHolePaint);

    // 把所有属性上面的操作，渲染到canvas上面
    canvas.restoreToCount(s);

  }

  private int getScreenWidth() {
    return mActivity.getResources().getDisplayMetrics().widthPixels;
  }

  private int getScreenHeight() {
    return mActivity.getResources().getDisplayMetrics().heightPixels;
  }

  public int getStatusBarHeight() {
    int result = 0;
    // Returns 0 when the platform does not define the dimension, which leaves the hole position
    // unadjusted.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Any touch dismisses the overlay and still passes the event on to the overlay's own children.
    removeCallbacks(hideRunnable);
    dismiss();
    return super.dispatchTouchEvent(ev);
  }

  private void dismiss() {// 从Activity的内容区域中移除
    // Removal only affects the overlay if it was added to the activity's android.R.id.content
    // view.
    ViewGroup contentArea = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
    contentArea.removeView(FrameLayoutWithHole.this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    mTipBitmap = null;
  }
}

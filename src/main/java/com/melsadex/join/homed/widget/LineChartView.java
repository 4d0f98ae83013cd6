/*
 * Draws integer values as a filled area chart with a dot and a value above each point and a label
 * under it, newest value at the right. The LineChar attributes set colors, fill alpha, the
 * baseline ratio and how many points span the width. setItems supplies parallel value and label
 * lists and resets scrolling. onDraw places points right to left starting from xLast, and
 * onTouchEvent drags xLast between minX and maxX when there are more values than fit.
 */
package com.melsadex.join.homed.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.lib.R;

import java.util.ArrayList;

/**
 * 绘制折线曲线图。
 *
 */
public class LineChartView extends View {

	/**
	 * Each value is paired with the label at the same index in variables.
	 */
	private ArrayList<Integer> values = new ArrayList<Integer>();
	private ArrayList<String> variables = new ArrayList<String>();
	/**
	 * Rebuilt on each draw; index 0 holds the newest, rightmost value.
	 */
	private ArrayList<Point> points = new ArrayList<Point>();
	private TextPaint mValuePaint, mTextPaint;
	private Paint mPointPaint, mPathPaint;
	private int pointColor, valueColor, variableColor;
	private int gradientColor, midgradientColor, endgradientColor;
	private float alpha;
	/**
	 * Number of points that span the plot width; onDraw resets any value outside 3..7 to 5.
	 */
	private int item;
	private float baseHeightRatio;
	private int pointSize;
	private boolean needMidColor;
	private float interval;
	/**
	 * X position of the newest point, which is the scroll position that dragging changes.
	 */
	private int xLast;
	private int maxX, minX;
	float startX;
	/**
	 * Set again by setItems so the next draw recomputes the scroll bounds and moves back to the
	 * newest value.
	 */
	private boolean isFrist = true;
	private Context mContext;
	private boolean needLine;
	private static final float OFFSET1 = (float) 1.2;  //首个标签宽度与左侧留白的比值
	private static final float OFFSET2 = 4; //末个标签宽度与右侧留白的比值

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LineChar);
		item = array.getLayoutDimension(R.styleable.LineChar_item, 5);
		pointColor = array.getColor(R.styleable.LineChar_pointColor, Color.RED);
		midgradientColor = array.getColor(R.styleable.LineChar_midgradientColor, Color.WHITE);
		endgradientColor = array.getColor(R.styleable.LineChar_endgradientColor, Color.WHITE);
		gradientColor = array.getColor(R.styleable.LineChar_gradientColor, Color.RED);
		valueColor = array.getColor(R.styleable.LineChar_valueColor, Color.BLUE);
		variableColor = array.getColor(R.styleable.LineChar_variableColor, Color.BLUE);
		alpha = array.getFloat(R.styleable.LineChar_alpha, 1.0f);
		baseHeightRatio = array.getFloat(R.styleable.LineChar_baseHeightRatio, 0.5f);
		pointSize = (int) array.getDimension(R.styleable.LineChar_pointSize, Config.dp2px(4));
		needMidColor = array.getBoolean(R.styleable.LineChar_needMidColor, true);
		needLine = array.getBoolean(R.styleable.LineChar_needLine, false);

		// Out-of-range values fall back to 1; a baseHeightRatio of 1 leaves usedHeight at 0, so
		// every point sits on the top line.
		alpha = (alpha > 1 || alpha < 0.1) ? 1 : alpha;
		baseHeightRatio = (baseHeightRatio > 1 || baseHeightRatio < 0.1) ? 1 : baseHeightRatio;
		init();
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		array.recycle();
	}

	private void init() {
		mPathPaint = new Paint();
		mPathPaint.setColor(gradientColor);
		mPathPaint.setAntiAlias(true);
		// Maps alpha to a 5..255 paint alpha, for example 0.5 gives 256 * 0.5 - 1 = 127 and 1.0
		// gives 255.
		int realTrans = (int) (256 * alpha) - 1;
		if(realTrans > 255)
			realTrans = 255;
		else if(realTrans < 5)
			realTrans = 5;

		mPathPaint.setAlpha(realTrans);

		mPointPaint = new Paint();
		mPointPaint.setColor(pointColor);
		mPointPaint.setAntiAlias(true);
		mPointPaint.setTextSize(pointSize);

		mValuePaint = new TextPaint();
		mValuePaint.setDither(true);
		mValuePaint.setAntiAlias(true);
		mValuePaint.setColor(valueColor);
		mValuePaint.setTextSize(Config.dp2px(12));

		mTextPaint = new TextPaint();
		mTextPaint.setDither(true);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(variableColor);
		mTextPaint.setTextSize(Config.dp2px(14));

		// Heights of one text line are reserved above the plot for values and below it for labels.
		mValueHeight = cacuStringHeight("你好", mValuePaint);
		mTextHeight = cacuStringHeight("你好", mTextPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// With a wrap_content style width the chart asks for a fixed 120 dp.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
			setMeasuredDimension((int) Config.dp2px(120),getMeasuredHeight());
		}
	}   

	private float mValueHeight;
	private float mTextHeight;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		if (changed) {
			mValueHeight = cacuStringHeight("你好", mValuePaint);
			mTextHeight = cacuStringHeight("你好", mTextPaint);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private float mTouchSlop;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		// Draws nothing unless both lists are non-empty and of equal size.
		if(values == null || variables == null || values.size() == 0
				|| variables.size() == 0 || values.size() != variables.size()) return;

		int mWidth, mHeight, baseHeight, usedHeight, wLeft, wRight;

		Point unUsedSpace = getUnUsedSpace();

		mWidth = getWidth() - getPaddingLeft() - getPaddingRight() - unUsedSpace.x - unUsedSpace.y;
		// Plot height after removing padding, the value row, the label row and one extra pixel.
		mHeight = (int) (getHeight() - getPaddingTop() - getPaddingBottom() - mValueHeight - mTextHeight - 1);
		wLeft = getPaddingLeft() + unUsedSpace.x;
		wRight = getPaddingRight() + unUsedSpace.y;

		int wTop = getPaddingTop() + (int) (mValueHeight + 0);
		int wBottom = getPaddingBottom() + (int) (mTextHeight + 0);

		baseHeight = (int) (mHeight * baseHeightRatio);
		usedHeight = mHeight - baseHeight;
		// Integer division, so with mWidth 400 and item 5 the step between points is 100 px.
		if(item < 3 || item > 7) {

			interval = mWidth / 4;
			item = 5;
		} else
			interval = mWidth / (item - 1);


		if(isFrist) {
			// With 8 values, a 100 px step and wRight 20, maxX is 720, where the oldest point
			// lands at x 20; minX puts the newest point on the right edge of the plot.
			maxX = wRight + (int) (interval * (values.size() - 1));
			minX = getWidth() - getPaddingRight() - unUsedSpace.y;
			xLast = minX;
			isFrist = false;
		}

		int max = values.get(0);
		int min = values.get(0);

		//计算最大值和最小值
		for(int i = 0;i < values.size(); i++) {

			if(max < values.get(i)) max = values.get(i);
			else if(min > values.get(i)) min = values.get(i);

		}

		// Local range that shadows the step field; it is at least 1, so equal values cause no
		// division by zero.
		int interval = Math.max(max - min, 1);

		points = new ArrayList<Point>();
		Path path = new Path();
		// The path starts on the baseline under the newest point, runs through every point, then
		// drops to the baseline under the oldest point and closes, which gives the filled area.
		path.moveTo(xLast,getHeight() - wBottom);

		for(int i = 0;i < values.size(); i++) {

			int x, y;
			Point point;
			// The first item points split mWidth exactly, and later ones step by the field
			// interval; both give the same spacing apart from integer rounding.
			if(i < item) {
				x = xLast - (mWidth * i / (item - 1));
				// Example: min 10, max 30, usedHeight 100, value 20 gives (10 * 100 / 20) +
				// baseHeight = 50 + baseHeight above the bottom of the plot, so the maximum always
				// reaches the top.
				y = wTop + mHeight - ( (values.get(values.size() - 1 - i) - min) * usedHeight / interval + baseHeight );
				point = new Point(x, y);
			} else {

				x = xLast - (int) (this.interval * i);
				y = wTop + mHeight - ( (values.get(values.size() - 1 - i) - min) * usedHeight / interval + baseHeight );
				point = new Point(x, y);
			}
			points.add(point);
			path.lineTo(point.x, point.y);
		}

		path.lineTo(points.get(points.size() -1).x, getHeight() - wBottom);
		path.close();
		Shader shader;
		// The fill gradient runs down the view and, with needMidColor, passes a middle color and
		// ends fully transparent.
		if(needMidColor)
			shader = new LinearGradient(0, 0, 0, getBottom(), 
					new int[] { gradientColor, midgradientColor, endgradientColor,
					Color.parseColor("#00000000")}, null, Shader.TileMode.REPEAT);
		else
			shader = new LinearGradient(0, 0, 0, getBottom(),
					new int[] { gradientColor, endgradientColor }, null, Shader.TileMode.REPEAT);
		mPathPaint.setShader(shader);
		canvas.drawPath(path, mPathPaint);
		// Draws straight segments between neighbouring points with a default-width paint.
		if(needLine) {
			Paint linePaint = new Paint();
			linePaint.setColor(Color.parseColor("#5B5C61"));
			Path path2 = new Path();
			for(int i = 1; i < points.size(); i++) {

				canvas.drawLine(points.get(i-1).x, points.get(i-1).y, points.get(i).x, points.get(i).y, linePaint);
			}		
		}

		int length = values.size();
		for(int i = 0 ; i < points.size(); i++) {

			canvas.drawCircle(points.get(i).x, points.get(i).y, pointSize, mPointPaint);
			// The value text is centered horizontally on its point and placed just above it.
			canvas.drawText(values.get(length - i - 1) + "", points.get(i).x - cacuStringWidth(values.get(length - i - 1) + "", mValuePaint) / 2,
					points.get(i).y - mTextHeight / 2 + Config.dp2px(3), mValuePaint);
			float textWidth = cacuStringWidth(variables.get(length - i - 1), mTextPaint);
			// The rightmost label shifts left by width / 1.2 and the leftmost by width / 4 so they
			// stay inside the view; the others are centered.
			if(i == 0) canvas.drawText(variables.get(length - i - 1), points.get(i).x - textWidth / 1.2f, getHeight() - wBottom + mTextHeight / 2 + Config.dp2px(3),
					mTextPaint);
			else if(i == points.size() - 1) canvas.drawText(variables.get(length - i - 1), points.get(i).x - textWidth / 4, getHeight() - wBottom + mTextHeight / 2 + Config.dp2px(3),
					mTextPaint);
			else canvas.drawText(variables.get(length - i - 1), points.get(i).x - textWidth / 2, getHeight() - wBottom + mTextHeight / 2 + Config.dp2px(3),
					mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without more values than fit there is nothing to scroll, so the touch is not consumed.
		if(values.size() <= item) return false;
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			// Dragging right adds to xLast and brings older values into view; startX moves with
			// each applied step, so deltas never add up twice.
			if (Math.abs(event.getX() - startX) > mTouchSlop) {
				float delta = (float) (event.getX() - startX);
				if((xLast + delta) > maxX) {
					xLast = maxX;
				} else if((xLast + delta) < minX) {
					xLast = minX;
				} else {
					xLast = (int)(xLast + delta);
				}
				invalidate();
				startX = event.getX();
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			startX = event.getX();
			return true;
		}
		}
		return true;
	}

	/**
	 * Left margin is the wider of the first value text and label divided by 1.2, so 60 px gives 50
	 * px; the right margin uses the last entries divided by 4.
	 */
	private Point getUnUsedSpace() {

		Point point = new Point();
		float startValueWidth = cacuStringWidth("" +  values.get(0) + "", mValuePaint);
		float startVariableWidth = cacuStringWidth( variables.get(0), mValuePaint);
		float aimValueWidth = cacuStringWidth("" + values.get(values.size() - 1) + "", mTextPaint);
		float aimVariableWidth = cacuStringWidth(variables.get(variables.size() - 1), mTextPaint);

		point.x = (int) (((startValueWidth > startVariableWidth) ? startValueWidth : startVariableWidth) / OFFSET1);
		point.y = (int) (((aimValueWidth > aimVariableWidth) ? aimValueWidth : aimVariableWidth) / OFFSET2);

		return point;
	}

	private float cacuStringWidth(String text, TextPaint paint) {

		return paint.measureText(text, 0, text.length());
	}

	private float cacuStringHeight(String text, TextPaint paint) {
		// A StaticLayout of width 0 with 3 dp extra spacing measures one line's height for the
		// paint.
		StaticLayout layout = new StaticLayout(text, paint, 0, Layout.Alignment.ALIGN_NORMAL, 1.0F, Config.dp2px(3), false);
		float mTextHeight = layout.getLineBottom(0) - layout.getLineTop(0);
		return mTextHeight;
	}

	/**
	 * Throws IllegalStateException on null or unequal lists, keeps the given lists, and resets
	 * scrolling to the newest value.
	 */
	public void setItems(ArrayList<Integer> values, ArrayList<String> items) {

		if(values == null || items == null)
			throw new IllegalStateException("values and items is not" 
					+ " allowed null");
		else if(values.size() != items.size()) 
			throw new IllegalStateException("values and items's size must be the same");

		this.values = values;
		this.variables = items;
		isFrist = true;
		invalidate();
	}

	/**
	 * Changes only the fill alpha, not the view's own alpha, and ignores values outside 0.05..1.
	 */
	@Override
	public void setAlpha(float alpha) {

		if(alpha > 1 || alpha < 0.05f) return;
		this.alpha = alpha;
		mPathPaint.setAlpha(Math.max(5, Math.min(255, (int) (256 * alpha) - 1)));
		invalidate();
	}

	/**
	 * Ignored for the same list, a null or empty list, or no labels; isFrist is not reset, so the
	 * scroll bounds keep the old count until setItems is called.
	 */
	public void setValues(ArrayList<Integer> value) {
		if(values == value || value == null || value.size() == 0 || variables == null || variables.size() == 0) return;

		if(variables.size() != value.size()) 
			throw new IllegalStateException("values and items's size must be the same");

		this.values = value;

		invalidate();
	}

	public void setVariables(ArrayList<String> variable) {
		if(variables == variable || variable == null || variable.size() == 0 || variable == null || variable.size() == 0) return;

		if(values.size() != variable.size()) 
			throw new IllegalStateException("values and items's size must be the same");

		this.variables = variable;

		invalidate();
	}


	/**
	 * Takes effect on the next draw as the first stop of the fill gradient.
	 */
	public void setStartColor(int color) {
		gradientColor = color;

		invalidate();
	}
}

/*
 * GridView that measures itself tall enough to show every row instead of scrolling, then draws
 * border and separator lines over its children. The four edge flags, the empty-space flags and the
 * line color come from the TypeGrid XML attributes in the three-argument constructor, or from the
 * setters. dispatchDraw lets the grid draw its items first and then picks one of two line
 * routines: one for a single partial row with fewer items than columns, and one for grids with at
 * least a full row. Both routines draw with the one shared stroke paint.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.melsadex.join.homed.mobile.R;

/**
 * 带边线的Grid
 * 
 */
public class ExpandGridWithLine extends GridView {
	/**
	 * 画边线，四边是否需要画
	 */
	private boolean DRAWLEFT = false;
	private boolean DRAWRIGHT = false;
	private boolean DRAWTOP = false;
	private boolean DRAWBOTTOM = false;
	/**
	 * 空出的地方是否也要画边线
	 */
	private boolean DRAWEMPTYSPACE = false;
	/**
	 * 是否需要擦除空出的地方的边线
	 */
	private boolean EARSEEMPTYSPACE = true;
	/**
	 * Used only by the one-argument constructor; the XML path replaces it with the borderColor
	 * attribute, which defaults to black.
	 */
	private int DRAWCOLOR = Color.parseColor("#D6D6D6");
	private Paint paint;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public ExpandGridWithLine(Context context) {
		super(context);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(DRAWCOLOR);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ExpandGridWithLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TypeGrid, defStyle, 0);
		DRAWLEFT = mTypedArray.getBoolean(R.styleable.TypeGrid_lineLeft, false);
		DRAWRIGHT = mTypedArray.getBoolean(R.styleable.TypeGrid_lineRight, false);
		DRAWTOP = mTypedArray.getBoolean(R.styleable.TypeGrid_lineTop, false);
		DRAWBOTTOM = mTypedArray.getBoolean(R.styleable.TypeGrid_lineBottom, false);
		DRAWCOLOR = mTypedArray.getColor(R.styleable.TypeGrid_borderColor, Color.BLACK);
		DRAWEMPTYSPACE = mTypedArray.getBoolean(R.styleable.TypeGrid_drawEmptySpace, false);
		EARSEEMPTYSPACE = mTypedArray.getBoolean(R.styleable.TypeGrid_earseEmptySpace, true);
		// 在TypedArray被其他代码使用完之前,永远不要调用recycle()方法
		mTypedArray.recycle();
		// This constructor and the one-argument constructor each create the paint.
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(DRAWCOLOR);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public ExpandGridWithLine(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 是否带左边框
	 * 
	 * @return
	 */
	public boolean isDRAWLEFT() {
		return DRAWLEFT;
	}

	/**
	 * 设置是否带左边框
	 * 
	 * @param dRAWLEFT
	 */
	public void setDRAWLEFT(boolean dRAWLEFT) {
		DRAWLEFT = dRAWLEFT;
	}

	public boolean isDRAWRIGHT() {
		return DRAWRIGHT;
	}

	public void setDRAWRIGHT(boolean dRAWRIGHT) {
		DRAWRIGHT = dRAWRIGHT;
	}

	public boolean isDRAWTOP() {
		return DRAWTOP;
	}

	public void setDRAWTOP(boolean dRAWTOP) {
		DRAWTOP = dRAWTOP;
	}

	public boolean isDRAWBOTTOM() {
		return DRAWBOTTOM;
	}

	public void setDRAWBOTTOM(boolean dRAWBOTTOM) {
		DRAWBOTTOM = dRAWBOTTOM;
	}

	public boolean isDRAWEMPTYSPACE() {
		return DRAWEMPTYSPACE;
	}

	public void setDRAWEMPTYSPACE(boolean dRAWEMPTYSPACE) {
		DRAWEMPTYSPACE = dRAWEMPTYSPACE;
	}

	public boolean isEARSEEMPTYSPACE() {
		return EARSEEMPTYSPACE;
	}

	public void setEARSEEMPTYSPACE(boolean eARSEEMPTYSPACE) {
		EARSEEMPTYSPACE = eARSEEMPTYSPACE;
	}

	public int getDRAWCOLOR() {
		return DRAWCOLOR;
	}

	public void setDRAWCOLOR(int dRAWCOLOR) {
		DRAWCOLOR = dRAWCOLOR;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	/**
	 * The MeasureSpec keeps the mode in the top two bits, so the size must fit in the lower 30.
	 * Shifting right by two gives 536870911, the largest size that fits. With AT_MOST, the grid
	 * can take as much height as its rows need.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 这里设置成Integer.MAX_VALUE >> 2 不然可能显示不全
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Lines are drawn after super.dispatchDraw so they appear above the item views. An empty grid
	 * returns before any line is drawn. When count is less than the column count, the grid has
	 * only one partial row.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		getChildAt(0);
		int count = getChildCount();
		int columnCount = this.getNumColumns();
		if (count == 0) {
			return;
		}
		if (count < columnCount) {
			drawWithWeakChild(count, columnCount, canvas);
		} else {
			drawEnoughChild(count, columnCount, canvas);
		}
	}

	/**
	 * 当GridView的item不够时的画线函数
	 * 
	 * @param count
	 * @param columnCount
	 * @param canvas
	 */
	private void drawWithWeakChild(int count, int columnCount, Canvas canvas) {
		// 现在画边线
		if (DRAWLEFT) {
			canvas.drawLine(0, 0, 0, this.getHeight() - 1, paint);
		}
		// The right border is drawn here only together with empty-space drawing, since otherwise
		// the last item does not reach the right edge.
		if (DRAWRIGHT && DRAWEMPTYSPACE) {
			canvas.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1,
					this.getHeight() - 1, paint);
		}
		View child = null;
		for (int i = 0; i < columnCount; i++) {
			child = getChildAt(i);
			if (child != null) {
				if (DRAWTOP) {
					canvas.drawLine(child.getLeft(), 0, child.getRight(), 0,
							paint);
				}
				if (DRAWBOTTOM) {
					canvas.drawLine(child.getLeft(), child.getBottom() - 1,
							child.getRight(), child.getBottom() - 1, paint);
				}
				canvas.drawLine(child.getRight(), 0, child.getRight(),
						child.getBottom(), paint);
			} else {
				// 如果是空白的地方
				if (DRAWEMPTYSPACE) {
					if (DRAWTOP) {
						canvas.drawLine(0, 0, this.getWidth() - 1, 0, paint);
					}
					if (DRAWBOTTOM) {
						canvas.drawLine(0, this.getHeight() - 1,
								this.getWidth() - 1, this.getHeight() - 1, paint);
					}
					// Empty slots have no view to measure, so their separator x is computed from
					// equal column widths.
					int cWidth = this.getWidth() / columnCount;
					canvas.drawLine(cWidth * (i + 1), 0, cWidth * (i + 1),
							this.getBottom(), paint);
				} else if (EARSEEMPTYSPACE) {

				}
			}
		}
	}

	/**
	 * 当GridView的item够时的画线函数
	 * 
	 * @param count
	 * @param columnCount
	 * @param canvas
	 */
	public void drawEnoughChild(int count, int columnCount, Canvas canvas) {
		// 现在画边线
		if (DRAWLEFT) {
			canvas.drawLine(0, 0, 0, this.getHeight() - 1, paint);
		}
		if (DRAWRIGHT) {
			canvas.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1,
					this.getHeight() - 1, paint);
		}
		if (DRAWTOP) {
			canvas.drawLine(0, 0, this.getWidth() - 1, 0, paint);
		}
		if (DRAWBOTTOM) {
			canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1,
					this.getHeight() - 1, paint);
		}
		View child = null;
		int[] vRightParm = new int[2];
		// 画横线
		// columnCount 为列数
		for (int i = 0; i < count; i += columnCount) {
			child = getChildAt(i);
			if ((i + columnCount) < count) {
				if (child != null) {
					canvas.drawLine(child.getLeft(), child.getBottom(),
							this.getRight(), child.getBottom(), paint);
				}
			}
		}
		// 画竖线
		for (int i = 0; i < columnCount - 1; i++) {
			child = getChildAt(i);
			if (child != null) {
				canvas.drawLine(child.getRight(), 0, child.getRight(),
						this.getBottom(), paint);
				vRightParm[0] = child.getRight();
				vRightParm[1] = 0;
			}
		}

	}
}

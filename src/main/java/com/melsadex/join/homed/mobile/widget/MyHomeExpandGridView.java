/*
 * Grid view that grows to its full content height inside a scrolling parent and paints light-gray
 * divider lines over its cells after they are drawn. dispatchDraw works from the laid-out child
 * positions. It draws a vertical line after each cell outside the last column and a horizontal
 * line above each row. When the last row is only partly filled, it adds vertical lines from that
 * row down to the bottom.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyHomeExpandGridView extends GridView{
	private static int scale = 5;
	public MyHomeExpandGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	public MyHomeExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}
	public MyHomeExpandGridView(Context context) {
		super(context);
		init(context, null, 0);
	}
	
	public void init(Context context, AttributeSet attrs, int defStyle) {
		
	}
	
	@Override  
    //在该方法中对控件的高度进行计算，使其能够在ScrollView中正常使用  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // The size is shifted right by 2 because MeasureSpec keeps the mode in the top two bits,
        // so a size must fit in the lower 30.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
          super.onMeasure(widthMeasureSpec, expandSpec);  
    }  
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the lines land on top of them; with no children nothing more
		// is drawn.
		super.dispatchDraw(canvas);
		View child0 = this.getChildAt(0);
		if (child0 == null) {
			return;
		}

		int numColumns = this.getNumColumns();
		int childCount = this.getChildCount();
		// Number of cells missing from the last row, or numColumns when that row is full: 3
		// columns and 7 children give 3 - 1 = 2, while 6 children give 3 - 0 = 3.
		int tempNum = (getNumColumns() - childCount % getNumColumns());
		int tempWidth = 0;
		int tempHeight = 0;

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);

		paint.setColor(Color.parseColor("#D6D6D6"));

		int[] temp_right = new int[numColumns];

		for (int i = 0; i < childCount; i++) {

            View cellView = this.getChildAt(i);
			
			if (i % numColumns != numColumns - 1) {
				canvas.drawLine(cellView.getRight(), cellView.getTop(),
						cellView.getRight(), this.getHeight(), paint);
				temp_right[i % numColumns] = cellView.getRight();
				tempWidth = cellView.getRight();
			}
			if (i % numColumns == 0) {
				canvas.drawLine(0, cellView.getTop(),
						this.getWidth(), cellView.getTop(), paint);
				temp_right[0] = cellView.getRight();
				// Ends as the top of the last row, where the extra lines below start.
				tempHeight = cellView.getTop();
			}

		}
		
		if (tempNum != getNumColumns()) {
			for (int i = 0; i < numColumns; i++) {
				canvas.drawLine(temp_right[i], tempHeight, temp_right[i],
						this.getHeight(), paint);
			}
		}
		

	}
}

/*
 * ListView that watches vertical finger motion and reports up or down direction changes to an
 * optional listener, while still scrolling normally. Both onInterceptTouchEvent and onTouchEvent
 * share lastY and lastdown. lastdown keeps the downward callback to once per downward run, while
 * the upward callback fires on every qualifying move. setNeedCallBack can silence the listener
 * without removing it.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class ExpandWrapListView extends ListView
{

	/**
	 * #滑动方向处理
	 */
	boolean lastdown = false;
	OnMoveDirectionChangedListener listener;
	float lastY;
	float origY;
	/**
	 * Stays 0 in the layout editor, because the system touch slop is read only outside edit mode.
	 */
	int  mTouchSlop = 0;
	boolean needCallBack = true;

	public ExpandWrapListView(Context context, AttributeSet attrs, int defstyle)
	{
		super(context, attrs, defstyle);
		if (!isInEditMode())
		{
			ViewConfiguration configuration = ViewConfiguration.get(context);
			mTouchSlop = configuration.getScaledTouchSlop();
			System.err.println("----------mTouchSlop:"+mTouchSlop);
		}
	}

	public ExpandWrapListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ExpandWrapListView(Context context)
	{
		this(context, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			lastdown = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float temp = ev.getRawY();
			// A move counts as downward once it is more than 5 px below lastY, and upward only
			// once it is more than twice the touch slop above lastY. Example: lastY 100, slop 8: a
			// move to 106 is down, and a move below 84 is up. Both cases return true to take over
			// the gesture. Smaller moves just update lastY.
			if (temp - 5 > lastY)
			{
				// 向下
				if (!lastdown)
				{
					lastdown = true;
					if (needCallBack && listener != null)
						listener.onMoveBottomDirection();
				}
				return true;
			}
			else if (temp + mTouchSlop*2 < lastY)
			{
				// 向上，加上两倍 Touchslop 的阈值
				lastdown = false;
				if (needCallBack && listener != null)
					listener.onMoveTopDirection();
				
				return true;
			}
			else
			{
				lastY = temp;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			lastY = event.getRawY();
			origY = lastY;
			break;
		case MotionEvent.ACTION_UP:
			if(lastdown)
			{
				lastdown = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float temp = event.getRawY();
			// Unlike interception, any upward movement counts here, and lastY follows every move
			// so each event is compared with the previous one. The event is always passed on so
			// the list still scrolls.
			if (temp - 5 > lastY)
			{
				// 向下
				if (!lastdown)
				{
					lastdown = true;
					if (needCallBack && listener != null)
						listener.onMoveBottomDirection();
				}
			}
		    else if (temp < lastY)
			{
				// 向上
				lastdown = false;
				if (needCallBack && listener != null)
					listener.onMoveTopDirection();
			}
			lastY = temp;
			break;
		}
		return super.onTouchEvent(event);
	}


	public void setOnMoveDirectionChangedListener(OnMoveDirectionChangedListener listener)
	{
		this.listener = listener;
	}

	public boolean isNeedCallBack()
	{
		return needCallBack;
	}

	public void setNeedCallBack(boolean needCallBack)
	{
		this.needCallBack = needCallBack;
	}

	public interface OnMoveDirectionChangedListener
	{
		public void onMoveBottomDirection();

		public void onMoveTopDirection();
	}

}

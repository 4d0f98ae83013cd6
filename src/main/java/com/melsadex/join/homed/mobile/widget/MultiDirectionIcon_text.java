/*
 * Builds a compound view from an icon TextView and a text TextView, placed icon-then-text or
 * text-then-icon in a horizontal or vertical LinearLayout according to ORDER. The three-argument
 * constructor is reached from the other two. It reads each style value into fields, recycles the
 * attributes and then calls init, which creates both children, applies the fields and adds the
 * children in order. Later setters store a value and push it straight to the matching child, so
 * they depend on init having created icon_view and text_view.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.R;

// 带图标的TextView
public class MultiDirectionIcon_text extends LinearLayout {

	private String ICON_TEXT_VALUE; // 图标字体字符
	private String TEXT_VALUE; // 文字字体字符
	private int ICON_TEXT_COLOR; // 图标字体颜色
	private int TEXT_COLOR; // 文字字体颜色
	private float ICON_TEXT_SIZE; // 图标字体大小
	private float TEXT_SIZE; // 文字字体大小
	
	/**
	 * Padding in pixels, applied to the whole layout by init through setPadding.
	 */
	private int PADDING_LEFT;
	private int PADDING_RIGHT;
	private int PADDING_TOP;
	private int PADDING_BOTTOM;
	
	private int SPACING; // 图标和文字text之间的间隙
	/**
	 * Layout choice read from the order attribute, default 1: 1 and 3 give a horizontal row, 2 and
	 * 4 a vertical column, with the icon first for 1 and 2 and the text first for 3 and 4.
	 */
	private int ORDER;
	private int BACKGROUND_COLOR; // view的背景色
	private int ICON_BACKGROUND_COLOR; // 图标的背景色
	private int TEXT_BACKGROUND_COLOR; // 文字text的背景色
	
	private Context mCxt;
	public TextView icon_view; // 图标view的容器
	public TextView text_view; // 文字view的容器
	
	/**
	 * Assigned after super returns but before the constructor body runs, so the default sizes
	 * there can already use it.
	 */
	private float density = Config.dm.density;
	
	public MultiDirectionIcon_text(Context context) {
		this(context, null);
	}

	public MultiDirectionIcon_text(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionIcon_text(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCxt = context;
		// defStyle is passed as the default style attribute; the shorter constructors pass 0,
		// which looks up no theme default.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalIconText, defStyle, 0);

		ICON_TEXT_VALUE = a.getString(R.styleable.HorizontalIconText_icon_text_value);
		TEXT_VALUE = a.getString(R.styleable.HorizontalIconText_text_value);
		// getDimension returns pixels, and the fallback is 16 scaled to pixels by density. init()
		// divides these values by density.
		ICON_TEXT_SIZE = a.getDimension(R.styleable.HorizontalIconText_icon_text_size, 16 * density);
		TEXT_SIZE = a.getDimension(R.styleable.HorizontalIconText_text_size, 16 * density);

		ICON_TEXT_COLOR = a.getColor(R.styleable.HorizontalIconText_icon_text_color, 0xFF000000);
		TEXT_COLOR = a.getColor(R.styleable.HorizontalIconText_text_color, 0xFF000000);

		SPACING = a.getDimensionPixelSize(R.styleable.HorizontalIconText_spacing, 0);
		ORDER = a.getInt(R.styleable.HorizontalIconText_order, 1);
		
		PADDING_LEFT = a.getDimensionPixelSize(R.styleable.HorizontalIconText_padding_left, 0);
		PADDING_RIGHT = a.getDimensionPixelSize(R.styleable.HorizontalIconText_padding_right, 0);
		PADDING_TOP = a.getDimensionPixelSize(R.styleable.HorizontalIconText_padding_top, 0);
		PADDING_BOTTOM = a.getDimensionPixelSize(R.styleable.HorizontalIconText_padding_bottom, 0);

		// Background colors default to fully transparent, so nothing is painted behind the view or
		// either child unless a color is set.
		BACKGROUND_COLOR = a.getColor(R.styleable.HorizontalIconText_background_color, 0x00000000);
		ICON_BACKGROUND_COLOR = a.getColor(R.styleable.HorizontalIconText_icon_background_color, 0x00000000);
		TEXT_BACKGROUND_COLOR = a.getColor(R.styleable.HorizontalIconText_text_background_color, 0x00000000);
		// Every read must come before recycle, since the TypedArray must not be used after it.
		a.recycle();
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {

		// An ORDER outside 1 to 4 returns here before either child is created, leaving an empty
		// layout with its default orientation, gravity, background and padding.
		if ((ORDER == 1) || (ORDER == 3)) {
			super.setOrientation(LinearLayout.HORIZONTAL);
		} else if ((ORDER == 2) || (ORDER == 4)) {
			super.setOrientation(LinearLayout.VERTICAL);
		} else {
			return;
		}

		text_view = new TextView(mCxt);
		text_view.setId(R.id.text);
		text_view.setText(TEXT_VALUE);
		// Converts the pixel size back to a unitless number that setTextSize reads as sp: 16dp at
		// density 2 is 32px, and 32 / 2 = 16, so 16sp. The int cast drops any fraction, so 15.5
		// becomes 15.
		text_view.setTextSize((int) (TEXT_SIZE / density));
		text_view.setTextColor(TEXT_COLOR);
		text_view.setBackgroundColor(TEXT_BACKGROUND_COLOR);
		
		icon_view = new TextView(mCxt);
		icon_view.setId(R.id.icon);
		icon_view.setText(ICON_TEXT_VALUE);
		icon_view.setTextSize((int) (ICON_TEXT_SIZE / density));
		icon_view.setTextColor(ICON_TEXT_COLOR);
		icon_view.setGravity(Gravity.CENTER);
		icon_view.setBackgroundColor(ICON_BACKGROUND_COLOR);

		// lp_1 holds the first child with no margin. lp_2 holds the second child, which gets
		// SPACING as its left margin in a row or its top margin in a column, so the gap sits only
		// between the two.
		LinearLayout.LayoutParams lp_1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp_2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		switch (ORDER) {
			case 1: // 水平布局，icon在左，text在右
				if (text_view == null || icon_view == null) {
					break;
				}
				super.addView(icon_view,lp_1);
				// 左右间距
				lp_2.leftMargin = SPACING;
				super.addView(text_view,lp_2);
				break;
			case 2: // 垂直布局，icon在上，text在下
				if (text_view == null || icon_view == null) {
					break;
				}
				super.addView(icon_view,lp_1);
				// 上下间距
				lp_2.topMargin = SPACING;
				super.addView(text_view,lp_2);
				break;
			case 3: // 水平布局，text在左，icon在右
				if (text_view == null || icon_view == null) {
					break;
				}
				super.addView(text_view,lp_1);
				
				// 左右间距
				lp_2.leftMargin = SPACING;
				super.addView(icon_view,lp_2);
				break;
			case 4: // 垂直布局，text在上，icon在下
				if (text_view == null || icon_view == null) {
					break;
				}
				super.addView(text_view,lp_1);
				
				// 上下间距
				lp_2.topMargin = SPACING;
				super.addView(icon_view,lp_2);
				break;
		}
		Icon.applyTypeface(icon_view);
		super.setGravity(Gravity.CENTER);
		super.setBackgroundColor(BACKGROUND_COLOR);

		// Padding goes on the whole layout, outside both children and the SPACING gap.
		super.setPadding(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT, PADDING_BOTTOM);
		
		
	}

	private void setLayoutOrder() {

	}

	private void setLayoutSpacing() {

	}

	public void setIconValue(String icon_text_value) {
		ICON_TEXT_VALUE = icon_text_value;
		icon_view.setText(icon_text_value);
	}

	public void setTextValue(String text_value) {
		TEXT_VALUE = text_value;
		text_view.setText(text_value);
	}

	/**
	 * Unlike init, the value goes to setTextSize unchanged and so is read as sp, and it is stored
	 * as given rather than in pixels.
	 */
	public void setIconSize(float icon_text_size) {
		ICON_TEXT_SIZE = icon_text_size;
		icon_view.setTextSize(icon_text_size);
	}

	public void setTextSize(float text_size) {
		TEXT_SIZE = text_size;
		text_view.setTextSize(text_size);
	}

	public void setIconColor(int icon_text_color) {
		ICON_TEXT_COLOR = icon_text_color;
		icon_view.setTextColor(icon_text_color);
	}

	public void setTextCOlor(int text_color) {
		TEXT_COLOR = text_color;
		text_view.setTextColor(text_color);
	}

	public void setSpacing(int spacing) {
		SPACING = spacing;
		setLayoutSpacing();
	}

	public void setOrder(int order) {
		ORDER = order;
		setLayoutOrder();
	}

	/**
	 * Overridden so BACKGROUND_COLOR stays in step with the color actually set on the layout.
	 */
	@Override
	public void setBackgroundColor(int background_color) {
		BACKGROUND_COLOR = background_color;
		super.setBackgroundColor(background_color);
	}

	public void setValues(String icon_value, String text_value) {
		ICON_TEXT_VALUE = icon_value;
		TEXT_VALUE = text_value;
		icon_view.setText(icon_value);
		text_view.setText(text_value);
	}

	public void setColors(int icon_color, int text_color) {
		ICON_TEXT_COLOR = icon_color;
		TEXT_COLOR = text_color;
		icon_view.setTextColor(icon_color);
		text_view.setTextColor(text_color);
	}

	/**
	 * Both sizes are passed as sp, as in setIconSize and setTextSize.
	 */
	public void setIconTextSize(int iconSize, int textSize) {
		ICON_TEXT_SIZE = iconSize;
		icon_view.setTextSize(iconSize);
		TEXT_SIZE = textSize;
		text_view.setTextSize(textSize);
	}
	
}

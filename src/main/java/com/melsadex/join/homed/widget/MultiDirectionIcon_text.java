/*
 * Lays out an icon-font TextView and a label TextView side by side or stacked inside a
 * LinearLayout, in an order chosen by the HorizontalIconText attributes. The constructor reads
 * text, sizes, colours, spacing, padding and order into fields, and init builds the two children
 * from those fields. Orders 1 and 2 put the icon first, 3 and 4 the text first; odd orders lay out
 * horizontally, even orders vertically. With any other order init returns before creating the
 * children, so icon_view and text_view stay null and the setters that touch them throw
 * NullPointerException. Each public setter stores the value in its field and applies it to the
 * matching child.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.lib.R;

public class MultiDirectionIcon_text extends LinearLayout{
	
	private Context mCxt;
	
	public TextView icon_view,text_view;
	private String ICON_TEXT_VALUE, TEXT_VALUE;
	private float ICON_TEXT_SIZE, TEXT_SIZE;
	private int ICON_TEXT_COLOR, TEXT_COLOR;
	private int SPACING;
	/**
	 * Values outside 1 to 4 make init stop before any child is built.
	 */
	private int ORDER;		//1: icon left of text, 2: icon above text, 3: text left of icon, 4: text above icon
	private int PADDING_LEFT, PADDING_RIGHT,  PADDING_TOP, PADDING_BOTTOM;
	private int BACKGROUND_COLOR;
	private int ICON_BACKGROUND_COLOR;
	private int TEXT_BACKGROUND_COLOR;
	/**
	 * Read when the instance is created, so Config.dm must already be set.
	 */
	private float density = Config.dm.density;
    
	public MultiDirectionIcon_text(Context context) {
		this(context, null);
	}
	
	public MultiDirectionIcon_text(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MultiDirectionIcon_text(Context context, AttributeSet attrs, int defstyle) {
		super(context, attrs, defstyle);
		mCxt = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalIconText, defstyle, 0);
		ICON_TEXT_VALUE = typedArray.getString(R.styleable.HorizontalIconText_icon_text_value);
		TEXT_VALUE = typedArray.getString(R.styleable.HorizontalIconText_text_value);
		// Sizes are read in pixels, and the fallback is 16 scaled to pixels by density.
		ICON_TEXT_SIZE = typedArray.getDimension(R.styleable.HorizontalIconText_icon_text_size, 16 * density);
		TEXT_SIZE = typedArray.getDimension(R.styleable.HorizontalIconText_text_size, 16 * density);
		ICON_TEXT_COLOR = typedArray.getColor(R.styleable.HorizontalIconText_icon_text_color, 0xff000000);
		TEXT_COLOR = typedArray.getColor(R.styleable.HorizontalIconText_text_color, 0xff000000);
		// Spacing is a pixel margin on the second child only: a left margin for horizontal orders,
		// a top margin for vertical ones.
		SPACING = typedArray.getDimensionPixelSize(R.styleable.HorizontalIconText_spacing, 0);
		ORDER = typedArray.getInt(R.styleable.HorizontalIconText_order, 1);
		PADDING_LEFT = typedArray.getDimensionPixelSize(R.styleable.HorizontalIconText_padding_left, 0);
		PADDING_RIGHT = typedArray.getDimensionPixelSize(R.styleable.HorizontalIconText_padding_right, 0);
		PADDING_TOP = typedArray.getDimensionPixelSize(R.styleable.HorizontalIconText_padding_top, 0);
		PADDING_BOTTOM = typedArray.getDimensionPixelSize(R.styleable.HorizontalIconText_padding_bottom, 0);
		BACKGROUND_COLOR = typedArray.getColor(R.styleable.HorizontalIconText_background_color, Color.TRANSPARENT);
		ICON_BACKGROUND_COLOR = typedArray.getColor(R.styleable.HorizontalIconText_icon_background_color, Color.TRANSPARENT);
		TEXT_BACKGROUND_COLOR = typedArray.getColor(R.styleable.HorizontalIconText_text_background_color, Color.TRANSPARENT);
		// The TypedArray is recycled once every attribute has been copied into a field.
		typedArray.recycle();

		init();
	}
	
	private void init(){
		if(ORDER == 1 || ORDER == 3){
			super.setOrientation(HORIZONTAL);
		} else if(ORDER == 2 || ORDER == 4){
			super.setOrientation(VERTICAL);
		} else{
			return;
		}
		
		text_view = new TextView(mCxt);
		text_view.setId(R.id.text);
		text_view.setText(TEXT_VALUE);
		// setTextSize(float) takes scaled pixels, so the pixel size is divided by density and
		// truncated; e.g. 33 pixels at density 2 gives 16.
		text_view.setTextSize((int)(TEXT_SIZE/density));
		text_view.setTextColor(TEXT_COLOR);
		text_view.setBackgroundColor(TEXT_BACKGROUND_COLOR);
		
		icon_view = new TextView(mCxt);
		icon_view.setId(R.id.icon);
		icon_view.setText(ICON_TEXT_VALUE);
		icon_view.setTextSize((int)(ICON_TEXT_SIZE/density));
		icon_view.setTextColor(ICON_TEXT_COLOR);
		icon_view.setGravity(Gravity.CENTER);
		icon_view.setBackgroundColor(ICON_BACKGROUND_COLOR);
		
		LinearLayout.LayoutParams icon_layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams text_layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// The second child always gets text_layoutParams, which carries the spacing margin, and
		// the first child gets icon_layoutParams without a margin.
		switch (ORDER) {
			case 1:
				if(text_view != null && icon_view != null){
					super.addView(icon_view, icon_layoutParams);
					text_layoutParams.leftMargin = SPACING;
					super.addView(text_view, text_layoutParams);
				}
				break;
			case 2:
				if(text_view != null && icon_view != null){
					super.addView(icon_view, icon_layoutParams);
					text_layoutParams.topMargin = SPACING;
					super.addView(text_view, text_layoutParams);
				}
				break;
			case 3:
				if(text_view != null && icon_view != null){
					// In the text-first orders the text view takes the margin-free
					// icon_layoutParams and the icon takes the params carrying the spacing.
					super.addView(text_view, icon_layoutParams);
					text_layoutParams.leftMargin = SPACING;
					super.addView(icon_view, text_layoutParams);
				}
				break;
			case 4:
				if(text_view != null && icon_view != null){
					super.addView(text_view, icon_layoutParams);
					text_layoutParams.topMargin = SPACING;
					super.addView(icon_view, text_layoutParams);
				}
				break;
			default:
				break;
		}

		// The icon typeface is applied after the children are added, so the icon text draws with
		// the icon font.
		Icon.applyTypeface(icon_view);
		super.setGravity(Gravity.CENTER);
		
		super.setBackgroundColor(BACKGROUND_COLOR);
		// Padding comes from the four separate padding attributes, in pixels.
		super.setPadding(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT, PADDING_BOTTOM);
		
	}
	
	public void setIconValue(String icon_text_value){
		ICON_TEXT_VALUE = icon_text_value;
		icon_view.setText(ICON_TEXT_VALUE);
	}
	
	public void setTextValue(String text_value){
		TEXT_VALUE = text_value;
		text_view.setText(TEXT_VALUE);
	}
	
	public void setIconSize(float icon_text_size){
		ICON_TEXT_SIZE = icon_text_size;
		// Unlike the XML path, the argument goes to setTextSize unchanged and is taken as scaled
		// pixels, while the field now holds that same number.
		icon_view.setTextSize(icon_text_size);
	}
	
	public void setTextSize(float text_size){
		TEXT_SIZE = text_size;
		text_view.setTextSize(text_size);
	}
	
	public void setIconColor(int icon_text_color){
		ICON_TEXT_COLOR = icon_text_color;
		icon_view.setTextColor(icon_text_color);
	}
	
	public void setTextCOlor(int text_color){
		TEXT_COLOR = text_color;
		text_view.setTextColor(TEXT_COLOR);
	}
	
	public void setSpacing(int spacing){
		SPACING = spacing;
		this.setLayoutSpacing();
	}
	
	public void setOrder(int order){
		ORDER = order;
		this.setLayoutOrder();
	}
	
	@Override
	public void setBackgroundColor(int background_color){
		BACKGROUND_COLOR = background_color;
		super.setBackgroundColor(background_color);
	}
	
	public void setValues(String icon_value, String text_value){
		ICON_TEXT_VALUE = icon_value;
		TEXT_VALUE = text_value;
		icon_view.setText(icon_value);
		text_view.setText(text_value);
	}
	
	public void setColors(int icon_color, int text_color){
		ICON_TEXT_COLOR = icon_color;
		TEXT_COLOR = text_color;
		icon_view.setTextColor(icon_color);
		text_view.setTextColor(text_color);
	}
	
	/**
	 * Both sizes are applied unchanged, as scaled pixels, the same as setIconSize and setTextSize.
	 */
	public void setIconTextSize(int iconSize, int textSize){
		ICON_TEXT_SIZE = iconSize;
		icon_view.setTextSize(iconSize);
		TEXT_SIZE = textSize;
		text_view.setTextSize(textSize);
	}
	
	private void setLayoutSpacing(){
	}
	
	private void setLayoutOrder(){
	}
	
}

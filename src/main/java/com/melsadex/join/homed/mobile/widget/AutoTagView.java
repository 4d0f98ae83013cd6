/*
 * Lays out search-history tags as wrapping rows in a RelativeLayout, up to mLines rows, and
 * reports the name of a tapped tag to a HistoryClickListener. Tags are collected with add and
 * drawn by drawTags. The first global layout calls drawTags once; any later list change needs an
 * explicit drawTags call. Each tag view gets its 1-based position as its id, and both the row
 * rules and the click lookup depend on that.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.search.SearchActivity_2;

import java.util.ArrayList;

public class AutoTagView extends RelativeLayout {

    private int mPaddingLeft;
    private int mPaddingRight;
    private int mWidth;
    private int mHeight;
    private int mTextColor;
    private int mTextSize;
    private int mLines;
    private ViewTreeObserver mViewTreeObserver;
    String TAG = getClass().getSimpleName();
    /**
     * Gap in pixels between tags in a row and between rows; it also counts toward the wrap test.
     */
    private int offset = 15;

    /**
     * Becomes true on the first global layout. Before that, drawTags returns at once.
     */
    boolean isInit = false;
    private final int DEFAULT_COLOR = Color.parseColor("#111111");
    private final int DEFAULT_TEXTSIZE = 16;
    private final int DEFAULT_LINES = 3;

    SearchActivity_2.HistoryClickListener historyClickListener;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // View ids start at 1, so id - 1 is the tag's index in mList. historyClickListener
            // must have been set through add(list, ...).
            int id = v.getId() - 1;
            historyClickListener.onHistoryClick(mList.get(id).getName());
        }
    };

    private int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

    public AutoTagView(Context context) {
        super(context);
        initAttr(context, null, 0);
    }

    public AutoTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs, 0);
    }

    public AutoTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttr(context, attrs, defStyle);
    }

    public void initAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TAG, defStyleAttr, 0);
        mTextColor = typedArray.getColor(R.styleable.TAG_tag_textColor, DEFAULT_COLOR);
        mTextSize = (int) typedArray.getDimension(R.styleable.TAG_tag_textSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXTSIZE, context.getResources().getDisplayMetrics()));
        // The line count is read as a dimension and cut to an int; without the attribute it is 3.
        mLines = (int) typedArray.getDimension(R.styleable.TAG_tag_lines, DEFAULT_LINES);
        typedArray.recycle();
        mViewTreeObserver = this.getViewTreeObserver();

        // The listener stays registered, but the isInit check limits it to one drawTags call.
        mViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isInit) {
                    isInit = true;
                    drawTags();
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
    }

    public void drawTags() {
        if (!isInit) {
            return;
        }
        removeAllViews();

        // Both paddings count at the start of a row, so the width test also covers the right
        // padding.
        int startX = getPaddingLeft() + getPaddingRight();
        System.err.println("-------------padding left:" + getPaddingLeft() + "   " + getPaddingRight());
        int id = 1;
        int lastViewId = 1;

        int line = 1;

        for (int i = 1; i <= mList.size(); i++) {
            LinearLayout inflate = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_tag_view, null);
            inflate.setId(id);

            TextView textView = (TextView) inflate.findViewById(R.id.textView);

            textView.setText(mList.get(i - 1).getName());
            textView.setPadding(30, 18, 30, 22);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            textView.setTextColor(mTextColor);

            // The view is not measured yet, so the width comes from the text paint, plus 60 for
            // the 30 px left and right padding.
            float measureText = textView.getPaint().measureText((String) textView.getText());

            measureText = measureText + 60;

            LayoutParams params = new LayoutParams(WC, WC);
            params.setMargins(0, 0, 0, 0);
            // Example with width 500, no padding and tags 200 px wide. Tag 1 needs 215 and fits.
            // Tag 2 starts at 200, needs 415 and fits, and startX becomes 415. Tag 3 needs 630, so
            // it starts row 2.
            if (mWidth <= startX + measureText + offset) {
                line++;

                // A tag that would start a row past mLines is dropped, and so is every tag after
                // it.
                if (line > mLines) { //줄이 부족할경우
                    return;
                }
                // A new row goes below the previous tag. Its id is kept in lastViewId so later
                // tags in the row align their tops to it.
                params.addRule(RelativeLayout.BELOW, id - 1);
                params.topMargin = offset;

                startX = getPaddingLeft() + getPaddingRight();
                lastViewId = id;
                System.err.println("----------line:" + i + " " + mLines + " " + line);
                System.err.println("-----------line:" + mList.get(i - 1).getName());
            } else {
                params.addRule(RelativeLayout.ALIGN_TOP, lastViewId);
                params.addRule(RelativeLayout.RIGHT_OF, id - 1);

                if (i > 1) {
                    params.leftMargin = offset;
                    startX += offset;
                }

            }

            inflate.setOnClickListener(listener);

            startX += measureText;
            addView(inflate, params);
            id++;
        }
    }

    ArrayList<SearchActivity_2.Tag> mList = new ArrayList<>();

    public void add(SearchActivity_2.Tag tag) {
        mList.add(tag);
    }

    /**
     * Neither add method redraws. mList keeps its old items unless clear is true.
     */
    public void add(ArrayList<SearchActivity_2.Tag> list, boolean clear, SearchActivity_2.HistoryClickListener historyClickListener) {
        if (clear) {
            mList.clear();
            clearViews();
        }
        mList.addAll(list);
        this.historyClickListener = historyClickListener;
    }

    public void clearViews() {
        Log.i(TAG, "---------------clearViews");
        this.removeAllViews();
    }
}

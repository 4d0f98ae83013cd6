/*
 * Lays a centred TextView over an ImageView in a FrameLayout, both built from the same XML
 * attributes. setIcon switches the text to the Icon typeface. setRotation counter-rotates the text
 * so it stays upright while the frame and image turn.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.font.Icon;

public class ImageTextButton extends FrameLayout {

    private ImageView imageView;
    private TextView textView;

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context,attrs);

        imageView = new ImageView(context,attrs);
        imageView.setPadding(0,0,0,0);
        textView = new TextView(context,attrs);
        textView.setRotation(-getRotation());
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0,0,0,0);
        setClickable(true);
        setFocusable(true);
        addView(imageView);
        addView(textView);
    }

    /**
     * Applies the icon font to the text; the null check guards calls made before construction has
     * finished.
     */
    public void setIcon(){
        if(textView !=null){
            Icon.applyTypeface(textView);
        }
    }

    @Override
    public void setRotation(float rotation) {
        // The View constructor can reach this before textView is set, hence the null check; frame
        // rotation r leaves the text at r + (-r) = 0.
        if(textView !=null)
            textView.setRotation(-rotation);
        super.setRotation(rotation);
    }
}

/*
 * Stacks two ImageViews in a FrameLayout, both built from the same XML attributes, with the front
 * one centred. Overriding setRotation turns the front image the opposite way, so only the back
 * image appears rotated.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ImageIconButton extends FrameLayout {

    private ImageView imageView;
    /**
     * Despite its name, an ImageView: the centred front image whose resource setImageResId sets.
     */
    private ImageView textView;

    public ImageIconButton(Context context,AttributeSet attrs) {
        super(context,attrs);

        imageView = new ImageView(context,attrs);
        imageView.setPadding(0,0,0,0);

        textView = new ImageView(context,attrs);
        // Picks up any rotation already applied during super construction, so the front image
        // starts upright.
        textView.setRotation(-getRotation());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        textView.setLayoutParams(lp);
        textView.setPadding(0,0,0,0);
        setClickable(true);
        setFocusable(true);
        addView(imageView);
        addView(textView);
    }

    public void setIcon(){
    }

    public void setImageResId(int resId){
        if(textView !=null){
            textView.setImageResource(resId);
        }
    }


    /**
     * The check is needed because the View constructor can call setRotation for an XML rotation
     * before textView is assigned. Rotating the frame by 30 turns the front image by -30, so its
     * net on-screen rotation is 0.
     */
    @Override
    public void setRotation(float rotation) {
        if(textView !=null)
            textView.setRotation(-rotation);
        super.setRotation(rotation);
    }
}

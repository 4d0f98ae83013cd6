/*
 * Full-screen dialog for two playback settings kept in the Config.SP_KEY_SET preferences. One is
 * whether recommended videos play next, under AUTO_PLAY_RECOMMEND with default true. The other is
 * a checkbox stored under "jumpstart", with default false. onCreateView loads the preferences and
 * the shared editor before initUI, because the click listeners and updateIcon read and write
 * through those fields. Each change is written with commit as soon as it is tapped, and tapping
 * the space view closes the dialog.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.R;

public class VideoSetFragment extends DialogFragment {

    /**
     * Public key, so code outside this dialog can read the same boolean from the same preferences
     * file.
     */
    public static final String AUTO_PLAY_RECOMMEND = "auto_play_recommend";
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    TextView icon_1, icon_2;
    ImageView icon_start;
    /**
     * In-memory copy of the auto-play setting; it drives updateIcon and keeps repeated taps on the
     * already chosen option from rewriting the preference.
     */
    boolean autoPlay = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so it is already in place when the dialog is
        // built later in the lifecycle.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);//设置全屏
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences =
                getActivity().getSharedPreferences(Config.SP_KEY_SET, Context.MODE_PRIVATE);
        editor = preferences.edit();

        // A missing key counts as auto-play on.
        autoPlay = preferences.getBoolean(AUTO_PLAY_RECOMMEND, true);

        View view = inflater.inflate(R.layout.frag_set_video, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View root)
    {
        icon_1 = (TextView)root.findViewById(R.id.icon_1);
        icon_2 = (TextView)root.findViewById(R.id.icon_2);
        icon_start = (ImageView)root.findViewById(R.id.icon_start);
        icon_start.setOnClickListener(onClick);
        root.findViewById(R.id.text_start).setOnClickListener(onClick);
        root.findViewById(R.id.text_1).setOnClickListener(onPlayOrderClick);
        root.findViewById(R.id.text_2).setOnClickListener(onPlayOrderClick);
        updateIcon();

        // The checkbox image is taken from the stored value only here; after that, onClick swaps
        // the image directly on each toggle.
        boolean cheched = preferences.getBoolean("jumpstart", false);
        if(cheched)
            icon_start.setImageResource(R.drawable.btn_checkbox_01_chected);
        else
            icon_start.setImageResource(R.drawable.btn_checkbox_01_unchect);

        root.findViewById(R.id.space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    View.OnClickListener onPlayOrderClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // text_1 turns auto-play on and text_2 turns it off, each updating the field, the
            // selected states and the stored value in that order; a tap on the option already
            // active returns without writing.
            switch (view.getId())
            {
                case R.id.text_1:
                    if(!autoPlay)
                    {
                        autoPlay = true;
                        updateIcon();
                        editor.putBoolean(AUTO_PLAY_RECOMMEND, true).commit();
                    }
                    else
                        return;
                    break;
                case R.id.text_2:
                    if(autoPlay)
                    {
                        autoPlay = false;
                        updateIcon();
                        editor.putBoolean(AUTO_PLAY_RECOMMEND, false).commit();
                    }
                    else
                        return;
                    break;
            }
        }
    };

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The checkbox state is read back from preferences rather than held in a field, so
            // image and stored value flip together: a stored false shows the checked image and
            // stores true, and the next tap reverses both.
            boolean cheched = preferences.getBoolean("jumpstart", false);
            if(!cheched)
                icon_start.setImageResource(R.drawable.btn_checkbox_01_chected);
            else
                icon_start.setImageResource(R.drawable.btn_checkbox_01_unchect);
            editor.putBoolean("jumpstart", !cheched);
            editor.commit();
        }
    };

    private void updateIcon()
    {
        // Exactly one of the two option views is marked selected, mirroring autoPlay.
        if(autoPlay)
        {
            icon_1.setSelected(true);
            icon_2.setSelected(false);
        }
        else
        {
            icon_1.setSelected(false);
            icon_2.setSelected(true);
        }
    }

}

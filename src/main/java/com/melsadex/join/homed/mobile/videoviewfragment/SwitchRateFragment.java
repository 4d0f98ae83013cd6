/*
 * A full-screen dialog for choosing a playback rate from the rate codes a video offers.
 * newInstance stores the rate list and the current rate in the arguments. onCreateView shows the
 * button for each known code found in the list and tags it with that code's list index, then marks
 * the current rate as selected. Tapping a tagged button hands the rate at that index to the
 * listener set through setOnSwitchRateListener and closes the dialog. The listener is held only in
 * a field, not in the arguments.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class SwitchRateFragment extends DialogFragment {
    /**
     * Both fields are filled from the arguments in onCreateView, not in newInstance.
     */
    List<String> rateList;
    String currentRate;

    private OnSwitchRateListener onSwitchRateListener;

    /**
     * The list is cast to ArrayList for the bundle, so a caller passing any other List
     * implementation gets a ClassCastException.
     */
    public static SwitchRateFragment newInstance(List<String> rateBeanList, String currentRate) {
        SwitchRateFragment fragment = new SwitchRateFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("rateList", (ArrayList<String>) rateBeanList);
        bundle.putString("currentRate", currentRate);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must be called before the user taps a rate; otherwise a tap only dismisses the dialog.
     */
    public void setOnSwitchRateListener(OnSwitchRateListener onSwitchRateListener) {
        this.onSwitchRateListener = onSwitchRateListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so the translucent full-screen theme applies when
        // the dialog is created.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_switch_rate, container, false);
        rateList = getArguments().getStringArrayList("rateList");
        currentRate = getArguments().getString("currentRate");
        TextView org = (TextView) rootView.findViewById(R.id.org);
        // All five buttons start unselected and share one click listener; only the current rate is
        // selected further down.
        org.setSelected(false);
        org.setOnClickListener(selectRateListener);
        TextView shd = (TextView) rootView.findViewById(R.id.shd);
        shd.setSelected(false);
        shd.setOnClickListener(selectRateListener);
        TextView hd = (TextView) rootView.findViewById(R.id.hd);
        hd.setSelected(false);
        hd.setOnClickListener(selectRateListener);
        TextView sd = (TextView) rootView.findViewById(R.id.sd);
        sd.setSelected(false);
        sd.setOnClickListener(selectRateListener);
        TextView ld = (TextView) rootView.findViewById(R.id.ld);
        ld.setSelected(false);
        ld.setOnClickListener(selectRateListener);

        // A null list leaves every button untagged. Unknown codes are skipped, and a repeated code
        // keeps the index of its last occurrence.
        if (rateList != null) {
            // The tag stores the list position, not the code. For example, with ["hd","sd"] the sd
            // button gets tag 1, and a tap later passes rateList.get(1), "sd".
            for (int i=0; i<rateList.size(); i++) {
                String rate = rateList.get(i);
                if ("shd".equals(rate)) {
                    shd.setVisibility(View.VISIBLE);
                    shd.setTag(i);
                } else if ("hd".equals(rate)) {
                    hd.setVisibility(View.VISIBLE);
                    hd.setTag(i);
                } else if ("sd".equals(rate)) {
                    sd.setVisibility(View.VISIBLE);
                    sd.setTag(i);
                } else if ("ld".equals(rate)) {
                    ld.setVisibility(View.VISIBLE);
                    ld.setTag(i);
                } else if ("org".equals(rate)) {
                    org.setVisibility(View.VISIBLE);
                    org.setTag(i);
                }
            }
        }

        // If currentRate matches none of the five codes, no button is shown as selected.
        if ("shd".equals(currentRate)) {
            shd.setSelected(true);
        } else if ("hd".equals(currentRate)) {
            hd.setSelected(true);
        } else if ("sd".equals(currentRate)) {
            sd.setSelected(true);
        } else if ("ld".equals(currentRate)) {
            ld.setSelected(true);
        } else if ("org".equals(currentRate)) {
            org.setSelected(true);
        }

        // empty_view acts as the area outside the panel, and a tap there closes the dialog.
        rootView.findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    View.OnClickListener selectRateListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // An untagged button, whose rate was not in the list, falls through and only
            // dismisses.
            if (onSwitchRateListener != null && v.getTag() != null) {
                int position = (Integer) v.getTag();
                onSwitchRateListener.onSwitch(rateList.get(position));
            }
            dismiss();
        }
    };

    /**
     * Receives the chosen rate code exactly as it appeared in the list passed to newInstance.
     */
    public interface OnSwitchRateListener {
        void onSwitch(String rate);
    }
}

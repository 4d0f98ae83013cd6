/*
 * Shows the service agreement and privacy terms. initViews reads the whole "service.txt" asset as
 * UTF-8 text into a single TextView; if an IOException occurs, the stack trace is printed and the
 * text view keeps its layout content.
 */
package com.melsadex.join.homed.mobile.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;

import java.io.IOException;
import java.io.InputStream;

public class ServiceAgreeFragment extends BaseToolBarFragment {

    public static String TAG = ServiceAgreeFragment.class.getSimpleName();
    @Override
    protected int getLayout() {
        return R.layout.fragment_serviceagree;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleText("服务协议及隐私条款");

        try {
            InputStream is = getActivity().getAssets().open("service.txt");
            // available() is used as the size of the whole asset, and the single read below fills
            // the buffer of that size.
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Convert the buffer into a string.
            String text = new String(buffer, "UTF-8");
            TextView mText = (TextView) rootView.findViewById(R.id.service_text);
            mText.setText(text);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}

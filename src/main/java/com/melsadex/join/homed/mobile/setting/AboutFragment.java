/*
 * Runs the about screen. After the base class inflates the layout, initViews fills the version
 * label and sets the title, and initEvent makes a long press on the QR code image open a share
 * dialog. initViews has to run before initEvent, because the listener is attached to the image
 * view that initViews looks up.
 */
package com.melsadex.join.homed.mobile.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareDialog;

public class AboutFragment extends BaseToolBarFragment {

    public static String TAG = AboutFragment.class.getSimpleName();

    private TextView version;
    private ImageView mQRCode;
    @Override
    protected int getLayout() {
        return R.layout.fragment_about;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        version = (TextView) rootView.findViewById(R.id.about_version);
        mQRCode = (ImageView) rootView.findViewById(R.id.qrcode_image);
        try {
            // The label reads "<app name> v<versionName>", for example "App v1.2.0". If the
            // package lookup throws, the label keeps whatever text the layout gave it.
            version.setText(getResources().getString(R.string.app_name) + " v" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setTitleText("关于" + getResources().getString(R.string.app_name));
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mQRCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The share dialog gets a fixed promo line and an image address, plus a dialog
                // title that embeds the app name. The other arguments are passed as empty strings
                // or 0.
                PortalShareDialog shareDialog = PortalShareDialog.createDialog(getActivity().getString(R.string.app_name)+",超赞爽片看不停，快来嗨吧~~~", "http://192.168.35.100/android/AppDownload/images/pop_01.png", "", "分享"+getResources().getString(R.string.app_name)+"APP", "", 0);
                shareDialog.show(getActivity().getSupportFragmentManager(), "PortalShareDialog");
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });
    }
}

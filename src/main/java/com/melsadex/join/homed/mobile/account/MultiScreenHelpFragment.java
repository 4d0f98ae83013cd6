/*
 * Shows a multi-screen help page with coloured instruction text and a header that searches for the
 * user's online set-top device. getDevice runs at view setup and on refresh taps. For a logged-in
 * user it shows a searching state, asks OnLineDeviceHelper for online devices and then switches to
 * a found or not-found state from the result. The status field records which of these states is
 * shown and gates the refresh tap.
 */
package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.OnLineDeviceHelper;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;

import java.util.List;

/**
 * 多屏小助手
 */
public class MultiScreenHelpFragment extends BaseToolBarFragment {
    public final String TAG = MultiScreenHelpFragment.class.getSimpleName();

    private TextView colorTextView;
    private TextView tvRemoteDesc;
    private ProgressBar progressBar;
    private TextView mText;
    private View flush, refresh_again;
    private String name = "";
    private int status = 0;   //0:正在搜索 1:搜索不到设备（刷新） 2:找到设备

    private View top_header;
    /**
     * Whether the search header is shown; it is true when the argument is absent.
     */
    private boolean showSearchTopHeader = true;

    /**
     * Leaves out showSearch, so initData falls back to true and the search header is shown.
     */
    public static MultiScreenHelpFragment createFragment(String name) {
        MultiScreenHelpFragment fragment = new MultiScreenHelpFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    public static MultiScreenHelpFragment createFragment(String name, boolean showSearch) {
        MultiScreenHelpFragment fragment = new MultiScreenHelpFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putBoolean("showSearch", showSearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_multiscreenhelp;
    }

    @Override
    protected void initData() {
        super.initData();
        name = getArguments().getString("name");
        showSearchTopHeader = getArguments().getBoolean("showSearch", true);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        setTitleText("多屏小助手");
        colorTextView = (TextView) rootView.findViewById(R.id.text_color);
        // Font tags give the two halves of the sentence different colours; Html.fromHtml turns the
        // markup into styled text.
        String textString = "<font  size='2' color='#F28300'>快速同步登录方式：</font>"
                + "<font  size='2' color='#333333'>打开APP“扫一扫”电视机二维码。</font>";
        colorTextView.setText(Html.fromHtml(textString));

        tvRemoteDesc = (TextView) rootView.findViewById(R.id.tv_remote_desc);
        String textDesc = "<font  size='2' color='#333333'>手机可以当做遥控器使用，</font>"
                + "<font  size='2' color='#47D222'>有按键、数字、手势、语音</font>"
                + "<font  size='2' color='#333333'>多种模式，随心所意。</font>";
        tvRemoteDesc.setText(Html.fromHtml(textDesc));

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        mText = (TextView) rootView.findViewById(R.id.top_text);
        flush = rootView.findViewById(R.id.flush);
        refresh_again = rootView.findViewById(R.id.refresh_again);
        // The refresh button starts hidden, and only noDevice makes it visible.
        refresh_again.setVisibility(View.GONE);
        TextView tvMutileTitle = (TextView) rootView.findViewById(R.id.tv_multi_title);
        tvMutileTitle.getPaint().setFakeBoldText(true);

        top_header = rootView.findViewById(R.id.top_header);
        if (showSearchTopHeader) {
            top_header.setVisibility(View.VISIBLE);
        } else {
            top_header.setVisibility(View.GONE);
        }
        getDevice();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        refresh_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Ignored while status is 0, so a search already in progress is not started again.
                if (status == 1 || status == 2) {
                    getDevice();
                }
            }
        });
    }

    private void getDevice() {
        // The search runs only for a logged-in user; otherwise nothing changes and status stays 0.
        if (Config.islogin > 0) {
            inSearchDevice();
            OnLineDeviceHelper.CheckDeviceOnline(new OnLineDeviceHelper.OnLineDeviceListenner() {
                @Override
                public void onResult(List<RespDevList.Device> devices) {
                    if (devices != null && devices.size() > 0) {
                        RespDevList.Device device = null;
                        for (RespDevList.Device dev : devices) {
                            // Keeps the last device in the list that belongs to the current user
                            // and has device type "1" or "2"; with no such device, or a null or
                            // empty list, noDevice shows the not-found state.
                            if (dev.getUser_id() == Config.user_id && ((dev.getDevice_type().equals("1")) || dev.getDevice_type().equals("2"))) {
                                device = dev;
                            }
                        }
                        if (device == null) {
                            noDevice();
                        } else {
                            haveDevice(device);
                        }
                    } else {
                        noDevice();
                    }
                }
            });
        }

    }

    private void inSearchDevice() {
        status = 0;
        progressBar.setVisibility(View.VISIBLE);
        mText.setText("正在搜索设备...");
        refresh_again.setVisibility(View.GONE);
    }

    private void noDevice() {
        status = 1;
        progressBar.setVisibility(View.GONE);
        mText.setText("暂未搜索到电视设备");
        refresh_again.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the refresh button hidden, as inSearchDevice set it, and shows the device's user name
     * and device id.
     */
    private void haveDevice(RespDevList.Device device) {
        status = 2;
        progressBar.setVisibility(View.GONE);
        mText.setText("机顶盒已上线：" + device.user_name + "  " + device.getDevice_id());
    }
}

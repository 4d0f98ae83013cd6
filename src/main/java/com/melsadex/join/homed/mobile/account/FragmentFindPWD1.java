/*
 * Runs the user-name step of password recovery, reusing the find-password layout with the SMS,
 * picture-code and request views hidden and the phone field turned into a user name field. When
 * the next button is tapped, an empty name only shows a tip; otherwise APIManager.findUser is
 * called with the name. On ret 0 the fragment_changeinfo container is replaced by FragmentFindPWD2
 * for that name and the change is added to the back stack, so pressing back returns here; any
 * other result shows a tip.
 */
package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.utils.APIManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFindPWD1 extends BaseToolBarFragment {
    TextView tv_name;

    @Override
    protected int getLayout() {
        return R.layout.activity_find_password;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleText("密码找回");
        tv_name = (TextView) rootView.findViewById(R.id.register_phone);
        tv_name.setHint("用户名");
        rootView.findViewById(R.id.sms_verification_code).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.request_verify_code).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.login_or_next)).setText("下一步");
        rootView.findViewById(R.id.login_or_next).setOnClickListener(listener);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            if (arg0.getId() == R.id.login_or_next) {

                // TextUtils.isEmpty treats an empty field as missing, but a name of only spaces
                // still goes to the server.
                if (TextUtils.isEmpty(tv_name.getText())) {
                    showTip("用户名不能为空");
                    return;
                }
                APIManager.getInstance().findUser(tv_name.getText().toString(), null, new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String content) {
                        // The response can arrive after the fragment has been detached;
                        // getActivity is then null and the response is ignored.
                        if (getActivity() == null) {
                            return;
                        }
                        if (content != null) {
                            try {
                                JSONObject obj = new JSONObject(content);
                                if (obj.getInt("ret") == 0) {
                                    // commitAllowingStateLoss lets the switch happen even after
                                    // the activity has saved its state; in that case the change is
                                    // not restored if the activity is recreated.
                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.fragment_changeinfo,
                                                    FragmentFindPWD2.getInstance(tv_name
                                                    .getText().toString()))
                                            .addToBackStack(null).commitAllowingStateLoss();
                                } else {
                                    showTip("用户名不存在");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showTip("请检查网络");
                        }
                    }
                });


            }

        }
    };

}

package com.melsadex.join.homed.mobile.utils;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * The screens' copy of the common helpers (checkInternet, checkPackage, isDebuggable), plus the
 * password strength tip.
 */
public class Utils extends com.melsadex.join.homed.utils.Utils {

	/**
	 * Shows how strong a password is in the tip view: shorter than 6 characters asks for more;
	 * otherwise one kind of character (digits, letters, others) is weak, two medium, three strong.
	 * An empty password hides the tip.
	 */
	public static void checkPwdComplexity(String pwd, TextView tip) {
		if (TextUtils.isEmpty(pwd)) {
			tip.setVisibility(View.GONE);
			return;
		}
		tip.setVisibility(View.VISIBLE);
		if (pwd.length() < 6) {
			tip.setText("密码长度至少6位");
			tip.setTextColor(Color.RED);
			return;
		}
		int kinds = 0;
		if (pwd.matches(".*[0-9].*")) kinds++;
		if (pwd.matches(".*[a-zA-Z].*")) kinds++;
		if (pwd.matches(".*[^0-9a-zA-Z].*")) kinds++;
		if (kinds <= 1) {
			tip.setText("密码强度：弱");
			tip.setTextColor(Color.RED);
		} else if (kinds == 2) {
			tip.setText("密码强度：中");
			tip.setTextColor(Color.parseColor("#FF9900"));
		} else {
			tip.setText("密码强度：强");
			tip.setTextColor(Color.parseColor("#33AA33"));
		}
	}
}

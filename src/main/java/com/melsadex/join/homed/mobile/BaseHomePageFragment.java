package com.melsadex.join.homed.mobile;

import android.content.Context;

import com.melsadex.join.homed.mobile.media.BaseChannelFragment;
import com.melsadex.join.homed.utils.ToastUtils;

/**
 * Base of the home pages (recommend, program types). Like the channel pages they load their data
 * once they are made and shown (BaseChannelFragment); each page shows its own loading state.
 */
public abstract class BaseHomePageFragment extends BaseChannelFragment {
	protected Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	protected void showToast(String text) {
		ToastUtils.toastShow(context, text);
	}

	protected abstract void showLoadingDialog();

	protected abstract void hideLoadingDialog();

	protected abstract void hideLoadingDialogDelayed();
}

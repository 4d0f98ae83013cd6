/*
 * Lets the user preview one of fourteen theme colors from a horizontally paged strip of swatches
 * and then commit the choice. onCreateView seeds currentSelectedColor from Config.currentTheme,
 * and initUI wires up the title bar, the pager and a preview row of icon tabs. Tapping a swatch
 * calls onSelectColor, which moves the check mark, recolors the preview title and first tab, and
 * refreshes the adapter. The confirm button is the only path that commits the choice: it updates
 * Config, stores the color through AppThemeHelper, sends it to the server, saves SharedPreferences
 * and leaves the screen.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.AppThemeHelper;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.widget.ImageIconWithTextView;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

public class ThemeSetFragment extends BaseFragment {

	public static String TAG = ThemeSetFragment.class.getSimpleName();
	/**
	 * THEME_COLOR and drawableResId are both indexed by theme position, so they must keep the same
	 * order and length. getCount uses THEME_COLOR.length, so a shorter drawableResId would throw
	 * in instantiateItem.
	 */
	public static final int[] THEME_COLOR = {R.color.homed_theme0, R.color.homed_theme1, R.color.homed_theme2, R.color.homed_theme3, R.color.homed_theme4, R.color.homed_theme5, R.color.homed_theme6, R.color.homed_theme7, R.color.homed_theme8, R.color.homed_theme9, R.color.homed_theme10, R.color.homed_theme11, R.color.homed_theme12, R.color.homed_theme13};
	public static final int[] drawableResId = {R.drawable.background_textview_theme_0, R.drawable.background_textview_theme_1, R.drawable.background_textview_theme_2, R.drawable.background_textview_theme_3, R.drawable.background_textview_theme_4, R.drawable.background_textview_theme_5, R.drawable.background_textview_theme_6, R.drawable.background_textview_theme_7, R.drawable.background_textview_theme_8, R.drawable.background_textview_theme_9, R.drawable.background_textview_theme_10, R.drawable.background_textview_theme_11, R.drawable.background_textview_theme_12, R.drawable.background_textview_theme_13};

	private TextView title;
	/**
	 * Index into THEME_COLOR of the swatch picked on screen. It differs from Config.currentTheme
	 * until the confirm button commits it.
	 */
	private int currentSelectedColor;

	ThemeAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_account_set_theme, container, false);
		// Starting from the applied theme means the confirm handler sees no change until a
		// different swatch is tapped.
		currentSelectedColor = Config.currentTheme;
		initUI(root);
		return root;
	}

	private ViewPager mViewPage;

	private void initUI(View v) {
		TextView back = (TextView) v.findViewById(R.id.title_back);
		back.setText("取消");
		back.setTextSize(15);
		((TextView) v.findViewById(R.id.title_text)).setText("手机换肤");
		TextView right = (TextView) v.findViewById(R.id.title_right);
		right.setText("完成");
		right.setVisibility(View.VISIBLE);
		right.setTextSize(15);

		mViewPage = (ViewPager) v.findViewById(R.id.theme_viewpager);

		mViewPage.setAdapter(mAdapter = new ThemeAdapter());
		title = (TextView) v.findViewById(R.id.changetitle);
		title.setBackgroundColor(getResources().getColor(Config.currentThemeColorId));

		names = getResources().getStringArray(R.array.portal_categories);

		textViews = new ArrayList<ImageIconWithTextView>();
		textViews.add((ImageIconWithTextView) v.findViewById(R.id.titlebar_textview1));
		textViews.add((ImageIconWithTextView) v.findViewById(R.id.titlebar_textview2));
		textViews.add((ImageIconWithTextView) v.findViewById(R.id.titlebar_textview3));
		textViews.add((ImageIconWithTextView) v.findViewById(R.id.titlebar_textview4));
		textViews.add((ImageIconWithTextView) v.findViewById(R.id.titlebar_textview5));
		// The loop runs over names.length, but only five tab views are collected.
		// portal_categories must therefore have at most five entries, and MainActivity.ICONS must
		// have at least as many entries as names.
		for (int i = 0; i < names.length; i++) {
			textViews.get(i).setText(names[i]);
			textViews.get(i).setTextSize(18,11);
			textViews.get(i).setPadding(1);
			textViews.get(i).setIcon(MainActivity.ICONS[i]);
			textViews.get(i).setSelected(false);
		}
		// Only the first tab is tinted, and onSelectColor recolors that same tab when the preview
		// changes.
		textViews.get(0).setTextColor(getResources().getColor(Config.currentThemeColorId));

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});

		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// apply and persist the newly selected theme color
				if (currentSelectedColor != Config.currentTheme) {
					Config.currentTheme = currentSelectedColor;
					AppThemeHelper.storeColor(currentSelectedColor);

					// The server field takes the position plus one. For example, position 0 is
					// sent as 1.
					update("colorid", Config.currentTheme + 1);

					// save SharedPreferences
					SharedPreferences preferences = getActivity().getSharedPreferences(Config.SP_KEY_HOMED, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("current_theme", Config.currentTheme);
					editor.putInt("current_theme_color", Config.currentThemeColorId);
					editor.commit();

					getActivity().onBackPressed();
				}
			}
		});

	}

	/**
	 * Sends one user-info field as a string. A tip is shown when the response is null or its ret
	 * is nonzero, and success is silent. The call is not awaited, so the confirm handler goes back
	 * before the reply arrives.
	 */
	public void update(String fieldName, long fieldValue) {
		APIManager.getInstance().updateUserInfo(fieldName, "" + fieldValue, null,
				BaseResponse.class, new ServiceHelper.ResponseHandlerT<BaseResponse>() {
					@Override
					public void onResponse(boolean result, BaseResponse obj) {
						if (obj == null) {
							showTip("修改失败！");
							return;
						}
						if (obj.ret != 0) {
							showTip("修改失败！");
						}
					}
				});
	}

	private void onSelectColor(int colorPosition) {
		// Returning early on a re-tap keeps the check mark from being hidden on the already
		// selected swatch.
		if (colorPosition == currentSelectedColor)
			return;

		// get TextView by this tag;
		TextView v = (TextView) mViewPage.findViewWithTag(colorPosition);
		TextView currV = (TextView) mViewPage.findViewWithTag(currentSelectedColor);

		if (v != null) v.setVisibility(View.VISIBLE);
		if (currV != null) currV.setVisibility(View.GONE);

		currentSelectedColor = colorPosition;
		title.setBackgroundColor(getResources().getColor(THEME_COLOR[colorPosition]));
		textViews.get(0).setTextColor(getResources().getColor(THEME_COLOR[colorPosition]));

		// PagerAdapter's default getItemPosition keeps existing pages, so the tag toggles above
		// update the visible marks. Pages built later read currentSelectedColor in
		// instantiateItem.
		mAdapter.notifyDataSetChanged();
	}

	String[] names;
	List<ImageIconWithTextView> textViews;

	/**
	 * Each page takes a fifth of the pager width, so five swatches show at once. The page object
	 * is the inflated view itself, which is why isViewFromObject compares identity.
	 */
	class ThemeAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return THEME_COLOR.length;
		}

		@Override
		public float getPageWidth(int position) {
			return .2f;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View v = LayoutInflater.from(container.getContext()).inflate(R.layout.list_item_set_theme, container, false);
			TextView tv = (TextView) v.findViewById(R.id.color);
			TextView select = (TextView) v.findViewById(R.id.select);
			Icon.applyTypeface(select);
			if (currentSelectedColor == position) {
				select.setVisibility(View.VISIBLE);
			} else {
				select.setVisibility(View.GONE);
			}
			// The tag is an autoboxed Integer. findViewWithTag compares tags with equals, so
			// onSelectColor's int lookups match it.
			select.setTag(position);
			tv.setBackgroundResource(drawableResId[position]);
			if (position == 0) {
				tv.setText("官方\n默认");
			}

			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSelectColor(position);
				}
			});

			container.addView(v, 0);
			return v;
		}
	}
}

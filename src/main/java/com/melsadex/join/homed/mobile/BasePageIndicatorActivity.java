/*
 * Activity base for page-indicator screens that replaces the theme with a page-indicator style
 * picked from Config.currentTheme.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;

import com.melsadex.join.homed.Config;

public class BasePageIndicatorActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The super call already ran AppThemeHelper.setTheme, so the setTheme call below takes
		// effect after it.
		super.onCreate(savedInstanceState);
		// Values 1 to 13 pick the matching numbered style, for example 5 gives
		// Theme_PageIndicatorDefaults5; 0, negative values and anything above 13 fall to the
		// unnumbered default.
		switch (Config.currentTheme)
		{
			case 1:
				setTheme(R.style.Theme_PageIndicatorDefaults1);
				break;
			case 2:
				setTheme(R.style.Theme_PageIndicatorDefaults2);
				break;
			case 3:
				setTheme(R.style.Theme_PageIndicatorDefaults3);
				break;
			case 4:
				setTheme(R.style.Theme_PageIndicatorDefaults4);
				break;
			case 5:
				setTheme(R.style.Theme_PageIndicatorDefaults5);
				break;
			case 6:
				setTheme(R.style.Theme_PageIndicatorDefaults6);
				break;
			case 7:
				setTheme(R.style.Theme_PageIndicatorDefaults7);
				break;
			case 8:
				setTheme(R.style.Theme_PageIndicatorDefaults8);
				break;
			case 9:
				setTheme(R.style.Theme_PageIndicatorDefaults9);
				break;
			case 10:
				setTheme(R.style.Theme_PageIndicatorDefaults10);
				break;
			case 11:
				setTheme(R.style.Theme_PageIndicatorDefaults11);
				break;
			case 12:
				setTheme(R.style.Theme_PageIndicatorDefaults12);
				break;
			case 13:
				setTheme(R.style.Theme_PageIndicatorDefaults13);
				break;
			default:
				setTheme(R.style.Theme_PageIndicatorDefaults);
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
}

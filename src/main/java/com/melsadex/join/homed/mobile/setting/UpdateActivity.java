/*
 * Checks for a newer app build and offers it. onResume reads the "update" extra: true shows the
 * result at once, and false runs UpdateHelper.checkUpdate, whose listener stores the download
 * address in showUpdate and the yes/no answer in onResult before calling showData. hasNewVer and
 * latestVersionApkAddress are shared between that listener and the button, which downloads only
 * when both are set and otherwise starts another check. Because onResume runs on each return to
 * the screen, the check or display repeats every time.
 */
package com.melsadex.join.homed.mobile.setting;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.UpdateInfo;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.update.UpdateHelper;

public class UpdateActivity extends BaseToolBarActivity {
	private ProgressBar progressBar;
	private WebView webView;
	private View loadingView;
	private View resultView;
	private Button button;
	private TextView updateVersion;
	/**
	 * Set from the intent extra on each resume and from each check result; it decides both what
	 * showData displays and what the button does.
	 */
	private boolean hasNewVer;
	private String latestVersionApkAddress;

	@Override
	protected int getLayout() {
		return R.layout.activity_update;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setTitleText("检查更新");
		progressBar = (ProgressBar) findViewById(R.id.update_progress);
		progressBar.setVisibility(View.GONE);
		setUpWebView();
		button = (Button) findViewById(R.id.update_button); 
		updateVersion = (TextView) findViewById(R.id.updateversion); 

		button.setText("更新");
		button.setEnabled(true);
		loadingView = findViewById(R.id.view_loading);
		resultView = findViewById(R.id.view_result);
		
		
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: when opened with update=true, showData shows the new-version page but
				// no address has been stored yet, so the first tap runs loadData; a later tap,
				// after showUpdate supplied a URL, downloads.
				if (hasNewVer && !TextUtils.isEmpty(latestVersionApkAddress)) {
					UpdateHelper.downloadApk(getApplicationContext(),latestVersionApkAddress);
				} else {
					loadData();
				}
			}
		});
	}

	
	private void setUpWebView() {
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (Build.VERSION.SDK_INT < 17) {
			// older platforms expose the search box JS bridge; remove it
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		// webview处理
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden at 100 and otherwise shown with the current value, so it
				// follows each page load, including the one started in showData.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	private void loadData() {
		button.setText("正在检查更新");
		// The button stays disabled until showData enables it again, which blocks a second check
		// while one is running.
		button.setEnabled(false);
		UpdateHelper.checkUpdate(getApplicationContext(),false,Config.APP_SOURCE,new UpdateHelper.UpdateResultListenner() {
			
			@Override
			public void onResult(boolean result) {
				// If showUpdate was never called or received null, the address stays empty and the
				// button falls back to checking again.
				hasNewVer = result;
				showData();
			}

			@Override 
			public void showUpdate(UpdateInfo.storeVersion update) {
				if (update != null) {
					latestVersionApkAddress = update.getUrl();
				}
			}
		});
	}
	
	private void showData() {
		System.out.println("loadData,hasNewVer:" +hasNewVer);
		if (hasNewVer) {
			// The cache is cleared first so the release page is fetched fresh rather than shown
			// from an earlier visit.
			webView.clearCache(true);
			webView.loadUrl(UpdateHelper.UPDATE_HOST + "website/index.htm");
			loadingView.setVisibility(View.INVISIBLE);
			resultView.setVisibility(View.INVISIBLE);
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			button.setText("更新");
			button.setEnabled(true);
		} else {
			loadingView.setVisibility(View.INVISIBLE);
			resultView.setVisibility(View.VISIBLE);
			
			try {
				// If the package lookup throws, the version text is left as it was.
				updateVersion.setText("v" +getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			webView.setVisibility(View.INVISIBLE);
			button.setText("检查更新");
			button.setEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		hasNewVer = getIntent().getBooleanExtra("update", false);
		if (hasNewVer) {
			showData();
		} else {
			loadData();
		}
	}
}

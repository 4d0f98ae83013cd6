/*
 * Home toolbar with a search box, a history button and a "more" button that opens a popup menu.
 * The search box never takes typed input: releasing a touch on it opens the search screen with its
 * current hint, as the search icon does. The menu is rebuilt each time it opens and dims the host
 * window until dismissed. Entries that need login, when the user is not logged in, ask the
 * registered ToolBarListener for a login dialog. A dot on "more" and on the upload entry remains
 * until upload is opened once.
 */
package com.melsadex.join.homed.mobile.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.widget.ArrayAdapter;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.js.WebViewActivity;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.remote.RemoteControlActivity;
import com.melsadex.join.homed.mobile.search.SearchActivity_2;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.homed.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class ToolsBarView_3 extends LinearLayout implements View.OnClickListener{
	/**
	 * Preferences key set to true once the upload entry is opened; while it is unset, eligible
	 * users see the dot.
	 */
	public static final String SIGN="hasClickNew";
	private ListViewAdaptWidth mMenuListView;
	ImageView search_icon, history_record, more_icon, homed_logo;
	LinearLayout search_layout;
	EditText input;
	TextView more_dot;
	ImageView search_icon_outside;
	private PopupWindow popupWindow ;
	List<MenuItem> menuItemList;
	View toolbar;
	public ToolsBarView_3(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		toolbar = LayoutInflater.from(context).inflate(R.layout.toolbar_home_2, this, true);
		// Background follows the theme colour id currently held in Config.
		setBackgroundColor(getResources().getColor(Config.currentThemeColorId));
		search_layout = (LinearLayout) findViewById(R.id.search_layout);
		search_layout.setVisibility(View.VISIBLE);
		search_icon = (ImageView) findViewById(R.id.icon_search);
		homed_logo = (ImageView) findViewById(R.id.actionbar_smallTitle);
		input = (EditText) findViewById(R.id.text_input);
		history_record = (ImageView) findViewById(R.id.icon_history);
		more_icon = (ImageView) findViewById(R.id.icon_more);
		search_icon_outside = (ImageView) findViewById(R.id.icon_search_outside);
		// Hidden at start; its click opens search the same way the inner icon does.
		search_icon_outside.setVisibility(View.GONE);
		more_dot = (TextView) findViewById(R.id.dot);
		// Runs once here; later changes to login state or the flag show only after updateDot is
		// called again.
		updateDot();
		search_icon.setOnClickListener(this);
		setOnTouchListener();
		history_record.setOnClickListener(this);
		search_icon_outside.setOnClickListener(this);
		more_icon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.icon_search:
			intent = new Intent(getContext(), SearchActivity_2.class);
			// Passes the box's current hint as the "hint" extra.
			intent.putExtra("hint", input.getHint());
			getContext().startActivity(intent);
			break;
		case R.id.icon_history:
			intent = new Intent(getContext(), MyHomeActivity.class);
			intent.putExtra("type", 101);
			getContext().startActivity(intent);
			break;
		case R.id.icon_more:
			// The menu is anchored below the clicked icon.
			showPopupWindow(v);
			break;
		case R.id.icon_search_outside:
			intent = new Intent(getContext(), SearchActivity_2.class);
			intent.putExtra("hint", input.getHint());
			getContext().startActivity(intent);
		default:
			break;
		}
		
	}
	
	private void setOnTouchListener(){
		input.setOnTouchListener(new OnTouchListener() {
			  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
            	// Only ACTION_UP opens search, and returning true consumes every event, so the
            	// EditText's own touch handling never runs and touches do not focus it.
            	switch(event.getAction()){
					case MotionEvent.ACTION_UP:
						Intent intent = new Intent(getContext(), SearchActivity_2.class);
						intent.putExtra("hint", input.getHint());
						getContext().startActivity(intent);
						break;
				}  
                return true;  
            }  
        });  
	}
	private ToolBarListener toolBarListener;
	
	public void updateDot(){
		// The dot shows only for users who pass isShowFamilyAlbum and have not yet opened upload.
		if (isShowFamilyAlbum() && !SharedPreferencesManager.getInstance(getContext(), Config.SP_KEY_SET).getValueBoolean(SIGN)){
			more_dot.setVisibility(View.VISIBLE);
		}else{
			more_dot.setVisibility(View.GONE);
		}
	}
	public void setSearchHintText(CharSequence text){
		if (input != null) {
			input.setHint(text);
		}
	}
	public static boolean isShowFamilyAlbum(){
		// True only when islogin is exactly 1 and user_identity is one of 0, 1, 2, 3 or 10.
		return (Config.islogin == 1 && (Config.user_identity == 0 ||Config.user_identity==1||Config.user_identity==2||Config.user_identity==3||Config.user_identity==10));
	}
	private void initMenuData() {
		// Rebuilt on every popup open, so login state and the upload flag are read fresh;
		// clickType values 1 to 5 select the action in MenuAdapter.
		menuItemList = new ArrayList<MenuItem>();
		menuItemList.add(new MenuItem("遥控器  ", R.drawable.ic_common_remotecontrol_v4, 1, false, true));
		menuItemList.add(new MenuItem("拉屏", R.drawable.ic_common_pullscreen_v4, 2, false, true));
		// Scanning is the only entry that works without login.
		menuItemList.add(new MenuItem("扫一扫", R.drawable.ic_common_scan, 3, false, false));
		menuItemList.add(new MenuItem("投屏", R.drawable.ic_common_projectionscreen, 4, false, true));
		if (isShowFamilyAlbum()){
			boolean isShowDot = !SharedPreferencesManager.getInstance(getContext(), Config.SP_KEY_SET).getValueBoolean(SIGN);
			// Upload is added last and only for eligible users, and carries its own dot while the
			// flag is unset.
			menuItemList.add(new MenuItem("上传", R.drawable.ic_common_upload, 5, isShowDot, true));
		}
	}

	private void showPopupWindow(View container) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = mLayoutInflater.inflate(R.layout.popupwindow_toolbar_home,null);

		mMenuListView = (ListViewAdaptWidth) menuView.findViewById(R.id.lv_home_menu);
		initMenuData();
		
		// Focusable so the popup receives key and outside-touch events; its width is corrected
		// after measuring.
		popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		mMenuListView.setAdapter(new MenuAdapter(getContext(), menuItemList));
		// Measuring with unspecified specs gives the list's natural width, which is then used as
		// the popup width.
		mMenuListView.measure(0, 0);
		popupWindow.setWidth(mMenuListView.getMeasuredWidth());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		// A transparent background drawable is set so that touches outside the popup can dismiss
		// it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    	// Dims the host window to 70% opacity; PopupDismissListener restores full opacity.
    	backgroundAlpha(0.7f);
		
		//添加pop窗口关闭事件
		popupWindow.setOnDismissListener(new PopupDismissListener());
		popupWindow.getContentView().measure(0, 0);
		int offsetX = popupWindow.getContentView().getMeasuredWidth();

		// Horizontal offset from the anchor. The popup width is divided by 9 with integer division
		// before scaling, e.g. width 360 and content width 360 give 40*5.5-360=-140, shifting the
		// menu 140 px left.
		int xPos = (int) ((popupWindow.getWidth() / 9) * 5.5- offsetX);
		// Shown 4 px below the anchor.
		popupWindow.showAsDropDown(container, xPos, 4);	
	}
	
	public void backgroundAlpha(float bgAlpha)
	{
		// Requires the view to be hosted in an Activity context; the cast fails otherwise.
		WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		((Activity) getContext()).getWindow().setAttributes(lp);
	}
	
	//添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
	private class PopupDismissListener implements PopupWindow.OnDismissListener {
	
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
		
	}
	
	/**
	 * Login prompting is delegated; with no listener registered, the click does nothing more.
	 */
	private void showLoginDialog(){
		if (toolBarListener != null) {
			toolBarListener.onLoginDialogShow();
		}
	}
	/**
	 * One popup entry: display text, icon resource, the action code MenuAdapter switches on,
	 * whether its dot shows, and whether it requires login.
	 */
	private class MenuItem {
		String name;
		int icon;
		int clickType;
		boolean showDot;
		boolean needLogin;

		public MenuItem(String name, int icon, int clickType, boolean showDot, boolean needLogin) {
			this.name = name;
			this.icon = icon;
			this.clickType = clickType;
			this.showDot = showDot;
			this.needLogin = needLogin;
		}

	}
	public interface ToolBarListener {
		void onLoginDialogShow();
	}
	
	private class MenuAdapter extends ArrayAdapter<MenuItem> {

		public MenuAdapter(Context context, List<MenuItem> menuItems) {
			super(context, 0, menuItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows; every child view is set again below, so nothing carries over
			// from a previous position.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_menu, parent,
						false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.text);
			ImageView iv = (ImageView) convertView.findViewById(R.id.icon);
			TextView dot = (TextView) convertView.findViewById(R.id.dot);

			final MenuItem item = getItem(position);

			tv.setText(item.name);
			iv.setImageResource(item.icon);
			if (item.showDot) {
				dot.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the dot's space, so rows with and without a dot line up.
				dot.setVisibility(View.INVISIBLE);
			}

			// A new listener on each bind captures this row's item, because recycled rows change
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it;
					// The popup is dismissed first, which also restores window opacity, before any
					// action or login prompt.
					popupWindow.dismiss();
					// Login-gated entries stop here when islogin is below 1.
					if (item.needLogin && Config.islogin < 1) {
						showLoginDialog();
						return;
					}
					
					switch (item.clickType) {
					case 1:
						Intent contIntent = new Intent(getContext(), RemoteControlActivity.class);
						getContext().startActivity(contIntent);
						break;
					case 2:
						SendMessage.getInstance(getContext()).sendPullMessage(10101L);
						break;
					case 3:
						Intent intent = new Intent(getContext(), QRZbarActivity.class);
						getContext().startActivity(intent);
						break;
					case 4:
						// Started by action string; when no app handles it, the exception is
						// caught and a toast is shown instead.
						try {
							it = new Intent();
							it.setAction("cn.ipanel.dlna_android_phone.DLNAMainActivity");
							getContext().startActivity(it);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getContext(), "建设中...", Toast.LENGTH_SHORT).show();
						}
						break;
					case 5:
						// Saving the flag hides the upload dot on the next menu build and on the
						// next updateDot call.
						SharedPreferencesManager.getInstance(getContext(), Config.SP_KEY_SET).putValueBoolean(SIGN, true);
						SharedPreferencesManager.getInstance(getContext(), Config.SP_KEY_SET).saveData();
						WebViewActivity.startWebActivity(getContext(), "http://apps.vendor.example/weixin/familyPhotos/upload.html", "电视相册", false);
						break;
					case 6:
						Toast.makeText(getContext(), "建设中...", Toast.LENGTH_SHORT).show();
						break;
					}

				}
			});

			return convertView;
		}
	}
	/**
	 * Registers the receiver for login prompts; passing null turns them off.
	 */
	public void setToolBarListener(ToolBarListener _toolBarListener){
		toolBarListener = _toolBarListener;
	}
}

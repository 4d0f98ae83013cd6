/*
 * Runs the search screen. With empty input it shows a landing list of recent-search tags and a
 * ranking, while typing it shows live keyword suggestions, and a submitted keyword (by Enter,
 * history tag, suggestion tap or voice) loads a result fragment. Four regions share the space:
 * search_listview, nodata, resultFrame and phoneListView. Each path sets their visibility, and
 * onResume and onBackPressed read that visibility to decide what to reload or reset. initData
 * rebuilds mergeAdapter from history first and then from the asynchronous ranking request. The
 * isJump flag is raised around programmatic setText calls so the TextWatcher restores the landing
 * list instead of requesting suggestions.
 */
package com.melsadex.join.homed.mobile.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.MergeAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.iflytek.cloud.SpeechUtility;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.database.SearchData;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.HotKeywordResponse;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.BasePageIndicatorActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch;
import com.melsadex.join.homed.mobile.widget.AlertDialog;
import com.melsadex.join.homed.mobile.widget.AutoTagView;
import com.melsadex.join.homed.mobile.widget.GraphicVoiceInterface;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.DialogUtils;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.widget.autoscale.AutofitTextView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers this screen with ARouter under "/activity/search", so other screens open it by path
 * rather than by class.
 */
@Route(path = "/activity/search")
public class SearchActivity_2 extends BasePageIndicatorActivity {

	String TAG = this.getClass().getSimpleName();
	/**
	 * Intent extra key read in onCreate; its value replaces the default input hint both at
	 * start-up and whenever the input loses focus.
	 */
	public static final String PARAM_HINT = "hint";
	EditText input;
	TextView cancel;
	ImageView delAll;
	ImageView nodata;
	GraphicVoiceInterface g;
	ImageView icon_voice;
	ImageView icon_search;
	/** 热搜和手机匹配结果 */
	ListView search_listview;
	/**
	 * Holds SearchResultFragment_2. When it is visible, onResume and onBackPressed treat results
	 * as being on screen.
	 */
	FrameLayout resultFrame;

	Dialog loadingDialog;
	GifView loadingView;
	/**
	 * Rebuilt from the database on every showPhoneHistoryKeyword call and handed to autoTagView.
	 */
	ArrayList<Tag> tags = new ArrayList<>(); // 手机历史记录
	AutoTagView autoTagView;
	HFreeListView phoneListView; // 手机排行榜数据
	PortraitProgramAdapter phonePortraitAdapter; // 横屏
	PhoneProgramAdapter phoneProgramAdapter; // 竖屏
	/**
	 * Recreated by every initData call, so rows from an earlier build are dropped rather than
	 * appended twice.
	 */
	MergeAdapter mergeAdapter;

	/**
	 * Set by doSearch to its latest non-empty query.
	 */
	private String keyword;

	/**
	 * Kept so alertListener can dismiss the voice-failure dialog that awakeToSpeak created.
	 */
	AlertDialog alertDialog;

	private String hint;

	/**
	 * The speech utility is created before the layout, and the hint extra is read before initUI
	 * because initUI applies it to the input.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "---------------oncreate");
		super.onCreate(savedInstanceState);
		SpeechUtility.createUtility(SearchActivity_2.this, "appid=" + "YOUR_IFLYTEK_APPID");
		setContentView(R.layout.activity_search_2);

		hint = getIntent().getStringExtra(PARAM_HINT);
		initUI();
	}
	/**
	 * Picks what to reload from the region on screen. Suggestions or the no-data image rerun
	 * doSearch with the current text, a visible result frame only hides the two lists, and any
	 * other state rebuilds the landing list through initData.
	 */
	@Override
	protected void onResume() {
		Log.i(TAG, "------------onresume");
		super.onResume();
		if (search_listview.getVisibility() == View.VISIBLE || nodata.getVisibility() == View.VISIBLE) {
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			//直接再次请求一遍热搜数据
			doSearch(input.getText().toString());
		} else if (resultFrame.getVisibility() == View.VISIBLE) {
			if (search_listview != null) {
				search_listview.setVisibility(View.GONE);
			}
			if (phoneListView != null) {
				phoneListView.setVisibility(View.GONE);
			}
		} else {
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			initData();
		}
	}

	private void initUI() {
		// Finds the views, wires listeners and hides the regions. The loading dialog shown here
		// stays up until one of the response handlers or showMergedListOnly dismisses it.
		loadingView = (GifView) findViewById(R.id.loadingview);
		loadingView.setVisibility(View.GONE);
		loadingDialog = DialogUtils.createLoadingDialog(this);
		if (loadingDialog != null) {
			loadingDialog.show();
		}

		icon_voice = (ImageView) findViewById(R.id.icon_voice);
		if (icon_voice != null) {
			// Tag "1" marks the icon as the microphone and "0" as the clear button. The click
			// listener and the watcher switch on this value.
			icon_voice.setTag("1");
			icon_voice.setOnClickListener(listener);
		}
		icon_search = (ImageView) findViewById(R.id.icon_search);

		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(listener);
		input = (EditText) findViewById(R.id.text_input);

		//搜索框 hint string的大小，最后要为14，这是样式
		if (!TextUtils.isEmpty(hint)) {
			input.setHint(Html.fromHtml("<font size=\"14\">" + hint + "</font>"));
		} else {
			input.setHint(Html.fromHtml("<font size=\"14\">" + "请输入" + "</font>"));
		}
		input.addTextChangedListener(watcher);
		// 回车时直接显示搜索结果
		input.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && !TextUtils.isEmpty(input.getText())) {
						InputMethodManager mInput = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						mInput.hideSoftInputFromWindow(input.getWindowToken(), 0);
						// commitAllowingStateLoss lets the transaction go through even when the
						// activity state has already been saved, where a plain commit would throw.
						getSupportFragmentManager().beginTransaction()
								.replace(R.id.my_frame_holder,
										SearchResultFragment_2.create(input.getText().toString()))
								.commitAllowingStateLoss();
						resultFrame.setVisibility(View.VISIBLE);
						search_listview.setVisibility(View.GONE);
						if (phoneListView != null) {
							phoneListView.setVisibility(View.GONE);
						}
						nodata.setVisibility(View.GONE);
						// Text made only of spaces, such as "  ", still opens results because it
						// passed the isEmpty check above, but it is not stored in history.
						if (!TextUtils.isEmpty(input.getText().toString().replaceAll(" ", ""))) {
							dbHelper.getInstance(MobileApplication.sApp)
									.insertSerachData(new SearchData(input.getText().toString()));
						}
					}
					return true;
				}
				return false;
			}
		});
		// focus改变的时候
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					input.setHint("");
				} else {
					if (!TextUtils.isEmpty(hint)) {
						input.setHint(Html.fromHtml("<font size=\"14\">" + hint + "</font>"));
					} else {
						input.setHint(Html.fromHtml("<font size=\"14\">" + "请输入" + "</font>"));
					}
				}
			}
		});

		search_listview = (ListView) findViewById(R.id.search_listview);
		search_listview.setDividerHeight(0);
		nodata = (ImageView) findViewById(R.id.nodata);
		nodata.setVisibility(View.GONE);

		// The voice view stays hidden here. awakeToSpeak drives it later, and several click
		// handlers call isAlive on it.
		g = (GraphicVoiceInterface) findViewById(R.id.voice_interface);
		if (g != null) {
			g.setVisibility(View.GONE);
		}

		resultFrame = (FrameLayout) findViewById(R.id.my_frame_holder);
		resultFrame.setVisibility(View.GONE);

		phoneListView = (HFreeListView) findViewById(R.id.hFreeListView); // 手机版本排行榜控件
		if (phoneListView != null) {
			phoneListView.setVisibility(View.GONE);
		}

	}

	/**
	 * History rows are added synchronously first and ranking rows arrive later from getRankData's
	 * callbacks, so history always sits above the hot section. phoneListView receives this adapter
	 * on getRankData's paths or through showMergedListOnly.
	 */
	public void initData() {
		mergeAdapter = new MergeAdapter();

		showPhoneHistoryKeyword();

		getRankData();

	}

	/**
	 * Asks for up to 30 suggestions for the typed text, one request per text change. For example,
	 * typing "ab" sends "a" and then "ab", and each reply rebuilds the list.
	 */
	public void searchHotKeyword(String keyword) {
		APIManager.getInstance().searchHotKeyword(keyword, "2", 1, 30, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				Log.d(TAG, "searchHotKeyword:" + content);
				if (content != null) {
					Gson gson = new GsonBuilder().create();
					HotKeywordResponse hotResponse = null;

					try {
						// A parse failure is only logged. hotResponse then stays null, no
						// suggestion list is shown and the current visibility is left as it was.
						hotResponse = gson.fromJson(content, HotKeywordResponse.class);
					} catch (Exception e) {
						e.printStackTrace();
					}


					if (hotResponse != null && hotResponse.list != null && hotResponse.list.size() > 0) {
						List<GridItemInfo> tempList = new ArrayList<>();
						for (HotKeywordResponse.HotKeyword item : hotResponse.list) {
							GridItemInfo gsi = new GridItemInfo(item.hot_keyword,1,1,true);
							tempList.add(gsi);
						}
						// The input may have been cleared while the request was in flight. In that
						// case the landing list is restored instead of showing suggestions for old
						// text.
						if (TextUtils.isEmpty(input.getText().toString())) {
							// 输入空数据
							search_listview.setVisibility(View.GONE);
							nodata.setVisibility(View.GONE);
							resultFrame.setVisibility(View.GONE);
							if (phoneListView != null) {
								phoneListView.setVisibility(View.VISIBLE);
							}
							return;
						}
						search_listview.setVisibility(View.VISIBLE);
						if (phoneListView != null) {
							phoneListView.setVisibility(View.GONE);
						}
						resultFrame.setVisibility(View.GONE);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						nodata.setVisibility(View.GONE);
						System.err.println("------------line 466");
						// The keyword passed in is the method parameter, which MyAdapter uses to
						// highlight matches inside each suggestion.
						search_listview.setAdapter(new MyAdapter(SearchActivity_2.this, tempList, keyword));
					}

					// Posted whenever a response body arrives and the type tree is loaded, even when
					// it held no suggestions.
					if (MobileApplication.sApp.root != null) {
						UserActionPoster.getInstance(SearchActivity_2.this).postSearchAction(keyword, "" + MobileApplication.sApp.root.getId(), "");
					}
				}

			}
		});
	}

	/**
	 * 热搜和级别信息 Header
	 * 
	 * @param title
	 * @param rightShow
	 * @param mergeAdapter 
	 * @return
	 */
	public MergeAdapter addHeader(String title, boolean rightShow, MergeAdapter mergeAdapter) {
		// Inflates with phoneListView as parent only for layout parameters; the view is not
		// attached there but added to the given adapter. Only the history header (rightShow true)
		// wires its delete button, which also stores it in delAll.
		View view = LayoutInflater.from(this).inflate(R.layout.home_header_search, phoneListView, false);
		view.setTag("history");
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(title);
		if (rightShow) {// 热搜 级别信息不显示删除按钮
			delAll = (ImageView) view.findViewById(R.id.delete);
			delAll.setOnClickListener(listener);
		} else {
			view.findViewById(R.id.delete).setVisibility(View.GONE);
		}
		mergeAdapter.addView(view);
		return mergeAdapter;
	}

	/**
	 * 显示历史搜索关键字
	 */
	public void showPhoneHistoryKeyword() {
		// A count of zero adds neither a header nor tags, so the landing list can start directly
		// with the hot section.
		long size = dbHelper.getInstance(this).getSearchDataCount();
		Log.d(TAG, "showPhoneHistoryKeyword:" + size);
		if (size <= 0) {
			return;
		} else {
			addHeader("历史搜索", true,mergeAdapter);
		}

		if (size >= 10) {
			long start = size - 3;
		}

		historyList.clear();
		tags.clear();

		historyList = dbHelper.getInstance(MobileApplication.sApp).getAllSearchData(10, (int) (size - 10));

		// The fetched records are reversed before numbering, so tag ids run from 1 in the reversed
		// order. Records [a, b, c] become c=1, b=2, a=3.
		Collections.reverse(historyList);
		for (int i = 0; i < historyList.size(); i++) {
			Tag tag = new Tag(i + 1, historyList.get(i).getName());
			tags.add(tag);
		}
		// A fresh tag view is inflated on each rebuild and added as a single row of mergeAdapter.
		autoTagView = (AutoTagView) LayoutInflater.from(this).inflate(R.layout.layout_auto_tag_view, null, false);
		autoTagView.removeAllViews();
		autoTagView.add(tags, true,new HistoryClickListener() {
			@Override
			public void onHistoryClick(String keyword) {
				Log.i(TAG,"点击了："+keyword);
				isJump = true;
				input.setText(keyword);
                // Puts the cursor at the end of the inserted keyword.
                input.setSelection(keyword.length());
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.my_frame_holder, SearchResultFragment_2.create(keyword))
						.commitAllowingStateLoss();
				resultFrame.setVisibility(View.VISIBLE);
				search_listview.setVisibility(View.GONE);
				phoneListView.setVisibility(View.GONE);
				nodata.setVisibility(View.GONE);
				isJump = false;
			}
		});

		autoTagView.setTag("tags");
		mergeAdapter.addView(autoTagView);
	}

	/** 热搜 搜索结果 **/
	public void doSearch(String keyword) {
		// Empty text sends no request. Otherwise up to 100 matching program names are fetched and
		// shown as plain suggestion rows.
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		this.keyword = keyword;
		APIManager.getInstance().filterSearch(this, keyword, "0", null, 1, 100, 0, null, null, null, null, null, null,
				null, SearchListObject.class, new ServiceHelper.ResponseHandlerT<SearchListObject>() {
					@Override
					public void onResponse(boolean param, SearchListObject response) {
						// A null response only dismisses the loading dialog and leaves every
						// region as it was.
						if (response != null) {
							if (response != null && response.getList() != null && response.getList().size() > 0) {
								List<GridItemInfo> tempList = new ArrayList<>();
								for (SearchListObject.SearchProgItem item : response.getList()) {
									GridItemInfo gsi = new GridItemInfo(item.getName(),1,1,true);
									tempList.add(gsi);
								}
								if (TextUtils.isEmpty(input.getText().toString())) {
									// 输入空数据
									search_listview.setVisibility(View.GONE);
									nodata.setVisibility(View.GONE);
									resultFrame.setVisibility(View.GONE);
									if (phoneListView != null) {
										phoneListView.setVisibility(View.VISIBLE);
									}
									return;
								}
								search_listview.setVisibility(View.VISIBLE);
								if (phoneListView != null) {
									phoneListView.setVisibility(View.GONE);
								}
								resultFrame.setVisibility(View.GONE);
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
								nodata.setVisibility(View.GONE);
								System.err.println("------------line 466");
								search_listview.setAdapter(new MyAdapter(SearchActivity_2.this, tempList, keyword));
							} else {
								// An empty list shows the no-data image and hides both lists and
								// the result frame.
								nodata.setVisibility(View.VISIBLE);
								if (phoneListView != null) {
									phoneListView.setVisibility(View.GONE);
								}
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
								resultFrame.setVisibility(View.GONE);
								search_listview.setVisibility(View.GONE);
							}

							if (MobileApplication.sApp.root != null) {
								UserActionPoster.getInstance(SearchActivity_2.this).postSearchAction(keyword, "" + MobileApplication.sApp.root.getId(), "");
							}
						} else {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
						}
					}
				});

	}

	private void awakeToSpeak() {
		// Hides the keyboard before listening. Non-empty recognised text follows the same path as
		// a history tap, and empty text opens the retry dialog.
		InputMethodManager mInput = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mInput.hideSoftInputFromWindow(input.getWindowToken(), 0);
		g.awakeToSpeak(new GraphicVoiceInterface.SpeakEndListener() {
			@Override
			public void onSpeakEnd(String content) {
				if (content != null && content.length() != 0) {
					isJump = true;
					input.setText(content);
                    input.setSelection(content.length());
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.my_frame_holder, SearchResultFragment_2.create(content))
							.commitAllowingStateLoss();
					resultFrame.setVisibility(View.VISIBLE);
					search_listview.setVisibility(View.GONE);
					phoneListView.setVisibility(View.GONE);
					nodata.setVisibility(View.GONE);
					isJump = false;
					icon_voice.setClickable(true);
				} else {
					alertDialog = AlertDialog.create(alertObj,alertListener);
					alertDialog.show(getSupportFragmentManager(), "alert");
				}

			}
		});
	}

	/**
	 * The same alert texts and listener are reused for every failed recognition.
	 */
	AlertDialog.AlertObj alertObj = new AlertDialog.AlertObj(
    		"未识别到相关内容", "返回", "再试一次");
	/**
	 * The right button retries. The watcher is removed while the input is cleared so that the
	 * clear neither resets the regions nor swaps the icon, and the mic stays unclickable until a
	 * retry succeeds or the user goes back.
	 */
	AlertDialog.AlertListener alertListener = new AlertDialog.AlertListener() {
		@Override
		public void onBottomRightClick() {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
            icon_voice.setClickable(false);
            input.removeTextChangedListener(watcher);
            input.setText("");
            input.addTextChangedListener(watcher);

            InputMethodManager mInput = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mInput.hideSoftInputFromWindow(input.getWindowToken(), 0);
            awakeToSpeak();
		}
		@Override
		public void onBottomLeftClick() {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
            input.clearFocus();
            icon_voice.setClickable(true);
		}
	};

	/**
	 * Drives the screen from the text. isJump or empty text shows the landing list, and any other
	 * text requests suggestions. The icon then becomes the mic (tag "1") for empty text and the
	 * clear button (tag "0") otherwise.
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			if (isJump || TextUtils.isEmpty(s.toString())) {
				if (TextUtils.isEmpty(s.toString())) {
					// The search icon is only ever made visible here, never hidden.
					icon_search.setVisibility(View.VISIBLE);
				}
				nodata.setVisibility(View.GONE);
				search_listview.setVisibility(View.GONE);
				resultFrame.setVisibility(View.GONE);
				if (phoneListView != null) {
					phoneListView.setVisibility(View.VISIBLE);
				}
			}else {
				searchHotKeyword(s.toString());
			}

			if (TextUtils.isEmpty(s.toString())) {
				icon_voice.setImageResource(R.drawable.ic_remote_control_huatong);
				icon_voice.setTag("1");
			} else {
				icon_voice.setImageResource(R.drawable.ic_login_clear);
				icon_voice.setTag("0");
			}

		}
	};

	/**
	 * Handles the cancel, voice/clear and history-delete buttons. Cancel goes through
	 * onBackPressed, so it resets the screen instead of closing it when a non-landing region is
	 * shown.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.cancel) {
				SearchActivity_2.this.onBackPressed();
			} else if (id == R.id.icon_voice) {
				if (icon_voice.getTag() != null && "1".equals(icon_voice.getTag())) {
					awakeToSpeak();
					// The tag turns "0" as listening starts, so a second tap during listening
					// takes the clear branch.
					icon_voice.setTag("0");
				} else {
					input.setText("");
					InputMethodManager mInput = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					mInput.hideSoftInputFromWindow(input.getWindowToken(), 0);
					icon_voice.setImageResource(R.drawable.ic_remote_control_huatong);
					icon_voice.setTag("1");
				}
			} else if (id == R.id.delete) {
				// Empties stored history, removes the tag views and rebuilds the landing list,
				// which then has no history header.
				dbHelper.getInstance(MobileApplication.sApp).clearSerachData();
				autoTagView.removeAllViews();
				initData();
			}

		}
	};

	/**
	 * Id is the 1-based position given in showPhoneHistoryKeyword; only the name is read in this
	 * class.
	 */
	public class Tag {
		private int id;
		private String name;

		public Tag() {

		}

		public Tag(int id, String name) {
			super();
			this.id = id;
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * View holder stored in a row's tag. Each adapter fills only the fields its layout has.
	 */
	class MyView {
		TextView corner_digital;//竖屏依次的角标
		ImageView corner_icon;//横屏Vip图片角标
		ImageView poster;
		TextView name;
		TextView rank_order;//竖屏左侧显示的次序
		TextView icon_rank;//横屏角标
		TextView vip_text;//横屏vip文字角标
	}

	/**
	 * Replaced by the database result on every history rebuild.
	 */
	List<SearchData> historyList = new ArrayList<SearchData>();
	/**
	 * Set true just before a programmatic setText and false right after. While it is true,
	 * afterTextChanged shows the landing list instead of firing a suggestion request.
	 */
	boolean isJump = false; // 是否跳转 afterTextChange 的消息 请注意！！！
	/**
	 * Suggestion rows. The keyword given at construction decides whether names are highlighted.
	 */
	class MyAdapter extends ArrayAdapter<GridItemInfo> {

		String keyword;
		public MyAdapter(Activity ctx, List<GridItemInfo> items,String keyword) {
			super(ctx, 0, items);
			this.keyword = keyword;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused, so the text and click listener are set on every bind to match the
			// current item.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weighgridlayout_textview,
						parent, false);
			}
			convertView.findViewById(R.id.lastdivider).setVisibility(View.GONE);
			final GridItemInfo currentElement = getItem(position);
            AutofitTextView name = (AutofitTextView) convertView.findViewById(R.id.textview);
            name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            name.setBackgroundColor(getResources().getColor(R.color.transparent));
			if (!TextUtils.isEmpty(keyword)) {
				name.setText(getColorName(currentElement.name));
			}else {
				name.setText(Html.fromHtml("<font " + " color='" + "#000000" + "'>" + currentElement.name + "</font>"));
			}
			// Tapping a suggestion stores its non-blank name, loads results and fills the input.
			// The visibility lines come after setText because the watcher, under isJump, has just
			// shown the landing list.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG,"立即搜索");
					SearchData data = new SearchData();
					data.setName(currentElement.name);
					if (!TextUtils.isEmpty(data.getName().replaceAll(" ", ""))) {
						dbHelper.getInstance(MobileApplication.sApp).insertSerachData(data);
					}
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.my_frame_holder, SearchResultFragment_2.create(currentElement.name))
							.commitAllowingStateLoss();
					isJump = true;
					input.clearFocus();
                    input.setText(currentElement.name);
					resultFrame.setVisibility(View.VISIBLE);
					search_listview.setVisibility(View.GONE);
					if (phoneListView != null) {
						phoneListView.setVisibility(View.GONE);
					}
					nodata.setVisibility(View.GONE);
					isJump = false;
				}});
			return convertView;
		}

		/**
		 * Builds HTML that colours each occurrence of keyword in the theme colour and every other
		 * character black. It slides a window of keyword.length() over name; after a match, i
		 * jumps past it. Example: name "xaby", keyword "ab": 'x' is black, "ab" is coloured, and
		 * at i == 2, the last window start, the tail "y" is appended and the loop ends. A name
		 * shorter than the keyword is shown all black.
		 */
		private CharSequence getColorName(String name) {
			String c = "";
			if (!TextUtils.isEmpty(keyword) && name.length() >= keyword.length()) {
				for (int i = 0; i < name.length() - keyword.length()+1; i++) {
					String s = name.subSequence(i, keyword.length()+i).toString();
					int num=0;
					if (s.equals(keyword) || isMatch(keyword,s)) {
						c += "<font " + " color='"
                                + getResources().getColor(Config.currentThemeColorId) + "'>" + s.toString()
                                + "</font>";
						num = keyword.length()-1;
						i+=num;
					} else {
						c += "<font " + " color='" + "#000000" + "'>"
								+ name.substring(i, i+1) + "</font>";
					}

					// Runs after either branch. When a match ends on the last character, the tail
					// is empty: for "xab" with keyword "ab", i becomes 2 after the match and
					// substring(3, 3) adds nothing.
					if (i >= name.length() - keyword.length()) {
						c += "<font " + " color='" + "#000000" + "'>"
								+ name.substring(i+1, name.length()) + "</font>";
						break;
					}
				}
				return Html.fromHtml(c);
			}else {
				return Html.fromHtml("<font " + " color='" + "#000000" + "'>" + name + "</font>");
			}

		}

		/**
		 * The upper-case comparison makes matching case-insensitive, so "AB" in a name is
		 * highlighted for keyword "ab".
		 */
		public boolean isMatch(String k, String s){
			return (s.toUpperCase().equals(k.toUpperCase()) || s.toLowerCase().equals(k.toUpperCase())) ;
		}
	}

	/** 级别排行榜 Data 的数据对象 */
	class PortraitProgramAdapter extends ArrayAdapter<RecommendData.RecommendInfo> {
		int resourceId;

		public PortraitProgramAdapter(Context context, int resource, List<RecommendData.RecommendInfo> objects) {
			super(context, resource, objects);
			resourceId = resource;
		}
		/**
		 * Replaces all items and refreshes. getRankData calls it after the adapter is attached, so
		 * the grid fills in place.
		 */
		public void setItem(List<RecommendData.RecommendInfo> objects) {
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}
		private boolean showCorner = false;

		public void setCornerShow(Boolean b) {
			showCorner = b;
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MyView myView;
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchActivity_2.this).inflate(resourceId, parent, false);
				myView = new MyView();
				myView.name = (TextView) convertView.findViewById(R.id.program_name);
				myView.poster = (ImageView) convertView.findViewById(R.id.program_poster);
				myView.corner_icon = (ImageView) convertView.findViewById(R.id.corner_icon);
				myView.corner_icon.setVisibility(View.VISIBLE);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}

			final RecommendData.RecommendInfo data = getItem(position);
			myView.name.setText(data.getName());
			// The poster is requested only when a URL is present; the image fetcher loads it into
			// the view without an animation.
			if (data.getPoster_list() != null && !TextUtils.isEmpty(data.getPoster_list().getPostUrl())) {
				// 无加载动画的图片加载逻辑
				SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(
						data.getPoster_list().getFitPostUrl("160x200"), myView.poster);
			}

			// Opens the item and stops any voice session still running.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handlerItemClick(data);
					if (g.isAlive()) {
						g.stopSpeak();
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * List rows for ranked items from the fourth onward, added to mergeAdapter directly below the
	 * grid.
	 */
	class PhoneProgramAdapter extends ArrayAdapter<RecommendData.RecommendInfo> {

		public PhoneProgramAdapter(Context context, List<RecommendData.RecommendInfo> objects) {
			super(context, 0, objects);
		}
		public void setItem(List<RecommendData.RecommendInfo> objects) {
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}
		private boolean showCorner = false;

		public void setCornerShow(Boolean b) {
			showCorner = b;
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MyView myView;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rank, parent, false);
				myView = new MyView();
				myView.name = (TextView) convertView.findViewById(R.id.program_name);
				myView.rank_order = (TextView) convertView.findViewById(R.id.rank_order);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}

			final RecommendData.RecommendInfo data = getItem(position);
			// The background is reset on each bind before it is tinted by position. Position 0
			// gets the full theme colour, 1 gets alpha 150, 2 gets alpha 50, and later rows are
			// grey.
			myView.rank_order.setBackgroundResource(R.drawable.bg_item_rank);
				GradientDrawable dg = (GradientDrawable) myView.rank_order.getBackground();
				if (position == 0) {
					dg.setColor(getResources().getColor( Config.currentThemeColorId));
				} else if (position ==1) {
					dg.setColor(getResources().getColor( Config.currentThemeColorId));
					dg.setAlpha(150);
				} else if (position == 2) {
					dg.setColor(getResources().getColor( Config.currentThemeColorId));
					dg.setAlpha(50);
				} else {
					dg.setColor(Color.parseColor("#CACACA"));
				}
				// Position 0 here is the fourth ranked item overall, so it shows "4", and position
				// 5 shows "9".
				myView.rank_order.setText(""+ ( position + 4));

			myView.name.setText(data.getName());

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handlerItemClick(data);
					if (g.isAlive()) {
						g.stopSpeak();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Without a loaded type tree or a series label, only the history part is shown. Otherwise
	 * content type 0 asks for the top recommendation and any other type asks for that type's
	 * recommendation. Both callbacks build the same rows.
	 */
	private void getRankData() {
		if (MobileApplication.sApp.root == null || MobileApplication.sApp.root.getChildren() == null || MobileApplication.sApp.root.getChildren().size() <= 0 ) {
			showMergedListOnly();
			return;
		}
		TypeListObject.TypeChildren children = BaseApplication.getTypeChildrenByLabelPosition(Config.LABEL_SERIES);
		if (children == null) {
			showMergedListOnly();
			return;
		}
		if (children.getContentType() == 0) {
			APIManager.getInstance().getTopRecommend("0", "30", new JSONApiHelper.StringResponseListener() {
				@Override
				public void onResponse(String content) {
					if (content != null) {
						Gson gson = new GsonBuilder().create();
						RecommendData response = gson.fromJson(content, RecommendData.class);
						if (response.getRecommendList() != null && response.getRecommendList().size() > 0) {
							addHeader("热门搜索", false, mergeAdapter);
							// This local grid shadows the voice view field g within the callback.
							GridView g = new GridView(SearchActivity_2.this);
							g.setNumColumns(3);
							g.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
							phonePortraitAdapter = new PortraitProgramAdapter(SearchActivity_2.this, R.layout.grid_item_rank, new ArrayList<RecommendData.RecommendInfo>());
							g.setAdapter(phonePortraitAdapter);
							mergeAdapter.addView(g);//排行榜横屏显示（前三项）
							mergeAdapter.addAdapter(phoneProgramAdapter = new PhoneProgramAdapter(SearchActivity_2.this, new ArrayList<RecommendData.RecommendInfo>()));//序列等竖版显示（第四项开始）
							phoneProgramAdapter.setCornerShow(true);
							// The adapter is attached before items are set, and setItem's notify
							// then fills the rows.
							phoneListView.setAdapter(mergeAdapter);
							mergeAdapter.notifyDataSetChanged();
							List<RecommendData.RecommendInfo> infoList = response.getRecommendList().get(0).getRecommendInfoList();
							int length = infoList.size();
							// Ten items put three in the grid and seven in the list, ranked 4 to
							// 10. Three or fewer all go into the grid.
							if (length > 3) {
								phonePortraitAdapter.setItem(infoList.subList(0, 3));
								phoneProgramAdapter.setItem(infoList.subList(3, length));
							}else{
								phonePortraitAdapter.setItem(infoList.subList(0, length));
							}
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							search_listview.setVisibility(View.GONE);
							phoneListView.setVisibility(View.VISIBLE);
							InputMethodManager mInput = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							mInput.hideSoftInputFromWindow(input.getWindowToken(), 0);
						} else {
							// Without a recommendation list, the landing list shows only the
							// history section that initData added.
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							phoneListView.setAdapter(mergeAdapter);
							search_listview.setVisibility(View.GONE);
							phoneListView.setVisibility(View.VISIBLE);
						}
					} else {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						phoneListView.setAdapter(mergeAdapter);
						search_listview.setVisibility(View.GONE);
						phoneListView.setVisibility(View.VISIBLE);
					}

				}
			});
		} else {

			APIManager.getInstance().getContentRecommend("" + children.getContentType(), "30",
					new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String content) {
							Log.d(TAG, "getContentRecommend:" + content);
							if (content != null) {
								Gson gson = new GsonBuilder().create();
								RecommendData response = gson.fromJson(content, RecommendData.class);
								if (response.getRecommendList() != null && response.getRecommendList().size() > 0) {
									addHeader("热门搜索", false,mergeAdapter);
									GridView g = new GridView(SearchActivity_2.this);
									g.setNumColumns(3);
									g.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
									phonePortraitAdapter = new PortraitProgramAdapter(SearchActivity_2.this, R.layout.grid_item_rank, new ArrayList<RecommendData.RecommendInfo>());
									g.setAdapter(phonePortraitAdapter);
									mergeAdapter.addView(g);//排行榜横屏显示（前三项）
									mergeAdapter.addAdapter(phoneProgramAdapter = new PhoneProgramAdapter(SearchActivity_2.this, new ArrayList<RecommendData.RecommendInfo>()));//序列等竖版显示（第四项开始）
									phoneProgramAdapter.setCornerShow(true);
									phoneListView.setAdapter(mergeAdapter);
									mergeAdapter.notifyDataSetChanged();
									List<RecommendData.RecommendInfo> infoList = response.getRecommendList().get(0).getRecommendInfoList();
									int length = infoList.size();
									if (length > 3) {
										phonePortraitAdapter.setItem(infoList.subList(0, 3));
										phoneProgramAdapter.setItem(infoList.subList(3, length));
									}else{
										phonePortraitAdapter.setItem(infoList.subList(0, length));
									}
									if (loadingDialog != null) {
										loadingDialog.dismiss();
									}
									search_listview.setVisibility(View.GONE);
									phoneListView.setVisibility(View.VISIBLE);
									InputMethodManager mInput = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									mInput.hideSoftInputFromWindow(input.getWindowToken(), 0);
								} else {
									if (loadingDialog != null) {
										loadingDialog.dismiss();
									}
									phoneListView.setAdapter(mergeAdapter);
									search_listview.setVisibility(View.GONE);
									phoneListView.setVisibility(View.VISIBLE);
								}
							} else {
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
								phoneListView.setAdapter(mergeAdapter);
								search_listview.setVisibility(View.GONE);
								phoneListView.setVisibility(View.VISIBLE);
							}
						}
					});
		}

	}

	/**
	 * Shows whatever mergeAdapter holds so far, which is the history section alone when
	 * getRankData stops early.
	 */
	private void showMergedListOnly() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (phoneListView != null) {
			phoneListView.setAdapter(mergeAdapter);
			phoneListView.setVisibility(View.VISIBLE);
		}
		search_listview.setVisibility(View.GONE);
	}

	/**
	 * The label is the id of the type mapped from a positive content type, and an empty string
	 * otherwise. Dispatch then opens the program and asks the base class to show a login dialog
	 * when a login tip is requested.
	 */
	private void handlerItemClick(RecommendData.RecommendInfo data) {
		if (data == null) {
			return;
		}
		String topLabel = "";
		TypeListObject.TypeChildren typeChildren = null;
        if (data.getContent_type() != 0 && data.getContent_type() > 0) {
        	typeChildren = MobileApplication.getTypeChildrenByContentType(data.getContent_type());
		}

		if (typeChildren != null) {
			topLabel = "" + typeChildren.getId();
		}
		ProgramTypeDispatch.create(this, data.getType(), data.getId())
				.setSeriesId(data.getSeries_id())
				.setAnchorId(data.creater_id)
				.setRoomStatus(data.status)
				.setActionParam(23L)
				.setLabelParam(topLabel)
				.setMusicPlayItem(new MusicPlayObject.MusicPlayItem(data))
				.setOnTipCallBack(new ProgramTypeDispatch.OnTipCallBack() {
					@Override
					public void showTip(int type, boolean isLoginTip) {
						if (isLoginTip) {
                            showLoginDialog();
						}
					}
				})
				.build().start();
	}

	/**
	 * Suggestion row data. Only name is read in this class.
	 */
	public static class GridItemInfo {
		private boolean isKeyWord; //是否是搜索热词
		private int Xsize, Ysize;
		public String name;

		public GridItemInfo(String name, int Xsize, int Ysize, boolean iskeyword) {
			super();
			this.name = name;
			this.Xsize = Xsize;
			this.Ysize = Ysize;
			this.isKeyWord = iskeyword;
		}
	}

	/**
	 * Any visible suggestion, result or no-data region, or a running voice session, resets back to
	 * the landing list. Only from the landing list does back close the screen.
	 */
	@Override
	public void onBackPressed() {
		if ((search_listview != null && search_listview.getVisibility() == View.VISIBLE)
					|| (resultFrame != null && resultFrame.getVisibility() == View.VISIBLE)
					|| (nodata != null && nodata.getVisibility() == View.VISIBLE)
					|| g.isAlive()) {
			reset();
		} else {
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * Clearing the input triggers the watcher, which shows the landing list. initData then
	 * rebuilds its rows and any voice session is stopped.
	 */
	public void reset() {
		search_listview.setVisibility(View.GONE);
		resultFrame.setVisibility(View.GONE);
		nodata.setVisibility(View.GONE);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		input.setText("");
		initData();
		if (g.isAlive()) {
			g.stopSpeak();
		}

	}

	/**
	 * Passed to AutoTagView.add and called with the text of the tapped history tag.
	 */
	public interface HistoryClickListener{
	    void onHistoryClick(String keyword);
    }
}

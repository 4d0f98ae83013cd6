/*
 * Shows a full-screen popup from which the user queues videos of a series for offline download,
 * either by tapping rows or by picking a definition for a single video. The constructor inflates
 * the layout and calls initUI. initUI wires the definition picker and the task counter, then calls
 * getSeriesInfo, which resets the per-video selection map and installs one of three inner adapters
 * according to type. On a tap, each adapter passes a video id and currentRate to
 * LocalDownloadManager, checks the network when the result is 1, and increments the number shown
 * in more_count. The adapters share currentRate, selectedMap, index and more_count with the outer
 * window.
 */
package com.melsadex.join.homed.mobile.media;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.widget.ArrayAdapter;
import cn.ipanel.android.widget.BucketListAdapter;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.LocalDownloadManager;
import com.melsadex.join.homed.widget.autoscale.AutofitTextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadPopWindow extends PopupWindow 
{
	/**
	 * Values accepted as downloadType. Only DOWNLOAD_TELEPLAY is tested, so the other two values,
	 * and any other number, go through downloadMovie.
	 */
	public static final int DOWNLOAD_MOVIE   = 1;     
	public static final int DOWNLOAD_VARIETY = 2;
	public static final int DOWNLOAD_TELEPLAY = 3;
	
	/**
	 * Parallel lists: the code at index i is shown with the label at index i, and lookups go both
	 * ways through indexOf. org and normal share one label, so mapping that label back gives index
	 * 0, org. A value missing from the searched list gives -1, and get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	public static final List<String> RATE_STRING      = Arrays.asList("org", "normal", "shd", "hd", "sd", "ld");
	public static final List<String> RATE_STRING_SHOW = Arrays.asList("原画", "原画", "超清", "高清", "标清", "流畅");
	
	/**
	 * Overwritten by the constructor; it picks downloadSeries or downloadMovie in every adapter's
	 * click handler.
	 */
	int downloadType = DOWNLOAD_VARIETY;
	
	Activity mActivity;
	View mContentView;
	List<String> rateList;
	String currentRate;
	
	ImageView rate_icon;
	TextView rate_text;
	TextView more_count;
	View linear_rate;
	ListView mListView;
	MovieDownAdapter adapter;
	MovieShowAdapter movieAdapter;
	TVShowAdapter tvShowAdapter;
	/**
	 * Selects the adapter in getSeriesInfo: 3 gives the episode grid, 2 the video list, and any
	 * other value the definition list.
	 */
	int type;
	SeriesInfoListObject mSeriresInfoData;
	/**
	 * Rows whose video id equals this value are drawn in the theme color. A null or empty value
	 * turns that highlighting off.
	 */
	String currentProgramId;
	
	public DownloadPopWindow(Activity activity, List<String> rate, String currentRate, int type, int downloadType, SeriesInfoListObject mSeriresInfoData, String currentProgramId) 
	{
		super();

		mActivity = activity;
		this.rateList = rate;
		this.currentRate = currentRate;
		this.type = type;
		this.downloadType = downloadType;
		this.mSeriresInfoData = mSeriresInfoData;
		this.currentProgramId = currentProgramId;
		// Inflated with a null root, so the layout's root parameters are not applied until the
		// popup hosts it.
		mContentView = ((LayoutInflater)mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindow_download_portal, null);		
		setContentView(mContentView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		
		setOutsideTouchable(true);
		// A non-null background lets outside touches and the back key dismiss the popup on older
		// platform versions.
		setBackgroundDrawable( new BitmapDrawable() );
		setFocusable(true);
		//设置动画
		setAnimationStyle(R.style.AnimBottom);
		// Runs last because initUI looks up views inside mContentView.
		initUI();
	}
	
	
	public void initUI()
	{
		rate_icon = (ImageView)mContentView.findViewById(R.id.rate_icon);
		rate_text = (TextView)mContentView.findViewById(R.id.rate_text);
		more_count = (TextView)mContentView.findViewById(R.id.more_count);
		// Fills more_count before any click handler reads it, because those handlers parse its
		// text back into an int.
		updateDownloadCountButton();
		
		mListView = (ListView) mContentView.findViewById(R.id.listview);
		
		linear_rate = mContentView.findViewById(R.id.linear_rate);
		
		TextView shd = (TextView) mContentView.findViewById(R.id.shd);
		TextView hd = (TextView) mContentView.findViewById(R.id.hd);
		TextView sd = (TextView) mContentView.findViewById(R.id.sd);
		TextView ld = (TextView) mContentView.findViewById(R.id.ld);
		
		shd.setOnClickListener(rateSelectListenner);
		hd.setOnClickListener(rateSelectListenner);
		sd.setOnClickListener(rateSelectListenner);
		ld.setOnClickListener(rateSelectListenner);
		
		// A button's visibility changes only when its code is in rateList. Otherwise it keeps
		// whatever the layout gives it.
		if (rateList != null)
		{
			if (rateList.contains("shd")) 
				shd.setVisibility(View.VISIBLE);
			if (rateList.contains("hd")) 
				hd.setVisibility(View.VISIBLE);
			if (rateList.contains("sd")) 
				sd.setVisibility(View.VISIBLE);	
			if (rateList.contains("ld")) 
				ld.setVisibility(View.VISIBLE);
		}
		
		// The picker can be opened only when there is a choice. With zero or one rate the arrow is
		// hidden, but rate_text still shows the current value.
		if (rateList != null && rateList.size() > 1)
		{
			rate_icon.setOnClickListener(rateListenner);
			rate_text.setOnClickListener(rateListenner);
		}
		else{
			rate_icon.setVisibility(View.GONE);
		}
		
		// Requires currentRate to be one of the RATE_STRING codes, for example "hd" maps to index
		// 3 and its label. Any other value throws here.
		rate_text.setText("当前清晰度："+RATE_STRING_SHOW.get(RATE_STRING.indexOf(currentRate)));
		
		// The counter, its label and the layout view all open the home activity through the same
		// listener.
		mContentView.findViewById(R.id.more_text).setOnClickListener(listenner);
		more_count.setOnClickListener(listenner);
		mContentView.findViewById(R.id.layout).setOnClickListener(listenner);
		
		mContentView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		// Called last because it may hide rate_icon and rate_text and needs mListView already
		// looked up.
		getSeriesInfo();
	}
	
	private void getSeriesInfo()
	{
		// Requires a non-null video list. Each id is reset to false before any row is bound.
		List<SeriesInfoListObject.SeriesInfoListItem> mList = mSeriresInfoData.getVideo_list();
		for (SeriesInfoListObject.SeriesInfoListItem item : mList) 
		{
			// Every listed id gets an entry, so unboxing selectedMap.get in the adapters does not
			// meet null for these items. Duplicate ids collapse into one entry.
			selectedMap.put(item.getVideo_id(), false);
		}
		selectCount = 0;
		if (type == 3)
		{
			mListView.setDividerHeight(0);
			mListView.setAdapter(tvShowAdapter = new TVShowAdapter(mActivity, mSeriresInfoData.getVideo_list()));
		}		
		else if (type == 2)
		{
			mListView.setAdapter(movieAdapter = new MovieShowAdapter(mActivity, mSeriresInfoData.getVideo_list()));	
		}
		else{
			// The definition list replaces the rate header, so the header views are hidden and the
			// select prompt is shown instead.
			rate_icon.setVisibility(View.GONE);
			rate_text.setVisibility(View.GONE);
			mContentView.findViewById(R.id.layout).setVisibility(View.GONE);
			mContentView.findViewById(R.id.select_text).setVisibility(View.VISIBLE);
			mListView.setAdapter(adapter = new MovieDownAdapter(mActivity, rateList));	
		}
	}
	
	/**
	 * 设置下载右下角按钮的数量信息
	 */
	private void updateDownloadCountButton()
	{
		int count = 0;
		// Counts tasks that are not in status 2, which MovieDownAdapter reports as already
		// downloaded. Null entries are skipped.
		for (DownloadTask task : DownloadTaskManager.getInstance().getAllTasks())
			if (task != null && task.status != 2)
				++count;
		more_count.setText(""+count);
	}
	
	/** 添加到更多中 */
	RelativeLayout layout;
	/**
	 * Toggles the definition panel and flips the arrow image to match its new state.
	 */
	View.OnClickListener rateListenner = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if (linear_rate.getVisibility() == View.VISIBLE)
			{
				rate_icon.setImageResource(R.drawable.ic_common_down);
				linear_rate.setVisibility(View.GONE);
			}
			else{
				rate_icon.setImageResource(R.drawable.ic_common_up);
				linear_rate.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private void addToCount(View view, final SeriesInfoListObject.SeriesInfoListItem currentElement)
	{
		// The flying copy is added to this parent, so every coordinate below is measured relative
		// to it.
		layout = (RelativeLayout)mContentView.findViewById(R.id.parent);
		
		int[] parentLoc = new int[2];
	    layout.getLocationInWindow(parentLoc);
		
	    int [] startLoc = new int[2];
	    view.getLocationInWindow(startLoc);
	    
	    int [] endLoc = new int[2];
	    more_count.getLocationInWindow(endLoc);
	    
	    // Centre of the tapped view in parent coordinates, using integer halves. For example, a
	    // parent at (0,100) and a 120x120 view at (40,300) give startX 100 and startY 260.
	    float startX = startLoc[0] - parentLoc[0] + view.getWidth() / 2;
	    float startY = startLoc[1] - parentLoc[1] + view.getHeight() / 2;
	    
	    // Target is one third across the counter and level with its top. A counter at (900,1700)
	    // that is 90 wide gives toX 930 and toY 1600 with the parent above.
	    float toX = endLoc[0] - parentLoc[0] + more_count.getWidth() / 3;
	    float toY = endLoc[1] - parentLoc[1];
	    
	    final TextView text = new TextView(mActivity);
	    text.setText(currentElement.getSeries_idx());
	    GradientDrawable normor = getDrawable(0, Color.WHITE, 3, mActivity.getResources().getColor(R.color.app_line_color));
	    text.setBackground(normor);
	    text.setGravity(Gravity.CENTER);
	    text.setTextSize(16);
	    text.setPadding(20, 20, 20, 20);
	    text.setTextColor(Color.BLACK);
	    
	    // A fixed 180 by 180 pixel square holding the episode index.
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(180, 180);
	    layout.addView(text, params);
	    
	    Path path = new Path();  
        path.moveTo(startX, startY);  
        // The control point equals the start, so the curve is a straight segment. In the example
        // above its length is about 1576 pixels.
        path.quadTo(startX, startY, toX, toY);  
        
        final PathMeasure mPathMeasure = new PathMeasure(path, false);
        
        // Animates distance along the path from 0 to its full length over 500 ms. With the linear
        // interpolator, speed is constant.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // The shared mCurrentPosition is written and read in the same callback. The point
                // becomes the translation of the view's top-left corner, because the view sits at
                // the parent's origin with no layout rules.
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                text.setTranslationX(mCurrentPosition[0]);
                text.setTranslationY(mCurrentPosition[1]);
            }

        });
        valueAnimator.start();
		
        // Runs at the same time as the movement but lasts 600 ms, so the copy is removed at 500 ms
        // before it has fully faded.
        rotateyAnimRun(text);
        
        valueAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Removes the temporary copy once the path animation ends, so each tap leaves no
				// extra child in the parent.
				layout.removeView(text);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}
	
	/**
	 * Scratch buffer shared by both fly animations. getPosTan fills it on every frame.
	 */
	final float[] mCurrentPosition = new float[2];

	/**
	 * Same fly effect as addToCount, but for a full-width row showing the index and the name.
	 */
	private void addToCount2(View view, final SeriesInfoListObject.SeriesInfoListItem currentElement)
	{
		layout = (RelativeLayout)mContentView.findViewById(R.id.parent);
		
		int[] parentLoc = new int[2];
	    layout.getLocationInWindow(parentLoc);
		
	    int [] startLoc = new int[2];
	    view.getLocationInWindow(startLoc);
	    
	    int [] endLoc = new int[2];
	    more_count.getLocationInWindow(endLoc);
	    
	    // Uses getLeft, which is measured within the row's own parent, unlike startY, which is
	    // measured within the window.
	    float startX = view.getLeft();
	    float startY = startLoc[1] - parentLoc[1] + view.getHeight() / 2;
	    
	    float toX = endLoc[0] - parentLoc[0] + more_count.getWidth() / 3;
	    float toY = endLoc[1] - parentLoc[1];
	    
	    final TextView text = new TextView(mActivity);
	    text.setText(currentElement.getSeries_idx()+ "     " +currentElement.getVideo_name());
	    GradientDrawable normor = getDrawable(0, Color.WHITE, 3, mActivity.getResources().getColor(R.color.app_line_color));
	    text.setBackground(normor);
	    text.setTextSize(14);
	    text.setPadding(60, 45, 30, 45);
	    text.setTextColor(Color.BLACK);
	    
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    layout.addView(text, params);
	    
	    Path path = new Path();  
        path.moveTo(startX, startY);  
        
        // The end x equals the start x, so the row copy moves only vertically, to the counter's
        // top.
        path.quadTo(startX, startY, startX, toY);  
        
        final PathMeasure mPathMeasure = new PathMeasure(path, false);
        
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                text.setTranslationX(mCurrentPosition[0]);
                text.setTranslationY(mCurrentPosition[1]);
            }

        });
        valueAnimator.start();
		
        rotateyAnimRun(text);
        
        valueAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				layout.removeView(text);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}
	
	public void rotateyAnimRun(final View view)
    {
        // Animates rotation from 1 degree to 0 over 600 ms. The update listener reuses the same
        // value as alpha and scale, so the view shrinks and fades out while it turns.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation",new float[] {1.0F, 0.0F})
                .setDuration(600);
        anim.start();
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() 
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                view.setAlpha(cVal);
                view.setScaleX(cVal);
                view.setScaleY(cVal);
            }
        });

    }
	
	View.OnClickListener listenner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			// Opens MyHomeActivity with extra type 103, the same for every view wired to this
			// listener.
			Intent intent = new Intent(mActivity, MyHomeActivity.class);
			intent.putExtra("type", 103);
			mActivity.startActivity(intent);
		}
	};
	
	/** 选择清晰度 */
	View.OnClickListener rateSelectListenner = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The clicked view's tag is treated as a RATE_STRING code. Picking the current rate
			// returns early and leaves the panel open.
			if (currentRate.equals(v.getTag().toString()))
				return;
			currentRate = v.getTag().toString();
			// Shows the new label, then collapses the panel and resets the arrow.
			rate_text.setText("当前清晰度："+RATE_STRING_SHOW.get(RATE_STRING.indexOf(currentRate)));
			rate_icon.setImageResource(R.drawable.ic_common_down);
			linear_rate.setVisibility(View.GONE);
		}
	};	
	
	/** Selector that shows pressedDraw in the selected state and normalDraw otherwise */
	private StateListDrawable getSelector(Drawable normalDraw, Drawable pressedDraw)
	{
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDraw);
		stateListDrawable.addState(new int[0], normalDraw);
		return stateListDrawable;
	}
	
	/**
	 * Builds a plain rectangle with the given corner radius, fill color, and stroke width and
	 * color.
	 */
	private GradientDrawable getDrawable(int radius, int fillColor, int width, int strokeColor) 
	{
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(radius);
		gradientDrawable.setColor(fillColor);
		gradientDrawable.setStroke(width, strokeColor);
		return gradientDrawable;
	}
	
	/**
	 * Returns -1 when there is no active network or its type is neither mobile nor Wi-Fi, 1 for
	 * Wi-Fi, 2 for mobile, and 3 for mobile whose extra info is cmnet.
	 */
	public int GetNetype(Context context) {
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			// Every caller treats 2 and 3 the same.
			if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())) {
				netType = 3;
			} else {
				netType = 2;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 1;
		}
		return netType;
	}
	
	class TVShowAdapter extends BucketListAdapter<SeriesInfoListObject.SeriesInfoListItem>
	{
		public TVShowAdapter(Activity ctx, List<SeriesInfoListObject.SeriesInfoListItem> items) 
		{
			// Passes 5 as the second argument to BucketListAdapter, then sets the initial items.
			super(ctx, 5);
			setItems(items);
		}
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void setList(List<SeriesInfoListObject.SeriesInfoListItem> items) {
			setItems(items);
			notifyDataSetChanged();
		}
		
		@Override
		protected View getBucketElement(View convertView, final int position, final SeriesInfoListObject.SeriesInfoListItem currentElement, ViewGroup parent) 
		{
			// Reuses convertView when given one, so state set on a row can carry over to the next
			// item bound to that view.
			if (convertView == null)
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_lookback_download_new, parent, false);
			// A row is made clickable only when no download task exists for its video.
			convertView.setClickable(false);
			final TextView epizode = (TextView) convertView.findViewById(R.id.epizode);
			final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

			epizode.setText(currentElement.getSeries_idx());

			if (!TextUtils.isEmpty(currentProgramId) && currentProgramId.equals(currentElement.getVideo_id()))
			{
				epizode.setTextColor(mActivity.getResources().getColor(Config.currentThemeColorId));
				epizode.setSelected(true);
			}
			// Requires a numeric video id, otherwise parseLong throws NumberFormatException. The
			// task is read at bind time and captured for the click handler.
			final DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(currentElement.getVideo_id()));
			if (task == null)
			{
				convertView.setClickable(true);
				icon.setVisibility(View.GONE);
			}
			else if (task.status == 2)
			{
				icon.setVisibility(View.VISIBLE);
				icon.setColorFilter(mActivity.getResources().getColor(Config.currentThemeColorId));
			}
			else 
			{
				icon.setVisibility(View.VISIBLE);
				icon.setColorFilter(mActivity.getResources().getColor(Config.currentThemeColorId));
			}

			// Unboxing relies on getSeriesInfo having stored an entry for this id.
			final boolean isSelected = selectedMap.get(currentElement.getVideo_id());
			if (isSelected) {
				icon.setVisibility(View.VISIBLE);
				icon.setColorFilter(mActivity.getResources().getColor(Config.currentThemeColorId));
			}
			final View view = convertView;
			convertView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// Uses the task found at bind time, so a row that already had a task ignores
					// the tap.
					if (task != null)
						return;
					
					// index holds the last tapped position and is shared with MovieShowAdapter.
					// Tapping the same position twice in a row does nothing.
					if (index == position)
						return;
					index = position;

					// 保存到本地
					int ret = 0000;
					if (downloadType == DOWNLOAD_TELEPLAY) {
						ret = LocalDownloadManager.getInstance().downloadSeries(currentElement.getVideo_id(), currentRate);
					} else {
						ret = LocalDownloadManager.getInstance().downloadMovie(currentElement.getVideo_id(), currentRate);
					}

					// Result 1 triggers a network check. Without a network or on mobile data a
					// toast is shown and the counter is left alone. On Wi-Fi, execution falls
					// through to the increment.
					switch (ret) {
					case 1:
						int netype = GetNetype(mActivity);
						if(netype == -1){
							Toast toast = Toast.makeText(mActivity, Html.fromHtml("当前网络未连接,<Br>等待连接WiFi网络再下载"), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}else if(netype == 2||netype == 3){
							Toast toast = Toast.makeText(mActivity, Html.fromHtml("当前正使用数据流量,<Br>请连接WiFi网络再下载"), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}
						break;
					case 100:
						// Result 100 flies the episode number toward the counter.
						addToCount(view, currentElement);
						break;
					default:
						break;
					}
					
					// Every result that reaches here increments the counter, for example "4"
					// becomes "5". This needs more_count to hold a valid integer.
					int count = Integer.parseInt(more_count.getText().toString());
					count++;
					more_count.setText(""+count);
					
					// Flips the stored flag and rebinds the rows, so the tapped row now shows the
					// tinted icon.
					selectedMap.put(currentElement.getVideo_id(), !isSelected);
					notifyDataSetChanged();
				}
			});

			return convertView;
		}
	}
	
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
    private int selectCount = 0;
    
    
	class MovieShowAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem>
	{
	    public MovieShowAdapter(Context context, List<SeriesInfoListObject.SeriesInfoListItem> objects)
	    {
	        super(context, 0, objects);
	    }

	    public void setList(List<SeriesInfoListObject.SeriesInfoListItem> items)
	    {
	        clear();
	        addAll(items);
	        notifyDataSetChanged();
	    }

	    @SuppressWarnings("deprecation")
		@Override
	    public View getView(final int position, View convertView, ViewGroup parent)
	    {
	        // Always inflates a fresh row and ignores convertView, so no state from a previous
	        // item is reused.
	        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_movie_download, parent, false);
	        convertView.setClickable(false);
	        final SeriesInfoListObject.SeriesInfoListItem current = getItem(position);
	        
	        AutofitTextView name = (AutofitTextView)convertView.findViewById(R.id.name);
	        ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
	        TextView time = ((TextView)convertView.findViewById(R.id.time));
	        
	        name.setText(current.getVideo_name());
	        
	        if (!TextUtils.isEmpty(currentProgramId) && currentProgramId.equals(current.getVideo_id()))
	        {
	        	convertView.findViewById(R.id.layout).setBackgroundColor(Color.parseColor("#F8F8F8"));
	        	name.setTextColor(mActivity.getResources().getColor(Config.currentThemeColorId));
	        	time.setTextColor(mActivity.getResources().getColor(Config.currentThemeColorId));
	        }
	        
	        final DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(current.getVideo_id()));
			if (task == null)
			{
				convertView.setClickable(true);
				// INVISIBLE keeps the icon's space, so row text stays aligned whether or not the
				// icon shows.
				icon.setVisibility(View.INVISIBLE);
			}
			else if (task.status == 2)
			{
				icon.setVisibility(View.VISIBLE);
				icon.setColorFilter(mActivity.getResources().getColor(Config.currentThemeColorId));
			}
			else 
			{
				icon.setVisibility(View.VISIBLE);
				icon.setColorFilter(mActivity.getResources().getColor(Config.currentThemeColorId));
			}
			final boolean isSelected = selectedMap.get(current.getVideo_id());
			if (isSelected) {
				icon.setVisibility(View.VISIBLE);
				icon.setColorFilter(mActivity.getResources().getColor(Config.currentThemeColorId));
			}
	        
	        // Shows the item's show-event index in the time field.
	        time.setText(current.getShowEvent_idx());
	        
	        //添加click事件
	        final View view = convertView;
	        convertView.setOnClickListener(new View.OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					if (task != null)
						return;
					
					if (index == position)
						return;
					index = position;

					// 保存到本地
					int ret = 0000;
					
					if (downloadType == DOWNLOAD_TELEPLAY) {
						ret = LocalDownloadManager.getInstance().downloadSeries(current.getVideo_id(), currentRate);
					} else {
						ret = LocalDownloadManager.getInstance().downloadMovie(current.getVideo_id(), currentRate);
					}
					
					switch (ret) 
					{
					case 1:
						int netype = GetNetype(mActivity);
						if(netype == -1){
							Toast toast = Toast.makeText(mActivity,  Html.fromHtml("当前网络未连接,<Br>等待连接WiFi网络再下载"),Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}else if(netype == 2||netype == 3){
							Toast toast = Toast.makeText(mActivity,  Html.fromHtml("当前正使用数据流量,<Br>请连接WiFi网络再下载"),Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}
						break;
					case 100:
						addToCount2(view, current);
						break;
					default:
						break;
					}
					
					int count = Integer.parseInt(more_count.getText().toString());
					count++;
					more_count.setText(""+count);
					
					selectedMap.put(current.getVideo_id(), !isSelected);
					notifyDataSetChanged();
				}
			});
	        return convertView;
	    }
	}
	
	class MovieDownAdapter extends ArrayAdapter<String>
	{
	    public MovieDownAdapter(Context context, List<String> objects)
	    {
	        super(context, 0, objects);
	    }

	    public void setList(List<String> items)
	    {
	        clear();
	        addAll(items);
	        notifyDataSetChanged();
	    }

	    @SuppressWarnings("deprecation")
		@Override
	    public View getView(final int position, View convertView, ViewGroup parent)
	    {
	        // Each row is a definition label from rateList rather than a video.
	        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_movie_download, parent, false);
	        
	        convertView.setClickable(false);
	        
	        AutofitTextView name = (AutofitTextView)convertView.findViewById(R.id.name);
	        ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
	        TextView time = ((TextView)convertView.findViewById(R.id.time));
	        
	        time.setVisibility(View.GONE);
	        
	        name.setText(rateList.get(position));
	        
	        name.setGravity(Gravity.CENTER);
	        
	        // Highlights the row whose label equals the label of currentRate. For currentRate
	        // "sd", that is the row reading the label at index 4.
	        if (rateList.get(position).equals(RATE_STRING_SHOW.get(RATE_STRING.indexOf(currentRate))))
	        {
	        	convertView.findViewById(R.id.layout).setBackgroundColor(Color.parseColor("#F8F8F8"));
	        	name.setTextColor(mActivity.getResources().getColor(Config.currentThemeColorId));
	        	time.setTextColor(mActivity.getResources().getColor(Config.currentThemeColorId));
	        }
	        
	        // Every row downloads the first video of the series, so the video list must not be
	        // empty.
	        final SeriesInfoListObject.SeriesInfoListItem item = mSeriresInfoData.getVideo_list().get(0);
	        		
	        
	        // At bind time only the no-task case changes the icon. Otherwise it keeps the layout's
	        // state.
	        DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(item.getVideo_id()));
			if (task == null)
			{
				convertView.setClickable(true);
				icon.setVisibility(View.INVISIBLE);
			}
	        
	        time.setText(item.getShowEvent_idx());
	        
	        //添加click事件
	        convertView.setOnClickListener(new View.OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					// Looks the task up again at click time, so a task created since binding is
					// still detected and reported with a toast.
					DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(item.getVideo_id()));
					if (task != null)
					{
						if (task.status == 2)
							Toast.makeText(mActivity, "任务已下载", Toast.LENGTH_SHORT).show();
						else 
							Toast.makeText(mActivity, "请不要重复下载", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// 保存到本地
					currentRate = RATE_STRING.get(RATE_STRING_SHOW.indexOf(rateList.get(position)));
					int ret = 0000;
					if (downloadType == DOWNLOAD_TELEPLAY) {
						ret = LocalDownloadManager.getInstance().downloadSeries(item.getVideo_id(), currentRate);
					} else {
						ret = LocalDownloadManager.getInstance().downloadMovie(item.getVideo_id(), currentRate);
					}

					switch (ret) {
					case 1:
						int netype = GetNetype(mActivity);
						if(netype == -1){
							Toast toast = Toast.makeText(mActivity, Html.fromHtml("当前网络未连接,<Br>等待连接WiFi网络再下载"), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}else if(netype == 2||netype == 3){
							Toast toast = Toast.makeText(mActivity, Html.fromHtml("当前正使用数据流量,<Br>请连接WiFi网络再下载"), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}
						break;
					case 100:
						// Result 100 only shows a toast here, with no fly animation.
						Toast.makeText(mActivity, "成功添加至缓存列表", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
					
					int count = Integer.parseInt(more_count.getText().toString());
					count++;
					more_count.setText(""+count);
					// Closes the popup after counting, since a single video has nothing more to
					// pick.
					dismiss();
				}
			});
	        return convertView;
	    }
	}
	
	/**
	 * Starts at -1 so the first tap at any position is accepted.
	 */
	public int index = -1;
 	
	@Override
	public void showAsDropDown(View anchor) 
	{
		// On API 24 and above, the height is reset to the space below the anchor. Older versions
		// keep the MATCH_PARENT height set in the constructor.
		if (Build.VERSION.SDK_INT >= 24)
		{
			Rect visibleFrame = new Rect();
			anchor.getGlobalVisibleRect(visibleFrame);
			
			// Screen height minus the anchor's visible bottom. For example, 1920 minus 600 gives a
			// popup 1320 pixels tall.
			int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
			
			setHeight(height);
		}
		
		super.showAsDropDown(anchor);
	}
	
}

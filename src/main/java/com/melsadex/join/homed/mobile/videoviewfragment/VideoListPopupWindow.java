/*
 * Shows a full-screen popup listing the episodes of a series. It highlights the row whose id
 * matches the current video and reports a tapped row's position to a caller-supplied listener. The
 * constructor inflates the layout and wires the cancel icon and the list. It hands its list object
 * to the inner adapter, which reads rows back from the outer seriesList field. A tap dismisses the
 * popup before the callback runs, and only when a listener was given. On Android 7.0 and later,
 * showAsDropDown shrinks the height so the popup fits below its anchor.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.utils.Utils;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class VideoListPopupWindow extends PopupWindow {

	private Context ctx;
	ListView listview;
	ImageView icon_cancel;
	/**
	 * Shared by the constructor and MyAdapter.getView, which looks rows up here by position, so it
	 * must remain the same list the adapter was built with.
	 */
	ArrayList<SeriesInfoListObject.SeriesInfoListItem> seriesList;
	/**
	 * Id of the video now playing; the row whose video id equals it is drawn in the theme color,
	 * and a null value matches no row.
	 */
	String video_id;
	VideoListOnClickListener listener;
	MyAdapter myAdapter;


	public VideoListPopupWindow(Context context, List<SeriesInfoListObject.SeriesInfoListItem> _seriesList, String _video_id, VideoListOnClickListener listener)
	{
		this.ctx = context;
		// The cast requires callers to pass an ArrayList; any other List implementation throws
		// ClassCastException at this point.
		this.seriesList = (ArrayList<SeriesInfoListObject.SeriesInfoListItem>)_seriesList;
		this.video_id = _video_id;
		this.listener = listener;

		View v = LayoutInflater.from(ctx).inflate(R.layout.videolist_popupwindow, null, false);
		setContentView(v);

		icon_cancel = (ImageView)v.findViewById(R.id.icon_cancel);
		icon_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		listview = (ListView)v.findViewById(R.id.listview);

		// Full-screen size plus setFocusable(true) lets the popup take key and touch input ahead
		// of the window beneath it.
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);

		//设置动画
		this.setAnimationStyle(R.style.AnimBottom);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(0x0));

		listview.setAdapter(myAdapter = new MyAdapter(ctx, 0, seriesList));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener a tap does nothing, not even dismiss; otherwise the popup
				// closes first and the position is then handed on.
				if(listener != null)
				{
					dismiss();
					listener.onItemClick(position);
				}
			}
		});
	}


	@Override
	public void showAsDropDown(View anchor) {
		// 7.0及以上系统将高度限制为锚点下方的屏幕区域
		if (Build.VERSION.SDK_INT >= 24) {
			Rect rect = new Rect();
			anchor.getGlobalVisibleRect(rect);
			// Height left on screen below the anchor: with heightPixels 1920 and the anchor's
			// visible bottom at 600, the popup gets 1320 pixels instead of MATCH_PARENT, while
			// earlier SDKs keep the constructor's MATCH_PARENT height.
			int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
			setHeight(h);
		}
		super.showAsDropDown(anchor);
	}


	public interface VideoListOnClickListener
	{
		public void onItemClick(int position);
	}

	public class MyAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem>
	{

		public MyAdapter(Context context, int resource, List<SeriesInfoListObject.SeriesInfoListItem> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder myHolder;
			// A row is inflated only when no recycled view is offered; its holder is stored as the
			// tag so later calls skip the findViewById lookups.
			if(convertView == null)
			{
				myHolder = new MyHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.list_item_variety, parent, false);
				convertView.setPadding(0,0,0,0);
				myHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				myHolder.icon_broadcast = (ImageView) convertView.findViewById(R.id.icon_broadcast);
				myHolder.count_broadcast = (TextView) convertView.findViewById(R.id.count_broadcast);

				myHolder.item_name.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				myHolder.item_name.setMaxLines(1);
				convertView.setTag(myHolder);

				// Each new row is fixed at 50 dp tall; the params exist here because the row was
				// inflated against the list parent.
				ListView.LayoutParams lp = (ListView.LayoutParams)convertView.getLayoutParams();
				lp.height = (int) Config.dp2px(50);
				convertView.setLayoutParams(lp);
			}
			else
			{
				myHolder = (MyHolder) convertView.getTag();
			}
			SeriesInfoListObject.SeriesInfoListItem item = seriesList.get(position);
			// The show index is put before the name only when it has at least 8 characters.
			if(item.getShowEvent_idx().length() >= 8)
			{
				if(MobileApplication.isZhaoTongVersion()) {
					myHolder.item_name.setText(item.getVideo_name());
				} else {
					myHolder.item_name.setText(item.getShowEvent_idx() + item.getVideo_name());
				}
			}
			else
			{
				myHolder.item_name.setText(item.getVideo_name());
			}
			// Name, play icon and play count switch together between the theme color and the
			// default colors, so a recycled row never keeps an earlier highlight.
			if(item.getVideo_id().equals(video_id))
			{
				myHolder.item_name.setTextColor(ctx.getResources().getColor(Config.currentThemeColorId));
				myHolder.icon_broadcast.setColorFilter(ctx.getResources().getColor(Config.currentThemeColorId));
				myHolder.count_broadcast.setTextColor(ctx.getResources().getColor(Config.currentThemeColorId));
			}
			else
			{
				myHolder.item_name.setTextColor(ctx.getResources().getColor(R.color.black_textcolor));
				myHolder.icon_broadcast.setColorFilter(ctx.getResources().getColor(R.color.bg_search));
				myHolder.count_broadcast.setTextColor(ctx.getResources().getColor(R.color.bg_search));
			}
			myHolder.count_broadcast.setText(Utils.getDigitalDesc(item.times));
			return convertView;
		}

		private class MyHolder
		{
			TextView item_name, count_broadcast;
			ImageView icon_broadcast;
		}
	}

}

package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.widget.MediaController;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.homed.widget.DialogClickListener;
import com.melsadex.join.homed.widget.HFreeListView;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@Route(path = "/activity/channel/v1/player")
public class VideoView_TV extends BaseActivity {
	String label;
	Long starttime;
	String tsstarttime;
	HFreeListView mListView;
	/**
	 * Type 4 is also treated as live wherever events are highlighted or a playing event is tapped.
	 */
	int type = 1;//channel:1    ts:5
	MediaController mMediaController;
	private View remindView;
	
	private EventListObject.EventListItem eventItem = null;
	
	private enum STATE{
		movie,ad_before,ad_middle,ad_after;
	}
	
	private class PopularAdapter extends BaseAdapter {

		private List<RecommendData.RecommendInfo> programs;
		private int m=0;
		private int getProgress(RecommendData.RecommendInfo item){
			if(item.getPfInfoList() == null || item.getPfInfoList().size() == 0)
				return 0;
			long total = Long.parseLong(item.getPfInfoList().get(0).getEnd_time()) -
					Long.parseLong(item.getPfInfoList().get(0).getStart_time());
			long cur = TimeHelper.getUTCtime() -
					Long.parseLong(item.getPfInfoList().get(0).getStart_time());
			// Multiplies before dividing so integer division keeps the percentage, e.g. start
			// 1000, end 4600, now 2800 gives 1800*100/3600 = 50. Only the first pf entry is used,
			// which the list treats as the current programme.
			return (int) (cur*100/total);
		}

		public PopularAdapter(List<RecommendData.RecommendInfo> items) {
			m=0;
			this.programs = items;
		}

		public void setData(List<RecommendData.RecommendInfo> items) {
			this.programs = items;
			m=m+3;
			if(m>COLORS.length){
				m=0;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (programs == null || programs.size() <= 0)
				return 0;
			return programs.size();
		}

		@Override
		public Object getItem(int position) {
			if (programs == null || programs.size() <= 0)
				return null;
			return programs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (programs == null || programs.size() <= 0)
				return null;

			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.popular_item, parent, false);
			ImageView poster = (ImageView) view.findViewById(R.id.img);
			TextView name = (TextView) view.findViewById(R.id.program_name);
			TextView channelname = (TextView) view.findViewById(R.id.channel_name);
			TextView more = (TextView) view.findViewById(R.id.channel_more);
			View vip_text = view.findViewById(R.id.vip_text);
			ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress);
			final RecommendData.RecommendInfo data = programs.get(position);
			SharedImageFetcher.getSharedFetcher(poster.getContext()).loadImage(data.getPoster_list().getRealtimePostUrl(), poster);
			name.setText(data.getName());
			progressBar.setProgress(getProgress(data));

			if(data.getPfInfoList() != null && data.getPfInfoList().size() > 0){
				channelname.setText(data.getPfInfoList().get(0).getName());
			}else{
				channelname.setText("无节目信息");
			}

			if(data.getPfInfoList() != null && data.getPfInfoList().size() > 1){
				RecommendData.PfInfo pFinfo = data.getPfInfoList().get(1);
				// The second pf entry is the next programme, shown with its start time. Without
				// one, "00:00" is shown with a no-information label.
				more.setText(TimeHelper.getTimeString_e(Long.parseLong(pFinfo.getStart_time())) + "   " + pFinfo.getName());
			}else{
				more.setText("00:00" + "   " + "无节目信息");
			}

			// The vip tag is shown only when is_purchased is 0.
			if(data.getIs_purchased() == 0){
				vip_text.setVisibility(View.VISIBLE);
			}else{
				vip_text.setVisibility(View.GONE);
			}


			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!NetWorkUtils.isNetworkAvailable(VideoView_TV.this)){
						ToastUtils.toastShow(Gravity.CENTER, VideoView_TV.this, "当前网络不可用");
						return;
					}
					// The remind view is hidden when switching channel, before the new channel is
					// loaded.
					if(remindView.getVisibility()==View.VISIBLE){
						remindView.setVisibility(View.GONE);
					}
					postUserAction(19, null, 7);
					// Choosing a channel always returns to live playback (type 1), then reloads
					// channel info and the recommendations for that channel.
					type = 1;
					channel_id = data.getId();
					actioncollect = false;
					action_param = 9L;
					getChannelInfo(channel_id);
					getRecommend(channel_id);
					// Scrolls the list back to its first row for the new channel.
					mListView.setSelection(0);
					currentChannelName = data.getName();
					if (mMediaController.isPushScreenState == true) {
						processPushScreen();
					}
				}
			});
			return view;
		}

	}

	private class ProgramAdapter extends BaseAdapter {

		private List<EventListObject.EventListItem> programs;

		public ProgramAdapter(List<EventListObject.EventListItem> items) {
			this.programs = items;
		}

		public void setData(List<EventListObject.EventListItem> items) {
			this.programs = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (programs == null || programs.size() <= 0)
				return 0;
			// At most the first five events are listed, but getItem still indexes the full list.
			if(programs.size() > 5)
				return 5;
			else
				return programs.size();
		}

		@Override
		public Object getItem(int position) {
			if (programs == null || programs.size() <= 0)
				return null;
			return programs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (programs == null || programs.size() <= 0)
				return null;

			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.event_item2, parent, false);
			TextView time = (TextView) view.findViewById(R.id.event_time);
			TextView name = (TextView) view.findViewById(R.id.event_name);
			// This local label shadows the String field of the same name within this method.
			ImageView label = (ImageView) view.findViewById(R.id.event_label);
			final EventListObject.EventListItem data = programs.get(position);
			time.setText(TimeHelper.getTimeString_e(data.getStart_time()));
			name.setText(data.getEvent_name());

			// Status "0" is marked as playing, "1" as orderable and "-1" as lookback, matching the
			// drawables set in each branch.
			if (data.getStatus().equals("0")) {
				label.setVisibility(View.VISIBLE);
				label.setImageResource(R.drawable.ic_epg_playing);
				// The playing row is highlighted only while live is playing (type 1 or 4). During
				// lookback it goes black, and the lookback row matching eventid is highlighted
				// instead.
				if(type == 1 || type == 4) {
					label.setColorFilter(getResources().getColor(Config.currentThemeColorId));
					time.setTextColor(getResources().getColor(Config.currentThemeColorId));
					name.setTextColor(getResources().getColor(Config.currentThemeColorId));
				}else{
					label.setColorFilter(getResources().getColor(R.color.color_9));
					time.setTextColor(getResources().getColor(R.color.black));
					name.setTextColor(getResources().getColor(R.color.black));
				} ;
			} else if (data.getStatus().equals("1")) {
				label.setVisibility(View.VISIBLE);
				label.setImageResource(R.drawable.ic_epg_order);
				// A negative is_order means the event is not ordered, so the icon is greyed. The
				// click handler below uses the same sign test to choose between cancel and order.
				if(data.getIs_order() < 0){
					label.setColorFilter(getResources().getColor(R.color.color_9));
				}else{
					label.setColorFilter(getResources().getColor(Config.currentThemeColorId));
				}
				time.setTextColor(getResources().getColor(R.color.black));
				name.setTextColor(getResources().getColor(R.color.black));
			} else if (data.getStatus().equals("-1")) {
				label.setVisibility(View.VISIBLE);
				label.setImageResource(R.drawable.ic_epg_lookback);
				if (!TextUtils.isEmpty(eventid) && eventid.equals(data.getEvent_id())) {
					time.setTextColor(getResources().getColor(Config.currentThemeColorId));
					name.setTextColor(getResources().getColor(Config.currentThemeColorId));
					label.setColorFilter(getResources().getColor(Config.currentThemeColorId));
				}else{
					time.setTextColor(getResources().getColor(R.color.black));
					name.setTextColor(getResources().getColor(R.color.black));
					label.setColorFilter(getResources().getColor(R.color.color_9));
				}
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (data.getStatus().equals("1")) {
						// Ordering needs a login, so this is checked before the network.
						if(Config.islogin <= 0){
							showLoginDialog();
							return;
						}
						if(!NetWorkUtils.isNetworkAvailable(VideoView_TV.this)){
							ToastUtils.toastShow(Gravity.CENTER, VideoView_TV.this, "当前网络不可用");
							return;
						}
						// 取消预约
						if(data.getIs_order() >= 0){
							APIManager.getInstance().setEventOrder(true, channel_id, data.getEvent_id(), "" + data.getStart_time(), new JSONApiHelper.StringResponseListener() {
								@Override
								public void onResponse(String content) {
									if(content != null){
										try {
											JSONObject jobj = new JSONObject(content);
											int ret = jobj.getInt("ret");
											if(ret==0){
												data.setIs_order(-1);
												notifyDataSetChanged();
												getOrderList();
												SharedPreferences mPerferences = getSharedPreferences("order_info", 0);
												SharedPreferences.Editor editor = mPerferences.edit();
												String uorders = mPerferences.getString("orders", "");
												String orders[] = uorders.split(";");
												// The stored list is only rewritten when it already
												// holds entries, so a cancel with nothing stored
												// leaves the preferences untouched.
												if(!TextUtils.isEmpty(uorders) && orders.length != 0){
													// Entries in "orders" take the form "channel_id
													// event_id start_time" and are joined by ";". This
													// key must be built exactly as it is when ordering,
													// or the match fails and the entry stays.
													String uorder = channel_id + " " + data.getEvent_id() + " " + data.getStart_time();
													String u = "";
													for(int i = 0; i < orders.length; i++){
														if(orders[i].equals(uorder)){
														}else{
															u += orders[i];
															if(i != orders.length-1){
																u += ";";
															}
														}
													}
													// Removing the last entry leaves a trailing
													// separator, e.g. removing c from "a;b;c" builds
													// "a;b;", which is cut back to "a;b" here.
													if(!u.isEmpty() && (u.charAt(u.length() - 1) + "").equals(";"))
														u = u.substring(0, u.length() -1);
													editor.putString("orders", u);
													// The empty case is checked first because
													// "".split(";") yields one empty element, which
													// would count as one order.
													int uorder_num = !u.isEmpty() ? u.split(";").length : 0;
													editor.putInt("order_num", uorder_num);
													editor.commit();
												}
											}else{
												showTip("操作失败");
											}
										} catch (JSONException e) {
											showTip("操作失败");
										}
									}else{
										showTip(getResources().getString(R.string.error_no_internet));
									}
								}
							});

						}else{
							// 先判断是否为即将播出，否则根据预约时间查询同时段是否存在预约节目
							if(data.getStart_time() - TimeHelper.getUTCtime() <= Config.preOrderTime){
								showTip("节目即将播放，不能预定");
								return;
							}

							// 检查网络
							if(!NetWorkUtils.isNetworkAvailable(VideoView_TV.this)){
								showToast("网络未连接，预约失败");
								return;
							}

							// Rounds down to the whole minute, e.g. 1700000123 becomes 1700000100,
							// because at most one order is allowed per minute.
							final long starttime = data.getStart_time()/60*60;  // 取预约节目所在分钟内的时间

							APIManager.getInstance().getEventOrderList(1, 10, "" + starttime, new JSONApiHelper.StringResponseListener() {
								@Override
								public void onResponse(String content) {
									if(content == null){
										showToast("网络不可用，预约失败");
										return;
									}
									Gson gson = new GsonBuilder().create();
									final OrderListObject response = gson.fromJson(content, OrderListObject.class);

									// 某一分钟段内，不能预约多于一个节目，如果预约了节目，则弹出替换提示
									if(response.getOrderInfoList() != null && response.getOrderInfoList().size() > 0 && (response.getOrderInfoList().get(0).getStart_time()/60*60) == starttime){
										final OrderListObject.OrderInfo tempItem = response.getOrderInfoList().get(0);
										// The same event is already ordered for this minute, so
										// nothing is sent and no dialog is shown.
										if(tempItem.getEvent_id().equals(data.getEvent_id()))
										{
											System.out.println("mm");
											return;
										}
										MessageDialog replaceDialog = MessageDialog.getInstance(100);
										replaceDialog.show(getSupportFragmentManager(), "replace");
										// Runs the show transaction now, so the dialog exists
										// before its text and buttons are set below.
										getSupportFragmentManager().executePendingTransactions();
										String content1 = "是否用 " + data.getEvent_name() + "(" + mChannelDetail.getChnl_name() + ") 替换掉   " + tempItem.getEvent_name() + "(" + tempItem.getChnl_name() + ") ?";
										replaceDialog.setText(content1, "替换", "", "取消");
										replaceDialog.setVisible(0, 0, View.GONE, 0);
										replaceDialog.setDialogClickListener(new DialogClickListener() {
											@Override
											public void onMessageDialogClick(int id) {
												if(id == 102){   // 替换
													APIManager.getInstance().setEventOrder(true, tempItem.getChnl_id(), tempItem.getEvent_id(), "" + tempItem.getStart_time(), new JSONApiHelper.StringResponseListener() {
														@Override
														public void onResponse(String content) {
															if(content == null){
																showTip(getResources().getString(R.string.error_no_internet));
																return;
															}
															try {
																JSONObject jobj = new JSONObject(content);
																int ret = jobj.getInt("ret");
																// The new order is sent only after the old one is
																// cancelled, so a failed cancel never leaves two
																// orders in the same minute.
																if(ret==0){   // 取消成功后，添加新的预约
																	APIManager.getInstance().setEventOrder(false, channel_id, data.getEvent_id(), "" + data.getStart_time(), new JSONApiHelper.StringResponseListener() {
																		@Override
																		public void onResponse(String content) {
																			if(content == null){
																				showTip(getResources().getString(R.string.error_no_internet));
																				return;
																			}
																			try {
																				JSONObject jobj = new JSONObject(content);
																				int ret = jobj.getInt("ret");
																				if(ret==0){
																					showTip("替换成功！");
																					data.setIs_order(1);
																					notifyDataSetChanged();
																					getOrderList();
																				}else{
																					showToast("后台返回出错，替换失败");
																				}
																			} catch (JSONException e) {
																				showToast("后台返回出错，替换失败");
																			}
																		}
																	});
																}else{
																	showToast("后台返回出错，替换失败");
																}
															} catch (JSONException e) {
																showToast("后台返回出错，替换失败");
															}
														}
													});
												}
											} });

										return;
									}

									APIManager.getInstance().setEventOrder(false, channel_id, data.getEvent_id(), "" + data.getStart_time(), new JSONApiHelper.StringResponseListener() {
										@Override
										public void onResponse(String content) {
											if(content == null){
												showToast("后台返回出错，预约失败");
												return;
											}
											try {
												JSONObject jobj = new JSONObject(content);
												int ret = jobj.getInt("ret");
												if(ret==0){
													data.setIs_order(1);
													notifyDataSetChanged();
													getOrderList();
													SharedPreferences mPerferences = getSharedPreferences("order_info", 0);
													SharedPreferences.Editor editor = mPerferences.edit();
													String uorders = mPerferences.getString("orders", "");
													int uorder_num = mPerferences.getInt("order_num", 0);
													// The separator is added only after an existing
													// entry, so the list never starts with ";".
													if(!TextUtils.isEmpty(uorders)){
														uorders += ";";
													}
													uorders += channel_id + " " + data.getEvent_id() + " " + data.getStart_time();
													uorder_num = !uorders.isEmpty() ? uorders.split(";").length : 0;
													editor.putString("orders", uorders);
													editor.putInt("order_num", uorder_num);
													editor.commit();
												}else{
													showToast("后台返回出错，预约失败");
												}
											} catch (JSONException e) {
												showToast("后台返回出错，预约失败");
											}
										}
									});
								}
							});
						}
					} else if (data.getStatus().equals("0")) {
						// Live is already playing, so tapping the current event does nothing.
						if(type == 1 || type == 4)
							return;
						postUserAction(19, null, 7);
						type = 1;
						playTV();
						postUserAction(1, "4", 0);
						if (mMediaController.isPushScreenState == true) {
							processPushScreen();
						}
					} else if (data.getStatus().equals("-1")) {
						//回看
						postUserAction(19, null, 7);
						type = 5;
						eventid = data.getEvent_id();
						eventItem = data;
						mMediaController.setEventItem(eventItem);
						tsstarttime = "" + data.getStart_time();
						getEventInfo(true,false);
						getPFData();

						postUserAction(1, "4", 0);
						// Redraws the list so the lookback highlight moves to the row whose id was
						// just stored in eventid.
						notifyDataSetChanged();
						if (mMediaController.isPushScreenState == true) {
							processPushScreen();
						}
					}
				}
			});
			return view;
		}
	}

	/**
	 * eventid holds the lookback event that ProgramAdapter highlights. It is only compared when
	 * non-empty.
	 */
	String channel_id;
	String eventid;
	private ChannelDetail mChannelDetail = null;
	long action_param = -1;
	String currentChannelName = "";
	boolean actioncollect;
}

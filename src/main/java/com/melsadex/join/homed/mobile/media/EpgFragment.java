/*
 * Shows a ten-day program guide for one channel and lets the user play, look back on or book its
 * events. The fragment builds one pager page per day offset in dates, and each page fetches that
 * day's events into its own ProgramAdapter list. createFragment must supply channel_id and
 * channel_name, which init and the replace prompt read. Booking calls the order endpoints, then
 * mirrors the result in the order_info preferences and refreshes the next alarm through
 * getOrderList. A Handler created by the adapter ticks every two seconds to slide a marker along
 * the playing row and, on today's page, to advance the playing event when it ends.
 */
package com.melsadex.join.homed.mobile.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.PlayTvHelper;
import com.melsadex.join.homed.mobile.utils.Utils;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.widget.DialogClickListener;
import com.melsadex.join.homed.widget.TabPageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EpgFragment extends BaseFragment{
	
	public static String TAG = EpgFragment.class.getSimpleName();
	
	ViewPager pager;
	TabPageIndicator indicator;
	/**
	 * Screen density, read in onCreateView; the progress marker multiplies its 55-unit travel by
	 * it, so it must be set before the first TIME_SHOW tick.
	 */
	private float density;
	
	/**
	 * Both arguments are read later: channel_id by init, and channel_name when the replace dialog
	 * builds its prompt.
	 */
	public static EpgFragment createFragment(String channel_id,String channel_name){
		EpgFragment frag = new EpgFragment();
		Bundle b = new Bundle();
		b.putString("channel_id", channel_id);
		b.putString("channel_name", channel_name);
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_channellist, container,false);
		indicator = (TabPageIndicator)root.findViewById(R.id.tab_layout);
		pager = (ViewPager)root.findViewById(R.id.channel_pager);
		DisplayMetrics metrics = new DisplayMetrics();   
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		// This is the same preferences file that the order callbacks rewrite. It is assigned
		// before init, so it is ready before any row can be clicked.
		pref = getActivity().getSharedPreferences("order_info", Context.MODE_PRIVATE);
		init();
		return root;
	}
	
	@Override
	public void onResume() {
		// Refreshes the order alarm each time the fragment resumes, so the alarm follows the
		// server's current first order.
		getOrderList();
		super.onResume();
	}

	public void init(){
		channel_id = getArguments().getString("channel_id");
		dateString = new String[dates.length];
		// Builds one HTML tab title per day offset. Offsets 0, 1 and -1 get a large
		// single-character prefix before the small date; other offsets show only the date. Ten
		// offsets give ten titles.
		for(int i=0;i<dates.length;i++){
			if(dates[i]==0)dateString[i] = "<big><font >今</font></big><font  size='1'>"+TimeHelper.getDateWithoutYearString_h(dates[i])+"</font>";
			else if(dates[i]==1)dateString[i] = "<big><font >明</font></big><font  size='1'>"+TimeHelper.getDateWithoutYearString_h(dates[i])+"</font>";
			else if(dates[i]==-1)dateString[i] = "<big><font >昨</font></big><font  size='1'>"+TimeHelper.getDateWithoutYearString_h(dates[i])+"</font>";
			else dateString[i] = "<font  size='1'>"+TimeHelper.getDateWithoutYearString_h(dates[i])+"</font>";
		}
		pager.setAdapter(mAdapter = new TypePagerAdapter(dateString));
		indicator.setViewPager(pager);
		// Index 7 holds offset 0 in dates, so the pager opens on today's page; getData and the
		// TIME_SHOW handler also treat index 7 as today.
		pager.setCurrentItem(7);
	}
	
	TypePagerAdapter mAdapter;
	TypeListObject.TypeChildren mTypeTreeItem;
	
	String[] dateString;
	ProgramAdapter mProgramAdapter;
	
	/**
	 * The event with status "0" from the most recently loaded page. The handler reads it to place
	 * the marker and to detect the event's end, and update moves it to the next event.
	 */
	private EventListObject.EventListItem currentItem;
		
	/**
	 * Pages are created on demand: instantiateItem inflates a fresh list and starts its own
	 * getData request, so a page that was destroyed is fetched again when it comes back.
	 */
	class TypePagerAdapter extends PagerAdapter {
		
		String[] dateString;
		
		public TypePagerAdapter(String[] _categories) {
			this.dateString = _categories;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are HTML strings, so they are parsed here into styled text for the indicator.
			return Html.fromHtml(dateString[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View root = LayoutInflater.from(container.getContext()).inflate(R.layout.page_eventlist, container ,false);
			ListView mListView = (ListView)root.findViewById(R.id.page_eventlist);
			getData(position,mListView);
			container.addView(root);
			return root;
		}

		@Override
		public int getCount() {
			return dateString.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so an identity comparison matches a
			// page to its view.
			return arg0 == arg1;
		}

	}
	
	@Override
	public void onDestroy() {
		// TIME_HIDE makes the handler drop queued TIME_SHOW ticks, so the marker loop stops with
		// the fragment.
		if(mHandler!=null)
			mHandler.sendEmptyMessage(TIME_HIDE);
		super.onDestroy();
	}

	/**
	 * Loads the events of the day at dates[index] and binds them to mListView, or shows an error
	 * view. The window runs from the start of that day to the start of the next day.
	 */
	private void getData(final int index,final ListView mListView) {

		final Long starttime = TimeHelper.getUTCMillisecond(dates[index]);
		final Long endtime = TimeHelper.getUTCMillisecond(dates[index]+1);
		
		// Requests page 1 with up to 200 events for the window; the remaining arguments are passed
		// as given.
		APIManager.getInstance()
				.getEventList(
						channel_id,
						1,
						200,
						"" + starttime,
						"" + endtime,
						null,
						null,1,new JSONApiHelper.StringResponseListener() {

							@Override
							public void onResponse(String content) {
								if (content != null) {
									Gson gson = new GsonBuilder().create();
									EventListObject response = gson.fromJson(
											content,
											EventListObject.class);
									if(response.getEvent_list()!=null){
										List<EventListObject.EventListItem> mEventList = response.getEvent_list();
										List<EventListObject.EventListItem> DeleteList = new ArrayList<EventListObject.EventListItem>();
										for(EventListObject.EventListItem item:mEventList){
											// Keeps only events whose start lies in [starttime,
											// endtime). An event that starts before midnight and
											// runs past it is therefore listed only on the day it
											// starts.
											if(item.getStart_time()>=starttime&&item.getStart_time()<endtime)continue;
											DeleteList.add(item);
										}
										mEventList.removeAll(DeleteList);
										for(EventListObject.EventListItem item:mEventList){
											// Any playing event on this page becomes currentItem,
											// and the last match wins. Pending TIME_SHOW ticks are
											// dropped so the loop restarts from the new item when
											// getView next draws its row.
											if(item.getStatus().equals("0")){
												currentItem = item;
												if(mHandler!=null)
												mHandler.removeMessages(TIME_SHOW);
											}
										}
										
										// The last event is repeated so the final row can show its end time
										if(mEventList.size()-1>=0){
											EventListObject.EventListItem lastitem = mEventList.get(mEventList.size()-1);
											// The duplicate is the same object as the last event,
											// so a status change on one shows on both rows.
											mEventList.add(lastitem);
										}

										mProgramAdapter = new ProgramAdapter(mEventList);
										if(mListView!=null)mListView.setAdapter(mProgramAdapter);
										// Only today's page scrolls, placing the playing event
										// about four rows below the top. For example, a playing
										// event at index 10 gives selection 6, while one at index
										// 2 gives -2, which is clamped to 0.
										if(index==7&&currentItem!=null){
											int currentSelection = mEventList.indexOf(currentItem)-4;
											mListView.setSelection(currentSelection>0?currentSelection:0);
										}
										System.out.println("ProgramListFragment,mEventList:"+mEventList.size());
									}else{
										// A body without event_list shows the no-data view, which
										// offers no refresh button.
										showEmptyView(index,mListView, TYPE_NO_DATA);
									}
								} else {
									Log.d("EPG", "content==null");
									// A null body is treated as a server or network problem;
									// showEmptyView then distinguishes no connection, a server
									// fault and no internet.
									showEmptyView(index,mListView, TYPE_SERVER_EXCEPTION);
								}
							}
						});
	}
	
	/**
	 * Requests one order per page and hands the first returned order to the application alarm if
	 * it starts more than preOrderTime from now. The loop stops at the first order that qualifies.
	 */
	private void getOrderList() {
		String url = Config.SERVER_SLAVE
				+ "media/event/get_order_list?accesstoken="
				+ Config.access_token
				+ "&pageidx=1&pagenum=1";

		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null,  
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							OrderListObject response = gson.fromJson(content, OrderListObject.class);
							if (response.getOrderInfoList() != null) {
								for (OrderListObject.OrderInfo item : response.getOrderInfoList()) {
									if (item.getStart_time() - TimeHelper.getUTCtime() > Config.preOrderTime) {
										MobileApplication.sApp.setAlarm(item);
										break;
									}
								}
							}
						}
					}
		});
	}
	
	/**
	 * Binds one day's events to rows. On click, status "-1" rows start lookback playback, "0" rows
	 * start live playback, and "1" rows book or cancel. The final row is the appended duplicate
	 * and shows an end time instead of a start time.
	 */
	class ProgramAdapter extends BaseAdapter {
		
		List<EventListObject.EventListItem> datalist = new ArrayList<EventListObject.EventListItem>();
		
		public ProgramAdapter(List<EventListObject.EventListItem> objects) {
			datalist = objects;
		}
		
		public void setItems(List<EventListObject.EventListItem> objects) {
			this.datalist = objects;
			notifyDataSetChanged();
		}
		
		/**
		 * Advances the playing event after it ends: the row last drawn as playing becomes "-1",
		 * the following row becomes "0", and currentItem follows it. Nothing changes, and no
		 * redraw happens, when no row has been drawn as playing or when that row is the final one.
		 */
		public void update(){
			if(datalist!=null&&datalist.size()>0&&item!=null){
				
				if(datalist.size()!=datalist.indexOf(item)+1){
				
					datalist.get(datalist.indexOf(item)+1).setStatus("0");
					datalist.get(datalist.indexOf(item)).setStatus("-1");
					currentItem = datalist.get(datalist.indexOf(item)+1);
				}else return;
			}else return;
			notifyDataSetChanged();
		}
		
		/**
		 * Set by getView to the playing row's event, so update knows where to advance from.
		 */
		private EventListObject.EventListItem item;

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_sub_program, parent, false);
			}
			final EventListObject.EventListItem data = datalist.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.event_name);
			name.setText(data.getEvent_name());
			// Start times fill the clock column; the final row replaces this with the end time
			// further down.
			String start = TimeHelper.getTimeString_e(data.getStart_time());
			
			TextView desc = (TextView) convertView.findViewById(R.id.event_starttime);
			
			ImageView label = (ImageView)convertView.findViewById(R.id.event_label);
			
			if (data.getStatus().equals("-1")) {
				label.setImageResource(R.drawable.ic_epg_lookback);
				label.setColorFilter(getResources().getColor(R.color.color_9));
			}
			else if (data.getStatus().equals("0")) {
				label.setImageResource(R.drawable.ic_epg_playing);
				label.setColorFilter(getResources().getColor(Config.currentThemeColorId));
			}
			else {
				label.setImageResource(R.drawable.ic_epg_order);
				// An is_order value below zero means not booked and is drawn grey; zero or more
				// means booked and uses the theme color. The click handler uses the same threshold
				// to choose between cancel and set.
				if (data.getIs_order()<0) {
					label.setColorFilter(getResources().getColor(R.color.color_9));
				}else {
					label.setColorFilter(getResources().getColor(Config.currentThemeColorId));
				}
			}
			
			desc.setText(start);
			
			// Rows are recycled, so both views are reset to their defaults before the final-row
			// and playing-row cases change them.
			convertView.findViewById(R.id.event_info).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.event_angle).setVisibility(View.INVISIBLE);
			
			// The final row is the duplicate of the last event. It shows that event's end time and
			// hides the event details, which closes the timeline.
			if(position==datalist.size()-1){
				desc.setText(TimeHelper.getTimeString_e(data.getEnd_time()));
				convertView.findViewById(R.id.event_info).setVisibility(View.GONE);
			}
		    // The marker and the TIME_SHOW loop start only from a real playing row, never from the
		    // duplicate at the end.
		    if (data.getStatus().equals("0")&&position!=datalist.size()-1) {
		    	item = data;
		    	name.setTextColor(getResources().getColor(Config.currentThemeColorId));
		    	angle = (ImageView)convertView.findViewById(R.id.event_angle);
		    	angle.setVisibility(View.VISIBLE);
		    	// Message 1 equals TIME_SHOW, so this starts the marker ticks once the playing row
		    	// is bound.
		    	if(mHandler!=null)mHandler.sendEmptyMessage(1);
			} else {
				name.setTextColor(getResources().getColor(R.color.black));
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (data.getStatus().equals("1")) {
						// Booking and cancelling both need a logged-in user; otherwise only the
						// login dialog appears.
						if (!isLogin()) {
							showLoginDialog();
							return;
						}
						// An event already booked (is_order 0 or more) is cancelled on the server.
						// Local state and preferences change only when the reply's ret is 0.
						if(data.getIs_order()>=0){
							String url = Config.SERVER_SLAVE + "media/event/cancel_order?accesstoken=" + 
							Config.access_token + "&chnlid=" + channel_id + "&eventid="+ 
							data.getEvent_id() + "&ordertime=" + data.getStart_time();
							
							JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {

								@Override
								public void onResponse(String content) {
									if (content!=null) {
										try {
											JSONObject json = new JSONObject(content);
											int ret = json.getInt("ret");
											if (ret == 0) {
												data.setIs_order(-1);
												notifyDataSetChanged();
												getOrderList();
												SharedPreferences.Editor editor = pref.edit();
												String info = pref.getString("orders", "");
												// The stored list holds entries of the form "channel
												// event start" separated by ";". The loop rebuilds
												// it without the cancelled entry. For example,
												// removing c from "a;b;c" yields "a;b;", which is
												// trimmed below to "a;b", and removing b from
												// "a;b;c" yields "a;c".
												String[] orders = info.split(";");
												if (!TextUtils.isEmpty(info) && orders.length != 0) {
													String s = channel_id+" "+data.getEvent_id()+" "+data.getStart_time();
													String b = "";
													for (int i = 0; i < orders.length; i++) {
														if (!orders[i].equals(s)) {
															b += orders[i];
															if (i!=orders.length-1) {
																b += ";";
															}
														}
													}
													// A trailing ";" remains when the removed entry was
													// the last one, so it is cut off here.
													if (!b.isEmpty() && (""+b.charAt(b.length()-1)).equals(";")) {
														b=b.substring(0, b.length()-1);
													}
													editor.putString("orders", b);
													// order_num is kept equal to the number of stored
													// entries, and is 0 when the list ends up empty.
													int num = 0;
													if (!b.isEmpty()) {
														num = b.split(";").length;
													}
													editor.putInt("order_num", num);
													editor.commit();
												}
											}
											else showTip("操作失败");
										} catch (JSONException e) {
											showTip("操作失败");
										}
									} 
									else showTip(getResources().getString(R.string.error_no_internet));
								}
							});
						}
						else{
							// Booking is refused once the event starts within preOrderTime of now.
							if(data.getStart_time()-TimeHelper.getUTCtime()<=Config.preOrderTime){
								showTip("节目即将播放，不能预定");
								return;
							}
							
							// Integer division drops the seconds, so 3725 becomes 3720 and orders
							// are compared by minute.
							final long starttime = data.getStart_time()/60*60;
							String url2 = Config.SERVER_SLAVE + "media/event/get_order_list?accesstoken=" + 
							Config.access_token + "&pageidx=1&pagenum=10&starttime="+ 
							starttime;
							
							JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url2, null, new JSONApiHelper.StringResponseListener() {
								
								@Override
								public void onResponse(String content) {

									if (content == null) {
										showTip(getResources().getString(R.string.error_no_internet));
										return;
									}
									
									Gson gson = new GsonBuilder().create();
									OrderListObject response = gson.fromJson(content, OrderListObject.class);

									// When the server has no order starting in the same minute,
									// the booking goes straight to set_order. Otherwise the first
									// returned order is treated as the clash.
									if (response.getOrderInfoList()==null||response.getOrderInfoList().size()<=0||(response.getOrderInfoList().get(0).getStart_time()/60*60)!=starttime) {
									
										String url = Config.SERVER_SLAVE + "media/event/set_order?accesstoken=" + 
												Config.access_token + "&chnlid=" + channel_id + "&eventid="+ 
												data.getEvent_id() + "&ordertime=" + data.getStart_time();
										

										JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {

											@Override
											public void onResponse(String content) {

												if (content == null) {
													showTip(getResources().getString(R.string.error_no_internet));
													return;
												}
												
												try {
													JSONObject json = new JSONObject(content);
													int ret = json.getInt("ret");
													if (ret == 0) {
														data.setIs_order(1);
														notifyDataSetChanged();
														getOrderList();
														SharedPreferences.Editor editor = pref.edit();
														String info = pref.getString("orders", "");
														int order_num = pref.getInt("order_num", 0);
														// New entries are joined with ";" only when the
														// stored list is already non-empty, so the list
														// never starts with a separator.
														if (!TextUtils.isEmpty(info)) {
															info += ";";
														}
														info += channel_id + " " +data.getEvent_id()+" "+data.getStart_time();
														editor.putString("orders", info);
														int num = 0;
														if (!info.isEmpty()) {
															num = info.split(";").length;
														}
														editor.putInt("order_num", num);
														editor.commit();
													}
													else showTip("操作失败！");
												} catch (JSONException e) {
													showTip("操作失败！");
												}
											}
										});

									}else{
										
										final OrderListObject.OrderInfo tempItem = response.getOrderInfoList().get(0);
										
										// The clash is this same event, so nothing needs doing.
										if (tempItem.getEvent_id().equals(data.getEvent_id())) {
											return;
										}
										
										MessageDialog replaceDialog = new MessageDialog();
										replaceDialog.show(getFragmentManager(), "replace");
										// Forces the show transaction to run now instead of later,
										// so the dialog is attached before it is configured below.
										getFragmentManager().executePendingTransactions();
										
										String textContent = "是否用 "+data.getEvent_name()+"("+getArguments().getString("channel_name", null)
										         +") 替换掉   "+tempItem.getEvent_name()+"("+tempItem.getChnl_name()+") ?";
										
										replaceDialog.setText(textContent, "替换", "", "取消");
										replaceDialog.setVisible(0, 0, 8, 0);
										replaceDialog.setDialogClickListener(new DialogClickListener() {
											
											@Override
											public void onMessageDialogClick(int id) {
											switch (id) {
											// Only BUTTON_LEFT acts. The old order is cancelled
											// first, and the new one is set only if that cancel
											// returns ret 0, so a failed cancel leaves the old
											// booking in place.
											case MessageDialog.BUTTON_LEFT:
												
												String url = Config.SERVER_SLAVE + "media/event/cancel_order?accesstoken=" + 
												Config.access_token + "&chnlid=" + tempItem.getChnl_id() + "&eventid="+ 
												tempItem.getEvent_id() + "&ordertime=" + tempItem.getStart_time();
												
												JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {

													@Override
													public void onResponse(String content) {
														if (content != null) {
															try {
																JSONObject json = new JSONObject(content);
																int ret = json.getInt("ret");
																if (ret == 0) {
																	
																	String url = Config.SERVER_SLAVE + "media/event/set_order?accesstoken=" + 
																			Config.access_token + "&chnlid=" + channel_id + "&eventid="+ 
																			data.getEvent_id() + "&ordertime=" + data.getStart_time();

																	JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {

																		@Override
																		public void onResponse(String content) {

																			if (content == null) {
																				showTip(getResources().getString(R.string.error_no_internet));
																				return;
																			}
																			
																			try {
																				JSONObject json = new JSONObject(content);
																				int ret = json.getInt("ret");
																				if (ret == 0) {
																					showTip("替换成功！");
																					data.setIs_order(1);
																					notifyDataSetChanged();
																					getOrderList();
																					SharedPreferences.Editor editor = pref.edit();
																					String old = tempItem.getChnl_id()+" "+tempItem.getEvent_id()+" "+tempItem.getStart_time();
																					String b = "";
																					// Rebuilds the stored list without the replaced
																					// entry, skipping empty pieces, then appends the new
																					// one. For example, "a;old" becomes "a;" and then
																					// "a;new", which counts as 2.
																					for (String o : pref.getString("orders", "").split(";")) {
																						if (!o.isEmpty() && !o.equals(old)) b += o + ";";
																					}
																					b += channel_id + " " +data.getEvent_id()+" "+data.getStart_time();
																					editor.putString("orders", b);
																					editor.putInt("order_num", b.split(";").length);
																					editor.commit();
																				}
																				else showTip("替换失败！");
																			} catch (JSONException e1) {
																				showTip("替换失败！");
																			}
																		}
																	});
																}
																else showTip("替换失败！");
															} catch (JSONException e) {
																showTip("替换失败！");
															}
														}
														else showTip(getResources().getString(R.string.error_no_internet));
													}
												});
												
												break;
		
											}
											}
										});
									
									}
									
								}
							});
							
						}
						
					}
					else if (data.getStatus().equals("0")) {
						// Playing rows open live playback of this channel.
						PlayTvHelper.playLiveTV(
								getContext(),
								channel_id,
								data.getLabels_name(),
								4);
					}
					
					else if (data.getStatus().equals("-1")) {
				         PlayTvHelper.playLookBackTV(
				        		getContext(),
								channel_id,
								data.getEvent_id(),
								""+ data.getStart_time(),
								data.getLabels_name(),
								4);
				         // Unlike live playback, lookback also closes the hosting activity after
				         // it starts.
				         getActivity().finish();
					}
				
				}
			});
	
			// A new Handler replaces mHandler on every getView call; messages already queued stay
			// with the earlier instance. Calls to update() inside it reach this adapter's method.
			mHandler = new Handler() {
				public void handleMessage(Message msg) {

					switch (msg.what) {
					case TIME_SHOW:

						// Event times are compared in seconds, so the clock is divided down from
						// milliseconds.
						long time = System.currentTimeMillis() / 1000;
						// With no known event, or before it starts, ticking stops until a new
						// TIME_SHOW is sent.
						if(currentItem==null||time<currentItem.getStart_time()){
							mHandler.removeMessages(TIME_SHOW);
							return;
						}
						// Once the event has ended the loop stops. On today's page, update() moves
						// the playing status to the next row, whose getView then restarts ticking.
						if (time >= currentItem.getEnd_time()) {
							mHandler.removeMessages(TIME_SHOW);
							if (pager.getCurrentItem()==7) {
								System.out.println("uodate upodate update");
								update();
							}
							return;
						}
						long duration = currentItem.getEnd_time()
								- currentItem.getStart_time();
						// Move the progress marker according to how much of the current event has elapsed
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) angle
								.getLayoutParams();
						// The marker moves down over 55 density units as the event runs, minus
						// half its width. For example, at density 2 with half the event elapsed
						// and a 20-pixel marker, 0.5*55*2 is 55, minus 10 gives 45 pixels; the
						// result is never below 0.
						params.topMargin = (int) Math.max(
								0.0,
								Math.min(
										1.0
												* (time - currentItem
														.getStart_time())
												/ duration * 55 * density,
										angle.getResources().getDisplayMetrics().widthPixels
												- angle.getWidth() / 2)
										- angle.getWidth() / 2);
						angle.setLayoutParams(params);
						// Reschedules itself, so the marker moves every two seconds until the
						// event ends or TIME_HIDE arrives.
						mHandler.sendEmptyMessageDelayed(TIME_SHOW, 2000);
						break;

					case TIME_HIDE:

						mHandler.removeMessages(TIME_SHOW);
						break;

					default:
						break;
					}
				};
			};

			return convertView;
			
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	/**
	 * Kinds of empty view for showEmptyView, selecting the image, the text and whether refresh is
	 * offered.
	 */
	private static final int TYPE_SERVER_RETURN_FALSE = 0;
	private static final int TYPE_SERVER_EXCEPTION = 1;
	private static final int TYPE_NO_DATA = 2;
	
	/**
	 * Adds an error view beside the list inside its parent and registers it as the list's empty
	 * view, so it shows while the list has no rows.
	 */
	private void showEmptyView(final int position, final ListView mListView, int type) {

		final View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_netword_disable, null);
		((ViewGroup)mListView.getParent()).addView(emptyView);
		mListView.setEmptyView(emptyView);
		
		ImageView imageView = (ImageView)emptyView.findViewById(R.id.netword_disable_image);
		TextView text = (TextView)emptyView.findViewById(R.id.netword_disable_text);
		TextView reflesh = (TextView)emptyView.findViewById(R.id.refresh_again);
		
		emptyView.findViewById(R.id.netword_disable_layout).setVisibility(View.VISIBLE);
		
		if (type == TYPE_SERVER_RETURN_FALSE) {
			imageView.setImageResource(R.drawable.image_server_return_false);
			text.setText(getResources().getString(R.string.server_retrun_false));
		}
		else if (type == TYPE_NO_DATA) {
			imageView.setImageResource(R.drawable.image_no_data);
			text.setText(getResources().getString(R.string.channel_no_data));
			reflesh.setVisibility(View.GONE);
		}
		else{
			// For a server exception the message depends on connectivity: network type 0 shows
			// disconnection, otherwise checkInternet chooses between a server fault and no
			// internet.
			if (NetWorkUtils.getNetWorkType(getActivity()) == 0) {
				imageView.setImageResource(R.drawable.image_network_not_connection);
				text.setText(getResources().getString(R.string.network_disconnection));
		    }
		    else{
				if (Utils.checkInternet()) {
					Log.d(TAG, "服务器异常");
					imageView.setImageResource(R.drawable.image_service_exception);
					text.setText(getResources().getString(R.string.service_exception));
				}else {
					imageView.setImageResource(R.drawable.image_network_disable);
					text.setText(getResources().getString(R.string.network_disable));
				}
			}
		}
		
		reflesh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refresh hides the error view and repeats the same day's request into the same
				// list.
				emptyView.setVisibility(View.GONE);
				getData(position,mListView);
			}
		});
	}
	
	
	/**
	 * Day offsets from today, one pager page each. Offset 0 sits at index 7, which init, getData
	 * and the handler rely on.
	 */
	int[] dates = {-7,-6,-5,-4,-3,-2,-1,0,1,2};
	
	/**
	 * Marker view of the playing row, set in getView and moved by the TIME_SHOW handler.
	 */
	private ImageView angle;
	private String channel_id;
	private Handler mHandler;
	/**
	 * Message codes for mHandler. getView sends the literal 1, so TIME_SHOW must keep that value.
	 */
	static public final int TIME_SHOW = 1;
	static public final int TIME_HIDE = 2;
	
	SharedPreferences pref;

}

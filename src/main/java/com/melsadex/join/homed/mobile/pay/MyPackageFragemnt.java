/*
 * Shows the user's subscription packages in one list: active purchased orders and/or higher-rank
 * packages they can buy, then opens an order screen for a chosen package. The package_type
 * argument decides which parts load. Orders come from one request and are shown by BuyAdapter.
 * Buyable packages need three chained request stages: ranks, then each rank's package ids one at a
 * time, then each package's detail one at a time, with each next step posted through mHandler.
 * MyAdapter, updatePrice and the confirm button share selectedMap and selectedMonthMap, which hold
 * each package's checked state and month count.
 */
package com.melsadex.join.homed.mobile.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.widget.ArrayAdapter;
import cn.ipanel.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.entity.PackageDetailObject;
import com.melsadex.join.homed.entity.Price;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.RankDetailObject;
import com.melsadex.join.homed.entity.RankListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.widget.HFreeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPackageFragemnt extends BaseToolBarFragment {
	public static String TAG = MyPackageFragemnt.class.getSimpleName();
	/**
	 * Values of package_type: ORDER_PACKAGE loads only purchased orders, FEE_PACKAGE only buyable
	 * packages, and ALL_PACKAGE loads both.
	 */
	public static final int FEE_PACKAGE = 3;
	public static final int ORDER_PACKAGE = 2;
	public static final int ALL_PACKAGE = 4;
	private TextView tv_package_price;
	private TextView tv_package_sure;
	private HFreeListView mListView;
	private MergeAdapter mMergeAdapter;
	private View linear_pay;
	/**
	 * Message codes mHandler uses to tell which request chain to advance; arg1 carries the next
	 * index.
	 */
	private static final int MESSAGE_GET_VIP_INFO = 0;
	private static final int MESSAGE_GET_PACKAGE_INFO = 1;
	/**
	 * Package ids gathered from every qualifying rank, kept free of duplicates; getPackageInfo
	 * walks this list by index.
	 */
	List<String> packageidList = new ArrayList<String>();
	/**
	 * Rank ids above Config.user_rank; getVipInfo walks this list by index.
	 */
	List<Integer> rankidList = new ArrayList<Integer>();
	private List<PackageListItem> mPackageList = new ArrayList<>();
	private List<OrderRecordListObject.OrderRecordInfo> mBuyList = new ArrayList<>();
	/**
	 * Package id to checked state; MyAdapter.getView writes false for a row the first time it is
	 * bound.
	 */
	private Map<String, Boolean> selectedMap = new HashMap<>();
	/**
	 * Package id to month count; rows start at 1, and the +/- buttons keep it between 1 and 12.
	 */
	private Map<String, Integer> selectedMonthMap = new HashMap<>();
	private Integer package_type = 2;

	/**
	 * The value is unboxed into the Bundle, so it must not be null.
	 */
	public static MyPackageFragemnt createFragment(Integer package_type) {
		MyPackageFragemnt fragment = new MyPackageFragemnt();
		Bundle bundle = new Bundle();
		bundle.putInt("package_type", package_type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_my_package;
	}

	@Override
	protected void initData() {
		super.initData();
		// getInt gives 0 when the argument is absent, and then initViews loads neither section.
		package_type = getArguments().getInt("package_type");
		LogUtils.d(TAG, "--------------package_type:" + package_type);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		mListView = (HFreeListView) rootView.findViewById(R.id.listview);
		mMergeAdapter = new MergeAdapter();
		mListView.setAdapter(mMergeAdapter);
		setTitleText("我的套餐");
		setTitleRightText("消费记录");
		// With ALL_PACKAGE both requests run at once. Each callback appends its header and rows to
		// mMergeAdapter, so the order of sections follows the order in which the responses arrive.
		if (package_type == ALL_PACKAGE || package_type == ORDER_PACKAGE) {
			getOrderList();
		}
		if (package_type == ALL_PACKAGE || package_type == FEE_PACKAGE) {
			// The pay bar stays hidden until getPackageInfo has finished with at least one
			// package.
			linear_pay = rootView.findViewById(R.id.package_pay);
			linear_pay.setVisibility(View.GONE);
			tv_package_price = (TextView) rootView.findViewById(R.id.package_pay_price);
			tv_package_sure = (TextView) rootView.findViewById(R.id.package_pay_sure);
			// The confirm button stays disabled and grey until updatePrice finds a non-zero total.
			tv_package_sure.setEnabled(false);
			tv_package_sure.setTextColor(getResources().getColor(R.color.gray_textcolor));
			tv_package_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPackageList != null && mPackageList.size() != 0) {
						PackageListItem selectedItem = null;
						for (PackageListItem item : mPackageList) {
							// Only the first checked package, in list order, goes to the order
							// screen; its month count is passed separately as package_count.
							if (selectedMap.get(item.getPackage_id())) { // 取第一个满足要求的，就break
								selectedItem = item;
								break;
							}
						}
						if (selectedItem != null) {
							Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
							PriceInfoObject.PriceTargetItem priceItem = new PriceInfoObject.PriceTargetItem();
							priceItem.setTarget_id(selectedItem.getPackage_id());
							Price price = new Price();
							// The first price entry is the monthly amount in hundredths of a yuan;
							// a package without prices is sent with amount 0.
							if (selectedItem.getPackage_detail().getPrice() != null && selectedItem.getPackage_detail().getPrice().size() > 0) {
								price.setAmount(selectedItem.getPackage_detail().getPrice().get(0).getAmount());
							} else {
								price.setAmount(0);
							}
							ArrayList<Price> list = new ArrayList<>();
							list.add(price);
							priceItem.setPrice(list);
							priceItem.setAvailable_duration(selectedItem.getPackage_detail().getAvailable_duration());
							priceItem.setOrder_type(selectedItem.getPackage_detail().getType());
							priceItem.setTarget_name(selectedItem.getPackage_detail().getName());
							priceItem.setTarget_type(2);
							priceItem.setUsable_duration(selectedItem.getPackage_detail().getUsable_duration()); // 可用时长
							intent.putExtra("package_item", priceItem);
							intent.putExtra("package_count", selectedMonthMap.get(selectedItem.getPackage_id()));
							intent.putExtra("vodid", "100004493");
							intent.putExtra("series_id", "");
							intent.putExtra("type", -1);
							startActivity(intent);
						} else {
							Toast.makeText(getActivity(), "选取套餐失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), "选取套餐失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// Only FEE_PACKAGE places the image here, above the package list; for ALL_PACKAGE,
			// getOrderList adds it after the order section.
			if (package_type == FEE_PACKAGE) {
				addImg();
			}
			getVipList();
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// mTitleRight is the toolbar's right text, set to "消费记录" above; tapping it opens the
		// payment history list.
		mTitleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), PayHistoryListActivity.class);
				startActivity(intent);
			}
		});
	}

	private void getOrderList() {
		mBuyList.clear();
		// Responses that arrive after the fragment has lost its activity are dropped.
		APIManager.getInstance().getFeeOrderList(3, 500, 1, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (getActivity() == null) {
					return;
				}
				if (content != null) {
					Gson gson = new Gson();
					OrderRecordListObject responseObject = gson.fromJson(content, OrderRecordListObject.class);
					if (responseObject != null && responseObject.getOrderInfoList() != null && responseObject.getOrderInfoList().size() > 0) {
						LogUtils.i(TAG, "order size:" + responseObject.getOrderInfoList().size());
						for (OrderRecordListObject.OrderRecordInfo item : responseObject.getOrderInfoList()) {
							// Keeps only orders with status 1 whose expiry is still in the future.
							// For example, an order that expired yesterday is skipped even when
							// its status is 1.
							if (item.getOrder_status() == 1 && item.getExpired_time() > TimeHelper.getUTCtime()) {
								mBuyList.add(item);
							}
						}
						// Every order was filtered out, so the "none purchased" header is shown.
						// Unlike the empty-response branches below, ALL_PACKAGE still gets the
						// image here.
						if (mBuyList == null || mBuyList.size() == 0) {
							addHeader(0);
							if (package_type == ALL_PACKAGE) {
								addImg();
							}
							return;
						}
						addHeader(1);
						mMergeAdapter.addAdapter(new BuyAdapter(getActivity(), mBuyList));
						mMergeAdapter.notifyDataSetChanged();
						if (package_type == ALL_PACKAGE) {
							addImg();
						}
					} else {
						addHeader(0);
					}
				} else {
					addHeader(0);
				}
			}
		});
	}

	/**
	 * type 0 is the purchased-orders header with a red "暂无已购套餐" note; 1 is the same header with no
	 * note; 2 heads the buyable list with a "订购月数" column label. Any other value adds the header
	 * with its layout defaults.
	 */
	private void addHeader(int type) {
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.home_header_my_package, mListView, false);
		TextView tv_text = (TextView) header.findViewById(R.id.my_package_text);
		TextView tv_right = (TextView) header.findViewById(R.id.my_package_right);
		if (type == 0) {//已购套餐0个
			tv_right.setText("暂无已购套餐");
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setTextColor(getResources().getColor(R.color.red));
			tv_text.setText("已购套餐");
		} else if (type == 1) {
			tv_right.setVisibility(View.GONE);
			tv_text.setText("已购套餐");
		} else if (type == 2) {
			tv_right.setText("订购月数");
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setTextColor(getResources().getColor(R.color.black_textcolor));
			tv_text.setText("其他套餐");
		}
		mMergeAdapter.addView(header);
		mMergeAdapter.notifyDataSetChanged();
	}

	private void addImg() {
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.home_imageview, null, false);
		ImageView imgview = (ImageView) header.findViewById(R.id.homed_imageview);
		imgview.setImageResource(R.drawable.vip);
		mMergeAdapter.addView(header);
		mMergeAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears the three lists before the chain refills them, so repeated loads do not pile up ids
	 * or items.
	 */
	private void getVipList() {
		mPackageList.clear();
		packageidList.clear();
		rankidList.clear();
		APIManager.getInstance().getVipList(1, 10, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				LogUtils.i(TAG, "my_rank:" + Config.user_rank);
				LogUtils.i(TAG, "getVipList:" + content);
				if (content != null) {
					Gson gson = new Gson();
					RankListObject responseObject = gson.fromJson(content, RankListObject.class);
					if (responseObject != null && responseObject.getRank_list() != null && responseObject.getRank_list().size() > 0) {
						for (RankListObject.RankListItem item : responseObject.getRank_list()) {
							// Only ranks strictly above the user's own rank count. For example,
							// with user_rank 2 and ranks 1,2,3,4, rankidList becomes [3,4].
							if (item.getRank_id() > Config.user_rank) {
								rankidList.add(item.getRank_id());
							}
						}
						if (rankidList != null && rankidList.size() > 0) {
							LogUtils.i(TAG, "rankidList.size=" + rankidList.size());
							// An empty rankidList ends here: no package section is added and the
							// pay bar stays hidden.
							getVipInfo(0);
						}
					}
				}
			}
		});
	}

	/**
	 * Fetches one rank's detail and merges its package ids into packageidList. All the follow-up
	 * steps sit inside the null check, so a null response stops the chain at this rank.
	 */
	private void getVipInfo(int index) {
		APIManager.getInstance().getVipInfo(rankidList.get(index), new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {

				LogUtils.i(TAG, "getVipInfo:" + content);
				if (content != null) {
					Gson gson = new Gson();
					try {

						RankDetailObject responseObject = gson.fromJson(content, RankDetailObject.class);
						if (responseObject != null && responseObject.getCondition() != null && responseObject.getCondition().getMyPackage() != null && responseObject.getCondition().getMyPackage().size() > 0) {
							for (String level : responseObject.getCondition().getMyPackage()) {
								// Skips ids already collected. For example, if ranks 3 and 4 both
								// list "p1", it is stored once and requested once.
								if (!packageidList.contains(level)) {
									packageidList.add(level);
								}
							}

						}
					} catch (Exception e) {
						LogUtils.w(TAG, "getVipInfo,exception:" + e.toString());
					} finally {
						// request the next rank via the handler, or start loading packages after the last one
						if (index < rankidList.size() - 1) {
							Message msg = Message.obtain();
							msg.what = MESSAGE_GET_VIP_INFO;
							msg.arg1 = index + 1;
							mHandler.sendMessage(msg);
						} else {
							if (packageidList.size() > 0) {
								getPackageInfo(0);
							}
						}
					}
				}

			}
		});
	}

	/**
	 * Loads one package's detail and appends it to mPackageList. Because requests run one after
	 * another, mPackageList keeps the order of packageidList, minus any ids whose response parsed
	 * to null.
	 */
	private void getPackageInfo(int index) {
		APIManager.getInstance().getPackageInfo(packageidList.get(index), "v2", new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (getActivity() == null) {
					return;
				}
				if (content != null) {
					Gson gson = new Gson();

					PackageDetailObject responseObject = gson.fromJson(content, PackageDetailObject.class);
					if (responseObject != null) {
						PackageListItem packageItem = new PackageListItem(packageidList.get(index));
						packageItem.setPackage_detail(responseObject);
						mPackageList.add(packageItem);
					}
					if (index < packageidList.size() - 1) {
						Message msg = Message.obtain();
						msg.what = MESSAGE_GET_PACKAGE_INFO;
						msg.arg1 = index + 1;
						mHandler.sendMessage(msg);
					} else {
						// If no package detail parsed, the section and pay bar are never shown.
						if (mPackageList == null || mPackageList.size() == 0) {
							return;
						}
						addHeader(2);
						linear_pay.setVisibility(View.VISIBLE);
						mMergeAdapter.addAdapter(new MyAdapter(getActivity(), mPackageList));
						mMergeAdapter.notifyDataSetChanged();
					}
				}
			}
		});

	}

	/**
	 * Totals amount × months over checked packages that have a price. For example, a package at
	 * 1500 checked for 3 months plus an unchecked one gives 4500, shown as "合计:￥45.0".
	 */
	private void updatePrice() {
		int price = 0;
		for (PackageListItem item : mPackageList) {
			System.out.println("  " + item.getPackage_id());
			if (selectedMap.get(item.getPackage_id()) != null && selectedMap.get(item.getPackage_id())) {
				if (selectedMonthMap.get(item.getPackage_id()) != null) {
					if (item.getPackage_detail().getPrice() != null && item.getPackage_detail().getPrice().size() > 0) {
						price += item.getPackage_detail().getPrice().get(0).getAmount() * selectedMonthMap.get(item.getPackage_id());
					}
				}
			}
		}
		// A checked package priced 0 still leaves the total at 0, so the button stays disabled.
		if (price == 0) {
			tv_package_sure.setEnabled(false);
			tv_package_sure.setTextColor(getResources().getColor(R.color.gray_textcolor));
		} else {
			tv_package_sure.setEnabled(true);
			tv_package_sure.setTextColor(getResources().getColor(R.color.white));
		}
		tv_package_price.setText("合计:￥" + (1.0 * price / 100));
	}

	/**
	 * The chains move from one step to the next by posting a message, so each next request starts
	 * from the handler's queue rather than inside the previous callback.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtils.i(TAG, "msg.what=" + msg.what + "   msg.arg1=" + msg.arg1 + "   packageidList.size:" + packageidList.size());
			LogUtils.i(TAG, "onMessage,mPackageList:" + mPackageList.size());

			if (msg.what == MESSAGE_GET_VIP_INFO) {
				getVipInfo(msg.arg1);
			} else if (msg.what == MESSAGE_GET_PACKAGE_INFO) {
				getPackageInfo(msg.arg1);
			}
		}
	};

	/**
	 * Pairs a package id with its parsed detail; the id is also the key into selectedMap and
	 * selectedMonthMap.
	 */
	private class PackageListItem {
		private String package_id;
		private PackageDetailObject package_detail;

		public PackageListItem(String id) {
			package_id = id;
		}

		public String getPackage_id() {
			return package_id;
		}

		public void setPackage_id(String package_id) {
			this.package_id = package_id;
		}

		public PackageDetailObject getPackage_detail() {
			return package_detail;
		}

		public void setPackage_detail(PackageDetailObject package_detail) {
			this.package_detail = package_detail;
		}
	}

	/**
	 * Rows for buyable packages. Each bind reads the shared maps and writes them back, so any row
	 * that has been shown has entries in both maps.
	 */
	class MyAdapter extends ArrayAdapter<PackageListItem> {

		public MyAdapter(Context context, List<PackageListItem> objects) {
			super(context, 0, objects);
		}

		public void setList(List<PackageListItem> objects) {
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_fee, parent, false);
			final MyView myView = new MyView();
			myView.checkBox1 = (ImageView) view.findViewById(R.id.checkbox1);
			myView.title = (TextView) view.findViewById(R.id.title);
			myView.price = (TextView) view.findViewById(R.id.price);
			myView.minus = (TextView) view.findViewById(R.id.minus);
			myView.add = (TextView) view.findViewById(R.id.add);
			myView.month = (TextView) view.findViewById(R.id.month);
			final PackageListItem currentPackageItem = getItem(position);
			myView.title.setText(currentPackageItem.getPackage_detail().getName());
			String text;
			if (currentPackageItem.getPackage_detail().getPrice() != null && currentPackageItem.getPackage_detail().getPrice().size() > 0) {
				text = "(" + (1.0 * currentPackageItem.getPackage_detail().getPrice().get(0).getAmount() / 100) + "元/月)";
			} else {
				text = "(" + 0 + "元/月)";
			}
			myView.price.setText(text);
			myView.minus.setEnabled(true);
			myView.add.setEnabled(true);
			boolean value_select = false;
			if (selectedMap.get(currentPackageItem.getPackage_id()) != null) {
				value_select = selectedMap.get(currentPackageItem.getPackage_id());
			}
			final boolean isSelected = value_select;
			if (isSelected) {
				myView.checkBox1.setImageResource(R.drawable.btn_checkbox_02_chected);
				myView.checkBox1.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected));
				view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lightpick));
			} else {
				myView.checkBox1.setImageResource(R.drawable.btn_checkbox_02_unchect);
				myView.checkBox1.setColorFilter(ContextCompat.getColor(getContext(), R.color.unselected));
				// An unchecked row cannot change its month count.
				myView.minus.setEnabled(false);
				myView.add.setEnabled(false);
				view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
			}
			selectedMap.put(currentPackageItem.getPackage_id(), isSelected);
			int value_month = 1;
			if (selectedMonthMap.get(currentPackageItem.getPackage_id()) != null) {
				value_month = selectedMonthMap.get(currentPackageItem.getPackage_id());
			}
			final int monthCount = value_month;
			myView.month.setText(monthCount + "");
			// Keeps the count within 1..12. For example, at 1 only + works, at 12 only − works,
			// and unchecked rows have both disabled from above.
			if (monthCount <= 1) {
				myView.minus.setEnabled(false);
			} else if (monthCount >= 12) {
				myView.add.setEnabled(false);
			}
			selectedMonthMap.put(currentPackageItem.getPackage_id(), monthCount);
			// The listeners capture isSelected and monthCount from bind time. After each change,
			// notifyDataSetChanged rebinds the rows so the captured values are fresh again.
			myView.checkBox1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedMap.put(currentPackageItem.getPackage_id(), !isSelected);
					System.out.println(currentPackageItem.getPackage_id() + "  " + !isSelected);
					selectedMonthMap.put(currentPackageItem.getPackage_id(), monthCount);
					updatePrice();
					notifyDataSetChanged();
				}
			});
			myView.minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedMonthMap.put(currentPackageItem.getPackage_id(), monthCount - 1);
					updatePrice();
					notifyDataSetChanged();
				}
			});
			myView.add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedMonthMap.put(currentPackageItem.getPackage_id(), monthCount + 1);
					updatePrice();
					notifyDataSetChanged();
				}
			});
			return view;
		}

		class MyView {
			ImageView checkBox1;
			TextView title;
			TextView price;
			TextView minus;
			TextView add;
			TextView month;
		}
	}

	/**
	 * Rows for active purchased orders, inflated fresh on every call.
	 */
	class BuyAdapter extends ArrayAdapter<OrderRecordListObject.OrderRecordInfo> {

		public BuyAdapter(Context context, List<OrderRecordListObject.OrderRecordInfo> objects) {
			super(context, 0, objects);
		}

		public void setList(List<OrderRecordListObject.OrderRecordInfo> objects) {
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MyView myView = new MyView();
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mypackage_buy, parent, false);
			myView.name = (TextView) view.findViewById(R.id.name);
			myView.price = (TextView) view.findViewById(R.id.price);
			myView.time = (TextView) view.findViewById(R.id.time);

			OrderRecordListObject.OrderRecordInfo currentData = getItem(position);
			myView.name.setText("" + currentData.getProduct_name());
			// The order sum is in hundredths of a yuan; for example, 2000 shows as "20.0元".
			myView.price.setText((1.0 * currentData.getSum() / 100) + "元");
			// Shows validity from the order time to the expiry time, both formatted by
			// TimeHelper.getDateString_a.
			myView.time.setText("有效期:" + TimeHelper.getDateString_a(currentData.getOrder_time()) + "至" + TimeHelper.getDateString_a(currentData.getExpired_time()));
			return view;
		}

		class MyView {
			TextView name, price, time;
		}
	}
}

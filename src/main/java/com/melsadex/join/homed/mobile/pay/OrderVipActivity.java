/*
 * Lists the VIP packages a user can buy and hands the chosen one to OrderDetailActivity. On each
 * resume, onResume shows or hides a login prompt and fetches the VIP list. Entries whose condition
 * holds no package are removed, and the rest go to MyAdapter. Each row shows its first package's
 * name, total price and per-unit price, with a detail panel toggled by an arrow icon. The row's
 * order button starts OrderDetailActivity with that package, pay type 1, count 1 and the "vodid"
 * extra passed through.
 */
package com.melsadex.join.homed.mobile.pay;

import android.content.Intent;
import android.os.Bundle;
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
import com.melsadex.join.homed.ActivityManager;
import com.melsadex.join.homed.entity.Price;
import com.melsadex.join.homed.entity.VipListObject;
import com.melsadex.join.homed.entity.VipPackageInfo;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.utils.APIManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderVipActivity extends BaseToolBarActivity{
	private final String TAG = OrderVipActivity.class.getSimpleName();
	private ListView mListView;
	private View linear_login;
	/**
	 * Pay type passed to OrderDetailActivity, where 1 selects its VIP package path.
	 */
	int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 1);
        }
    }
    
	@Override
	protected int getLayout() {
		return R.layout.activity_ordervip;
	}
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setTitleText("订购");
		linear_login = findViewById(R.id.linear_login);
		mListView = (ListView) findViewById(R.id.listview);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		// The prompt's login button starts LoginActivity without expecting a result; the next
		// onResume checks login again and reloads the list.
		findViewById(R.id.login_login).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderVipActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
	}
	
	@Override
	protected void onResume() {
		// The prompt is updated before the list request, so it matches the current login state
		// each time the screen returns.
		if(!isLogin()){
			linear_login.setVisibility(View.VISIBLE);
		}else{
			linear_login.setVisibility(View.GONE);
		}
		getVipList();
		super.onResume();
	}
	
	/**
	 * Parses the reply with Gson into VipListObject and acts only when ret is 0 and the list is
	 * non-empty; otherwise any earlier adapter stays in place.
	 */
	private void getVipList() {
        APIManager.getInstance().getVipList2(1,50, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String content) {
            	if(content!=null){
        			Gson gson = new GsonBuilder().create();
        			VipListObject response = gson.fromJson(content, VipListObject.class);
        			if(response!=null&&response.getRet()==0){
        				
        				List<VipListObject.VipInfo> vips = response.getRank_list();
        				List<VipListObject.VipInfo> deletes = new ArrayList<VipListObject.VipInfo>();
        				if(vips!=null&&vips.size()>0){
        					// drop entries that carry no package
        					for(VipListObject.VipInfo info:vips){
        						if(info.getCondition()==null
        								||info.getCondition().get_package()==null
        								||info.getCondition().get_package().size() <=0){
        							deletes.add(info);
        						}
        					}
        					// Removal happens after the loop because removing inside a for-each
        					// over the same list would throw ConcurrentModificationException.
        					vips.removeAll(deletes);
        					// A new adapter is set on each successful load.
        					mListView.setAdapter(new MyAdapter(vips));
        					
        				}
        			}
        		}
            }
        });
    }
	
	/**
	 * Adapter over the filtered VIP list; row views are reused through a MyView holder stored as
	 * each view's tag.
	 */
	class MyAdapter extends BaseAdapter {
		List<VipListObject.VipInfo> vips = new ArrayList<VipListObject.VipInfo>();
		
		public MyAdapter(List<VipListObject.VipInfo> vipInfos){
			// Keeps a reference to the caller's list rather than a copy, replacing the empty list
			// created at the field.
			vips = vipInfos;
		}

		@Override
		public int getCount() {
			return vips.size();
		}

		@Override
		public Object getItem(int position) {
			return vips.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MyView myView;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_vippackage, parent, false);
				myView = new MyView();
				myView.name = (TextView) convertView.findViewById(R.id.packagename);
				myView.price = (TextView) convertView.findViewById(R.id.vipprice);
				myView.order = (TextView) convertView.findViewById(R.id.order);
				myView.up = (ImageView) convertView.findViewById(R.id.detailfoilder);
				myView.desc = (TextView) convertView.findViewById(R.id.vip_desc);
				myView.price2 = (TextView) convertView.findViewById(R.id.vip_price);
				myView.detail = convertView.findViewById(R.id.packagedetail);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}
			final VipListObject.VipInfo info = (VipListObject.VipInfo) getItem(position);
			
			if(info!=null&&info.getCondition()!=null
					&&info.getCondition().get_package()!=null
					&&info.getCondition().get_package().size() >0){
				// Only the first package of the condition is shown and, later, ordered.
				VipPackageInfo item = (VipPackageInfo) info.getCondition().get_package().get(0);
				myView.name.setText(item.getName());
				if(item.getPrice()!=null && item.getPrice().size() > 0 ){
					String priceDesc = "";
					String unitPrice = "";
					// Units 1 to 4 map into PRICE_UNIT; any other unit falls back to a plain total
					// with no per-unit price.
					if(item.getUsable_duration().getUnit()-1>=0 && item.getUsable_duration().getUnit()-1< OrderDetailActivity.PRICE_UNIT.length)
					{
						// Example: amount 30000 cents, value 12 and unit 3 give priceDesc
						// "300.0元/12月" and unitPrice 30000/(100*12) = "25.0元/月". A value of 1
						// omits the number, giving "300.0元/月".
						priceDesc = (((Price) item.getPrice().get(0)).getAmount().intValue()*1.0/100 +"元/" +
								(item.getUsable_duration().getValue() == 1? "" : item.getUsable_duration().getValue()) +
								OrderDetailActivity.PRICE_UNIT[item.getUsable_duration().getUnit()-1]);
						unitPrice = 1.0*((Price) item.getPrice().get(0)).getAmount().intValue()/(100*item.getUsable_duration().getValue()) +
								"元/" + OrderDetailActivity.PRICE_UNIT[item.getUsable_duration().getUnit()-1];
					}else{
						priceDesc = 1.0*((Price) item.getPrice().get(0)).getAmount().intValue()/100 +"元";
					}
					myView.price.setText("(" + priceDesc + ")");
					// In the fallback case unitPrice stays empty, so the parentheses hold nothing.
					myView.price2.setText("价格：  " + priceDesc + " (" + unitPrice + ")");
				}
				myView.desc.setText("描述： " + info.getDesc());
			}
			final MyView view = myView;
			// Panel visibility follows the arrow's tag, which the click handler flips. Because
			// rows are recycled, that state belongs to the reused view rather than to the list
			// position.
			if(myView.up.getTag().equals("1")){
				myView.detail.setVisibility(View.GONE);
			}else{
				myView.detail.setVisibility(View.VISIBLE);
			}
			
			// One listener serves both the arrow and the order button and tells them apart by view
			// id; it captures this row's info and holder.
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.detailfoilder) {
						// tag "1" means collapsed, "2" expanded
						if (view.up.getTag().equals("1")) {
							view.up.setTag("2");
							view.detail.setVisibility(View.VISIBLE);
							view.up.setImageResource(R.drawable.ic_login_up);
							
						} else {
							view.up.setTag("1");
							view.detail.setVisibility(View.GONE);
							view.up.setImageResource(R.drawable.ic_login_expand);
						}

					} else if (v.getId() == R.id.order) {
						if(info!=null&&info.getCondition()!=null
								&&info.getCondition().get_package()!=null
								&&info.getCondition().get_package().size() >0){
							Intent intent = new Intent(OrderVipActivity.this,OrderDetailActivity.class);
							intent.putExtra(OrderDetailActivity.VIP_PACKAGE,
									(Serializable)info.getCondition().get_package().get(0));
							intent.putExtra(OrderDetailActivity.PAY_TYPE, type);
							intent.putExtra(OrderDetailActivity.PACKAGE_COUNT, 1);
							// The program id is forwarded from this screen's own intent, since
							// OrderDetailActivity refuses to order without it.
							intent.putExtra("vodid", getIntent().getStringExtra("vodid"));
							startActivity(intent);
							ActivityManager.addActivity(OrderVipActivity.this, "OrderVipActivity");
						}
					}
				}
			};
			myView.up.setOnClickListener(listener);
			myView.order.setOnClickListener(listener);
			return convertView;
		}

		/**
		 * Holder for one row's views, looked up once when the row is inflated.
		 */
		class MyView {
			TextView name;
			TextView price;
			TextView order;
			ImageView up;
			TextView desc;
			TextView price2;
			View detail;
		}

	}

}

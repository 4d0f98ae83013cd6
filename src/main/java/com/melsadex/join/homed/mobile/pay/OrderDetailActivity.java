/*
 * Shows a checkout screen for one purchase and turns it into a server order. The item arrives in
 * the launching intent either as a price target item (pay type 0) or as a VIP package (other
 * types), along with a count and a program id under "vodid". On each resume, onResume binds the
 * views, requests the user name and fills in the name and fees from the intent. Tapping the pay
 * view posts a create_order request built from the same intent data. When the reply's ret is zero,
 * it opens PayActivity with the returned order id and the fee in cents, then closes itself.
 */
package com.melsadex.join.homed.mobile.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.google.gson.Gson;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.Price;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.entity.VipPackageInfo;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.utils.APIManager;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseToolBarActivity{
    private final static String TAG = "OrderDetailActivity";
    public final static String PACKAGE_ITEM = "package_item";
    public final static String VIP_PACKAGE = "vip_package";
    public final static String PACKAGE_COUNT = "package_count";
    public static final String PAY_TYPE = "pay_type";
    /**
     * Duration unit labels (times, day, month, year), indexed by a usable_duration unit minus one,
     * as OrderVipActivity does; unit 3 selects the month label.
     */
    public static final String[] PRICE_UNIT = {"次", "天", "月", "年"};
    private TextView tv_pay;
    private TextView tv_username;
    private TextView tv_ordername;
    private TextView tv_totle_fee;
    private TextView tv_fee;

    private PriceInfoObject.PriceTargetItem selectedItem = null;
    private VipPackageInfo vipPackage = null;
    /**
     * Program id from the "vodid" extra; createOrder refuses to order while it is null or empty.
     */
    private String video_id = "";
    /**
     * Pay type from the PAY_TYPE extra: 0 orders selectedItem, and other values order vipPackage.
     */
    int type = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login uses request code 1; onActivityResult finishes this screen when the result code is
        // 1 and Config.islogin still shows no user.
        if (!isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 1);
        }

    }

	@Override
	protected int getLayout() {
		return R.layout.activity_order_info;
	}
	
	@Override
    protected void getIntentData() {
		super.getIntentData();
		// Defaults to 0, the price target path, when the launcher sets no PAY_TYPE.
		type = getIntent().getIntExtra(PAY_TYPE, 0);
		LogUtils.i(TAG, "PAY_TYPE:" + type);
	}

	@Override
    protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
    }

	@Override
    protected void initEvent() {
		super.initEvent();
	}
	/**
	 * Runs on every onResume, so the views are looked up, the pay listener is set and the
	 * user-name request is sent again each time the screen returns.
	 */
	private void initUI() {
		setTitleText("收银台");
		tv_pay  = (TextView)  findViewById(R.id.pay);
		tv_pay.setOnClickListener(payListenner);
		tv_username = (TextView)  findViewById(R.id.username);
		tv_ordername = (TextView)  findViewById(R.id.ordername);
		tv_totle_fee = (TextView)  findViewById(R.id.totle_fee);
		tv_fee =(TextView)  findViewById(R.id.fee);
		getUserInfo();
	}

	@Override
	protected void onResume() {
		// Views must be bound before initData writes into them.
		initUI();
		initData();
		super.onResume();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // close when the login screen returned without a logged-in user
        if (resultCode == 1 && Config.islogin <= 0) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Reloads all order inputs from the intent and shows the fee as count times the first price's
	 * amount in cents, divided by 100. Example: count 2 and amount 1500 give 1.0*2*1500/100 =
	 * 30.0, shown as "30.0元". The 1.0 factor forces floating point, so 150 cents shows as 1.5
	 * rather than 1. With no price list, both fields show 0.
	 */
	private void initData() {
		video_id = getIntent().getStringExtra("vodid");
		// Count defaults to 1; createOrder reads the same extra again rather than keeping this
		// value.
		int count = getIntent().getIntExtra(PACKAGE_COUNT, 1);
		selectedItem = (PriceInfoObject.PriceTargetItem) getIntent().getSerializableExtra(PACKAGE_ITEM);
		vipPackage = (VipPackageInfo) getIntent().getSerializableExtra(VIP_PACKAGE);

		if(type == 0){
			tv_ordername.setText(selectedItem.getTarget_name());
			if(selectedItem.getPrice()!=null&&selectedItem.getPrice().size()>0){
				tv_totle_fee.setText(1.0*count*((Price) selectedItem.getPrice().get(0)).getAmount().intValue()/100+"元");
				tv_fee.setText(1.0*count*((Price) selectedItem.getPrice().get(0)).getAmount().intValue()/100  +"元");
			}else{
				tv_totle_fee.setText(0+"元");
				tv_fee.setText(0  +"元");
			}
		}else{
			tv_ordername.setText(vipPackage.getName());
			if(vipPackage.getPrice()!=null&&vipPackage.getPrice().size()>0){
				tv_totle_fee.setText(1.0*count*((Price) vipPackage.getPrice().get(0)).getAmount().intValue()/100+"元");
				tv_fee.setText(1.0*count*((Price) vipPackage.getPrice().get(0)).getAmount().intValue()/100  +"元");
			}else{
				tv_totle_fee.setText(0+"元");
				tv_fee.setText(0  +"元");
			}
		}
	}

	/**
	 * Passes null to the user-info request and, on a non-null body, parses it with Gson into
	 * UserInfoObject to show the user name; a null body leaves the name field as it was.
	 */
	public void getUserInfo() {
        APIManager.getInstance().getUserInfo(null,new JSONApiHelper.StringResponseListener() {
			
			@Override
			public void onResponse(String content) {
				if(content!=null){
					Gson gson = new Gson();
					UserInfoObject userInfo = gson.fromJson(content, UserInfoObject.class);
					if(userInfo!=null){
						tv_username.setText(userInfo.getUser_name());
					}
				}
			}
		});
    }

	
	View.OnClickListener payListenner = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			createOrder();
		}
	};
	
	/**
	 * Validates the inputs, builds a body shaped as {accesstoken, buy:{...}} and posts it to the
	 * create_order endpoint under Config.SERVER_SLAVE.
	 */
	private void createOrder(){
		// Stops before any network call when the item for the current pay type or the program id
		// is missing.
		if((type == 0 && selectedItem == null) || (type == 1 && vipPackage == null) || TextUtils.isEmpty(video_id)){
			LogUtils .w(TAG, "下单失败:缺少入参");
			Toast.makeText(OrderDetailActivity.this, "下单失败:缺少入参", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String postUrl = Config.SERVER_SLAVE + "feemanager/ordermanager/create_order";
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			JSONObject para = new JSONObject();
			para.put("accesstoken", Config.access_token);
			JSONObject buy_param =new JSONObject();
			if(type == 0){
				buy_param.put("targetid", selectedItem.getTarget_id());
				buy_param.put("targettype", selectedItem.getTarget_type());
				buy_param.put("programid", video_id);// 当前播放的节目ID
			}else{
				buy_param.put("targetid", vipPackage.getPackage_id());
				buy_param.put("targettype", vipPackage.getTarget_type());
				buy_param.put("programid", video_id);// 当前播放的节目ID
			}
			// verifycode carries the device id, and effectivetime and isreorder are fixed at 1.
			buy_param.put("verifycode", Config.deviceid);
			buy_param.put("effectivetime", 1);
			buy_param.put("isreorder", 1);//是否重复订购
			JSONObject orderduration_param =new JSONObject();
			if(type == 0){
				if(selectedItem.getUsable_duration() != null){
					// The ordered duration is the item's duration value times the count, sent as a
					// string. For example, value 1, unit 3 and count 6 send value "6" and unit
					// "3". The key is added only when the item has a usable duration.
					orderduration_param.put("value", selectedItem.getUsable_duration().getValue()*getIntent().getIntExtra(PACKAGE_COUNT, 1)+"");
					orderduration_param.put("unit", selectedItem.getUsable_duration().getUnit()+"");
					buy_param.put("orderduration", orderduration_param);
				}
				// priceid is sent only when the first price has a non-empty id.
				if(selectedItem.getPrice() != null && selectedItem.getPrice().size()>0 && !TextUtils.isEmpty(((Price) selectedItem.getPrice().get(0)).priceId)){
					buy_param.put("priceid", ((Price) selectedItem.getPrice().get(0)).priceId);
				}
			}else{
				if(vipPackage.getUsable_duration() != null){
					orderduration_param.put("value", vipPackage.getUsable_duration().getValue()*getIntent().getIntExtra(PACKAGE_COUNT, 1)+"");
					orderduration_param.put("unit", vipPackage.getUsable_duration().getUnit()+"");
					buy_param.put("orderduration", orderduration_param);
				}
				if(vipPackage.getPrice() != null && vipPackage.getPrice().size()>0 && !TextUtils.isEmpty(((Price) vipPackage.getPrice().get(0)).priceId)){
					buy_param.put("priceid", ((Price) vipPackage.getPrice().get(0)).priceId);
				}
			}
			
			para.put("buy", buy_param);
			entity = new StringEntity(para.toString(),"UTF-8");
			LogUtils .d(TAG, "create_order para:" + para.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The JSON body is posted with content type text/html, and the reply is read as a JSON
		// object carrying ret and order_id.
		mClient.post(this,postUrl,entity, "text/html",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						JSONObject buyinfo;
						try {
							LogUtils.d(TAG, "create_order result:"+content);
							buyinfo = new JSONObject(content);
							
							int ret = buyinfo.getInt("ret");
							// A ret of 0 means the order was created; any other ret, or a body
							// that fails to parse, shows a failure toast and goes back.
							if (ret == 0) {
								String order_id = buyinfo.getString("order_id");
								LogUtils.i(TAG, "order_id:"+order_id);
								Intent intent = new Intent(OrderDetailActivity.this, PayActivity.class);
								intent.putExtra("order_id", order_id);
								if(type == 0){
									if(selectedItem.getPrice() != null && selectedItem.getPrice().size()>0){
										// order_fee is an int in cents, count times the first
										// price's amount (for example 2 × 1500 = 3000), unlike the
										// yuan value shown on screen.
										intent.putExtra("order_fee", getIntent().getIntExtra(PACKAGE_COUNT, 1)*((Price) selectedItem.getPrice().get(0)).getAmount().intValue());
									}else{
										intent.putExtra("order_fee", 0);
									}
								}else{
									if(vipPackage.getPrice() != null && vipPackage.getPrice().size()>0){
										intent.putExtra("order_fee", getIntent().getIntExtra(PACKAGE_COUNT, 1)*((Price) vipPackage.getPrice().get(0)).getAmount().intValue());
									}else{
										intent.putExtra("order_fee", 0);
									}
								}
								
								startActivity(intent);
								// Closed after payment starts, so going back from PayActivity does
								// not return to this checkout.
								finish();
							} else {
								Toast.makeText(OrderDetailActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
								onBackPressed();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(OrderDetailActivity.this, "下单失败:json解析异常", Toast.LENGTH_SHORT).show();
							onBackPressed();
						}
								

						super.onSuccess(content);
					}
		});
	}
}

/*
 * Shows a QR code that encodes a JSON object with the home id, a token field and a device type,
 * but only for a user who is logged in and is a super user, together with a list of pending join
 * requests that can be approved or rejected. initViews builds a MergeAdapter from ApplyAdapter and
 * the QR view and registers on the Otto bus, and onDestroy unregisters. The request list is
 * fetched again on every resume, after each successful approval and on each bus event of type
 * 1101. Each fetch keeps only status-1 items, reverses them, stores the top item's relevance id in
 * the local database and hands the list to the adapter.
 */
package com.melsadex.join.homed.mobile.account;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.otto.OttoUtils;
import cn.ipanel.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.RelevanceApplyList;
import com.melsadex.join.homed.message.MessageEvent;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.utils.ResUtils;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterCodeFragment extends BaseToolBarFragment{

	public final String TAG = EnterCodeFragment.class.getSimpleName();
	private HFreeListView mListView;
	private ImageView imageCode;
	/**
	 * Margin in pixels kept around the first dark module when the white border of the generated QR
	 * bitmap is cropped.
	 */
	private static final int PADDING_SIZE_MIN = 20;
	/**
	 * Payload for the QR code; it stays empty, and createQRImage then draws nothing, unless the
	 * login and super-user checks in addView pass.
	 */
	private String content = "";


	@Override
	protected int getLayout() {
		return R.layout.fragment_entercode;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		setTitleText("扫码加入");
		
		mListView = (HFreeListView) rootView.findViewById(R.id.applylist);
		// The merge adapter joins the request rows and the QR view into one scrolling list.
		MergeAdapter adapter = new MergeAdapter();
		// Starts with an empty list so getCount returns 0 until the first server response arrives.
		mAdapter = new ApplyAdapter(new ArrayList<RelevanceApplyList.ApplyListItem>());
		adapter.addAdapter(mAdapter);
		addView(adapter);
		mListView.setAdapter(adapter);
		// Registration lets getNewMessage receive bus events and is paired with the unregister
		// call in onDestroy.
		OttoUtils.getBus().register(this);
	}

	@Override
	public void onResume(){
		// Runs on every resume, so the list shows the server's current requests each time the
		// screen returns to the front.
		getApplyList();
		super.onResume();
	}


	@Override
	public void onDestroy(){
		super.onDestroy();
		OttoUtils.getBus().unregister(this);
	}
	private void addView(MergeAdapter adapter){
		// Inflated against the list for layout parameters but not attached, because the merge
		// adapter supplies it as a row.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.entercode_item2, mListView, false);
		imageCode = (ImageView) v.findViewById(R.id.image_code);
		adapter.addView(v);
		try {
			// Both flags must equal 1; otherwise no payload is built and the image view stays
			// empty.
			if (Config.islogin == 1 && Config.is_super_user == 1) {
				JSONObject json = new JSONObject();
				json.put("homeid", Config.home_id);
				json.put("accesstoken", "TOKEN" + Config.user_id);
				json.put("devicetype", 3);
				content = json.toString();
				// Posting defers drawing until the view has been laid out, so getWidth and
				// getHeight give the real size instead of 0.
				imageCode.post(new Runnable() {

					@Override
					public void run() {
						createQRImage(content,imageCode.getWidth(),imageCode.getHeight());
					}
				});
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Encodes content into a QR matrix of the given size, paints it black on white into an ARGB
	 * bitmap, then crops the white border so that PADDING_SIZE_MIN pixels remain around the code.
	 */
	private void createQRImage(String content,int QR_WIDTH, int QR_HEIGHT) {
		try {
			// 内容为空则不生成
			if (TextUtils.isEmpty(content)) {
				return;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// The UTF-8 hint makes any non-ASCII characters in the content encode the same way on
			// every device.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(content,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// One ARGB value per pixel in row-major order, so pixel (x, y) sits at index y *
			// QR_WIDTH + x.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			boolean isFirstBlackPoint = false;
			int startX = 0;
			int startY = 0;
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						if (!isFirstBlackPoint) {
							isFirstBlackPoint = true;
							startX = x;
							startY = y;
						}

						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;

					}

				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			//已经生成位图了，现在去掉位图的白色填充区
			if(startX<=PADDING_SIZE_MIN){	
				imageCode.setImageBitmap(bitmap);
				return;
			}
            // Example: a 300x300 view with the first dark pixel at (40, 40) gives x = y = 20, and
            // the 260x260 crop starting at (20, 20) trims the same 20 pixels from the right and
            // bottom, leaving a 20-pixel margin on every side.
            int x = startX-PADDING_SIZE_MIN;
            int y = startY-PADDING_SIZE_MIN;
            // startX is above 20 here, so only y can be negative; in that case the uncropped
            // bitmap is used.
            if(x<0 || y<0){
                imageCode.setImageBitmap(bitmap);
            }else{
                int w = QR_WIDTH-x*2;
                int h = QR_HEIGHT-y*2;
                Bitmap bitmapQR = Bitmap.createBitmap(bitmap,x,y,w,h);
                imageCode.setImageBitmap(bitmapQR);
            }

		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for page 1 with up to 10000 entries, which in practice fetches every request for the
	 * home in one call.
	 */
	private void getApplyList() {
		String url = Config.SERVER_ACCESS
				+ "account/home/get_relevance_apply_list?homeid=" + Config.home_id
				+ "&pageidx=1&pagenum=10000" + "&accesstoken=" + Config.access_token;
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.NoCache, url, null,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						// A null response leaves the current list unchanged.
						if (content != null) {
							Gson gson = new Gson();
							RelevanceApplyList object = gson.fromJson(content,
									RelevanceApplyList.class);

							List<RelevanceApplyList.ApplyListItem> applys = object.getApply_list();
							List<RelevanceApplyList.ApplyListItem> deleteApplys = new ArrayList<RelevanceApplyList.ApplyListItem>();
							if(applys != null){
								for(RelevanceApplyList.ApplyListItem item : applys){
									// Items whose status is not 1 are collected and removed after
									// the loop, because removing them inside the for-each loop
									// would throw ConcurrentModificationException.
									if(item.getStatus() != 1){
										deleteApplys.add(item);
									}
								}

								applys.removeAll(deleteApplys);
							}

							if(applys != null && applys.size() >= 0){
								// Reversal puts the server's last item at index 0, and that item's
								// relevance id is the one stored below.
								Collections.reverse(applys);
								if(applys.size()>0) {
									// Stores the top item's relevance id and the current time in
									// seconds under the UpdateApplyRelevance type; an empty list
									// skips this step.
									dbHelper.getInstance(getActivity()).insertUpdate(dbHelper.UpdateType.UpdateApplyRelevance,
											Config.user_id + "", applys.get(0).getRelevance_id() + "",
											System.currentTimeMillis() / 1000 + "", 0);
								}
								// mAdapter is already set in initViews, so the usual path is
								// setData, which keeps the merged adapter in place.
								if(mAdapter == null){
									mAdapter = new ApplyAdapter(applys);
									mListView.setAdapter(mAdapter);
								}
								else{
									mAdapter.setData(applys);
								}
							}
						}
					}
				});
	}

    /**
     * Sends the decision for one request (the rows pass 1 for the ok button and 0 for the no
     * button); on ret 0 the list is fetched again, otherwise the server's ret_msg is shown in a
     * toast.
     */
    private void relevance_approve(int result, RelevanceApplyList.ApplyListItem item) {
        String url = Config.SERVER_ACCESS
                + "account/home/relevance_approve?homeid=" + Config.home_id + "&userid="
                + item.getUser_id()
                + "&accesstoken=" + Config.access_token + "&result=" + result + "&relevanceid=" + item.getRelevance_id();
        JSONApiHelper.callJSONAPI(MobileApplication.sApp,
                JSONApiHelper.CallbackType.NoCache, url, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            try {
                                JSONObject object = new JSONObject(content);
                                int ret = object.getInt("ret");

                                if (ret == 0) {
                                   getApplyList();
                                } else {
                                    Toast.makeText(MobileApplication.sApp, "审批失败:" + object.getString("ret_msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
	/**
	 * Shows one row per request with ok and no buttons; it keeps the list reference it is given
	 * rather than a copy, so setData swaps the reference and then notifies the list.
	 */
	class ApplyAdapter extends BaseAdapter {

		List<RelevanceApplyList.ApplyListItem> mList = new ArrayList<>();
		public ApplyAdapter(List<RelevanceApplyList.ApplyListItem> _list)
		{
			mList = _list;
		}

		public void setData(List<RelevanceApplyList.ApplyListItem> _list)
		{
			mList = _list;
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so ids do not follow an item when the list is
			// refreshed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_applyitem, parent, false);
			TextView username = (TextView)v.findViewById(R.id.username);
			GradientDrawable gradientDrawable = ResUtils.getRectThemeDrawable(getResources().getColor(Config.currentThemeColorId));
			TextView ok = (TextView)v.findViewById(R.id.ok);
			TextView no = (TextView)v.findViewById(R.id.no);
			ok.setBackground(gradientDrawable);
			no.setBackground(gradientDrawable);
			// Held in a final local so each row's click handlers act on the item that row was
			// built for.
			final RelevanceApplyList.ApplyListItem currentItem = mList.get(position);
			username.setText(currentItem.getUser_name());
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					relevance_approve(1,currentItem);
				}
			});

			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					relevance_approve(0,currentItem);
				}
			});
			return v;
		}
	}
	ApplyAdapter mAdapter = null;
	/**
	 * Otto calls this for each MessageEvent posted while the fragment is registered.
	 */
	@Subscribe
	public void getNewMessage(MessageEvent event) {
		System.out.println("收到消息啦！ "+event.getContent());
		// Only this message type triggers a reload; every other event is only printed.
		if( event.getMessage_type() == 1101)			//申请家庭申请
		{
			getApplyList();

		}
	}
}

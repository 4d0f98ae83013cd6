/*
 * Shows and edits one family member's account profile as a list of rows. The profile is fetched by
 * user id on every resume and parsed into userInfo, and only a successful fetch installs a new
 * adapter that draws the rows from it. Tapping a row opens a wheel picker, a date picker or
 * another screen. Wheel and date choices are posted back to the server, and a successful post
 * triggers another fetch. A button in the last row asks for confirmation and then removes the
 * member from the home, closing the screen on success.
 */
package com.melsadex.join.homed.mobile.account;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.media.ChannelManageActivity;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.widget.DialogClickListener;
import com.melsadex.join.homed.widget.WheelView;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user id and nickname come from the launching intent. Every server call is skipped when the
 * user id is empty.
 */
public class UserInfoActivity extends BaseToolBarActivity {
    public static String TAG = UserInfoActivity.class.getSimpleName();
    private String nickname = "";
    /**
     * Row model built once in getIntentData; its order is the on-screen order. Each row's type
     * picks the layout, and its id picks both the displayed value and the tap action.
     */
    private UserInfoItem[] items;
    private String userid = "";
    private ListView mListView;
    private int lastitem = 0;
    /**
     * Null until the first successful fetch. The adapter is only created after that, so the
     * row-drawing code dereferences it without checks.
     */
    public UserInfoObject userInfo;
    /**
     * Row identifiers are negative, which keeps them apart from the zero id used by spacer rows.
     */
    static final int ID_USERNAME = -100;
    static final int ID_NICKNAME = -101;
    static final int ID_GENDER = -102;
    static final int ID_BIRTHDAY = -103;
    static final int ID_SHOW = -104;
    static final int ID_COLOR = -105;
    static final int ID_PORTAL = -106;
    static final int ID_CHANGEPWD = -107;
    static final int ID_PHONEBIND = -108;
    static final int ID_QQBIND = -109;
    static final int ID_ICON = -109;
    static final int ID_ADDRESS = -110;
    static final int ID_CHANNELMANAGER = -111;
    static final int ID_CANCELRELVANCE = -112;
    /**
     * Stays false except while the date picker's OK handler runs, so only that path lets DateSet
     * post a birthday.
     */
    public Boolean setDateFlag = false;
    /**
     * Wheel option lists. A picked index i is sent to the server as i + 1, so the first entry of
     * each list maps to code 1, the second to 2, and so on.
     */
    public String[] GENDERS = new String[]{"男","女"};
    public String[] COLORS = new String[]{"儿童绿","深海蓝","烂漫紫","深灰色"};
    public String[] SHOWS = new String[]{"用户名","昵称"};
    public String[] PORTALS = new String[]{"版式一","版式二","版式三","版式四","版式五"};
    private int selectIndex = 1;

    /**
     * Receives the picked date. monthOfYear is zero-based, so it adds 1, and the resulting string
     * is not zero-padded: 12 September 1999 becomes "1999-9-12".
     */
    DatePickerDialog.OnDateSetListener DateSet = new DatePickerDialog.OnDateSetListener(){

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            if(setDateFlag)
                adjustBirthday(year + "-" + (monthOfYear+1) + "-"+ dayOfMonth);
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_mycenter;
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // Either extra may be absent. A missing userid makes getData, update and adjustBirthday
        // return without doing anything, and a missing nickname leaves the title unset.
        nickname = getIntent().getStringExtra("nickname");
        userid = getIntent().getStringExtra("userid");
        // The constructor arguments are text, info, right, type and id. Type 0 is a spacer, 1 the
        // avatar row, 2 a titled value row and 3 the unlink button. For type 2 rows the value
        // shown comes from showInfo, not from the info argument.
        items = new UserInfoItem[] {
                new UserInfoItem("", "","",0,0),
                new UserInfoItem("头像", "", getIconString(),1,ID_ICON),
                new UserInfoItem("用户名", "demo_user", getIconString(),2,ID_USERNAME),
                new UserInfoItem("昵称", "幸福", getIconString(),2,ID_NICKNAME),
                new UserInfoItem("性别", "女",getIconString(),2,ID_GENDER),
                new UserInfoItem("生日", "1999-09-12",getIconString(),2,ID_BIRTHDAY),
                new UserInfoItem("名称显示", "昵称",getIconString(),2,ID_SHOW),
                new UserInfoItem("", "","",0,0),
                new UserInfoItem("主题选择", "儿童绿",getIconString(),2,ID_COLOR),
                new UserInfoItem("Portal选择", "版式一",getIconString(),2,ID_PORTAL),
                new UserInfoItem("", "","",0,0),
                new UserInfoItem("手机号绑定", "13800000000",getIconString(),2,ID_PHONEBIND),
                new UserInfoItem("QQ绑定", "已绑定",getIconString(),2,ID_QQBIND),
                new UserInfoItem("", "","",0,0),
                new UserInfoItem("家庭住址", "",getIconString(),2,ID_ADDRESS),
                new UserInfoItem("", "","",0,0),
                new UserInfoItem("解除关联家庭", "","",3,ID_CANCELRELVANCE)
        };
    }

    /**
     * Reads the icon_more string resource, which fills the right slot of every row except the
     * spacers and the button row.
     */
    String getIconString() {
        return getResources().getString(R.string.icon_more);
    }

    /**
     * Immutable row description. Its fields are read directly by the enclosing activity and its
     * adapter.
     */
    private static class UserInfoItem {
        private final String text;
        private final String info;
        private final String right;
        private final int type;
        private final int id;

        public UserInfoItem(String text, String info, String right, int type, int id) {
            this.text = text;
            this.info = info;
            this.right = right;
            this.type = type;
            this.id = id;
        }
    }

    /**
     * Builds each row from scratch on every call and ignores convertView, so no recycled view
     * carries over another row's layout or listeners.
     */
    class UserInfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A type outside 0 to 3 falls through and returns the convertView passed in, which may
            // be null.
            switch (items[position].type) {
                case 0:
                    convertView = LayoutInflater.from(parent.getContext()).inflate( R.layout.list_item_find1, parent, false);
                    break;
                case 1:
                    convertView = LayoutInflater.from(parent.getContext()).inflate( R.layout.userinfo_item1, parent, false);
                    ImageView more1 = (ImageView)convertView.findViewById(R.id.mycenter_more);
                    RoundImageView icon = (RoundImageView)convertView.findViewById(R.id.user_icon);

                    // Uses the icon_140 URL from the nested icon object. A fetched profile without
                    // icon_url would fail here.
                    SharedImageFetcher.getSharedFetcher(UserInfoActivity.this).loadImage(userInfo.getIcon_url().getIcon_140(), icon);
                    // For a logged-in super user the "more" arrow is hidden, but the row stays in
                    // place.
                    if(Config.islogin == 1 && Config.is_super_user == 1)
                        more1.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycenter_item2, parent, false);
                    TextView title = (TextView) convertView.findViewById(R.id.mycenter_title);
                    TextView info = (TextView) convertView.findViewById(R.id.mycenter_info);
                    View moreIcon = convertView.findViewById(R.id.mycenter_more);
                    title.setText(items[position].text);
                    // Fills the value column from userInfo according to the row id.
                    showInfo(position, info);
                    View click = convertView.findViewById(R.id.click_region);
                    // The click goes through the final position, so the listener resolves the
                    // row's id only when the tap happens.
                    click.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickOperation(items[position].id);
                        }
                    });
                    if(Config.islogin == 1 && Config.is_super_user == 1)
                        moreIcon.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    convertView = LayoutInflater.from(parent.getContext()).inflate( R.layout.userinfo_item3, parent, false);
                    Button cancelrelevance = (Button)convertView.findViewById(R.id.cancel_relevance);
                    cancelrelevance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT);
                            dialog.show(getSupportFragmentManager(), "cancel relevance");
                            // Runs the pending fragment transaction at once so the dialog is
                            // created before setText and setVisible are called on it.
                            UserInfoActivity.this.getSupportFragmentManager().executePendingTransactions();
                            dialog.setText("取消关联将删去该家庭成员，是否继续？","是","","否");
                            // The third value equals View.GONE and the others equal View.VISIBLE.
                            dialog.setVisible(0,0,8,0);
                            // Only the left-button result starts the unlink request. Any other
                            // button just closes the dialog.
                            dialog.setDialogClickListener(listener);
                        }
                    });
                    break;
            }
            return convertView;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mListView = (ListView) findViewById(R.id.mycenter_list);
        setTitleText(nickname);
    }

    @Override
    protected void onResume() {
        // Refetching on every resume also refreshes the rows after returning from
        // ChangeInfoActivity, where the nickname is edited.
        getData();
        super.onResume();
    }

    private void getData(){
        if(TextUtils.isEmpty(userid)) return;
        APIManager.getInstance().getUserInfo(userid, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if(content!=null){
                    // serializeNulls only affects writing, so this parse behaves like a default
                    // Gson.
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    userInfo = gson.fromJson(content,UserInfoObject.class);
                    // A nonzero ret keeps the existing adapter, if any, so the list still shows
                    // the last good data.
                    if(userInfo.getRet()==0)
                        mListView.setAdapter(new UserInfoAdapter());
                }
            }
        });

    }

    /**
     * Shows a bottom sheet with a wheel of items, starting at the zero-based selection. OK sends
     * the chosen index plus one under key, and Cancel discards the choice.
     */
    public void showDialog(final String key,final String[] items, int selection) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its content is replaced, so the custom layout, gravity and
        // width apply to a window that has already been set up.
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_mycenter);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView ok = (TextView) window.findViewById(R.id.dialog_ok);
        TextView cancel = (TextView) window.findViewById(R.id.dialog_cancel);
        final WheelView wheelView = (WheelView) window.findViewById(R.id.wheel_view);
        wheelView.setItems(Arrays.asList(items));
        wheelView.setSeletion(selection);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Example: picking the second colour, "深海蓝", gives index 1, so styleid is sent as
                // 2.
                update(key, wheelView.getSeletedIndex() + 1);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Posts a single profile field as a numeric string. A null result or a nonzero ret shows a
     * failure tip, and ret 0 refetches the profile so the list shows the stored value.
     */
    public void update(String key, int position){
        if(TextUtils.isEmpty(userid)) return;
        APIManager.getInstance().updateUserInfo(key, ""+position, userid,
                BaseResponse.class,
                new ServiceHelper.ResponseHandlerT<BaseResponse>() {
                    @Override
                    public void onResponse(boolean success, BaseResponse result) {
                        if (result == null) {
                            showTip("修改失败！");
                            return;
                        }
                        if (result.ret == 0) {
                            getData();
                        } else {
                            showTip("修改失败！");
                        }
                    }
                });
    }

    /**
     * Maps raw profile codes to labels. Gender 1 and show_name 1 pick the first label, and any
     * other value picks the second.
     */
    public void showInfo(int position, TextView info){
        switch (items[position].id){
            case ID_USERNAME:
                info.setText(userInfo.getUser_name());
                break;
            case ID_NICKNAME:
                info.setText(userInfo.getNick_name());
                break;
            case ID_GENDER:
                info.setText((userInfo.getGender()==1)?"男":"女");
                break;
            case ID_SHOW:
                info.setText((userInfo.getShow_name()==1)?"用户名":"昵称");
                break;
            case ID_BIRTHDAY:
                info.setText(userInfo.getBirthday());
                break;
            case ID_COLOR:
                // Style id 0 is shown as the first colour, and any other id is read as a 1-based
                // index into COLORS. An id above the array size would throw. The portal row below
                // uses the same mapping with PORTALS.
                info.setText((userInfo.getStyle_id()==0)?"儿童绿":COLORS[userInfo.getStyle_id()-1]);
                break;
            case ID_PORTAL:
                info.setText((userInfo.getFormat_id()==0)?"版式一":PORTALS[userInfo.getFormat_id()-1]);
                break;
            case ID_PHONEBIND:
                info.setText(userInfo.getTelephone());
                break;
            case ID_QQBIND:
                info.setText((userInfo.getQq_bind_flag()==1)?"已绑定":"未绑定");
                break;
            case ID_ADDRESS:
                info.setText(userInfo.getAddress());
                info.setSingleLine(true);
                break;
        }
    }

    /**
     * Dispatches a row tap by id. Ids with no case here, such as the username, phone, QQ and
     * address rows, do nothing.
     */
    public void clickOperation(int id){
        switch (id){
            case ID_NICKNAME:
                Intent intent = new Intent(this, ChangeInfoActivity.class);
                intent.putExtra("type",0);
                Bundle bundle = new Bundle();
                bundle.putBoolean("member",true);
                bundle.putString("userid",userid);
                intent.putExtra("data",bundle);
                startActivity(intent);
                break;
            case ID_GENDER:
                // Gender 1 preselects index 0 ("男"), and any other value preselects index 1. The
                // show-name case follows the same pattern.
                int gender = (userInfo.getGender()!=1)?1:0;
                showDialog("gender",GENDERS,gender);
                break;
            case ID_COLOR:
                // Converts the stored 1-based code to a wheel index, with 0 treated as the first
                // entry. Example: style id 3 opens the wheel on index 2.
                int color = (userInfo.getStyle_id()!=0)?(userInfo.getStyle_id()-1):0;
                showDialog("styleid",COLORS,color);
                break;
            case ID_PORTAL:
                int portal = (userInfo.getFormat_id()!=0)?(userInfo.getFormat_id()-1):0;
                showDialog("formatid",PORTALS,portal);
                break;
            case ID_SHOW:
                int show = (userInfo.getShow_name() != 1)?1:0;
                showDialog("showname",SHOWS,show);
                break;
            case ID_BIRTHDAY:
                Calendar calendar = Calendar.getInstance();
                int year,month,date;
                String birth = userInfo.getBirthday();
                // "0000-00-00" means no birthday is set, so the picker opens at 1 January 1970.
                // Any other value must split on "-" into three integer parts, or the parse throws.
                if(birth.equals("0000-00-00")){
                    year = 1970;
                    month = 1;
                    date = 1;
                }else{
                    year = Integer.valueOf(
                            birth.split("-")[0]);
                    month = Integer.valueOf(
                            birth.split("-")[1]);
                    date = Integer.valueOf(
                            birth.split("-")[2]);
                }
                final DatePickerDialog dpd = new DatePickerDialog(new ContextThemeWrapper(this,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
                        DateSet, year,
                        month- 1,
                        date);
                dpd.setCancelable(true);
                dpd.setCanceledOnTouchOutside(true);
                dpd.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag wraps the dialog's own positive handling, which calls DateSet.
                        // Any other call to DateSet sees false and is ignored.
                        setDateFlag = true;
                        dpd.onClick(dialog, which);
                        setDateFlag = false;
                    }
                });
                dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDateFlag = false;
                    }
                });
                dpd.show();
                break;
            case ID_CHANNELMANAGER:
                Intent intent2 = new Intent(this, ChannelManageActivity.class);
                intent2.putExtra("member",true);
                intent2.putExtra("userid",userid);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Sends the birthday string as given. Its failure and refetch handling matches update.
     */
    public void adjustBirthday(String birth){
        if(TextUtils.isEmpty(userid)) return;
        APIManager.getInstance().updateUserInfo("birthday", birth, userid,
                BaseResponse.class,
                new ServiceHelper.ResponseHandlerT<BaseResponse>() {
                    @Override
                    public void onResponse(boolean success, BaseResponse result) {
                        if (result == null) {
                            showTip("修改失败！");
                            return;
                        }
                        if (result.ret == 0) {
                            getData();
                        } else {
                            showTip("修改失败！");
                        }
                    }
                });
    }

    /**
     * Handles the confirmation dialog opened from the unlink button.
     */
    DialogClickListener listener = new DialogClickListener() {
        @Override
        public void onMessageDialogClick(int which) {
            if(which == MessageDialog.BUTTON_LEFT)
                cancelRelevance();
        }
    };

    /**
     * The access token, home id and user id go into the query string without encoding, and the
     * request uses NoCache, so each tap reaches the server.
     */
    public void cancelRelevance(){
        String url = Config.SERVER_ACCESS + "account/user/cancel_relevance?accesstoken=" + Config.access_token
                + "&homeid=" + Config.home_id
                + "&userid=" + userid;
        // A null response does nothing. Unparsable JSON or a missing or nonzero ret shows the
        // failure tip.
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url,
                null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            LogUtils.i(TAG, content);
                            try {
                                JSONObject object = new JSONObject(content);
                                int ret = object.getInt("ret");
                                if (ret == 0) {
                                    // On success the screen leaves as if Back were pressed,
                                    // because this member's profile no longer applies to the home.
                                    UserInfoActivity.this.onBackPressed();
                                } else {
                                    showTip("解除关联失败！");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                showTip("解除关联失败！");
                            }
                        }
                    }
                });
    }
}

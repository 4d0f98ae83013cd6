/*
 * Collects a feedback text, an optional mail address and attached pictures, and posts them to the
 * server's suggestion endpoint. The text and mail are copied into static fields on every edit, so
 * a new instance restores them in initViews. The chosen pictures are the rows of the shared
 * database's image table, and onResume rebuilds the grid from them. On submit, each picture
 * uploads on its own thread and reports through mHandler, which gathers the returned urls and
 * calls suggest once enough have come back. A parsed reply to that post empties the table, the
 * static fields and both inputs.
 */
package com.melsadex.join.homed.mobile.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.bumptech.glide.Glide;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.utils.FileUtils;
import com.melsadex.join.homed.mobile.widget.ImageBrowsePopupWindow;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.photo.AlbumActivity;
import com.melsadex.join.homed.photo.ImageItem;
import com.melsadex.join.homed.widget.autoscale.AutofitTextView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackFragment extends BaseToolBarFragment{
    public static String TAG = FeedBackFragment.class.getSimpleName();
    private TextView system;
    private AutofitTextView version;
    private EditText input, mail;
    private TextView count;
    private Button submit;
    private GridAdapter mAdapter;
    private GridView noScrollGridView;

    public static Bitmap bimap;
    /**
     * These are static, so the typed text outlives this fragment instance. The back button and any
     * parsed server reply reset both to "".
     */
    public static String content, mailcontent;
    @Override
    protected int getLayout() {
        return R.layout.fragment_feedback;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleText("意见反馈");
        system = (TextView) rootView.findViewById(R.id.system);
        version = (AutofitTextView) rootView.findViewById(R.id.apk_version);
        input   = (EditText) rootView.findViewById(R.id.input_feedback);
        mail    = (EditText) rootView.findViewById(R.id.input_mail);
        count   = (TextView) rootView.findViewById(R.id.input_count);
        submit  = (Button) rootView.findViewById(R.id.submit);
        // Shows the Android release string of the device, the same value suggest sends as
        // osversion.
        system.setText("系统： " + Build.VERSION.RELEASE);
        try {
            version.setText("客户端版本："+getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        noScrollGridView = (GridView) rootView.findViewById(R.id.noScrollgridview);
        // A ColorDrawable of 0 is fully transparent, so tapping a grid cell draws no selector
        // highlight.
        noScrollGridView.setSelector(new ColorDrawable(0));

        // Restores text kept from an earlier instance; an empty or null value leaves the field as
        // inflated.
        if(!TextUtils.isEmpty(content))
            input.setText(content);
        if(!TextUtils.isEmpty(mailcontent))
            mail.setText(mailcontent);
        // The counter reads "<length>/200" in two colours, for example "37/200" when 37 characters
        // are typed.
        count.setText(Html.fromHtml("<font  size='2' color='#8C593A'>" + input.getText().length() + "</font>" + "<font  size='2' color='#666666'>"
                + "/" + 200 + "</font>"));

        // Collects uploaded picture urls and submits once all uploads have reported back
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Uploads report with what == 0: a url in obj on success, or an empty message on
                // failure. The handler is created in initViews, so these messages are handled on
                // that thread rather than on the upload threads.
                if(msg.what == 0) {
                    String url = (String) msg.obj;
                    // A failed upload lowers the target instead of adding a url. For example, 3
                    // pictures with 1 failure end with 2 urls against a target of 2.
                    if(!TextUtils.isEmpty(url))
                     picurls.add(url);
                    else
                     pic_count--;
                    // If every upload fails, pic_count falls to 0 and the post goes out with no
                    // picurl. For 3 failures the target goes 2, 1, 0, and the third message calls
                    // suggest.
                    if(picurls.size() >= pic_count){
                        suggest();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void initToolEvent() {
        // Replaces the toolbar back action. It clears the stored text, the mail and the image
        // table before leaving, so the next visit starts empty.
        mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content = "";
                mailcontent = "";
                dbHelper.getInstance(getActivity()).clear("table_image");
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping empty space in the root view hides the soft keyboard.
                OperationUtils.hideKeyboard(getActivity());
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        input.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                    // Copies every edit into the static field so initViews can restore it later.
                    FeedBackFragment.content = s.toString();
                    String con = "<font  size='2' color='#8C593A'>" + content.length() + "</font>" +
                            "<font  size='2' color='#666666'>"+ "/" + 200 + "</font>";
                    count.setText(Html.fromHtml(con));
                    // Text over 200 characters is cut to its first 200 and a warning dialog is
                    // shown. The setText call re-enters this listener with 200 characters, which
                    // updates the counter to "200/200" and the static field without showing the
                    // dialog again.
                    if(content.length() > 200){
                        String tips = "评论不能超过<font color='#FF0000'>200</font>字";
                        CharSequence htmlContent = Html.fromHtml(tips);
                        MessageDialog confirm = MessageDialog.getInstance(MessageDialog.TYPE_NOAUTO, htmlContent);
                        FeedBackFragment.this.input.setText(content.substring(0, 200));
                        confirm.show(FeedBackFragment.this.getActivity().getSupportFragmentManager(), "tipDialog");
                    }
            }
        });

        mail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the mail text in the static field after every edit, like the feedback
                // text.
                FeedBackFragment.mailcontent = s.toString();
            }
        });
    }

    /**
     * Set in initViews; upload threads post their results here.
     */
    public Handler mHandler;
    /**
     * Urls returned by uploads, in the order the replies arrive, which can differ from the grid
     * order. submit clears it before each round.
     */
    public List<String> picurls = new ArrayList<String>();
    /**
     * The number of upload replies the handler waits for. updateGridView, setData and submit set
     * it from the picture count, and each failed upload lowers it by one.
     */
    public int pic_count = 0;
    @Override
    public void onResume() {
        // Rebuilds the grid before super.onResume, so it matches the image table each time the
        // fragment comes back to the front, for example after the album screen closes.
        updateGridView();
        super.onResume();
    }

    /**
     * Builds a JSON body with accesstoken, content, a terminal object, picurl when there are urls,
     * appversion, and mail when it is non-empty. The body is posted as a UTF-8 string entity with
     * a "text/html" content type.
     */
    void suggest(){
        String updateUrl = Config.SERVER_ACCESS + "system/suggestion/suggest";
        JSONObject para = new JSONObject();
        AsyncHttpClient mClient = new AsyncHttpClient();
        HttpEntity entity = null;

        JSONObject terminalParam = new JSONObject();

        try {
            terminalParam = new JSONObject();
            // devicetype is always sent as 3, with the OS release and device model beside it.
            terminalParam.put("devicetype", 3);
            terminalParam.put("osversion", "" + android.os.Build.VERSION.RELEASE);
            terminalParam.put("model", android.os.Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            para.put("accesstoken", Config.access_token);
            para.put("content" , input.getText().toString());
            para.put("terminal", terminalParam);
            // The picurl key is left out entirely when no upload returned a url.
            if(picurls != null && picurls.size() > 0){
                JSONArray url = new JSONArray();
                for (String str : picurls){
                    url.put(str);
                }
                para.put("picurl", url);
            }
            try {
                // If the package lookup fails, appversion is simply omitted and the rest of the
                // body is still sent.
                para.put("appversion", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            // An empty mail field sends no mail key at all rather than an empty string.
            if(!TextUtils.isEmpty(mail.getText().toString()))
                para.put("mail", mail.getText().toString());
            entity = new StringEntity(para.toString(), "UTF-8");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The handler overrides two onSuccess overloads. One takes the reply body and reads ret
        // from it; the other takes the status code and reports a failure for anything other than
        // 200.
        mClient.post(getActivity(), updateUrl, entity,"text/html", new AsyncHttpResponseHandler(){
            public void onSuccess(final String _content) {
                try {
                    Log.d(TAG, _content);
                    JSONObject object = new JSONObject(_content);
                    int ret = object.getInt("ret");
                    // ret 0 shows the success tip, and any other value shows the failure tip.
                    if(ret == 0)
                        showTip("反馈成功，您的意见我们将尽快处理！");
                    else
                        showTip("反馈失败！");
                    // The reset runs for any reply that parses, whether ret is 0 or not. It
                    // empties the image table, the static fields, both inputs and the grid.
                    dbHelper.getInstance(getActivity()).clear("table_image");
                    content = "";
                    mailcontent = "";
                    input.setText("");
                    mail.setText("");
                    // setData with an empty list also sets pic_count to 0, and the grid falls back
                    // to showing only the add tile.
                    mAdapter.setData(new ArrayList<ImageItem>());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(_content);
            }
            public void onSuccess(int statusCode, String content) {
                System.out.println("sstatusCode: " + statusCode);
                if(statusCode !=200 )
                    showTip("反馈失败！");
                super.onSuccess(statusCode, content);
            }
        });
    }

    void submit(){
        // A negative Config.islogin stops here with a login tip, before any content or picture
        // checks.
        if( Config.islogin < 0 ) {
            showTip("登录后才能使用此功能，请先登录！");
            return;
        }
        String content0 = input.getText().toString();
        // Empty feedback text stops the submit and moves focus back to the input.
        if(TextUtils.isEmpty(content0)){
            showTip("意见内容不能为空，请重新输入！");
            input.requestFocus();
            return;
        }
        List<ImageItem> selectItems = dbHelper.getInstance(getActivity()).getAllImage();
        if(selectItems != null && selectItems.size() > 0){
            // pic_count and picurls are reset before any thread starts, so the handler only counts
            // replies from this round.
            pic_count = selectItems.size();
            picurls.clear();
            System.err.println("上传图片-----");
            for(final ImageItem item : selectItems){
                // Each picture gets its own thread and all uploads run at once, so their replies
                // can reach mHandler in any order.
                Thread upload = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadFile(item.imagePath);
                    }
                });
                upload.start();
            }
        }else{
            // With no pictures in the table, the feedback is posted straight away without
            // uploading.
            suggest();
        }

    }
    /**
     * Runs on a worker thread and takes the local file path of one picture. It posts the file as a
     * hand-built multipart/form-data body and reports to mHandler whether the upload succeeded.
     */
    private void uploadFile(String uploadurl)
    {
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "AaB03x";
        // The access token and type=2 travel in the query string, not in the multipart body.
        String actionUrl = Config.SERVER_SLAVE + "httpdocsup/suggestion?accesstoken=" + Config.access_token + "&type=2";
        HttpURLConnection con = null;
        DataOutputStream ds = null;
        FileInputStream fStream = null;
        InputStream is = null;
        try
        {
            URL url = new URL(actionUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            ds = new DataOutputStream(con.getOutputStream());
            // The body is an opening boundary line, then the part headers for field file1 with the
            // fixed filename newimage.jpg, a blank line, the raw file bytes, and a closing
            // boundary.
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"file1\";filename=\"" + "newimage.jpg" + "\"" + end);

            // This header is written without its own line end. The first of the two ends below
            // finishes it, and the second makes the blank line that separates the headers from the
            // file bytes.
            ds.writeBytes("Content-Type:image/jpg");

            ds.writeBytes(end);
            ds.writeBytes(end);
            fStream = new FileInputStream(uploadurl);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            // Copies the file into the request in chunks of up to 1024 bytes until read returns
            // -1.
            while ((length = fStream.read(buffer)) != -1)
            {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            // The closing boundary ends with two extra hyphens, which marks it as the last part.
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            fStream.close();
            ds.flush();
            is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            // Reads the reply one byte at a time into b until the stream ends, then parses it as
            // JSON.
            while ((ch = is.read()) != -1)
            {
                b.append((char) ch);
            }
            System.out.println("上传成功" + b.toString().trim());
            JSONObject object = new JSONObject(b.toString().trim());
            // A reply without "url" or "ret" throws here and lands in the catch block, which
            // reports a failure.
            String url1 = object.getString("url");
            int ret = object.getInt("ret");
            // Only ret 0 passes the url on. Any other ret sends an empty message, which the
            // handler counts as a failed upload.
            if(ret == 0){
                Message message = new Message();
                message.what = 0;
                message.obj = url1;
                mHandler.sendMessage(message);
            }else mHandler.sendEmptyMessage(0);
            ds.close();
        }
        catch (Exception e)
        {
            // A failed upload sends an empty message, and the handler lowers the expected count so
            // it can still reach it with the urls that did arrive.
            mHandler.sendEmptyMessage(0);
            System.out.println("上传失败" + e);
        }
        finally
        {
            // Runs on every path, so the file, the request stream and the reply stream are closed
            // and the connection is dropped whether or not the upload worked.
            FileUtils.closeQuietly(fStream);
            FileUtils.closeQuietly(ds);
            FileUtils.closeQuietly(is);
            if(con != null)
                con.disconnect();
        }
    }

    /**
     * Reads every picture from the image table, resets pic_count to that number and installs a new
     * adapter. Both onResume and the preview popup's dismiss call this.
     */
    private void updateGridView(){
        List<ImageItem> selectItems = dbHelper.getInstance(getActivity()).getAllImage();
        this.pic_count = selectItems.size();
        mAdapter= new GridAdapter(getActivity(), selectItems);
        // The grid view is only assigned in initViews; the null check skips the adapter when that
        // has not happened yet.
        if(noScrollGridView != null)
            noScrollGridView.setAdapter(mAdapter);
    }

    /**
     * Shows one tile per picture plus a trailing add tile. urilist holds the picture paths in the
     * same order as imagelists, for the preview popup.
     */
    public class GridAdapter extends BaseAdapter {

        private List<ImageItem> imagelists = new ArrayList<ImageItem>();
        private LayoutInflater inflater;
        private boolean shape;
        private List<String> urilist = new ArrayList<>();

        public GridAdapter(Context context, List<ImageItem> items) {
            inflater = LayoutInflater.from(context);
            imagelists = items;
            urilist.clear();
            for(ImageItem item : imagelists){
                urilist.add(item.getImagePath());
            }
        }

        public int getCount() {
            int count = 0;
            if (imagelists != null && imagelists.size() > 0) {
                count = imagelists.size();
            }
            // For example, 3 pictures give 4 tiles. 9 or more give 10 tiles; with exactly 9, the
            // tenth is the add tile that getView hides, and with more, only the first ten pictures
            // appear.
            if (count >= 9) {
                // 防止越界
                return 10;
            } else {
                return count + 1;
            }
        }

        public void setData(List<ImageItem> items){
            imagelists = items;
            urilist.clear();
            for(ImageItem item : imagelists){
                urilist.add(item.getImagePath());
            }
            // Besides refreshing the tiles, this resets the fragment's pic_count to the new list
            // size.
            pic_count = items.size();
            notifyDataSetChanged();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The add tile is found by comparing the position with the table's image count, not
            // with imagelists, so the two must agree. With 2 pictures, positions 0 and 1 show
            // images and position 2 is the add tile.
            if (position == dbHelper.getInstance(getActivity()).getImageCount()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.addimage));
                // With nine pictures the add tile lands at position 9 and is hidden, so the grid
                // offers no way to add a tenth.
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            }else{
                // Glide loads the picture from its path into the holder's image view.
                Glide.with(getActivity()).load(imagelists.get(position).getImagePath()).into(holder.image);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                // The same position test is repeated at click time. The add tile opens the album,
                // and any other tile opens the preview popup at that index over urilist.
                if (position == dbHelper.getInstance(getActivity()).getImageCount()) {
                        openAlbum();
                    }else{
                        ImageBrowsePopupWindow  pop = new ImageBrowsePopupWindow(getActivity(), urilist, position, 1);
                        pop.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        pop.setListener(new ImageBrowsePopupWindow.updateListener() {
                            @Override
                            public void update() {

                            }
                        });
                        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                 // Closing the preview rebuilds the grid from the table, so any
                                 // change made to the table while the popup was open shows up.
                                 updateGridView();
                            }
                        });
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }
    }

    private void openAlbum(){
        // Asks for storage permission with request code 120.
        AndPermission.with(getContext()).requestCode(120).permission(Permission.STORAGE).
                callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        Log.d(TAG, "onSucceed");
                        // On grant, it checks the code and the permission again before starting
                        // AlbumActivity; otherwise it shows a toast asking the user to allow
                        // storage in settings.
                        if (requestCode == 120 && AndPermission.hasPermission(getContext(), Permission.STORAGE)) {
                            Intent intent = new Intent(getContext(), AlbumActivity.class);
                            startActivity(intent);
                        } else Toast.makeText(getContext(), "请在设置中开启存储权限", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        Toast.makeText(getContext(), "请在设置中开启存储权限", Toast.LENGTH_LONG).show();
                    }
                }).start();
    }
}

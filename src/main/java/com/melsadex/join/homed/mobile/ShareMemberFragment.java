/*
 * Shows a dialog that previews a video by its name, description and poster, and posts a share
 * request to the given member ids. create packs the values into arguments, onCreateView reads them
 * back, and iniView binds the widgets. The share button sends a JSON body to Config.SERVER_SLAVE +
 * "share/share", and the reply toasts success or the server's ret_msg. After a parsed reply, or on
 * cancel, the dialog closes and MyHomeActivity is finished.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.mobile.application.MobileApplication;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareMemberFragment extends DialogFragment {
    private static final int CLOSE = 1;
    String videoid="";
    String videoname="";
    String posterDir="";
    String imageUrl="";
    String desc="";
    int type = 2;
    TextView cancel;
    TextView share;
    TextView name;
    TextView description;
    ImageView img;
    EditText reason;
    /**
     * "0" is also what ShareFragment sends when no member is selected.
     */
    String user_ids = "0";
    String TAG = getClass().getSimpleName();

    /**
     * The keys written here must match those read back in onCreateView.
     */
    public static ShareMemberFragment create(String videoname,String videoid,String imageUrl,String posterDir,String desc,int type,String user_ids) {
        ShareMemberFragment fragment=new ShareMemberFragment();
        final Bundle args = new Bundle();
        args.putString("videoname", videoname);
        args.putString("imageUrl", imageUrl);
        args.putString("videoid", videoid);
        args.putString("videoname", videoname);
        args.putString("posterdir", posterDir);
        args.putString("desc", desc);
        args.putInt("type", type);
        args.putString("user_ids", user_ids);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;

        // setStyle has to run before the dialog is created, so it comes before super.onCreate;
        // theme 0 takes the default theme for the style.
        setStyle(style, theme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_share, container, false);
        // Arguments are read here because iniView, called right after, uses them.
        videoid = getArguments().getString("videoid");
        videoname = getArguments().getString("videoname");
        posterDir = getArguments().getString("posterdir");
        imageUrl = getArguments().getString("imageUrl");
        desc = getArguments().getString("desc");
        type = getArguments().getInt("type");
        user_ids = getArguments().getString("user_ids");

        iniView(view);
        return view;
    }

    private void iniView(View v) {
        cancel=(TextView)v.findViewById(R.id.cancel);
        share=(TextView)v.findViewById(R.id.share);
        name=(TextView)v.findViewById(R.id.name);
        description=(TextView)v.findViewById(R.id.description);
        img=(ImageView)v.findViewById(R.id.poster);
        reason = (EditText)v.findViewById(R.id.reason);
        name.setText(videoname);
        // The description is set only when desc has non-space content; otherwise the layout's own
        // text stays.
        if (desc.replaceAll(" ","").length()>0){
            description.setText(desc);
        }
        // The shared fetcher loads the poster into img asynchronously.
        SharedImageFetcher.getSharedFetcher(getActivity()).loadImage(imageUrl, img);
        cancel.setOnClickListener(listener);
        share.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.cancel) {
                ToastUtils.toastShow(getActivity(),"取消分享", 2000);
                // The static reference closes the hosting home screen along with the dialog.
                MyHomeActivity.myHomeActivity.finish();
                dismiss();
            } else if (id == R.id.share) {
                share(user_ids);
            }
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };


    private void share(String id) {
        // With no video id, the dialog just closes and no request is sent.
        if (TextUtils.isEmpty(videoid)) {
            dismiss();
            return;
        }
        String posturl = Config.SERVER_SLAVE + "share/share";
        JSONObject para = new JSONObject();
        AsyncHttpClient mClient = new AsyncHttpClient();
        HttpEntity entity = null;
        try {
            para.put("accesstoken", Config.access_token);
            // A "|"-joined id list such as "7|9", or "0".
            para.put("targetid",id);
            para.put("id", videoid);
            para.put("type", type);
            para.put("targettype",1);
            // A blank or whitespace-only reason is replaced by a fixed default text; any other
            // reason is sent as typed, spaces included.
            if (reason.getText().toString().replaceAll(" ","").length()==0)
                para.put("reason","这个节目很赞！");
            else
                para.put("reason",reason.getText().toString());
            // The JSON body is sent as a UTF-8 string.
            entity = new StringEntity(para.toString(), "UTF-8");
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mClient.post(MobileApplication.sApp, posturl,
               entity, "text/html", new AsyncHttpResponseHandler() {
                   @Override
                   public void onSuccess(String content) {
                       try {
                           Log.d(TAG, content);
                           JSONObject buyinfo;
                           buyinfo = new JSONObject(content);
                           // ret 0 means success; any other value is shown together with ret_msg.
                           if (buyinfo.getInt("ret") ==0) {
                               Toast.makeText(getActivity(), "分享成功",
                                       Toast.LENGTH_SHORT).show();
                           } else
                               Toast.makeText(getActivity(), "分享失败！"+buyinfo.getString("ret_msg"),
                                       Toast.LENGTH_SHORT).show();
                           // Both branches close the screen; a JSON error in the reply skips this,
                           // and the dialog stays open.
                           MyHomeActivity.myHomeActivity.finish();
                           dismiss();

                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                       super.onSuccess(content);

                   }
               });


    }

}

/*
 * Shows a dialog of share targets for a video item and hands the chosen item to the matching
 * sharing helper or to MyHomeActivity. createDialog stores the item in the arguments, and
 * onCreateView copies them into fields before initUI wires the clicks and updateShareEnter hides
 * the targets that do not apply. Each click goes through listenner, which decides whether
 * getBitmap must load a poster first. getBitmap then reaches share(id), which builds ShareParams
 * from the fields and dismisses. The bitmap field is written on a pool thread and read by share on
 * the main thread.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.share.QQConstants;
import com.melsadex.join.homed.share.ShareParams;
import com.melsadex.join.homed.share.WBConstants;
import com.melsadex.join.homed.share.WXConstants;
import com.melsadex.join.homed.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 分享界面
 *
 */
public class PortalShareDialog extends DialogFragment {

    public final String TAG = PortalShareDialog.class.getSimpleName();
    /**
     * Poster image for the targets that take a bitmap. It stays cached for later clicks on this
     * instance unless a click asks for a reload.
     */
    private Bitmap bitmap;
    private String text = "";
    private String imageUrl = "";
    private String videoid = "";
    private String videoname = "";
    private String posterdir = "";
    /**
     * Cached pool, so each poster load gets a thread created on demand or reused.
     */
    private ExecutorService mPool = Executors.newCachedThreadPool();
    /**
     * Replaced by the "type" argument in onCreateView. Type 0 loads the bundled logo instead of
     * imageUrl, hides the family entry and reloads the bitmap on every click.
     */
    int type = 2;//类型


    /**
     * @param text     内容
     * @param imageUrl 点播图片地址
     * @return
     */
    public static PortalShareDialog createDialog(String text, String imageUrl, String videoid, String videoname, String posterdir, int type) {
        // These argument keys ("des", "url", ...) must match the ones read in onCreateView. The
        // family intent in share uses other keys ("desc", "video_type").
        PortalShareDialog shareDialog = new PortalShareDialog();
        Bundle bundle = new Bundle();
        bundle.putString("des", text);
        bundle.putString("url", imageUrl);
        bundle.putString("videoid", videoid);
        bundle.putString("videoname", videoname);
        bundle.putString("posterdir", posterdir);
        bundle.putInt("type", type);
        shareDialog.setArguments(bundle);
        return shareDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so that the dialog is built untitled and
        // translucent over the whole window.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_share_portal, container, false);
        // Only text is stored as given and may be null. The other strings go through
        // TextUtils.isEmpty, so a missing or null value becomes "".
        text = getArguments().getString("des");
        imageUrl = TextUtils.isEmpty(getArguments().getString("url")) ? "" : getArguments().getString("url");
        videoid = TextUtils.isEmpty(getArguments().getString("videoid")) ? "" : getArguments().getString("videoid");
        videoname = TextUtils.isEmpty(getArguments().getString("videoname")) ? "" : getArguments().getString("videoname");
        posterdir = TextUtils.isEmpty(getArguments().getString("posterdir")) ? "" : getArguments().getString("posterdir");
        // getInt yields 0 when the key is absent, which would select the type 0 logo path.
        type = getArguments().getInt("type");
        initUI(v);
        return v;
    }

    private void initUI(View v) {
        // The space view fills the area around the panel, so tapping it closes the dialog.
        v.findViewById(R.id.space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PortalShareDialog.this.dismiss();
            }
        });

        //初始化分享图标字体
        TextView icon_weibo = (TextView) v.findViewById(R.id.icon_weibo);
        TextView icon_weibo_qq = (TextView) v.findViewById(R.id.icon_weibo_qq);
        TextView icon_qq1 = (TextView) v.findViewById(R.id.icon_qq1);
        TextView icon_qq2 = (TextView) v.findViewById(R.id.icon_qq2);
        TextView icon_wx1 = (TextView) v.findViewById(R.id.icon_wx1);
        TextView icon_wx2 = (TextView) v.findViewById(R.id.icon_wx2);
        TextView icon_family= (TextView) v.findViewById(R.id.icon_family);

        // The icon font is applied so the TextViews render as share glyphs rather than plain
        // characters.
        Icon.applyTypeface(icon_weibo);
        Icon.applyTypeface(icon_weibo_qq);
        Icon.applyTypeface(icon_qq1);
        Icon.applyTypeface(icon_qq2);
        Icon.applyTypeface(icon_wx1);
        Icon.applyTypeface(icon_wx2);
        Icon.applyTypeface(icon_family);
        // All targets share one listener that switches on the view id. The weibo_qq handler is set
        // on the icon itself, while updateShareEnter hides that icon's container.
        v.findViewById(R.id.linear_family).setOnClickListener(listenner);
        v.findViewById(R.id.linear_weibo).setOnClickListener(listenner);
        v.findViewById(R.id.icon_weibo_qq).setOnClickListener(listenner);
        v.findViewById(R.id.linear_qq1).setOnClickListener(listenner);
        v.findViewById(R.id.linear_qq2).setOnClickListener(listenner);
        v.findViewById(R.id.linear_wx1).setOnClickListener(listenner);
        v.findViewById(R.id.linear_wx2).setOnClickListener(listenner);
        ((TextView) v.findViewById(R.id.cancle)).setOnClickListener(listenner);
        // Runs after the listeners are set, so the entries it hides keep their handlers but cannot
        // be tapped.
        updateShareEnter(v);

    }

    /**
     * 直接点击分享 ,根据id进行分享
     * 分享时bitmap已经准备好
     *
     * @param id 点击分享
     */
    private void share(int id) {
        // Runs on the main thread, because it dismisses and may start an activity. Weibo and the
        // two wx entries attach posterBitmap, while the QQ and Qzone entries attach imageUrl as
        // poster. An id with no case does nothing and the dialog stays open.
        switch (id) {
            case R.id.cancle: {
                dismiss();
            }
            break;

            case R.id.icon_weibo_qq: {
                ShareParams params_weibo_qq = new ShareParams(text, videoid, videoname, posterdir, type);
                params_weibo_qq.posterBitmap = bitmap;
                QQConstants.getInstance(getActivity()).sharedToWeibo(getActivity(),
                        params_weibo_qq);
                dismiss();
            }
            break;

            case R.id.linear_family: {
                // The family entry opens MyHomeActivity with the item in extras instead of calling
                // a sharing helper.
                Intent intent = new Intent(getActivity(), MyHomeActivity.class);
                intent.putExtra("type", 112);/*112表示分享*/
                Bundle b = new Bundle();
                b.putInt("video_type", type);
                b.putString("videoid", "" + videoid);
                b.putString("url", imageUrl);
                b.putString("videoname", videoname);
                b.putString("posterdir", posterdir);
                b.putString("desc", text);
                intent.putExtras(b);
                startActivity(intent);
                dismiss();
            }
            break;
            case R.id.linear_qq1:
                ShareParams params_qq = new ShareParams(text, videoid, videoname, posterdir, type);
                // QQ and Qzone take the URL string, so for type 2 listenner does not force a
                // reload and any cached bitmap is only reused.
                params_qq.poster = imageUrl;
                QQConstants.getInstance(getActivity()).sharedToQQ(getActivity(), params_qq);
                dismiss();
                break;
            case R.id.linear_qq2:
                ShareParams params_qq_zone = new ShareParams(text, videoid, videoname, posterdir, type);
                params_qq_zone.poster = imageUrl;

                QQConstants.getInstance(getActivity()).shareToQzone(getActivity(), params_qq_zone);
                dismiss();
                break;
            case R.id.linear_weibo:
                ShareParams params_weibo = new ShareParams(text, videoid, videoname, posterdir, type);
                params_weibo.posterBitmap = bitmap;
                WBConstants.getInstance(getActivity()).sharedToWeiboAllInOne(getActivity(), params_weibo);
                dismiss();
                break;
            case R.id.linear_wx1:
                ShareParams params_qq_wx1 = new ShareParams(text, videoid, videoname, posterdir, type);
                params_qq_wx1.posterBitmap = bitmap;
                // The boolean picks between the two wx targets: false here for wx1 and true below
                // for wx2.
                WXConstants.getInstance(getActivity()).sharedToWX(false, params_qq_wx1);
                dismiss();
                break;
            case R.id.linear_wx2:
                ShareParams params_qq_wx2 = new ShareParams(text, videoid, videoname, posterdir, type);
                params_qq_wx2.posterBitmap = bitmap;
                WXConstants.getInstance(getActivity()).sharedToWX(true, params_qq_wx2);
                dismiss();
                break;
        }
    }

    /**
     * 获取图片
     *
     * @param id          ,如果需要点击直接分享，则该方法需要id，分享到哪里
     * @param isBitmapReq 是否需要bitmap
     */
    private void getBitmap(final int id, boolean isBitmapReq) {
        // With a cached bitmap and no reload asked for, share runs at once on the calling thread.
        // Otherwise the bitmap is loaded on mPool, and share(id) is posted to the main thread after
        // the load finishes.
        if (bitmap != null && !isBitmapReq) {
            share(id);
        } else {
            // The toast appears before the load starts, because the network fetch can take up to
            // the connect timeout plus the download time.
            Toast.makeText(getActivity(), "请稍候", Toast.LENGTH_SHORT).show();
            // The application context is captured on the main thread so the failure toast can
            // still be shown from the posted runnable.
            final Context appContext = getActivity().getApplicationContext();
            mPool.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Type 0 decodes the bundled logo_share drawable. Any other type downloads
                        // imageUrl, so an empty URL fails in new URL and takes the catch path.
                        if (type == 0) {
                            bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.logo_share);
                        } else {
                            bitmap = getBitmap(imageUrl);
                        }
                        // share touches views and starts activities, so it is posted back to the
                        // main looper instead of running on the pool thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                share(id);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(appContext, "分享失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }

                // Shadows the outer getBitmap by taking a String. It returns the decoded image or
                // null when the bytes do not decode.
                private Bitmap getBitmap(String uri) throws IOException {
                    Log.i(TAG, "image source comes from network,url:\n" + uri);
                    URLConnection url = new URL(uri).openConnection();
                    // Bounds only connecting, at 3000 ms.
                    url.setConnectTimeout(3000);
                    InputStream is = url.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(is);
                    } finally {
                        // The finally block closes the stream and disconnects HTTP connections
                        // even when decoding throws.
                        is.close();
                        if (url instanceof HttpURLConnection) {
                            ((HttpURLConnection) url).disconnect();
                        }
                    }
                }
            });
        }
    }

    /**
     * Each check here only hides entries and none shows them again, so their order does not change
     * the result. This Utils is the share package one, not the mobile utils used further down.
     */
    private void updateShareEnter(View v) {
        if (!Utils.checkPackage(getActivity(), "com.tencent.mobileqq")) {
            v.findViewById(R.id.linear_qq1).setVisibility(View.GONE);
            v.findViewById(R.id.linear_qq2).setVisibility(View.GONE);
        }

        if (!Utils.checkPackage(getActivity(), "com.tencent.mm")) {
            v.findViewById(R.id.linear_wx1).setVisibility(View.GONE);
            v.findViewById(R.id.linear_wx2).setVisibility(View.GONE);
        }

        // The combined weibo_qq entry is hidden for every type, leaving its share case unreachable
        // from the UI.
        v.findViewById(R.id.linear_weibo_qq).setVisibility(View.GONE);
        if (type == 0) {
            v.findViewById(R.id.linear_family).setVisibility(View.GONE);
        }


        // In a non-debuggable build with type other than 0, every outside target is hidden.
        // Example: a release build with type 2 shows only family and cancel. With type 0, family
        // is hidden and the outside targets depend only on the package checks above.
        if (!com.melsadex.join.homed.mobile.utils.Utils.isDebuggable() && type != 0) {
            v.findViewById(R.id.linear_weibo).setVisibility(View.GONE);
            v.findViewById(R.id.linear_qq1).setVisibility(View.GONE);
            v.findViewById(R.id.linear_qq2).setVisibility(View.GONE);
            v.findViewById(R.id.linear_wx1).setVisibility(View.GONE);
            v.findViewById(R.id.linear_wx2).setVisibility(View.GONE);
        }
    }

    /**
     * Routes each click to getBitmap with a reload flag. Example: with type 2, tapping linear_qq1
     * passes false, so a cached bitmap shares at once. Tapping linear_wx1 passes true and always
     * reloads first.
     */
    View.OnClickListener listenner = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            if (v.getId() == R.id.cancle) {
                PortalShareDialog.this.dismiss();
            } else if (type == 0) {
                getBitmap(v.getId(), true);//占位图需要bitmap
            } else if (v.getId() == R.id.linear_weibo || v.getId() == R.id.linear_wx1 || v.getId() == R.id.linear_wx2) {
                getBitmap(v.getId(), true);
            } else {
                getBitmap(v.getId(), false);
            }
        }
    };
}

/*
 * Shows the text of one e-book item. A caller opens the screen through launchIntent with a URL and
 * a title. initView reads both back from the intent, sets the toolbar title, hides the separator
 * view and fetches the URL. The "content" string from the JSON response is then placed into the
 * bound text view. The url field, set once in initView, is the state that setup and the fetch
 * share.
 */
package com.melsadex.join.homed.mobile.ebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadActivity extends BaseToolBarActivity    {


    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.spite_line)
    View spiteLine;
    @BindView(R.id.newtitle1)
    FrameLayout newtitle1;

    private final String TAG = ReadActivity.class.getSimpleName();

    /**
     * Intent extra keys that launchIntent writes and initView reads; if one side changed its key
     * alone, url and title would come back null.
     */
    private static final String PARAM_URL = "extra_url";
    private static final String PARAM_TITLE = "extra_title";
    String url;
    String title;

    public static void launchIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.ebook_activity_read;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        url = getIntent().getStringExtra(PARAM_URL);
        title = getIntent().getStringExtra(PARAM_TITLE);
        spiteLine.setVisibility(View.GONE);
        setTitleText(title);
        getContent();
    }

    public void getContent() {
        // A null or empty URL ends the fetch without a request, and the text view keeps whatever
        // the layout gives it.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Requests the URL with the no-cache callback type and no extra parameters; the listener
        // gets the raw response string.
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response ) {
                        // A null response is skipped. A body without "content" leaves the text
                        // unchanged, and a body that is not valid JSON only prints a stack trace.
                        if (response != null) {
                            Log.i(TAG, response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("content")) {
                                    content.setText(jsonObject.getString("content"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated view fields to the views of this activity's layout.
        ButterKnife.bind(this);
    }
}

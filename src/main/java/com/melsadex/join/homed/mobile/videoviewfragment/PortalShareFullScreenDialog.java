/*
 * Hosts a `PortalShareFragment` inside a translucent, title-less dialog and hands it the share
 * data received as arguments. `createDialog` packs the values into a Bundle, and `onCreateView`
 * reads them back. `onCreateView` then wires a tap on `emptyView` and the back key, and commits
 * the child fragment into `my_frame_holder`. The back key goes through `popbackOrDismiss`, so
 * child back stack entries are unwound before the dialog itself closes.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.mobile.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PortalShareFullScreenDialog extends DialogFragment {
    public final String TAG = PortalShareFullScreenDialog.class.getSimpleName();

    private String desc = "";
    private String imageUrl = "";
    private String videoid = "";
    private String videoname = "";
    private String posterdir = "";
    private Bitmap bitmap;
    private ExecutorService mPool = Executors.newCachedThreadPool();
    /**
     * Default of 2 is replaced in `onCreateView` by the "type" argument, which `createDialog`
     * always supplies.
     */
    int type = 2;

    /**
     * Values travel in the arguments Bundle rather than fields, so the fragment framework can
     * restore them when it recreates the dialog.
     */
    public static PortalShareFullScreenDialog createDialog(String desc, String imageUrl, String videoid, String videoname, String posterdir, int type) {
        PortalShareFullScreenDialog dialog = new PortalShareFullScreenDialog();
        Bundle bundle = new Bundle();
        bundle.putString("desc", desc);
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("videoid", videoid);
        bundle.putString("videoname", videoname);
        bundle.putString("posterdir", posterdir);
        bundle.putInt("type", type);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set in `onCreate` so it is in place before the dialog window is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_share_portal_full_screen, container, false);

        desc = getArguments().getString("desc");
        // Null or empty values become "", so the child fragment never receives null for these
        // four; desc is passed through as it stands and may be null.
        imageUrl = TextUtils.isEmpty(getArguments().getString("imageUrl")) ? "" : getArguments().getString("imageUrl");
        videoid = TextUtils.isEmpty(getArguments().getString("videoid")) ? "" : getArguments().getString("videoid");
        videoname = TextUtils.isEmpty(getArguments().getString("videoname")) ? "" : getArguments().getString("videoname");
        posterdir = TextUtils.isEmpty(getArguments().getString("posterdir")) ? "" : getArguments().getString("posterdir");
        type = getArguments().getInt("type");

        // `emptyView` acts as the area outside the content, and a tap there closes the whole
        // dialog.
        v.findViewById(R.id.emptyView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Only the back key's ACTION_DOWN is handled and consumed here; every other key, and the
        // back key's ACTION_UP, returns false and falls through to default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            popbackOrDismiss();
                            return true;
                        }
                        break;
                }
                return false;
            }
        });

        // `replace` does not add this transaction to the back stack, so the count starts at zero
        // and only entries the child adds later make back pop instead of dismiss.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.my_frame_holder, PortalShareFragment.createDialog(desc, imageUrl, videoid, videoname, posterdir, type))
                .commit();
        return v;
    }

    /**
     * Example: with one child entry on the stack, the first back press pops it and the next one,
     * at count 0, dismisses the dialog.
     */
    public void popbackOrDismiss() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0)
            getChildFragmentManager().popBackStack();
        else
            dismiss();
    }

}

/*
 * Shows poster image URLs, passed in as fragment arguments, in a staggered grid and lets the user
 * pick up to nine of them to share or save. The toolbar's right button switches selection mode on
 * and off. That redraws every cell with a choice marker and shows or hides the share/download
 * menu. Cells record picked grid positions in map, and the share and download paths read it. Both
 * paths ask for write-storage permission under REQUEST_EXTERNAL_STORAGE and then take bitmaps from
 * the image views that are on screen. Tapping a cell outside its choice area opens an
 * ImageBrowsePopupWindow over all urls, starting at that cell.
 */
package com.melsadex.join.homed.mobile.media;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.widget.ImageBrowsePopupWindow;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.utils.GetBitmapResControl;
import com.melsadex.join.homed.widget.DialogClickListener;
import com.origamilabs.library.views.StaggeredGridView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PosterFragment extends BaseToolBarFragment {
    public static String TAG = PosterFragment.class.getSimpleName();
    private PosterAdapter adapter;
    private LinearLayout menuLayout;
    private TextView share;
    private TextView download;
    private StaggeredGridView mGridView;
    // Selected grid positions
    HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();

    private List<String> urls;

    /**
     * The list is cast to ArrayList to fit the Bundle, so a caller passing any other List type
     * gets a ClassCastException here.
     */
    public static PosterFragment createFragment(List<String> post_urls) {
        PosterFragment fragment = new PosterFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("data", (ArrayList<String>) post_urls);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_poster;
    }

    @Override
    protected void initData() {
        super.initData();
        // This list backs the grid adapter built in initViews and is also handed whole to the
        // image browser on a cell tap.
        urls = getArguments().getStringArrayList("data");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);


        setTitleText("海报和剧照");
        setTitleRightText("选择");
        adapter = new PosterAdapter(urls);
        mGridView = (StaggeredGridView) rootView.findViewById(R.id.gridview);
        mGridView.setAdapter(adapter);
        menuLayout = (LinearLayout) rootView.findViewById(R.id.popMenuView);
        share = (TextView) rootView.findViewById(R.id.share);
        download = (TextView) rootView.findViewById(R.id.download);
        Icon.applyTypeface(share);
        Icon.applyTypeface(download);
        share.setOnClickListener(listener);
        download.setOnClickListener(listener);
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // adapter.show is the single mode flag. Turning the mode off does not clear map,
                // so earlier picks are shown again when the mode is turned back on.
                if (!adapter.show) {
                    adapter.showChoice();
                    menuLayout.setVisibility(View.VISIBLE);
                    mTitleRight.setText("取消");
                } else {
                    adapter.hideChoice();
                    menuLayout.setVisibility(View.GONE);
                    mTitleRight.setText("选择");
                }
            }
        });
    }

    @Override
    public void onResume() {
        // The cached image files are deleted on every resume, before the base class resumes.
        deleteImgFileChace();
        super.onResume();
    }

    private void deleteImgFileChace() {
        GetBitmapResControl.delFileCahe(getActivity());
    }
    /**
     * Builds the grid cells from post_urls, and uses the show flag and the fragment's map to draw
     * the choice marker on each cell.
     */
    class PosterAdapter extends BaseAdapter {
        List<String> post_urls;
        /**
         * Changed only through showChoice and hideChoice, which both call notifyDataSetChanged so
         * every visible cell is rebuilt with the new mode.
         */
        boolean show = false;

        public PosterAdapter(List<String> _lists) {
            post_urls = _lists;
        }

        public void setData(List<String> _lists) {
            post_urls = _lists;
            notifyDataSetChanged();
        }

        @Override public int getCount() {
            return post_urls.size();
        }

        @Override public Object getItem(int position) {
            return post_urls.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        public void showChoice() {
            show = true;
            notifyDataSetChanged();
        }

        public void hideChoice() {
            show = false;
            notifyDataSetChanged();
        }

        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored, so a cell's state
            // comes only from show and map, never from a recycled view.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item_poster, parent, false);
            RatioImageView imageView = (RatioImageView) view.findViewById(R.id.img);
            view.setPadding((int) Config.dp2px(0), (int) Config.dp2px(0), (int) Config.dp2px(0),
                    (int) Config.dp2px(0));
            // For an empty URL nothing is loaded and the image view keeps the layout's default
            // content.
            if (!TextUtils.isEmpty(post_urls.get(position))) {
                Glide.with(getActivity())
                        .load(post_urls.get(position))
                        .error(getResources().getDrawable(R.drawable.bg_item))
                        .into(imageView);
            }

            final TextView choice = (TextView) view.findViewById(R.id.choice);
            Icon.applyTypeface(choice);
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    ImageBrowsePopupWindow window = new ImageBrowsePopupWindow(getActivity(), urls, position, 0);
                    window.showAtLocation(mGridView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
            view.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
                @Override public  void onClick(View v) {
                    // Tag "1" means unselected, "2" means selected
                    if (choice.getTag().equals("1")) {
                        // The limit check runs before adding. With 8 picked the ninth is accepted,
                        // and with 9 picked a tenth tap only shows the toast.
                        if (map.size() < 9) {
                            choice.setTextColor(getResources().getColor(R.color.orange));
                            choice.setTag("2");
                            map.put(position, true);
                        } else {
                            Toast.makeText(getActivity(), "最多一次性分享9张图片", 2000).show();
                        }
                    } else {
                        choice.setTextColor(getResources().getColor(R.color.white));
                        choice.setTag("1");
                        map.remove(position);
                    }
                }
            });
            // In selection mode each cell starts white, and it turns orange with tag "2" only if
            // map already holds its position. This is what keeps picks visible after
            // notifyDataSetChanged rebuilds the cells.
            if (show) {
                choice.setTextColor(getResources().getColor(R.color.white));
                choice.setVisibility(View.VISIBLE);
                if (map.containsKey(position) && map.get(position)) {
                    choice.setTextColor(getResources().getColor(R.color.orange));
                    choice.setTag("2");
                }
            }
            return view;
        }
    }

    /**
     * Handles the share and download menu buttons, and both do nothing while map is empty.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.download:
                    Set<Integer> keySet2 = map.keySet();

                    if (keySet2.size() <= 0) {
                        return;
                    }
                    // Download only opens a confirmation dialog. The actual saving runs after the
                    // dialog's save button and the permission grant.
                    saveTip();
                    break;
                case R.id.share:
                    if (map.size() <= 0) {
                        return;
                    }
                    final ArrayList<String> picname = new ArrayList<>();
                    final ArrayList<Bitmap> bitmap = new ArrayList<>();
                    Set<Integer> keySet = map.keySet();
                    if (keySet.size() <= 0) {
                        return;
                    }
                    // Bitmaps come from the live child views, not from the URLs. For example, with
                    // first visible position 3, picked position 5 maps to child index 2.
                    for (Integer integer : keySet) {
                        if (map.get(integer)) {
                            int f = mGridView.getFirstPosition();
                            View child = mGridView.getChildAt(integer - f);
                            // Picked posters that are scrolled off screen have no child view and
                            // are skipped without notice.
                            if (child == null) {
                                continue;
                            }
                            RatioImageView img = (RatioImageView) child.findViewById(R.id.img);
                            if (img.getDrawable() != null) {
                                // buildDrawingCache followed by getDrawingCache gives a bitmap of
                                // the image as it is drawn in the cell.
                                img.buildDrawingCache();
                                bitmap.add(img.getDrawingCache());
                                // The file name uses the grid position, so position 4 becomes
                                // "poster_4.jpg", and names stay in step with the bitmap list.
                                picname.add("poster_" + integer + ".jpg");
                            }
                        }
                    }

                    // If no picked cell had a drawn image on screen, no permission is requested.
                    if (picname.size() <= 0) {
                        return;
                    }
                    AndPermission.with(PosterFragment.this)
                            .requestCode(REQUEST_EXTERNAL_STORAGE)
                            .permission(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .callback(new PermissionListener() {
                                @Override
                                public void onSucceed(int requestCode,
                                                      @NonNull List<String> grantPermissions) {
                                    switch (requestCode) {
                                        case REQUEST_EXTERNAL_STORAGE:
                                            // Permission is checked again before the call to
                                            // saveAndShareMutil, and the final picname and bitmap
                                            // lists are the ones gathered above.
                                            if (AndPermission.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                GetBitmapResControl
                                                        .saveAndShareMutil(getActivity(), picname, bitmap);
                                            } else {
                                                Toast.makeText(getContext(), "权限不够，不能分享照片", Toast.LENGTH_SHORT).show();
                                            }
                                            break;
                                    }
                                }

                                @Override
                                public void onFailed(int requestCode,
                                                     @NonNull List<String> deniedPermissions) {
                                    switch (requestCode) {
                                        case REQUEST_EXTERNAL_STORAGE:
                                            Toast.makeText(getContext(),
                                                    "权限不够，不能分享照片 ",
                                                    Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }

                            })
                            .start();

                    break;
                default:
                    break;
            }
        }
    };

    private void saveTip() {
        final MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT);
        dialog.show(getFragmentManager(), "buy ts");
        // Runs the transaction committed by show() right away, so the dialog is added before
        // setText and setVisible configure it.
        getFragmentManager().executePendingTransactions();
        dialog.setText("保存到相册", "取消", "", "保存");
        dialog.setVisible(0, 0, 8, 0);
        dialog.setDialogClickListener(new DialogClickListener() {
            @Override
            public void onMessageDialogClick(int id) {
                // BUTTON_LEFT closes the dialog. BUTTON_RIGHT requests storage permission, and
                // mPermissionListener saves on success.
                if(id==MessageDialog.BUTTON_LEFT){
                    dialog.dismiss();
                }else if(id==MessageDialog.BUTTON_RIGHT){
                    // The left button only dismisses the dialog, and the right button starts the
                    // permission request that leads to download().
                    AndPermission.with(PosterFragment.this)
                            .requestCode(REQUEST_EXTERNAL_STORAGE)
                            .permission(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .callback(mPermissionListener)
                            .start();
                }
            }
        });
    }

    /**
     * The share request and the save request use this same code, and each has its own callback
     * that handles it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 102;
    /**
     * Callback for the save path only; sharing passes its own anonymous listener.
     */
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            switch (requestCode) {
                case REQUEST_EXTERNAL_STORAGE:
                    Toast.makeText(getContext(), "权限不够，不能存储照片 ", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            switch (requestCode) {
                case REQUEST_EXTERNAL_STORAGE:
                     // Permission is checked again before saving, and a denial at this point shows
                     // the same toast as onFailed.
                     if (AndPermission.hasPermission(getContext(), Manifest
                             .permission.WRITE_EXTERNAL_STORAGE)) {
                        download();
                     } else {
                         Toast.makeText(getContext(), "权限不够，不能存储照片", Toast.LENGTH_SHORT).show();
                     }

                    break;
            }
        }
    };

    /**
     * Uses the same on-screen lookup as sharing, but saves each bitmap on its own through
     * savePosterToMobile. The order follows HashMap iteration, not grid position, and off-screen
     * picks are skipped.
     */
    public void download() {
        Set<Integer> keySet = map.keySet();
        for (Integer integer : keySet) {
            if (map.get(integer)) {
                 int f = mGridView.getFirstPosition();
                View child = mGridView.getChildAt(integer-f);
                if (child == null) {
                    continue;
                }
                RatioImageView img = (RatioImageView) child.findViewById(R.id.img);
                if (img.getDrawable() != null) {
                    img.buildDrawingCache();
                    GetBitmapResControl.savePosterToMobile(getActivity(), "poster_" + integer + ".jpg",
                            img.getDrawingCache());
                }
            }
        }
    }
}

/*
 * Shows a list of image paths as a swipeable full-screen pager inside a popup window over a
 * FragmentActivity. The constructor inflates the layout, builds ImageAdapter over the list and
 * wires the page-change listener, which keeps the indicator text and currentPosition in step. It
 * also wires the back, delete, share and download controls. Tapping a page toggles the title bar
 * and menu together with the host window's fullscreen flags through full, and onDismiss clears
 * those flags again. type picks how pages load their images and whether deleting is offered.
 * Deletions go through dbHelper, the list is reloaded from the database, and updateListener is
 * told when the popup closes by back or by deleting the last image.
 */
package com.melsadex.join.homed.mobile.widget;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.photo.Bimp;
import com.melsadex.join.homed.photo.ImageItem;
import com.melsadex.join.homed.utils.GetBitmapResControl;
import com.melsadex.join.homed.widget.DialogClickListener;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowsePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener
{
	private FragmentActivity mContext;
	private View view;
	private ViewPager pager;
	private TextView indicator;
	private String TAG = "ImageBrowsePopupWindow";
	private List<String> imgLists = new ArrayList<String>();
	/**
	 * Index of the shown page, written by onPageSelected; share and download use it to find that
	 * page's view by its tag and to name the saved file.
	 */
	int currentPosition = 0;
	private View titleView;
	private ImageView back,right;
	private LinearLayout menuLayout;// 分享
	private TextView share, download;
	/**
	 * 0 loads each path through SharedImageFetcher; any other value decodes it through Bimp, and 1
	 * also shows and enables the delete icon.
	 */
	private int type = 0;
	private ImageAdapter mAdapter;
	/**
	 * May stay null; every call site checks it first.
	 */
	private updateListener mListener;
	
	public interface updateListener
	{
		public void update();
	}
	public void setListener(updateListener listener)
	{
		this.mListener = listener;
	}
	
	/**
	 * position must be a valid index into imageList. The field and the adapter hold this same list
	 * object until a delete replaces imgLists with a list rebuilt from the database.
	 */
	public ImageBrowsePopupWindow(FragmentActivity context,List<String> imageList,int position,int imagetype) 
	{
		super(context);
		mContext = context;
		imgLists = imageList;
		type = imagetype;
		currentPosition = position;
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = (View) inflator.inflate(R.layout.image_pager, null);
		pager = (ViewPager) view.findViewById(R.id.image_pager);
		indicator = (TextView)view.findViewById(R.id.title_text);
		mAdapter =  new ImageAdapter(imageList);
		pager.setAdapter(mAdapter);
		titleView = (View)view.findViewById(R.id.newtitle1);
		titleView.setVisibility(View.INVISIBLE);
		back = (ImageView)view.findViewById(R.id.title_back_image);
		right = (ImageView)view.findViewById(R.id.title_right_icon);
		right.setImageResource(R.drawable.ic_common_delete);
		right.setColorFilter(ContextCompat.getColor(mContext, R.color.white));
		// Other start positions get their text from onPageSelected when setCurrentItem moves the
		// pager below; the pager already sits at 0, so no selection event fires for 0 and the text
		// is set here, e.g. "1/5" for five images.
		if (position == 0) {
			indicator.setText("1/" + imageList.size());
		}
		if (type == 1) {
			right.setVisibility(View.VISIBLE);
		}
		
		menuLayout = (LinearLayout)view.findViewById(R.id.popMenuView);//菜单部分
		share = (TextView) view.findViewById(R.id.share);
		download = (TextView) view.findViewById(R.id.download);
		Icon.applyTypeface(share);
		Icon.applyTypeface(download);
		share.setOnClickListener(listener);
		download.setOnClickListener(listener);
		
		setOnDismissListener(this);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		Display display =  context.getWindowManager().getDefaultDisplay();
		// Multiplying and dividing by 35 leaves the full display height.
		setHeight(35 * display.getHeight() / 35);
		setFocusable(true);
		
		setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xcf000000);
		setBackgroundDrawable(dw);
		// Sets flags on the host activity's window, not on the popup, so onDismiss has to undo
		// them.
		full(true);
		
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			
			@Override
			public void onPageSelected(int arg0) 
			{
				// Shown 1-based: page index 2 of five gives "3/5". It reads imgLists, so after a
				// delete the total is the reloaded count.
				indicator.setText((arg0 + 1) + "/" + imgLists.size());
				currentPosition = arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) 
			{
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) 
			{
				
			}
		});
		// The page listener is registered first so that this jump updates the indicator and
		// currentPosition.
		pager.setCurrentItem(position);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				if(mListener != null){
					mListener.update();
				}
				if (isShowing()) {
					dismiss();
				}
			}
		});
		
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				if (type == 1) {
				    final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
			        dialog.show();
			        Window window = dialog.getWindow();
			        window.setContentView(R.layout.imagedelete_dialog);
			        window.setGravity(Gravity.BOTTOM);
			        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			        window.setWindowAnimations(R.style.AnimBottom);
			        
			        TextView ok = (TextView) window.findViewById(R.id.sure_clean);
			        TextView cancel = (TextView) window.findViewById(R.id.cancel_clean);
			        ok.setOnClickListener(new View.OnClickListener() 
			        {
			            public void onClick(View v) 
			            {
			            	// With more than one image, the current path is deleted and imgLists
			            	// becomes every path still in the database, not just the old list
			            	// minus one entry. The adapter then gets the new list and rebuilds all
			            	// its pages.
			            	int i = pager.getCurrentItem();
			            	if (imgLists.size() > 1) {
			            		imgLists = updateImage(imgLists.get(i));
			            		if (i == 0) {
			            			pager.setCurrentItem(i + 1);
			            		}
				            	pager.setCurrentItem(i - 1);
				            	mAdapter.setData(imgLists);
				            	dialog.cancel();
							}else if(imgLists.size() == 1){
								dbHelper.getInstance(mContext).deleteImage(imgLists.get(0));
								dialog.cancel();
								if(mListener != null){
									mListener.update();
								}
								if (isShowing()) {
									dismiss();
								}
							}
			            }
			        });
			        
			        cancel.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			                dialog.cancel();
			            }
			        });
				}
			}
		});
		
	}
	
	private void full(boolean enable) 
	{
        if (enable) 
        {
            // Enabling ORs FLAG_FULLSCREEN into the window attributes and adds
            // FLAG_LAYOUT_NO_LIMITS so content may extend past the screen decorations; disabling
            // clears both flags.
            WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            mContext.getWindow().setAttributes(lp);
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {
            WindowManager.LayoutParams attr = mContext.getWindow().getAttributes(); 
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mContext.getWindow().setAttributes(attr); 
            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }
    }
	
	/**
	 * Deletes path from the database and returns the paths of all remaining images, in the order
	 * getAllImage gives them.
	 */
	List<String> updateImage(String path)
	{
		dbHelper.getInstance(mContext).deleteImage(path);
		List<ImageItem> items = dbHelper.getInstance(mContext).getAllImage();
		List<String> lists = new ArrayList<String>();
		for (ImageItem item : items) {
			lists.add(item.getImagePath());
		}
		return lists;
	}
	
    /**
     * 保存前确认
     */
    private void saveTip() 
    {
        // executePendingTransactions makes the dialog fragment attach at once, so its views exist
        // before setText and setVisible configure them.
        final MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT);
        dialog.show(mContext.getSupportFragmentManager(), "buy ts");
        mContext.getSupportFragmentManager().executePendingTransactions();
        dialog.setText("保存到相册", "取消", "", "保存");
        dialog.setVisible(0, 0, View.GONE, 0);
        dialog.setDialogClickListener(new DialogClickListener() {
            @Override
            public void onMessageDialogClick(int id) {
                if (id == MessageDialog.BUTTON_LEFT) {    //取消
                    dialog.dismiss();
                } else if (id == MessageDialog.BUTTON_RIGHT) {    //保存
                    try {
                        // The save runs only if write permission is already held; otherwise it
                        // only requests permission and does not save here. Any exception is
                        // printed and swallowed.
                        if (AndPermission.hasPermission(mContext,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            download();

                        } else {
                            AndPermission.with(mContext).requestCode(103).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).send();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
	
    /**
     * Shared by the share and download menu items. Share also needs storage write permission and
     * returns after requesting it.
     */
    View.OnClickListener listener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.download:
                	saveTip();
                    break;
                case R.id.share:
                    if (!AndPermission.hasPermission(mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AndPermission.with(mContext).requestCode(103)
                                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).send();
                        return;
                    }
                    // The lookup matches the Integer tag set in instantiateItem. The file name
                    // follows the index, e.g. page 2 gives "poster_2.jpg". Drawables that are
                    // neither BitmapDrawable nor TransitionDrawable are ignored.
                    ImageView img = (ImageView)pager.findViewWithTag(currentPosition);
                    if (img.getDrawable() != null) {
                        if (img.getDrawable() instanceof BitmapDrawable) {
                            Log.i(TAG,"Drawable Is BitmapDrawable----");
                            GetBitmapResControl.saveAndShare(mContext,"poster_"+currentPosition+".jpg",((BitmapDrawable) img.getDrawable()).getBitmap());

                        }else if(img.getDrawable() instanceof TransitionDrawable){
                            Log.i(TAG,"Drawable IsTransitionDrawable----");
                            GetBitmapResControl.saveAndShare(mContext,"poster_"+currentPosition+".jpg",drawableToBitmap((TransitionDrawable)img.getDrawable()));

                        }
                    }
                    break;
            }

        }
    };
	
	/**
	 * Same page lookup and drawable handling as share, but the bitmap is saved to the device
	 * rather than shared.
	 */
	public void download()
	{
		ImageView img = (ImageView)pager.findViewWithTag(currentPosition);
		if (img.getDrawable() != null) {
			if (img.getDrawable() instanceof BitmapDrawable) {
				Log.i(TAG,"Drawable Is BitmapDrawable----");
				GetBitmapResControl.savePosterToMobile(mContext,"poster_"+currentPosition+".jpg",((BitmapDrawable) img.getDrawable()).getBitmap());

			}else if(img.getDrawable() instanceof TransitionDrawable){
				Log.i(TAG,"Drawable IsTransitionDrawable----");
				GetBitmapResControl.savePosterToMobile(mContext,"poster_"+currentPosition+".jpg",drawableToBitmap((TransitionDrawable)img.getDrawable()));

			}
		}
	}
	
	@Override
	public void onDismiss() 
	{
		// Restores the host window's flags that full(true) set while the popup was open.
		full(false);
		dismiss();
	}
	
    /** 
     * Drawable转换成Bitmap 
     */  
    private Bitmap drawableToBitmap(Drawable drawable)   
    {
        Log.i(TAG, "drawableToBitmap start");
    	// Sized to the drawable's intrinsic size. It uses ARGB_8888 unless the drawable reports
    	// itself opaque, in which case it uses RGB_565, which needs no alpha and half the bytes
    	// per pixel.
    	Bitmap bitmap = Bitmap.createBitmap(  
                                drawable.getIntrinsicWidth(),   
                                drawable.getIntrinsicHeight(),   
                                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888  
                                                : Bitmap.Config.RGB_565);  
        Canvas canvas = new Canvas(bitmap);  
        // draw paints only within the bounds, so they must cover the whole bitmap.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
        drawable.draw(canvas);  
        return bitmap;  
    }
	
	/**
	 * Builds one ImageView page per path in imageLists. Each page is tagged with its position so
	 * the outer class can find the current page.
	 */
	class ImageAdapter extends PagerAdapter 
	{
		
		List<String> imageLists;
		public ImageAdapter(List<String> imageList) 
		{
			imageLists = imageList;
		}
		void setData(List<String> imageList)
		{
			imageLists = imageList;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() 
		{
			return imageLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) 
		{
			// Returning POSITION_NONE makes the pager drop and rebuild every page on
			// notifyDataSetChanged, so pages show the reloaded list after a delete instead of
			// views from the old one.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			ImageView imageView = (ImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.pager_item_image, container, false);
		
			// An empty path under type 0, or an IOException while decoding under other types,
			// leaves the page blank.
			if (type == 0) {
				if (!TextUtils.isEmpty(imageLists.get(position))) {
					SharedImageFetcher.getSharedFetcher(view.getContext()).loadImage(imageLists.get(position), imageView);
				}
			}else {
				try {
					imageView.setImageBitmap(Bimp.revitionImageSize(imageLists.get(position)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			imageView.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View arg0) 
				{
					// One tap shows the title bar and menu and leaves fullscreen; the next tap
					// hides them and goes back to fullscreen.
					if (titleView.getVisibility() == View.INVISIBLE) {
						titleView.setVisibility(View.VISIBLE);
						menuLayout.setVisibility(View.VISIBLE);
						full(false);
					}else{
						titleView.setVisibility(View.INVISIBLE);
						menuLayout.setVisibility(View.INVISIBLE);
						full(true);		
					}
				}
			});
			
			// The tag is the Integer position that share and download search for with
			// findViewWithTag.
			imageView.setTag(position);
			container.addView(imageView, 0);
			return imageView;
		}
	}

}

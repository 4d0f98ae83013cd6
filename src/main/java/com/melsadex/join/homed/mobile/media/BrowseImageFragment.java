/*
 * Full-screen image browser: takes a list of image URLs and a start index from its arguments,
 * pages through them with a ViewPager, and shows an "n/total" counter. Each page loads its URL
 * through the shared image fetcher. Tapping any page toggles the title bar and the share/download
 * menu together. The page listener keeps position current, so the download button can find the
 * visible page by its tag and save what it has drawn.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.utils.GetBitmapResControl;

import java.util.ArrayList;
import java.util.List;

public class BrowseImageFragment extends BaseFragment implements View.OnClickListener{
	
	public final String TAG = BrowseImageFragment.class.getSimpleName();
	private View titleView,menuView;
	private ViewPager pager;
	private TextView indicator,share,download,back,right;
	private ImageAdapter mAdapter;
	private List<String> urls = new ArrayList<String>();
	/**
	 * Index of the page on screen. It is read from the arguments, updated on each page change, and
	 * used by onClick as the tag to look up.
	 */
	private int position = 0;
	
	/**
	 * The list must be an ArrayList because of the cast for putStringArrayList; any other List
	 * type throws ClassCastException.
	 */
	public static BrowseImageFragment createFragment(List<String> urls,int position) {
		BrowseImageFragment fragment = new BrowseImageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putStringArrayList("urls", (ArrayList<String>) urls);
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		position = getArguments().getInt("position");
		urls = getArguments().getStringArrayList("urls");
		View view = inflater.inflate(R.layout.image_pager, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		pager = (ViewPager)view.findViewById(R.id.image_pager);
		indicator = (TextView)view.findViewById(R.id.title_text);
		pager.setAdapter(mAdapter = new ImageAdapter(urls));
		titleView = view.findViewById(R.id.newtitle1);
		// The title bar and menu start hidden and appear only after an image is tapped.
		titleView.setVisibility(View.INVISIBLE);
		
		menuView  = view.findViewById(R.id.popMenuView);
		menuView.setVisibility(View.INVISIBLE);
		share = (TextView)view.findViewById(R.id.share);
		download = (TextView)view.findViewById(R.id.download);
		back = (TextView)view.findViewById(R.id.title_back);
		right = (TextView)view.findViewById(R.id.title_right);
		share.setOnClickListener(this);
		download.setOnClickListener(this);
		
		Icon.applyTypeface(back);
		Icon.applyTypeface(share);
		Icon.applyTypeface(download);
		// setCurrentItem below reports a selection only when the index differs from 0, so a start
		// index of 0 needs its counter written here. For a start index of 3 out of 10, the
		// listener writes "4/10" instead.
		if(position == 0){
			indicator.setText("1" +"/"+ urls.size());
		}
		right.setVisibility(View.INVISIBLE);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				indicator.setText((position +1) +"/"+ urls.size());
				BrowseImageFragment.this.position = position;
			}
			
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		pager.setCurrentItem(position);
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}
	class ImageAdapter extends PagerAdapter{
		List<String> imageLists;

		public ImageAdapter(List<String> urls) {
			this.imageLists = urls;
		}

		void setData(List<String> urls) {
			this.imageLists = urls;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return imageLists.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = (ImageView) LayoutInflater.from(container.getContext()).inflate(
					R.layout.pager_item_image, container, false);
			// An empty URL still produces a page, just without a loaded image, so the page count
			// matches the URL list.
			if(!TextUtils.isEmpty(imageLists.get(position))){
				SharedImageFetcher.getSharedFetcher(img.getContext()).loadImage(imageLists.get(position), img);
			}
			// Tapping the image toggles the title bar and menu
			img.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View arg0) {
					if(titleView.getVisibility() == View.INVISIBLE){
						titleView.setVisibility(View.VISIBLE);
						menuView.setVisibility(View.VISIBLE);
					}else{
						titleView.setVisibility(View.INVISIBLE);
						menuView.setVisibility(View.INVISIBLE);
					}
				}
			});
			// The tag is the boxed page index; findViewWithTag in onClick matches it against the
			// boxed position by equals.
			img.setTag(position);
			container.addView(img, 0);
			return img;
		}
	}
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.download){
			Toast.makeText(getActivity(), "download", Toast.LENGTH_SHORT).show();
			// Captures the visible page as a bitmap named poster_<index>, for example poster_2 for
			// the third image. Enabling the drawing cache first makes getDrawingCache build the
			// bitmap.
			View page = pager.findViewWithTag(position);
			page.setDrawingCacheEnabled(true);
			GetBitmapResControl.savePosterToMobile(getActivity(), "poster" +"_"+ position, page.getDrawingCache());
		}
	}

	

}

/*
 * Shows one pager tab per child of the channel label's type tree, each page being a
 * MangerChannelListFragment for the user id passed in the "userid" extra. The type tree is looked
 * up when the intent data is read. The adapter is built on the first onResume that finds children,
 * and later resumes only refresh it.
 */
package com.melsadex.join.homed.mobile.parent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.widget.TabPageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

public class AddChannelActivity extends BaseToolBarActivity{
	
	TabPageIndicator indicator;
	ViewPager pager;
	TypePagerAdapter mAdapter;
	/**
	 * Null, or with null children, when the application has no type data for the channel label;
	 * onResume then shows nothing.
	 */
	TypeListObject.TypeChildren mTypeTreeItem ;
	private String userId ;

	@Override
	protected int getLayout() {
		return R.layout.activity_add_channel;
	}
	
	@Override
	protected void getIntentData() {
		super.getIntentData();
		userId = getIntent().getStringExtra("userid");
		mTypeTreeItem = MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_CHANNEL);
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		
		indicator = (TabPageIndicator) findViewById(R.id.channel__indicator);
		pager = (ViewPager) findViewById(R.id.channel_pager);
		setTitleText("频道显示管理");
		
	} 

	@Override
    public void onResume() {
    	super.onResume();
    	
    	// Without children there is nothing to page, so the pager is left without an adapter.
    	if(mTypeTreeItem == null || (mTypeTreeItem != null && mTypeTreeItem.getChildren() == null) )
    		return;
    	
    	// Built only once so returning to the activity keeps the pager's fragments. Later resumes
    	// call notifyDataSetChanged so the count and titles are reread from mTypeTreeItem.
    	if (mAdapter == null) {
    		mAdapter = new TypePagerAdapter(getSupportFragmentManager());
            pager.setAdapter(mAdapter);
            indicator.setViewPager(pager);
	    }  else {
			mAdapter.notifyDataSetChanged();
		}  
    	
    }
	
	
	/**
	 * Count, titles and page contents all index the same children list, so position n always shows
	 * the nth child.
	 */
	class TypePagerAdapter extends FragmentStatePagerAdapter {
        public TypePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTypeTreeItem.getChildren().get(position).getName();
        }

        @Override
        public int getCount() {
            return mTypeTreeItem.getChildren().size();
        }

        @Override
        public Fragment getItem(int position) {
        	// Each page is created from the user id and the id of the child at that position.
        	MangerChannelListFragment fragment = MangerChannelListFragment.createFragment(userId, mTypeTreeItem.getChildren().get(position).getId());
        	
            return fragment;
        }

    }
	
	

}

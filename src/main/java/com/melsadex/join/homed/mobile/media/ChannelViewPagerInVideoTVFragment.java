/*
 * Builds a two-pane channel browser: a ListView of channel categories and a vertical pager with
 * one channel-list page per category. Both adapters share the same name and id lists, read from
 * the application's type tree for the channel label, so list row i and pager page i always
 * describe the same category. Tapping a row highlights it and moves the pager. The stored channel
 * click listener is handed to each page fragment only when that page is created, so it must be set
 * before the pages are built.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.NoScrollVerticalViewPager;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class ChannelViewPagerInVideoTVFragment extends BaseFragment {
	ChannelListPagerInVideoTVFragment.OnChannelItemClickListener onChannelItemClickListener;
	NoScrollVerticalViewPager verticalViewPager;
	ListView listView;
	TypeAdapter typeAdapter;
	/**
	 * Category node for the channel label; it stays null when the application has no entry for it.
	 */
	TypeListObject.TypeChildren mTypeTreeItem = null;

    /**
     * Parallel lists filled in the same loop: typeNames.get(i) is the title of the category whose
     * id is typeIds.get(i).
     */
    List<String> typeNames = null;
    List<Integer> typeIds = null;

    public void setOnChannelItemClickListener(ChannelListPagerInVideoTVFragment.OnChannelItemClickListener onChannelItemClickListener) {
        this.onChannelItemClickListener = onChannelItemClickListener;
    }

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel_with_verticaltablayout, container, false);
		// initUI must run before initData, because initData hands adapters to the views that
		// initUI looks up.
		initUI(view);
		initData();
		return view;
	}

	private void initUI(View view) {
		verticalViewPager = (NoScrollVerticalViewPager) view.findViewById(R.id.vertical_viewpager);
		listView = (ListView) view.findViewById(R.id.listview);
	}

	private void initData() {
		mTypeTreeItem = MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_CHANNEL);
		typeNames = new ArrayList<>();
		typeIds = new ArrayList<>();
		// A null node or one with no children leaves both lists empty.
		if (mTypeTreeItem != null && mTypeTreeItem.getChildren().size() > 0) {
			for (TypeListObject.TypeChildren groupItem : mTypeTreeItem.getChildren()) {
				typeNames.add(groupItem.getName());
				// Each child's id is converted to an Integer here, because the pager pages are
				// created from Integer ids.
				typeIds.add(Integer.valueOf(groupItem.getId()));
			}
		}
		// With no categories neither adapter is set, so both the list and the pager stay empty.
		if (typeIds.size() > 0) {
			verticalViewPager.setAdapter(new TypePagerAdapter(getChildFragmentManager(), typeNames, typeIds));
            listView.setAdapter(typeAdapter = new TypeAdapter(typeNames,  typeIds));
		}
	}

    class TypeAdapter extends BaseAdapter {
        List<String> typeTitles = new ArrayList<>();
        List<Integer> typeIds = new ArrayList<>();
        /**
         * Starts at 0, which matches the pager's first page, so the first row is highlighted
         * before any tap.
         */
        private int selectIndex = 0;


        public TypeAdapter(List<String> typeTitles, List<Integer> typeIds) {
            this.typeTitles = typeTitles;
            this.typeIds = typeIds;
        }

        /**
         * Redraws every row so that the old highlight is cleared and the new one is drawn in the
         * same pass.
         */
        public void setSelectIndex(int index) {
            selectIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return typeTitles == null ? 0 : typeTitles.size();
        }

        @Override
        public String getItem(int position) {
            return typeTitles == null ? null : typeTitles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView, so the colours set below never
            // come from a recycled row.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_channel_type, parent, false);
            TextView name = (TextView) view.findViewById(R.id.name);
            View line = (View) view.findViewById(R.id.vertical_line);
            name.setText(getItem(position));
            // Only the selected row gets the theme colour and a visible marker line, and the
            // others get black text and an invisible line; INVISIBLE keeps the line's space so
            // rows do not shift when the selection moves.
            if (selectIndex == position) {
                name.setTextColor(getResources().getColor(Config.currentThemeColorId));
                line.setVisibility(View.VISIBLE);
            }
            else {
                name.setTextColor(getResources().getColor(R.color.black));
                line.setVisibility(View.INVISIBLE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectIndex(position);
                    // Taps on the list drive the pager; nothing in this class updates the list
                    // highlight when the pager changes page some other way.
                    verticalViewPager.setCurrentItem(position);
                }
            });
            return view;
        }
    }

	/**
	 * Pages are built through the child fragment manager passed in by initData, so they belong to
	 * this fragment rather than to the activity.
	 */
	class TypePagerAdapter extends FragmentStatePagerAdapter {

		List<String> typeTitles = new ArrayList<>();
		List<Integer> typeIds = new ArrayList<>();

		public TypePagerAdapter(FragmentManager fm, List<String> typeTitles, List<Integer> typeIds) {
			super(fm);
			this.typeTitles = typeTitles;
			this.typeIds = typeIds;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return typeTitles.get(position);
		}

		@Override
		public int getCount() {
			return typeTitles.size();
		}

		@Override
		public Fragment getItem(int position) {
			// A page is built only from its category id at this position, with the listener that
			// the outer field holds at this moment.
			ChannelListPagerInVideoTVFragment channelListFragment = ChannelListPagerInVideoTVFragment.createFragment(typeIds.get(position));
			channelListFragment.setOnChannelItemClickListener(onChannelItemClickListener);
			return channelListFragment;
		}
	}
}

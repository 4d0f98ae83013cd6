/*
 * Shows a help list built from the fixed items array, with one row per entry. Tapping the row at
 * position 0 opens ChangeInfoActivity with the extra "type" set to 20; no other position has a
 * click action.
 */
package com.melsadex.join.homed.mobile.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;

public class HelpUseFragment extends BaseToolBarFragment {

    public static String TAG = HelpUseFragment.class.getSimpleName();

    private ListView mListView;
    /**
     * Row titles in display order. The adapter count comes from this array, and the click handler
     * matches rows by position, so a new entry needs its own branch there to do anything when
     * tapped.
     */
    private String[] items = {"全屏播放手势"};
    @Override
    protected int getLayout() {
        return R.layout.fragment_helpuse;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleText("使用帮助");
        mListView = (ListView) rootView.findViewById(R.id.helpuse_listview);
        mListView.setAdapter(new MyAdapter());
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == 0) {
                    Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
                    // Passes type 20 as the only extra to ChangeInfoActivity.
                    intent.putExtra("type", 20);
                    startActivity(intent);
                }
            }
        });
    }

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and sets its title from items at the same position.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_helpuse, parent, false);
            TextView text = (TextView) view.findViewById(R.id.setitem_title);
            text.setText(items[position]);
            return view;
        }
    }
}

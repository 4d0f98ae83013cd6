/*
 * Shows the account's family members in a grid, lets the user pick share recipients one by one or
 * all at once, and hands the picks to ShareReasonFragment. Each resume reloads the member list
 * through APIManager, resets every selection and builds a new MyAdapter over the fresh users list.
 * The selection state lives in selections, all_selected and the share_all tag, and the toggle, the
 * row clicks and row binding all read and write it. The share button joins the chosen ids, opens
 * the reason dialog and dismisses the parent PortalShareFullScreenDialog.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.widget.BucketListAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ImageLoader;
import com.melsadex.join.homed.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FamilyShareFragment extends BaseFragment {
	String TAG = "FamilyShareFragment";
	String videoid;
	String videoname;
	String posterDir;
	String desc;
	String imageUrl;
	int type;

	TextView icon_back;
	TextView tv_share;
	TextView share_all;

	ListView listview;

	/**
	 * Replaced by each non-empty response; MyAdapter reads it at construction and the toggle reads
	 * it to select everyone.
	 */
	List<UserListObject.UserListItem> users = new ArrayList<UserListObject.UserListItem>();
	/**
	 * User ids of the chosen members, in tap order; the share button joins them.
	 */
	ArrayList<String> selections = new ArrayList<String>();
	/**
	 * When true, every row binds as selected whatever selections holds.
	 */
	boolean all_selected = false;

	public static FamilyShareFragment getInstance(int type, String videoid,
			String imageUrl, String videoname, String posterdir, String desc) {
		FamilyShareFragment f = new FamilyShareFragment();
		Bundle b = new Bundle();
		b.putInt("type", type);
		// Concatenation turns a null id into the string "null" rather than storing null.
		b.putString("videoid", ""+videoid);
		b.putString("imageUrl", imageUrl);
		b.putString("videoname", videoname);
		b.putString("posterdir", posterdir);
		b.putString("desc", desc);
		f.setArguments(b);
		return f;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() is only set by getInstance, so creating the fragment any other way fails
		// here.
		videoid = getArguments().getString("videoid");
		videoname = getArguments().getString("videoname");
		posterDir = getArguments().getString("posterdir");
		imageUrl = getArguments().getString("imageUrl");
		desc = getArguments().getString("desc");
		type = getArguments().getInt("type");
		View v = inflater.inflate(R.layout.fragment_family_share, container,
				false);
		initUI(v);
		return v;
	}

	private void initUI(View v) {
		icon_back = (TextView) v.findViewById(R.id.title_back);
		tv_share = (TextView) v.findViewById(R.id.share);
		share_all = (TextView) v.findViewById(R.id.icon_status);
		share_all.setText("\u5675");
		share_all.setTextColor(Color.parseColor("#D6D6D6"));
		share_all.setTag("0");
		Icon.applyTypeface(share_all);
		Icon.applyTypeface(icon_back);

		View header = v.findViewById(R.id.header_layout);
		header.setBackgroundColor(Color.parseColor("#181818"));

		((TextView) v.findViewById(R.id.name)).setText(getResources()
				.getString(R.string.all_family_members));
		((TextView) v.findViewById(R.id.title_text)).setText(getResources()
				.getString(R.string.share_to));

		listview = (ListView) v.findViewById(R.id.listview);

		// The row area and the icon both route to the same select-all toggle case.
		v.findViewById(R.id.selector_view).setOnClickListener(listener);
		share_all.setOnClickListener(listener);
		icon_back.setOnClickListener(listener);
		tv_share.setOnClickListener(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back reloads the members and discards earlier picks.
		APIManager.getInstance().getFamilyData(1, 20,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						// A null body is treated as a network failure and shows a "check the
						// network" toast.
						if (content != null) {
							Gson gson = new Gson();
							UserListObject object = null;
							try {
								object = gson.fromJson(content,
										UserListObject.class);
							} catch (JsonParseException e) {
								e.printStackTrace();
							}
							// A parse failure, a missing list or an empty list all show the
							// no-family-members toast and keep the current grid.
							if (object == null || object.getUser_list() == null
									|| object.getUser_list().size() <= 0) {
								ToastUtils
										.toastShow(Gravity.CENTER,
												getActivity(),
												"您还没有家庭成员，快去添加吧");
							} else {
								// Clears the old state before the new adapter, so ids from the
								// previous load do not count as picked.
								selections.clear();
								all_selected = false;
								share_all.setTag("0");
								share_all.setText("\u5675");
								share_all.setTextColor(Color.parseColor("#D6D6D6"));
								users.clear();
								users = (ArrayList<UserListObject.UserListItem>) object
										.getUser_list();
								// The adapter is built after users is reassigned, because its
								// constructor copies users in.
								listview.setAdapter(new MyAdapter(
										getActivity(), 3));
							}
						} else {
							ToastUtils.toastShow(Gravity.CENTER,
									getActivity(), "请检查网络");
						}
					}
				});
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				((PortalShareFullScreenDialog) getParentFragment()).popbackOrDismiss();
				break;
			case R.id.selector_view:
			case R.id.icon_status:
				// Before the first load succeeds there is no adapter, so the toggle does nothing.
				if (listview.getAdapter() == null)
					return;
				if (share_all.getTag().equals("0")) {
					all_selected = true;
					selections.clear();
					share_all.setTag("1");
					share_all.setText("\u5674");
					share_all.setTextColor(Color.parseColor("#F28300"));
					((MyAdapter) listview.getAdapter()).notifyDataSetChanged();
					// Filling selections with every id makes the share button send all members.
					for (int i = 0; i < users.size(); i++) {
						selections.add(users.get(i).getUser_id());
					}
				} else {
					all_selected = false;
					// Turning the toggle off also drops members that were picked one by one.
					selections.clear();
					share_all.setTag("0");
					share_all.setText("\u5675");
					share_all.setTextColor(Color.parseColor("#D6D6D6"));
					((MyAdapter) listview.getAdapter()).notifyDataSetChanged();
				}
				break;
			case R.id.share:
				if (selections.size() == 0) {
					ToastUtils.toastShow(Gravity.CENTER, getActivity(),
							"您还未选择分享对象");
					return;
				} else {
					// Each id gets a trailing "|" and the last one is cut off, e.g. "a","b" gives
					// "a|b|", then "a|b".
					StringBuilder bulider = new StringBuilder();
					for (int i = 0; i < selections.size(); i++) {
						bulider.append(selections.get(i)).append("|");
					}
					String user_ids = bulider.toString();
					user_ids = user_ids.substring(0,
							user_ids.lastIndexOf("|")); 

					ShareReasonFragment f = ShareReasonFragment
							.createDialog(
									videoname, 
									videoid, imageUrl, posterDir, desc, type,
									user_ids);
					// Shown on the activity's fragment manager rather than the parent's, so it is
					// not a child of the dialog dismissed next.
					f.show(getActivity().getSupportFragmentManager(), "share");
					((PortalShareFullScreenDialog) getParentFragment()).dismiss();

				}

				break;
			}

		}
	};

	/**
	 * Lays out members in rows of three cells; each cell shows the avatar and name and holds a
	 * selection mark that toggles on tap.
	 */
	private class MyAdapter extends BucketListAdapter<UserListObject.UserListItem> {

		public MyAdapter(Activity ctx, Integer bucketSize) {
			// The bucket size is fixed at 3 whatever is passed in.
			super(ctx, 3);
			this.setItems(users);
		}

		@Override
		public void setItems(List<UserListObject.UserListItem> items) {
			// Adds to the adapter's items; the constructor calls this once on a fresh adapter, so
			// the adapter holds the current users.
			this.addItems(items);
			notifyDataSetChanged();
		}

		@Override
		protected View getBucketElement(View convertView, int position,
				final UserListObject.UserListItem item, ViewGroup parent) {
			MyViewHolder holder;
			// A recycled cell keeps its holder in the tag, so views are looked up only when it is
			// first inflated.
			if (convertView == null) {
				holder = new MyViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_family_share, parent, false);
				holder.img = (RoundImageView) convertView
						.findViewById(R.id.user_icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.status = (TextView) convertView
						.findViewById(R.id.icon_status);
				Icon.applyTypeface(holder.status);
				convertView.setTag(holder);
			}
			holder = (MyViewHolder) convertView.getTag();

			ImageLoader.loadImage(getActivity(), item.getIcon_url().getIcon_140(),
					holder.img);
			holder.name.setText(item.getUser_name());
			// Storing the id on the holder lets its click handler toggle the member now shown in
			// this reused cell.
			holder.user_id = item.getUser_id();
			if (all_selected) {
				holder.status.setText("\u5674");
				holder.status.setTextColor(Color.parseColor("#F28300"));

				// While all are selected, binding any row also puts the master toggle back to
				// selected.
				share_all.setTag("1");
				share_all.setText("\u5674");
				share_all.setTextColor(Color.parseColor("#F28300"));
			} else if (selections.contains(holder.user_id)) {
				holder.status.setText("\u5674");
				holder.status.setTextColor(Color.parseColor("#F28300"));
			} else {
				holder.status.setText("\u5675");
				holder.status.setTextColor(Color.parseColor("#D6D6D6"));
			}

			// Set on every bind, since the holder, not the position, decides which member a tap
			// affects.
			convertView.setOnClickListener(holder);

			return convertView;
		}

		/**
		 * Holds a cell's views and is also its click listener, toggling that cell's member in
		 * selections.
		 */
		private class MyViewHolder implements View.OnClickListener {
			private RoundImageView img;
			private TextView name;
			private TextView status;
			private String user_id;

			@Override
			public void onClick(View v) {
				if (!selections.contains(user_id)) {
					selections.add(user_id);
					status.setText("\u5674");
					status.setTextColor(Color.parseColor("#F28300"));

					// Picking the last unpicked member turns the master toggle on, e.g. with 3
					// users the third pick makes the size 3 == 3.
					if (selections.size() == users.size()) {
						all_selected = true;
						share_all.setTag("1");
						share_all.setText("\u5674");
						share_all.setTextColor(Color.parseColor("#F28300"));
					}
				} else {
					selections.remove(user_id);
					status.setText("\u5675");
					status.setTextColor(Color.parseColor("#D6D6D6"));

					// Removing any member means not everyone is picked, so the master toggle goes
					// off.
					all_selected = false;
					share_all.setTag("0");
					share_all.setText("\u5675");
					share_all.setTextColor(Color.parseColor("#D6D6D6"));
				}
			}
		}
	}

}

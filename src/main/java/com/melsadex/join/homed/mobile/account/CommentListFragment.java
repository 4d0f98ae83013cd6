/*
 * Shows the comment thread for the item named by the id argument, and lets the user post comments
 * or replies through CommentPopupWindow. getCommentList fetches up to 500 comments on each
 * onResume and after each successful post. It sorts them into top-level comments, direct replies
 * and replies to replies by how many ids quote_comment holds, then links them into a CommentChild
 * tree. Only top-level comments go into CommentAdapter; each row draws its replies inline, capped
 * at three rows until expanded. The parsed response is kept so the write-comment area can number
 * the next comment.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.news.CommentPopupWindow;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class CommentListFragment extends BaseToolBarFragment {
	public final String TAG = CommentListFragment.class.getSimpleName();
	TextView reflash, text_comment;
	CommentAdapter adapter;
	ListView mListView;
	String id;
	private View inputView;
	/**
	 * Last parsed server response; null until the first fetch succeeds.
	 */
	CommentListObject response;

	/**
	 * Shared by every popup this screen opens, so any successful post reloads the whole list.
	 */
	CommentPopupWindow.CommentListener commentListener = new CommentPopupWindow.CommentListener() {
		@Override
		public void onSuccess() {
			getCommentList();// 新增评论后重新刷新评论列表
		}
	};

	/**
	 * The id travels in the arguments bundle, which initData reads back.
	 */
	public static CommentListFragment createFragment(String id) {
		CommentListFragment frag = new CommentListFragment();
		Bundle b = new Bundle();
		b.putString("id", id);
		frag.setArguments(b);
		return frag;
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_readnews;
	}

	@Override
	protected void initData() {
		super.initData();
		id = getArguments().getString("id");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		mListView = (ListView) rootView.findViewById(R.id.listView);
		// The adapter starts empty and is filled later by setList.
		mListView.setAdapter(adapter = new CommentAdapter(getActivity(), new ArrayList<CommentChild>()));
		setTitleText("热门跟帖");
		reflash = (TextView) rootView.findViewById(R.id.reflash);
		inputView = rootView.findViewById(R.id.popview_comment);
		// Must run before any fetch response, since getCommentList and showNodata both write to
		// text_comment.
		showWriteComments(rootView);
	}

	@Override
	public void onResume() {
		// Refetches on every resume so the list reflects comments posted elsewhere.
		getCommentList();
		super.onResume();

	}

	private void getCommentList() {
		// Requests a single page of 500 comments with ForceUpdate, so comments beyond the first
		// 500 are never shown.
		String url = Config.SERVER_SLAVE + "score/get_history_comment?accesstoken=" + Config.access_token + "&id=" + id + "&deleteflag=2&pageidx=" + 1 + "&pagenum=" + 500 + "&asc=0";
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (content != null) {
					System.out.println("getComments," + content);
					Gson gson = new GsonBuilder().create();
					List<CommentChild> list = new ArrayList<CommentChild>();
					List<CommentChild> list2 = new ArrayList<CommentChild>();
					List<CommentChild> list3 = new ArrayList<CommentChild>();

					response = gson.fromJson(content, CommentListObject.class);
					// A missing comment_list is handled like an empty response and shows the
					// no-data state.
					if (response.getComment_list() != null) {
						for (CommentListObject.CommentListItem comment : response.getComment_list()) {
							CommentChild commentchild = new CommentChild();
							commentchild.setCommentInfo(comment);
							// An empty quote_comment marks a top-level comment. One "|"-separated
							// id marks a reply to a top-level comment, and two ids mark a reply to
							// a reply, for example "12|7" goes to list3. Entries with three or
							// more ids fit no list and are dropped.
							if (TextUtils.isEmpty(comment.getQuote_comment())) {
								list.add(commentchild);
								commentchild.setParent(null);
							} else {
								String[] ids = comment.getQuote_comment().split("\\|");
								if (ids.length == 1) {
									list2.add(commentchild);
								} else if (ids.length == 2) {
									list3.add(commentchild);
								}
							}
						}

						// Each reply-to-reply is attached under the first direct reply whose
						// comment_id equals the first quoted id. For "12|7" that is reply 12. One
						// with no match stays outside the tree and is never shown.
						for (CommentChild c : list3) {
							for (CommentChild temp : list2) {
								if (c.getCommentInfo().getQuote_comment().split("\\|")[0].equals(temp.getCommentInfo().getComment_id() + "")) {
									if (temp.getChildren() == null) {
										temp.setChildren(new ArrayList<CommentChild>());
									}
									temp.getChildren().add(c);
									c.setParent(temp);
									break;
								}
							}
						}

						// Each direct reply is attached under the top-level comment whose id
						// matches. Grandchildren linked in the previous loop come along, two
						// levels below the top-level row.
						for (CommentChild c2 : list2) {
							for (CommentChild temp : list) {
								if (c2.getCommentInfo().getQuote_comment().split("\\|")[0].equals(temp.getCommentInfo().getComment_id() + "")) {
									if (temp.getChildren() == null) {
										temp.setChildren(new ArrayList<CommentChild>());
									}
									temp.getChildren().add(c2);
									c2.setParent(temp);
									break;
								}
							}
						}
						reflash.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						adapter.setList(list);
						// The label offers the next number, e.g. a total of 4 reads "发表第5条评论".
						text_comment.setText("发表第" + (response.getTotal() + 1) + "条评论");
					} else
						showNodata();
				} else {
					// A null body (request failed) shows the empty state.
					showNodata();
				}
			}
		});
	}

	void showWriteComments(View view) {
		text_comment = (TextView) view.findViewById(R.id.input_comment);
		inputView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int nextIndex = response != null ? response.getTotal() + 1 : 1;
				CommentPopupWindow popupWindow = new CommentPopupWindow(getActivity(), id, null, null, commentListener);
				// Null quote id and nickname make this a new top-level comment. The popup is
				// anchored at the bottom of the host activity's readNewsViews view.
				popupWindow.showAtLocation((View) getActivity().findViewById(R.id.readNewsViews), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	class CommentAdapter extends ArrayAdapter<CommentChild> {

		public CommentAdapter(Context context, List<CommentChild> objects) {
			super(context, 0, objects);
		}

		/**
		 * Replaces the whole content with the freshly built top-level list.
		 */
		public void setList(List<CommentChild> list) {
			clear();
			addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView view;
			// Row views are recycled, so the child views are looked up once and kept in a MyView
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment, parent, false);
				view = new MyView();
				view.linear = (LinearLayout) convertView.findViewById(R.id.linear);
				view.comment_read_img = (RoundImageView) convertView.findViewById(R.id.comment_read_img);
				view.comment_read_content = (TextView) convertView.findViewById(R.id.comment_read_content);
				view.comment_read_label = (TextView) convertView.findViewById(R.id.comment_read_label);
				view.comment_date = (TextView) convertView.findViewById(R.id.comment_date);
				view.replyicon = (ImageView) convertView.findViewById(R.id.reply_icon);
				view.commentView = (LinearLayout) convertView.findViewById(R.id.commentView);
				view.linear_content = (LinearLayout) convertView.findViewById(R.id.linear_content);
				view.btn_show = (TextView) convertView.findViewById(R.id.btn_show);

				view.up_icon = (ImageView) convertView.findViewById(R.id.up_icon);
				view.up_text = (TextView) convertView.findViewById(R.id.up_text);
				view.down_icon = (ImageView) convertView.findViewById(R.id.down_icon);
				view.down_text = (TextView) convertView.findViewById(R.id.down_text);
				view.source = (TextView) convertView.findViewById(R.id.source);
				convertView.setTag(view);
			} else {
				view = (MyView) convertView.getTag();
			}
			final CommentChild mitem = getItem(position);
			view.comment_read_content.setText(mitem.getCommentInfo().getComment());

			if (!TextUtils.isEmpty(mitem.getCommentInfo().getNick_name())) {
				view.comment_read_label.setText(mitem.getCommentInfo().getNick_name());
			}
			view.comment_date.setText(TimeHelper.getRelativeTimeString(mitem.getCommentInfo().getTime()));
			if (!TextUtils.isEmpty(mitem.getCommentInfo().geticon())) {
				SharedImageFetcher.getSharedFetcher(view.comment_read_img.getContext()).loadImage(mitem.getCommentInfo().geticon(), view.comment_read_img);
			}
			// Draws replies collapsed first; the expand button below can redraw them in full.
			showReplyData(view, mitem, false);
			// The count includes replies to replies. Two replies with one sub-reply each give 4,
			// so the button reads "查看全部回复(4)".
			int childsize = getCommentChildCount(mitem);
			if (mitem.getChildren() != null && childsize > 3) {
				view.btn_show.setVisibility(View.VISIBLE);
				view.btn_show.setText("查看全部回复(" + childsize + ")");
			} else {
				view.btn_show.setVisibility(View.GONE);
			}

			view.up_text.setText(mitem.getCommentInfo().getPraise_num() + "");
			view.down_text.setText(mitem.getCommentInfo().getDegrade_num() + "");

			view.up_icon.clearColorFilter();
			view.down_icon.clearColorFilter();
			// Both tints are cleared first because the row may be recycled. A record of 1 tints
			// the up icon, 0 tints the down icon, and any other value leaves both plain.
			if (mitem.getCommentInfo().getMy_praise_record() == 1)
				view.up_icon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
			else if (mitem.getCommentInfo().getMy_praise_record() == 0)
				view.down_icon.setColorFilter(getResources().getColor(Config.currentThemeColorId));

			final MyView mview = view;

			// Expanding redraws every reply without the three-row cap and hides the button.
			view.btn_show.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showReplyData(mview, mitem, true);
					mview.btn_show.setVisibility(View.GONE);
				}
			});
			// Tapping the comment body opens a popup that replies to this comment.
			View.OnClickListener mlistener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommentPopupWindow popupWindow = new CommentPopupWindow(getActivity(), id, mitem.getCommentInfo().getComment_id() + "", mitem.getCommentInfo().getNick_name(), commentListener);
					popupWindow.showAtLocation((View) getActivity().findViewById(R.id.readNewsViews), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			};
			view.linear_content.setOnClickListener(mlistener);
			return convertView;
		}

		class MyView {// 缓存
			LinearLayout linear;
			RoundImageView comment_read_img;
			TextView comment_read_content, comment_read_label, comment_date, btn_show;
			ImageView replyicon;
			LinearLayout commentView, linear_content;
			ImageView up_icon, down_icon;
			TextView up_text, down_text, source;
		}

		/**
		 * The container is emptied before refilling because a recycled row still holds the
		 * previous item's reply views.
		 */
		private void showReplyData(MyView view, CommentChild mParent, boolean isShowAll) {
			if (mParent.getChildren() != null && mParent.getChildren().size() > 0) {
				view.linear.setPadding(0, 0, 0, (int) Config.dp2px(10));
				view.commentView.removeAllViews();
				view.commentView.setVisibility(View.VISIBLE);
				for (CommentChild child : mParent.getChildren()) {
					addChildView(view.commentView, child, isShowAll);
				}
			} else {
				view.commentView.setVisibility(View.GONE);
				view.linear.setPadding(0, 0, 0, 0);
			}

		}

		/**
		 * Counts direct replies plus their own children, one level deep.
		 */
		private int getCommentChildCount(CommentChild mItem) {
			int count = 0;
			if (mItem.getChildren() != null) {
				for (CommentChild c : mItem.getChildren()) {
					count += 1;
					if (c.getChildren() != null)
						count += c.getChildren().size();
				}
			}
			return count;
		}

		/**
		 * The cap uses the container's child count, so it limits the total rows across all replies
		 * to three. A first reply with two sub-replies fills all three, and later replies are
		 * skipped.
		 */
		private void addChildView(LinearLayout view, CommentChild mCommentChild, boolean isShowAll) {
			if (mCommentChild == null) {
				return;
			}
			if (!isShowAll && view.getChildCount() >= 3) {
				return;
			}
			addViews(view, mCommentChild, true);
			if (mCommentChild.getChildren() != null && mCommentChild.getChildren().size() > 0) {
				for (CommentChild child : mCommentChild.getChildren()) {
					// 未展开全部时最多显示3条回复
					if (!isShowAll && view.getChildCount() >= 3) {
						return;
					}
					addViews(view, child, false);
				}
			}
		}

		/**
		 * Direct replies (canReply true) keep the reply icon and open a reply popup when tapped.
		 * Replies to replies hide the icon, show the replied-to nickname, and get no click
		 * listener.
		 */
		void addViews(LinearLayout view, CommentChild mChildItem, boolean canReply) {
			View child = LayoutInflater.from(getActivity()).inflate(R.layout.replycommentview, view, false);
			TextView icon = (TextView) child.findViewById(R.id.reply_icon);
			Icon.applyTypeface(icon);
			TextView username = (TextView) child.findViewById(R.id.reply_text1);
			TextView nameT = (TextView) child.findViewById(R.id.reply_text3);
			TextView text = (TextView) child.findViewById(R.id.reply_text2);
			TextView userdate = (TextView) child.findViewById(R.id.reply_text4);
			final CommentListObject.CommentListItem item = mChildItem.getCommentInfo();
			username.setText(item.getNick_name());
			userdate.setText(TimeHelper.getRelativeTimeString(item.getTime()));
			TextView text2 = (TextView) child.findViewById(R.id.reply_content);
			text2.setText(item.getComment());

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommentPopupWindow popupWindow = new CommentPopupWindow(getActivity(), id, item.getComment_id() + "", item.getNick_name(), commentListener);
					popupWindow.showAtLocation((View) getActivity().findViewById(R.id.readNewsViews), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			};
			if (canReply) {
				child.findViewById(R.id.linear_content).setOnClickListener(listener);
				text.setVisibility(View.GONE);
				nameT.setVisibility(View.GONE);
			} else {
				icon.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
				nameT.setVisibility(View.VISIBLE);
				// The nickname comes from the parent linked in getCommentList.
				if (mChildItem.getParent() != null && !TextUtils.isEmpty(mChildItem.getParent().getCommentInfo().getNick_name()))
					nameT.setText(mChildItem.getParent().getCommentInfo().getNick_name());
			}

			view.addView(child);
		}
	}

	/**
	 * Empty state: the list is hidden, and the hint invites the first comment.
	 */
	void showNodata() {
		reflash.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		inputView.setVisibility(View.VISIBLE);
		text_comment.setHint("发表第1条评论");
	}

}

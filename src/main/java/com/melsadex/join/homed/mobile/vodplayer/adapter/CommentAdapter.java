/*
 * Builds each row of a comment list: author, avatar, relative time, source device, praise and
 * degrade counts, and a reply area. The reply area is either collapsed to the first child reply or
 * expanded to a full reply list fetched from the server. The per-item flag isAnnualLoadingFinished
 * holds that expand state. The show button either clears it or requests the replies through
 * APIManager, and a successful load and a collapse both redraw through notifyDataSetChanged.
 * Praise, degrade and row taps go to an optional OnCommentItemClickListener together with the
 * row's ViewHolder. showReplyData, addViews and getName build the reply rows, and getName adds a
 * reply-to name only in expanded mode.
 */
package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipanel.android.net.http.AsyncHttpResponseHandler;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.CommentListObject.CommentListItem;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentAdapter extends ArrayAdapter<CommentChild> {
	OnCommentItemClickListener onItemClickListener;
	/**
	 * Program whose comments are listed; it is sent with each child-reply request.
	 */
	String programId;
	
	public CommentAdapter(Context context,String programId, List<CommentChild> objects) {
		super(context, 0, objects);
		this.programId = programId;
	}

	public void setOnCommentItemClickListener(OnCommentItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}
	/**
	 * Replaces the whole list in place, so the adapter stays bound to the same ListView.
	 */
	public void setList(List<CommentChild> objects){
		clear();
		addAll(objects);
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is ignored, so no tint, visibility
		// or listener from an earlier row carries over.
		View view =LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_comment, parent, false);
		final ViewHolder myView=new ViewHolder();
		myView.linear = (LinearLayout)view.findViewById(R.id.linear);
		myView.comment_read_img=(RoundImageView)view.findViewById(R.id.comment_read_img);

		myView.comment_read_content=(TextView)view.findViewById(R.id.comment_read_content);
		myView.comment_read_label=(TextView)view.findViewById(R.id.comment_read_label);
		myView.comment_date=(TextView)view.findViewById(R.id.comment_date);
		myView.replyicon=(ImageView)view.findViewById(R.id.reply_icon);
		myView.commentView=(LinearLayout)view.findViewById(R.id.commentView);
		myView.linear_content=(LinearLayout)view.findViewById(R.id.linear_content);

		myView.btn_show = (TextView)view.findViewById(R.id.btn_show);
		
		myView.up_icon = (ImageView)view.findViewById(R.id.up_icon);
		myView.up_text= (TextView)view.findViewById(R.id.up_text);
		myView.down_icon = (ImageView)view.findViewById(R.id.down_icon);
		myView.down_text = (TextView)view.findViewById(R.id.down_text);
		myView.source = (TextView)view.findViewById(R.id.source);
		view.setTag(myView);
		
		final CommentChild currentItem =getItem(position);
		
		myView.comment_read_content.setText(currentItem.getCommentInfo().getComment());
		// Nick names beginning with "guest" display as 游客; an empty nick name leaves the label as
		// inflated.
		if( !TextUtils.isEmpty(currentItem.getCommentInfo().getNick_name()) )
		{
			if(!currentItem.getCommentInfo().getNick_name().startsWith("guest"))
			{
				myView.comment_read_label.setText(currentItem.getCommentInfo().getNick_name());
			}else myView.comment_read_label.setText("游客");
		}
		myView.comment_date.setText(TimeHelper.getRelativeTimeString(currentItem.getCommentInfo().getTime()));
		if( !TextUtils.isEmpty(currentItem.getCommentInfo().geticon()) )
		{
			SharedImageFetcher.getSharedFetcher(myView.comment_read_img.getContext()).
					loadImage(currentItem.getCommentInfo().geticon(), myView.comment_read_img);
		}

		getCommentChildCount(currentItem);
		// Codes other than 1, 2, 3 and 4 leave the source text as inflated.
		int source=currentItem.getCommentInfo().getComment_source();
		if(source==1){
			myView.source.setText("来自：机顶盒");
		}else if(source==2){
			myView.source.setText("来自：PC 网站");
		}
		else if(source==3){
			myView.source.setText("来自：安卓客户端");
		}
		else if(source==4){
			myView.source.setText("来自：iPhone客户端");
		}

		// With replies present, expanded mode lists every fetched reply under a collapse label,
		// while collapsed mode shows only the first child under a view-all label.
		if(currentItem.getChildren() != null && currentItem.getChildren().size()>=1){
			myView.btn_show.setVisibility(View.VISIBLE);
			myView.commentView.setVisibility(View.VISIBLE);
			if(currentItem.isAnnualLoadingFinished)
			{
				showReplyData(myView, currentItem, true);
				myView.btn_show.setText("点击收起");
			}
			else
			{
				showReplyData(myView, currentItem, false);
				myView.btn_show.setText("查看全部回复");
			}
		}else{
			myView.commentView.setVisibility(View.GONE);
			myView.btn_show.setVisibility(View.GONE);
		}

		myView.btn_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Collapsing needs no request: clearing the flag and redrawing falls back to
				// showing the first child.
				if(currentItem.isAnnualLoadingFinished)
				{
					currentItem.isAnnualLoadingFinished = false;
					notifyDataSetChanged();
				}
				else
				{
					AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode,
											  String content) {
							if(content!=null){
								Gson gson = new GsonBuilder().create();
								CommentListObject response =gson.fromJson(content, CommentListObject.class);
								ArrayList<CommentListObject.CommentListItem> list = (ArrayList<CommentListObject.CommentListItem>)response.getComment_list();
								// The received list is reversed before being stored in
								// childComments, so the last reply received is listed first once
								// the row redraws expanded.
								if(list != null && list.size() > 0 )
								{
									currentItem.isAnnualLoadingFinished = true;

									Collections.reverse(list);
									currentItem.childComments = list;
									notifyDataSetChanged();
								}
								else {
									// An empty list with the network up means no more replies, so
									// the item is marked expanded without storing anything;
									// offline, the flag stays false.
									if(NetWorkUtils.isNetworkAvailable(getContext()))
									{
										ToastUtils.toastShow(Gravity.CENTER, getContext(),"没有更多了!");
										currentItem.isAnnualLoadingFinished = true;
									}
									else
									{
										ToastUtils.toastShow(Gravity.CENTER, getContext(),getContext().getResources().getString(R.string.network_disconnection));
									}
								}

							}
							super.onSuccess(statusCode, content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// The failure toast tells a server error from a lost connection by
							// checking the network at that moment.
							if(NetWorkUtils.isNetworkAvailable(getContext()))
							{
								ToastUtils.toastShow(Gravity.CENTER, getContext(),getContext().getResources().getString(R.string.service_exception));
							}
							else
							{
								ToastUtils.toastShow(Gravity.CENTER, getContext(),getContext().getResources().getString(R.string.network_disconnection));
							}
							super.onFailure(error, content);
						}
					};
					APIManager.getInstance().getCommentChldrenList(getContext(), programId, currentItem.getCommentInfo().getComment_id() ,asyncHttpResponseHandler );
					// The show button is hidden while the request runs; the redraw after a
					// successful load shows it again with the collapse label.
					myView.btn_show.setVisibility(View.GONE);
				}
			}
		});
		myView.up_text.setText(currentItem.getCommentInfo().getPraise_num()+"");
		myView.down_text.setText(currentItem.getCommentInfo().getDegrade_num()+"");
		// A praise record of 1 tints the praise icon and 0 tints the degrade icon in the theme
		// color; any other value leaves both untinted.
		if(currentItem.getCommentInfo().getMy_praise_record() == 1){
			myView.up_icon.setColorFilter(getContext().getResources().getColor(Config.currentThemeColorId));
		}else if(currentItem.getCommentInfo().getMy_praise_record() == 0){
			myView.down_icon.setColorFilter(getContext().getResources().getColor(Config.currentThemeColorId));
		}
		// One listener serves praise text, praise icon, degrade icon and the whole row; the
		// clicked view is passed along so the receiver can tell them apart and update the holder's
		// counts or tints in place.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(onItemClickListener != null)
					onItemClickListener.onItemClick(CommentAdapter.this, view, myView, position);
			}
		};
		myView.up_text.setOnClickListener(listener);
		myView.up_icon.setOnClickListener(listener);
		myView.down_icon.setOnClickListener(listener);
		myView.linear.setOnClickListener(listener);
		
		return view;
	}

	private void showReplyData(ViewHolder myView, CommentChild currentItem, boolean isExpand)
	{
		// Any child adds 10 dp of bottom padding to the row and rebuilds the reply container from
		// scratch; with none, the container is hidden and the padding removed.
		if(currentItem.getChildren() != null && currentItem.getChildren().size() > 0)  {
			myView.linear.setPadding(0,0,0,(int)Config.dp2px(10));
			myView.commentView.removeAllViews();
			myView.commentView.setVisibility(View.VISIBLE);
			if(isExpand)
			{
				for (CommentListItem subChild : currentItem.childComments) {
					// Expanded rows come from childComments, the fetched list, and pass
					// singleComment false so each name can get the reply-to prefix.
					addChildView(myView.commentView, subChild, !isExpand, currentItem);
				}
			}else
			{
				if(currentItem.getChildren() != null && currentItem.getChildren().size() > 0)
					addChildView(myView.commentView, currentItem.getChildren().get(0).getCommentInfo(), !isExpand, currentItem);
			}
		}
		else{
			myView.commentView.setVisibility(View.GONE);
			myView.linear.setPadding(0,0,0,0);
		}
	}

	/**
	 * Counts direct children plus their own children: two children, one of them with three
	 * replies, gives 2 + 3 = 5.
	 */
	private int getCommentChildCount(CommentChild mItem) {
		int con = 0;

		if(mItem.getChildren()!=null){
			for (CommentChild subChild : mItem.getChildren()) {
				con++;
				if(subChild.getChildren() !=null){
					con+=subChild.getChildren().size();
				}
			}
		}
		return con;

	}
	

	/**
	 * A null reply is skipped, so a missing first child adds nothing to the container.
	 */
	private void addChildView(LinearLayout view,  final CommentListItem child, boolean singleComment, CommentChild commentChild){
		if(child==null) return;
		addViews(view, child, singleComment, commentChild);
		
	}
	void addViews(LinearLayout view, final CommentListObject.CommentListItem item, boolean singleComment, CommentChild commentChild){
		View childView = LayoutInflater.from(view.getContext())
				.inflate(R.layout.replycommentview, view,false);
		final TextView icon = (TextView)childView.findViewById(R.id.reply_icon);
		Icon.applyTypeface(icon);
		final TextView userFrom=(TextView)childView.findViewById(R.id.reply_text1);
		TextView time=(TextView)childView.findViewById(R.id.reply_text4);
		if( !TextUtils.isEmpty(item.getNick_name()) )
		{
			// Here only the "guest_" prefix maps to 游客, whereas the top-level label checks
			// "guest".
			userFrom.setText(item.getNick_name().startsWith("guest_") ? "游客" : item.getNick_name());
			if(! singleComment)
			{
				userFrom.setText(getName(userFrom.getText().toString(), item.getQuote_comment(), commentChild));
			}
		}

		time.setText(TimeHelper.getRelativeTimeString(item.getTime()));
		TextView content = (TextView)  childView.findViewById(R.id.reply_content);
		content.setText(item.getComment());
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showCommentPopupWindow(item);
			}
		};
		// The reply icon and tap handler appear when the quote id is empty, or in collapsed mode
		// when it is null or splits on '|' into a single part; in expanded mode a non-empty quote
		// hides the icon, and equals is reached only with a non-null quote.
		if((singleComment && (item.getQuote_comment() == null || item.getQuote_comment().split("\\|").length == 1)) || (!singleComment && item.getQuote_comment() == null) || item.getQuote_comment().equals(""))
		{
			childView.findViewById(R.id.linear_content).setOnClickListener(listener);
			icon.setVisibility(View.VISIBLE);
		}
		else
		{
			icon.setVisibility(View.GONE);
		}
		view.addView(childView);
	}
	public void showCommentPopupWindow(CommentListObject.CommentListItem item)
	{

	}

	private CharSequence getName(String name, String quote_id, CommentChild currentItem) {
		if(TextUtils.isEmpty(quote_id))
		{
			// Without a quote id only the name is colored, using the int from getColor written
			// into the font tag.
			return Html.fromHtml("<font color='"+getContext().getResources().getColor(Config.currentThemeColorId)+"'>"+name+"</font>");
		}
		else
		{
			// Searches the fetched replies for the quoted comment id: a match renders "name 回复
			// quoted name", with guest_ names shown as 游客, and no match falls back to the plain
			// colored name.
			for(CommentListItem item : currentItem.childComments)
			{
				if(item.getComment_id().equals(quote_id))
				{
					return Html.fromHtml(
							"<font color='"  +getContext().getResources().getColor(Config.currentThemeColorId)+"'>"+name+"</font>"
									+ "<font color='#000000'>回复</font>" +
							"<font color='"  +getContext().getResources().getColor(Config.currentThemeColorId)+"'>"+(item.getNick_name().startsWith("guest_") ? "游客" : item.getNick_name())+"</font>");
				}
			}
			return Html.fromHtml("<font color='"+getContext().getResources().getColor(Config.currentThemeColorId)+"'>"+name+"</font>");
		}

	}

	/**
	 * Receives the adapter, the clicked view, that row's holder and the row position.
	 */
	public interface OnCommentItemClickListener{
		public void onItemClick(BaseAdapter adapter, View view, ViewHolder view_holder, int position);
	}


	/**
	 * Public fields let the click listener's receiver reach the counts, icons and source label of
	 * the clicked row.
	 */
	public class ViewHolder{
		LinearLayout linear, linear_content;
		TextView comment_read_label;
		TextView comment_read_content;
		RoundImageView comment_read_img;
		TextView comment_date;
		TextView btn_show;
		ImageView replyicon;
		LinearLayout commentView;
		public ImageView up_icon, down_icon;
		public TextView up_text, down_text;
		public TextView source;
	}
}

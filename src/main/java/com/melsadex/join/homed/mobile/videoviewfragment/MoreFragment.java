/*
 * Shows a full-screen translucent menu with detail, favorite and recommend buttons. Each button
 * first dismisses the dialog and then calls the matching MoreListener method, if a listener is
 * set. Tapping the empty space only dismisses it. The arguments set the labels: the favorite flag
 * picks the favorite text, and a type of 1 or 4 picks the other recommend text.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.R;

public class MoreFragment extends DialogFragment {
	private Button detailButton,favoriteButton,recomendButton;
	private int type;
	/**
	 * Key used both to write the flag in createFragment and to read it in onCreateView.
	 */
	public static String ISFavorite = "isFavorite";
	private MoreListener moreListener;
	private View more_space;

	boolean isFavorite = false;

	public static MoreFragment createFragment(boolean favo, int type, MoreListener l) {
		// The listener goes in through the constructor, not the arguments, so the no-argument
		// constructor leaves it null until setMoreListener is called.
		MoreFragment fragment = new MoreFragment(l);
		Bundle b = new Bundle();
		b.putBoolean(ISFavorite, favo);
		b.putInt("type", type);
		fragment.setArguments(b);
		return fragment;
	}

	public MoreFragment() {
	}

	public MoreFragment(MoreListener l) {
        System.out.println("MoreFragment,MoreFragment");
		this.moreListener = l;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style is set before super.onCreate so the dialog is built without a title and full
		// screen.
		this.setStyle(
				DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isFavorite =  getArguments().getBoolean(ISFavorite, false);
		// A missing type defaults to 2, which takes the "猜你喜欢" label.
		type =  getArguments().getInt("type", 2);
		View v = inflater.inflate(R.layout.frag_more, container, false);
		initUI(v);
		return v;
	}

	void initUI(View v) {
		detailButton = (Button) v.findViewById(R.id.more_detail);
        detailButton.setOnClickListener(detailListener);
        Icon.applyTypeface(getActivity(), detailButton.getPaint());
		
        favoriteButton = (Button) v.findViewById(R.id.more_favorite);
		favoriteButton.setOnClickListener(favoriteListener);

		if (isFavorite) {
			// The text is a glyph line and then a label line, drawn with the icon typeface applied
			// below.
			favoriteButton.setText("T\n已收藏");
		}else {
			favoriteButton.setText("T\n收藏");
		}
		Icon.applyTypeface(getActivity(), favoriteButton.getPaint());
		
		recomendButton = (Button) v.findViewById(R.id.more_recommend);
		Icon.applyTypeface(getActivity(), recomendButton.getPaint());
		recomendButton.setOnClickListener(recomendListener);
		// Types 1 and 4 show the "选台" label; every other type shows "猜你喜欢".
		if (type == 1 || type == 4 ) {
			recomendButton.setText("\u4e0f\n选台");
		}else {
			recomendButton.setText("\u4e0c\n猜你喜欢");
		}
		more_space = v.findViewById(R.id.more_space);
		// Taps outside the buttons land on this view and close the menu.
		more_space.setOnClickListener(spaceListener);

	}


	@Override
	public void dismiss() {
		super.dismiss();
	}

	View.OnClickListener spaceListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

            dismiss();
		}
	};

	public void setMoreListener(MoreListener l){
		this.moreListener =l;
	}

	View.OnClickListener favoriteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The menu closes before the callback runs. After the activity is recreated the
			// listener is gone, and the tap only closes the menu.
			dismiss();
			if (moreListener != null)
				moreListener.onFavoriteClick();
		}
	};

	View.OnClickListener detailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// As with favorite, the menu closes before the callback, which is skipped when no
			// listener is set.
			dismiss();
			if (moreListener != null)
				moreListener.onDetailClick();
		}
	};
	
	View.OnClickListener recomendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			if (moreListener != null)
				moreListener.onRecomendClick();
		}
	};



	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

}

package com.melsadex.join.homed.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.R;

import java.io.IOException;
import java.util.List;

/**
 * The album grid: each picture with a toggle to pick it and a mark shown while it is picked. The
 * picks are the stored images (dbHelper), which the album screen edits; the selected list given
 * at creation is that store as the screen opened. A tap on the toggle goes to the
 * OnItemClickListener, which decides whether the pick stands.
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, TextView chooseBt);
	}

	private Context context;
	private List<ImageItem> dataList;
	private OnItemClickListener listener;

	public AlbumGridViewAdapter(Context context, List<ImageItem> dataList, List<ImageItem> selectedList) {
		this.context = context;
		this.dataList = dataList;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_imageview, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
		final ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
		final TextView chooseBt = (TextView) convertView.findViewById(R.id.choosedbt);
		ImageItem item = dataList.get(position);
		String path = item.getThumbnailPath() != null ? item.getThumbnailPath() : item.getImagePath();
		Bitmap bitmap = null;
		try {
			bitmap = Bimp.revitionImageSize(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A picture that cannot be read shows the album's placeholder.
		imageView.setImageBitmap(bitmap != null ? bitmap : AlbumActivity.bitmap);
		boolean selected = dbHelper.getInstance(context).getImage(item.getImagePath()) != null;
		toggleButton.setChecked(selected);
		chooseBt.setVisibility(selected ? View.VISIBLE : View.GONE);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(toggleButton, position, toggleButton.isChecked(), chooseBt);
				}
			}
		});
		return convertView;
	}
}

/*
 * Shows device images in a grid and lets the user pick up to nine, keeping the picks in a database
 * table through dbHelper rather than in memory. The picks present when the screen opens are kept
 * in originList. Leaving through the back key or the title back area calls recover to put that set
 * back, while the right title button leaves the edited set in place. Each toggle writes to or
 * deletes from the table, then refreshes the count title and the done button state.
 */
package com.melsadex.join.homed.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个是进入相册显示所有图片的界面
 * 
 */
public class AlbumActivity extends BaseToolBarActivity {

	private GridView gridView;
	private AlbumGridViewAdapter gridImageAdapter;

	private AlbumHelper helper;
	private List<ImageItem> dataList;
	/**
	 * These static fields outlive the activity and are shared by all its instances; bitmap is
	 * decoded again on each initView.
	 */
	public static List<ImageBucket> contentList;
	public static Bitmap bitmap;
	private TextView tv;
	/**
	 * Holds the stored picks as read in initView; recover replays them into the table.
	 */
	private List<ImageItem> originList = new ArrayList<ImageItem>();

	@Override
	protected int getLayout() {
		return R.layout.plugin_camera_album;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		helper = AlbumHelper.getHelper();
		// The helper is given the application context, not the activity.
		helper.init(getApplicationContext());

		dataList = helper.getImagesItemList(true);
		gridView = (GridView) findViewById(R.id.myGrid);
		List<ImageItem> selectItems = dbHelper.getInstance(AlbumActivity.this).getAllImage();
		// originList refers to the same list object passed to the adapter below, not a copy.
		originList = selectItems;
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				selectItems);
		gridView.setAdapter(gridImageAdapter);
		tv = (TextView) findViewById(R.id.myText);
		gridView.setEmptyView(tv);

		mTitleRight.setVisibility(View.VISIBLE);
		int count = 0;
		if (selectItems != null && selectItems.size() > 0){
			count = selectItems.size();
		}
		// The title shows picks over the limit, so four stored picks give 4/9.
		setTitleText(count + "/9");
		mTitleRight.setText("完成");
		bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bg_item);

		isShowOkBt();

	}

	@Override
	protected void initEvent() {
		mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recover();
				onBackPressed();
			}
		});

		gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(ToggleButton toggleButton, int position,
					boolean isChecked, TextView chooseBt) {
				// At the limit every tap is refused, and the toggle is reset. An image that was
				// already picked is still removed, which is how a pick can be undone at 9/9. Only
				// a tap on an unpicked image shows the toast.
				if (dbHelper.getInstance(AlbumActivity.this).getImageCount() >= 9) {
					toggleButton.setChecked(false);
					chooseBt.setVisibility(View.GONE);
					if (!removeOneData(dataList.get(position))) {
						Toast.makeText(AlbumActivity.this, "只能选择9个",
								Toast.LENGTH_SHORT).show();
					}
					return;
				}

				// Below the limit, the checked state decides between inserting the image and
				// deleting it by path, and the count is read back from the table.
				if (isChecked) {
					chooseBt.setVisibility(View.VISIBLE);
					dbHelper.getInstance(AlbumActivity.this).insertImage(
							dataList.get(position));
					setTitleText(dbHelper.getInstance(AlbumActivity.this)
							.getImageCount() + "/9");
				} else {
					dbHelper.getInstance(AlbumActivity.this).deleteImage(
							dataList.get(position).getImagePath());
					chooseBt.setVisibility(View.GONE);
					setTitleText(dbHelper.getInstance(AlbumActivity.this)
							.getImageCount() + "/9");
				}
				isShowOkBt();
			}
		});

		// Done keeps the table as edited because it does not call recover.
		mTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	// restores the selection that was stored when the screen was opened
	void recover() {
		// Clears the whole table before reinserting, so picks made on this screen are dropped and
		// no original is stored twice.
		dbHelper.getInstance(AlbumActivity.this).clear("table_image");
		for (ImageItem image : originList) {
			dbHelper.getInstance(AlbumActivity.this).insertImage(image);
		}
	}

	/**
	 * @param imageItem
	 * @return 是否成功移除
	 */
	private boolean removeOneData(ImageItem imageItem) {
		// Looks the image up by path so that true is returned only when it was really in the
		// table.
		if (dbHelper.getInstance(AlbumActivity.this).getImage(
				imageItem.getImagePath()) != null) {
			dbHelper.getInstance(AlbumActivity.this).deleteImage(
					imageItem.imagePath);
			setTitleText(dbHelper.getInstance(AlbumActivity.this)
					.getImageCount() + "/9");
			return true;
		}
		return false;
	}

	/**
	 * Reads the count from the table. With zero picks, the done button is greyed and not
	 * clickable; otherwise it is white and clickable.
	 */
	public void isShowOkBt() {
		if (dbHelper.getInstance(AlbumActivity.this).getImageCount() > 0) {
			setTitleText(dbHelper.getInstance(AlbumActivity.this)
					.getImageCount() + "/9");
			mTitleRight.setPressed(true);
			mTitleRight.setClickable(true);
			mTitleRight.setTextColor(Color.WHITE);
		} else {
			setTitleText(dbHelper.getInstance(AlbumActivity.this)
					.getImageCount() + "/9");
			mTitleRight.setPressed(false);
			mTitleRight.setClickable(false);
			mTitleRight.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}

	@Override
	protected void onRestart() {
		// Reads the table again on return to this screen so the title and button match its current
		// contents.
		isShowOkBt();
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The hardware back key acts like the title back area: it restores the original picks,
			// leaves, and consumes the key.
			case KeyEvent.KEYCODE_BACK:
				recover();
				onBackPressed();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
}

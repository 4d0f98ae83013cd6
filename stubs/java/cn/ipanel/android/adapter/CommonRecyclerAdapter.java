// Stand-in for the maker's library class cn.ipanel.android.adapter.CommonRecyclerAdapter, written
// from the app's calls: a RecyclerView adapter over a list, each row inflated from one layout and
// filled by the subclass's bindData.
package cn.ipanel.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<CommonRecyclerViewHolder> {

	protected Context mContext;
	protected List<T> mDatas;
	protected int mItemLayoutId;

	public CommonRecyclerAdapter(Context context, List<T> datas, int itemLayoutId) {
		mContext = context;
		mDatas = datas;
		mItemLayoutId = itemLayoutId;
	}

	protected abstract void bindData(CommonRecyclerViewHolder holder, T data);

	/** Replaces the rows. */
	public void setDatas(List<T> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	/** Appends rows. */
	public void addDatas(List<T> datas) {
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CommonRecyclerViewHolder(LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false));
	}

	@Override
	public void onBindViewHolder(CommonRecyclerViewHolder holder, int position) {
		bindData(holder, mDatas.get(position));
	}

	@Override
	public int getItemCount() {
		return mDatas == null ? 0 : mDatas.size();
	}
}

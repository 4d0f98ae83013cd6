// Stand-in for the maker's library class
// cn.ipanel.android.recyclerview.EndlessRecyclerOnScrollListener, written from the app's calls:
// when a RecyclerView (with a LinearLayoutManager) is scrolled down to its last row, asks for the
// next page, once per growth of the list.
package cn.ipanel.android.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

	private int currentPage;
	/** Row count when the last page was asked for; no new request until the list has grown. */
	private int previousTotal;

	public EndlessRecyclerOnScrollListener(int currentPage) {
		this.currentPage = currentPage;
	}

	/** Sets the page the list now shows (e.g. 1 after a refresh). */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		previousTotal = 0;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		if (dy <= 0) {
			return;
		}
		LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
		int total = manager.getItemCount();
		if (total > previousTotal && manager.findLastVisibleItemPosition() >= total - 1) {
			previousTotal = total;
			currentPage++;
			onLoadNextPage(currentPage);
		}
	}

	/** Called with the number of the page to load next. */
	public void onLoadNextPage(int page) {
	}
}

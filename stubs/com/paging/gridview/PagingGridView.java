// Replacement of the paging grid library's PagingGridView (com.paging.gridview can't be had).
package com.paging.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.List;

/** A grid that asks its listener for the next page when its last cell comes into view. */
public class PagingGridView extends GridView {

	public interface Pagingable {
		void onLoadMoreItems();
	}

	private boolean isLoading;
	private boolean hasMoreItems;
	private Pagingable pagingableListener;
	private PagingBaseAdapter adapter;

	public PagingGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !isLoading && hasMoreItems
						&& pagingableListener != null) {
					isLoading = true;
					pagingableListener.onLoadMoreItems();
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = (PagingBaseAdapter) adapter;
		super.setAdapter(new FooterViewGridAdapter(adapter));
	}

	public void setHasMoreItems(boolean hasMoreItems) {
		this.hasMoreItems = hasMoreItems;
	}

	public void setPagingableListener(Pagingable pagingableListener) {
		this.pagingableListener = pagingableListener;
	}

	@SuppressWarnings("unchecked")
	public void onFinishLoading(boolean hasMoreItems, List newItems) {
		setHasMoreItems(hasMoreItems);
		isLoading = false;
		if (newItems != null) {
			adapter.addMoreItems(newItems);
		}
	}
}

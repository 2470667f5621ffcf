package com.belriro.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView that asks for the next page when it is scrolled to its end, while the last page said
 * there is more and no page is loading.
 */
public class PagingListView extends ListView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private boolean isLoading;
    private boolean hasMoreItems;
    private Pagingable pagingableListener;
    private final TextView loadingView;

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new TextView(context);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setPadding(0, 24, 0, 24);
        loadingView.setText("加载中......");
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !isLoading && hasMoreItems && pagingableListener != null) {
                    isLoading = true;
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /** A page came: whether more may follow (the loading row shows while so). */
    public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
        this.hasMoreItems = hasMoreItems;
        isLoading = false;
        removeFooterView(loadingView);
        if (hasMoreItems) {
            addFooterView(loadingView, null, false);
        }
    }
}

/*
 * Keeps a page counter and the item count seen at the last request, and treats a shrinking count
 * as a reset.
 */
package app.resources;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list has scrolled to within a few rows of its end. Each page is
 * asked for once: the next request waits until the list has grown past the count it had.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessScrollListener() {
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotalItemCount) {
            // The list was cleared: start over.
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            // Cleared to 0, it waits for the first fill before asking again; cleared to, say, 10
            // rows, it allows a request on this same call.
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // With 20 rows and rows 10 to 14 visible, 10+5+5 = 20 >= 20, so page 1 is asked for.
        // totalItemCount > 0 keeps an empty list from asking.
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}

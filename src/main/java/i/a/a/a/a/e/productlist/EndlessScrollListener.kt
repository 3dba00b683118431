/*
 * Scroll listener that asks its subclass for the next page once the last item comes into view,
 * unless the subclass reports it is still loading or has no more pages.
 */
package i.a.a.a.a.e.productlist

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

abstract class EndlessScrollListener(private var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Visible child count, total item count and first visible position
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        if (!isLastPage() && !isLoading()) {
            // For example, 10 children shown from position 40 of 50 gives 50 >= 50, so a load
            // fires. Position -1 means no visible item, and the load is skipped.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadMoreItems()
            }
        }
    }

    abstract fun loadMoreItems()
    abstract fun isLastPage(): Boolean
    abstract fun isLoading(): Boolean
}

/*
 * Supplies sticky header views for a RecyclerView, caching one measured and laid-out view per
 * header id so positions sharing an id reuse it. invalidate empties the cache, after which each id
 * is created, bound and measured again on its next request.
 */
package recycler.sticky;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import headers.HeaderItemProvider;
import orientation.OrientationProvider;

public class CachingHeaderViewProvider implements HeaderViewProvider {
    private final HeaderItemProvider adapter;
    private final OrientationProvider orientationProvider;
    private final LongSparseArray<View> viewPool = new LongSparseArray<>();

    public CachingHeaderViewProvider(HeaderItemProvider headerItemProvider, OrientationProvider orientationProvider) {
        this.adapter = headerItemProvider;
        this.orientationProvider = orientationProvider;
    }

    @Override // recycler.sticky.HeaderViewProvider
    public View obtainView(RecyclerView recyclerView, int position) {
        long headerId = this.adapter.getHeaderId(position);
        // A cache hit returns the stored view without rebinding, so it keeps the content bound for
        // the first position that created it.
        View header = this.viewPool.get(headerId);
        if (header == null) {
            RecyclerView.ViewHolder holder = this.adapter.onCreateHeaderViewHolder(recyclerView);
            this.adapter.onBindHeaderViewHolder(holder, position);
            View view = holder.itemView;
            if (view.getLayoutParams() == null) {
                // Missing layout params default to WRAP_CONTENT in both directions so the measure
                // step below has sizes to read.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Both axes start UNSPECIFIED. For a vertical list the width becomes EXACTLY the list
            // width, and otherwise the height becomes EXACTLY the list height. getChildMeasureSpec
            // then subtracts the list padding.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.UNSPECIFIED);
            if (this.orientationProvider.getOrientation(recyclerView) == LinearLayoutManager.VERTICAL) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.EXACTLY);
            }
            // For a vertical list 1080 wide with 16 padding on each side, a MATCH_PARENT header
            // gets EXACTLY 1048 and a WRAP_CONTENT header AT_MOST 1048.
            view.measure(ViewGroup.getChildMeasureSpec(widthSpec, recyclerView.getPaddingLeft() + recyclerView.getPaddingRight(), view.getLayoutParams().width), ViewGroup.getChildMeasureSpec(heightSpec, recyclerView.getPaddingTop() + recyclerView.getPaddingBottom(), view.getLayoutParams().height));
            // Laid out at the origin with its measured size.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            this.viewPool.put(headerId, view);
            return view;
        }
        return header;
    }

    @Override // recycler.sticky.HeaderViewProvider
    public void invalidate() {
        // Without this, views cached for an id keep their old bound content.
        this.viewPool.clear();
    }
}

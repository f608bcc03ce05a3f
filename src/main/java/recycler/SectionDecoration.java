/*
 * Works in two passes. getItemOffsets reserves a header-sized gap before every row that starts a
 * new header id, and onDrawOver paints headers into those gaps, plus a pinned one for the first
 * visible row, storing each header's bounds in headerRects. RecyclerItemClickListener queries
 * those bounds through findHeaderPositionUnder, getHeaderView and getHeaderId. A negative header
 * id means a row has no header.
 */
package recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import headers.HeaderItemProvider;
import orientation.OrientationProvider;
import recycler.sticky.CachingHeaderViewProvider;
import recycler.sticky.HeaderViewProvider;

/**
 * Sticky section headers. Room for a header is left above the first row of each header id, the
 * header is drawn there, and the header of the top row stays pinned to the top of the list until
 * the next section's header pushes it out. Header views are built and cached by
 * CachingHeaderViewProvider; call invalidateHeaders when their content changes.
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {

    private final HeaderItemProvider adapter;
    private final OrientationProvider orientationProvider;
    private final HeaderViewProvider headerProvider;
    /**
     * Where each header was drawn in the last pass, keyed by the adapter position it belongs to;
     * used to find the header under a touch.
     */
    private final SparseArray<Rect> headerRects = new SparseArray<>();

    public SectionDecoration(HeaderItemProvider adapter) {
        this.adapter = adapter;
        this.orientationProvider = new OrientationProvider();
        this.headerProvider = new CachingHeaderViewProvider(adapter, orientationProvider);
    }

    /**
     * Drops the cached header views, so they are built and bound again on the next draw.
     */
    public void invalidateHeaders() {
        headerProvider.invalidate();
        // The bounds go too, so taps find no header until the next draw records fresh ones.
        headerRects.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Rows whose adapter position is unknown get no gap, and neither does any row that does
        // not start a section.
        if (position == RecyclerView.NO_POSITION || !hasNewHeader(position)) {
            return;
        }
        View header = headerProvider.obtainView(parent, position);
        if (isVertical(parent)) {
            // The gap is the header's size along the scroll axis: its height on top in a vertical
            // list, its width on the left in a horizontal one.
            outRect.top = header.getHeight();
        } else {
            outRect.left = header.getWidth();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        // Cleared on every pass, so headers that scrolled out of view stop catching taps.
        headerRects.clear();
        final int childCount = parent.getChildCount();
        if (childCount <= 0 || state.getItemCount() <= 0) {
            return;
        }
        final boolean vertical = isVertical(parent);
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // the first visible row always shows its header (pinned), later rows only where a
            // new header id starts
            boolean pinned = i == 0;
            if (!pinned && !hasNewHeader(position)) {
                continue;
            }
            // This check covers the pinned row, which skipped hasNewHeader: a negative id draws no
            // pinned header.
            if (adapter.getHeaderId(position) < 0) {
                continue;
            }
            View header = headerProvider.obtainView(parent, position);
            Rect bounds = headerBounds(parent, header, child, pinned, vertical);
            drawHeader(canvas, header, bounds);
            // The pinned header is stored under the first visible row's position, not the position
            // where its section starts, so a tap on it reports that row.
            headerRects.put(position, bounds);
        }
    }

    /**
     * Adapter position of the header drawn at x, y in list coordinates, or -1 when no header is
     * there.
     */
    public int findHeaderPositionUnder(int x, int y) {
        // Rect.contains leaves out the right and bottom edges, so a touch exactly on the border
        // between two stacked headers hits the lower one.
        for (int i = 0; i < headerRects.size(); i++) {
            Rect rect = headerRects.valueAt(i);
            if (rect.contains(x, y)) {
                return headerRects.keyAt(i);
            }
        }
        return -1;
    }

    public View getHeaderView(RecyclerView parent, int position) {
        return headerProvider.obtainView(parent, position);
    }

    public long getHeaderId(int position) {
        return adapter.getHeaderId(position);
    }

    private boolean hasNewHeader(int position) {
        long headerId = adapter.getHeaderId(position);
        if (headerId < 0) {
            return false;
        }
        // Example with ids [7, 7, 9]: position 0 starts a section, position 1 does not because it
        // repeats 7, and position 2 does because 9 differs from 7.
        return position == 0 || adapter.getHeaderId(position - 1) != headerId;
    }

    private boolean isVertical(RecyclerView parent) {
        return orientationProvider.getOrientation(parent) == LinearLayoutManager.VERTICAL;
    }

    private Rect headerBounds(RecyclerView parent, View header, View child, boolean pinned, boolean vertical) {
        Rect bounds = new Rect();
        if (vertical) {
            int left = parent.getPaddingLeft();
            // a header sits in the offset left above its first row
            int top = (int) (child.getTop() + child.getTranslationY()) - header.getHeight();
            if (pinned) {
                // A header whose gap has scrolled above the top padding is held at the padding.
                top = Math.max(parent.getPaddingTop(), top);
                // the next header pushes the pinned one up as it arrives
                int nextTop = nextHeaderTop(parent, child);
                // Worked push with a header 40 high, the pinned top held at 0 and the next
                // section's row top at 60: the next header starts at 20, above the pinned bottom
                // at 40, so top becomes min(0, 60 - 80) = -20 and the pinned header ends where the
                // next one begins. The pinned header's height is used for the next header too.
                if (nextTop != Integer.MIN_VALUE && nextTop - header.getHeight() < top + header.getHeight()) {
                    top = Math.min(top, nextTop - 2 * header.getHeight());
                }
            }
            // Example: row top 100, translationY 0 and a header 40 high give bounds from 60 to
            // 100, exactly the gap getItemOffsets left. Adding translationY makes the header
            // follow row animations.
            bounds.set(left, top, left + header.getWidth(), top + header.getHeight());
        } else {
            int top = parent.getPaddingTop();
            // On the x axis the gap is mirrored; the pinned header is only held at the left
            // padding and is never pushed by the next one.
            int left = (int) (child.getLeft() + child.getTranslationX()) - header.getWidth();
            if (pinned) {
                left = Math.max(parent.getPaddingLeft(), left);
            }
            bounds.set(left, top, left + header.getWidth(), top + header.getHeight());
        }
        return bounds;
    }

    /**
     * Top edge (of the row, without its header offset) of the next visible row that starts a new
     * header id, or Integer.MIN_VALUE when none is visible.
     */
    private int nextHeaderTop(RecyclerView parent, View pinnedChild) {
        // The scan starts at child 1 because child 0 is the pinned row; the first later row whose
        // id is non-negative and differs ends the pinned section.
        long pinnedId = adapter.getHeaderId(parent.getChildAdapterPosition(pinnedChild));
        for (int i = 1; i < parent.getChildCount(); i++) {
            View next = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(next);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long id = adapter.getHeaderId(position);
            if (id >= 0 && id != pinnedId) {
                return (int) (next.getTop() + next.getTranslationY());
            }
        }
        return Integer.MIN_VALUE;
    }

    private void drawHeader(Canvas canvas, View header, Rect bounds) {
        canvas.save();
        // The header view is drawn by hand: the canvas is moved so the view's own origin lands on
        // the bounds, then restored so later drawing is not shifted.
        canvas.translate(bounds.left, bounds.top);
        header.draw(canvas);
        canvas.restore();
    }
}

/*
 * Every touch on the list goes through one GestureDetector, and only its single-tap-up callback
 * acts. The hit test uses the header bounds SectionDecoration recorded in its last draw, so before
 * the first draw, or where no header was drawn, taps fall through to the rows.
 */
package recycler;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Detects taps on the sticky section headers drawn by a SectionDecoration. Those headers are not
 * child views of the list, so they receive no clicks of their own; a tap on one is reported to the
 * OnItemClickListener with the header view, the adapter position the header belongs to and its
 * header id, and the touch is consumed. Touches anywhere else go to the list as usual.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final SectionDecoration decoration;
    private final GestureDetector tapDetector;
    private OnItemClickListener onItemClickListener;

    public RecyclerItemClickListener(RecyclerView recyclerView, SectionDecoration decoration) {
        this.recyclerView = recyclerView;
        this.decoration = decoration;
        // One detector lives as long as this listener, since it tracks a gesture across its down,
        // move and up events.
        this.tapDetector = new GestureDetector(recyclerView.getContext(), new SingleTapDetector());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // With no listener the detector is not fed and nothing is intercepted, so the list handles
        // every touch itself.
        if (onItemClickListener == null) {
            return false;
        }
        // true only when a tap on a header has just been handled; the rows underneath then get
        // a cancel instead of the click, while drags starting on a header still scroll the list
        return tapDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
        // Events the list routes here after an intercept still reach the detector, so its gesture
        // state stays consistent.
        tapDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The event's coordinates are relative to the list, the same space the recorded header
            // bounds use; the casts drop the fraction.
            int position = decoration.findHeaderPositionUnder((int) e.getX(), (int) e.getY());
            if (position == -1 || onItemClickListener == null) {
                return false;
            }
            View headerView = decoration.getHeaderView(recyclerView, position);
            long headerId = decoration.getHeaderId(position);
            onItemClickListener.onItemClick(headerView, position, headerId);
            // The header is not a clickable view, so the click sound is played by hand.
            recyclerView.playSoundEffect(SoundEffectConstants.CLICK);
            return true;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, long id);
    }
}

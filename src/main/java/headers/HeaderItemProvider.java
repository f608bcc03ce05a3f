/*
 * Implemented by the list adapter. The sticky-header code asks getHeaderId for each position,
 * creates a header holder, then binds it with a position from that section.
 */
package headers;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter side of the sticky section headers: every position maps to a header id, and positions
 * sharing an id share one header view. A negative id means the position has no header.
 */
public interface HeaderItemProvider {

    long getHeaderId(int position);

    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);
}

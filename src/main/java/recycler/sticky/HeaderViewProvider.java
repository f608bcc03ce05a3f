/*
 * Supplies header views by adapter position and can discard cached ones.
 */
package recycler.sticky;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface HeaderViewProvider {
    View obtainView(RecyclerView recyclerView, int position);

    void invalidate();
}

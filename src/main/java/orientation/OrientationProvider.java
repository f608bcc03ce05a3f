/*
 * Reads a list's orientation and fails fast for layouts it cannot handle.
 */
package orientation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells in which direction a list lays out its items, read from its LinearLayoutManager:
 * LinearLayoutManager.VERTICAL (1) or HORIZONTAL (0).
 */
public class OrientationProvider {

    public int getOrientation(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getOrientation();
        }
        // Reached with no layout manager or one not derived from LinearLayoutManager, such as
        // StaggeredGridLayoutManager; GridLayoutManager extends LinearLayoutManager and passes.
        throw new IllegalStateException("Section headers need a LinearLayoutManager");
    }
}

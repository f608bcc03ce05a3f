/*
 * RecyclerView adapter whose rows come from a SectionManager of sorted sections. The manager maps
 * positions to rows and types, and it gets this adapter as its DataObserver. RecyclerView.Adapter
 * already supplies hasObservers and the notifyItemRange methods, so the manager's row
 * notifications go straight to the list. Header rows get type 2 and are shown as small spacer
 * views; only item rows are bound through onBindItemView. A connected list of the empty-view kind
 * is told the initialising flag on change and on attach.
 */
package zopim.ui.sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.support.Logger;
import app.support.LoggerFactory;

import com.zendesk.toolkit.android.uisharedcomponents.common.RecyclerViewWithEmptyView;

import recycler.SectionDecoration;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public abstract class BaseListAdapter<V, T, S> extends RecyclerView.Adapter implements DataObserver {

    private static final Logger LOG = LoggerFactory.getLogger(BaseListAdapter.class);

    /**
     * Set while the connection notification is shown; subclasses ignore row clicks then.
     */
    protected boolean connectionNoticeShown;
    /**
     * Remembered so that a list attached later still receives it in onAttachedToRecyclerView.
     */
    private boolean initialising;
    /**
     * The list this adapter was last attached to; cleared only when detached from that same list.
     */
    private RecyclerView attachedList;
    private SectionDecoration decoration;
    protected final Context context;
    protected final LayoutInflater inflater;
    /**
     * Package-private so HeaderListAdapter can resolve rows through it.
     */
    final SectionManager<T, S> sections;

    public BaseListAdapter(Context context, List<S> sectionIds, Comparator<T> comparator) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sections = new SectionManager<>(sectionIds, this, comparator);
    }

    // Small empty row that takes the place of a section header in the list
    private RecyclerView.ViewHolder createSpacerViewHolder() {
        View view = new View(this.context);
        // The spacer is at least 4 pixels tall and has no minimum width.
        view.setMinimumHeight(4);
        view.setMinimumWidth(0);
        // Anonymous subclass because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {};
    }

    public void toggleSection(int sectionIndex) {
        sections.toggleSection(sectionIndex);
    }

    @Override
    public void onDataChanged() {
        // No decoration may be set, in which case there is nothing to invalidate.
        if (decoration != null) {
            decoration.invalidateHeaders();
        }
    }

    public void addItem(S sectionId, T item) {
        sections.addItem(sectionId, item);
    }

    @Override
    public int getItemCount() {
        // Counts one header per non-empty section while headers are shown, plus the rows of
        // expanded sections.
        return sections.getRowCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Gives 0 for item rows, 2 for header rows and -1 past the last row, which
        // onCreateViewHolder rejects.
        return sections.getRowType(position);
    }

    public void addItems(S sectionId, Collection<T> items) {
        sections.addItems(sectionId, items);
    }

    /**
     * Binds a section header; expanded is false while the section is collapsed. Adapters without
     * visible headers keep this empty default.
     */
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int section, boolean expanded) {
    }

    public abstract void onBindItemView(RecyclerView.ViewHolder holder, int section, int position);

    public void reload() {
        // Empties every section, then redraws the whole list.
        sections.clearItems();
        notifyDataSetChanged();
    }

    public int getTotalCount() {
        return sections.getTotalCount();
    }

    public int getSectionItemCount(S sectionId) {
        return sections.getSectionItemCount(sectionId);
    }

    public abstract RecyclerView.ViewHolder onCreateSectionHolder(ViewGroup parent);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Row row = sections.getRow(position);
        if (row != null) {
            // Header rows (type 2) are spacers with nothing to bind, so only item rows reach
            // onBindItemView, with the section index and the position inside the section.
            if (row.type == 0) {
                onBindItemView(holder, row.section, row.position);
            }
        } else {
            LOG.error("Could not find row to bind [%s]", position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == 0) {
            return onCreateItemViewHolder(parent);
        }
        if (type == 1) {
            return onCreateSectionHolder(parent);
        }
        // Any other type, such as the -1 that getRowType gives past the end, fails here.
        if (type != 2) {
            throw new RuntimeException("there is no type that matches the type " + type
                    + " + make sure your using types correctly");
        }
        return createSpacerViewHolder();
    }

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    protected T getItem(S sectionId, int position) {
        // An unknown sectionId throws IllegalArgumentException from the manager.
        ListSection<T, S> section = sections.getSection(sectionId);
        // A position at or past the end yields null; for example, with 3 items, position 3 returns
        // null.
        if (position > section.getItems().size() - 1) {
            return null;
        }
        return section.getItems().get(position);
    }

    public ListSection<T, S> getSection(S sectionId) {
        return sections.getSection(sectionId);
    }

    public boolean isSectionCollapsed(int sectionIndex) {
        return sections.isSectionCollapsed(sectionIndex);
    }

    protected void moveItem(S moveFrom, S moveTo, T item) {
        sections.moveItem(moveFrom, moveTo, item);
    }

    protected void removeItem(S sectionId, T item) {
        sections.removeItem(sectionId, item);
    }

    public void setItems(S sectionId, Collection<T> items) {
        // The section is emptied directly and re-sorted by addItems. An empty collection leaves it
        // empty, and the full notifyDataSetChanged covers every row change.
        sections.getSection(sectionId).getItems().clear();
        sections.addItems(sectionId, items);
        notifyDataSetChanged();
        onDataChanged();
    }

    public void clearItems() {
        // Unlike reload, no change is sent to the list.
        sections.clearItems();
    }

    protected void setHeadersShown(boolean headersShown) {
        // Changes how rows are counted without notifying the list; every non-empty section gains
        // or loses one row.
        sections.setHeadersShown(headersShown);
    }

    public void setDecoration(SectionDecoration decoration) {
        this.decoration = decoration;
    }

    public void setConnectionNoticeShown(boolean connectionNoticeShown) {
        // Read by the subclasses' click handlers, which ignore taps while it is set.
        this.connectionNoticeShown = connectionNoticeShown;
    }

    /**
     * While initialising, a RecyclerViewWithEmptyView showing this adapter keeps its empty view
     * hidden; the flag is passed on to the list now and whenever the adapter is attached.
     */
    public void setInitialising(boolean initialising) {
        this.initialising = initialising;
        // Only lists of that class act on the flag.
        if (attachedList instanceof RecyclerViewWithEmptyView) {
            ((RecyclerViewWithEmptyView) attachedList).setInitialising(initialising);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attachedList = recyclerView;
        if (initialising && recyclerView instanceof RecyclerViewWithEmptyView) {
            ((RecyclerViewWithEmptyView) recyclerView).setInitialising(true);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // A detach from an older list does not drop the reference to the current one.
        if (attachedList == recyclerView) {
            attachedList = null;
        }
    }

    // Position of a row in the list; type 0 is an item row, type 2 the row of a section header
    static class Row {
        final int type;
        final int section;
        /**
         * Index inside the section for item rows; stays 0 for header rows.
         */
        int position;

        Row(int section) {
            // Type 2 makes onCreateViewHolder build a spacer for this row.
            this.type = 2;
            this.section = section;
        }

        Row(int section, int position) {
            this.type = 0;
            this.section = section;
            this.position = position;
        }
    }
}

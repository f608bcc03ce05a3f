/*
 * Exposes section headers through HeaderItemProvider. Each position maps to its section index as
 * the header id. Header views are built with the subclass's section holder and bound through
 * bindHeaderViewHolder.
 */
package zopim.ui.sections;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import headers.HeaderItemProvider;

import java.util.Comparator;
import java.util.List;

public abstract class HeaderListAdapter<V, T, S> extends BaseListAdapter<V, T, S> implements HeaderItemProvider {

    public HeaderListAdapter(Context context, List<S> sectionIds, Comparator<T> comparator) {
        super(context, sectionIds, comparator);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return onCreateSectionHolder(parent);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseListAdapter.Row row = sections.getRow(position);
        // Positions past the last row bind nothing.
        if (row == null) {
            return;
        }
        int section = row.section;
        // Binds the section of the row at this position together with its expanded state.
        bindHeaderViewHolder(holder, section, !sections.isSectionCollapsed(section));
    }

    @Override
    public long getHeaderId(int position) {
        BaseListAdapter.Row row = sections.getRow(position);
        // Rows of one section, its header included, share one id; -1 marks a position with no row.
        return row == null ? -1L : row.section;
    }
}

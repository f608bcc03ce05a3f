/*
 * Keeps a list of known tags and the selected subset, and turns a search query into the rows a
 * RecyclerView shows. Every change (setTags, addTagSelected, removeTagSelected, clearing the
 * filter, or a filter pass) rebuilds the rows through buildItems and then calls
 * notifyDataSetChanged. The Filter computes rows on its worker thread and publishes them, together
 * with the query, on the main thread. The allTags lock guards both tag lists against that worker.
 * TagHolder binds each row, highlights the current query, and forwards a tap to the item selected
 * listener.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendesk.toolkit.android.uisharedcomponents.R;
import com.zendesk.toolkit.android.uisharedcomponents.common.TextFormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Adapter of the tag search results, filterable by the search query through its [Filter]. A row
 * is a tag matching the query (marked when already selected) or, when new tags may be created,
 * the offer to create the typed tag. Tapping a row hands its tag to the item selected listener.
 */
public final class TagSearchListAdapter extends RecyclerView.Adapter<TagSearchListAdapter.TagHolder> implements Filterable {

    /**
     * View type ids returned by getItemViewType. All three share one row layout, and bind tells
     * them apart by the bundle's class.
     */
    private static final int TYPE_TAG = 0;
    private static final int TYPE_TAG_SELECTED = 1;
    private static final int TYPE_SUGGEST_CREATION = 2;

    /**
     * Fixed at construction. When false, buildItems never adds the create-tag row.
     */
    private final boolean canCreateTags;
    /**
     * Also the lock object for selectedTags. Every read or write of either list happens inside
     * synchronized (allTags), because performFiltering reads them off the main thread.
     */
    private final List<String> allTags = new ArrayList<>();
    private final List<String> selectedTags = new ArrayList<>();
    private final TagFilter tagFilter = new TagFilter();

    /**
     * Rows currently shown. The list is replaced as a whole and never changed in place, so a
     * published filter result can be swapped in by assignment.
     */
    private List<TagBindingBundle> items = new ArrayList<>();
    /**
     * Last published query, untrimmed. refresh reuses it, and TagHolder highlights its trimmed
     * form.
     */
    private String query = "";
    /**
     * Defaults to a no-op, so a tap before a listener is set does nothing.
     */
    private Function1<? super String, Unit> onItemSelectedListener = tag -> Unit.INSTANCE;

    // region Constructors

    public TagSearchListAdapter(boolean canCreateTags) {
        this.canCreateTags = canCreateTags;
    }

    // endregion

    // region Listeners

    public Function1<String, Unit> getOnItemSelectedListener() {
        // Unchecked cast from the wildcard type the setter accepts. The holder only ever invokes
        // it with a String.
        return (Function1<String, Unit>) onItemSelectedListener;
    }

    public void setOnItemSelectedListener(Function1<? super String, Unit> onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    // endregion

    // region Public methods

    /**
     * Both lists are copied; the results start unfiltered.
     */
    public void setTags(@NonNull List<String> allTags, @NonNull List<String> selectedTags) {
        // Both lists are replaced under one lock, so a concurrent filter pass never sees new tags
        // with old selections.
        synchronized (this.allTags) {
            this.allTags.clear();
            this.allTags.addAll(allTags);
            this.selectedTags.clear();
            this.selectedTags.addAll(selectedTags);
        }
        // Drops any query, so after new tags arrive every tag is listed again.
        clearFilter$uisharedcomponents_release();
    }

    /**
     * Marks the tag as selected; a newly created tag also joins the known tags.
     */
    public void addTagSelected(@NonNull String tag) {
        synchronized (allTags) {
            // The contains checks keep both lists free of duplicates, so a tag selected twice
            // still yields one row.
            if (!selectedTags.contains(tag)) {
                selectedTags.add(tag);
            }
            if (!allTags.contains(tag)) {
                allTags.add(tag);
            }
        }
        // Rebuilds with the current query rather than clearing it, so the results on screen stay
        // filtered.
        refresh();
    }

    public void removeTagSelected(@NonNull String tag) {
        synchronized (allTags) {
            // Removes the first equal entry. The tag stays in allTags and is shown again without
            // the tick.
            selectedTags.remove(tag);
        }
        refresh();
    }

    /**
     * Shows every tag again with no query highlighted.
     */
    public void clearFilter$uisharedcomponents_release() {
        query = "";
        // An empty needle is contained in every tag, so all tags are listed. The creation row is
        // left out because the trimmed query is empty.
        items = buildItems("");
        notifyDataSetChanged();
    }

    // endregion

    // region Adapter overridden methods

    @Override
    public int getItemViewType(int position) {
        // The type comes from the bundle's class, and the creation row is checked first.
        TagBindingBundle item = items.get(position);
        if (item instanceof SuggestTagCreationBindingBundle) {
            return TYPE_SUGGEST_CREATION;
        }
        return item instanceof SearchTagSelectedBindingBundle ? TYPE_TAG_SELECTED : TYPE_TAG;
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type inflates the same row. bind shows or hides the tick and picks the text
        // for each item.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.ui_components_search_tag_row, parent, false);
        return new TagHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return tagFilter;
    }

    // endregion

    // region Helper methods

    private void refresh() {
        items = buildItems(query);
        notifyDataSetChanged();
    }

    /**
     * The tags containing the query (ignoring case), in their given order; when tags may be created
     * and no tag equals the query, the offer to create it comes first.
     */
    private List<TagBindingBundle> buildItems(String query) {
        // Whitespace around the query is ignored for both matching and the creation offer. For
        // example, " Urgent " matches "urgent" and "non-urgent".
        String trimmed = query.trim();
        // Lower-cased with the default locale, as each tag is below, so the substring match
        // ignores case.
        String needle = trimmed.toLowerCase(Locale.getDefault());
        List<TagBindingBundle> result = new ArrayList<>();
        boolean exactMatch = false;
        synchronized (allTags) {
            for (String tag : allTags) {
                if (!tag.toLowerCase(Locale.getDefault()).contains(needle)) {
                    continue;
                }
                // An exact match, ignoring case, means the query is already a tag, so the creation
                // row is not offered.
                if (tag.equalsIgnoreCase(trimmed)) {
                    exactMatch = true;
                }
                // Selection is checked with exact case, so a selected "Urgent" does not mark a
                // known "urgent".
                result.add(selectedTags.contains(tag) ? new SearchTagSelectedBindingBundle(tag) : new SearchTagBindingBundle(tag));
            }
        }
        // Example: tags ["bug", "bugfix"], query "bu", creation allowed. Both tags match but
        // neither equals "bu", so the rows are: create "bu", bug, bugfix. With query "bug", only
        // the two tag rows remain.
        if (canCreateTags && !trimmed.isEmpty() && !exactMatch) {
            // Inserted at index 0 so the offer is the first row.
            result.add(0, new SuggestTagCreationBindingBundle(trimmed));
        }
        return result;
    }

    // endregion

    // region Class TagHolder

    public final class TagHolder extends RecyclerView.ViewHolder {

        public TagHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(@NonNull final TagBindingBundle item) {
            // Views are looked up on each bind rather than cached in the holder.
            TextView textView = itemView.findViewById(R.id.search_tag_text);
            ImageView selectedTick = itemView.findViewById(R.id.search_tag_selected_tick);
            if (item instanceof SuggestTagCreationBindingBundle) {
                // The creation row shows the trimmed query inside a formatted string resource,
                // with no highlighting.
                textView.setText(itemView.getContext().getString(R.string.ui_component_tag_picker_create_tag, item.getTag()));
            } else {
                // Highlights the trimmed query the adapter holds at bind time.
                textView.setText(TextFormatUtil.INSTANCE.semiBoldQueryInText(item.getTag(), query.trim(), textView.getCurrentTextColor()));
            }
            // Only selected tags show the tick. Recycled views are reset to GONE.
            selectedTick.setVisibility(item instanceof SearchTagSelectedBindingBundle ? View.VISIBLE : View.GONE);
            // The listener is read at click time, so one set after binding still receives the tap.
            // The creation row hands over the trimmed query as the tag.
            itemView.setOnClickListener(v -> getOnItemSelectedListener().invoke(item.getTag()));
        }
    }

    // endregion

    // region Class TagFilter

    private final class TagFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // A null constraint is treated as an empty query, which lists every tag.
            String text = constraint != null ? constraint.toString() : "";
            // Runs on the Filter's worker thread. buildItems takes the allTags lock while it reads
            // the lists.
            List<TagBindingBundle> filtered = buildItems(text);
            Filter.FilterResults results = new Filter.FilterResults();
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Runs on the main thread. query and items change together, so bound rows highlight
            // the query that produced them.
            query = constraint != null ? constraint.toString() : "";
            items = (List<TagBindingBundle>) results.values;
            notifyDataSetChanged();
        }
    }

    // endregion
}

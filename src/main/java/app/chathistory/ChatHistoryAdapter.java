/*
 * Keeps one mixed list of an optional header and chat rows, and updates the RecyclerView with
 * targeted notify calls after each edit, except a full reset. Row identity comes from each model's
 * equals, so contains and indexOf decide which rows count as the same chat. Collapsing the header
 * only flips a flag that the header holder reads on its next bind. Both holders read the adapter's
 * listener fields at tap time, so listeners can be set after rows are shown.
 */
package app.chathistory;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zopim.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the chat history list: an optional result header (SearchResultsViewModel) on top, then
 * one row per past chat (UnreadChatViewModel in bold, ServedChatViewModel).
 */
public final class ChatHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A tap on a past chat.
     */
    public interface ItemClickListener {
        void onItemClick(ChatHistoryItemViewModel item);
    }

    /**
     * A tap on the header's clear action.
     */
    public interface HeaderClickListener {
        void onHeaderClick();
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_UNREAD = 1;
    private static final int TYPE_SERVED = 2;

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Holds SearchResultsViewModel and ChatHistoryItemViewModel objects; a header, if present, is
     * always at index 0, because only replaceSearchHeader adds one and it inserts there.
     */
    private final List<Object> items = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private HeaderClickListener headerClickListener;
    /**
     * Kept across replaceItems, so a collapsed header stays hidden when the list is reloaded.
     */
    private boolean headerCollapsed;

    public ChatHistoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setHeaderClickListener(HeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    /**
     * Copies the new list and redraws everything; a null list makes addAll throw.
     */
    public void replaceItems(List<?> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Adds a further page; rows already listed are skipped.
     */
    public void appendItems(List<?> newItems) {
        // Records the old size so that only the new tail is announced as inserted.
        int start = items.size();
        for (Object item : newItems) {
            // Checks against the growing list, so repeats within the same page are skipped too;
            // for example, 20 rows plus a page of 10 with 3 already listed gives
            // notifyItemRangeInserted(20, 7).
            if (!items.contains(item)) {
                items.add(item);
            }
        }
        // Sends no notification when every row was already listed.
        if (items.size() > start) {
            notifyItemRangeInserted(start, items.size() - start);
        }
    }

    public void removeChatHistoryItems(List<?> removed) {
        for (Object item : removed) {
            // Each removal is announced at its index in the list as it stands at that moment, so
            // later positions stay right; rows not listed are ignored, and only the first equal
            // row goes.
            int index = items.indexOf(item);
            if (index >= 0) {
                items.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

    /**
     * Replaces the row of the same chat (rows compare by chat id).
     */
    public void replaceItem(ChatHistoryItemViewModel item) {
        if (item == null) {
            return;
        }
        int index = items.indexOf(item);
        // A chat that is not listed is ignored, not added.
        if (index >= 0) {
            items.set(index, item);
            notifyItemChanged(index);
        }
    }

    public void replaceSearchHeader(SearchResultsViewModel header) {
        if (header == null) {
            return;
        }
        // Replaces an existing header in place; otherwise inserts it at the top, shifting every
        // chat row down by one position.
        if (!items.isEmpty() && items.get(0) instanceof SearchResultsViewModel) {
            items.set(0, header);
            notifyItemChanged(0);
        } else {
            items.add(0, header);
            notifyItemInserted(0);
        }
    }

    /**
     * Hides the result header (while offline).
     */
    public void collapseSearchHeader() {
        setHeaderCollapsed(true);
    }

    public void expandSearchHeader() {
        setHeaderCollapsed(false);
    }

    private void setHeaderCollapsed(boolean collapsed) {
        // Returns early when the state is unchanged, which avoids a needless rebind.
        if (headerCollapsed == collapsed) {
            return;
        }
        headerCollapsed = collapsed;
        // Rebinding position 0 lets the header apply the new flag; without a header only the flag
        // is stored.
        if (!items.isEmpty() && items.get(0) instanceof SearchResultsViewModel) {
            notifyItemChanged(0);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof SearchResultsViewModel) {
            return TYPE_HEADER;
        }
        // Any row that is not a header or an unread chat is treated as served.
        return item instanceof UnreadChatViewModel ? TYPE_UNREAD : TYPE_SERVED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unread and served rows share one layout and holder; bind styles them differently.
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.chat_history_search_header_view, parent, false));
        }
        return new ChatViewHolder(inflater.inflate(R.layout.chat_history_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind((SearchResultsViewModel) item);
        } else {
            ((ChatViewHolder) holder).bind((ChatHistoryItemViewModel) item);
        }
    }

    private final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView text;
        private final View clear;

        HeaderViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.searchResultsText);
            clear = view.findViewById(R.id.searchResultsClear);
            // The listener field is read at tap time, so it may be null or replaced later.
            clear.setOnClickListener(v -> {
                if (headerClickListener != null) {
                    headerClickListener.onHeaderClick();
                }
            });
        }

        void bind(SearchResultsViewModel header) {
            // Collapsing sets both GONE and a height of 0; expanding restores VISIBLE and
            // WRAP_CONTENT, so the header keeps its place at index 0 while hidden.
            itemView.setVisibility(headerCollapsed ? View.GONE : View.VISIBLE);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (params != null) {
                params.height = headerCollapsed ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView.setLayoutParams(params);
            }
            text.setText(header.getText());
            // Clearing applies to filters; a plain search is cleared from the search field.
            clear.setVisibility(header.getFilterCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private final class ChatViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView time;
        private final TextView detail;
        private final ImageView rating;
        /**
         * The model last bound to this holder, so a tap reports the row's current chat after the
         * holder is recycled.
         */
        private ChatHistoryItemViewModel item;

        ChatViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.historyVisitorName);
            time = view.findViewById(R.id.historyTime);
            detail = view.findViewById(R.id.historyDetail);
            rating = view.findViewById(R.id.historyRating);
            view.setOnClickListener(v -> {
                // A tap before the first bind, or with no listener set, does nothing.
                if (item != null && itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            });
        }

        void bind(ChatHistoryItemViewModel item) {
            this.item = item;
            boolean unread = item instanceof UnreadChatViewModel;
            name.setText(item.getVisitorName());
            name.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
            time.setText(item.getTimeLabel());
            String detailText;
            if (unread) {
                String status = ((UnreadChatViewModel) item).getStatusLabel();
                // An unread chat with no status label falls back to the generic unread string.
                detailText = status != null ? status : context.getString(R.string.zopim_android_chat_unread);
            } else {
                detailText = ((ServedChatViewModel) item).getServedBy();
            }
            detail.setText(detailText);
            detail.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
            Integer icon = item.getRatingIcon();
            // Both null and 0 mean no icon, since 0 is not a valid resource id.
            if (icon != null && icon != 0) {
                rating.setImageResource(icon);
                rating.setVisibility(View.VISIBLE);
                // The rating text becomes the icon's accessibility description.
                rating.setContentDescription(item.getRating());
            } else {
                // Needed because holders are reused; without it a row would keep the previous
                // row's icon.
                rating.setVisibility(View.GONE);
            }
        }
    }
}

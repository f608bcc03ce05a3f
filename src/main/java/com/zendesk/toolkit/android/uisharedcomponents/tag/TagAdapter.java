/*
 * Shows a list of tag strings as chips and lets the user remove them. The list passed to the
 * constructor is kept and changed in place, so the caller sees additions and removals. addTagAtTop
 * and a close-icon click each change the list and send the matching insert or remove notice. A
 * click first reports the chip's text and position to the listener.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

import com.google.android.material.chip.Chip;
import com.zendesk.toolkit.android.uisharedcomponents.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

/**
 * Adapter showing tags as chips; a tag is removed when its close icon is clicked.
 */
public final class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final List<String> tags;
    @NonNull
    private Function2<? super String, ? super Integer, Unit> onCloseItemClickListener;

    public TagAdapter(@NonNull Context context) {
        this(context, new ArrayList<>());
    }

    public TagAdapter(@NonNull Context context, @NonNull List<String> tags) {
        this.tags = tags;
        inflater = LayoutInflater.from(context);
        // Starts with a no-op, so a click before setOnCloseItemClickListener is called still
        // works.
        onCloseItemClickListener = DefaultOnCloseItemClickListener.INSTANCE;
    }

    // region Listeners

    public Function2<String, Integer, Unit> getOnCloseItemClickListener() {
        return (Function2<String, Integer, Unit>) onCloseItemClickListener;
    }

    public void setOnCloseItemClickListener(Function2<? super String, ? super Integer, Unit> onCloseItemClickListener) {
        this.onCloseItemClickListener = onCloseItemClickListener;
    }

    // endregion

    // region ViewHolder

    public final class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            Chip chip = itemView.findViewById(R.id.tag_text);
            // Set once per holder, and the position is read at click time rather than at bind, so
            // a recycled holder reports the row it now shows.
            chip.setOnCloseIconClickListener(view -> {
                int position = getAdapterPosition();
                // A holder that is being removed or not yet laid out has no position, and the
                // click is then ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The listener is fetched on each click, so one set after the holders exist still
                // applies.
                getOnCloseItemClickListener()
                    .invoke(view.<Chip>findViewById(R.id.tag_text).getText().toString(), position);
                // The position is read again after the callback. A click during a layout change
                // can give NO_POSITION (-1), and removal is then skipped.
                int current = getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    TagAdapter.this.removeItemAt(current);
                }
            });
        }

        public void bind(@NonNull String item) {
            itemView.<Chip>findViewById(R.id.tag_text).setText(item);
        }
    }

    // endregion

    // region public methods

    public void addTagAtTop(@NonNull String tag) {
        // Inserting at index 0 shifts every existing tag down by one; notifyItemInserted(0) lets
        // the list animate only that change.
        tags.add(0, tag);
        notifyItemInserted(0);
    }

    // endregion


    // region Adapter overridden methods

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.ui_components_tag_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.bind(tags.get(position));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    // endregion

    // region Helper methods
    private void removeItemAt(int position) {
        tags.remove(position);
        // Only the removed row is reported, so the rows below shift up without a full rebind.
        notifyItemRemoved(position);
    }

    // endregion
}

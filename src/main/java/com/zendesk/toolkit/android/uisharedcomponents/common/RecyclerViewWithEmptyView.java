/*
 * A RecyclerView that shows or hides a separate empty view based on the adapter's item count.
 * setAdapter moves one shared observer from the old adapter to the new one, and that observer
 * calls checkEmptyList on full changes, inserts and removals. setInitialising(true) suppresses
 * toggling until it is cleared, which then checks once.
 */
package com.zendesk.toolkit.android.uisharedcomponents.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class RecyclerViewWithEmptyView extends RecyclerView {
    private View emptyView;

    private boolean initialising;

    /**
     * Only these three callbacks re-check; item range changes and moves keep the item count, so
     * they are not overridden.
     */
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            checkEmptyList();
        }

        @Override
        public void onItemRangeInserted(int i, int i1) {
            super.onItemRangeInserted(i, i1);
            checkEmptyList();
        }

        @Override
        public void onItemRangeRemoved(int i, int i1) {
            super.onItemRangeRemoved(i, i1);
            checkEmptyList();
        }
    };

    public RecyclerViewWithEmptyView(Context context) {
        super(context);
    }

    public RecyclerViewWithEmptyView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public RecyclerViewWithEmptyView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public final void setEmptyView(View view) {
        emptyView = view;
    }

    public final void checkEmptyList() {
        // Does nothing if no empty view is set or while initialising; the empty view is GONE only
        // when an adapter has at least one item.
        if (emptyView != null && !initialising) {
            Intrinsics.checkNotNull(emptyView);
            Adapter adapter = getAdapter();
            // A missing adapter counts as a list with no items.
            emptyView.setVisibility(adapter != null && adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    public final void setInitialising(boolean z) {
        initialising = z;
        // Clearing the flag re-checks at once, so changes made during suppression show up without
        // waiting for the next adapter event.
        if (!z) {
            checkEmptyList();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter adapter2 = getAdapter();
        // Unregistering first stops the old adapter from toggling the empty view after it has been
        // replaced.
        if (adapter2 != null) {
            adapter2.unregisterAdapterDataObserver(mObserver);
        }

        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }

        // Checks right after the swap; passing null shows the empty view because a missing adapter
        // counts as empty.
        checkEmptyList();
    }
}

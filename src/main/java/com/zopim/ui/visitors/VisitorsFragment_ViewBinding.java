/*
 * Binds VisitorsFragment's six view fields to views found by id in the inflated layout and nulls
 * them again on unbind.
 */
package com.zopim.ui.visitors;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;
import com.zendesk.toolkit.android.uisharedcomponents.common.RecyclerViewWithEmptyView;

public class VisitorsFragment_ViewBinding implements Unbinder {
    private VisitorsFragment target;

    public VisitorsFragment_ViewBinding(VisitorsFragment target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or wrong view type makes ButterKnife throw instead
        // of leaving the field null.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.visitorsList, "field 'mRecyclerView'", RecyclerViewWithEmptyView.class);
        target.mEmptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
        target.mNoVisitorsTitle = Utils.findRequiredViewAsType(source, R.id.noVisitorsTitle, "field 'mNoVisitorsTitle'", TextView.class);
        target.mNoVisitorsBody = Utils.findRequiredViewAsType(source, R.id.noVisitorsBody, "field 'mNoVisitorsBody'", TextView.class);
        target.informationMessage = Utils.findRequiredViewAsType(source, R.id.informationMessageVisitor, "field 'informationMessage'", TextView.class);
        target.simulateVisitorAction = Utils.findRequiredViewAsType(source, R.id.simulateVisitorBtn, "field 'simulateVisitorAction'", Button.class);
    }

    @Override
    public void unbind() {
        VisitorsFragment target = this.target;
        // unbind may run once; the target is dropped first, so a second call throws, and the
        // nulled fields make the fragment's null checks skip view work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mEmptyView = null;
        target.mNoVisitorsTitle = null;
        target.mNoVisitorsBody = null;
        target.informationMessage = null;
        target.simulateVisitorAction = null;
    }
}

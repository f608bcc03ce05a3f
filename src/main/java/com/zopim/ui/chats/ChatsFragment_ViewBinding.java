/*
 * Butter Knife binding that copies the views with ids chatsList, noChatsTitle, noChatsBody and
 * informationMessageChat from the inflated root into ChatsFragment's fields. It fails if any of
 * them is missing or has the wrong type. unbind nulls those fields and drops the target, and a
 * second unbind throws IllegalStateException.
 */
package com.zopim.ui.chats;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;
import com.zendesk.toolkit.android.uisharedcomponents.common.RecyclerViewWithEmptyView;

public class ChatsFragment_ViewBinding implements Unbinder {
    private ChatsFragment target;

    /**
     * Created through ButterKnife.bind in ChatsFragment.onCreateView, which keeps the returned
     * Unbinder in its unbinder field.
     */
    public ChatsFragment_ViewBinding(ChatsFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.chatsList, "field 'mRecyclerView'", RecyclerViewWithEmptyView.class);
        target.mNoChatsTitle = Utils.findRequiredViewAsType(source, R.id.noChatsTitle, "field 'mNoChatsTitle'", TextView.class);
        target.mNoChatsBody = Utils.findRequiredViewAsType(source, R.id.noChatsBody, "field 'mNoChatsBody'", TextView.class);
        target.informationMessage = Utils.findRequiredViewAsType(source, R.id.informationMessageChat, "field 'informationMessage'", TextView.class);
    }

    public void unbind() {
        ChatsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mNoChatsTitle = null;
        target.mNoChatsBody = null;
        target.informationMessage = null;
    }
}

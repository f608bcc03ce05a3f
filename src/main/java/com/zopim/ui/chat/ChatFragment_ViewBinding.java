/*
 * Binds ChatFragment's view fields to the views of its inflated layout and clears them again. The
 * constructor looks up each view by id and assigns it straight to the fragment's field; unbind
 * sets every one of those fields back to null. Lookups are required ones: ButterKnife throws when
 * an id is missing or a view has another type, and the quoted field name appears in that error.
 * unbind works once, since the target is cleared on the first call.
 */
package com.zopim.ui.chat;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;
import com.zendesk.toolkit.android.uisharedcomponents.common.RecyclerViewWithEmptyView;

/**
 * Any field added to or removed from ChatFragment's bound views must be changed in both the
 * constructor and unbind.
 */
public class ChatFragment_ViewBinding implements Unbinder {

    /**
     * Held only between binding and unbind; null afterwards marks the bindings as cleared.
     */
    private ChatFragment target;

    /**
     * The source is the root view of the fragment's layout; all ids below are searched inside it.
     */
    public ChatFragment_ViewBinding(ChatFragment target, View source) {
        this.target = target;

        // Typed lookups cast to the field's class, so a layout that uses a different view class
        // for this id fails here.
        target.fragmentLayout = Utils.findRequiredViewAsType(source, R.id.chatMessageFragmentLayout, "field 'fragmentLayout'", RelativeLayout.class);
        target.listContainer = Utils.findRequiredViewAsType(source, R.id.listContainer, "field 'listContainer'", FrameLayout.class);
        target.chatMessagesListView = Utils.findRequiredViewAsType(source, R.id.chatMessagesListView, "field 'chatMessagesListView'", RecyclerViewWithEmptyView.class);
        // Untyped lookups return a plain View, for fields that only need visibility or click
        // handling.
        target.bottomBar = Utils.findRequiredView(source, R.id.bottomBar, "field 'bottomBar'");
        target.chatInputBar = Utils.findRequiredView(source, R.id.chatInputBar, "field 'chatInputBar'");
        target.joinBar = Utils.findRequiredView(source, R.id.joinBar, "field 'joinBar'");
        target.listenOnlyView = Utils.findRequiredView(source, R.id.listenOnlyView, "field 'listenOnlyView'");
        target.textInput = Utils.findRequiredViewAsType(source, R.id.chatTextInput, "field 'textInput'", AutoCompleteTextView.class);
        target.buttonSend = Utils.findRequiredViewAsType(source, R.id.buttonChatMsgSend, "field 'buttonSend'", ImageButton.class);
        target.joinChatButton = Utils.findRequiredViewAsType(source, R.id.joinChatButton, "field 'joinChatButton'", Button.class);
        target.textViewTyping = Utils.findRequiredViewAsType(source, R.id.textViewTyping, "field 'textViewTyping'", TextView.class);
        target.chatLoadingSpinner = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'chatLoadingSpinner'", ProgressBar.class);
        // These state views are bound like any other, so each id must exist in the layout even
        // when the view stays hidden.
        target.emptyChatMessageView = Utils.findRequiredView(source, R.id.emptyChatMessageView, "field 'emptyChatMessageView'");
        target.noneAvailableView = Utils.findRequiredView(source, R.id.noneAvailableView, "field 'noneAvailableView'");
        target.listenFailedView = Utils.findRequiredView(source, R.id.listenFailedView, "field 'listenFailedView'");
        target.unreadMessageView = Utils.findRequiredViewAsType(source, R.id.textViewUnreadMessage, "field 'unreadMessageView'", TextView.class);
        target.joinProgressBar = Utils.findRequiredViewAsType(source, R.id.joinProgress, "field 'joinProgressBar'", ProgressBar.class);
        target.buttonAdd = Utils.findRequiredViewAsType(source, R.id.buttonAdd, "field 'buttonAdd'", ImageView.class);
        // The translation views are bound together with the rest of the fragment; a layout without
        // the translation bar fails to bind.
        target.translationFragment = Utils.findRequiredView(source, R.id.translationFragment, "field 'translationFragment'");
        target.detectedLang = Utils.findRequiredViewAsType(source, R.id.detectedLang, "field 'detectedLang'", TextView.class);
        target.translationBtnClose = Utils.findRequiredViewAsType(source, R.id.translationCloseBtn, "field 'translationBtnClose'", ImageButton.class);
        target.changeLangBtn = Utils.findRequiredViewAsType(source, R.id.changeLangBtn, "field 'changeLangBtn'", Button.class);
        target.startTranslatingBtn = Utils.findRequiredViewAsType(source, R.id.startTranslatingBtn, "field 'startTranslatingBtn'", Button.class);

    }

    @Override
    public void unbind() {
        ChatFragment target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so the guard above catches any repeat call.
        this.target = null;

        // Nulling the fields drops the fragment's references to the views; using them afterwards
        // throws NullPointerException.
        target.fragmentLayout = null;
        target.listContainer = null;
        target.chatMessagesListView = null;
        target.bottomBar = null;
        target.chatInputBar = null;
        target.joinBar = null;
        target.listenOnlyView = null;
        target.textInput = null;
        target.buttonSend = null;
        target.joinChatButton = null;
        target.textViewTyping = null;
        target.chatLoadingSpinner = null;
        target.emptyChatMessageView = null;
        target.noneAvailableView = null;
        target.listenFailedView = null;
        target.unreadMessageView = null;
        target.joinProgressBar = null;
        target.buttonAdd = null;
        target.translationFragment = null;
        target.detectedLang = null;
        target.translationBtnClose = null;
        target.changeLangBtn = null;
        target.startTranslatingBtn = null;
    }
}

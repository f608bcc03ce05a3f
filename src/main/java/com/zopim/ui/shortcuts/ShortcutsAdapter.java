/*
 * Feeds a RecyclerView with the agent's shortcuts from the chat model. They sit in a single
 * section keyed 1 and are sorted by the shortcut comparator on reload. bindModel stores the model
 * and reloads the list. getFilteredShortcuts computes the case-insensitive prefix matches for the
 * current filter, and replaceShortcuts, clearFilter and the add, remove and replace calls change
 * what the section holds. Each bound row highlights the filter inside the name, shows options and
 * tags, and sets a spoken description. A tap greys the row, logs an analytics event and passes the
 * result of shortcut.copy() to the selection listener.
 */
package com.zopim.ui.shortcuts;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import zopim.ui.sections.BaseListAdapter;
import zopim.ui.sections.ListSection;

import app.support.Analytics;

import app.chat.session.AgentSession;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Joiner;
import com.zopim.android.R;
import com.zopim.model.ChatModel;
import com.zopim.model.dto.Shortcut;
import com.zopim.ui.shared.views.TagLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class ShortcutsAdapter extends 
  BaseListAdapter<RecyclerView.ViewHolder, Shortcut, Integer> {
  
  interface ShortcutSelectionListener {
    void onShortcutSelected(Shortcut shortcut);
  }
  
  private final Analytics eventTracker;
  private       ChatModel chatModel;
  private       String    filter;
  private       ShortcutSelectionListener selectionListener;
  
  ShortcutsAdapter(Context context, Analytics eventTracker) {
    // Creates exactly one section, key 1. Every other method here reads and writes section 1 by
    // that key.
    super(context, Collections.singletonList(1),
      new Shortcut.ShortcutComparator());
    this.eventTracker = eventTracker;
  }
  
  @Override public RecyclerView.ViewHolder onCreateItemViewHolder(
    ViewGroup container) {
    View root = inflater.inflate(R.layout.shortcut_list_item_view, container, false);
    return new ShortcutItemViewHolder(root);
  }
  
  @Override public RecyclerView.ViewHolder onCreateSectionHolder(
    ViewGroup container) {
    return null;
  }
  
  private boolean hasFilter() {
    // A null filter and an empty filter count the same, as no filter.
    return filter != null && !filter.isEmpty();
  }
  
  /**
   * Highlight the user input in the shortcut display text.
   */
  private void highlightMatch(TextView view, String text) {
    // Highlight the text that matches the filter
    if (hasFilter()) {
      
      Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
      
      // Both strings are lowercased with the default locale, so matching ignores case. Only the
      // first occurrence is found. Example: name "Greet" and filter "RE" give
      // "greet".indexOf("re") = 1, so characters 1 to 3 ("re") get styled.
      int fromIndex = text
        .toLowerCase(Locale.getDefault())
        .indexOf(
          filter.toLowerCase(Locale.getDefault()));
      
      // If the filter text occurs in the shortcut name, style it
      // with an orange color, a gray background and bold
      if (fromIndex != -1) {
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
          context, R.color.zop_orange)), fromIndex,
          fromIndex + filter.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new BackgroundColorSpan(ContextCompat.getColor(
          context, R.color.zop_gray)), fromIndex,
          fromIndex + filter.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), fromIndex,
          fromIndex + filter.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Set the new spannable string as the text of the view
        view.setText(spannable, TextView.BufferType.SPANNABLE);
      } else {
        // No match, just set the given view's text
        view.setText(text, TextView.BufferType.NORMAL);
      }
    } else {
      // Without a filter the raw name is set, which replaces any spans left from an earlier bind
      // of this recycled view.
      view.setText(text);
    }
  }
  
  private void reloadShortcuts() {
    // Starts from an empty section. With no model bound it stays empty.
    clearItems();
    
    if (chatModel == null) {
      return;
    }
    
    // Sorting works on a new list, so the manager's own list keeps its order.
    List<Shortcut> shortcuts = new ArrayList<>(
      chatModel.getShortcutsManager().getShortcutsList());
    if (!shortcuts.isEmpty()) {
      Collections.sort(shortcuts, new Shortcut.ShortcutComparator());
      addItems(1, shortcuts);
    }
    
    notifyDataSetChanged();
  }
  
  // Update a shortcut item view holder's item description
  private void updateItemDescription(RecyclerView.ViewHolder holder, Shortcut shortcut) {
    // Options are stored as one slash-separated string, and tags as a collection. Both are
    // rendered comma-joined, e.g. "yes/no" becomes "yes,no".
    String options = shortcut.getOptions() == null
      ? ""
      : Joiner.on(",").join(
        shortcut.getOptions().split("/"));
    String tags = shortcut.getTags() == null
      ? ""
      : Joiner.on(",").join(shortcut.getTags());
    // Chooses one of four description strings: neither part, tags only, options only, or both.
    // Example: options "a/b" with no tags uses the options-only string with name, message and
    // "a,b".
    String desc = (options.isEmpty() && tags.isEmpty()) ? context.getString(
      R.string.zopim_android_shortcuts_aby, shortcut.getName(),
      shortcut.getMessage()) :
      (
        options.isEmpty() ? context.getString(
          R.string.zopim_android_shortcuts_tags_only_aby,
          shortcut.getName(), shortcut.getMessage(), tags)
          : (tags.isEmpty() ?
          context.getString(
            R.string.zopim_android_shortcuts_options_only_aby,
            shortcut.getName(), shortcut.getMessage(),
            options)
          :
          context.getString(
            R.string.zopim_android_shortcuts_options_tags_aby,
            shortcut.getName(), shortcut.getMessage(), options,
            tags)));
    holder.itemView.setContentDescription(desc);
  }
  
  void addShortcut(Shortcut shortcut) {
    addItem(1, shortcut);
  }
  
  void clearFilter() {
    // Drops the filter and reinstalls a copy of the manager's full list. Without a bound model
    // only the filter is cleared.
    filter = null;
    if (chatModel != null) {
      setItems(1, new ArrayList<>(chatModel.getShortcutsManager().getShortcutsList()));
    }
  }
  
  public void bindModel(AgentSession agentSession) {
    // Marks loading as done before the model is stored and the list rebuilt.
    setInitialising(false);
    this.chatModel = agentSession.getChatModel();
    reloadShortcuts();
  }
  
  void removeShortcut(Shortcut shortcut) {
    removeItem(1, shortcut);
  }
  
  void replaceShortcuts(List<Shortcut> shortcutList) {
    setItems(1, shortcutList);
  }
  
  /**
   * With no model bound, returns an empty list.
   */
  List<Shortcut> getFilteredShortcuts() {
    if (chatModel == null) {
      return Collections.emptyList();
    }
    
    // Filter by ui value, if present
    if (filter != null && !filter.isEmpty()) {
      
      if (chatModel.getShortcutsManager().getShortcutsList() != null &&
        !chatModel.getShortcutsManager().getShortcutsList().isEmpty() &&
        hasFilter()) {
        List<Shortcut> shortcutList = new ArrayList<>();
        for (Shortcut shortcut : chatModel.getShortcutsManager()
          .getShortcutsList()) {
          
          // Check for matched first letters
          if (shortcut.getName()
            .toLowerCase(Locale.getDefault())
            .startsWith(filter.toLowerCase(Locale.getDefault()))) {
            shortcutList.add(shortcut);
          }
        }
        return shortcutList;
      }
      
      // When a filter is set but the manager's list is null or empty, the result is null, not an
      // empty list.
      return null;
    }
    
    // With no filter, returns a new list holding every shortcut, in manager order.
    return new ArrayList<>(chatModel.getShortcutsManager().getShortcutsList());
  }
  
  void setFilter(String filter) {
    // Only stores the filter. Rows show the new highlighting the next time they are bound.
    this.filter = filter;
  }
  
  void setSelectionListener(ShortcutSelectionListener shortcutSelectionListener) {
    this.selectionListener = shortcutSelectionListener;
  }
  
  /**
   * The shortcut must already be in section 1, found by equals. Otherwise indexOf gives -1 and set
   * throws.
   */
  void replaceItem(Shortcut shortcut) {
    ListSection<Shortcut, Integer> section = getSection(1);
    int      pos     = section.getItems().indexOf(shortcut);
    section.getItems().set(pos, shortcut);
    notifyItemChanged(pos);
  }
  
  @Override
  public void onBindItemView(RecyclerView.ViewHolder holder, int sectionIndex, int positionInSection) {
    if (!(holder instanceof ShortcutItemViewHolder)) {
      return;
    }
    ShortcutItemViewHolder vh       = (ShortcutItemViewHolder) holder;
    // Always reads section 1, whatever sectionIndex says, since only one section exists.
    Shortcut               shortcut = getSection(1).getItems().get(positionInSection);
    // Kept on the holder so the click handler knows which shortcut the row shows.
    vh.shortcut = shortcut;
    
    // Set the shortcutName
    highlightMatch(vh.mShortcutKey, shortcut.getName());
    vh.mMessage.setText(shortcut.getMessage());
    
    // Set shortcut's options
    if (shortcut.getOptions() != null &&
      !shortcut.getOptions().isEmpty()) {
      vh.mOptions.setVisibility(View.VISIBLE);
      // Example: options "yes/no/maybe" display as "[ yes || no || maybe ]".
      String splitOptions = "[ " + Joiner.on(" || ").join(
        shortcut.getOptions().split("/")) + " ]";
      vh.mOptions.setText(splitOptions);
    } else {
      vh.mOptions.setVisibility(View.GONE);
    }
    
    // Add tags
    vh.mTags.removeAllViews();
    if (shortcut.getTags() != null && !shortcut.getTags().isEmpty()) {
      // Add one tag view per tag
      vh.mTags.setVisibility(View.VISIBLE);
      for (String tag : shortcut.getTags()) {
        View tagView = inflater.inflate(R.layout.shortcut_tag_view, null, false);
        ((TextView)tagView.findViewById(R.id.tag)).setText(tag);
        vh.mTags.addView(tagView);
      }
    } else {
      vh.mTags.setVisibility(View.GONE);
    }
    
    // Runs last, so the description describes the shortcut just bound.
    updateItemDescription(holder, shortcut);
  }
  
  /**
   * Row holder bound through the generated ViewBinding. It registers itself as the row's click
   * listener and reads the adapter's context, analytics and listener.
   */
  class ShortcutItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    Shortcut shortcut;
    @BindView(R.id.shortcutKey) TextView        mShortcutKey;
    @BindView(R.id.shortcutMessage) TextView    mMessage;
    @BindView(R.id.shortcutOptions) TextView    mOptions;
    @BindView(R.id.shortcutTags) TagLayout mTags;
    
    ShortcutItemViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      itemView.setOnClickListener(this);
    }
    
    @Override public void onClick(View v) {
      itemView.setBackgroundColor(
        ContextCompat.getColor(context, R.color.zop_mat_grey_300));
      // Logs a "shortcut" event recording whether the shortcut has tags and options, plus a filter
      // flag from hasFilter.
      eventTracker.logEvent("shortcut",
        "tags", (shortcut.getTags() == null || shortcut.getTags()
          .isEmpty()) ?
          "no" :
          "yes",
        "options", (shortcut.getOptions() == null
          || shortcut.getOptions().isEmpty()) ?
          "no" :
          "yes",
        "filter", hasFilter() ?
          "no" :
          "yes");
      // With no listener set, a tap only greys the row and logs the event.
      if (selectionListener != null) {
        selectionListener.onShortcutSelected(shortcut.copy());
      }
    }
  }
}

package com.zendesk.toolkit.android.uisharedcomponents.tag;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Tag Picker Component Presenter.
 * <p>
 */
public final class TagPickerPresenter {
  /**
   * Every UI effect goes through this view, so the data holder stays the only source of the
   * selection.
   */
  private final TagPickerView view;
  private final TagPickerDataHolder dataHolder;

  /**
   * Constructor
   *
   * @param view {@link TagPickerView}
   */
  public TagPickerPresenter(TagPickerView view, TagPickerDataHolder dataHolder) {
    Intrinsics.checkNotNullParameter(view, "view");
    Intrinsics.checkNotNullParameter(dataHolder, "dataHolder");

    this.view = view;
    this.dataHolder = dataHolder;
  }

  /**
   * Details: clearing search.
   *
   * @see TagPickerView#cleaSearch()
   */
  public final void clearSearch() {
    view.cleaSearch();
  }

  /**
   * Initialize tagsSelected with all selected list of Tags
   *
   * @param allTags       ArrayList of Tags
   * @param tagsSelected  ArrayList of Selected Tags
   */
  public final void init(List<String> allTags, List<String> tagsSelected) {
    Intrinsics.checkNotNullParameter(allTags, "allTags");
    Intrinsics.checkNotNullParameter(tagsSelected, "tagsSelected");

    // The holder's lists are cleared and refilled in place, not swapped out. Anyone holding a
    // reference to them sees the new contents.
    List<String> mutableTagsSelected = dataHolder.getTagsSelected();
    mutableTagsSelected.clear();
    mutableTagsSelected.addAll(tagsSelected);

    List<String> mutableAllTags =  dataHolder.getAllTags();
    mutableAllTags.clear();
    mutableAllTags.addAll(allTags);
  }

  /**
   * Details: Action taken - exit from the TagPickerDialog.
   * {@link TagPickerDialogFragment#dismiss()}
   */
  public final void onClickCancelButton() {
    view.dismissPicker();
  }

  /**
   * Details: Action taken - reset selected tags
   * {@link TagsDialogListener#notifySelectedTags(List)} with empty argument
   * {@link TagPickerDialogFragment#dismiss()}
   */
  public final void onClickClearButton() {
    // Clearing empties the selection before notifying, so the listener receives an empty list and
    // not the previous tags.
    dataHolder.getTagsSelected().clear();
    notifyAndDismissPicker();
  }

  /**
   * Details: Send back result arguments via
   * {@link TagsDialogListener#notifySelectedTags(List)},and exit form the TagPickerDialog.
   * {@link TagPickerDialogFragment#dismiss()}
   */
  public final void onClickSaveButton() {
    notifyAndDismissPicker();
  }

  /**
   * Details: selecting a new tag.
   *
   * @param tag : new tag.
   */
  public final void pickTag(String tag) {
    Intrinsics.checkNotNullParameter(tag, "tag");

    List<String> mutableTagsSelected = dataHolder.getTagsSelected();
    // A tag that is already selected does nothing: there is no duplicate entry and no view update.
    if (mutableTagsSelected.indexOf(tag) == -1) {
      mutableTagsSelected.add(tag);
      view.displayTagPicked(tag);
    }
  }

  /**
   * Details: removing a selected tag
   *
   * @param tag : tag to remove
   */
  public final void removeTagSelected(String tag) {
    Intrinsics.checkNotNullParameter(tag, "tag");

    List<String> mutableTagsSelected = dataHolder.getTagsSelected();
    // The view is updated only when the tag was actually present. Removing an unknown tag is a
    // no-op.
    if (mutableTagsSelected.remove(tag)) {
      view.tagSelectedRemoved(tag);
    }
  }

  /**
   * Details: calling {@link TagPickerView} to search, depending if it's empty or not.
   *
   * @param constraint : text to search
   */
  public final void search(String constraint) {
    Intrinsics.checkNotNullParameter(constraint, "constraint");
    // An empty query, such as the last character being deleted, resets the search instead of
    // filtering with "".
    if (constraint.length() == 0) {
      view.cleaSearch();
    } else {
      view.filterTagSearchList(constraint);
    }
  }

  private void notifyAndDismissPicker() {
    // The listener is notified before dismissal. The list passed is the holder's live list, so
    // later edits to it are visible to the listener.
    view.tagsSelected(dataHolder.getTagsSelected());
    view.dismissPicker();
  }
}

/*
 * Dialog that lets the user edit a set of tags: a vertical list of the chosen tags, and a search
 * box that swaps that list for filtered results drawn from all tags. In onCreate a component built
 * around this fragment injects a TagPickerPresenter. onViewCreated then reads the arguments set by
 * Companion.newInstance, wires the controls, seeds the presenter and builds both adapters, in that
 * order. Each user action goes to the presenter, which updates the selection held in
 * TagPickerDataHolder and calls back through the TagPickerView methods here. Save and clear pass
 * that selection to the TagsDialogListener and then dismiss.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

import com.zendesk.toolkit.android.uisharedcomponents.R;
import com.zendesk.toolkit.android.uisharedcomponents.common.RecyclerViewWithEmptyView;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

import kotlin.collections.CollectionsKt;

public final class TagPickerDialogFragment extends DialogFragment implements TagPickerView {

  /**
   * Receives the result in tagsSelected; it is set on the instance rather than stored in the
   * arguments Bundle, so it stays null unless setTagsDialogListener runs on this very instance.
   */
  private TagsDialogListener listener;

  public static final String TAG = "TagPickerDialog";
  /**
   * Argument keys written by newInstance and read back in onViewCreated; a missing list is read as
   * an empty list and a missing EXTRA_CAN_CREATE_TAGS as true.
   */
  public static final String EXTRA_TAGS_SELECTED = "EXTRA_TAGS_SELECTED";
  public static final String EXTRA_TAGS = "EXTRA_TAGS";
  public static final String EXTRA_CAN_CREATE_TAGS = "EXTRA_CAN_CREATE_TAGS";

  /**
   * Assigned by TagPickerDialogFragment_MembersInjector.injectPresenter during onCreate; read it
   * through getPresenter, which throws if injection has not run yet.
   */
  public TagPickerPresenter presenter;

  /**
   * tagAdapter feeds chips_list and tagSearchAdapter feeds search_results_list; both stay null
   * until setAdapter runs in onViewCreated.
   */
  private TagAdapter tagAdapter;
  private TagSearchListAdapter tagSearchAdapter;

  public static final Companion Companion = new Companion(null);

  /**
   * Static form of Companion.newInstance, for Kotlin callers (as @JvmStatic would give).
   */
  public static TagPickerDialogFragment newInstance(boolean canCreateTags, List<String> allTags,
      List<String> selectedTags, TagsDialogListener listener) {
    return Companion.newInstance(canCreateTags, allTags, selectedTags, listener);
  }

  /**
   * Details: setting new adapter instances to the selected tags list and the search results list.
   *
   * @param selectedTags  : tags selected
   * @param allTags       : all tags available
   * @param canCreateTags : {@code true} if the user can enter tags that are not included in the allTags
   */
  private void setAdapter(List<String> selectedTags, List<String> allTags, boolean canCreateTags) {
    ((TextView) getView().findViewById(R.id.empty_list_title)).setText(getString(
        R.string.ui_component_tag_picker_dialog_empty_state_body_message
    ));

    ((AppCompatImageView) getView().findViewById(R.id.empty_illustration_image)).setImageResource(R.drawable.illustration_empty_error_grey);

    Context context = requireContext();
    // tagAdapter gets its own mutable copy of the selection so it can insert chips; the presenter
    // keeps its selection separately in TagPickerDataHolder.
    List<String> tagsMutable = CollectionsKt.toMutableList(selectedTags);

    this.tagAdapter = new TagAdapter(context, tagsMutable);

    ((RecyclerViewWithEmptyView) getView().findViewById(R.id.chips_list))
      .setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
        false));

    ((RecyclerViewWithEmptyView) getView().findViewById(R.id.chips_list))
      .setEmptyView(getView().findViewById(R.id.empty_state));

    ((RecyclerViewWithEmptyView) getView().findViewById(R.id.chips_list)).setAdapter(this.tagAdapter);

    this.tagSearchAdapter = new TagSearchListAdapter(canCreateTags);

    ((RecyclerView) getView().findViewById(R.id.search_results_list))
      .setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
        false));
    ((RecyclerView) getView().findViewById(R.id.search_results_list))
      .setAdapter(this.tagSearchAdapter);

    // The search adapter starts with all tags plus the current selection; displayTagPicked and
    // tagSelectedRemoved keep its selection in step afterwards.
    this.tagSearchAdapter.setTags(allTags, selectedTags);
    // A chip's close action goes to presenter.removeTagSelected and a tapped result goes to
    // presenter.pickTag; the presenter calls back only when the selection actually changes.
    tagAdapter.setOnCloseItemClickListener(new CloseItemListener());
    tagSearchAdapter.setOnItemSelectedListener(new ItemSelectedListener());
  }

  /**
   * Details: clearing the search text.
   * Clears the filter of the TagSearchListAdapter.
   * Displaying the selected tags list again.
   */
  @Override
  public void cleaSearch() {
    ((EditText) getView().findViewById(R.id.search_edit_text)).getText().clear();
    // Clearing a non-empty search box fires the TextWatcher from setViewListeners, so
    // presenter.search receives an empty string and re-enters cleaSearch.
    getView().findViewById(R.id.clear_filter).setVisibility(View.GONE);
    // These visibility changes undo the switch made in filterTagSearchList: the chips list and its
    // empty state come back and the results list is hidden.
    getView().findViewById(R.id.chips_list).setVisibility(View.VISIBLE);
    getView().findViewById(R.id.empty_state).setVisibility(View.VISIBLE);
    getView().findViewById(R.id.search_results_list).setVisibility(View.GONE);
    this.tagSearchAdapter.clearFilter$uisharedcomponents_release();
    ((RecyclerViewWithEmptyView) getView().findViewById(R.id.chips_list)).checkEmptyList();
  }

  @Override
  public void dismissPicker() {
    // Reached from the presenter on cancel, and after the listener has been notified on save and
    // clear.
    this.dismiss();
  }

  @Override
  public void displayTagPicked(String tag) {
    // presenter.pickTag calls this only after adding a tag that was not yet in the selection.
    Intrinsics.checkNotNullParameter(tag, "tag");
    // Leaves search mode first so the chips list, where the new tag lands, is the list on screen.
    cleaSearch();
    // New chips go in at the top and the list is then scrolled to position 0, so the tag just
    // picked is in view.
    tagAdapter.addTagAtTop(tag);

    tagSearchAdapter.addTagSelected(tag);

    ((RecyclerViewWithEmptyView) getView().findViewById(R.id.chips_list)).scrollToPosition(0);
    tagSearchAdapter.clearFilter$uisharedcomponents_release();
  }

  @Override
  public void filterTagSearchList(String query) {
    // Reached from presenter.search for any non-empty query.
    Intrinsics.checkNotNullParameter(query, "query");
    getView().findViewById(R.id.clear_filter).setVisibility(View.VISIBLE);
    getView().findViewById(R.id.chips_list).setVisibility(View.GONE);
    getView().findViewById(R.id.empty_state).setVisibility(View.GONE);
    getView().findViewById(R.id.search_results_list).setVisibility(View.VISIBLE);
    // Android's Filter filters off the main thread and publishes its results later, so the list
    // updates after this method returns.
    tagSearchAdapter.getFilter().filter(query);
  }

  public final TagPickerPresenter getPresenter() {
    TagPickerPresenter tagPickerPresenter = this.presenter;
    if (tagPickerPresenter == null) {
      // Throws UninitializedPropertyAccessException naming presenter when called before injection,
      // e.g. before onCreate.
      Intrinsics.throwUninitializedPropertyAccessException("presenter");
    }

    return tagPickerPresenter;
  }

  /**
   * Details: initializing the component
   *
   * @param savedInstanceState savedInstanceSate
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The module hands this fragment out as the TagPickerView and a TagPickerDataHolder view model
    // tied to it; inject then fills presenter, which onViewCreated needs.
    DaggerTagPickerFeatureComponent.builder()
      .tagPickerFeatureModule(new TagPickerFeatureModule(this))
      .build()
      .inject(this);
  }

  /**
   * Details: inflating the tag picker layout.
   *
   * @param inflater           inflater
   * @param container          container
   * @param savedInstanceState savedInstanceState
   * @return the inflated view.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    // attachToRoot is false because the dialog fragment attaches the returned view itself.
    return inflater.inflate(R.layout.ui_components_dialogfragment_edit_tags, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(view, "view");
    super.onViewCreated(view, savedInstanceState);
    List<String> tagsSelected;
    List<String> allTags;

    // Each argument is read defensively: for example, newInstance without selectedTags writes no
    // EXTRA_TAGS_SELECTED, so tagsSelected ends up as emptyList().
    Bundle arguments = getArguments();
    if (arguments != null) {
      tagsSelected = arguments.getStringArrayList(EXTRA_TAGS_SELECTED);
    } else {
      tagsSelected = null;
    }

    if (tagsSelected == null) {
      tagsSelected = CollectionsKt.emptyList();
    }

    arguments = this.getArguments();
    if (arguments != null) {
      allTags = arguments.getStringArrayList(EXTRA_TAGS);
    } else {
      allTags = null;
    }

    if (allTags == null) {
      allTags = CollectionsKt.emptyList();
    }

    arguments = this.getArguments();
    // A missing flag counts as true, so tag creation stays allowed unless the caller turned it
    // off.
    boolean canCreateTags = arguments != null ? arguments.getBoolean(EXTRA_CAN_CREATE_TAGS, true) : true;
    // getView() is non-null from here on, which setViewListeners and setAdapter rely on; init
    // copies both lists into the data holder before any user action can reach the presenter.
    this.setViewListeners();
    this.getPresenter().init(allTags, tagsSelected);
    this.setAdapter(tagsSelected, allTags, canCreateTags);
  }

  public final void setPresenter(TagPickerPresenter tagPickerPresenter) {
    Intrinsics.checkNotNullParameter(tagPickerPresenter, "<set-?>");
    presenter = tagPickerPresenter;
  }

  public final void setTagsDialogListener(TagsDialogListener listener) {
    Intrinsics.checkNotNullParameter(listener, "listener");
    this.listener = listener;
  }

  /**
   * Details: Methods to add listeners on user elements
   */
  private void setViewListeners() {
    ((EditText) getView().findViewById(R.id.search_edit_text)).addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Runs on every edit: typing "ab" sends "a" and then "ab" to presenter.search, and deleting
      // back to empty sends "", which calls cleaSearch.
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        getPresenter().search(String.valueOf(s));
      }
    });

    getView().findViewById(R.id.clear_filter).setOnClickListener(v -> getPresenter().clearSearch());

    // Save sends the data holder's current selection to tagsSelected and then dismisses.
    this.getView().findViewById(R.id.button_ok).setOnClickListener(v -> getPresenter().onClickSaveButton());

    // Cancel dismisses without calling the listener.
    this.getView().findViewById(R.id.button_cancel).setOnClickListener(v -> getPresenter().onClickCancelButton());

    // Clear empties the selection first, so the listener receives an empty list before the
    // dismissal.
    this.getView().findViewById(R.id.button_clear).setOnClickListener(v -> getPresenter().onClickClearButton());
  }

  /**
   * Details: removing a tag.
   * Update the TagSearchAdapter
   *
   * @param tag : tag to remove
   */
  @Override
  public void tagSelectedRemoved(String tag) {
    // presenter.removeTagSelected calls this only after the tag has left the data holder; only the
    // search adapter is updated here.
    Intrinsics.checkNotNullParameter(tag, "tag");
    tagSearchAdapter.removeTagSelected(tag);
  }

  /**
   * Details: Sending back the picked tags to the {@link TagsDialogListener}, if any.
   *
   * @param pickedTags : tags picked
   */
  @Override
  public void tagsSelected(List<String> pickedTags) {
    // pickedTags is the data holder's own list, exactly as the presenter passes it.
    Intrinsics.checkNotNullParameter(pickedTags, "tagsPicked");

    // With no listener the result is dropped, but the presenter still dismisses the dialog.
    if (listener != null) {
      listener.notifySelectedTags(pickedTags);
    }
  }

  public static final class Companion {

    private Companion() {
    }

    /**
     * Creates a new instance of the {@link TagPickerDialogFragment},
     *
     * @param canCreateTags   : {@code true} if the user can enter tags that are not included in the allTags
     * @param allTags         : all tags available
     * @return new instance of the {@link TagPickerDialogFragment}
     */
    public final TagPickerDialogFragment newInstance(boolean canCreateTags, List<String> allTags,
        TagsDialogListener listener) {
      // Passing null selectedTags means no EXTRA_TAGS_SELECTED entry is written, so the picker
      // opens with nothing selected.
      return this.newInstance(canCreateTags, allTags, null, listener);
    }

    /**
     * Creates a new instance of the {@link TagPickerDialogFragment}
     *
     * @param selectedTags  : tags que queremos setear (tags)
     * @param allTags : all tags available
     * @param canCreateTags : {@code true} if the user can enter tags that are not included in the allTags
     * @return new instance of the {@link TagPickerDialogFragment}
     */
    public final TagPickerDialogFragment newInstance(boolean canCreateTags, List<String> allTags,
        List<String> selectedTags,
        TagsDialogListener listener) {


      TagPickerDialogFragment tagPickerDialogFragment = new TagPickerDialogFragment();
      tagPickerDialogFragment.setTagsDialogListener(listener);

      Bundle bundle = new Bundle();
      bundle.putBoolean(EXTRA_CAN_CREATE_TAGS, canCreateTags);
      // putStringArrayList needs an ArrayList, so each list is copied into a new one; later
      // changes to the caller's lists do not reach the arguments.
      bundle.putStringArrayList(EXTRA_TAGS, new ArrayList(allTags));
      if (selectedTags != null) {
        bundle.putStringArrayList(EXTRA_TAGS_SELECTED, new ArrayList(selectedTags));
      }

      tagPickerDialogFragment.setArguments(bundle);
      return tagPickerDialogFragment;
    }


    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * Two-argument callback handed to TagAdapter for a chip's close action; it receives the position
   * but forwards only the tag.
   */
  private final class CloseItemListener extends Lambda implements Function2 {

    public Object invoke(Object tag, Object index) {
      // Generic entry point: casts the tag, unboxes the index through Number and returns Unit as
      // the function type requires.
      this.invoke((String) tag, ((Number) index).intValue());
      return Unit.INSTANCE;
    }

    public final void invoke(String tag, int position) {
      Intrinsics.checkNotNullParameter(tag, "tag");
      TagPickerDialogFragment.this.getPresenter().removeTagSelected(tag);
    }

    CloseItemListener() {
      super(2);
    }
  }

  /**
   * One-argument callback handed to TagSearchListAdapter; picking a tag that is already selected
   * leaves everything unchanged, because pickTag checks first.
   */
  private final class ItemSelectedListener extends Lambda implements Function1 {

    public Object invoke(Object tag) {
      this.invoke((String) tag);
      return Unit.INSTANCE;
    }

    public final void invoke(String tag) {
      Intrinsics.checkNotNullParameter(tag, "tag");
      TagPickerDialogFragment.this.getPresenter().pickTag(tag);
    }

    ItemSelectedListener() {
      super(1);
    }
  }
}

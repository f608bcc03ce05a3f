/*
 * Calls the presenter makes back into the UI; TagPickerDialogFragment implements all six, and the
 * module provides it under this type.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

import java.util.List;

public interface TagPickerView  {


  void cleaSearch();

  void dismissPicker();

  void displayTagPicked(String tag);

  void filterTagSearchList(String query);

  void tagSelectedRemoved(String tag);

  void tagsSelected(List<String> tags);
}

/*
 * Entry point whose inject call, made in the fragment's onCreate, fills its presenter.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

@TagPickerScope
public interface TagPickerFeatureComponent {

  void inject(TagPickerDialogFragment tagPickerDialogFragment);
}

/*
 * Single-method callback through which a tag picker hands back the chosen tag list.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

import java.util.List;

/**
 * Receives the tags picked in the {@link TagPickerDialogFragment} when the picker is saved or
 * cleared.
 */
public interface TagsDialogListener {
    void notifySelectedTags(List<String> tags);
}

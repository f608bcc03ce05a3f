/*
 * ViewModel that holds every tag and the selected subset, both starting empty.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag

import androidx.lifecycle.ViewModel

internal data class TagPickerDataHolder(
    val allTags: List<String> = mutableListOf(),
    val tagsSelected: List<String> = mutableListOf()
): ViewModel()

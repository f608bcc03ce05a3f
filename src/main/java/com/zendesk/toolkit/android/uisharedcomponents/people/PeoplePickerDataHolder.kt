/*
 * ViewModel that holds the people available for picking, starting with an empty list.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people

import androidx.lifecycle.ViewModel

internal data class PeoplePickerDataHolder(val people: List<Person> = mutableListOf()) : ViewModel()

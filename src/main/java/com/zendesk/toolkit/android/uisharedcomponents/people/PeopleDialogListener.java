/*
 * Callback that receives the picked person, or null when the user clears the choice.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

public interface PeopleDialogListener {
    void onPersonSelected(Person person);
}

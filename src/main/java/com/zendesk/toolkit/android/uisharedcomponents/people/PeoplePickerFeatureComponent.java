/*
 * Injection entry point for the picker fragment, marked with the picker's own scope.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

@PeoplePickerScope
public interface PeoplePickerFeatureComponent {
    void inject(PeoplePickerDialogFragment peopleFragment);
}

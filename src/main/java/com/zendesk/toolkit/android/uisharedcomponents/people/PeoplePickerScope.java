/*
 * Marker annotation retained at runtime, placed on the picker component and its module's provide
 * methods.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PeoplePickerScope {
}

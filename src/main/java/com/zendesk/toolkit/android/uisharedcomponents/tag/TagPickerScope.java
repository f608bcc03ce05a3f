/*
 * Marker annotation, kept at runtime, placed on the component and the module's provider methods.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TagPickerScope {
}

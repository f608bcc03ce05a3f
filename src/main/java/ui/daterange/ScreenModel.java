/*
 * Base type for render payloads; subclasses reach the private constructor only through the marker
 * constructor.
 */
package ui.daterange;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ScreenModel {
    private ScreenModel() {

    }

    public ScreenModel(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}

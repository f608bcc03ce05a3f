/*
 * Immutable screen model carrying the formatted text of a picked date, with null passed up to the
 * ScreenModel constructor. Equality and hash depend on the text alone, so two states with equal
 * text compare equal.
 */
package ui.daterange;

import kotlin.jvm.internal.Intrinsics;

/**
 * Screen model of a picked date: the formatted date shown in the start or end field.
 */
public final class DatePickedState extends ScreenModel {

    private final String text;

    public DatePickedState(String text) {
        super(null);
        // A null text fails here before the field is set, so hashCode can call text.hashCode()
        // without a null guard.
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof DatePickedState && Intrinsics.areEqual(this.text, ((DatePickedState) other).text));
    }

    @Override
    public int hashCode() {
        return this.text.hashCode();
    }

    @Override
    public String toString() {
        return "DatePickedState(text=" + this.text + ')';
    }
}

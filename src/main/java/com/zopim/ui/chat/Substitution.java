/*
 * Immutable pair of a placeholder string and a value string with value-based equality. Both
 * constructor arguments are null-checked through Kotlin's Intrinsics, which lets equals and
 * hashCode use the fields directly. Two instances are equal only when placeholder and value both
 * match. hashCode is the placeholder hash times 31 plus the value hash.
 */
package com.zopim.ui.chat;

import kotlin.jvm.internal.Intrinsics;

final class Substitution {
    private final String placeholder;
    private final String value;

    public Substitution(String placeholder, String value) {
        Intrinsics.checkNotNullParameter(placeholder, "placeholder");
        Intrinsics.checkNotNullParameter(value, "value");
        this.placeholder = placeholder;
        this.value = value;
    }

    public final String getPlaceholder() {
        return this.placeholder;
    }

    public final String getValue() {
        return this.value;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Substitution)) {
            return false;
        } else {
            Substitution substitution = (Substitution) other;
            if (!Intrinsics.areEqual(this.placeholder, substitution.placeholder)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.value, substitution.value);
            }
        }
    }

    public int hashCode() {
        return this.placeholder.hashCode() * 31 + this.value.hashCode();
    }

    public String toString() {
        return "Substitution(placeholder=" + this.placeholder + ", value=" + this.value + ")";
    }
}

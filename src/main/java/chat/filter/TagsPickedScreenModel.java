/*
 * Value class for the tag field's text. Equality, hash and toString depend only on the text, so
 * two models with the same joined names are equal. The superclass gets null, and a null text is
 * rejected with an exception.
 */
package chat.filter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Screen model of picked tags: the joined tag names shown in the tag field.
 */
public final class TagsPickedScreenModel extends ChatFilterScreenModel {

    private final String text;

    public TagsPickedScreenModel(String text) {
        super(null);
        // Throws at once on null, which lets hashCode and equals use text without null checks.
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof TagsPickedScreenModel && Intrinsics.areEqual(this.text, ((TagsPickedScreenModel) other).text));
    }

    @Override
    public int hashCode() {
        return this.text.hashCode();
    }

    @Override
    public String toString() {
        return "TagsPickedScreenModel(text=" + this.text + ')';
    }
}

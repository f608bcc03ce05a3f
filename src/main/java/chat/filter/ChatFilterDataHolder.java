/*
 * ViewModel holding the mutable set of tag names currently picked on the chat filter screen; the
 * presenter clears and refills this one set in place rather than replacing it.
 */
package chat.filter;

import androidx.lifecycle.ViewModel;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ChatFilterDataHolder extends ViewModel {
    private final Set<String> tagsSelected;

    /**
     * Bit 1 of mask swaps the given set for a new empty LinkedHashSet, which keeps tags in
     * insertion order; the no-argument constructor passes 1.
     */
    public ChatFilterDataHolder(Set set, int mask, kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? new LinkedHashSet() : set);
    }

    public ChatFilterDataHolder(Set<String> tagsSelected) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tagsSelected, "tagsSelected");
        this.tagsSelected = tagsSelected;
    }

    public ChatFilterDataHolder() {
        this(null, 1, null);
    }

    public final Set<String> getTagsSelected() {
        return this.tagsSelected;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChatFilterDataHolder)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.tagsSelected, ((ChatFilterDataHolder) obj).tagsSelected);
    }

    /**
     * Follows the set's contents, so the value changes whenever the held set is mutated.
     */
    public int hashCode() {
        return this.tagsSelected.hashCode();
    }

    public String toString() {
        return "ChatFilterDataHolder(tagsSelected=" + this.tagsSelected + ')';
    }
}

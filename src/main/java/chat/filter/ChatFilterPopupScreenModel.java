/*
 * Payload for the tag-picker popup, carrying every available tag and the currently selected ones;
 * equality, hashing and text form are all derived from those two sets.
 */
package chat.filter;

import kotlin.collections.SetsKt;

import java.util.Set;

public final class ChatFilterPopupScreenModel extends ChatFilterScreenModel {
    private final Set<String> allTags;
    private final Set<String> tagsSelected;

    /**
     * Bits 1 and 2 of mask replace allTags and tagsSelected with SetsKt.emptySet(). The no-argument
     * constructor passes 3, which replaces both.
     */
    public ChatFilterPopupScreenModel(Set allTags, Set tagsSelected, int mask, kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? SetsKt.emptySet() : allTags, (mask & 2) != 0 ? SetsKt.emptySet() : tagsSelected);
    }

    /**
     * Keeps both references as passed without copying, so later changes to either set show through
     * this model and its hashCode.
     */
    public ChatFilterPopupScreenModel(Set<String> allTags, Set<String> tagsSelected) {
        super(null);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(allTags, "allTags");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tagsSelected, "tagsSelected");
        this.allTags = allTags;
        this.tagsSelected = tagsSelected;
    }

    public ChatFilterPopupScreenModel() {
        this(null, null, 3, null);
    }

    public final Set<String> getAllTags() {
        return this.allTags;
    }

    public final Set<String> getTagsSelected() {
        return this.tagsSelected;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChatFilterPopupScreenModel)) {
            return false;
        }
        ChatFilterPopupScreenModel chatFilterPopupScreenModel = (ChatFilterPopupScreenModel) obj;
        // Both sets must match by Set.equals, which ignores iteration order.
        if (kotlin.jvm.internal.Intrinsics.areEqual(this.allTags, chatFilterPopupScreenModel.allTags) && kotlin.jvm.internal.Intrinsics.areEqual(this.tagsSelected, chatFilterPopupScreenModel.tagsSelected)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Combines the two set hashes as allTags times 31 plus the selection hash; for example
        // hashes 2 and 5 give 2 * 31 + 5 = 67.
        return (this.allTags.hashCode() * 31) + this.tagsSelected.hashCode();
    }

    public String toString() {
        return "ChatFilterPopupScreenModel(allTags=" + this.allTags + ", tagsSelected=" + this.tagsSelected + ')';
    }
}

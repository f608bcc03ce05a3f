package chat.filter;

import d3.g0_2;

import java.util.Set;

/**
 * Data for the tag picker: every tag on offer and the tags already selected.
 */
public final class ChatFilterPopupScreenModel extends ChatFilterScreenModel {
    private final Set<String> allTags;
    private final Set<String> tagsSelected;

    /**
     * Bits 1 and 2 of mask replace allTags and tagsSelected with g0_2.b(). The no-argument
     * constructor passes 3, which replaces both.
     */
    public ChatFilterPopupScreenModel(Set allTags, Set tagsSelected, int mask, n3.g_2 defaultConstructorMarker) {
        this((mask & 1) != 0 ? g0_2.b() : allTags, (mask & 2) != 0 ? g0_2.b() : tagsSelected);
    }

    /**
     * Both sets are stored by reference. The presenter passes the data holder's own set as
     * tagsSelected, so later changes to the holder show through here.
     */
    public ChatFilterPopupScreenModel(Set<String> allTags, Set<String> tagsSelected) {
        super(null);
        n3.l_2.f(allTags, "allTags");
        n3.l_2.f(tagsSelected, "tagsSelected");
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
        if (n3.l_2.a(this.allTags, chatFilterPopupScreenModel.allTags) && n3.l_2.a(this.tagsSelected, chatFilterPopupScreenModel.tagsSelected)) {
            return true;
        }
        return false;
    }

    /**
     * The hash is 31 * allTags hash + tagsSelected hash, using the same two fields as equals.
     */
    public int hashCode() {
        return (this.allTags.hashCode() * 31) + this.tagsSelected.hashCode();
    }

    public String toString() {
        return "ChatFilterPopupScreenModel(allTags=" + this.allTags + ", tagsSelected=" + this.tagsSelected + ')';
    }
}

/*
 * Backs a shortcut suggestion list. setShortcuts loads the full set into both lists. search
 * filters that set for slash-prefixed input, but it does not change what is displayed; callers
 * pass its result to setSearchResults. getItem, getItemCount and getItemViewType read the
 * displayed list by position. Both lists are cleared and refilled in place, so they must be
 * mutable.
 */
package chat2;

import android.annotation.SuppressLint;

import com.zopim.model.dto.Shortcut;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.support.StringUtils;

import kotlin.text.StringsKt;

/**
 * Holds the {@link List} of shortcuts {@link Shortcut} and the current search results
 * (shortcutsSearchResults), which are either shortcuts or searched shortcuts matching the input text
 */
public final class ShortcutsAdapter {

    public static final Companion Companion = new Companion(null);
    /**
     * Typed as Object because search results mix Shortcut items with a String no-match marker.
     */
    private final List<Object> shortcuts;
    private final List<Object> shortcutsSearchResults;
    /**
     * Upper limit on how many results search returns; the defaulting constructor uses 4.
     */
    private final int pageSize;

    public ShortcutsAdapter(List<Object> shortcuts, List<Object> shortcutsSearchResults, int pageSize) {
        this.shortcuts = shortcuts;
        this.shortcutsSearchResults = shortcutsSearchResults;
        this.pageSize = pageSize;
    }

    /**
     * Defaulting constructor driven by a bit mask: bit 1 gives a fresh shortcuts list, bit 2 gives
     * a fresh results list, and bit 4 sets pageSize to 4. For example, mask 5 keeps list2 but
     * replaces list and uses a page size of 4.
     */
    public ShortcutsAdapter(List list, List list2, int pageSize, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new ArrayList() : list, (mask & 2) != 0 ? new ArrayList() : list2, (mask & 4) != 0 ? 4 : pageSize);
    }

    private final boolean startsWithSlash(CharSequence charSequence) {
        // Null and empty input return false before first is reached, since first fails on an empty
        // sequence.
        return charSequence != null && charSequence.length() != 0 && StringsKt.first(charSequence) == StringUtils.SLASH;
    }

    /**
     * Search for a matching shortcut in the model of shortcuts
     *
     * @param string the input text to be searched
     * @return a list containing the searched shortcuts matching the input, or a list containing a String indicating that no shortcuts
     * were found
     */
    @SuppressLint({"DefaultLocale"})
    public final List<Object> search(String string) {
        List list = CollectionsKt.emptyList();
        // Input without a leading slash returns an empty list, which clears the display when
        // passed to setSearchResults.
        if (startsWithSlash(string)) {
            // The slash is dropped and the rest lowercased in the default locale, hence the lint
            // suppression. "/Hel" becomes "hel". A bare "/" becomes "", which every key contains,
            // so it returns the first pageSize shortcuts.
            String query = string != null ? string.substring(1).toLowerCase() : "";
            Collection collection = new ArrayList();
            for (Object obj : this.shortcuts) {
                boolean matches = false;
                if (obj instanceof Shortcut) {
                    // Matching is a case-insensitive substring test on the key; items that are not
                    // Shortcut never match.
                    String key = ((Shortcut) obj).getKey().toLowerCase();
                    if (StringsKt.contains(key, query, false)) {
                        matches = true;
                    }
                }
                if (matches) {
                    collection.add(obj);
                }
            }
            // With pageSize 4 and six matches, only the first four are kept. With no matches, the
            // result is the single-element list ["NO_MATCHES_FOUND"].
            list = CollectionsKt.take(collection.isEmpty() ? CollectionsKt.listOf("NO_MATCHES_FOUND") : collection, this.pageSize);
        }
        return list;
    }

    public final Object getItem(int i) {
        return this.shortcutsSearchResults.get(i);
    }

    public final int getItemCount() {
        return this.shortcutsSearchResults.size();
    }

    /**
     * Type 0 is for Shortcut rows and 1 for the String marker; anything else gets -1, which falls
     * outside the two types reported by getViewTypeCount.
     */
    public final int getItemViewType(int i) {
        Object item = this.shortcutsSearchResults.get(i);
        int viewType;
        if (item instanceof Shortcut) {
            viewType = 0;
        } else if (item instanceof String) {
            viewType = 1;
        } else {
            viewType = -1;
        }

        return viewType;
    }

    public final int getViewTypeCount() {
        return 2;
    }

    /**
     * Any argument that is not a Collection still clears the displayed list and leaves it empty.
     */
    public final void setSearchResults(Object object) {
        this.shortcutsSearchResults.clear();
        Iterable iterable;
        if (object instanceof Collection) {
            iterable = (Collection) object;
        } else {
            iterable = null;
        }

        if (iterable != null) {
            List<Object> results = this.shortcutsSearchResults;
            Collection collection = new ArrayList();
            // null elements are skipped
            for (Object it : iterable) {
                if (it instanceof Object) {
                    collection.add(it);
                }
            }

            results.addAll(collection);
        }

    }

    /**
     * The same shortcuts fill both lists, so all of them are displayed until the next
     * setSearchResults call.
     */
    public final void setShortcuts(List<? extends Shortcut> list) {
        this.shortcuts.clear();
        this.shortcuts.addAll(list);
        this.shortcutsSearchResults.clear();
        this.shortcutsSearchResults.addAll(list);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

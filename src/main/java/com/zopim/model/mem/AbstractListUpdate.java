package com.zopim.model.mem;

import com.zopim.model.dto.Dto;
import com.zopim.model.dto.ListUpdate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Records list updates for entries, keyed by their state.
 *
 * @param <T> The entry type
 * @param <E> The key type of the tracked entries
 */
abstract class AbstractListUpdate<T extends Dto<T>, E> {
    /**
     * One pending update per key; a key already present is reused, so repeated edits before the
     * log is read collapse into a single change.
     */
    private Map<E, ListUpdate<T, E>> mUpdates;

    /**
     * New instance
     */
    public AbstractListUpdate() {
        mUpdates = new HashMap<E, ListUpdate<T, E>>();
    }

    /**
     * Clear log
     */
    public void clearLog() {
        // Marks every entry that exists now as removed. Entries that only have a pending creation
        // lose their record entirely, because no existing entry backs them.
        for (T entry : getExistingEntries()) {
            removeUpdate(getKeyFrom(entry));
        }
    }

    /**
     * Get entry to updates
     *
     * @param key The existing key to the entry to be returned
     * @return The entry recorded for the update
     */
    public T getEntryForUpdate(E key) {
        T retVal;
        ListUpdate<T, E> update = mUpdates.get(key);
        if (update == null) {
            // A key seen for the first time is either a creation (previous state null) or an edit
            // of an existing entry, which works on a copy so the stored entry stays unchanged
            // until the update is applied.
            T entry = getExistingEntryForKey(key);

            if (entry == null) {
                retVal = newEntry();
                ListUpdate<T, E> parUpdate = new ListUpdate<T, E>(retVal, null, key);
                mUpdates.put(key, parUpdate);
            } else {
                retVal = entry.copy();
                ListUpdate<T, E> parUpdate = new ListUpdate<T, E>(retVal, key, key);
                mUpdates.put(key, parUpdate);
            }
        } else {
            retVal = update.getObject();
            // A pending removal that is requested for update again turns back into an edit or
            // creation under this key; the same object is returned.
            if (update.getNewState() == null)
                update.setNewState(key);
        }
        return retVal;
    }

    abstract Collection<T> getExistingEntries();

    abstract T getExistingEntryForKey(E key);

    abstract E getKeyFrom(T object);

    /**
     * Gets the update based on the provided key
     *
     * @param key The key to the update to return
     * @return The update for the key
     */
    public ListUpdate<T, E> getUpdate(E key) {
        return mUpdates.get(key);
    }

    /**
     * Get all updates
     *
     * @return All recorded updates
     */
    public Collection<ListUpdate<T, E>> getUpdates() {
        return mUpdates.values();
    }

    abstract T newEntry();

    /**
     * Removes the an existing entry from the update list
     *
     * @param key The key to the entry to be removed
     */
    public void removeUpdate(E key) {
        ListUpdate<T, E> update = mUpdates.get(key);
        T entry = getExistingEntryForKey(key);

        // Removing an entry that exists only as a pending creation drops the record, so nothing is
        // reported. Removing an existing entry records previous state key and new state null.
        if (update == null) {
            if (entry != null) {
                ListUpdate<T, E> parUpdate = new ListUpdate<T, E>(entry.copy(), key, null);
                mUpdates.put(key, parUpdate);
            }
        } else {
            if (entry == null) {
                mUpdates.remove(key);
            } else {
                update.setNewState(null);
                update.setPreviousState(key);
            }
        }
    }
}

/*
 * Holds one shortcut's key, name, options, account id, message and tags. ShortcutComparator orders
 * shortcuts by key, and copy duplicates the tag list.
 */
package com.zopim.model.dto;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Shortcut implements Dto<Shortcut> {

    private String mKey;
    private String mName;
    private String mOptions;
    private Integer mAccountId;
    private String mMessage;
    /**
     * May be null; the getter returns the stored list itself.
     */
    private List<String> mTags;

    public static class ShortcutComparator implements Comparator<Shortcut> {

        @Override
        public int compare(Shortcut lhs, Shortcut rhs) {
            // Null keys sort before any non-null key and tie with each other; otherwise
            // String.compareTo orders them. For example, keys "b", null, "a" come out as null,
            // "a", "b".
            if (lhs.getKey() == null) {
                return rhs.getKey() == null ? 0 : -1;
            }
            if (rhs.getKey() == null) {
                return 1;
            }
            return lhs.getKey().compareTo(rhs.getKey());
        }
    }

    @Override
    public Shortcut copy() {
        Shortcut shortcut = new Shortcut();
        shortcut.setAccountId(mAccountId);
        shortcut.setMessage(mMessage);
        shortcut.setOptions(mOptions);
        shortcut.setKey(mKey);
        shortcut.setName(mName);
        // Tags get a fresh ArrayList, so edits to the copy's list leave this one intact; a null
        // list stays null on the copy.
        if (mTags != null) {
            shortcut.setTags(new ArrayList<>(mTags));
        }
        return shortcut;
    }

    public Integer getAccountId() {
        return mAccountId;
    }

    public String getKey() {
        return mKey;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getName() {
        return mName;
    }

    public String getOptions() {
        return mOptions;
    }

    public List<String> getTags() {
        return mTags;
    }

    public void setAccountId(Integer accountId) {
        mAccountId = accountId;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setOptions(String options) {
        mOptions = options;
    }

    public void setTags(List<String> tags) {
        mTags = tags;
    }
}

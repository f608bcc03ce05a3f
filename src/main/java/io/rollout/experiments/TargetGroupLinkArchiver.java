/*
 * Loads a list of link strings from a storage entry and answers membership queries against it.
 */
package io.rollout.experiments;

import io.rollout.io.StorageEntry;

import java.util.ArrayList;
import java.util.List;

public class TargetGroupLinkArchiver {
    private final StorageEntry<List<String>> storage;
    List<String> links;

    public TargetGroupLinkArchiver(final StorageEntry<List<String>> storage) {
        this.storage = storage;

        this.links = this.storage.read();
        // A null read means nothing is stored yet, so an empty list is written back at once and
        // later membership checks never see null.
        if (this.links == null) {
            this.links = new ArrayList<String>();
            this.save();
        }
    }

    private void save() {
        this.storage.write(this.links);
    }

    public boolean isTargetGroupLinkPairedWith(String targetGroupLink) {
        return this.links.contains(targetGroupLink);
    }
}

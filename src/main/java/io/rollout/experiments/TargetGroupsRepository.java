/*
 * Thread-safe lookup of target group models by id.
 */
package io.rollout.experiments;

import io.rollout.flags.models.TargetGroupModel;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TargetGroupsRepository {
    private ConcurrentHashMap<String, TargetGroupModel> targetGroupsById = new ConcurrentHashMap<String, TargetGroupModel>();

    public TargetGroupModel getTargetGroupById(String id) {
        return this.targetGroupsById.get(id);
    }

    /**
     * Entries are added or replaced by id but never removed, so groups missing from a later list
     * stay reachable, and a later duplicate id wins.
     */
    public void setTargetGroups(List<TargetGroupModel> groups) {
        for (final TargetGroupModel group : groups) {
            this.targetGroupsById.put(group.getId(), group);
        }
    }
}

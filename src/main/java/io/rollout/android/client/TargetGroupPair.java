/*
 * Holds a target-group link archiver together with the Android Application it belongs to. Both are
 * set once by the constructor and nothing in this class reads them.
 */
package io.rollout.android.client;

import android.app.Application;

import io.rollout.experiments.TargetGroupLinkArchiver;

public class TargetGroupPair {

    private TargetGroupLinkArchiver targetGroupLinkArchiver;
    private Application application;

    public TargetGroupPair(TargetGroupLinkArchiver targetGroupLinkArchiver, Application application) {
        this.targetGroupLinkArchiver = targetGroupLinkArchiver;
        this.application = application;
    }
}

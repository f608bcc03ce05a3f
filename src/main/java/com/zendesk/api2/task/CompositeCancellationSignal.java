/*
 * Groups several cancellation signals so that one call cancels them together. Null signals are
 * ignored, and every access to the set is guarded by the set's own lock.
 */
package com.zendesk.api2.task;

import java.util.HashSet;
import java.util.Set;

public final class CompositeCancellationSignal {

    private final Set<CancellationSignal> cancellationSignalSet = new HashSet<>();

    void add(CancellationSignal cancellationSignal) {
        if(cancellationSignal == null) {
            return;
        }
        synchronized (cancellationSignalSet) {
            cancellationSignalSet.add(cancellationSignal);
        }
    }

    void cancel() {
        synchronized (cancellationSignalSet) {
            for(CancellationSignal cancellationSignal : cancellationSignalSet) {
                cancellationSignal.cancel();
            }
            // Clearing the set after cancelling makes a second cancel do nothing. Signals added
            // later are held, not cancelled, until the next cancel.
            cancellationSignalSet.clear();
        }
    }

    void remove(CancellationSignal cancellationSignal) {
        if(cancellationSignal == null) {
            return;
        }
        synchronized (cancellationSignalSet) {
            cancellationSignalSet.remove(cancellationSignal);
        }
    }
}

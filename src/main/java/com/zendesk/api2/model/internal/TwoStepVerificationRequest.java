/*
 * Holds a device and a boolean flag for a two-step verification request. The object is immutable
 * and requires a non-null device.
 */
package com.zendesk.api2.model.internal;

import com.zendesk.api2.model.authentication.Device;

import kotlin.jvm.internal.Intrinsics;

public final class TwoStepVerificationRequest {

    private final Device device;
    private final boolean tsv;

    public TwoStepVerificationRequest(Device device, boolean tsv) {
        // Fails fast through the Kotlin runtime if device is null, so getDevice never returns
        // null.
        Intrinsics.checkNotNullParameter(device, "device");
        this.device = device;
        this.tsv = tsv;
    }

    public final Device getDevice() {
        return this.device;
    }

    public final boolean getTsv() {
        return this.tsv;
    }
}

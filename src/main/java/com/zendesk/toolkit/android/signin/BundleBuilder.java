/*
 * Creates an empty Android Bundle through a single static factory.
 */
package com.zendesk.toolkit.android.signin;

import android.os.Bundle;

final class BundleBuilder {

    private BundleBuilder() {}

    static Bundle build() {
        return new Bundle();
    }
}

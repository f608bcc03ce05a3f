package com.zendesk.toolkit.android.rateapp;

import android.content.Context;

import com.zendesk.toolkit.android.rateapp.core.ZendeskRateAppCore;
import com.zendesk.toolkit.android.rateapp.repository.RateAppRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

/**
 * Builds the shared core on demand for SingletonHolder, using the Context passed to the first
 * getInstance call.
 */
final class ZendeskRateApp$Companion$getInstance$1 extends Lambda implements Function0<ZendeskRateAppCore> {

    final Context context;

    @Override
    public final ZendeskRateAppCore invoke() {
        // The last int is a bitmask of defaulted parameters: 14 is 2 + 4 + 8, so the three count
        // arguments use their defaults and the zeros here are placeholders.
        return new ZendeskRateAppCore(new RateAppRepository(this.context), 0, 0, 0, 14, (DefaultConstructorMarker) null);
    }

    ZendeskRateApp$Companion$getInstance$1(Context context) {
        super(0);
        this.context = context;
    }
}

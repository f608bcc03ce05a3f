/*
 * Supplies the builder function that ZendeskRateApp hands to its SingletonHolder. Invoking it
 * builds a new ZendeskRateAppCore over a new RateAppRepository made from the context captured at
 * construction; each invoke call creates fresh objects.
 */
package com.zendesk.toolkit.android.rateapp;

import android.content.Context;

import com.zendesk.toolkit.android.rateapp.core.ZendeskRateAppCore;
import com.zendesk.toolkit.android.rateapp.repository.RateAppRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

final class ZendeskRateApp$Companion$getInstance$1 extends Lambda<ZendeskRateAppCore> implements Function0<ZendeskRateAppCore> {

    final Context context;

    @Override
    public final ZendeskRateAppCore invoke() {
        // The three counts are the constructor's defaults (the Kotlin call left them out).
        return new ZendeskRateAppCore(new RateAppRepository(this.context), 5, 30, 5);
    }

    ZendeskRateApp$Companion$getInstance$1(Context context) {
        // The argument 0 is the function's arity, matching Function0, which takes no parameters.
        super(0);
        this.context = context;
    }
}

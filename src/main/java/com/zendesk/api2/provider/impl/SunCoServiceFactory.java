/*
 * Supplies the initializer for DefaultSunCoProvider's lazy service: a zero-argument Kotlin
 * function that creates ApiSunCoService from the stored adapter each time it is invoked.
 */
package com.zendesk.api2.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.service.api.ApiSunCoService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SunCoServiceFactory extends Lambda<ApiSunCoService> implements Function0<ApiSunCoService> {
    final ApiAdapter adapter;

    @Override
    public final ApiSunCoService invoke() {
        return adapter.create(ApiSunCoService.class);
    }

    SunCoServiceFactory(ApiAdapter adapter) {
        // Arity 0 matches Function0.
        super(0);
        this.adapter = adapter;
    }
}

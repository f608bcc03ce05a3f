package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.BrandsWrapper;

import e.c.f;
import e.c.i;
import e.c.t;

import rx.e_2;

/**
 * The query key here is "includes", plural, unlike the "include" used by the other services.
 */
public interface ApiBrandService {
    @f(a = "/api/v2/brands.json")
    e_2<BrandsWrapper> getBrands(
            @i(a = "Authorization") String authorization,
            @t(a = "includes") String includes
    );
}

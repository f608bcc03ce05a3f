/*
 * Single Retrofit endpoint that lists the account's brands, with an optional includes query value
 * that Retrofit omits when null.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.BrandsWrapper;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiBrandService {
    @GET("/api/v2/brands.json")
    Observable<BrandsWrapper> getBrands(
            @Header("Authorization") String authorization,
            @Query("includes") String includes
    );
}

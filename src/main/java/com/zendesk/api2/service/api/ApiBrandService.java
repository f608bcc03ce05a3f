/*
 * Declares one authenticated request listing the account's brands. Its sideload parameter is sent
 * under the name includes, and a null value leaves it out.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.internal.BrandsWrapper;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ApiBrandService {

    @GET("/api/v2/brands.json")
    ZendeskTask<BrandsWrapper> getBrands(@Header("Authorization") String authenticationToken,
                                         @Query("includes") String includes);
}

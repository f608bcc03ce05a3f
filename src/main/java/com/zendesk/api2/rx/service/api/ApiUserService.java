/*
 * Retrofit endpoints for creating, finding, reading and deleting users, and for reading a user's
 * seats and identities. Lookups by one id put it in the path, while lookups by many ids take one
 * preformatted ids string. The two text searches use page sizes fixed in their URLs.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.AutoCompleteUsersWrapper;
import com.zendesk.api2.model.internal.PagedIdentitiesWrapper;
import com.zendesk.api2.model.internal.PagedUsersWrapper;
import com.zendesk.api2.model.internal.UserSeatsWrapper;
import com.zendesk.api2.model.internal.UserWrapper;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiUserService {
    /**
     * UserWrapper serves as both the request body and the parsed reply.
     */
    @POST("/api/v2/users.json")
    Observable<UserWrapper> createUser(
            @Header("Authorization") String authorization,
            @Body UserWrapper newUser
    );

    /**
     * The value per_page=8 is part of the path string, and Retrofit appends query, page and
     * include after it. Callers therefore cannot change the page size.
     */
    @GET("/api/v2/users/search.json?per_page=8")
    Observable<PagedUsersWrapper> searchUsers(
            @Header("Authorization") String authorization,
            @Query("query") String encodedQuery,
            @Query("page") int page,
            @Query("include") String include
    );

    /**
     * The page size is fixed at 20 in the path string. A null include is left out by Retrofit.
     */
    @GET("/api/v2/users/autocomplete.json?per_page=20")
    Observable<AutoCompleteUsersWrapper> searchUserAutoComplete(
            @Header("Authorization") String authorization,
            @Query("name") String name,
            @Query("include") String include
    );

    /**
     * The reply is a PagedUsersWrapper, yet no page parameter is exposed; the ids string alone
     * selects the users.
     */
    @GET("/api/v2/users/show_many.json")
    Observable<PagedUsersWrapper> getUsersById(
            @Header("Authorization") String authorization,
            @Query("ids") String ids,
            @Query("include") String include
    );

    @GET("/api/v2/users/{id}.json")
    Observable<UserWrapper> getUserById(
            @Header("Authorization") String authorization,
            @Path("id") long id,
            @Query("include") String include
    );

    @GET("/api/v2/users/{id}/user_seats.json")
    Observable<UserSeatsWrapper> getUserSeats(
            @Header("Authorization") String authorization,
            @Path("id") long id
    );

    /**
     * No page or include parameter is sent, so only what the server returns by default comes back.
     */
    @GET("/api/v2/users/{id}/identities.json")
    Observable<PagedIdentitiesWrapper> getIdentities(
            @Header("Authorization") String authorization,
            @Path("id") long id
    );

    /**
     * This returns a parsed UserWrapper from the reply rather than Void, so the response body is
     * read.
     */
    @DELETE("/api/v2/users/{id}.json")
    Observable<UserWrapper> deleteUser(
            @Header("Authorization") String authorization,
            @Path("id") long id
    );
}

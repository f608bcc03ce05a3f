/*
 * Declares the user endpoints: lookup by id or by a list of ids, search and autocomplete, field
 * and identity listings, seats and entitlements, and create, update and delete. Each call takes
 * the Authorization header value first. The update calls send patch objects whose body parameter
 * carries GsonSerializeNulls, which Retrofit passes to the converter factory along with the other
 * parameter annotations; create sends a full UserWrapper.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.adapter.GsonSerializeNulls;
import com.zendesk.api2.model.internal.AutoCompleteUsersWrapper;
import com.zendesk.api2.model.internal.PagedIdentitiesWrapper;
import com.zendesk.api2.model.internal.PagedUserFieldsWrapper;
import com.zendesk.api2.model.internal.PagedUsersWrapper;
import com.zendesk.api2.model.internal.UserSeatsWrapper;
import com.zendesk.api2.model.internal.UserWrapper;
import com.zendesk.api2.model.user.Entitlements;
import com.zendesk.api2.model.user.Identity;
import com.zendesk.api2.model.user.IdentityPatch;
import com.zendesk.api2.model.user.User;
import com.zendesk.api2.model.user.UserPatch;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiUserService {

    /**
     * Whatever long is passed, despite its parameter name, fills the {id} user segment of the
     * path.
     */
    @GET("/api/v2/users/{id}.json")
    ZendeskTask<UserWrapper> getUserById(@Header("Authorization") String authHeader,
                                          @Path("id") long ticketId,
                                          @Query("include") String includeOptions);

    @GET("/api/v2/users/show_many.json")
    ZendeskTask<PagedUsersWrapper> getUsersById(@Header("Authorization") String authHeader,
                                               @Query("ids") String userIds,
                                               @Query("include") String includeOptions);

    /**
     * per_page=8 is fixed in the path, and Retrofit appends query and page after it, so callers
     * can only page through results eight at a time; a null include is omitted.
     */
    @GET("/api/v2/users/search.json?per_page=8")
    ZendeskTask<PagedUsersWrapper> searchUsers(@Header("Authorization") String authHeader, @Query("query") String queryTerm, @Query("page") int pageNumber,
                                                    @Query("include") String includeOptions);

    @GET("/api/v2/user_fields.json")
    ZendeskTask<PagedUserFieldsWrapper> getUserFields(@Header("Authorization") String authHeader, @Query("page") int pageNumber);

    /**
     * The fixed query always asks for 20 users, and no page argument is declared.
     */
    @GET("/api/v2/users/autocomplete.json?per_page=20")
    ZendeskTask<AutoCompleteUsersWrapper> searchUserAutoComplete(@Header("Authorization") String authHeader, @Query("name") String queryTerm,
                                                                 @Query("include") String includeOptions);

    @POST("/api/v2/users.json")
    ZendeskTask<UserWrapper> createUser(@Header("Authorization") String authHeader, @Body UserWrapper userWrapper);

    /**
     * The reply is read directly as a User, not as the UserWrapper that createUser and getUserById
     * use.
     */
    @PUT("/api/v2/users/{id}.json")
    ZendeskTask<User> updateUser(@Header("Authorization") String authHeader, @Path("id") long userId, @GsonSerializeNulls @Body UserPatch user);

    /**
     * Both the user id and the identity id sit in the path; the reply is a bare Identity.
     */
    @PUT("/api/v2/users/{user_id}/identities/{identity_id}.json")
    ZendeskTask<Identity> updateIdentity(@Header("Authorization") String authHeader, @Path("user_id") long userId, @Path("identity_id") long identityId,  @GsonSerializeNulls @Body IdentityPatch identity);

    @DELETE("/api/v2/users/{id}.json")
    ZendeskTask<UserWrapper> deleteUser(@Header("Authorization") String authHeader, @Path("id") long userId);

    @GET("/api/v2/users/{id}/user_seats.json")
    ZendeskTask<UserSeatsWrapper> getUserSeats(@Header("Authorization") String authHeader, @Path("id") long userId);

    @GET("/api/v2/users/{id}/entitlements.json")
    ZendeskTask<Entitlements> getEntitlements(@Header("Authorization") String authHeader, @Path("id") long userId);

    /**
     * Takes no page argument, so each call requests the same page of identities.
     */
    @GET("/api/v2/users/{id}/identities.json")
    ZendeskTask<PagedIdentitiesWrapper> getIdentities(@Header("Authorization") String authHeader, @Path("id") long userId);
}

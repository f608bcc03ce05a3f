package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.AutoCompleteUsersWrapper;
import com.zendesk.api2.model.internal.PagedIdentitiesWrapper;
import com.zendesk.api2.model.internal.PagedUsersWrapper;
import com.zendesk.api2.model.internal.UserSeatsWrapper;
import com.zendesk.api2.model.internal.UserWrapper;

import e.c.a_2;
import e.c.b_2;
import e.c.f;
import e.c.i;
import e.c.o;
import e.c.s;
import e.c.t;

import rx.e_2;

/**
 * Creating a user sends and receives a UserWrapper.
 */
public interface ApiUserService {
    @o(a = "/api/v2/users.json")
    e_2<UserWrapper> createUser(
            @i(a = "Authorization") String authorization,
            @a_2 UserWrapper newUser
    );

    /**
     * per_page=8 is fixed in the path. Adding a per_page parameter would send the key twice.
     */
    @f(a = "/api/v2/users/search.json?per_page=8")
    e_2<PagedUsersWrapper> searchUsers(
            @i(a = "Authorization") String authorization,
            @t(a = "query") String encodedQuery,
            @t(a = "page") int page,
            @t(a = "include") String include
    );

    /**
     * Autocomplete fixes per_page at 20 in the path. The name is sent as typed.
     */
    @f(a = "/api/v2/users/autocomplete.json?per_page=20")
    e_2<AutoCompleteUsersWrapper> searchUserAutoComplete(
            @i(a = "Authorization") String authorization,
            @t(a = "name") String name,
            @t(a = "include") String include
    );

    /**
     * show_many takes one caller-built ids string and returns the paged wrapper type.
     */
    @f(a = "/api/v2/users/show_many.json")
    e_2<PagedUsersWrapper> getUsersById(
            @i(a = "Authorization") String authorization,
            @t(a = "ids") String ids,
            @t(a = "include") String include
    );

    @f(a = "/api/v2/users/{id}.json")
    e_2<UserWrapper> getUserById(
            @i(a = "Authorization") String authorization,
            @s(a = "id") long id,
            @t(a = "include") String include
    );

    @f(a = "/api/v2/users/{id}/user_seats.json")
    e_2<UserSeatsWrapper> getUserSeats(
            @i(a = "Authorization") String authorization,
            @s(a = "id") long id
    );

    @f(a = "/api/v2/users/{id}/identities.json")
    e_2<PagedIdentitiesWrapper> getIdentities(
            @i(a = "Authorization") String authorization,
            @s(a = "id") long id
    );

    /**
     * Deleting a user returns the user record in the response.
     */
    @b_2(a = "/api/v2/users/{id}.json")
    e_2<UserWrapper> deleteUser(
            @i(a = "Authorization") String authorization,
            @s(a = "id") long id
    );
}

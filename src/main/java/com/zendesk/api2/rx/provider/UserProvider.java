/*
 * User and group queries returning Observables: identities and seats for a user, create, fetch,
 * search and delete of users, and the group list.
 */
package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.group.Group;
import com.zendesk.api2.model.internal.PagedUsersWrapper;
import com.zendesk.api2.model.user.Identity;
import com.zendesk.api2.model.user.User;
import com.zendesk.api2.model.user.UserSeat;

import java.util.List;

import rx.Observable;

public interface UserProvider {
    Observable<List<Identity>> getIdentities(long id);

    Observable<List<UserSeat>> getUserSeats(long userId);

    Observable<User> createUser(User user);

    Observable<User> getUserById(long id);

    /**
     * Emits a plain list. By contrast, searchUsers takes a page and emits the PagedUsersWrapper
     * that getUsersById also uses.
     */
    Observable<List<User>> searchUser(String username);

    Observable<PagedUsersWrapper> getUsersById(long... ids);

    Observable<User> deleteUserById(long id);

    Observable<List<Group>> getGroups();

    Observable<PagedUsersWrapper> searchUsers(String query, int page);
}

package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.group.Group;
import com.zendesk.api2.model.internal.PagedUsersWrapper;
import com.zendesk.api2.model.user.Identity;
import com.zendesk.api2.model.user.User;
import com.zendesk.api2.model.user.UserSeat;

import java.util.List;

import rx.e_2;

public interface UserProvider {
    /**
     * Takes a user id and returns that user's identities in one list.
     */
    e_2<List<Identity>> getIdentities(long id);

    e_2<List<UserSeat>> getUserSeats(long userId);

    e_2<User> createUser(User user);

    e_2<User> getUserById(long id);

    e_2<List<User>> searchUser(String username);

    /**
     * Varargs ids; the result is paged even though ids are given explicitly.
     */
    e_2<PagedUsersWrapper> getUsersById(long... ids);

    e_2<User> deleteUserById(long id);

    e_2<List<Group>> getGroups();

    /**
     * Free-text query with paging, unlike searchUser, which returns one unpaged list.
     */
    e_2<PagedUsersWrapper> searchUsers(String query, int page);
}

/*
 * Gives user and group operations on top of two service interfaces created from an ApiAdapter.
 * Each method adds the token from getAuthenticationToken and, in most cases, maps the response
 * wrapper down to the user, list or seats it holds. searchUsers and getUsersById instead return
 * the paged wrapper as it is. No state is shared between calls beyond the two services.
 */
package com.zendesk.api2.rx.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.group.Group;
import com.zendesk.api2.model.internal.AutoCompleteUsersWrapper;
import com.zendesk.api2.model.internal.GroupsWrapper;
import com.zendesk.api2.model.internal.PagedIdentitiesWrapper;
import com.zendesk.api2.model.internal.PagedUsersWrapper;
import com.zendesk.api2.model.internal.UserSeatsWrapper;
import com.zendesk.api2.model.internal.UserWrapper;
import com.zendesk.api2.model.user.Identity;
import com.zendesk.api2.model.user.User;
import com.zendesk.api2.model.user.UserSeat;
import com.zendesk.api2.rx.provider.BaseProvider;
import com.zendesk.api2.rx.provider.UserProvider;
import com.zendesk.api2.rx.service.api.ApiGroupService;
import com.zendesk.api2.rx.service.api.ApiUserService;
import com.zendesk.util.StringUtils;

import java.util.List;

import rx.functions.Func1;
import rx.Observable;

public class DefaultUserProvider extends BaseProvider implements UserProvider {

    private final ApiUserService userService;
    private final ApiGroupService groupService;

    /**
     * The group service lives here with the user service because getGroups is part of this
     * provider's interface.
     */
    public DefaultUserProvider(ApiAdapter apiAdapter) {
        this.userService = apiAdapter.create(ApiUserService.class);
        this.groupService = apiAdapter.create(ApiGroupService.class);
    }

    @Override
    public Observable<User> createUser(User user) {
        // The user is sent inside a UserWrapper, and the response is unwrapped so callers get the
        // User the server returns.
        UserWrapper userWrapper = new UserWrapper(user);
        return userService.createUser(getAuthenticationToken(), userWrapper)
                .map(new Func1<UserWrapper, User>() {
                    @Override
                    public User call(UserWrapper userWrapper) {
                        return userWrapper.getUser();
                    }
                });
    }

    @Override
    public Observable<List<User>> searchUser(String query) {
        // The autocomplete search asks for roles and emits only the user list, dropping the
        // wrapper. searchUsers keeps the paged wrapper instead.
        return userService.searchUserAutoComplete(getAuthenticationToken(), query, "roles").map(new Func1<AutoCompleteUsersWrapper, List<User>>() {
            @Override
            public List<User> call(AutoCompleteUsersWrapper autoCompleteUsersWrapper) {
                return autoCompleteUsersWrapper.getUsers();
            }
        });
    }


    @Override
    public Observable<PagedUsersWrapper> searchUsers(String query, int page) {
        return userService.searchUsers(getAuthenticationToken(), query, page, "roles");
    }

    @Override
    public Observable<User> getUserById(long userId) {
        // A single user is loaded with four sideloads: organizations, identities, groups and
        // related. getUsersById asks for identities only.
        String includes = StringUtils.toCsvString("organizations", "identities", "groups", "related");
        return userService.getUserById(getAuthenticationToken(), userId, includes).map(new Func1<UserWrapper, User>() {
            @Override
            public User call(UserWrapper userWrapper) {
                return userWrapper.getUser();
            }
        });
    }

    @Override
    public Observable<PagedUsersWrapper> getUsersById(long... ids
    ) {
        // Every id is joined into one string so a single request fetches all of them. The paged
        // wrapper is returned unchanged.
        String commaSeparatedIds = StringUtils.toCsvString(ids);
        String includes = "identities";
        return userService.getUsersById(getAuthenticationToken(), commaSeparatedIds, includes);
    }

    @Override
    public Observable<List<Group>> getGroups() {
        return groupService.getGroups(getAuthenticationToken()).map(new Func1<GroupsWrapper, List<Group>>() {
            @Override
            public List<Group> call(GroupsWrapper groupsWrapper) {
                return groupsWrapper.getGroups();
            }
        });
    }

    @Override
    public Observable<User> deleteUserById(long userId) {
        // The emitted User is the one in the delete response, unwrapped like in createUser.
        return userService.deleteUser(getAuthenticationToken(), userId).map(new Func1<UserWrapper, User>() {
            @Override
            public User call(UserWrapper userWrapper) {
                return userWrapper.getUser();
            }
        });
    }

    @Override
    public Observable<List<UserSeat>> getUserSeats(long userId) {
        return userService.getUserSeats(getAuthenticationToken(), userId).map(new Func1<UserSeatsWrapper, List<UserSeat>>() {
            @Override
            public List<UserSeat> call(UserSeatsWrapper userSeatsWrapper) {
                // The seat list comes from the wrapper's userSeats() accessor, not from a
                // get-prefixed getter.
                return userSeatsWrapper.userSeats();
            }
        });
    }

    @Override
    public Observable<List<Identity>> getIdentities(final long userId) {
        return userService.getIdentities(getAuthenticationToken(), userId).map(new Func1<PagedIdentitiesWrapper, List<Identity>>() {
            @Override
            public List<Identity> call(PagedIdentitiesWrapper pagedIdentitiesWrapper) {
                // Only the identities list is emitted, so any paging data in the
                // PagedIdentitiesWrapper is dropped.
                return pagedIdentitiesWrapper.getIdentities();
            }
        });
    }
}

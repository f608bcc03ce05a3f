/*
 * Wraps the raw endpoint in a Task, so the token is fetched and the call is made only when that
 * task runs. The UserWrapper it returns is then unwrapped into a User.
 */
package com.zendesk.api2.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.internal.UserWrapper;
import com.zendesk.api2.model.user.User;
import com.zendesk.api2.provider.BaseProvider;
import com.zendesk.api2.provider.UserProvider;
import com.zendesk.api2.task.CancellationSignal;
import com.zendesk.api2.task.Task;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * Reads a user with the signed-in agent's token.
 */
public class DefaultUserProvider extends BaseProvider implements UserProvider {

    /**
     * The single-user endpoint (the same one ApiUserService.getUserById calls), on its own so the
     * rest of the user API's models are not needed here.
     */
    interface UserService {
        /**
         * The leading slash makes the path absolute: Retrofit resolves it against the base URL's
         * host and drops any path the base URL has.
         */
        @GET("/api/v2/users/{id}.json")
        ZendeskTask<UserWrapper> getUserById(@Header("Authorization") String authHeader, @Path("id") long userId);
    }

    private final UserService userService;

    public DefaultUserProvider(ApiAdapter adapter) {
        userService = adapter.create(UserService.class);
    }

    @Override
    public ZendeskTask<User> getUserById(final long userId) {
        return ZendeskTask.from(new Task<User>() {
            @Override
            public User call(CancellationSignal cancellationSignal) throws Exception {
                // getAuthenticationToken is read at run time, not when the task is built, and the
                // outer task's signal is handed to the inner execute.
                UserWrapper wrapper = userService.getUserById(getAuthenticationToken(), userId).execute(cancellationSignal);
                // A body that parses to null gives a null user instead of an exception.
                return wrapper != null ? wrapper.getUser() : null;
            }
        });
    }
}

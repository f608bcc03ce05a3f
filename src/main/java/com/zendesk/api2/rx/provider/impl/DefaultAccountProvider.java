/*
 * Fetches account configuration, account features and the current user through an
 * ApiAccountService that the ApiAdapter creates once in the constructor. Each call reads the
 * provider's authentication token when the method is invoked, not when the Observable is
 * subscribed. The service's Observable is returned directly, except for the user, which is first
 * unwrapped from its wrapper.
 */
package com.zendesk.api2.rx.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.internal.CurrentUserWrapper;
import com.zendesk.api2.model.settings.AccountConfig;
import com.zendesk.api2.model.settings.AccountFeatures;
import com.zendesk.api2.model.user.User;
import com.zendesk.api2.rx.provider.AccountProvider;
import com.zendesk.api2.rx.provider.BaseProvider;
import com.zendesk.api2.rx.service.api.ApiAccountService;
import com.zendesk.util.StringUtils;

import rx.functions.Func1;
import rx.Observable;

/**
 * Default implementation of the {@link AccountProvider}
 */
public class DefaultAccountProvider extends BaseProvider implements AccountProvider {

    private final ApiAccountService service;

    public DefaultAccountProvider(ApiAdapter adapter) {
        service = adapter.create(ApiAccountService.class);
    }

    @Override
    public Observable<AccountConfig> getAccountConfiguration() {
        // Asks the endpoint to also include settings and subscription, joined into one include
        // value by StringUtils.toCsvString.
        String include = StringUtils.toCsvString(new String[]{"settings", "subscription"});
        return service.getAccountConfiguration(getAuthenticationToken(), include);
    }

    @Override
    public Observable<AccountFeatures> getAccountFeatures() {
        return service.getAccountFeatures(getAuthenticationToken());
    }

    @Override
    public Observable<User> getCurrentUser() {
        String csvInclude = StringUtils.toCsvString(new String[]{"organizations", "identities", "abilities", "roles"});
        // The map runs once per emitted wrapper, so the caller sees only the User and none of the
        // wrapper's other content.
        return service.getCurrentUser(getAuthenticationToken(), csvInclude).map(new Func1<CurrentUserWrapper, User>() {
            @Override
            public User call(CurrentUserWrapper wrapper) {
                return wrapper.getCurrentUser();
            }
        });
    }
}

package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.settings.AccountConfig;
import com.zendesk.api2.model.settings.AccountFeatures;
import com.zendesk.api2.model.user.User;

import rx.e_2;

/**
 * Each call returns a deferred stream; nothing is sent until subscribed.
 */
public interface AccountProvider {
    e_2<User> getCurrentUser();

    e_2<AccountConfig> getAccountConfiguration();

    e_2<AccountFeatures> getAccountFeatures();
}

/*
 * Account queries, each delivered as an RxJava Observable: the current user, the account
 * configuration and the account features.
 */
package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.settings.AccountConfig;
import com.zendesk.api2.model.settings.AccountFeatures;
import com.zendesk.api2.model.user.User;

import rx.Observable;

public interface AccountProvider {
    Observable<User> getCurrentUser();

    Observable<AccountConfig> getAccountConfiguration();

    Observable<AccountFeatures> getAccountFeatures();
}

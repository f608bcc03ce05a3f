/*
 * Rx action that maps an AuthenticationWrapper HTTP response into a ZendeskAccount for the
 * subdomain fixed at construction, then passes it to SaveValidAccountAction to be written to the
 * given account store.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.model.internal.AuthenticationWrapper;

import retrofit2.Response;
import rx.functions.Action1;

class ActionSaveAuthenticationWrapperResponseAsAccount implements Action1<Response<AuthenticationWrapper>> {

    private final SaveValidAccountAction saveValidAccountAction;
    private final String subdomain;

    ActionSaveAuthenticationWrapperResponseAsAccount(ZendeskAccountStore zendeskAccountStore, String subdomain) {
        this.saveValidAccountAction = new SaveValidAccountAction(zendeskAccountStore);
        this.subdomain = subdomain;
    }

    @Override
    public void call(Response<AuthenticationWrapper> authenticationWrapperResponse) {
        // Mapping and saving run on whichever thread calls this action.
        saveValidAccountAction.call(ZendeskAccountMapper.mapFromAuthenticationWrapper(subdomain, authenticationWrapperResponse));
    }
}

/*
 * Rx action that maps an authentication HTTP response into a ZendeskAccount for the subdomain
 * fixed at construction, then hands it to SaveValidAccountAction, which writes it to the given
 * account store.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.model.authentication.Authentication;

import retrofit2.Response;
import rx.functions.Action1;

class ActionSaveAuthenticationResponseAsAccount implements Action1<Response<Authentication>> {

    private final SaveValidAccountAction saveValidAccountAction;
    private final String subdomain;

    ActionSaveAuthenticationResponseAsAccount(ZendeskAccountStore zendeskAccountStore, String subdomain) {
        this.saveValidAccountAction = new SaveValidAccountAction(zendeskAccountStore);
        this.subdomain = subdomain;
    }

    @Override
    public void call(Response<Authentication> authenticationResponse) {
        // Mapping and saving run on whichever thread calls this action.
        saveValidAccountAction.call(ZendeskAccountMapper.mapFromAuthentication(subdomain, authenticationResponse));
    }
}

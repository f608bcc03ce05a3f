/*
 * Rx action that maps an OAuth result into a ZendeskAccount for the subdomain fixed at
 * construction and passes it to SaveValidAccountAction, which writes it to the given account
 * store.
 */
package com.zendesk.toolkit.android.signin;

import rx.functions.Action1;

class ActionSaveOAuthResultAsAccount implements Action1<OAuthResult> {

    private final SaveValidAccountAction saveValidAccountAction;
    private final String subdomain;

    ActionSaveOAuthResultAsAccount(ZendeskAccountStore zendeskAccountStore, String subdomain) {
        this.saveValidAccountAction = new SaveValidAccountAction(zendeskAccountStore);
        this.subdomain = subdomain;
    }

    @Override
    public void call(OAuthResult result) {
        saveValidAccountAction.call(ZendeskAccountMapper.mapFromOAuthResult(subdomain, result));
    }
}

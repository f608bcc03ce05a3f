/*
 * Callback through which the sign-in flow returns either an exchanged application token or a
 * result type.
 */
package com.zendesk.toolkit.android.signin.flow;

import com.zendesk.toolkit.android.signin.ApplicationToken;
import com.zendesk.toolkit.android.signin.AuthenticationResultType;

/**
 * Hands the outcome of the flow back to its caller.
 */
interface AuthenticationResultSender {
    void sendApplicationTokenExchangeResult(ApplicationToken applicationToken);

    void sendAuthenticationResultType(AuthenticationResultType authenticationResultType);
}

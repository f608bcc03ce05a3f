/* Stand-in for the maker's support SDK core (zendesk.core), which no registry here serves: the
 * singleton that keeps the account settings from init and the identity from setIdentity. It
 * talks to no server. */
package zendesk.core;

import android.content.Context;

public final class Zendesk {

    public static final Zendesk INSTANCE = new Zendesk();

    private volatile Context context;
    private volatile String url;
    private volatile String appId;
    private volatile String clientId;
    private volatile Identity identity;

    private Zendesk() {
    }

    public void init(Context context, String url, String appId, String clientId) {
        this.context = context == null ? null : context.getApplicationContext();
        this.url = url;
        this.appId = appId;
        this.clientId = clientId;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    /** Used by zendesk.support.Support to tell whether init has run. */
    public boolean isInitialized() {
        return context != null && url != null && appId != null && clientId != null;
    }
}

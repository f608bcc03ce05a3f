/* Stand-in for the maker's support SDK (zendesk.support), which no registry here serves: the
 * singleton that hands out a ProviderStore once init was called with an initialised Zendesk;
 * before that provider() returns null. */
package zendesk.support;

import zendesk.core.Zendesk;

public final class Support {

    public static final Support INSTANCE = new Support();

    private volatile ProviderStore providerStore;

    private Support() {
    }

    public void init(Zendesk zendesk) {
        if (zendesk != null && zendesk.isInitialized()) {
            providerStore = new ProviderStore();
        }
    }

    public ProviderStore provider() {
        return providerStore;
    }
}

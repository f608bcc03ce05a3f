/* Stand-in for the maker's support SDK (zendesk.support), which no registry here serves: gives
 * access to the RequestProvider (see there: it cannot reach the real service). */
package zendesk.support;

public class ProviderStore {

    private final RequestProvider requestProvider = new RequestProvider();

    ProviderStore() {
    }

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}

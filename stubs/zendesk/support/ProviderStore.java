/* Stand-in for the maker's support SDK (zendesk.support), which no registry here serves: gives
 * access to the RequestProvider, which stands in for the support service (see there). */
package zendesk.support;

public class ProviderStore {

    private final RequestProvider requestProvider = new RequestProvider();

    ProviderStore() {
    }

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}

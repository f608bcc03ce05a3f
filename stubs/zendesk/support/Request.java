/* Stand-in for the maker's support SDK (zendesk.support), which no registry here serves: the
 * created-ticket result type of RequestProvider.createRequest (never produced here, see there). */
package zendesk.support;

public final class Request {

    private Request() {
    }
}

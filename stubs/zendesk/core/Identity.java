/* Stand-in for the maker's support SDK core (zendesk.core), which no registry here serves: the
 * user identity type handed to Zendesk.setIdentity. */
package zendesk.core;

public interface Identity {
}

/*
 * Payload-free screen model shared as one instance, used when the selection is cleared.
 */
package agentfilter;

public final class EmptyScreenModel extends AgentFilterScreenModel {

    public static final EmptyScreenModel instance = new EmptyScreenModel();

    private EmptyScreenModel() {
        super(null);
    }
}

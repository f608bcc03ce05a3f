/*
 * Configure it with setRegion, setUserId, setToken and setListener, then call start and ask
 * selectTransport or getHost for hosts. Routing the transport learns flows back through
 * TransportListener, so the caller can store it and pass it to setRegion on the next run.
 */
package transport;

/**
 * Picks the chat server host an agent session connects to. The region comes from the geo
 * (country code) and a routing seed JSON: CLUSTERS per region, optional WEIGHTS per region,
 * FALLBACKS regions and the NEAR_MAP from country to region. Reconnect attempts walk through the
 * region's clusters and then the fallback regions.
 */
public interface TransportManager {

    void setRegion(String geo, String seedJson);

    /**
     * The user id, or the token when the id is null, seeds the cluster draw in the implementation,
     * so changing either can change the host order.
     */
    void setUserId(String userId);

    void setToken(String token);

    /**
     * Starts a session: a missing geo is looked up, and the outcome reported to the listener.
     */
    void start();

    void stop();

    /**
     * Host (with port when the seed names one) for the given reconnect attempt.
     */
    String selectTransport(int retryCount);

    /**
     * The index-th host of the current routing order (wrapping around).
     */
    String getHost(int index);

    void setListener(TransportListener listener);

    /**
     * Routing data learned by the transport, to be kept for the next start.
     */
    interface TransportListener {
        /**
         * The implementation only reports two-letter upper-case country codes.
         */
        void onGeoChanged(String geo);

        /**
         * A null seed means the stored one was unusable and should be dropped.
         */
        void onClusterChanged(String seedJson);
    }
}

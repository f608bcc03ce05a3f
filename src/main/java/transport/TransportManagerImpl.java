/*
 * Turns the geo, the seed and the identity into an ordered host list, which getHost builds lazily
 * and caches in hosts. Every setter and every routing change sets hosts to null so the next
 * request rebuilds it. start fetches fresh routing from the first host and passes the body, or
 * null, to onRoutingLoaded, which merges it under the lock and calls the listener after releasing
 * it.
 */
package transport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.http.HttpFetch;
import app.http.RequestFactory;
import app.support.Logger;
import app.support.LoggerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routing from the seed JSON. The geo's region (NEAR_MAP, else its DEFAULT) lists its clusters
 * first, then those of its FALLBACKS regions. Within a region the first cluster is drawn by
 * WEIGHTS (clusters without a weight share what is left), seeded by the agent's user id or token
 * so an agent keeps landing on the same cluster; the others follow in seed order. Each host gets
 * three connection attempts before the next one is tried.
 *
 * A cluster name is a host under the chat domain ("us03" is us03.zopim.com); a name that already
 * holds a dot or a port is used as it is, so a seed can route to any host.
 *
 * On start() the routing is refreshed from the first host: GET https://&lt;host&gt;/s/geo answers
 * either a JSON object {"geo": "US", "seed": {...}} (both optional) or a text with the country code
 * in double quotes. A missing geo falls back to the device's country.
 */
public class TransportManagerImpl implements TransportManager {

    private static final Logger logger = LoggerFactory.getLogger(TransportManagerImpl.class);

    static final String CLUSTER_DOMAIN = ".zopim.com";
    static final String GEO_PATH = "/s/geo";
    private static final int ATTEMPTS_PER_HOST = 3;
    private static final Pattern QUOTED = Pattern.compile("[\"](.*)[\"]");

    /**
     * Package-private and set from outside; without it start makes no request and only applies the
     * fallbacks.
     */
    RequestFactory requestFactory;

    private String geo;
    private JSONObject seed;
    /**
     * True when setRegion got seed text that parseSeed refused. It clears once a listener has been
     * told to drop the seed or a new seed arrives.
     */
    private boolean seedRejected;
    private String userId;
    private String token;
    /**
     * Null means rebuild on the next getHost; an empty list means there is no host at all.
     */
    private List<String> hosts;
    private TransportListener listener;
    /**
     * While this is non-null a second start returns at once; onRoutingLoaded and stop clear it.
     */
    private HttpFetch<?> routingRequest;

    public TransportManagerImpl() {
    }

    @Override
    public synchronized void setRegion(String geo, String seedJson) {
        // Example: ' us ' becomes 'US', while 'USA' and '' become null, so an unusable geo counts
        // as unknown.
        this.geo = normalizeGeo(geo);
        this.seed = parseSeed(seedJson);
        // A stored seed that cannot be used is reported so it gets dropped.
        this.seedRejected = seedJson != null && seed == null;
        if (seedRejected) {
            logger.error("Routing seed is not usable, no hosts to connect to");
        }
        // Dropped so that the next getHost builds the order from the new geo and seed.
        hosts = null;
    }

    @Override
    public synchronized void setUserId(String userId) {
        this.userId = userId;
        hosts = null;
    }

    @Override
    public synchronized void setToken(String token) {
        this.token = token;
        hosts = null;
    }

    @Override
    public void start() {
        HttpFetch<?> request = null;
        synchronized (this) {
            if (routingRequest != null) {
                // A lookup is already running.
                return;
            }
            // Calling getHost here builds the order if needed, so the lookup goes to its first
            // host. With no usable seed there is no host and no request.
            String host = getHost(0);
            if (requestFactory != null && host != null) {
                request = requestFactory.createRequest(String.class, "https://" + host + GEO_PATH,
                        new HttpFetch.Callback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                onRoutingLoaded(result);
                            }

                            @Override
                            public void onError(Throwable error) {
                                logger.debug("Routing lookup failed: %s", error.getMessage());
                                onRoutingLoaded(null);
                            }
                        });
                routingRequest = request;
            }
        }
        if (request != null) {
            // Started after the lock is released, so a callback on another thread can take the
            // lock in onRoutingLoaded without waiting for start to return.
            request.start();
        } else {
            // With no request the fallbacks still run at once: the device country fills a missing
            // geo, and a rejected seed is reported.
            onRoutingLoaded(null);
        }
    }

    @Override
    public void stop() {
        HttpFetch<?> request;
        synchronized (this) {
            request = routingRequest;
            routingRequest = null;
        }
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public synchronized String selectTransport(int retryCount) {
        // ATTEMPTS_PER_HOST is 3, so attempts 0 to 2 use host 0 and attempts 3 to 5 use host 1;
        // with two hosts, attempt 7 maps to index 2, which wraps back to host 0.
        String host = getHost(retryCount / ATTEMPTS_PER_HOST);
        logger.debug("Transport for attempt %s: %s", retryCount, host);
        return host;
    }

    @Override
    public synchronized String getHost(int index) {
        if (hosts == null) {
            hosts = buildHosts();
        }
        if (hosts.isEmpty()) {
            // The result is null when the seed is missing or lists no usable cluster, so callers
            // must handle a null host.
            return null;
        }
        return hosts.get(Math.abs(index) % hosts.size());
    }

    @Override
    public synchronized void setListener(TransportListener listener) {
        this.listener = listener;
    }

    /**
     * Applies the lookup result (null when there was none) and reports what changed.
     */
    private void onRoutingLoaded(String body) {
        String newGeo = null;
        JSONObject newSeed = null;
        if (body != null) {
            String text = body.trim();
            if (text.startsWith("{")) {
                try {
                    JSONObject json = new JSONObject(text);
                    newGeo = normalizeGeo(json.optString("geo", null));
                    JSONObject candidate = json.optJSONObject("seed");
                    if (candidate != null) {
                        // The embedded seed also goes through parseSeed, so one without a
                        // non-empty CLUSTERS object is ignored.
                        newSeed = parseSeed(candidate.toString());
                    }
                } catch (JSONException e) {
                    logger.debug("Routing lookup answered invalid JSON");
                }
            } else {
                Matcher m = QUOTED.matcher(text);
                // The greedy group takes everything between the first and the last double quote:
                // '"US"' gives US. With no quotes, the whole text is tried as the code.
                newGeo = normalizeGeo(m.find() ? m.group(1) : text);
            }
        }

        String geoChange = null;
        String seedChange = null;
        boolean dropSeed = false;
        TransportListener l;
        synchronized (this) {
            routingRequest = null;
            if (newGeo == null && geo == null) {
                // This applies only when neither the lookup nor setRegion gave a geo; a device
                // country that is not two letters leaves geo null.
                newGeo = normalizeGeo(Locale.getDefault().getCountry());
            }
            if (newGeo != null && !newGeo.equals(geo)) {
                geo = newGeo;
                geoChange = newGeo;
                hosts = null;
            }
            // Seeds are compared as serialized text, so the same seed again causes no rebuild and
            // no report.
            if (newSeed != null && (seed == null || !newSeed.toString().equals(seed.toString()))) {
                seed = newSeed;
                seedChange = newSeed.toString();
                seedRejected = false;
                hosts = null;
            }
            l = listener;
            // The rejection is kept until a listener exists to hear it, and is then reported once.
            if (l != null && seedRejected) {
                dropSeed = true;
                seedRejected = false;
            }
        }
        if (l != null) {
            if (geoChange != null) {
                l.onGeoChanged(geoChange);
            }
            if (seedChange != null) {
                l.onClusterChanged(seedChange);
            } else if (dropSeed) {
                l.onClusterChanged(null);
            }
        }
    }

    private List<String> buildHosts() {
        List<String> result = new ArrayList<>();
        if (seed == null) {
            return result;
        }
        JSONObject clusters = seed.optJSONObject("CLUSTERS");
        JSONObject nearMap = seed.optJSONObject("NEAR_MAP");
        JSONObject fallbacks = seed.optJSONObject("FALLBACKS");
        JSONObject weights = seed.optJSONObject("WEIGHTS");

        String region = null;
        if (nearMap != null) {
            region = geo == null ? null : nearMap.optString(geo, null);
            if (region == null) {
                region = nearMap.optString("DEFAULT", null);
            }
        }
        // CLUSTERS cannot be null here, because parseSeed keeps only seeds with a non-empty
        // CLUSTERS object. A region without a cluster list falls back to the first key CLUSTERS
        // iterates.
        if (region == null || clusters.optJSONArray(region) == null) {
            Iterator<String> keys = clusters.keys();
            region = keys.hasNext() ? keys.next() : null;
        }
        if (region == null) {
            return result;
        }

        List<String> regions = new ArrayList<>();
        regions.add(region);
        JSONArray fallbackRegions = fallbacks == null ? null : fallbacks.optJSONArray(region);
        if (fallbackRegions != null) {
            for (int i = 0; i < fallbackRegions.length(); i++) {
                String fallback = fallbackRegions.optString(i, null);
                // The primary region and repeated fallbacks are skipped, so no region is visited
                // twice.
                if (fallback != null && !regions.contains(fallback)) {
                    regions.add(fallback);
                }
            }
        }

        // One generator per build, and each region with clusters takes the next draw in turn, so
        // the same identity and seed always give the same order. Without userId or token the
        // generator is seeded from the clock, and the order can change on every rebuild.
        Random random = new Random(identityKey());
        for (String r : regions) {
            JSONArray names = clusters.optJSONArray(r);
            if (names == null || names.length() == 0) {
                continue;
            }
            List<String> ordered = new ArrayList<>();
            for (int i = 0; i < names.length(); i++) {
                String name = names.optString(i, null);
                if (name != null && !name.isEmpty()) {
                    ordered.add(name);
                }
            }
            if (ordered.isEmpty()) {
                continue;
            }
            int first = pickWeighted(ordered, weights == null ? null : weights.optJSONObject(r), random.nextDouble());
            for (int i = 0; i < ordered.size(); i++) {
                // The list is rotated from the drawn cluster: ordered [a, b, c] with first 1 gives
                // b, c, a. A host already listed by an earlier region keeps its earlier place.
                String host = toHost(ordered.get((first + i) % ordered.size()));
                if (!result.contains(host)) {
                    result.add(host);
                }
            }
        }
        return result;
    }

    /**
     * Clusters with a weight get that share of the draw; the rest of the range is split evenly
     * between the clusters without one.
     */
    private static int pickWeighted(List<String> names, JSONObject weights, double draw) {
        double[] shares = new double[names.size()];
        double assigned = 0;
        int unweighted = 0;
        for (int i = 0; i < names.size(); i++) {
            double w = weights == null ? -1 : weights.optDouble(names.get(i), -1);
            if (w >= 0) {
                shares[i] = w;
                assigned += w;
            } else {
                shares[i] = -1;
                unweighted++;
            }
        }
        // Example: names [a, b, c] with weights {a: 0.5} leave 0.5 assigned, so the two unweighted
        // clusters get 0.25 each. When the weights sum to 1 or more, unweighted clusters get 0 and
        // are never drawn.
        double rest = unweighted == 0 ? 0 : Math.max(0, 1 - assigned) / unweighted;
        double total = 0;
        for (int i = 0; i < shares.length; i++) {
            if (shares[i] < 0) {
                shares[i] = rest;
            }
            total += shares[i];
        }
        // All shares are zero, for instance every weight is 0, so the first cluster is used.
        if (total <= 0) {
            return 0;
        }
        // Scaling by the total lets weights that do not sum to 1 work. With shares [0.5, 0.25,
        // 0.25] and a draw of 0.6, point goes to 0.1 and then to -0.15, so index 1 is chosen.
        double point = draw * total;
        for (int i = 0; i < shares.length; i++) {
            point -= shares[i];
            if (point < 0) {
                return i;
            }
        }
        return shares.length - 1;
    }

    private long identityKey() {
        String key = userId != null ? userId : token;
        long h = key == null ? System.nanoTime() : key.toLowerCase(Locale.US).hashCode();
        // SplitMix64 finaliser: similar identities must not give similar first draws.
        h = (h ^ (h >>> 30)) * 0xbf58476d1ce4e5b9L;
        h = (h ^ (h >>> 27)) * 0x94d049bb133111ebL;
        return h ^ (h >>> 31);
    }

    private static String toHost(String cluster) {
        // Example: 'eu1' gets CLUSTER_DOMAIN appended, while 'eu1:443' or any dotted name is used
        // unchanged.
        return cluster.contains(".") || cluster.contains(":") ? cluster : cluster + CLUSTER_DOMAIN;
    }

    private static JSONObject parseSeed(String seedJson) {
        if (seedJson == null) {
            return null;
        }
        try {
            JSONObject parsed = new JSONObject(seedJson);
            JSONObject clusters = parsed.optJSONObject("CLUSTERS");
            return clusters != null && clusters.length() > 0 ? parsed : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String normalizeGeo(String geo) {
        if (geo == null) {
            return null;
        }
        String trimmed = geo.trim().toUpperCase(Locale.US);
        return trimmed.matches("[A-Z]{2}") ? trimmed : null;
    }
}

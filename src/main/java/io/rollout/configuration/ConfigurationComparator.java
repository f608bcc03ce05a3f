/*
 * Chooses between the cached and embedded configuration loaders by comparing the "signed_date" of
 * each one's loaded response. Each getNewer call loads the responses afresh, and a missing or
 * unreadable date counts as none.
 */
package io.rollout.configuration;

import io.rollout.logging.Logging;
import io.rollout.networking.Response;
import io.rollout.utils.StringUtils;

import java.util.Date;

/**
 * Picks which kept configuration to start from: the cached one or the one embedded in the app,
 * whichever was signed later.
 */
public class ConfigurationComparator {
    private final CacheConfiguration cachedConfiguration;
    private final EmbeddedCacheConfiguration embeddedConfiguration;

    public ConfigurationComparator(CacheConfiguration cachedConfiguration, EmbeddedCacheConfiguration embeddedConfiguration) {
        this.cachedConfiguration = cachedConfiguration;
        this.embeddedConfiguration = embeddedConfiguration;
    }

    /**
     * The embedded configuration wins when nothing is cached or it is newer; otherwise the cache.
     */
    public CachedConfigurationLoader getNewer() {
        // Without an embedded loader there is nothing to compare, so the cache is returned even
        // when it holds nothing.
        if (embeddedConfiguration == null) {
            return cachedConfiguration;
        }
        Date cachedDate = signedDate(cachedConfiguration.load());
        // A cache with no readable date loses outright, even when the embedded response has no
        // date either.
        if (cachedDate == null) {
            return embeddedConfiguration;
        }
        Date embeddedDate = signedDate(embeddedConfiguration.load());
        // The after check is strict, so equal dates keep the cache: both signed at the same
        // instant returns cachedConfiguration, while an embedded date one second later returns
        // embeddedConfiguration.
        if (embeddedDate != null && embeddedDate.after(cachedDate)) {
            return embeddedConfiguration;
        }
        return cachedConfiguration;
    }

    private static Date signedDate(Response response) {
        if (response == null || response.getData() == null) {
            return null;
        }
        try {
            Object signedDate = response.getJSONObject().opt("signed_date");
            // Only a string value is parsed; a number or object under "signed_date" counts as no
            // date, and parse failures land in the catch.
            return signedDate instanceof String ? StringUtils.utcStringToDate((String) signedDate) : null;
        } catch (Exception e) {
            Logging.getLogger().debug("Could not read the signing date of a kept configuration", e);
            return null;
        }
    }
}

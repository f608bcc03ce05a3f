/*
 * Holds Android-specific SDK settings on top of OptionsBase: a verbosity level, a Freeze value,
 * and platform and version strings. The nested Builder collects values through chainable setters,
 * and build() passes them to the protected constructor, which forwards the shared settings to
 * OptionsBase. Building options also installs the SDK logger as a side effect, so the order in
 * which options objects are built decides which logger is active.
 */
package io.rollout.android.client;

import io.rollout.android.AndroidLogger;
import io.rollout.client.ConfigurationFetchedHandler;
import io.rollout.client.ImpressionHandler;
import io.rollout.client.NetworkConfigurationsOptions;
import io.rollout.client.OptionsBase;
import io.rollout.flags.Freeze;
import io.rollout.logging.Logger;
import io.rollout.logging.Logging;
import io.rollout.properties.DynamicPropertyRule;

import proxy.ProxyConfig;

/**
 * Use {@link Builder} to instantiate this class
 * Provides settings for customize the SDK behavior.
 */
public class RoxOptions extends OptionsBase {
    public enum VerboseLevel {
        VERBOSE_LEVEL_SILENT,
        VERBOSE_LEVEL_DEBUG
    }

    private VerboseLevel verboseLevel;

    private Freeze freeze;

    private final String platform;
    private String version;
    
    public Freeze getFreeze() {
        return freeze;
    }

    /**
     * Read by AndroidDeviceProperties, which reports "Android" when this is null.
     */
    public String getPlatform() { return platform; }

    /**
     * Read by AndroidDeviceProperties before it falls back to the installed package's version
     * name.
     */
    public String getVersion() { return version; }

    protected RoxOptions(VerboseLevel verboseLevel,
                         ConfigurationFetchedHandler configurationFetchedHandler,
                         Logger logger,
                         Freeze freeze,
                         ImpressionHandler impressionHandler,
                         String platform,
                         String version,
                         NetworkConfigurationsOptions networkConfigurationsOptions,
                         DynamicPropertyRule defaultDynamicPropertyRule,
                         ProxyConfig proxyConfig,
                         boolean disableSignatureVerification
    ) {
        // The third OptionsBase argument is always passed as null from here.
        super(configurationFetchedHandler, impressionHandler, null, networkConfigurationsOptions, defaultDynamicPropertyRule, disableSignatureVerification);


        setProxyConfig(proxyConfig);
        this.freeze = freeze;

        this.verboseLevel = verboseLevel;

        // Logging.setLogger is a static call, so a supplied logger, or else an AndroidLogger at
        // the given verbosity, replaces the logger that later Logging.getLogger() calls return.
        if (logger != null) {
            Logging.setLogger(logger);
        } else {
            Logging.setLogger(new AndroidLogger(verboseLevel));
        }

        this.platform = platform;
        this.version = version;
    }

    public static class Builder extends OptionsBase.Builder {
        /**
         * Defaults to silent, so a Builder used without withVerboseLevel yields an AndroidLogger
         * at VERBOSE_LEVEL_SILENT when no logger is set.
         */
        private VerboseLevel verboseLevel = VerboseLevel.VERBOSE_LEVEL_SILENT;
        private Freeze freeze = null;
        private DynamicPropertyRule rule;
        private boolean disableSignatureVerification;
        private ProxyConfig proxyConfig;
        private String platform;
        private String version;

        public RoxOptions build() {
            // The configuration handler, impression handler and network options are always null
            // here. No setter assigns disableSignatureVerification, so it stays false.
            return new RoxOptions(verboseLevel, null, logger, freeze, null, this.platform, version, null, this.rule, this.proxyConfig, this.disableSignatureVerification);
        }

        /**
         * Each with-method returns this so that calls can be chained before build().
         */
        public Builder withFreeze(Freeze freeze) {
            this.freeze = freeze;
            return this;
        }

        public Builder withVerboseLevel(VerboseLevel verboseLevel) {
            this.verboseLevel = verboseLevel;
            return this;
        }
    }
}

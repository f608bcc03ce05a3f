/*
 * Connects the app to the Rox feature-flag SDK. Construction registers a Container of two remote
 * flags. fetchFeatures then sets the targeting properties and calls Rox.setup. The Container turns
 * the flags into FeatureFlags with fixed values for every other field.
 */
package com.zopim.util

import android.app.Application
import android.os.Build
import com.zopim.ZopimBaseApplication
import featureflag.FeatureFlagProvider
import io.rollout.android.Rox
import io.rollout.android.client.RoxOptions
import io.rollout.flags.Freeze
import io.rollout.flags.RoxFlag
import app.support.FeatureFlags
import app.support.StringUtils
import variable.RoxVariable

class RolloutPlugin(private val application: Application) {

    class Container : FeatureFlagProvider, RoxVariable {
        /**
         * Both flags are false until Rox updates them. getFeatureFlag reads them on each call, so
         * every new FeatureFlags shows their current state.
         */
        private var appUpdateAvailable: RoxFlag = RoxFlag(false)
        private var forceUpgradeApp: RoxFlag = RoxFlag(false)
        override fun getFeatureFlag(): FeatureFlags = FeatureFlags(
            true, true, true, true, true,
            360004062894L, false,
            appUpdateAvailable.isEnabled, forceUpgradeApp.isEnabled, true
        )
    }

    companion object

    val client: Container = Container()

    init {
        // Registered once per plugin: Rox refuses a second container under the same namespace.
        Rox.register("", client)
    }

    private fun setStringProperty(key: String, value: String) {
        Rox.setCustomStringProperty(key, value)
    }

    private fun setStagingProperty() {
        // The cast throws if the application is not a ZopimBaseApplication. The property holds the
        // boolean as "true" or "false".
        setStringProperty("staging", (application as ZopimBaseApplication)
            .sessionManager.isStagingDomainEnabled().toString()
        )
    }

    fun setSubdomain(subdomain: String?) {
        // With a null subdomain the property is left as it was.
        subdomain?.let {
            setStringProperty("subdomain",
                StringUtils.HELPER.substringBefore(it, ".zendesk"))
        }
    }

    fun fetchFeatures(subdomain: String?) {
        // The container is registered (at construction) and the custom properties set before
        // Rox.setup, so setup starts with all of them known.
        val options = RoxOptions.Builder()
            .withVerboseLevel(RoxOptions.VerboseLevel.VERBOSE_LEVEL_SILENT)
            .withFreeze(Freeze.None)
            .build()

        setSubdomain(subdomain)
        setStagingProperty()

        // Set before Rox.setup, like the other properties, so setup starts with them known.
        Rox.setCustomIntegerProperty("android_sdk_version", Build.VERSION.SDK_INT)
        Rox.setCustomSemverProperty("version", "1.26.0")
        Rox.setup(application, options)
    }
}

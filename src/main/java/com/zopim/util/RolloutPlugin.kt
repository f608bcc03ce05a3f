package com.zopim.util

import android.app.Application
import android.os.Build
import com.zopim.BaseApp
import featureflag.FeatureFlagProvider
import io.rollout.android.Rox
import io.rollout.android.client.RoxOptions
import io.rollout.flags.Freeze
import io.rollout.flags.RoxFlag
import app.support.FeatureFlags
import app.support.StringUtils2

class RolloutPlugin(private val application: Application) {

    class Container : FeatureFlagProvider {
        /**
         * Both flags stay false until Rox supplies values.
         */
        private var appUpdateAvailable: RoxFlag = RoxFlag(false)
        private var forceUpgradeApp: RoxFlag = RoxFlag(false)
        /**
         * Only the two Rox flags can vary; every other value is fixed.
         */
        override fun getFeatureFlag(): FeatureFlags = FeatureFlags(
            true, true, true, true, true,
            360004062894L, false,
            appUpdateAvailable.isEnabled, forceUpgradeApp.isEnabled, true
        )
    }

    companion object

    val container: Container = Container()

    private fun setStringProperty(key: String, value: String) {
        Rox.setCustomStringProperty(key, value)
    }

    /**
     * Sent as the string "true" or "false".
     */
    private fun setStagingProperty() {
        setStringProperty("staging", (application as BaseApp)
            .sessionManager.isStaging().toString()
        )
    }

    fun setSubdomainProperty(subdomain: String?) {
        // A null subdomain leaves the property unset.
        subdomain?.let {
            setStringProperty("subdomain",
                StringUtils2.HELPER.substringBefore(it, ".zendesk"))
        }
    }

    fun initialize(subdomain: String?) {
        // The container is registered and the custom properties set before Rox.setup, so setup
        // starts with all of them known.
        Rox.register("", container)
        val options = RoxOptions.Builder()
            .withVerboseLevel(RoxOptions.VerboseLevel.VERBOSE_LEVEL_SILENT)
            .withFreeze(Freeze.None)
            .build()

        setSubdomainProperty(subdomain)
        setStagingProperty()

        Rox.setCustomIntegerProperty("android_sdk_version", Build.VERSION.SDK_INT)
        Rox.setCustomSemverProperty("version", "1.26.0")
        Rox.setup(application, options)
    }
}

/*
 * Collects device, locale, screen and app details into a string map used for reporting and for
 * targeting rules. The constructor fills the map at once through populateProperties, which writes
 * every key again on each call. getQueryStringParts repeats that refresh, while the other getters
 * read whatever the last refresh stored. Keys come from the shared PropertyType names and the
 * Android-only AndroidProperty names, and getCustomProperties republishes a subset of the same
 * values under a "rox." prefix for the rule engine. Creating an instance needs a Context that can
 * reach the content resolver, the window service and the package manager.
 */
package io.rollout.android.reporting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import io.rollout.android.client.RoxOptions;
import io.rollout.properties.CustomProperty;
import io.rollout.reporting.DeviceProperties;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AndroidDeviceProperties implements DeviceProperties {
	
	/**
	 * Keys that only this Android implementation adds; each constant's string, as returned by
	 * toString, is the map key.
	 */
	public enum AndroidProperty {
		MANUFACTURER("manufacturer"),
		OS_VER("os_version"),
		MODEL("model"),
		DEVICE_NAME("device_name"),
		SCREEN_HEIGHT("screen_height"),
		SCREEN_WIDTH("screen_width"),
		LANG("language"),
		COUNTRY("country"),
		;
				
		private final String value;
	
		private AndroidProperty(final String value) {
			this.value = value;
		}
		
		/**
		 * Returns the reporting key of this property.
		 */
		@Override
		public final String toString() {
			return value;
		}
	}
	

	/**
	 * A cached mapping from reporting params to values.
	 * This is refreshed when calling populateProperties()
	 */
	private Map<String,String> properties;
	private Context context;
	private String rolloutKey;
	/**
	 * Returned by getOriginalPlatform even when the options override the reported platform.
	 */
	private final String originalPlatform = "Android";
	private final RoxOptions options;
	/**
	 * Overwrites any earlier value for the key, so repeated refreshes keep one entry per key.
	 */
	private void setProperty(String key, String value) {
		properties.put(key, value);
	}
	/**
	 * Looks up by the PropertyType's string form, which is the same form populateProperties uses
	 * as the key.
	 */
	private String getProperty(PropertyType key) {
		return properties.get(key.toString());
	}
	private void populateProperties() {
		// A non-null platform from the options wins; otherwise "Android" is reported.
		setProperty(PropertyType.PLATFORM.toString(), options.getPlatform() != null ? options.getPlatform() : "Android");
		setProperty(PropertyType.APP_RELEASE.toString(), getAppVersion());
		setProperty(PropertyType.APP_KEY.toString(), rolloutKey);

		// Device Metrics
		setProperty(PropertyType.LANG.toString(), Locale.getDefault().getLanguage());
		// Settings.Secure.ANDROID_ID becomes the distinct id that getDistinctId returns and that
		// getCustomProperties exposes twice.
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		setProperty(PropertyType.DISTINCT_ID.toString(), androidId);

		// Screen size
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
		// getMetrics fills the passed DisplayMetrics in place; the pixel sizes are then stored as
		// decimal strings, so 1920 becomes "1920".
		defaultDisplay.getMetrics(metrics);

		setProperty(AndroidProperty.SCREEN_HEIGHT.toString(), Integer.toString(metrics.heightPixels));
		setProperty(AndroidProperty.SCREEN_WIDTH.toString(), Integer.toString(metrics.widthPixels));

		//Extract the manufacturer and model name of the phone
		setProperty(AndroidProperty.MANUFACTURER.toString(), Build.MANUFACTURER);
		setProperty(AndroidProperty.MODEL.toString(), Build.MODEL);
		// Build.PRODUCT is stored under the device_name key.
		setProperty(AndroidProperty.DEVICE_NAME.toString(), Build.PRODUCT);
		setProperty(AndroidProperty.COUNTRY.toString(), Locale.getDefault().getCountry());
		setProperty(AndroidProperty.OS_VER.toString(), Build.VERSION.RELEASE);
		// The library and API versions are fixed strings, not values read from the device.
		setProperty(PropertyType.LIB.toString(), "6.0.0");
		setProperty(PropertyType.API.toString(), "1.8.0");
	}
    /**
     * Prefers the version from the options; if that is null, it reads versionName from this app's
     * package, and a failed package lookup becomes an unchecked exception. A null result from both
     * sources is returned as an empty string.
     */
    private String getAppVersion() {
        String versionName = null;
        if(options != null) {
            versionName = options.getVersion();
        }
        if (versionName == null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException("Rox: could not get version name", e);
            }
        }

        return versionName != null ? versionName : "";
    }
	/**
	 * For example, "os_version" becomes "rox.os_version".
	 */
	private static String prefixKey(final String originalKey) {
		return "rox." + originalKey;
	}

	/**
	 * Retrieve device properties from various locations (build info, system info, ...).
	 *
	 * Note: When creating an instance it will immediately collect all
	 * properties.
	 */
	public AndroidDeviceProperties(String rolloutKey, Context context, RoxOptions options) {
	  this.context = context;
	  this.rolloutKey = rolloutKey;
      this.options = options;
	  this.properties = new HashMap<String, String>();
	  this.populateProperties();
	}
	
	@Override
	public Map<String, String> getAllProperties() {
		// Returns the live map rather than a copy, so callers see later refreshes, and any change
		// they make lands in the cache.
		return this.properties;
	}

	@Override
	public String getApiVersion() {
		return getAllProperties().get(PropertyType.API.toString());
	}
	/**
	 * Get all Android device properties as custom properties. These are prefixed for use in our rule engine.
	 */
	@Override
	public List<CustomProperty<?>> getCustomProperties() {
	    // Builds a new fixed-size list on each call from the cached values, without refreshing
	    // them first. The distinct id appears under both "rox.<key>" and "rox.internal.<key>", and
	    // the screen sizes are declared INT but passed as their stored decimal strings.
	    return Arrays.<CustomProperty<?>>asList(
	    		new CustomProperty<String>(prefixKey(AndroidProperty.OS_VER.toString()), CustomProperty.Type.SEMVER, this.properties.get(AndroidProperty.OS_VER.toString())),
	    		new CustomProperty<String>(prefixKey(PropertyType.APP_RELEASE.toString()), CustomProperty.Type.SEMVER, this.properties.get(PropertyType.APP_RELEASE.toString())),
	    		new CustomProperty<String>(prefixKey(PropertyType.DISTINCT_ID.toString()), CustomProperty.Type.STRING, this.properties.get(PropertyType.DISTINCT_ID.toString())),
	    		new CustomProperty<String>(prefixKey("internal." + PropertyType.DISTINCT_ID.toString()), CustomProperty.Type.STRING, this.properties.get(PropertyType.DISTINCT_ID.toString())),
	    		new CustomProperty<String>(prefixKey("internal." + PropertyType.LIB.toString()), CustomProperty.Type.SEMVER, this.properties.get(PropertyType.LIB.toString())),
	    		new CustomProperty<String>(prefixKey("internal." + PropertyType.API.toString()), CustomProperty.Type.SEMVER, this.properties.get(PropertyType.API.toString())),
	    		new CustomProperty<String>(prefixKey(PropertyType.PLATFORM.toString()), CustomProperty.Type.STRING, this.properties.get(PropertyType.PLATFORM.toString())),
	    		new CustomProperty<String>(prefixKey(PropertyType.LANG.toString()), CustomProperty.Type.STRING, this.properties.get(PropertyType.LANG.toString())),
	    		new CustomProperty<String>(prefixKey(AndroidProperty.SCREEN_HEIGHT.toString()), CustomProperty.Type.INT, this.properties.get(AndroidProperty.SCREEN_HEIGHT.toString())),
	    		new CustomProperty<String>(prefixKey(AndroidProperty.SCREEN_WIDTH.toString()), CustomProperty.Type.INT, this.properties.get(AndroidProperty.SCREEN_WIDTH.toString()))		);
	}

	@Override
	public String getDistinctId() {
		return this.getProperty(PropertyType.DISTINCT_ID);
	}

	@Override
	public String getLibVersion() {
		return this.getProperty(PropertyType.LIB);
	}
	
	/**
	 * Returns the platform identifier of this SDK.
	 */
	@Override
	public String getOriginalPlatform() {
		return this.originalPlatform;
	}

	@Override
	public Map<String, String> getQueryStringParts() {
		// refresh to make sure we have everything updated to the current situation.
		this.populateProperties();
		
		// The refreshed map is the same instance that getAllProperties returns.
		return this.getAllProperties();
	}

	@Override
	public String getRolloutKey() {
		return this.rolloutKey;
	}

}

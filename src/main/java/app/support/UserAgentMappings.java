/*
 * Turns free-form browser and platform strings into icon name suffixes with one lookup. It
 * lower-cases the input, scans a table of {substring, result} rows in order, and returns the
 * result of the first row whose substring the input contains. The order of rows therefore decides
 * which row wins when several match.
 */
package app.support;

import java.util.Locale;

/**
 * Maps the browser and platform names reported for a visitor (for example "Chrome 58" or
 * "Mac OS X") to the short names used in the visitor icon drawables, "vs_browser_&lt;name&gt;" and
 * "vs_os_&lt;name&gt;". Anything not recognised maps to "general".
 */
public final class UserAgentMappings {

    static final String GENERAL = "general";

    /**
     * Order matters: the first pattern found in the lower-cased name wins, so the more specific
     * names (Edge and Opera also report Chrome or Safari, mobile Safari reports Safari) come first.
     */
    private static final String[][] BROWSERS = {
            {"edge", "edge"},
            {"opera", "opera"},
            {"opr/", "opera"},
            {"firefox", "firefox"},
            {"internet explorer", "ie"},
            {"msie", "ie"},
            {"trident", "ie"},
            {"chrome", "chrome"},
            {"chromium", "chrome"},
            {"crios", "chrome"},
            {"safari", "safari"},
            {"android", "android"},
    };

    /**
     * First match wins here too: "windows phone" has to stay above "windows", or Windows Phone
     * maps to "windows".
     */
    private static final String[][] PLATFORMS = {
            {"windows phone", "windowsphone"},
            {"android", "android"},
            {"iphone", "ios"},
            {"ipad", "ios"},
            {"ipod", "ios"},
            {"ios", "ios"},
            {"mac", "mac"},
            {"os x", "mac"},
            {"windows", "windows"},
            {"blackberry", "blackberry"},
            {"cros", "chromeos"},
            {"chrome os", "chromeos"},
            {"ubuntu", "linux"},
            {"linux", "linux"},
    };

    private UserAgentMappings() {
    }

    public static String getBrowserName(String browser) {
        return lookup(BROWSERS, browser);
    }

    public static String getOsName(String platform) {
        return lookup(PLATFORMS, platform);
    }

    private static String lookup(String[][] table, String value) {
        if (value == null || value.isEmpty()) {
            return GENERAL;
        }
        // A fixed English locale keeps lower-casing independent of the device language. Under a
        // Turkish locale, "WINDOWS" would get a dotless i and miss every row.
        final String lower = value.toLowerCase(Locale.ENGLISH);
        for (String[] entry : table) {
            // Example: "Mac OS X" becomes "mac os x"; no earlier row is contained in it, so the
            // "mac" row returns "mac".
            if (lower.contains(entry[0])) {
                return entry[1];
            }
        }
        return GENERAL;
    }
}

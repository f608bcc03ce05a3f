/*
 * cleanupSubdomainString normalizes in a fixed order: trim, strip the scheme and trailing slashes
 * through removeHttpPrefixFromUrl, cut any path, drop spaces and lowercase. It then optionally
 * adds the default domain and rebuilds the result as https with exactly one trailing slash.
 */
package com.zendesk.api2.util;

import java.util.Locale;

/**
 * Turns what a user typed as their account ("acme.zendesk.com", "https://acme.zendesk.com/", with
 * a path or spaces) into the API base URL, and back into a bare host.
 */
public final class SubdomainUtil {

    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    private static final String DEFAULT_DOMAIN = ".zendesk.com";

    private SubdomainUtil() {
    }

    /**
     * The base URL "https://host/" of the account.
     *
     * @throws IllegalArgumentException when no host is left
     */
    public static String cleanupSubdomainString(String subdomain) {
        return cleanupSubdomainString(subdomain, false);
    }

    /**
     * @param appendDefaultDomain when true, a bare name without a dot ("acme") is taken as a
     *                            Zendesk subdomain ("acme.zendesk.com")
     * @throws IllegalArgumentException when no host is left
     */
    public static String cleanupSubdomainString(String subdomain, boolean appendDefaultDomain) {
        String host = removeHttpPrefixFromUrl(subdomain == null ? null : subdomain.trim());
        if (host != null) {
            int pathStart = host.indexOf('/');
            if (pathStart >= 0) {
                host = host.substring(0, pathStart);
            }
            // Only plain spaces are removed, interior ones included, so "ac me" becomes "acme".
            // Lowercasing with Locale.US stops "I" from turning into a dotless i under a Turkish
            // locale.
            host = host.replace(" ", "").toLowerCase(Locale.US);
        }
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("Invalid subdomain: " + subdomain);
        }
        // A host containing any dot is left as it is, so "acme.example" is not extended.
        if (appendDefaultDomain && host.indexOf('.') < 0) {
            host = host + DEFAULT_DOMAIN;
        }
        return HTTPS_PREFIX + host + "/";
    }

    /**
     * The URL without its http(s):// scheme and trailing slashes; null stays null.
     */
    public static String removeHttpPrefixFromUrl(String url) {
        if (url == null) {
            return null;
        }
        String result = url;
        // The scheme is matched on a lowercased copy, but the cut is taken from the original, so
        // the rest keeps its case until the caller lowercases it.
        String lower = result.toLowerCase(Locale.US);
        if (lower.startsWith(HTTPS_PREFIX)) {
            result = result.substring(HTTPS_PREFIX.length());
        } else if (lower.startsWith(HTTP_PREFIX)) {
            result = result.substring(HTTP_PREFIX.length());
        }
        // Strips every trailing slash, not just one: "a.com///" becomes "a.com".
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}

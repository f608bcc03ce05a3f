/*
 * Declares the user's identity for authentication: email, a token and a subdomain, default values,
 * and building an AuthPayload from whichever credentials are present.
 */
package app.preferences;

import chatauth.AuthPayload;

public interface UserIdentity {

    void setSubdomain(String subdomain);

    String getDefaultSubdomain();

    void setToken(String identifier);

    void setEmail(String email);

    void clearEmail();

    AuthPayload buildAuthPayload();

    AccountStorage getAccountStorage();

    String getEmail();

    boolean isIdentified();

    String getDefaultToken();
}

/*
 * Tracks how the user can authenticate and turns that into an AuthPayload. Email is persisted in
 * SharedPreferences, while token and subdomain live only in memory. buildAuthPayload prefers a
 * token-and-subdomain pair, building an SsoAuthPayload and then clearing both so the pair is used
 * once; otherwise it falls back to email plus stored password, or a stored wsid, producing an
 * EncryptedAuthPayload. Account id and the voltron flag are included only when the application's
 * feature flag enables them.
 */
package app.preferences;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import chatauth.AuthPayload;
import chatauth.EncryptedAuthPayload;
import chatauth.SsoAuthPayload;
import com.zopim.ZopimBaseApplication;
import app.support.Logger;
import app.support.LoggerFactory;
import app.support.StringUtils;

public class UserIdentityImpl implements UserIdentity {

    private static final Logger logger = LoggerFactory.getLogger(UserIdentityImpl.class);
    private final Application application;
    private final SharedPreferences preferences;
    private final AccountStorage accountStorage;
    private String email;
    /**
     * Token and subdomain are kept in memory only and are cleared after one SSO payload is built.
     */
    private String token;
    private String defaultToken;
    private String subdomain;
    private String defaultSubdomain;

    public UserIdentityImpl(Application application,
                            SharedPreferences preferences,
                            AccountStorage accountStorage) {
        this.application = application;
        this.preferences = preferences;
        this.accountStorage = accountStorage;
        email = preferences.getString("email", null);
    }

    private boolean hasTokenAndSubdomain() {
        // Only checks that the token and subdomain are present.
        return !(token == null || token.isEmpty()) && !(subdomain == null || subdomain.isEmpty());
    }

    /**
     * True when an email and a non-empty password are both present, or when a non-empty wsid is
     * present alone. Example: an email with no password and no wsid gives false.
     */
    private boolean hasEmailOrAccount() {
        StringBuilder wsid;
        StringBuilder password;
        password = StringUtils.toStringBuilder(accountStorage.getPassword());
        wsid = StringUtils.toStringBuilder(accountStorage.getWsid());

        boolean result = (email != null && !email.isEmpty() && (password != null && password.length() > 0)) ||
                (wsid != null && wsid.length() > 0);
        // Empties the local copies once the result is known.
        if (password != null) {
            password.replace(0, password.length(), "");
        }
        if (wsid != null) {
            wsid.replace(0, wsid.length(), "");
        }
        return result;
    }

    @Override
    public void setSubdomain(String subdomain) {
        logger.verbose("Setting ZendeskSubdomain [%s]", subdomain);
        this.subdomain = subdomain;
    }

    @Override
    public String getDefaultSubdomain() {
        return defaultSubdomain;
    }

    @Override
    public void setToken(String token) {
        logger.verbose("Setting ZendeskToken");
        this.token = token;
    }

    @Override
    public void setEmail(String email) {
        // An unchanged email skips the write; TextUtils.equals treats two nulls as equal.
        if (TextUtils.equals(this.email, email)) {
            return;
        }

        logger.verbose("Setting Email [%s]", email);
        this.email = email;
        // A null email passed here is stored through putString, which removes the key just as
        // clearEmail does.
        preferences.edit().putString("email", this.email).apply();
    }

    @Override
    public void clearEmail() {
        logger.debug("Removing Email");
        email = null;
        preferences.edit().remove("email").apply();
    }

    @Override
    public AuthPayload buildAuthPayload() {
        String accountId = null;
        Boolean voltron = null;
        // The cast requires the application to extend that base application class. Unless the
        // feature flag is on, accountId and voltron stay null in the payload.
        if (((ZopimBaseApplication) application).getFeatureFlags().isAccountIdEnabled()) {
            accountId = accountStorage.getAccountId();
            voltron = accountStorage.isVoltron();
        }

        // SSO takes precedence when both the token pair and stored credentials are present.
        if (hasTokenAndSubdomain()) {
            SsoAuthPayload payload = new SsoAuthPayload(
                    token,
                    subdomain,
                    "Android",
                    accountStorage.getKeyHash(),
                    accountId,
                    voltron
            );

            // Clearing after building makes the pair single-use: a second call takes the
            // email-or-wsid branch or returns null.
            clearToken();
            clearSubdomain();

            return payload;
        } else if (hasEmailOrAccount() && accountStorage != null) {
            // The password passed here is whatever AccountStorage.getPassword returns, for
            // SharedAccountStorage the encrypted form.
            return new EncryptedAuthPayload(
                    StringUtils.toStringBuilder(email),
                    StringUtils.toStringBuilder(accountStorage.getPassword()),
                    StringUtils.toStringBuilder("Android"),
                    StringUtils.toStringBuilder(accountStorage.getKeyHash()),
                    accountId,
                    voltron);
        }
        // Null when neither set of credentials is available.
        return null;
    }

    @Override
    public AccountStorage getAccountStorage() {
        return accountStorage;
    }

    @Override
    public String getEmail() {
        logger.debug("Getting Email [%s]", email);
        return email;
    }

    @Override
    public boolean isIdentified() {
        // Makes the same two checks as buildAuthPayload without consuming the token.
        return hasTokenAndSubdomain() || hasEmailOrAccount();
    }

    @Override
    public String getDefaultToken() {
        return defaultToken;
    }

    public void clearSubdomain() {
        logger.verbose("Removing ZendeskSubdomain");
        subdomain = null;
    }

    public void clearToken() {
        logger.verbose("Removing ZendeskToken");
        token = null;
    }
}

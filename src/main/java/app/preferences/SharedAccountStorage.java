/*
 * Stores account credentials in SharedPreferences. The constructor loads the wsid and the
 * save-password switch, moves any stored password into an EncryptedHolder, loads the public key
 * from preferences or a bundled asset and hands it to the Encryptor, then records the app version.
 * Passwords and wsid values are encrypted with that Encryptor before they are stored and held.
 * Account id and the is_voltron flag are read and written straight to preferences with commit.
 */
package app.preferences;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import app.support.AppUtils;
import app.support.Comparisons;
import app.support.EncryptedHolder;
import app.support.Logger;
import app.support.LoggerFactory;
import app.support.StringUtils;

public class SharedAccountStorage implements AccountStorage {

    private static final Logger logger = LoggerFactory.getLogger(SharedAccountStorage.class);
    /**
     * Both are set once in the constructor; storedAppVersion is Integer.MIN_VALUE when no version
     * was stored before.
     */
    private final int appVersion;
    private final int storedAppVersion;

    private final SharedPreferences preferences;
    private final Encryptor encryptor;

    /**
     * When false, setPassword keeps the value only in memory and leaves store_password alone.
     */
    private boolean savePassword;
    /**
     * Plain buffer, emptied and nulled by sealPassword right after each assignment when sealing
     * succeeds.
     */
    private StringBuilder password;
    /**
     * Holds the current password; getPassword prefers it over the plain buffer.
     */
    private EncryptedHolder<StringBuilder> sealedPassword;
    /**
     * After setWsid this holds the encrypted form, the same value that is stored.
     */
    private String wsid;
    private String rawPublicKey;

    public SharedAccountStorage(Application application,
                                SharedPreferences prefs,
                                Encryptor encryptor) {
        preferences = prefs;
        this.encryptor = encryptor;

        wsid = prefs.getString("wsid", null);
        // Saving the password is on by default when the switch was never stored.
        savePassword = prefs.getBoolean("SAVED_PASSWORD_KEY", true);

        if (savePassword) {
            String pwd = prefs.getString("store_password", null);
            password = StringUtils.toStringBuilder(pwd);
            // Moves the loaded value into the holder and empties the plain buffer.
            sealPassword();
        }

        rawPublicKey = prefs.getString("raw_public_key", null);

        // An absent or empty stored key falls back to the bundled asset; setRawPublicKey strips
        // the PEM markers and stores the result, so later runs read it from preferences.
        if (rawPublicKey == null || rawPublicKey.isEmpty()) {
            rawPublicKey = readPublicKeyFromAssets(application);
            setRawPublicKey(rawPublicKey);
        }

        // When the fallback ran, setRawPublicKey has already passed the key to the encryptor, so
        // this passes it a second time.
        encryptor.setPublicKey(rawPublicKey);

        storedAppVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        appVersion = AppUtils.getVersionCode(application);
        // The current version overwrites the stored one on each construction, so storedAppVersion
        // holds only the previous run's value.
        prefs.edit().putInt("appVersion", appVersion).apply();
    }

    /**
     * Reads the whole asset in 1 KB chunks and decodes it as UTF-8; any failure, including a
     * missing asset, yields null.
     */
    private String readPublicKeyFromAssets(Context context) {
        String key;
        try {
            InputStream keyStream = context.getAssets().open("android_rsa.pub");
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[1024];
            while ((nRead = keyStream.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }

            key = new String(buffer.toByteArray(), "utf-8");
        } catch (Throwable t) {
            key = null;
            logger.debugThrowable(t, "Error loading public key.");
        }

        return key;
    }

    /**
     * Wraps the password in an EncryptedHolder, then empties the buffer and drops it. If the
     * holder cannot be built, the error is logged and the buffer stays set, so getPassword falls
     * back to it.
     */
    private void sealPassword() {
        try {
            if (password != null) {
                sealedPassword = new EncryptedHolder<>(password);
                password.replace(0, password.length(), "");
                password = null;
            }
        } catch (Exception e) {
            LoggerFactory.getLogger(this.getClass()).verboseThrowable(e, "Unable to seal data");
        }
    }

    @Override
    public void removeAccountId() {
        logger.verbose("Removing Account Id");
        // commit writes synchronously, unlike the apply calls elsewhere, so the removal is
        // finished when this returns.
        preferences.edit().remove("account_id").commit();
    }

    @Override
    public void setPassword(CharSequence password) {
        // The stored and held value is the encryptor's output, not the given text:
        // setPassword("pw") stores the Base64 ciphertext, and getPassword later returns that
        // ciphertext.
        if (password != null && Comparisons.contentEquals(this.password, password)) {
            return;
        }

        if (password != null) {
            this.password = StringUtils.toStringBuilder(encryptor.encrypt(password.toString()));
        } else {
            // A null password clears both the buffer and the holder, so getPassword then returns
            // null.
            this.password = null;
            sealedPassword = null;
        }

        if (savePassword) {
            // TextUtils.isEmpty tests the argument, so null or empty input removes the stored
            // entry instead of storing one.
            if (TextUtils.isEmpty(password)) {
                preferences.edit().remove("store_password").apply();
            } else {
                preferences.edit().putString("store_password", this.password.toString()).apply();
            }
        }

        // Runs last, so the buffer is read for storage before it is emptied.
        sealPassword();
    }

    @Override
    public String getWsid() {
        return wsid;
    }

    @Override
    public void setSavePassword(boolean save) {
        // This only persists the switch; a password already stored is neither removed nor written
        // here.
        if (savePassword == save) {
            return;
        }

        savePassword = save;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("SAVED_PASSWORD_KEY", savePassword);
        editor.apply();
    }

    @Override
    public String getAccountId() {
        return preferences.getString("account_id", null);
    }

    @Override
    public void removeVoltronFlag() {
        preferences.edit().remove("is_voltron").commit();
    }

    @Override
    public boolean isPasswordSaved() {
        return savePassword;
    }

    /**
     * Strips the PEM header and footer, each matched together with its adjacent newline, leaving
     * Base64 lines that the encryptor's decoder accepts. A null key is stored as null and still
     * passed on; PublicKeyCrypto ignores it and keeps any earlier key.
     */
    @Override
    public void setRawPublicKey(String raw) {

        rawPublicKey = raw;

        if (raw != null) {
            // Example: "-----BEGIN PUBLIC KEY-----\n<base64>\n-----END PUBLIC KEY-----" becomes
            // "<base64>"; a newline after the footer would remain.
            rawPublicKey = rawPublicKey.replace("-----BEGIN PUBLIC KEY-----\n", "");
            rawPublicKey = rawPublicKey.replace("\n-----END PUBLIC KEY-----", "");
        }

        preferences.edit().putString("raw_public_key", rawPublicKey).apply();
        encryptor.setPublicKey(rawPublicKey);
    }

    @Override
    public void removeWsid() {
        logger.verbose("Removing WSID");
        wsid = null;
        preferences.edit().remove("wsid").apply();
    }

    @Override
    public Boolean isVoltron() {
        // Boxed from a primitive read that defaults to false, so never null.
        return preferences.getBoolean("is_voltron", false);
    }

    @Override
    public void setAccountId(String id) {
        logger.verbose("Setting Account Id");
        // Null is refused with a warning; clearing the id goes through removeAccountId.
        if (id == null) {
            logger.warn("Use removeAccountId() rather than setting to null, not clearing the Account Id");
            return;
        }

        preferences.edit().putString("account_id", id).commit();
    }

    @Override
    public void setWsid(String hash) {
        logger.verbose("Setting WSID");
        if (hash == null) {
            logger.warn("Use removeWsid() rather than setting to null, not clearing the WSID");
            return;
        }
        wsid = hash;
        // Stores the encrypted wsid, or null for an empty string, which putString treats as a
        // removal. The field then takes the same stored form, so getWsid returns ciphertext, or
        // null when encryption fails.
        String value = TextUtils.isEmpty(hash) ? null : encryptor.encrypt(wsid);
        preferences.edit().putString("wsid", value).apply();
        wsid = value;
    }

    @Override
    public void setVoltron(boolean isVoltron) {
        logger.verbose("Setting Voltron Account Flag");
        preferences.edit().putBoolean("is_voltron", isVoltron).commit();
    }

    @Override
    public CharSequence getPassword() {
        // Prefers the sealed holder; when it is absent or unsealing throws, this returns the plain
        // buffer, which is null after a successful seal.
        if (sealedPassword != null) {
            try {
                return sealedPassword.getValue();
            } catch (Exception e) {
                LoggerFactory.getLogger(this.getClass()).verboseThrowable(e, "Unable to get sealed data");
            }
        }

        return password;
    }

    @Override
    public String getKeyHash() {
        // Delegates to the encryptor, which returns null before any key is set.
        return encryptor.getKeyHash();
    }
}

/*
 * Declares storage for account credentials: an account id, a wsid, a password with a switch for
 * saving it, a flag read through isVoltron, and a raw public key whose hash is exposed.
 */
package app.preferences;

public interface AccountStorage {
    void removeAccountId();

    void setPassword(CharSequence password);

    String getWsid();

    void setSavePassword(boolean save);

    String getAccountId();

    void removeVoltronFlag();

    boolean isPasswordSaved();

    void setRawPublicKey(String raw);

    void removeWsid();

    Boolean isVoltron();

    void setAccountId(String id);

    void setWsid(String hash);

    void setVoltron(boolean isVoltron);

    CharSequence getPassword();

    String getKeyHash();
}

package com.zopim.model.dto;

/**
 * Transport object holding the state of the chat service connection; every field is a boxed type
 * or String, so any of them may be null until set.
 */
public class Connection implements Dto<Connection> {

    /**
     * Values compared against the status code field; they are plain strings, so a code outside
     * this set is stored as-is and matches none of them.
     */
    public static final String STATUS_CODE_EXPIRED = "SESSION_EXPIRED";
    public static final String STATUS_CODE_DECRYPTION_ERROR = "DECRYPTION_ERROR";
    public static final String STATUS_CODE_SERVER_ERROR = "SERVER_ERROR";
    public static final String STATUS_CODE_INVALID_ENCRYPTION_HASH = "INVALID_ENCRYPTION_HASH";
    public static final String STATUS_CODE_CONCURRENT = "NO_CONCURRENT";

    /**
     * Instance of the connection host.
     */
    private String mHostName;
    private String mPackage;

    /**
     * Connection WSID
     */
    private String mWsid;

    /**
     * Indicates whether connection is established.
     */
    private Boolean mIsLoggedIn;

    /**
     * Indicates whether connection setup is finished.
     */
    private Boolean mIsLoaded;

    /**
     * Boot Initialization progress
     */
    private Integer mProgress;

    /**
     * String status code
     */
    private String mStatusCode;

    /**
     * Shallow field-by-field copy; all fields are immutable Strings or boxed values, so the new
     * instance shares no mutable state with this one.
     */
    @Override
    public Connection copy() {
        final Connection connection = new Connection();
        connection.setHostName(mHostName);
        connection.setPackage(mPackage);
        connection.setIsLoaded(mIsLoaded);
        connection.setIsLoggedIn(mIsLoggedIn);
        connection.setProgress(mProgress);
        connection.setStatusCode(mStatusCode);
        connection.setWsid(mWsid);

        return connection;
    }

    /**
     * Host of the ZChat service.
     *
     * @return String host
     */
    public String getHostname() {
        return this.mHostName;
    }

    /**
     * Returns currently configured package.
     *
     * @return String package
     */
    public String getPackage() {
        return this.mPackage;
    }

    /**
     * Returns the service setup progress.
     *
     * @return Integer percentage
     */
    public Integer getProgress() {
        return this.mProgress;
    }

    /**
     * Return the status code of the connection
     *
     * @return String status code
     */
    public String getStatusCode() {
        return this.mStatusCode;
    }

    /**
     * Returns web session id.
     *
     * @return String web session id
     */
    public String getWsid() {
        return this.mWsid;
    }

    /**
     * Indicates whether data setup is finished.
     *
     * @return Boolean loaded status
     */
    public Boolean isLoaded() {
        return this.mIsLoaded;
    }

    /**
     * Indicates whether web connection is established and application is logged in.
     *
     * @return Boolean loggedIn status
     */
    public Boolean isLoggedIn() {
        return this.mIsLoggedIn;
    }

    /**
     * Host of the ZChat service.
     *
     * @param host String
     */
    public void setHostName(String host) {
        this.mHostName = host;
    }

    /**
     * Loaded status of the boot sequence.
     *
     * @param loaded Boolean
     */
    public void setIsLoaded(Boolean loaded) {
        this.mIsLoaded = loaded;
    }

    /**
     * Logged-In status of the boot sequence.
     *
     * @param loggedIn Boolean
     */
    public void setIsLoggedIn(Boolean loggedIn) {
        this.mIsLoggedIn = loggedIn;
    }

    /**
     * Application package from the configuration.
     *
     * @param packageName String
     */
    public void setPackage(String packageName) {
        this.mPackage = packageName;
    }

    /**
     * Progress of the boot sequence.
     *
     * @param progress Integer
     */
    public void setProgress(Integer progress) {
        this.mProgress = progress;
    }

    /**
     * Set the status code of the connection
     *
     * @param code String
     */
    public void setStatusCode(String code) {
        this.mStatusCode = code;
    }

    /**
     * Set web session id.
     *
     * @param wsid String
     */
    public void setWsid(String wsid) {
        this.mWsid = wsid;
    }
}

/*
 * Keeps the current connection state and turns batches of node updates into a new state, notifying
 * listeners when certain fields change. parse folds each update into a copy of the held connection
 * on the calling thread and compares the result with the held one. It then hands the dispatcher a
 * task that swaps in the copy and runs the matching listener lists, and the caller blocks until
 * that task signals a shared lock. After reset(), the next parse starts from an empty connection.
 */
package com.zopim.model.mem;

import com.zopim.model.Callback;
import com.zopim.model.ChatModel;
import com.zopim.model.ConnectionManager;
import com.zopim.model.Dispatcher;
import com.zopim.model.NodeUpdate;
import com.zopim.model.dto.Connection;

import java.util.ArrayList;
import java.util.List;

import app.support.Comparisons;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManagerImpl extends ManagerImpl implements ConnectionManager {

    /**
     * Keys carry a type suffix after the dollar sign; KEY_START has none because it names a nested
     * object that holds the package string.
     */
    private static final String KEY_HOSTNAME = "hostname$string";
    private static final String KEY_LOADED = "loaded$bool";
    private static final String KEY_LOGGED_IN = "logged_in$bool";
    private static final String KEY_PACKAGE = "package$string";
    private static final String KEY_PROGRESS = "progress$int";
    private static final String KEY_START = "start";
    private static final String KEY_STATUS_CODE = "status_code$string";
    private static final String KEY_WSID = "wsid$string";

    private Dispatcher mDispatcher;

    private Connection mConnection;
    private List<Callback<Connection>> mStatusCodeListeners;
    private List<Callback<Connection>> mLoggedInListeners;
    private List<Callback<Connection>> mLoadedListeners;

    public ConnectionManagerImpl(Dispatcher dispatcher) {
        mDispatcher = dispatcher;
        mConnection = new Connection();
        mLoggedInListeners = new ArrayList<Callback<Connection>>();
        mLoadedListeners = new ArrayList<Callback<Connection>>();
        mStatusCodeListeners = new ArrayList<Callback<Connection>>();
    }

    @Override
    public void clear() {
        // Runs only after reset(), and the flag is cleared so later parses keep building on the
        // held state.
        if (mResetDue) {
            mConnection = new Connection();
            mResetDue = false;
        }
    }

    @Override
    public Connection getConnection() {
        return mConnection;
    }

    @Override
    public void listenToLoaded(Callback<Connection> callback) {
        // A callback already present by equals is not added again, so it fires once per change.
        if (!mLoadedListeners.contains(callback)) {
            mLoadedListeners.add(callback);
        }
    }

    @Override
    public void listenToLoggedIn(Callback<Connection> callback) {
        if (!mLoggedInListeners.contains(callback)) {
            mLoggedInListeners.add(callback);
        }
    }

    @Override
    public void listenToStatusCode(Callback<Connection> callback) {
        if (!mStatusCodeListeners.contains(callback)) {
            mStatusCodeListeners.add(callback);
        }
    }

    @Override
    public void parse(List<NodeUpdate> updates, ChatModel model) throws JSONException {
        // Must run before the copy below so a pending reset makes this batch start empty; the
        // change checks then compare against that empty connection too.
        clear();

        // Updates go into a copy so getConnection never returns a half-applied batch; each update
        // builds on what earlier ones left.
        Connection workingCopy = mConnection.copy();
        for (NodeUpdate update : updates) {
            JSONObject jsonObject = update.getUpdate();
            // A null or JSON null update discards everything before it, e.g. [{hostname}, null,
            // {progress}] ends with only progress set on a fresh connection.
            if (jsonObject == null || jsonObject.equals(JSONObject.NULL)) {
                // explicit null case, so just start from scratch with connection.
                workingCopy = new Connection();
            } else {
                // Each field is read with the copy's current value passed in, so a key absent from
                // this update leaves the field as it was.
                workingCopy.setHostName(
                        jsonString(jsonObject, KEY_HOSTNAME, workingCopy.getHostname())
                );
                workingCopy.setWsid(
                        jsonString(jsonObject, KEY_WSID, workingCopy.getWsid())

                );
                workingCopy.setProgress(
                        jsonInt(jsonObject, KEY_PROGRESS, workingCopy.getProgress())
                );
                workingCopy.setStatusCode(
                        jsonString(jsonObject, KEY_STATUS_CODE, workingCopy.getStatusCode())
                );
                workingCopy.setIsLoggedIn(
                        jsonBool(jsonObject, KEY_LOGGED_IN, workingCopy.isLoggedIn())
                );
                workingCopy.setIsLoaded(
                        jsonBool(jsonObject, KEY_LOADED, workingCopy.isLoaded())
                );
                // An explicit null start clears the package; a start that is missing or not an
                // object leaves it untouched.
                if (explicitlyNull(jsonObject, KEY_START)) {
                    workingCopy.setPackage(null);
                } else {
                    // Parse the package from the start object.
                    JSONObject startObject = jsonObject.optJSONObject(KEY_START);
                    if (startObject != null) {
                        workingCopy.setPackage(
                                jsonString(startObject, KEY_PACKAGE, workingCopy.getPackage())
                        );
                    }
                }
            }
        }

        // Computed before the swap, while mConnection still holds the previous state.
        final boolean loggedInChanged = !Comparisons.equalsNullSafe(mConnection.isLoggedIn(),
                workingCopy.isLoggedIn());
        final boolean loadedChanged = !Comparisons.equalsNullSafe(mConnection.isLoaded(),
                workingCopy.isLoaded());
        final boolean statusCodeChanged = !Comparisons.equalsNullSafe(mConnection.getStatusCode(),
                workingCopy.getStatusCode());

        // A final alias is needed because workingCopy is reassigned in the loop and the anonymous
        // Runnable can capture only a final variable.
        final Connection updatedConnection = workingCopy;

        final DispatchLock lock = new DispatchLock();
        mDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                mConnection = updatedConnection;

                // Lists fire in a fixed order: logged-in, loaded, then status code. CallbackRunner
                // iterates a snapshot and catches callback errors, so dispatchCompleted below is
                // still reached.
                if (loggedInChanged) {
                    new CallbackRunner<Connection>(mLoggedInListeners, updatedConnection).run();
                }

                if (loadedChanged) {
                    new CallbackRunner<Connection>(mLoadedListeners, updatedConnection).run();
                }

                if (statusCodeChanged) {
                    new CallbackRunner<Connection>(mStatusCodeListeners, updatedConnection).run();
                }

                dispatchCompleted(lock);
            }
        });
        // Polls until dispatchCompleted clears the lock, so parse returns only after the swap and
        // notifications are done.
        waitForDispatch(lock);
    }

    @Override
    public void removeListener(Callback<?> callback) {
        mLoggedInListeners.remove(callback);
        mLoadedListeners.remove(callback);
        mStatusCodeListeners.remove(callback);
    }

}

/*
 * Tracks the active network type and notifies listeners when it changes. The constructor registers
 * an inner BroadcastReceiver on the application context, and each broadcast runs
 * updateConnectionType. That method reads ConnectivityManager's active network, maps it through
 * readType and mobileType, and stores the result in the volatile connectionType. Listeners are
 * notified only when the new value differs from the previous one. unregister() stops the
 * broadcasts once, and getConnectionType() returns the last stored value from any thread.
 */
package app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat.session.NetworkType;

/**
 * Follows the device's active network from the connectivity broadcasts and tells the listeners
 * whenever its {@link NetworkType} changes. The type is null until the first update.
 */
public class ConnectivityReceiver {

    private static final Logger logger = LoggerFactory.getLogger(ConnectivityReceiver.class);

    public interface ConnectionListener {
        void onConnectionChanged(NetworkType networkType);
    }

    /**
     * Copy-on-write, so updateConnectionType iterates a snapshot and a listener may add or remove
     * listeners during notification without ConcurrentModificationException.
     */
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile NetworkType connectionType;
    /**
     * Guarded by unregister's lock so that a second call does not unregister the receiver twice,
     * which Context.unregisterReceiver rejects with IllegalArgumentException.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateConnectionType(context);
        }
    };

    /**
     * Registration uses the application context, and unregister() does too, so the Context
     * unregistered is the one registered, whichever Context each caller passes.
     */
    public ConnectivityReceiver(Context context) {
        // The connectivity broadcast is sticky, so registering delivers the current state at once.
        context.getApplicationContext().registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    public void addListener(ConnectionListener listener) {
        // Adding the same listener twice is ignored, so it is notified once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    public NetworkType getConnectionType() {
        return connectionType;
    }

    /**
     * Stops following the network; the last known type stays readable.
     */
    public synchronized void unregister(Context context) {
        if (registered) {
            registered = false;
            context.getApplicationContext().unregisterReceiver(receiver);
        }
    }

    /**
     * Reads the active network now and notifies the listeners if its type changed.
     */
    public void updateConnectionType(Context context) {
        NetworkType type = readType(context);
        NetworkType previous = connectionType;
        // Stored before notifying, so a listener that calls getConnectionType() sees the new type.
        connectionType = type;
        // Enum identity comparison. The first update always notifies because previous starts null,
        // for example null to WIFI, while WIFI to WIFI notifies nobody.
        if (type != previous) {
            logger.debug("Network changed from %s to %s", previous, type);
            for (ConnectionListener listener : listeners) {
                listener.onConnectionChanged(type);
            }
        }
    }

    private static NetworkType readType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network and an active network that is not yet connected both count as
        // DISCONNECTED.
        if (info == null || !info.isConnected()) {
            return NetworkType.DISCONNECTED;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.WIRED;
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile networks are graded by radio subtype; for example, HSPAP maps to THREE_G,
                // LTE and NR map to FOUR_G, and unknown subtypes map to OTHER.
                return mobileType(info.getSubtype());
            default:
                // Covers every other transport type, such as Bluetooth or VPN.
                return NetworkType.OTHER;
        }
    }

    private static NetworkType mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.FOUR_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkType.THREE_G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.TWO_G;
            default:
                return NetworkType.OTHER;
        }
    }
}

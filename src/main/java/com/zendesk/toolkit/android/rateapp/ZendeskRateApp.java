/*
 * Declares the public rate-app API as abstract methods and provides the static way to obtain it.
 * Companion.getInstance creates the shared SingletonHolder on its first call, giving it a builder
 * bound to that call's context, and then returns the holder's ZendeskRateAppCore cast to
 * ZendeskRateApp. The static getInstance only forwards to the Companion.
 */
package com.zendesk.toolkit.android.rateapp;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.zendesk.toolkit.android.rateapp.core.ZendeskRateAppCore;
import com.zendesk.toolkit.android.rateapp.dialog.RateAppDialogConfig;
import com.zendesk.toolkit.android.rateapp.listener.OnRateAppDialogListener;
import com.zendesk.toolkit.android.rateapp.util.SingletonHolder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class ZendeskRateApp {


    /**
     * Static and shared by every caller; it stays null until the first getInstance call.
     */
    private static SingletonHolder<ZendeskRateAppCore> holder;

    /**
     * Calendar field and amount of it (the period after the start date in which the dialog may be
     * shown), and minimum transactions that must be reached before the dialog may be shown.
     */
    public abstract void init(int calendarField,
                              int interval,
                              int minTransactions);

    public abstract void reInitParams(
            int calendarField,
            int interval,
            int minTransactions
    );

    public abstract int getUserTransactionCount();

    public abstract void incrementUserTransaction(int numberOfTransactions);

    public abstract boolean isRateAppSuccessfullySubmitted();

    public abstract boolean isRateAppSuccessfullyShown();

    public abstract void rateAppSuccessfullySubmitted();

    public abstract boolean showRateAppDialog(
            FragmentManager fragmentManager,
            RateAppDialogConfig config,
            OnRateAppDialogListener onRateAppDialogListener

    );

    public abstract void changeRateAppDialogState(
            FragmentManager fragmentManager,
            RateAppDialogConfig config
    );

    /**
     * Static forwarder so callers can write ZendeskRateApp.getInstance(context) without going
     * through Companion.
     */
    public static final ZendeskRateApp getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {

        }

        /**
         * Public constructor taking a marker argument; the Companion field above uses it, passing
         * null, and it simply delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final ZendeskRateApp getInstance(Context context) {
            // A null context fails here with an exception naming the parameter, before the holder
            // is touched.
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Only the first call creates the holder, so only that call's context reaches the
            // builder; contexts passed on later calls are checked for null but otherwise unused.
            if (holder == null) {
                holder = new SingletonHolder<>(new ZendeskRateApp$Companion$getInstance$1(context));
            }
            return (ZendeskRateApp) holder.getInstance();
        }
    }



}

/*
 * Decides which in-product message to show after each Remote Config fetch, and keeps each type's
 * show history in private SharedPreferences. configFetched walks the types in a fixed priority
 * order and stops at the first one presented, so at most one message is handled per fetch. Each
 * type's history is its last-shown time, its show count and the message key last shown, and a new
 * message key clears it. The manager also throttles fetching through a persisted last-fetch time.
 */
package com.zendesk.android.remoteconfig.ipm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zendesk.android.remoteconfig.RemoteConfig;

public class IpmManager implements RemoteConfig.ConfigConsumer {
	private static final String IPM = "ZD_IPM";
	private static final String LAST_SHOWN_SUFFIX = "_ls";
	private static final String COUNT_SUFFIX = "_c";
	private static final String KEY_SUFFIX = "_k";
	private static final String LAST_FETCH = "LF";
	/**
	 * 10 * 60 * 1000 = 600,000 ms between fetches unless setFetchInterval changes it.
	 */
	private static final long DEFAULT_FETCH_INTERVAL = 10 * 60 * 1000; // 10 minutes

	private final SharedPreferences mSharedPrefs;
	private final IpmPresenter mHandler;

	private long mLastFetch;
	private long mFetchInterval;

	public IpmManager(Context context, IpmPresenter handler) {
		mHandler = handler;
		mSharedPrefs = context.getSharedPreferences(IPM, Context.MODE_PRIVATE);
		mLastFetch = mSharedPrefs.getLong(LAST_FETCH, 0);
		setFetchInterval(DEFAULT_FETCH_INTERVAL);
	}

	private int count(IpmType ipm) {
		return mSharedPrefs.getInt(countKey(ipm), 0);
	}

	private String countKey(IpmType ipmType) {
		return ipmType.getKey() + COUNT_SUFFIX;
	}

	private boolean isDue(Ipm ipm) {
		String msgKey = msgKey(ipm.getType());
		// A changed message key means a new message, so its history is wiped. apply updates the
		// in-memory prefs at once, so the count and last-shown reads below already see zeros.
		if (msgKey != null && !msgKey.equals(ipm.getMsgKey())) {
			reset(ipm.getType());
		}

		long current = System.currentTimeMillis();
		if (ipm.getLatestTime() != Ipm.UNLIMITED_DURATION && ipm.getLatestTime() < current) {
			return false;
		}

		if (ipm.getCount() != Ipm.UNLIMITED_MAX_SHOWS && count(ipm.getType()) >= ipm.getCount()) {
			return false;
		}

		// A type never shown reads as 0, so with the default 86,400,000 ms frequency its first
		// show is due right away.
		return lastShown(ipm.getType()) + ipm.getFrequency() < current;
	}

	private long lastShown(IpmType ipmType) {
		return mSharedPrefs.getLong(lastShownKey(ipmType), 0);
	}

	private String lastShownKey(IpmType ipmType) {
		return ipmType.getKey() + LAST_SHOWN_SUFFIX;
	}

	private String msgKey(IpmType ipm) {
		return mSharedPrefs.getString(msgKeyKey(ipm), null);
	}

	private String msgKeyKey(IpmType ipmType) {
		return ipmType.getKey() + KEY_SUFFIX;
	}

	@Override
	public void configFetched(FirebaseRemoteConfig firebaseRemoteConfig, Activity activity) {
		mLastFetch = System.currentTimeMillis();
		mSharedPrefs.edit().putLong(LAST_FETCH, mLastFetch).apply();

		if (presentIpm(new Ipm(IpmType.DISCONTINUED, firebaseRemoteConfig), activity)) {
			return;
		}
		if (presentIpm(new Ipm(IpmType.DISRUPTION, firebaseRemoteConfig), activity)) {
			return;
		}
		if (presentIpm(new Ipm(IpmType.MAINTENANCE, firebaseRemoteConfig), activity)) {
			return;
		}
		if (presentIpm(new Ipm(IpmType.DEPRECATION, firebaseRemoteConfig), activity)) {
			return;
		}
		if (presentIpm(new Ipm(IpmType.CUSTOM, firebaseRemoteConfig), activity)) {
			return;
		}
		presentIpm(new Ipm(IpmType.UPDATE, firebaseRemoteConfig), activity);
	}

	public boolean isDiscontinued() {
		// True once a DISCONTINUED message has been shown and not reset since.
		return(mSharedPrefs.contains(lastShownKey(IpmType.DISCONTINUED)));
	}

	public boolean presentIpm(Ipm ipm, Activity activity) {
		if (ipm.isReset()) {
			reset(ipm.getType());
			return false;
		}

		IpmPresenter handler = mHandler;
		if (shouldPresent(ipm) && handler != null) {
			if (!activity.isFinishing()) {// don't show if finishing
				handler.presentIpm(ipm, activity);
				setShown(ipm);
			}
			// Returns true even when the activity is finishing and nothing is shown, which still
			// stops configFetched from trying lower-priority types.
			return true;
		} else {
			return false;
		}
	}

	public void reset(IpmType ipm) {
		mSharedPrefs.edit()
			.remove(lastShownKey(ipm))
			.remove(countKey(ipm))
			.remove(msgKeyKey(ipm))
			.apply();
	}

	public void setFetchInterval(long fetchInterval) {
		mFetchInterval = fetchInterval;
	}

	/**
	 * The count increases by one each time, and the message key of the shown message is stored.
	 */
	void setShown(Ipm ipm) {
		String countKey = countKey(ipm.getType());
		long ls = System.currentTimeMillis();
		int count = mSharedPrefs.getInt(countKey, 0) + 1;
		mSharedPrefs.edit().putLong(lastShownKey(ipm.getType()), ls).putString(msgKeyKey(ipm.getType()), ipm.getMsgKey()).apply();
		mSharedPrefs.edit().putInt(countKey, count).apply();
	}

	@Override
	public boolean shouldFetch() {
		// Example: a last fetch at 1,000,000 with the 600,000 default becomes due once the clock
		// passes 1,600,000, and a fresh install starts at 0, so it is due at once.
		return mLastFetch + mFetchInterval < System.currentTimeMillis();
	}

	boolean shouldPresent(Ipm ipm) {
		switch (ipm.getType()) {
			case DISCONTINUED:// Discontinued ignores freq/count/time
				return true;
		}
		return isDue(ipm);
	}
}

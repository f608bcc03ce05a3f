/*
 * Wraps Firebase Remote Config so that registered consumers decide whether a fetch is needed and
 * then receive the activated config. init creates and configures the Firebase instance on a
 * background thread. Until that thread has set the field, fetch only logs and does nothing. A
 * fetch runs when any consumer reports shouldFetch. On success the config is activated, and each
 * consumer that is still due gets configFetched with the activity that was passed to fetch.
 */
package com.zendesk.android.remoteconfig;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;

public class RemoteConfig {
	private static final String TAG = "RemoteConfig";

	/**
	 * 12 * 60 * 60 * 1000 = 43,200,000 ms; fetch takes the cache expiration in seconds.
	 */
	private static final long FETCH_CACHE = 12 * 60 * 60 * 1000; // 12 hours

	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	private final List<ConfigConsumer> mConsumers = new ArrayList<>();

	/**
	 * Duplicates are ignored, judged by the consumer's equals, so each consumer appears once in
	 * the list.
	 */
	public void addFetchConsumer(ConfigConsumer configConsumer) {
		if (!mConsumers.contains(configConsumer)) {
			mConsumers.add(configConsumer);
		}
	}

	public void fetch(Activity activity) {
		// With no consumer due, the fetch is skipped but consumers are still notified once init
		// has finished.
		if (!shouldFetch()) {
			//ensure all is initialized
			if (mFirebaseRemoteConfig != null) {
				notifyConsumers(activity);
			}
			return;
		}

		if (mFirebaseRemoteConfig != null) {
			mFirebaseRemoteConfig.fetch(FETCH_CACHE / 1000).addOnCompleteListener(new CompletionListener(activity));
		} else {
			Log.w(TAG, "Fetch requested but remote config init not yet complete");
		}
	}

	public RemoteConfig init(final boolean debug) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
				FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
				if (debug) {
					// In debug, a zero minimum interval lets every fetch go to the server rather
					// than the cached values.
					builder.setMinimumFetchIntervalInSeconds(0);
				}
				FirebaseRemoteConfigSettings configSettings = builder.build();
				mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
			}
		}).start();

		return this;
	}

	public void removeFetchConsumer(ConfigConsumer configConsumer) {
		mConsumers.remove(configConsumer);
	}

	private void notifyConsumers(final Activity activity) {
		mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
			@Override
			public void onComplete(Task<Boolean> task) {
				// shouldFetch is asked again here, so a consumer that stopped being due between
				// fetch and activation is skipped.
				for (ConfigConsumer consumer : mConsumers) {
					if (consumer.shouldFetch()) {
						consumer.configFetched(mFirebaseRemoteConfig, activity);
					}
				}
			}
		});
	}

	private boolean shouldFetch() {
		for (ConfigConsumer consumer : mConsumers) {
			if (consumer.shouldFetch()) {
				return true;
			}
		}
		return false;
	}

	private class CompletionListener implements OnCompleteListener<Void> {
		private final Activity mActivity;

		private CompletionListener(Activity activity) {
			mActivity = activity;
		}

		@Override
		public void onComplete(Task<Void> task) {
			// Consumers are notified only after a successful fetch; a failure is logged, and they
			// hear nothing until a later fetch call.
			if (task.isSuccessful()) {
				notifyConsumers(mActivity);
			} else {
				Log.w(TAG, "Firebase RemoteConfig fetch fail");
			}
		}
	}

	public interface ConfigConsumer {
		void configFetched(FirebaseRemoteConfig firebaseRemoteConfig, Activity activity);

		boolean shouldFetch();
	}
}

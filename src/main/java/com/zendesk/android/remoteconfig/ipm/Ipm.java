/*
 * Parses one in-product message definition, stored as a JSON string in Remote Config under its
 * IpmType key, into display limits, links, free-form params and named custom messages. A missing
 * or near-empty value marks the message as reset, so the caller clears its stored history.
 * Otherwise each absent field falls back to a default. IpmManager compares these limits against
 * its stored show history.
 */
package com.zendesk.android.remoteconfig.ipm;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Ipm {
	private static final String TAG = "Ipm";

	private static final String KEY_LATEST_TIME = "latest_time";
	private static final String KEY_COUNT = "count";
	private static final String KEY_BLOCK = "block";
	private static final String KEY_FREQ = "frequency";
	private static final String KEY_MSG_KEY = "msg_key";
	private static final String KEY_PRIMARY_LINK = "primary_link";
	private static final String KEY_SECONDARY_LINK = "secondary_link";
	public static final String KEY_SCHEDULED_FROM = "from";
	public static final String KEY_SCHEDULED_TO = "to";
	private static final String KEY_PARAMS = "params";
	private static final String KEY_MESSAGES = "messages";

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, the gap between shows when the JSON has no frequency.
	 */
	private static final long DEFAULT_FREQUENCY = 24 * 60 * 60 * 1000; //one day

	/**
	 * Use in cases where you do not want to limit how many times the IPM is shown
	 */
	public static final int UNLIMITED_MAX_SHOWS = -1;
	/**
	 * Use in cases where you do not want an IPM to expire
	 */
	public static final int UNLIMITED_DURATION = -1;

	/**
	 * True when the config held no usable JSON; the other fields then keep their Java defaults (0,
	 * false, null).
	 */
	private final boolean mReset;
	private final IpmType mType;
	private long mLatestTime;
	private int mCount;
	private boolean mBlock;
	private long mFrequency;
	private String mMsgKey;
	private String mPrimaryLink;
	private String mSecondaryLink;
	private Map<String, String> mParams;
	private Map<String, CustomMessage> mMessages;

	public Ipm(IpmType ipm, FirebaseRemoteConfig remoteConfig) {
		String ipmJson = remoteConfig.getString(ipm.getKey());

		// A value of two characters or fewer, such as "{}", carries no fields and is treated as
		// absent.
		if (ipmJson == null || ipmJson.length() <= 2) {
			mType = ipm;
			mReset = true;
			return;
		} else {
			mReset = false;
		}

		mType = ipm;

		try {
			JSONObject json = new JSONObject(ipmJson);

			// latest_time is a cutoff timestamp in ms, where -1 means the message never expires; a
			// count of -1 means shows are unlimited.
			mLatestTime = json.optLong(KEY_LATEST_TIME, UNLIMITED_DURATION);
			mCount = json.optInt(KEY_COUNT, UNLIMITED_MAX_SHOWS);
			mBlock = json.optBoolean(KEY_BLOCK, false);
			mFrequency = json.optLong(KEY_FREQ, DEFAULT_FREQUENCY);
			// optString gives an empty string for a missing key, so these three fields are not
			// null once the JSON itself has parsed.
			mMsgKey = json.optString(KEY_MSG_KEY);
			mPrimaryLink = json.optString(KEY_PRIMARY_LINK);
			mSecondaryLink = json.optString(KEY_SECONDARY_LINK);

			JSONObject params = json.optJSONObject(KEY_PARAMS);
			// mParams and mMessages stay null, not empty, when the object is missing or empty, so
			// callers must check for null.
			if (params != null && params.length() > 0) {
				Iterator<String> paramsIterator = params.keys();
				mParams = new HashMap<>();

				while (paramsIterator.hasNext()) {
					String key = paramsIterator.next();
					mParams.put(key, params.getString(key));
				}
			}

			JSONObject messages = json.optJSONObject(KEY_MESSAGES);
			if (messages != null && messages.length() > 0) {
				Iterator<String> messagesIterator = messages.keys();
				mMessages = new HashMap<>();

				while (messagesIterator.hasNext()) {
					String key = messagesIterator.next();
					// Each entry must itself be a JSON object; one that is not throws and ends the
					// loop.
					mMessages.put(key, new CustomMessage(messages.getJSONObject(key)));
				}
			}
		} catch (JSONException e) {
			// Fields read before the failing step keep their values, and the rest keep their Java
			// defaults.
			Log.w(TAG, "Error parsing IPM", e);
		}
	}

	public int getCount() {
		return mCount;
	}

	public long getFrequency() {
		return mFrequency;
	}

	public long getLatestTime() {
		return mLatestTime;
	}

	public Map<String, CustomMessage> getMessages() {
		return mMessages;
	}

	public String getMsgKey() {
		return mMsgKey;
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	public String getPrimaryLink() {
		return mPrimaryLink;
	}

	public String getSecondaryLink() {
		return mSecondaryLink;
	}

	public IpmType getType() {
		return mType;
	}

	public boolean isBlock() {
		return mBlock;
	}

	public boolean isReset() {
		return mReset;
	}

	public static class CustomMessage {
		private static final String KEY_TITLE = "title";
		private static final String KEY_BODY = "body";
		private static final String KEY_PRIMARY_TITLE = "primary";
		private static final String KEY_SECONDARY_TITLE = "secondary";

		private final String mTitle;
		private final String mBody;
		private final String mPrimaryTitle;
		private final String mSecondaryTitle;

		/**
		 * Missing text fields become empty strings rather than null.
		 */
		private CustomMessage(JSONObject message) {
			mTitle = message.optString(KEY_TITLE);
			mBody = message.optString(KEY_BODY);
			mPrimaryTitle = message.optString(KEY_PRIMARY_TITLE);
			mSecondaryTitle = message.optString(KEY_SECONDARY_TITLE);
		}

		public String getBody() {
			return mBody;
		}

		public String getPrimary() {
			return mPrimaryTitle;
		}

		public String getSecondary() {
			return mSecondaryTitle;
		}

		public String getTitle() {
			return mTitle;
		}
	}
}

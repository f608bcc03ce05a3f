package com.zopim.model;

import chat.connection.PendingRequest;

import org.json.JSONObject;

/**
 * A server response, returned upon sending a request to the server,
 * indicating status of delivery of that request.
 *
 */
public class ServerResponse {
	private static final int VAL_FORBIDDEN = 403;
	private static final String VAL_OK_STRING = "ok";
	private static final String VAL_FAILED_STRING = "failed";

	// Json keys in the response.
	private static final String KEY_MESSAGE_ID = "__messageID";
	private static final String KEY_STATUS = "__status";
	private static final String KEY_STATUS_CODE = "__statusCode";
	private static final String KEY_CHANNEL = "channel";
	private static final String KEY_VISITOR_NICK = "visitor_nick";
	
	private final long mMessageId;
	private final Status mStatus;
	private final StatusCode mStatusCode;
	private final String mChannel;
	private final String mVisitorNick;

	/**
	 * Missing keys fall back to the opt defaults. The message ID becomes 0, the status code
	 * becomes UNKNOWN, and the channel and nick become empty strings.
	 */
	public ServerResponse(final JSONObject response) {
		long messageId = response.optLong(KEY_MESSAGE_ID);
		// optString returns "" rather than null for a missing key, so a missing status maps to
		// FAILED, not OK.
		Status status = Status.enumForApiString(response.optString(KEY_STATUS));
		StatusCode statusCode = StatusCode.enumForApiCode(response.optInt(KEY_STATUS_CODE));
		
		this.mMessageId = messageId; 
		this.mStatus = status;
		this.mStatusCode = statusCode;
		
		mChannel = response.optString(KEY_CHANNEL);		
		mVisitorNick = response.optString(KEY_VISITOR_NICK);
	}

	/**
	 * Constructs a response based on the given request, that the response is for, an
	 * status, status code, and optional channel info.
	 * 
	 * @param request to which the response is.
	 * @param status of the response
	 * @param statusCode of the response, e.g. "403"
	 * @param channel for the chat that is received on, if any.
	 */
	public ServerResponse(final PendingRequest request,  
			final Status status, final StatusCode statusCode, final String channel, final String visitorNick) {
		// Only the message ID is taken from the request, so a TIMEOUT response can be matched to
		// its request.
		long messageId = request.getId();
		
		this.mMessageId = messageId; 
		this.mStatus = status;
		this.mStatusCode = statusCode;
		this.mChannel = channel;		
		this.mVisitorNick = visitorNick;
	}

	/**
	 * Leaves the channel and visitor nick null, unlike the JSON constructor.
	 */
	public ServerResponse(final PendingRequest request, Status status, StatusCode statusCode) {
		this(request, status, statusCode, null, null);
	}

	/**
	 * Returns true if the other is a Response, with the same
	 * (a) message ID
	 * (b) status
	 * (c) status code.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof ServerResponse)) {
			return false;
		}
		final ServerResponse other = (ServerResponse) o;
		// Channel and visitor nick are left out, so two responses differing only in those are
		// still equal.
		return mMessageId == other.getMessageId() 
				&& mStatus == other.getStatus() 
				&& mStatusCode == other.getStatusCode();
	}

	/**
	 * @return the mChannel
	 */
	public String getChannel() {
		return mChannel;
	}

	/**
	 * @return the mMessageId
	 */
	public long getMessageId() {
		return mMessageId;
	}

	/**
	 * @return the mStatus
	 */
	public Status getStatus() {
		return mStatus;
	}

	/**
	 * @return the mStatusCode
	 */
	public StatusCode getStatusCode() {
		return mStatusCode;
	}

	/**
	 * @return the mVisitorNick
	 */
	public String getVisitorNick() {
		return mVisitorNick;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit ID into an int by XORing its high and low halves, which is consistent
		// with equals.
		result = prime * result + (int) (mMessageId ^ (mMessageId >>> 32));
		result = prime * result
				+ ((mStatus == null) ? 0 : mStatus.hashCode());
		result = prime * result
				+ ((mStatusCode == null) ? 0 : mStatusCode.hashCode());
		return result;
	}

	/**
	 * 
	 * @return true if the response represents a status with denied permission
	 *         to view the status.
	 */
	public boolean permissionRefused() {
		// Requires both FAILED and a 403 code, so a TIMEOUT or an OK with 403 does not count.
		return mStatus == Status.FAILED && mStatusCode == StatusCode.FORBIDDEN;
	}

	@Override
	public String toString() {
		return "ServerResponse [mMessageId=" + mMessageId + ", mStatus="
				+ mStatus + ", mStatusCode=" + mStatusCode + "]";
	}

	public enum Status {
		OK(VAL_OK_STRING),
		FAILED(VAL_FAILED_STRING),
		/** a request that timed out **/
		TIMEOUT(null);
		
		private final String mApiString; 
		
		private Status(String apiString) {
			this.mApiString = apiString;
		}
		
		/**
		 * Any string other than "ok", including an empty one, maps to FAILED.
		 */
		private static Status enumForApiString(String statusString) {
			Status ret = null;
			if (statusString == null) {
				ret = OK; 
			} else if (statusString.equals(OK.mApiString)) {
				ret = OK;
			} else {
				ret = FAILED;
			}
			return ret;
		}
	}
	
	public enum StatusCode {
		FORBIDDEN(VAL_FORBIDDEN),
		UNKNOWN(0);
		
		private final int mApiVal; 
		
		private StatusCode(int apiVal) {
			this.mApiVal = apiVal;
		}
		
		/**
		 * Every code other than 403 collapses to UNKNOWN, so codes such as 500 cannot be told
		 * apart.
		 */
		private static StatusCode enumForApiCode(int code) {
			StatusCode ret = null;
			if (code == FORBIDDEN.mApiVal) {
				ret = FORBIDDEN;
			} else {
				ret = UNKNOWN;
			}
			return ret;
		}
	}

	public interface ResponseListener {
		
		/** Called every time a response comes from the server to the client. 
		 * 
		 * @param response
		 */
		public void responseReceived(ServerResponse response);
	}
}

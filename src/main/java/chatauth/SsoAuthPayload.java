/*
 * Builds the JSON for an sso login from a token and subdomain, or for a cookie reconnect when a
 * wsid is supplied. Every field is fixed at construction except the token, which clear() sets to
 * null, after which isReady is false. equals and hashCode use referrer, subdomain and token,
 * equals also compares the sha1 prefix, and accountId and voltron affect neither.
 */
package chatauth;

import com.zopim.model.AgentStatus;

import app.support.Comparisons;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoAuthPayload implements AuthPayload {
	private final String referrer;
	private String token;
	private final String subdomain;
	private final String sha1Prefix;
	private final String accountId;
	private final Boolean voltron;

	public SsoAuthPayload(final String token, final String subdomain, final String referrer, final String sha1,
			final String accountId, final Boolean voltron) {
		this.token = token;
		this.subdomain = subdomain;
		this.referrer = referrer;
		this.accountId = accountId;
		this.voltron = voltron;
		// The sha1 is cut to its first seven characters, so a ten-character abcdef0123 becomes
		// abcdef0, while null or shorter values are kept unchanged.
		String substring = sha1;
		if (sha1 != null) {
			substring = sha1;
			if (sha1.length() > 7) {
				substring = sha1.substring(0, 7);
			}
		}
		this.sha1Prefix = substring;
	}

	@Override
	public final void clear() {
		this.token = null;
	}

	@Override
	public final String toJson(final String wsid, final String regId, final AgentStatus agentStatus) {
		final JSONObject jsonObject = new JSONObject();
		try {
			// status, referrer and a present sha1 are written whichever login type follows.
			jsonObject.put("status", agentStatus.getApiValue());
			jsonObject.put("referrer", this.referrer);
			if (this.sha1Prefix != null) {
				jsonObject.put("sha1", this.sha1Prefix);
			}
			// When wsid passes isNullOrEmpty, type sso carries token and subdomain; otherwise type
			// cookie carries only the wsid.
			if (Comparisons.isNullOrEmpty(wsid)) {
				jsonObject.put("__type", "sso");
				jsonObject.put("token", this.token);
				jsonObject.put("subdomain", this.subdomain);
			} else {
				jsonObject.put("__type", "cookie");
				jsonObject.put("wsid", wsid);
			}
			if (!Comparisons.isNullOrEmpty(regId)) {
				jsonObject.put("regid", regId);
			}
			if (!Comparisons.isNullOrEmpty(this.accountId)) {
				jsonObject.put("account_id", this.accountId);
			}
			if (this.voltron != null) {
				jsonObject.put("is_voltron", this.voltron);
			}
		}
		catch (JSONException ex) {
			// A JSONException is printed, not rethrown, and the partly filled object is still
			// serialised.
			ex.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	public boolean isReady() {
		// sha1Prefix, accountId and voltron are optional and do not affect readiness.
		return this.token != null && this.subdomain != null && this.referrer != null;
	}

	@Override
	public boolean equals(final Object o) {
		boolean result = true;
		if (this == o) {
			result = true;
		} else {
			if (o == null) {
				return false;
			}
			if (this.getClass() != o.getClass()) {
				return false;
			}
			final SsoAuthPayload ssoAuthPayload = (SsoAuthPayload) o;
			// Each field is compared null-safely: two nulls match, while one null against a value
			// does not.
			if (this.referrer == null) {
				if (ssoAuthPayload.referrer != null) {
					return false;
				}
			} else if (!this.referrer.equals(ssoAuthPayload.referrer)) {
				return false;
			}
			if (this.subdomain == null) {
				if (ssoAuthPayload.subdomain != null) {
					return false;
				}
			} else if (!this.subdomain.equals(ssoAuthPayload.subdomain)) {
				return false;
			}
			if (this.token == null) {
				if (ssoAuthPayload.token != null) {
					return false;
				}
			} else if (!this.token.equals(ssoAuthPayload.token)) {
				return false;
			}
			if (this.sha1Prefix == null) {
				if (ssoAuthPayload.sha1Prefix != null) {
					result = false;
				}
				return result;
			}
			if (!this.sha1Prefix.equals(ssoAuthPayload.sha1Prefix)) {
				return false;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int referrerHash;
		if (this.referrer == null) {
			referrerHash = 0;
		} else {
			referrerHash = this.referrer.hashCode();
		}
		int subdomainHash;
		if (this.subdomain == null) {
			subdomainHash = 0;
		} else {
			subdomainHash = this.subdomain.hashCode();
		}
		int tokenHash;
		if (this.token == null) {
			tokenHash = 0;
		} else {
			tokenHash = this.token.hashCode();
		}
		// This works out to (r+31)*961 + s*31 + t; with all three fields null it returns 31*31*31
		// = 29791.
		return ((referrerHash + prime) * prime + subdomainHash) * prime + tokenHash;
	}
}

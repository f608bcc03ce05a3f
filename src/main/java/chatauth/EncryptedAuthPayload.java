/*
 * Keeps login credentials inside an EncryptedHolder and reads them back to build the JSON for a
 * full login or a cookie reconnect. decrypt, called by toJson and equals, puts a plain
 * CredentialBuffer into the buffer field, and it stays there until clear() drops it. isReady and
 * hashCode read that field, so their results depend on whether a decrypt has happened since the
 * last clear.
 */
package chatauth;

import com.zopim.model.AgentStatus;

import app.support.Comparisons;
import app.support.EncryptedHolder;
import app.support.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedAuthPayload implements AuthPayload {
	private EncryptedHolder<CredentialBuffer> encrypted;
	private CredentialBuffer buffer;
	private String accountId;
	private Boolean voltron;

	public EncryptedAuthPayload(final StringBuilder email, final StringBuilder password, final StringBuilder referrer,
			final StringBuilder sha1, final String accountId, final Boolean voltron) {
		try {
			this.buffer = new CredentialBuffer(email, password, referrer, sha1);
			this.encrypted = new EncryptedHolder<>(this.buffer);
			// Only the encrypted copy is kept; the plain buffer is wiped.
			this.buffer.clear();
			// Clearing the buffer also emptied the StringBuilders passed to this constructor,
			// since the buffer holds them directly.
			this.buffer = null;
			this.accountId = accountId;
			this.voltron = voltron;
		}
		catch (Exception ex) {
			// The exception is logged, not rethrown, so a failed construction leaves accountId and
			// voltron unset.
			LoggerFactory.getLogger(EncryptedAuthPayload.class).errorThrowable(ex, "Encryption failed");
		}
	}

	private CredentialBuffer decrypt() {
		try {
			this.buffer = this.encrypted.getValue();
		}
		catch (Exception ex) {
			LoggerFactory.getLogger(EncryptedAuthPayload.class).errorThrowable(ex, "Decryption failed");
		}
		return this.buffer;
	}

	@Override
	public final void clear() {
		if (this.buffer != null) {
			this.buffer.clear();
			this.buffer = null;
		}
	}

	@Override
	public final String toJson(final String wsid, final String regId, final AgentStatus agentStatus) {
		this.buffer = this.decrypt();
		final JSONObject jsonObject = new JSONObject();
		try {
			// When wsid passes isNullOrEmpty, email and password are sent with type login;
			// otherwise only the wsid is sent, with type cookie.
			if (Comparisons.isNullOrEmpty(wsid)) {
				jsonObject.put("__type", "login");
				jsonObject.put("email", this.buffer.email);
				jsonObject.put("password", this.buffer.password);
			} else {
				jsonObject.put("__type", "cookie");
				jsonObject.put("wsid", wsid);
			}
			// status and referrer are written in both cases; the keys after them appear only when
			// their value is present.
			jsonObject.put("status", agentStatus.getApiValue());
			jsonObject.put("referrer", this.buffer.referrer);
			if (this.buffer.sha1Prefix != null) {
				jsonObject.put("sha1", this.buffer.sha1Prefix);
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
			// A JSONException is logged and the keys added so far are still serialised and
			// returned.
			LoggerFactory.getLogger(EncryptedAuthPayload.class).errorThrowable(ex, "JSONException occured");
		}
		return jsonObject.toString();
	}

	@Override
	public boolean isReady() {
		return this.buffer != null && this.buffer.isComplete();
	}

	@Override
	public boolean equals(final Object obj) {
		// Only email, password and referrer decide equality; accountId and voltron are ignored,
		// and both objects are left holding decrypted buffers.
		return obj instanceof EncryptedAuthPayload && this.decrypt().equals(((EncryptedAuthPayload) obj).decrypt());
	}

	@Override
	public int hashCode() {
		int bufferHash = 0;
		if (this.buffer != null) {
			bufferHash = this.buffer.hashCode();
		}
		return 31 + bufferHash;
	}
}

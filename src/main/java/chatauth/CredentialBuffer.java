/*
 * Holds the email, password, referrer and a short sha1 prefix as mutable StringBuilders, so
 * clear() can blank their contents in place rather than drop the references. Equality and
 * isComplete look only at email, password and referrer.
 */
package chatauth;

import java.io.Serializable;

import app.support.Comparisons;

public class CredentialBuffer implements Serializable {
	StringBuilder email;
	StringBuilder password;
	StringBuilder referrer;
	StringBuilder sha1Prefix;

	public CredentialBuffer(final StringBuilder email, final StringBuilder password, final StringBuilder referrer,
			final StringBuilder sha1Prefix) {
		this.sha1Prefix = null;
		// The fields keep the caller's own StringBuilder objects, not copies, so clear() also
		// empties the builders the caller passed in; a sha1 of seven characters or fewer is shared
		// the same way, while a longer one is copied into a fresh builder.
		this.email = email;
		this.password = password;
		this.referrer = referrer;
		this.sha1Prefix = new StringBuilder();
		// Longer values are cut to their first 7 characters; shorter ones are kept as given.
		if (sha1Prefix != null && sha1Prefix.length() > 7) {
			this.sha1Prefix.append(sha1Prefix, 0, 7);
		} else {
			this.sha1Prefix = sha1Prefix;
		}
	}

	/**
	 * An empty but non-null builder still counts as present, and sha1Prefix is not required.
	 */
	public boolean isComplete() {
		return this.email != null && this.password != null && this.referrer != null;
	}

	/**
	 * Null fields are skipped; afterwards the builders still exist but hold empty text, so
	 * isComplete can remain true.
	 */
	public void clear() {
		if (this.email != null) {
			this.email.delete(0, this.email.length());
		}
		if (this.referrer != null) {
			this.referrer.delete(0, this.referrer.length());
		}
		if (this.password != null) {
			this.password.delete(0, this.password.length());
		}
		if (this.sha1Prefix != null) {
			this.sha1Prefix.delete(0, this.sha1Prefix.length());
		}
	}

	@Override
	public boolean equals(final Object obj) {
		// Fields are compared with Comparisons.contentEquals, and sha1Prefix plays no part in
		// equality.
		return this == obj || (obj instanceof CredentialBuffer && Comparisons.contentEquals(this.email, ((CredentialBuffer) obj).email) && Comparisons.contentEquals(this.password, ((CredentialBuffer) obj).password) && Comparisons.contentEquals(this.referrer, ((CredentialBuffer) obj).referrer));
	}

	@Override
	public int hashCode() {
		final CharSequence email = this.email;
		int referrerHash = 0;
		int emailHash;
		if (email == null) {
			emailHash = 0;
		} else {
			emailHash = email.hashCode();
		}
		final CharSequence password = this.password;
		int passwordHash;
		if (password == null) {
			passwordHash = 0;
		} else {
			passwordHash = password.hashCode();
		}
		final CharSequence referrer = this.referrer;
		if (referrer != null) {
			referrerHash = referrer.hashCode();
		}
		return (emailHash + 31) * 31 * 31 + passwordHash * 31 + referrerHash;
	}
}

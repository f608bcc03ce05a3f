/*
 * Packs a flow result into intent extras and reads it back out. The builders put the result type,
 * and optionally an application token, into a fresh result intent, then nest that intent under one
 * extra of the caller's callback intent. The extractors accept either that wrapping intent or a
 * bare result intent, because they check for the nested extra first. Builders throw
 * IllegalArgumentException on a null type or a null target, while extractors return null for a
 * null intent.
 */
package com.zendesk.toolkit.android.signin.flow;

import android.content.Intent;

import com.zendesk.toolkit.android.signin.ApplicationToken;
import com.zendesk.toolkit.android.signin.AuthenticationResultType;

final class AuthenticationResultIntentMapper {

    private static final String KEY_RESULT_INTENT = "toolkitResultIntent";
    private static final String KEY_APPLICATION_TOKEN = "applicationToken";
    private static final String KEY_AUTHENTICATION_RESULT_TYPE = "authenticationResultType";

    private AuthenticationResultIntentMapper() {
    }

    static Intent buildResultIntent(Intent targetIntent, AuthenticationResultType resultType) {
        // The target intent is changed in place and returned, with the result intent nested inside
        // it.
        return wrapResultIntent(targetIntent, buildResultIntent(resultType));
    }

    static Intent buildResultIntent(Intent targetIntent, AuthenticationResultType resultType, ApplicationToken applicationToken) {
        return wrapResultIntent(targetIntent, buildResultIntent(resultType, applicationToken));
    }

    static Intent buildResultIntent(AuthenticationResultType resultType) {
        if (resultType == null) {
            throw new IllegalArgumentException("AuthenticationResultType cannot be null");
        }

        final Intent intent = new Intent();
        // The enum is stored as a serializable extra, which is why the extractor reads it back
        // with getSerializableExtra.
        intent.putExtra(KEY_AUTHENTICATION_RESULT_TYPE, resultType);
        return intent;
    }

    static Intent buildResultIntent(AuthenticationResultType resultType, ApplicationToken applicationToken) {
        final Intent intent = buildResultIntent(resultType);

        // Without a token only the type is stored, so extracting the token later gives null.
        if (applicationToken == null) {
            return intent;
        }

        intent.putExtra(KEY_APPLICATION_TOKEN, applicationToken);

        return intent;
    }

    static ApplicationToken extractApplicationTokenFromIntent(Intent containerIntent) {
        if (containerIntent == null) {
            return null;
        }

        // A callback intent built by this class holds the result under the nested key and is
        // unwrapped here. Any other intent is read as the result intent itself.
        final Intent targetIntent = containerIntent.hasExtra(KEY_RESULT_INTENT) ? containerIntent.getParcelableExtra(KEY_RESULT_INTENT) : containerIntent;
        return (ApplicationToken) targetIntent.getSerializableExtra(KEY_APPLICATION_TOKEN);
    }

    static AuthenticationResultType extractAuthenticationResultTypeFromIntent(Intent containerIntent) {
        if (containerIntent == null) {
            return null;
        }

        final Intent targetIntent = containerIntent.hasExtra(KEY_RESULT_INTENT) ? containerIntent.getParcelableExtra(KEY_RESULT_INTENT) : containerIntent;
        return (AuthenticationResultType) targetIntent.getSerializableExtra(KEY_AUTHENTICATION_RESULT_TYPE);
    }

    private static Intent wrapResultIntent(Intent targetIntent, Intent resultIntent) {
        if (targetIntent == null) {
            throw new IllegalArgumentException("Container intent cannot be null");
        }

        // The caller's intent object is returned rather than a copy, so repeated calls reuse and
        // overwrite this same extra.
        targetIntent.putExtra(KEY_RESULT_INTENT, resultIntent);
        return targetIntent;
    }
}

/*
 * Builds the fragment for each sign-up screen through its factory; the personal-information screen
 * receives the CredentialsResult from the first step.
 */
package com.zendesk.toolkit.android.signin.flow.signup;

public final class SignUpRouter {

    public static final SignUpRouter INSTANCE = new SignUpRouter();

    private SignUpRouter() {
    }

    public final CredentialsFragment credentials() {
        return CredentialsFragment.Companion.newInstance();
    }

    public final PersonalInformationFragment personalInformation(final CredentialsResult credentialsResult) {
        return PersonalInformationFragment.Companion.newInstance(credentialsResult);
    }
}

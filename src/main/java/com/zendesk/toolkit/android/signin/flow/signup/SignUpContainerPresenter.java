/*
 * Decides which sign-up screen the container shows: the credentials screen once at creation if
 * none is present, then the personal-information screen carrying the entered credentials.
 */
package com.zendesk.toolkit.android.signin.flow.signup;

public final class SignUpContainerPresenter {

    private final SignUpContainerView view;

    public SignUpContainerPresenter(final SignUpContainerView view) {
        this.view = view;

        if (!view.hasFragment()) {
            view.show(SignUpRouter.INSTANCE.credentials());
        }
    }

    public final void onCredentialsFragmentCompleted(final CredentialsResult credentialsResult) {
        view.show(SignUpRouter.INSTANCE.personalInformation(credentialsResult));
    }
}

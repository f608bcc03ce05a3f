/*
 * Splits the account picker into three roles: an interactor that reaches the auth layer, a
 * presenter that holds the flow logic, and a view that renders integer states.
 * AccountPickerActivity plays both the view and the interactor, and AccountPickerPresenter is the
 * presenter.
 */
package com.zendesk.toolkit.android.signin.flow;

import com.zendesk.toolkit.android.signin.AppConfiguration;
import com.zendesk.toolkit.android.signin.ApplicationToken;
import com.zendesk.toolkit.android.signin.UserProfile;
import com.zendesk.toolkit.android.signin.ZendeskAccount;

import rx.Observable;

interface AccountPickerContract {

    interface AccountInteractor {

        void authenticateNewAccount();

        /**
         * Emits an application token for the given configuration; the presenter checks isValid on
         * the emitted token.
         */
        Observable<ApplicationToken> exchangeApplicationToken(AppConfiguration appConfiguration);

        ZendeskAccount getCurrentAuthenticatedAccount();

        Observable<UserProfile> loadUserProfile();

        void notifyTokenRevoked();

        void signOut();

    }

    interface AccountPickerPresenter {

        void confirmSignOut();

        void init();

        void showPrivacyPolicy();

        void signInUsingCurrentAccount();

        void signInUsingNewAccount();

        void signOut();

        void tryAgain();

    }

    interface AccountPickerView {

        /**
         * The state values are distinct codes that the shown code uses only as switch labels, so
         * their numeric order carries no meaning.
         */
        int STATE_ACCOUNT_REMOVED = 600;

        /**
         * The only state whose rendering reads the Throwable passed to showViewStateOrError.
         */
        int STATE_CUSTOM_ERROR = 411;

        int STATE_ERROR = 400;

        int STATE_EXCHANGING_TOKEN = 200;

        int STATE_SUCCESSFUL_VALIDATION = 300;

        int STATE_TOKEN_REVOKED = 500;

        int STATE_VALIDATING_TOKEN = 100;

        void dismiss();

        void showDialogForSigningOut();

        void showPrivacyPolicy();

        void showViewState(int state, ZendeskAccount account, UserProfile userProfile);

        void showViewStateOrError(int state, ZendeskAccount account, UserProfile userProfile, Throwable error);
    }

}

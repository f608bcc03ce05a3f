/*
 * Contract for the personal-information screen: its input and click streams feed
 * PersonalInformationPresenter, which pushes back the combined view state and each signup result.
 */
package com.zendesk.toolkit.android.signin.flow.signup;

import com.zendesk.toolkit.android.signin.SignupResult;

import rx.Observable;

public interface PersonalInformationView {

    Observable<String> nameChanges();

    Observable<String> phoneNumberChanges();

    Observable<String> subdomainChanges();

    Observable<PersonalInformation> createAccountClicks();

    void setViewState(PersonalInformationViewState viewState);

    void setSignupResult(SignupResult result);
}

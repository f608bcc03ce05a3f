/*
 * Collects a subdomain and asks the presenter to look up its sign-in options. Text changes in the
 * input field arrive through call and enable the next button only for non-empty text. The button,
 * or the keyboard's next action while the button is enabled, starts the lookup, and the presenter
 * reports back through showLoading and showLookUpErrorMessage. The host context must implement
 * SubdomainLookupListener, which onAttach checks before onCreateView casts it into the presenter;
 * optional arguments can preset the subdomain suffix and text.
 */
package com.zendesk.toolkit.android.signin.flow;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zendesk.toolkit.android.signin.AuthenticationOptionResultType;
import com.zendesk.toolkit.android.signin.R;
import com.zendesk.toolkit.android.signin.widgets.SpinnerButton;
import com.zendesk.toolkit.android.signin.widgets.SubdomainInputField;
import com.zendesk.util.StringUtils;

import rx.functions.Action1;

import rx.Subscription;

public class SubdomainLookupFragment extends BaseFragment
        implements SubdomainLookupContract.LookupView, View.OnClickListener, TextView.OnEditorActionListener,
        Action1<CharSequence> {

    private SubdomainLookupContract.LookupPresenter presenter;

    private SpinnerButton nextButton;

    private SubdomainInputField subdomainField;

    private Subscription subdomainSubscription;

    private void initPresenter() {
        // The cast relies on the check in onAttach; this runs at the end of onCreateView, so the
        // widgets the presenter's view calls use are already set.
        this.presenter = new SubdomainLookupPresenter(this, (SubdomainLookupListener) getContext());
    }

    public static SubdomainLookupFragment newInstance(Bundle args) {
        final SubdomainLookupFragment fragment = new SubdomainLookupFragment();
        // With null args the fragment has no arguments, so onCreateView applies no overrides.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void onKeyboardNextAction() {
        // Applies the same rule as the button to the keyboard path, so an empty field never starts
        // a lookup.
        if (nextButton.isEnabled()) {
            presenter.onSubdomainLookup();
        }
    }

    private void updateNextButtonState(String subdomain) {
        // Any error from an earlier lookup is cleared as soon as there is text again; emptying the
        // field keeps the error and disables the button.
        if (StringUtils.hasLength(subdomain)) {
            subdomainField.hideErrorMessage();
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    // called when the subdomain text changes
    @Override
    public void call(CharSequence text) {
        updateNextButtonState(text.toString());
    }

    @Override
    public String getInputSubdomain() {
        return subdomainField.getInputSubdomain();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof SubdomainLookupListener)) {
            // Fails at attach time so that the cast in initPresenter cannot fail later.
            throw new RuntimeException(context.toString() + " must implement SubdomainLookupListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Only the privacy button and the next button register this listener, so any other id is
        // the next button.
        if (view.getId() == R.id.btn_privacy_policy) {
            presenter.onPrivacyPolicyButtonClicked();
        } else {
            presenter.onSubdomainLookup();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.toolkit_android_signin_fragment_subdomain_lookup, container, false);

        view.findViewById(R.id.btn_privacy_policy).setOnClickListener(this);

        nextButton = view.findViewById(R.id.btn_subdomain_next);
        // Stays disabled until the text stream reports a non-empty value.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);

        subdomainField = view.findViewById(R.id.subdomain_input_field);
        subdomainField.setOnEditorActionListener(this);
        // Subscribed before the argument overrides are applied, and kept until onDestroy.
        subdomainSubscription = subdomainField.getTextChangesObservable().subscribe(this);

        if (subdomainField != null && getArguments() != null) {
            // Each key is checked on its own, so a suffix can be overridden without a subdomain
            // and the other way round.
            if (getArguments().containsKey(AuthenticationActivity.KEY_TOOLKIT_SUBDOMAIN_SUFFIX_OVERRIDE)) {
                final String subdomainSuffix = getArguments().getString(AuthenticationActivity.KEY_TOOLKIT_SUBDOMAIN_SUFFIX_OVERRIDE);
                subdomainField.setSubdomainSuffix(subdomainSuffix);
            }
            if (getArguments().containsKey(AuthenticationActivity.KEY_TOOLKIT_SUBDOMAIN_OVERRIDE)) {
                final String subdomain = getArguments().getString(AuthenticationActivity.KEY_TOOLKIT_SUBDOMAIN_OVERRIDE);
                subdomainField.setSubdomainText(subdomain);
            }
        }

        initPresenter();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null when onCreateView never ran.
        if (subdomainSubscription != null) {
            subdomainSubscription.unsubscribe();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the next action is consumed; returning false for any other action leaves it to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            onKeyboardNextAction();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldResizeScreenOnKeyboardVisible() {
        return true;
    }

    @Override
    public boolean shouldShowTheKeyboardWhenAttached() {
        return true;
    }

    @Override
    public void showLoading(boolean show) {
        nextButton.showSpinner(show);
        // Loading also highlights the suffix, and the presenter undoes both by calling this with
        // false.
        subdomainField.highlightSubdomainSuffix(show);
    }

    @Override
    public void showLookUpErrorMessage(AuthenticationOptionResultType type) {
        int errorMessage;
        // SUBDOMAIN_NOT_FOUND, for example, picks the not-found message, while ERROR, which the
        // presenter sends when the request fails, and any other unlisted type get the generic
        // message.
        switch (type) {
            case ACCESS_FORBIDDEN:
                errorMessage = R.string.toolkit_android_signin_error_message_contact_administrator;
                break;
            case IP_REJECTED:
                errorMessage = R.string.toolkit_android_signin_error_message_login_ip_restrictions_enabled;
                break;
            case MOBILE_ACCESS_BLOCKED:
                errorMessage = R.string.toolkit_android_signin_error_message_access_blocked;
                break;
            case SUPPORT_PRODUCT_INACTIVE:
                errorMessage = R.string.toolkit_android_signin_error_message_support_product_inactive;
                break;
            case SUBDOMAIN_NOT_FOUND:
                errorMessage = R.string.toolkit_android_signin_error_message_subdomain_not_found;
                break;
            case INVALID_SUBDOMAIN:
                errorMessage = R.string.toolkit_android_signin_error_message_enter_valid_subdomain;
                break;
            default:
                errorMessage = R.string.toolkit_android_signin_error_message_generic;
                break;
        }
        subdomainField.showErrorMessage(errorMessage);
    }

    @Override
    public void showPrivacyPolicy() {
        PrivacyPolicyActivity.show(getContext());
    }
}

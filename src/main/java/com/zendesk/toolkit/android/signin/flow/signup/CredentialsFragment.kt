/*
 * Collects a work email, a password and a marketing consent choice during sign-up. onCreateView
 * binds the fields, builds the text-change streams, wires the Next button and then attaches a
 * presenter built with the host context as its CredentialsListener. The presenter reads input
 * through emailChanges and passwordChanges and answers through setNextEnabled and the show/hide
 * invalid methods. A Next click passes the current texts and the checkbox state to the presenter.
 */
package com.zendesk.toolkit.android.signin.flow.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding.widget.textChanges
import com.zendesk.toolkit.android.signin.BaseActivity
import com.zendesk.toolkit.android.signin.R
import com.zendesk.toolkit.android.signin.flow.BaseFragment
import com.zendesk.toolkit.android.signin.widgets.SpinnerButton

import rx.Observable

internal class CredentialsFragment : BaseFragment(), CredentialsView {

    private lateinit var emailField: EditText
    private lateinit var emailTextInputLayout: TextInputLayout
    private lateinit var passwordField: EditText
    private lateinit var passwordTextInputLayout: TextInputLayout
    private lateinit var nextButton: SpinnerButton
    private lateinit var marketingAgreementCheckBox: CheckBox
    private lateinit var presenter: CredentialsPresenter

    // Skip the initial text emitted on subscription
    private lateinit var emailTextChanges: Observable<CharSequence>
    /**
     * share() lets several subscribers use one text-change stream without each adding its own
     * watcher. It is set in onCreateView because the field exists only after the view is created.
     */
    private lateinit var passwordTextChanges: Observable<CharSequence>

    companion object {
        fun newInstance(): CredentialsFragment {
            return CredentialsFragment()
        }
    }

    override fun shouldResizeScreenOnKeyboardVisible(): Boolean {
        return true
    }

    override fun shouldShowTheKeyboardWhenAttached(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.toolkit_android_signup_credentials, container, false)

        emailField = view.findViewById(R.id.email)
        emailTextInputLayout = view.findViewById(R.id.text_input_layout_email)
        passwordField = view.findViewById(R.id.password)
        passwordTextInputLayout = view.findViewById(R.id.text_input_layout_password)
        nextButton = view.findViewById(R.id.next)
        marketingAgreementCheckBox = view.findViewById(R.id.marketing_agreement)

        // Both streams are created before attachView below, so they are ready if the presenter
        // subscribes when it is attached.
        emailTextChanges = emailField.textChanges().skip(1).share()
        passwordTextChanges = passwordField.textChanges().skip(1).share()

        // The keyboard's Next action on the password field hides the keyboard and is consumed by
        // returning true. Any other action returns false and keeps its default handling.
        passwordField.setOnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_NEXT) {
                false
            } else {
                (activity as BaseActivity).hideKeyboard()

                true
            }
        }

        nextButton.setOnClickListener { onNextClicked() }

        // The host must implement CredentialsListener, otherwise the cast fails here when the view
        // is created.
        presenter = CredentialsPresenter(context as CredentialsListener)
        // Attached only after the fields, streams and click listener are set, so the presenter
        // sees a fully wired view.
        presenter.attachView(this)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    private fun onNextClicked() {
        // Reads the fields directly at click time rather than the latest values from the streams.
        presenter.onNextClicked(emailField.text.toString(), passwordField.text.toString(), marketingAgreementCheckBox.isChecked)
    }

    override fun emailChanges(): Observable<CharSequence> {
        return emailTextChanges
    }

    override fun passwordChanges(): Observable<CharSequence> {
        return passwordTextChanges
    }

    override fun setNextEnabled(enabled: Boolean) {
        nextButton.isEnabled = enabled
    }

    override fun showInvalidEmail() {
        // Setting an error shows it and turns error display back on after a hide method has turned
        // it off.
        emailTextInputLayout.error = getString(R.string.toolkit_android_signin_signup_incorrect_email)
    }

    override fun hideInvalidEmail() {
        // Turning error display off removes the message shown by showInvalidEmail.
        emailTextInputLayout.isErrorEnabled = false
    }

    override fun showInvalidPassword() {
        passwordTextInputLayout.error = getString(R.string.toolkit_android_signin_signup_incorrect_password)
    }

    override fun hideInvalidPassword() {
        passwordTextInputLayout.isErrorEnabled = false
    }
}

/*
 * Shows the sign-up personal information form (full name, phone number, subdomain) and serves as
 * the PersonalInformationView for a presenter. onCreateView binds the views, builds the
 * text-change streams, wires the button to a click subject, creates the presenter from the
 * fragment arguments and the host context, and then attaches it. onDestroy detaches it. The
 * presenter drives the screen through setViewState and setSignupResult, which toggle the button,
 * the spinner, the subdomain error and the error toast.
 */
package com.zendesk.toolkit.android.signin.flow.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import com.jakewharton.rxbinding.widget.RxTextView
import com.zendesk.toolkit.android.signin.R
import com.zendesk.toolkit.android.signin.SignupListenerFactory
import com.zendesk.toolkit.android.signin.SignupPayloadFactory
import com.zendesk.toolkit.android.signin.SignupResult
import com.zendesk.toolkit.android.signin.flow.BaseFragment
import com.zendesk.toolkit.android.signin.fromArgsSerializable
import com.zendesk.toolkit.android.signin.widgets.SpinnerButton
import com.zendesk.toolkit.android.signin.widgets.SubdomainInputField
import com.zendesk.toolkit.android.signin.withArgs
import rx.Observable
import rx.subjects.PublishSubject

internal class PersonalInformationFragment : BaseFragment(), PersonalInformationView {

    /**
     * Relays create-account taps from the click listener set in onCreateView. As a PublishSubject
     * it delivers each tap only to observers already subscribed when the tap happens.
     */
    private val createAccountClicks = PublishSubject.create<Unit>()

    /**
     * Created and attached in onCreateView, detached in onDestroy.
     */
    private lateinit var presenter: PersonalInformationPresenter

    private lateinit var fullName: EditText
    private lateinit var phoneNumber: EditText
    private lateinit var subdomainInputField: SubdomainInputField
    private lateinit var createAccount: SpinnerButton

    /**
     * Rebuilt in onCreateView for each new view, once the view fields are assigned.
     */
    private lateinit var nameChanges: Observable<String>

    private lateinit var phoneNumberChanges: Observable<String>

    private lateinit var subdomainChanges: Observable<String>

    override fun shouldResizeScreenOnKeyboardVisible(): Boolean = true
    override fun shouldShowTheKeyboardWhenAttached(): Boolean = true

    /**
     * Each tap is mapped to a PersonalInformation read from the fields at that moment. The values
     * are therefore whatever is typed when the button is pressed, not when the presenter
     * subscribed.
     */
    override fun createAccountClicks(): Observable<PersonalInformation> =
            createAccountClicks
                    .asObservable()
                    .map {
                        PersonalInformation(fullName = fullName.text.toString(),
                                phoneNumber = phoneNumber.text.toString(),
                                subdomain = subdomainInputField.subdomainText.toString())
                    }

    override fun nameChanges(): Observable<String> = nameChanges
    override fun phoneNumberChanges(): Observable<String> = phoneNumberChanges
    override fun subdomainChanges(): Observable<String> = subdomainChanges

    /**
     * Success hands control to the presenter. Failure stops the spinner and shows a long error
     * toast. Loading starts the spinner on the create-account button.
     */
    override fun setSignupResult(result: SignupResult) {
        when (result) {
            SignupResult.Success -> presenter.onAccountCreated()
            is SignupResult.Failure -> {
                createAccount.showSpinner(false)
                Toast.makeText(context, R.string.toolkit_android_signin_signup_create_account_error, Toast.LENGTH_LONG).show()
            }
            SignupResult.Loading -> createAccount.showSpinner(true)
        }
    }

    override fun setViewState(state: PersonalInformationViewState) {
        createAccount.isEnabled = state.createAccountButtonEnabled
        // Every new view state also stops the spinner, so a state pushed while a signup is loading
        // hides the loading indicator.
        createAccount.showSpinner(false)

        when (state.subdomainState) {
            // Available, empty and cleared subdomains show no error. The other three results each
            // show their own message.
            ValidationResult.AVAILABLE,
            ValidationResult.EMPTY,
            ValidationResult.CLEAR_VALIDATION -> subdomainInputField.hideErrorMessage()
            ValidationResult.TAKEN -> subdomainInputField.showErrorMessage(R.string.toolkit_android_signin_signup_subdomain_taken)
            ValidationResult.INVALID -> subdomainInputField.showErrorMessage(R.string.toolkit_android_signin_signup_subdomain_invalid)
            ValidationResult.ERROR -> subdomainInputField.showErrorMessage(R.string.toolkit_android_signin_signup_subdomain_error)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.toolkit_android_signup_personal_information, container, false).apply {

                fullName = findViewById(R.id.full_name)
                phoneNumber = findViewById(R.id.phone_number)
                subdomainInputField = findViewById(R.id.subdomain_input_field)
                createAccount = findViewById(R.id.create_account)

                // RxTextView emits the current text on subscription, and skip(1) drops it. share()
                // lets several subscribers use one text watcher, and map turns each CharSequence
                // into a String.
                nameChanges = RxTextView.textChanges(fullName)
                        .skip(1) // Don't trigger validation on view creation
                        .share()
                        .map { it.toString() }

                phoneNumberChanges = RxTextView.textChanges(phoneNumber)
                        .skip(1) // Don't trigger validation on view creation
                        .share()
                        .map { it.toString() }

                subdomainChanges = subdomainInputField.textChangesObservable
                        .skip(1) // Don't trigger validation on view creation
                        .share()
                        .map { it.toString() }

                // Puts the cursor in the full-name field when the form appears.
                fullName.requestFocus()
                createAccount.setOnClickListener { createAccountClicks.onNext(Unit) }

                // The host context must implement AccountCreatedListener, and the arguments must
                // hold a CredentialsResult under CREDENTIALS_RESULT_TAG, as newInstance sets up.
                // Otherwise the casts throw.
                presenter = PersonalInformationPresenter(
                        this@PersonalInformationFragment.context as AccountCreatedListener,
                        fromArgsSerializable(CREDENTIALS_RESULT_TAG) as CredentialsResult,
                        SignupPayloadFactory.getInstance(),
                        SignupApiClient.INSTANCE,
                        SubdomainValidator(SignupApiClient.INSTANCE),
                        SignupListenerFactory.signupListener)

                // Attach only after every lateinit view is assigned, because the streams read
                // those views.
                presenter.attachView(this@PersonalInformationFragment)
            }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call made in onCreateView.
        presenter.detachView()
    }

    companion object {
        private const val CREDENTIALS_RESULT_TAG = "PersonalInformationFragment_credentials"

        /**
         * Use this factory so the arguments carry the CredentialsResult that the presenter is
         * built from.
         */
        fun newInstance(credentialsResult: CredentialsResult): PersonalInformationFragment =
                PersonalInformationFragment().withArgs { putSerializable(CREDENTIALS_RESULT_TAG, credentialsResult) }
    }
}

/*
 * Shows a sign-in screen for one external provider (Google, Office 365 or an SSO provider), with
 * an optional button to sign in with credentials instead. newInstance stores the subdomain and
 * authentication option in the arguments, and onCreateView reads them back to build the presenter.
 * onCreateView also inflates the button container and keeps the remaining stubs. The show…Variant
 * methods of the view contract then fill those stubs and wire clicks, and onClick routes clicks by
 * tag to the presenter. A NavigationIssueLogger exists only when the dependency provider yields an
 * error logger, and it records clicks, errors, resume and pause.
 */
package com.zendesk.toolkit.android.signin.flow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView

import com.zendesk.toolkit.android.signin.AuthenticationOption
import com.zendesk.toolkit.android.signin.R
import com.zendesk.toolkit.android.signin.ZendeskAuth
import com.zendesk.toolkit.android.signin.ZendeskAuthExtKt
import com.zendesk.toolkit.android.signin.widgets.AccessibilityHelper

internal class OAuthRedirectFragment : BaseFragment(),
        AuthenticationInteraction.AuthenticationStep,
        OAuthRedirectContract.OAuthView,
        View.OnClickListener {

    internal companion object {

        /**
         * Argument keys written in newInstance and read back in initPresenter, so the two must
         * stay identical.
         */
        private const val KEY_SUBDOMAIN = "keySubdomain"
        private const val KEY_AUTHENTICATION_OPTION = "keyAuthenticationOption"

        /**
         * Set on the inflated provider button so onClick can tell it apart from the email button,
         * which gets no tag here.
         */
        private const val TAG_OAUTH_PROVIDER_BUTTON = "oauthProvider"
        /**
         * Looked up inside the inflated provider info layout to find the label that is announced
         * for accessibility.
         */
        private const val TAG_OAUTH__MAIN_LABEL = "oauth_main_label"

        @JvmStatic
        fun newInstance(subdomain: String, authenticationOption: AuthenticationOption): OAuthRedirectFragment {
            // A blank value such as "  " fails here with IllegalArgumentException before any
            // fragment is built.
            require(subdomain.isNotBlank()) { "Subdomain cannot be empty" }

            val fragment = OAuthRedirectFragment()

            val arguments = Bundle()

            arguments.putString(KEY_SUBDOMAIN, subdomain)
            // Stored as Serializable, and initPresenter casts it back to AuthenticationOption.
            arguments.putSerializable(KEY_AUTHENTICATION_OPTION, authenticationOption)

            fragment.arguments = arguments

            return fragment
        }
    }

    private lateinit var progressBar: View
    /**
     * A ViewStub can be inflated only once, so each show…Variant call and the email button
     * inflation can happen at most once per created view.
     */
    private lateinit var btnSignEmail: ViewStub
    private lateinit var btnSignOAuthProvider: ViewStub
    private lateinit var oAuthProviderInfo: ViewStub

    private lateinit var presenter: OAuthRedirectContract.OAuthPresenter

    /**
     * Stays null when no error logger is provided, which is why every call on it uses ?.
     */
    private var navigationIssueLogger: NavigationIssueLogger? = null

    override fun shouldResizeScreenOnKeyboardVisible(): Boolean {
        return false
    }

    override fun shouldShowTheKeyboardWhenAttached(): Boolean {
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checked here so that a wrong host fails at attach time, since initPresenter later casts
        // the context to this type.
        require(context is AuthenticationInteraction.ActionListener) {
            "${context.javaClass.simpleName} must implement AuthenticationInteraction.ActionListener"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val errorLogger = ZendeskAuthExtKt.getDependencyProvider(ZendeskAuth.getInstance()).provideErrorLogger()
        navigationIssueLogger = errorLogger?.let { NavigationIssueLogger(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.toolkit_android_signin_fragment_oauth_redirect, container, false)
        progressBar = view.findViewById<View>(R.id.oauth_progress_bar)!!

        // Selective inflation
        val stubForButtonContainer: ViewStub = view.findViewById<ViewStub>(R.id.button_container)!!
        // The container is inflated at once because the email and provider button stubs live
        // inside it, so they must be found on the inflated view.
        val viewInflatedButtonStub: View = stubForButtonContainer.inflate()

        btnSignEmail = viewInflatedButtonStub.findViewById<ViewStub>(R.id.btn_use_credentials)!!
        // Unlike the button stubs, the provider info stub is found on the root view.
        oAuthProviderInfo = view.findViewById<ViewStub>(R.id.oauth_provider_info_container)!!
        btnSignOAuthProvider = viewInflatedButtonStub.findViewById<ViewStub>(R.id.oauth_provider_btn_container)!!
        // Runs last so that every lateinit stub is already assigned if the presenter calls into
        // the view.
        initPresenter()

        return view
    }

    /**
     * Each variant pairs an info layout with a matching button layout, and the flag decides
     * whether the credentials button also appears.
     */
    override fun showGoogleSignInVariant(showEmailSignInButton: Boolean) {
        inflateOAuthProviderInfo(R.layout.toolkit_android_signin_view_google_login_option)
        inflateButtons(R.layout.toolkit_android_signin_button_sign_in_google, showEmailSignInButton)
    }

    override fun showOffice365SignInVariant(showEmailSignInButton: Boolean) {
        inflateOAuthProviderInfo(R.layout.toolkit_android_signin_view_office365_login_option)
        inflateButtons(R.layout.toolkit_android_signin_button_sign_in_office_365, showEmailSignInButton)
    }

    override fun showSsoProviderVariant(showEmailSignInButton: Boolean) {
        inflateOAuthProviderInfo(R.layout.toolkit_android_signin_view_sso_provider_login_option)
        inflateButtons(R.layout.toolkit_android_signin_button_sign_in_sso, showEmailSignInButton)
    }

    private fun inflateOAuthProviderInfo(layoutId: Int) {
        // The layout must be set before inflate, because inflate uses whatever resource the stub
        // holds at that moment.
        oAuthProviderInfo.setLayoutResource(layoutId)
        val inflatedView = oAuthProviderInfo.inflate()
        readProviderInfoUsingAccessibilityServices(inflatedView)
    }

    private fun readProviderInfoUsingAccessibilityServices(inflatedView: View) {
        // The safe cast means that a missing label, or one that is not a TextView, is silently not
        // announced.
        val label = inflatedView.findViewWithTag<View>(TAG_OAUTH__MAIN_LABEL) as? TextView
        label?.let {
            val hint = label.text.toString()
            AccessibilityHelper.readMessage(context, hint)
        }
    }

    private fun inflateButtons(layoutId: Int, showEmailSignInButton: Boolean) {
        btnSignOAuthProvider.setLayoutResource(layoutId)
        val oAuthProviderBtn = btnSignOAuthProvider.inflate()
        // Assigned after inflation, so any tag in the button layout itself is replaced.
        oAuthProviderBtn.tag = TAG_OAUTH_PROVIDER_BUTTON
        oAuthProviderBtn.setOnClickListener(this)
        // When false, the email stub stays uninflated and nothing is drawn for it.
        if (showEmailSignInButton) {
            val emailBtn = btnSignEmail.inflate()
            emailBtn.setOnClickListener(this)
        }
    }

    private fun initPresenter() {
        // The !! throws if the fragment was not created through newInstance with arguments set.
        val subdomain = arguments!!.getString(KEY_SUBDOMAIN)
        val authenticationOption = arguments!!.getSerializable(KEY_AUTHENTICATION_OPTION) as AuthenticationOption
        val actionListener = context as AuthenticationInteraction.ActionListener?

        presenter = OAuthRedirectPresenter(subdomain, authenticationOption, this, actionListener, this)
    }

    override fun onClick(view: View) {

        // Any view without the provider tag, which means the email button, falls through to the
        // credentials path.
        if (TAG_OAUTH_PROVIDER_BUTTON == view.tag as String?) {
            navigationIssueLogger?.onSsoButtonClick()
            signInUsingOAuth()
            return
        }

        navigationIssueLogger?.onCredentialsSignInButtonClick()
        signInUsingZendeskCredentials()
    }

    private fun signInUsingZendeskCredentials() {
        presenter.onSignInUsingZendeskCredentials()
    }

    private fun signInUsingOAuth() {
        presenter.onSignInUsingOAuth()
    }

    private fun ensureVisible() {
        // Does nothing when detached, which keeps the requireActivity call below from throwing.
        activity ?: return

        // Targets the host activity's own class with REORDER_TO_FRONT, so an existing instance is
        // brought forward rather than stacked again.
        val newIntent = Intent(context, requireActivity().javaClass)
        newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(newIntent)
    }

    override fun showProgressIndicator(isVisible: Boolean) {
        if (isVisible) {
            // The activity is brought forward only when showing progress, not when hiding it.
            ensureVisible()
        }
        // INVISIBLE keeps the bar's layout space, so the surrounding views do not shift.
        progressBar.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    override fun showErrorMessage() {
        ensureVisible()
        showMessage(getString(R.string.toolkit_android_signin_error_message_login_error))
        navigationIssueLogger?.onSignInError()
    }

    override fun finish() {
        // Only hides progress and leaves the fragment in place.
        showProgressIndicator(false)
    }

    override fun onResume() {
        super.onResume()
        navigationIssueLogger?.onFragmentResumed()
    }

    override fun onPause() {
        super.onPause()
        navigationIssueLogger?.onFragmentPaused()
    }
}

/*
 * Creates the AlertDialogs shown by the login screen, each with an OK button that only dismisses
 * it. The auth-failure dialog chains into the password reset dialog, whose Send button passes the
 * entered address to the application's chat service as a string map; the outcome is later shown
 * through onPasswordResetResult. Every dialog is built on the given LoginActivity, so a live
 * activity is needed when it is created.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.zopim.ZopimBaseApplication;
import com.zopim.android.R;
import com.zopim.ui.login.LoginActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the dialogs of the login screen: why the user was signed out, failed sign-ins, and the
 * password reset. Methods that return a dialog leave showing it to the caller; the others show
 * their dialog themselves.
 */
public class LoginDialogs {

    public LoginDialogs() {
    }

    /**
     * Wrong email or password. The neutral button offers a password reset for the given email.
     */
    public AlertDialog authFailedDialog(final LoginActivity activity, final String email) {
        // The neutral listener builds a new reset dialog on each click, prefilled with the email
        // passed in here rather than anything typed later, and shows it at once.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.zopim_android_login_auth_failed_title)
                .setMessage(R.string.zopim_android_login_auth_failed_body)
                .setPositiveButton(R.string.zopim_android_btn_ok, null)
                .setNeutralButton(R.string.zopim_android_menu_forgot_password,
                        (dialog, which) -> passwordResetDialog(activity, email).show())
                .create();
    }

    /**
     * The account signed in on another device, which ended this session.
     */
    public AlertDialog concurrentLogoutDialog(LoginActivity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.zopim_android_login_concurrent_logout_title)
                .setMessage(R.string.zopim_android_login_concurrent_notification_ticker)
                .setPositiveButton(R.string.zopim_android_btn_ok, null)
                .create();
    }

    /**
     * The connection dropped or could not be made in time.
     */
    public AlertDialog connectionErrorDialog(LoginActivity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.zopim_android_login_connection_error_title)
                .setMessage(R.string.zopim_android_login_connection_error_body)
                .setPositiveButton(R.string.zopim_android_btn_ok, null)
                .create();
    }

    /**
     * The server's public key changed, so the stored session was dropped.
     */
    public AlertDialog keyRotationDialog(LoginActivity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.zopim_android_login_key_rotation_title)
                .setMessage(R.string.zopim_android_login_key_rotation_body)
                .setPositiveButton(R.string.zopim_android_btn_ok, null)
                .create();
    }

    /**
     * The Zendesk sign-in flow ended with an error.
     */
    public AlertDialog zendeskAppErrorDialog(LoginActivity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.zopim_android_login_zendesk_app_error_title)
                .setMessage(R.string.zopim_android_login_zendesk_app_error_body)
                .setPositiveButton(R.string.zopim_android_btn_ok, null)
                .create();
    }

    /**
     * The server answered the sign-in with an error.
     */
    public AlertDialog serverErrorDialog(LoginActivity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.zopim_android_login_server_error_title)
                .setMessage(R.string.zopim_android_login_server_error_body)
                .setPositiveButton(R.string.zopim_android_btn_ok, null)
                .create();
    }

    /**
     * Tells that the password must be changed; the reset email has already been requested.
     */
    public void showPasswordRotated(LoginActivity activity) {
        // show() both creates and displays the dialog, so nothing is returned for the caller to
        // hold or dismiss.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.zopim_android_login_password_rotated_title)
                .setMessage(R.string.zopim_android_login_password_rotated_body)
                .setPositiveButton(R.string.zopim_android_btn_ok, null)
                .show();
    }

    /**
     * Reports the answer to a password reset request.
     */
    public void onPasswordResetResult(LoginActivity activity, boolean success) {
        // Only the message depends on success; the title and the single OK button are the same for
        // both outcomes.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.zopim_android_login_reset_password_title)
                .setMessage(success
                        ? R.string.zopim_android_login_reset_password_success
                        : R.string.zopim_android_login_reset_password_failure)
                .setPositiveButton(R.string.zopim_android_btn_ok, null)
                .show();
    }

    /**
     * Asks for the account email, prefilled with the given one, and hands it to the chat service,
     * which sends the reset request and answers with a com.zopim.android.PASSWORD_RESET broadcast.
     */
    AlertDialog passwordResetDialog(final LoginActivity activity, String email) {
        // The field is created in code and handed to setView, so it belongs to this dialog
        // instance alone and its text is read only when Send is pressed.
        final EditText emailField = new EditText(activity);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.setHint(R.string.zopim_android_login_email_hint);
        emailField.setText(email);

        // Cancel has no listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.zopim_android_login_reset_password_title)
                .setMessage(R.string.zopim_android_login_reset_password_body)
                .setView(emailField)
                .setNegativeButton(R.string.zopim_android_dialog_btn_cancel, null)
                .setPositiveButton(R.string.zopim_android_dialog_btn_send,
                        (DialogInterface dialog, int which) -> {
                            // Trimming means an address of only spaces counts as empty, and
                            // surrounding spaces are never sent.
                            String address = emailField.getText().toString().trim();
                            // Nothing can be sent without an address.
                            if (address.isEmpty()) {
                                // AlertDialog buttons dismiss the dialog after their listener
                                // runs, so an empty address closes it with no request and no
                                // message.
                                return;
                            }
                            // The map carries a flag entry and the address under EXTRA_EMAIL; the
                            // cast below throws ClassCastException if the application is not a
                            // ZopimBaseApplication.
                            Map<String, String> data = new HashMap<>();
                            data.put("com.zopim.android.PASSWORD_RESET", "true");
                            data.put("EXTRA_EMAIL", address);
                            ((ZopimBaseApplication) activity.getApplication()).startChatServiceWithData(data);
                        })
                .create();
    }
}

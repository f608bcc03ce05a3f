/*
 * Builds and shows an AlertDialog for an in-product message. pickMessage chooses the localized
 * text, the blocking flag controls whether the dialog can be cancelled, and each labelled button
 * opens its link through an ACTION_VIEW intent. Nothing is shown when there is no message text at
 * all.
 */
package ipm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.zendesk.android.remoteconfig.ipm.Ipm;
import com.zendesk.android.remoteconfig.ipm.IpmPresenter;
import com.zopim.android.R;

import java.util.Locale;
import java.util.Map;

/**
 * Shows an in-product message (IPM) from remote config as a dialog on the given activity. The text
 * is picked for the device language; the buttons open the message's primary and secondary links.
 */
public class IpmDialogPresenter implements IpmPresenter {

    private static final String DEFAULT_LANGUAGE = "en";

    @Override
    public void presentIpm(Ipm ipm, Activity activity) {
        Ipm.CustomMessage message = pickMessage(ipm.getMessages());
        // A null or empty message map ends here, with no dialog.
        if (message == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(message.getTitle())
                .setMessage(message.getBody())
                // A blocking message (e.g. the app is discontinued) can only be left via its
                // buttons.
                .setCancelable(!ipm.isBlock());

        if (!TextUtils.isEmpty(message.getPrimary())) {
            builder.setPositiveButton(message.getPrimary(),
                    (dialog, which) -> openLink(activity, ipm.getPrimaryLink()));
        }
        // A secondary label opens the secondary link. Without one, a non-blocking message gets a
        // plain dismiss button with no listener, and a blocking message gets no negative button.
        if (!TextUtils.isEmpty(message.getSecondary())) {
            builder.setNegativeButton(message.getSecondary(),
                    (dialog, which) -> openLink(activity, ipm.getSecondaryLink()));
        } else if (!ipm.isBlock()) {
            builder.setNegativeButton(R.string.zopim_android_ipm_dismiss_button, null);
        }
        builder.show();
    }

    /**
     * Message for the full locale tag (e.g. "pt-BR"), else its language, else English, else any.
     */
    private static Ipm.CustomMessage pickMessage(Map<String, Ipm.CustomMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        Locale locale = Locale.getDefault();
        // On a pt-BR device the keys tried are pt-BR, pt and en, in that order.
        String[] keys = {locale.toLanguageTag(), locale.getLanguage(), DEFAULT_LANGUAGE};
        for (String key : keys) {
            Ipm.CustomMessage message = messages.get(key);
            if (message != null) {
                return message;
            }
        }
        // With no match, the first value in the map's iteration order is used, and that order
        // depends on the map that was passed in.
        return messages.values().iterator().next();
    }

    private static void openLink(Activity activity, String link) {
        // A missing link makes the button just close the dialog.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        try {
            // Any text Uri.parse accepts is handed to the system to resolve; only the case of no
            // matching activity is caught.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException ignored) {
            // No browser on the device: the dialog just closes.
        }
    }
}

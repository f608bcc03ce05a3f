/*
 * Builds Android intents for outside apps and the in-app web view, and sends every launch through
 * start. start adds the new-task flag for non-activity contexts and turns a missing handler into a
 * false result, with an optional toast. Store pages and the ticket link first try a launch with
 * the error silenced and fall back to a broader intent, so the user sees at most one error toast
 * per request. openTicketInSupportApp also logs an analytics event before it picks a path.
 */
package app.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.zopim.android.R;
import com.zopim.ui.visitor.WebViewActivity;

/**
 * Starts the screens of other apps (browser, mail, dialer, store, Zendesk Support) and the in-app
 * web view. When the context is not an activity, the intent gets FLAG_ACTIVITY_NEW_TASK.
 */
public final class IntentLauncher {

    private static final Logger LOG = LoggerFactory.getLogger(IntentLauncher.class);

    /**
     * Package of the Zendesk Chat app, which the update prompt sends the user to.
     */
    private static final String ZOPIM_APP_PACKAGE = "com.zopim.android";
    /**
     * Package of the Zendesk Support app, which shows the tickets made from chats.
     */
    private static final String SUPPORT_APP_PACKAGE = "com.zendesk.android";

    private IntentLauncher() {
    }

    /**
     * Opens the URL in another app, normally the browser. With a title the user picks the app
     * from a chooser carrying that title.
     */
    public static void openLink(Context context, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (title != null) {
            // The chooser wraps the view intent, so start adds its flags to the chooser, not to
            // the inner intent.
            intent = Intent.createChooser(intent, title);
        }
        start(context, intent, true);
    }

    /**
     * Opens the URL inside the app, in the web view screen titled with the given title.
     */
    public static void openUrl(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // Both extras use literal key strings, which the web view screen has to read under the
        // same names.
        intent.putExtra("visitor.path.url", url);
        intent.putExtra("visitor.path.title", title);
        start(context, intent, true);
    }

    /**
     * Opens a new mail to the address, given plain or as a mailto: URL.
     */
    public static void sendEmail(Context context, String address) {
        Uri uri = address.startsWith("mailto:") ? Uri.parse(address) : Uri.parse("mailto:" + address);
        start(context, new Intent(Intent.ACTION_SENDTO, uri), true);
    }

    /**
     * Opens the dialer with the number, given plain or as a tel: URL.
     */
    public static void dialPhone(Context context, String number) {
        // fromParts encodes the number as the opaque part, so "555 0100" becomes tel:555%200100,
        // while a ready tel: URL is parsed as given.
        Uri uri = number.startsWith("tel:") ? Uri.parse(number) : Uri.fromParts("tel", number, null);
        start(context, new Intent(Intent.ACTION_DIAL, uri), true);
    }

    /**
     * Opens a feedback mail whose body ends with the app version, Android version and device.
     */
    public static void sendFeedback(Activity activity) {
        String address = activity.getString(R.string.zopim_android_feedback_email_address);
        String subject = activity.getString(R.string.zopim_android_feedback_email_subject);
        String body = activity.getString(R.string.zopim_android_feedback_email_body,
                AppInfo.getVersionName(activity), Build.VERSION.RELEASE, Build.MANUFACTURER + " " + Build.MODEL);

        // Subject and body are percent-encoded so that spaces, '&' and line breaks stay inside
        // their query parameters. The address from resources is inserted as is.
        Uri uri = Uri.parse("mailto:" + address + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body));
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // The same values also go as extras, so a mail app that reads extras rather than the
        // mailto query still gets them.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(activity, intent, true);
    }

    /**
     * Opens the store page of this app, for rating it.
     */
    public static void openAppInStore(Activity activity) {
        openStorePage(activity, activity.getPackageName());
    }

    /**
     * Opens the store page of the Zendesk Chat app, for updating it.
     */
    public static void openZopimInStore(Activity activity) {
        openStorePage(activity, ZOPIM_APP_PACKAGE);
    }

    /**
     * Shows the ticket in the Zendesk Support app. Without that app its store page is opened
     * instead. The source tells which screen asked, for the analytics event.
     */
    public static void openTicketInSupportApp(Activity activity, Analytics analytics, String source, int ticketId) {
        // Returns null when the package is not installed or has no launcher activity; that null is
        // the installed test below.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(SUPPORT_APP_PACKAGE);
        boolean installed = launch != null;
        // Logged before branching, so the event fires on every call, with installed sent as "true"
        // or "false".
        analytics.logEvent("view_support_ticket", "source", source, "support_app_installed", String.valueOf(installed));

        if (!installed) {
            openStorePage(activity, SUPPORT_APP_PACKAGE);
            return;
        }

        // The signed-in account's subdomain is its host, such as "acme.zendesk.com".
        String subdomain = AppInfo.getSubdomainOrDefault(null);
        if (subdomain != null) {
            Intent ticket = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://" + subdomain + "/agent/tickets/" + ticketId));
            // Limiting the intent to the support package keeps a browser from taking the https
            // link.
            ticket.setPackage(SUPPORT_APP_PACKAGE);
            // The error is silenced because the plain launch below still gets a chance to open the
            // app.
            if (start(activity, ticket, false)) {
                return;
            }
        }
        // The app cannot be pointed at the ticket, so it is just opened.
        start(activity, launch, true);
    }

    private static void openStorePage(Context context, String packageName) {
        // The market: scheme is handled by an installed store app. showError is false, so if no
        // store app is installed the only effect is the web fallback.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!start(context, market, false)) {
            // No store app: the store web page is opened instead.
            start(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)), true);
        }
    }

    /**
     * @return false when no app handles the intent; with showError the user is told so.
     */
    private static boolean start(Context context, Intent intent, boolean showError) {
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity
        // context. The flag is added to the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LOG.infoThrowable(e, "No activity found for [%s]", intent);
            if (showError) {
                Toast.makeText(context, R.string.zopim_android_no_app_for_link, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }
}

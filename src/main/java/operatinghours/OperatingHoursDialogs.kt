/*
 * Shows two alert dialogs about the agent's operating hours: one that only informs, whose OK
 * button just closes it, and one that hands going online to a callback from the caller. Both first
 * ask canShow and do nothing when the context is an Activity that is already finishing.
 */
package operatinghours

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.zopim.android.R

/**
 * Tells the agent, on the screen given as context, that their chat hours changed.
 */
open class OperatingHoursDialogs {

    /**
     * Contexts that are not an Activity always pass; only a finishing Activity is refused.
     */
    private fun canShow(context: Context): Boolean {
        return !(context is Activity && context.isFinishing)
    }

    open fun onOperatingHoursInactive(context: Context) {
        if (!canShow(context)) {
            return
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.zopim_android_chat_hours_ended_alert_title)
            .setMessage(R.string.zopim_android_chat_hours_ended_alert_caption)
            .setPositiveButton(R.string.zopim_android_btn_ok, null)
            .show()
    }

    /**
     * [goOnline] runs only when the agent picks the Online button; dismissing keeps the status.
     */
    open fun onOperatingHoursActive(context: Context, goOnline: () -> Unit) {
        if (!canShow(context)) {
            return
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.zopim_android_chat_hours_started_alert_title)
            .setMessage(R.string.zopim_android_chat_hours_started_alert_caption)
            .setPositiveButton(R.string.zopim_android_status_online) { _, _ -> goOnline() }
            .setNegativeButton(R.string.zopim_android_ipm_dismiss_button, null)
            .show()
    }
}

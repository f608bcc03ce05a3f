package operatinghours

import android.content.Context
import com.zopim.ZopimApp
import com.zopim.model.AgentStatus
import com.zopim.model.dto.OperatingHoursState
import com.zopim.model.dto.Profile
import app.chat.session.AgentSession
import session.status.AgentStatusUpdater
import app.support.LoggerFactory

open class PresenceNotifier(
    private val dialogs: OperatingHoursDialogs,
    private val storage: OperatingHoursStateStore,
    private val statusManager: AgentStatusUpdater
) {
    private fun getProfile(session: AgentSession): Profile {
        val profileManager = session.chatModel.profileManager
        return profileManager.profile
    }

    private fun isOperatingHoursEnabled(context: Context): Boolean {
        return (context.applicationContext as ZopimApp).featureFlags.isOperatingHoursEnabled()
    }

    fun updateOperatingHours(context: Context, session: AgentSession) {
        // Resetting to UNDEFINED means that when the flag comes back, an ACTIVE or INACTIVE
        // profile counts as a change and notifies again.
        if (!isOperatingHoursEnabled(context)) {
            storage.saveOperatingHoursState(OperatingHoursState.UNDEFINED)
            return
        }
        val profile: Profile = getProfile(session)
        // previously stored operating hours state
        val operatingHoursState: OperatingHoursState = storage.loadOperatingHoursState()

        // update the stored state only if different
        if (profile.operatingHoursState != operatingHoursState) {
            // Saved before the dialogs are told, so a repeated call made from the callback sees no
            // change.
            storage.saveOperatingHoursState(profile.operatingHoursState)

            // operating hours changed
            // show a dialog or log the event
            when (profile.operatingHoursState) {
                OperatingHoursState.INACTIVE -> {
                    dialogs.onOperatingHoursInactive(context)
                }
                OperatingHoursState.ACTIVE -> {
                    // operating hours activated, update agent status
                    dialogs.onOperatingHoursActive(context) {
                            // The agent goes ONLINE only if the dialog runs this callback.
                            statusManager.update(AgentStatus.ONLINE, session)
                        }
                }
                // if status undefined or disabled
                OperatingHoursState.DISABLED, OperatingHoursState.UNDEFINED -> {
                    // DISABLED and UNDEFINED are only logged; the dialogs and agent status are left
                    // alone.
                    LoggerFactory.getLogger(PresenceNotifier::class.java)
                        .debug("Operating Hours Event : " + profile.operatingHoursState)
                }
            }
        }
    }
}

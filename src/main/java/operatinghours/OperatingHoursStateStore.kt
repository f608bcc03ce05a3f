/*
 * Persists one enum value in the given SharedPreferences under a fixed key, written as its value()
 * string and read back through fromValue.
 */
package operatinghours

import android.content.SharedPreferences
import com.zopim.model.dto.OperatingHoursState

/**
 * Keeps the last operating hours state seen in the agent profile, so a change is reported only
 * once, also across restarts.
 */
open class OperatingHoursStateStore(private val preferences: SharedPreferences) {

    /**
     * [OperatingHoursState.UNDEFINED] until a state was saved.
     */
    fun loadOperatingHoursState(): OperatingHoursState {
        return OperatingHoursState.fromValue(preferences.getString(KEY_STATE, null) ?: "")
    }

    fun saveOperatingHoursState(state: OperatingHoursState) {
        // apply() updates memory at once and writes to disk later, so an immediate load already
        // sees the new state.
        preferences.edit().putString(KEY_STATE, state.value()).apply()
    }

    private companion object {
        const val KEY_STATE = "operating_hours_state"
    }
}

/*
 * Checks run in a fixed order: session loaded, then network, then the per-action rule. The first
 * failing check decides the refusal, so a lost network is reported only once the session has
 * loaded.
 */
package actions;

import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;
import app.chat.session.NetworkType;

import com.zopim.android.R;
import com.zopim.model.dto.Profile;
import com.zopim.model.dto.Role;

/**
 * Decides whether an action may run now. check returns ALLOWED or the string resource that
 * explains the refusal.
 */
public class ActionPolicy {

    /**
     * Android resource ids are never 0, so this value cannot clash with a refusal string id in the
     * shared int result.
     */
    public static final int ALLOWED = 0;

    public int check(ChatAction action, AgentSession session) {
        // Without a loaded session nothing can be sent; the reason is the connection state.
        if (session == null || session.getConnectionState() != ChatConnectionState.LOADED) {
            return R.string.zopim_android_connection_connecting;
        }
        if (session.getNetworkState() == NetworkType.DISCONNECTED) {
            return R.string.zopim_android_connection_none;
        }
        switch (action) {
            case SERVE: {
                Profile profile = session.getChatModel().getProfileManager().getProfile();
                // A missing profile is refused the same way as a role whose join permission is
                // NONE.
                if (profile == null || profile.getRole().canJoinChats() == Role.Permission.NONE) {
                    return R.string.zopim_android_permission_chat_join;
                }
                return ALLOWED;
            }
            // Actions with no rule of their own pass once the session and network checks have
            // passed.
            default:
                return ALLOWED;
        }
    }
}

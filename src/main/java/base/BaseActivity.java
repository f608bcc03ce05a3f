/*
 * Decides in onCreate whether this screen hosts a fragment. A fragment restored by the fragment
 * manager comes first, otherwise createFragment is asked, and with neither the method returns
 * before any layout is set. Hosting screens get the drawer layout, toolbar settings from
 * showsBackButton and getHistoryTitle, and a fragment added at once. Role checks read the agent
 * profile from the bound chat session and treat a missing session as no role, which keeps history
 * visible but filters off.
 */
package base;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.zopim.android.R;
import com.zopim.model.dto.Profile;
import com.zopim.model.dto.Role;
import com.zopim.service.ZopimService;
import com.zopim.ui.shared.BoundZopActivity;

import butterknife.ButterKnife;

/**
 * Service-bound screen. A subclass that returns a fragment from {@link #createFragment()} gets
 * the standard layout (toolbar, connection banner, navigation drawer) with that fragment in it,
 * tagged "main"; any other subclass lays out its own content.
 */
public abstract class BaseActivity extends BoundZopActivity {

    /**
     * Tag of the hosted fragment; subclasses look it up by this tag after onCreate.
     */
    public static final String FRAGMENT_TAG = "main";

    /**
     * The fragment this screen shows, or null when the subclass sets its own content view.
     */
    protected Fragment createFragment() {
        return null;
    }

    /**
     * Whether the toolbar shows the up (back) arrow.
     */
    protected boolean showsBackButton() {
        return true;
    }

    /**
     * Toolbar title of the hosted screen; null keeps the default one.
     */
    protected String getHistoryTitle() {
        return null;
    }

    @Override
    protected void onZopimServiceReady(ZopimService service) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // On recreation the fragment manager has already restored the tagged fragment, and
        // creating another would stack a duplicate in the container.
        boolean restored = fragment != null;
        if (!restored) {
            fragment = createFragment();
        }
        if (fragment == null) {
            // Subclasses without a fragment must call setContentView themselves; nothing below
            // runs for them.
            return;
        }
        setContentView(R.layout.activity_drawer_container);
        // Binding has to follow setContentView so that views are looked up in the layout just set.
        ButterKnife.bind(this);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showsBackButton());
            String title = getHistoryTitle();
            if (title != null) {
                actionBar.setTitle(title);
            }
        }
        if (!restored) {
            // commitNow attaches the fragment before onCreate returns, so a subclass that looks it
            // up by tag right after super.onCreate finds it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, fragment, FRAGMENT_TAG)
                    .commitNow();
        }
    }

    /**
     * The toolbar is installed in onCreate, so the drawer setup must not install it again (that
     * would drop the title and up-arrow settings).
     */
    @Override
    protected boolean usesActionBar() {
        // True only when no fragment is hosted, which leaves the toolbar to the superclass for
        // screens that set their own content.
        return getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen rather than navigating to a declared parent.
        finish();
        return true;
    }

    private Role currentRole() {
        // The session or its model may still be null before the service is bound.
        if (chatSession == null || chatSession.getChatModel() == null) {
            return null;
        }
        Profile profile = chatSession.getChatModel().getProfileManager().getProfile();
        return profile != null ? profile.getRole() : null;
    }

    /**
     * True when the agent's role may not list past chats (the history screen then offers neither
     * search nor filters). False until the session is known.
     */
    protected boolean shouldHideChatHistory() {
        Role role = currentRole();
        // Example: a list permission of NONE hides history, while any other value, or no role yet,
        // keeps it shown.
        return role != null && role.canListPastChats() == Role.Permission.NONE;
    }

    /**
     * Availability of the chat-history filters for the current agent.
     */
    protected FilterSettings getFilterSettings() {
        return new FilterSettings(currentRole());
    }

    /**
     * Filters narrow past chats by agent, date and tags; they are offered once the session is known
     * and the agent's role may read past chats.
     */
    public static final class FilterSettings {
        private final Role role;

        FilterSettings(Role role) {
            this.role = role;
        }

        public boolean isEnabled() {
            // Both permissions must be other than NONE, so a role that may list but not read past
            // chats sees the history without filters.
            return role != null && role.canReadPastChats() != Role.Permission.NONE
                    && role.canListPastChats() != Role.Permission.NONE;
        }
    }
}

/*
 * Base for fragments that take the app's service from the application object in onCreate.
 * Icepick-annotated fields are saved and restored across instance state, and any view binder is
 * released in onDestroyView. Subclasses react to the service being ready and to chat connection
 * state changes through the two abstract callbacks.
 */
package zopim.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;
import app.support.FeatureFlags;
import app.support.Logger;
import app.support.LoggerFactory;

import butterknife.Unbinder;

import com.zopim.ZopimApp;
import com.zopim.service.ZopimService;

import icepick.Icepick;

/**
 * An abstract Fragment that holds the application's {@link ZopimService}.
 */
public abstract class BaseFragment extends Fragment {

    private static final Logger LOG = LoggerFactory.getLogger(BaseFragment.class);
    protected ZopimService service;

    protected AgentSession controller;

    protected boolean visible;

    protected Unbinder unbinder;

    public abstract void onServiceReady(ZopimService service, AgentSession controller);

    public abstract void onSessionStateChanged(ChatConnectionState state);

    protected FeatureFlags getFeatureFlags() {
        // The application context is cast to ZopimApp, so the fragment must be attached to an
        // activity of that application.
        return ((ZopimApp) getActivity().getApplicationContext()).getFeatureFlags();
    }

    public void onVisibilityChanged(boolean visible) {
        // Only records the flag for subclasses to read; nothing else changes.
        this.visible = visible;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.verbose("Creating fragment [%s]", getClass().getSimpleName());
        // Restores the fields stored by onSaveInstanceState; savedInstanceState is null on a first
        // creation.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // The service is set from onCreate onward, so subclasses can use it from then on.
        this.service = ((ZopimApp) getActivity().getApplicationContext()).getService();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinder stays null when a subclass never bound views.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }
}

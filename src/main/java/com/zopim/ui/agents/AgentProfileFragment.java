/*
 * Edits the signed-in agent's display name and tag and saves them through the chat API. Once the
 * session is ready and LOADED, it adds focus and text listeners to both fields and subscribes to
 * profile updates, each of which reloads the fields; onPause removes that subscription. Text
 * changes invalidate the options menu, so onPrepareOptionsMenu shows the save item only when a
 * field differs from the profile and enables it only for a non-empty name. saveProfile checks the
 * name again and sends preferences only when something changed.
 */
package com.zopim.ui.agents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zopim.android.R;
import com.zopim.model.Callback;
import com.zopim.model.dto.Agent;
import com.zopim.model.dto.Profile;
import com.zopim.service.ZopimService;
import com.zopim.ui.shared.NetworkAwareActivity;

import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;
import app.support.ImeUtils;
import support.TextWatchers;

import zopim.ui.fragment.BaseFragment2;

public class AgentProfileFragment extends BaseFragment2 implements View.OnFocusChangeListener {

    @BindView(R.id.agentProfileName)
    EditText mAgentProfileName;

    @BindView(R.id.agentProfileTag)
    EditText mAgentTag;

    @BindView(R.id.agentNameUnderLine)
    View mAgentNameDivider;

    @BindView(R.id.agentTagUnderLine)
    View mAgentTagDivider;

    @BindView(R.id.invalidNameView)
    TextView mInvalidNameView;

    private void registerListeners() {

        mAgentProfileName.setOnFocusChangeListener(this);
        mAgentTag.setOnFocusChangeListener(this);

        mAgentProfileName.addTextChangedListener(new TextWatchers.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty name shows the invalid-name message at once, before any save is tried.
                if (s.length() > 0) {
                    mInvalidNameView.setVisibility(View.GONE);
                } else {
                    mInvalidNameView.setVisibility(View.VISIBLE);
                }
                // Rebuilds the menu so that onPrepareOptionsMenu checks the save item again.
                getActivity().invalidateOptionsMenu();
            }
        });

        mAgentTag.addTextChangedListener(new TextWatchers.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getActivity().invalidateOptionsMenu();
            }
        });

        // Each profile update reloads the fields through profileCallback.
        controller.getChatModel()
                .getProfileManager()
                .listenToProfile(profileCallback);
    }

    private final Callback<Profile> profileCallback = new Callback<Profile>() {
        @Override
        public void response(Profile response) {
            loadProfileIntoFields();
        }
    };

    /**
     * Compares the field text with the profile's display name. If that name is null, any text
     * counts as changed.
     */
    private boolean hasNameChanged() {
        Agent profile = controller.getChatModel()
                .getProfileManager()
                .getProfile();
        return !mAgentProfileName.getText()
                .toString()
                .equals(profile.getDisplayName());
    }

    private boolean hasValidName() {
        return !mAgentProfileName.getText()
                .toString()
                .isEmpty();
    }

    /**
     * Makes the same comparison against the profile's title.
     */
    private boolean hasTagChanged() {
        Agent profile = controller.getChatModel()
                .getProfileManager()
                .getProfile();
        return !mAgentTag.getText()
                .toString()
                .equals(profile.getTitle());
    }

    /**
     * Data returned from Agent Profile Service has to be rebounded to UI
     */
    private void loadProfileIntoFields() {

        // Skipped until a session is set, and while the host activity shows its connection notice.
        // The host must be a NetworkAwareActivity.
        if (controller != null) {

            if (!((NetworkAwareActivity) getActivity()).isNotificationVisible()) {

                Agent profile = controller.getChatModel()
                        .getProfileManager()
                        .getProfile();

                // Once the watchers are registered, setting the text fires them, so the menu is
                // invalidated again.
                mAgentProfileName.setText(profile.getDisplayName());
                mAgentTag.setText(profile.getTitle());
            }
        }
    }

    private void unregisterListeners() {
        // Only the profile subscription is removed; the field listeners stay attached.
        if (controller != null) {
            controller.getChatModel()
                    .getProfileManager()
                    .removeListener(profileCallback);
        }
    }

    @Override
    public void onServiceReady(ZopimService service, AgentSession controller) {
        this.service = service;
        this.controller = controller;
        // Listeners and field values are set up only if the session is already LOADED. Otherwise
        // only the service and session are stored.
        if (ChatConnectionState.LOADED.equals(controller.getConnectionState())) {
            registerListeners();
            loadProfileIntoFields();
        }
    }

    /**
     * Back in LOADED the fields are refilled from the profile, once the views exist.
     */
    @Override
    public void onSessionStateChanged(ChatConnectionState state) {
        if (state == ChatConnectionState.LOADED && mAgentProfileName != null) {
            loadProfileIntoFields();
        }
    }

    /**
     * The profile screen lists nothing, so there is no count to show.
     */
    @Override
    public int getItemCount() {
        return 0;
    }

    void saveProfile() {

        // Does nothing without a session or a loaded profile.
        if (controller != null && controller.getChatModel()
                .getProfileManager()
                .getProfile() != null) {

            // Clearing focus lets onFocusChange turn a focused field's underline back to grey.
            mAgentProfileName.clearFocus();
            mAgentTag.clearFocus();
            ImeUtils.hideKeyboard(getActivity());

            String newName = mAgentProfileName.getText()
                    .toString();
            String newTag = mAgentTag.getText()
                    .toString();

            Agent agentProfile = controller.getChatModel()
                    .getProfileManager()
                    .getProfile();

            // An empty name blocks the save and turns the name underline red.
            if (newName.isEmpty()) {
                mInvalidNameView.setVisibility(View.VISIBLE);
                mAgentNameDivider.setBackgroundColor(ContextCompat.getColor(getContext(),
                        R.color.zop_red));
                return;
            }

            // A request goes out only when the name or tag differs from the profile. The profile's
            // email is passed through unchanged.
            boolean isUpdated =
                    !newName.equals(agentProfile.getDisplayName()) || !newTag.equals(agentProfile
                            .getTitle());
            if (isUpdated) {
                controller.getChatApi()
                        .saveAgentPreferences(newName, agentProfile.getEmail(), newTag, null, null);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.agent_profile_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_agent_profile, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Opts in to the fragment's menu callbacks, so onCreateOptionsMenu and
        // onPrepareOptionsMenu run.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // The underline is orange while the field has focus and grey otherwise.
        int colorResId = hasFocus ? R.color.zop_orange : R.color.zop_mat_grey_300;

        // Any view other than the name field is treated as the tag field.
        if (v.getId() == mAgentProfileName.getId()) {

            mAgentNameDivider.setBackgroundColor(
                    ContextCompat.getColor(getContext(), colorResId));
        } else {

            mAgentTagDivider.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
        }
    }

    @Override
    public void onPause() {
        unregisterListeners();
        super.onPause();
    }

    /**
     * Without a session or with no changes, the save item is removed entirely. With changes, it is
     * shown but enabled only for a non-empty name.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        if (controller != null && (hasNameChanged() || hasTagChanged())) {
            MenuItem item = menu.findItem(R.id.saveAgentProfile);
            item.setEnabled(hasValidName());
        } else {
            menu.removeItem(R.id.saveAgentProfile);
        }
    }
}

/*
 * Interface for the sign-up container: checks whether a step is shown and shows the next one.
 */
package com.zendesk.toolkit.android.signin.flow.signup;

import com.zendesk.toolkit.android.signin.flow.BaseFragment;

/**
 * The sign-up container: whether a step is already shown, and showing the next one.
 */
public interface SignUpContainerView {

    boolean hasFragment();

    void show(BaseFragment fragment);
}

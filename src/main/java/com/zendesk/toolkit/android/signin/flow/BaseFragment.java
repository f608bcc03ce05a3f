/*
 * Base for the flow's fragments: subclasses declare keyboard behaviour on attach and while the
 * keyboard is visible, and can show snackbar messages through the host.
 */
package com.zendesk.toolkit.android.signin.flow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zendesk.toolkit.android.signin.BaseActivity;

public abstract class BaseFragment extends Fragment {

    public abstract boolean shouldShowTheKeyboardWhenAttached();

    public abstract boolean shouldResizeScreenOnKeyboardVisible();

    /**
     * Shows the SnackBar message.
     *
     * @param message Message text
     */
    protected void showMessage(String message) {
        final FragmentActivity activity = getActivity();
        // The message is dropped when the host is not a BaseActivity.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showSnackbar(message, false);
        }
    }
}

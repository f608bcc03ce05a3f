/*
 * Shows the screen that asks the user to check their email. It has one button that tries to open
 * an email app and closes the hosting activity when that works. It also tells BaseFragment neither
 * to resize for the keyboard nor to show it.
 */
package com.zendesk.toolkit.android.signin.flow.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zendesk.toolkit.android.signin.R;
import com.zendesk.toolkit.android.signin.flow.BaseFragment;
import com.zendesk.toolkit.android.signin.widgets.SpinnerButton;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VerifyEmailFragment extends BaseFragment {

    public static final Companion Companion = new Companion(null);

    private final void openEmailClient() {
        try {
            // ACTION_MAIN with CATEGORY_APP_EMAIL opens an app in the email category, and finish
            // runs only if startActivity did not throw.
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_EMAIL));
            requireActivity().finish();
        } catch (Exception e) {
            Toast.makeText(requireContext(), R.string.toolkit_android_signin_signup_verify_email_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean shouldResizeScreenOnKeyboardVisible() {
        return false;
    }

    @Override
    public boolean shouldShowTheKeyboardWhenAttached() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.toolkit_android_signup_verify_email, viewGroup, false);
        SpinnerButton spinnerButton = inflate.findViewById(R.id.verify_button);
        // The button is enabled here in code, which overrides any enabled value that SpinnerButton
        // read from the layout.
        spinnerButton.setEnabled(true);
        spinnerButton.setOnClickListener(view -> {
            Intrinsics.checkNotNullParameter(this, "this$0");
            this.openEmailClient();
        });
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return inflate;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final VerifyEmailFragment newInstance() {
            return new VerifyEmailFragment();
        }
    }
}

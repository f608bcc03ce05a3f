/*
 * Shows a rate-app dialog in one of three states, each described by a parcelable
 * RateAppDialogConfig, and reports the user's choices to an OnRateAppDialogListener.
 * Companion.newInstance puts the config in the fragment arguments and stores the listener.
 * onCreate reads the config back, and onViewCreated passes it to setDialogContent, which picks one
 * of three private builders by state. Each builder fills the icon, title, body, rating-bar
 * visibility and button handlers. The closedByPositiveButton flag is shared between the positive
 * handlers and onDismiss, so a dismissal is reported as NEGATIVE only when no positive button
 * caused it.
 */
package com.zendesk.toolkit.android.rateapp.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import com.zendesk.toolkit.android.rateapp.R;
import com.zendesk.toolkit.android.rateapp.RateAppActionButton;
import com.zendesk.toolkit.android.rateapp.ZendeskRateApp;
import com.zendesk.toolkit.android.rateapp.listener.OnRateAppDialogListener;
import com.zendesk.toolkit.android.rateapp.ui.widget.RateAppVectorRatingBar;
import com.zendesk.toolkit.android.rateapp.util.DisplayUtil;
import com.zendesk.toolkit.android.rateapp.util.ThemesKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A {@link androidx.fragment.app.DialogFragment} that renders the rate app dialog.
 */
public final class RateAppDialogFragment extends DialogFragment {

    /**
     * Bundle key that newInstance writes the config under and onCreate reads it from; both sides
     * must use the same key or the config comes back null.
     */
    private static final String RATE_APP_DIALOG_CONFIG = "RATE_APP_DIALOG_CONFIG";

    /**
     * Single holder of the factory method, built once when the class loads.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Static form of Companion.newInstance (the Kotlin caller uses it as @JvmStatic).
     */
    public static RateAppDialogFragment newInstance(RateAppDialogConfig rateAppDialogConfig, OnRateAppDialogListener onRateAppDialogListener) {
        // Delegates to Companion, so both entry points apply the same empty-title rule and
        // argument packing.
        return Companion.newInstance(rateAppDialogConfig, onRateAppDialogListener);
    }
    /**
     * Log tag used when the application icon cannot be loaded.
     */
    private static final String TAG = ZendeskRateApp.class.getSimpleName();

    /**
     * Set only through the setter, which newInstance calls after packing the arguments; it stays
     * null for the bare fragment returned on an empty title, so every callback path null-checks
     * it.
     */
    private OnRateAppDialogListener onRateAppDialogListener;
    /**
     * First read from the arguments in onCreate, then replaced on each setDialogContent call;
     * onDismiss reads the current state from here.
     */
    private RateAppDialogConfig rateAppDialogConfig;
    /**
     * Set to true by the positive handlers of the FEEDBACK and GOOGLE_PLAY states before they
     * dismiss. Nothing resets it to false, so once set it stays set for this fragment instance.
     */
    private boolean closedByPositiveButton;

    /**
     * INIT state: shows the app's own icon and the rating bar with its dividers. It reports the
     * star count once at setup and again on every change, and its positive button reports POSITIVE
     * without closing the dialog.
     */
    private final void setDialogWithInitState(final RateAppDialogConfig rateAppDialogConfig) {
        try {
            // Keeps the checked exception reachable for the catch below.
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            // getView() must already return the inflated layout, which holds when this runs from
            // onViewCreated or later.
            AppCompatImageView appCompatImageView = getView().findViewById(R.id.rate_app_icon_iv);
            PackageManager packageManager;
            Drawable drawable = null;
            // With no context or package manager the drawable stays null, and
            // setImageDrawable(null) clears the icon instead of failing.
            if (getContext() != null && (packageManager = getContext().getPackageManager()) != null) {
                drawable = packageManager.getApplicationIcon(getContext().getApplicationInfo());

            }
            appCompatImageView.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "Error when getting application icon internally", exception);
        }

        TextView rate_app_title_tv = getView().findViewById(R.id.rate_app_title_tv);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_title_tv, "rate_app_title_tv");
        rate_app_title_tv.setText(rateAppDialogConfig.getTitle());
        TextView rate_app_body_tv = getView().findViewById(R.id.rate_app_body_tv);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_body_tv, "rate_app_body_tv");
        rate_app_body_tv.setText(rateAppDialogConfig.getBody());
        View rate_app_widget_top_divider_view = getView().findViewById(R.id.rate_app_widget_top_divider_view);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_widget_top_divider_view, "rate_app_widget_top_divider_view");
        rate_app_widget_top_divider_view.setVisibility(View.VISIBLE);
        RateAppVectorRatingBar rate_app_widget = getView().findViewById(R.id.rate_app_widget);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_widget, "rate_app_widget");
        rate_app_widget.setVisibility(View.VISIBLE);
        View rate_app_widget_bottom_divider_view = getView().findViewById(R.id.rate_app_widget_bottom_divider_view);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_widget_bottom_divider_view, "rate_app_widget_bottom_divider_view");
        rate_app_widget_bottom_divider_view.setVisibility(View.VISIBLE);

        OnRateAppDialogListener onRateAppDialogListener = this.onRateAppDialogListener;
        if (onRateAppDialogListener != null) {
            RateAppVectorRatingBar rate_app_widget2 = getView().findViewById(R.id.rate_app_widget);
            Intrinsics.checkExpressionValueIsNotNull(rate_app_widget2, "rate_app_widget");
            // Reports the bar's starting rating before any touch, so the listener has a value even
            // if the user never moves the bar.
            onRateAppDialogListener.onNumberOfStars(rate_app_widget2.getRating());

        }

        ((RateAppVectorRatingBar) getView().findViewById(R.id.rate_app_widget)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Reads the listener at event time rather than capturing it, so a listener set
                // later through the setter is the one notified.
                OnRateAppDialogListener onRateAppDialogListener = RateAppDialogFragment.this.getOnRateAppDialogListener$android_rateapp_release();
                if (onRateAppDialogListener != null) {
                    onRateAppDialogListener.onNumberOfStars(rating);
                }
            }
        });
        TextView rate_app_dismiss_btn = (Button) getView().findViewById(R.id.rate_app_dismiss_btn);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_dismiss_btn, "rate_app_dismiss_btn");
        rate_app_dismiss_btn.setText(rateAppDialogConfig.getNegativeButtonTitle());
        getView().findViewById(R.id.rate_app_dismiss_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // This dismissal leaves closedByPositiveButton false, so onDismiss reports
                // NEGATIVE for the current state.
                RateAppDialogFragment.this.dismissAllowingStateLoss();
            }
        });
        TextView rate_app_proceed_btn = (Button) getView().findViewById(R.id.rate_app_proceed_btn);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_proceed_btn, "rate_app_proceed_btn");
        rate_app_proceed_btn.setText(rateAppDialogConfig.getPositiveButtonTitle());
        getView().findViewById(R.id.rate_app_proceed_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Neither dismisses nor sets the flag, so the dialog stays open. A caller can move
                // it to another state by passing a new config to setDialogContent.
                OnRateAppDialogListener onRateAppDialogListener = RateAppDialogFragment.this.getOnRateAppDialogListener$android_rateapp_release();
                if (onRateAppDialogListener != null) {
                    onRateAppDialogListener.onActionButtons(rateAppDialogConfig.getRateAppDialogState(), RateAppActionButton.POSITIVE);
                }
            }
        });
    }

    public final OnRateAppDialogListener getOnRateAppDialogListener$android_rateapp_release() {
        return this.onRateAppDialogListener;
    }

    /**
     * FEEDBACK state: keeps the app icon, title and body, hides the rating bar and both dividers,
     * and closes the dialog on either button.
     */
    private final void setDialogWithFeedbackState(final RateAppDialogConfig rateAppDialogConfig) {
        try {
            // Keeps the checked exception reachable for the catch below.
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            AppCompatImageView appCompatImageView = getView().findViewById(R.id.rate_app_icon_iv);
            PackageManager packageManager;
            Drawable drawable = null;
            if (getContext() != null && (packageManager = getContext().getPackageManager()) != null) {
                drawable = packageManager.getApplicationIcon(getContext().getApplicationInfo());

            }
            appCompatImageView.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "Error when getting application icon internally", exception);
        }

        TextView rate_app_title_tv = getView().findViewById(R.id.rate_app_title_tv);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_title_tv, "rate_app_title_tv");
        rate_app_title_tv.setText(rateAppDialogConfig.getTitle());
        TextView rate_app_body_tv = getView().findViewById(R.id.rate_app_body_tv);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_body_tv, "rate_app_body_tv");
        rate_app_body_tv.setText(rateAppDialogConfig.getBody());
        View rate_app_widget_top_divider_view = getView().findViewById(R.id.rate_app_widget_top_divider_view);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_widget_top_divider_view, "rate_app_widget_top_divider_view");
        // GONE rather than INVISIBLE, so the hidden views take no space and the dialog collapses
        // around the text and buttons.
        rate_app_widget_top_divider_view.setVisibility(View.GONE);
        RateAppVectorRatingBar rate_app_widget = getView().findViewById(R.id.rate_app_widget);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_widget, "rate_app_widget");
        rate_app_widget.setVisibility(View.GONE);
        View rate_app_widget_bottom_divider_view = getView().findViewById(R.id.rate_app_widget_bottom_divider_view);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_widget_bottom_divider_view, "rate_app_widget_bottom_divider_view");
        rate_app_widget_bottom_divider_view.setVisibility(View.GONE);
        TextView rate_app_dismiss_btn = (Button) getView().findViewById(R.id.rate_app_dismiss_btn);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_dismiss_btn, "rate_app_dismiss_btn");
        rate_app_dismiss_btn.setText(rateAppDialogConfig.getNegativeButtonTitle());
        getView().findViewById(R.id.rate_app_dismiss_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RateAppDialogFragment.this.dismissAllowingStateLoss();
            }
        });
        TextView rate_app_proceed_btn = (Button) getView().findViewById(R.id.rate_app_proceed_btn);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_proceed_btn, "rate_app_proceed_btn");
        rate_app_proceed_btn.setText(rateAppDialogConfig.getPositiveButtonTitle());
        getView().findViewById(R.id.rate_app_proceed_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Set before dismissing, so onDismiss sees it whenever it runs and does not also
                // report NEGATIVE for the same close.
                RateAppDialogFragment.this.closedByPositiveButton = true;
                RateAppDialogFragment.this.dismissAllowingStateLoss();
                // In this state POSITIVE is reported after the dismiss call, whereas the
                // GOOGLE_PLAY handler reports it before leaving the app.
                OnRateAppDialogListener onRateAppDialogListener = RateAppDialogFragment.this.getOnRateAppDialogListener$android_rateapp_release();
                if (onRateAppDialogListener != null) {
                    onRateAppDialogListener.onActionButtons(rateAppDialogConfig.getRateAppDialogState(), RateAppActionButton.POSITIVE);
                }
            }
        });
    }

    /**
     * GOOGLE_PLAY state: shows a fixed Play icon instead of the app icon and hides the rating bar.
     * Its positive button opens the host app's store listing and then closes the dialog.
     */
    private final void setDialogWithGooglePlayState(final RateAppDialogConfig rateAppDialogConfig) {
        ((AppCompatImageView) getView().findViewById(R.id.rate_app_icon_iv)).setImageResource(R.drawable.ic_google_play);
        TextView rate_app_title_tv = getView().findViewById(R.id.rate_app_title_tv);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_title_tv, "rate_app_title_tv");
        rate_app_title_tv.setText(rateAppDialogConfig.getTitle());
        TextView rate_app_body_tv = getView().findViewById(R.id.rate_app_body_tv);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_body_tv, "rate_app_body_tv");
        rate_app_body_tv.setText(rateAppDialogConfig.getBody());
        View rate_app_widget_top_divider_view = getView().findViewById(R.id.rate_app_widget_top_divider_view);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_widget_top_divider_view, "rate_app_widget_top_divider_view");
        rate_app_widget_top_divider_view.setVisibility(View.GONE);
        RateAppVectorRatingBar rate_app_widget = getView().findViewById(R.id.rate_app_widget);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_widget, "rate_app_widget");
        rate_app_widget.setVisibility(View.GONE);
        View rate_app_widget_bottom_divider_view = getView().findViewById(R.id.rate_app_widget_bottom_divider_view);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_widget_bottom_divider_view, "rate_app_widget_bottom_divider_view");
        rate_app_widget_bottom_divider_view.setVisibility(View.GONE);
        TextView rate_app_dismiss_btn = (Button) getView().findViewById(R.id.rate_app_dismiss_btn);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_dismiss_btn, "rate_app_dismiss_btn");
        rate_app_dismiss_btn.setText(rateAppDialogConfig.getNegativeButtonTitle());
        getView().findViewById(R.id.rate_app_dismiss_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RateAppDialogFragment.this.dismissAllowingStateLoss();
            }
        });
        TextView rate_app_proceed_btn = (Button) getView().findViewById(R.id.rate_app_proceed_btn);
        Intrinsics.checkExpressionValueIsNotNull(rate_app_proceed_btn, "rate_app_proceed_btn");
        rate_app_proceed_btn.setText(rateAppDialogConfig.getPositiveButtonTitle());
        getView().findViewById(R.id.rate_app_proceed_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String appPackageName;
                if (RateAppDialogFragment.this.getContext() != null) {
                    // The host app's own package name is the id used in the store links below.
                    appPackageName = RateAppDialogFragment.this.getContext().getPackageName();
                } else {
                    appPackageName = null;
                }
                // POSITIVE is reported before the store is opened, so the listener hears it even
                // if neither store intent can start.
                RateAppDialogFragment.this.closedByPositiveButton = true;
                OnRateAppDialogListener onRateAppDialogListener = RateAppDialogFragment.this.getOnRateAppDialogListener$android_rateapp_release();
                if (onRateAppDialogListener != null) {
                    onRateAppDialogListener.onActionButtons(rateAppDialogConfig.getRateAppDialogState(), RateAppActionButton.POSITIVE);
                }

                try {
                    RateAppDialogFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException exception) {
                    RateAppDialogFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // Closes only after the store activity has been started. The flag is already set,
                // so onDismiss stays silent.
                RateAppDialogFragment.this.dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL keeps the default dialog style while the theme comes from the host's
        // dialogTheme attribute.
        setStyle(DialogFragment.STYLE_NORMAL, ThemesKt.getStyleResFromAttr(getContext(), R.attr.dialogTheme));
        // Null when newInstance returned a fragment without arguments. In that case onViewCreated
        // draws nothing and onDismiss reports nothing.
        Bundle extras = getArguments();
        this.rateAppDialogConfig = extras != null ? (RateAppDialogConfig) extras.getParcelable(RATE_APP_DIALOG_CONFIG) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // itself.
        View view = inflater.inflate(R.layout.rate_app_dialog, container, false);
        // The dialog and its window are checked before use, since onCreateView can run when no
        // dialog exists. The transparent background removes the window's default frame, so only
        // the inflated layout's own drawing shows.
        if (getDialog() != null) {
            Intrinsics.checkExpressionValueIsNotNull(getDialog(), "dialog");
            if (getDialog().getWindow() != null) {
                Dialog dialog = getDialog();
                if (dialog == null) {
                    Intrinsics.throwNpe();
                }

                Window window = dialog.getWindow();
                if (window == null) {
                    Intrinsics.throwNpe();
                }

                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The base dismissal runs first; the listener is told afterwards.
        super.onDismiss(dialogInterface);
        // A dismissal reports NEGATIVE for the current state, unless a positive button closed it.
        RateAppDialogConfig rateAppDialogConfig = this.rateAppDialogConfig;
        // Both conditions must hold: a null config (bare fragment) reports nothing, and a positive
        // close already reported POSITIVE.
        if (rateAppDialogConfig != null && !closedByPositiveButton) {
            OnRateAppDialogListener listener = this.onRateAppDialogListener;
            if (listener != null) {
                listener.onActionButtons(rateAppDialogConfig.getRateAppDialogState(), RateAppActionButton.NEGATIVE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is applied again each time the fragment resumes, after the dialog window
        // exists.
        DisplayUtil.INSTANCE.setDialogSize(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Without a config the layout stays as inflated, with no texts or handlers.
        if (this.rateAppDialogConfig != null) {
            setDialogContent(this.rateAppDialogConfig);
        }
    }

    /**
     * Public way to redraw the dialog in another state. It stores the config first, so a later
     * onDismiss reports the new state, and then rebuilds the views. Each call replaces the earlier
     * button and rating listeners. A repeated INIT call reports the star count again. The view
     * must already exist.
     */
    public final void setDialogContent(RateAppDialogConfig rateAppDialogConfig) {
        Intrinsics.checkParameterIsNotNull(rateAppDialogConfig, "rateAppDialogConfig");
        this.rateAppDialogConfig = rateAppDialogConfig;
        // Only INIT, FEEDBACK and GOOGLE_PLAY have a builder; the config is stored before the
        // switch whatever the state.
        switch (rateAppDialogConfig.getRateAppDialogState()) {
            case INIT:
                setDialogWithInitState(rateAppDialogConfig);
                break;
            case FEEDBACK:
                setDialogWithFeedbackState(rateAppDialogConfig);
                break;
            case GOOGLE_PLAY:
                setDialogWithGooglePlayState(rateAppDialogConfig);
                break;
        }
    }

    /**
     * Plain setter that newInstance uses; a later call replaces the listener used by all handlers,
     * since they read it at event time.
     */
    public final void setOnRateAppDialogListener$android_rateapp_release(OnRateAppDialogListener onRateAppDialogListener) {
        this.onRateAppDialogListener = onRateAppDialogListener;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Accepts the marker argument without using it and delegates to the private constructor;
         * it is the constructor the outer class's static field uses.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final RateAppDialogFragment newInstance(RateAppDialogConfig rateAppDialogConfig, OnRateAppDialogListener onRateAppDialogListener) {
            // Both arguments must be non-null; Intrinsics throws otherwise, before any fragment is
            // built.
            Intrinsics.checkParameterIsNotNull(rateAppDialogConfig, "rateAppDialogConfig");
            Intrinsics.checkParameterIsNotNull(onRateAppDialogListener, "onRateAppDialogListener");
            RateAppDialogFragment fragment = new RateAppDialogFragment();
            // An empty title, for example "", returns the fragment with no arguments and no
            // listener, so it will show an empty layout and report nothing.
            if (!(rateAppDialogConfig.getTitle().length() > 0)) {
                return fragment;
            }

            Bundle bundle = new Bundle();
            // The config goes into the arguments so it comes back in onCreate. The listener is
            // kept only in the field set on the next line.
            bundle.putParcelable(RATE_APP_DIALOG_CONFIG, rateAppDialogConfig);
            fragment.setArguments(bundle);
            fragment.setOnRateAppDialogListener$android_rateapp_release(onRateAppDialogListener);
            return fragment;
        }
    }
}

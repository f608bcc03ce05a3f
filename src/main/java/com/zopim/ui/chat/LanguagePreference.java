/*
 * Shows a single-choice dialog of translated language names and reports the chosen language code
 * through LanguageCallback. The constructor loads the display names once. createDialog pre-checks
 * the row that matches currentValue, and a row tap only records its name in selectedLanguage. The
 * OK handler, which is this class's onClick, maps that name back to a code with
 * LanguageUtils.findCode and then calls the callback. Cancel has no listener, so closing the
 * dialog that way reports nothing.
 */
package com.zopim.ui.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.DialogPreference;

import chat.LanguageUtils;

import com.zopim.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class LanguagePreference extends DialogPreference implements DialogInterface.OnClickListener {

    /**
     * Receives the code that LanguageUtils.findCode returns for the name the user confirmed with
     * OK.
     */
    interface LanguageCallback {
        void onLanguageSelected(String selection);
    }

    private LanguageCallback callback;
    private String currentValue;
    private String[] languageNames;
    /**
     * Display name of the last row tapped. It stays null until a row is tapped, and while it is
     * null OK reports nothing.
     */
    private String selectedLanguage;

    public LanguagePreference(Context context, String currentValue, LanguageCallback callback) {
        super(context);
        this.currentValue = currentValue;
        this.languageNames = loadLanguageNames(context);
        this.callback = callback;
    }

    /**
     * Builds the dialog but does not show it; the caller shows it. The OK button goes to this
     * object's onClick, while row taps go to the anonymous listener below.
     */
    AlertDialog createDialog(LayoutInflater inflater) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setCustomTitle(createTitleView(inflater));
        alertDialogBuilder.setSingleChoiceItems(
                languageNames,
                findSelectedIndex(getContext()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row position, so it indexes languageNames directly because
                        // the same array backs the list.
                        selectedLanguage = languageNames[which];
                    }
                }
        );
        alertDialogBuilder.setPositiveButton(R.string.zopim_android_btn_ok, this);
        alertDialogBuilder.setNegativeButton(R.string.zopim_android_dialog_btn_cancel, null);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // Change the positive (OK) and negative (CANCEL) buttons to be the same colour as the title.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // AlertDialog hands out its buttons only once the dialog exists, which is why the
                // colouring runs in the show listener rather than before create.
                final TextView positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                final TextView negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.zop_orange));
                negativeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.zop_orange));
            }
        });

        return alertDialog;
    }

    private TextView createTitleView(LayoutInflater inflater) {
        TextView titleView = (TextView) inflater.inflate(R.layout.dialog_title_view, null);
        titleView.setText(R.string.zopim_android_zendesk_translation_popup_change_language_title);
        titleView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.zop_orange));
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.zop_white));
        return titleView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This is null when OK is pressed without tapping a row, even when the current value was
        // pre-checked, so the callback is not called then.
        if (selectedLanguage != null) {
            String newValue = LanguageUtils.findCode(getContext(), selectedLanguage);
            callback.onLanguageSelected(newValue);
        }
    }

    /**
     * Maps currentValue to a list position by comparing display strings. For example, if
     * currentValue's resource text is the third name in languageNames, this returns 2. It returns
     * -1, which leaves no row checked, when translationResId gives -1 or the text is not in the
     * list.
     */
    private int findSelectedIndex(Context context) {
        int selectedDisplayStringId = LanguageUtils.translationResId(currentValue);
        if (selectedDisplayStringId == -1) {
            return selectedDisplayStringId;
        } else {
            String selectedDisplayString = context.getString(selectedDisplayStringId);
            return Arrays.asList(languageNames).indexOf(selectedDisplayString);
        }
    }

    /**
     * Names follow the iteration order of the map from sortedLanguages, so row positions match
     * that order.
     */
    private String[] loadLanguageNames(Context context) {
        Map<String, Integer> languages = LanguageUtils.sortedLanguages(context);
        List<CharSequence> languageNames = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : languages.entrySet()) {
            languageNames.add(context.getString(entry.getValue()));
        }
        return languageNames.toArray(new String[languages.size()]);
    }
}

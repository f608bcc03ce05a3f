/*
 * Lets the user pick a notification sound from a list given in XML attributes, sorted by label.
 * Picking an item previews the sound at once and holds it as the pending choice. OK asks the
 * change listener, persists the value and refreshes the preference, while Cancel restores the
 * value held when the dialog opened. The stored value is a raw resource name, turned into an
 * android.resource URI for playback, and the summary shows the chosen label through the
 * preference's summary format.
 */
package com.zopim.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.DialogPreference;

import com.zopim.android.R;

import app.ui.styles.StyleableAttrs;
import app.support.AppUtils;

import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

public class SoundPreference extends DialogPreference implements DialogInterface.OnClickListener {
    /**
     * The constructor's context, used for resource lookups, ringtone loading and strings.
     */
    private final Context context;
    /**
     * The ringtone currently previewing; it is stopped before the next preview and on OK.
     */
    private Ringtone ringtone;
    /**
     * Pending choice while the dialog is open, persisted only on OK. null means nothing is chosen,
     * and an empty string has its own summary.
     */
    private String selectedValue;
    private CharSequence[] values;
    private CharSequence[] entries;

    /**
     * Pairs a value with its label so that both arrays can be sorted together by label.
     */
    private static class SoundEntry implements Comparable<SoundEntry> {
        final String value;
        final String entry;

        SoundEntry(CharSequence valueText, CharSequence entryText) {
            this.value = valueText.toString();
            this.entry = entryText.toString();
        }

        // Orders by the displayed label, ignoring case and accents.
        @Override
        public int compareTo(SoundEntry other) {
            // A new collator with the default locale is made for each comparison, so the order
            // follows the current locale.
            Collator collator = Collator.getInstance(Locale.getDefault());
            // PRIMARY strength, so "Bell" and "bell" compare equal.
            collator.setStrength(Collator.PRIMARY);
            return collator.compare(this.entry, other.entry);
        }

        /**
         * Equality and hash use only the label; the value plays no part.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            SoundEntry other = (SoundEntry) o;
            return this.entry != null ? this.entry.equals(other.entry) : other.entry == null;
        }

        @Override
        public int hashCode() {
            if (this.entry != null) {
                return this.entry.hashCode();
            }
            return 0;
        }
    }

    public SoundPreference(Context context) {
        this(context, null);
    }

    public SoundPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.soundPreferenceAttrs, 0, 0);
        // Both arrays must be non-null and the label array at least as long as the values.
        CharSequence[] values = attributes.getTextArray(R.styleable.SoundPreference_android_entryValues);
        CharSequence[] entries = attributes.getTextArray(R.styleable.SoundPreference_android_entries);
        setEntriesAndValues(values, entries);
        attributes.recycle();
    }

    private TextView createTitleView(LayoutInflater layoutInflater) {
        TextView dialogTitle = (TextView) layoutInflater.inflate(R.layout.dialog_title_view, null);
        dialogTitle.setText(getTitle());
        dialogTitle.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.zop_orange));
        dialogTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.zop_white));
        return dialogTitle;
    }

    // Stores values and labels sorted by label.
    private void setEntriesAndValues(CharSequence[] values, CharSequence[] entries) {
        // Example: values [a, b] with labels [Zoo, Bell] sort to labels [Bell, Zoo] and values [b,
        // a]. Only values.length pairs are built, so extra labels are dropped, and Arrays.sort on
        // objects is stable, so equal labels keep their input order.
        SoundEntry[] sortedEntries = new SoundEntry[values.length];
        for (int i = 0; i < values.length; i++) {
            sortedEntries[i] = new SoundEntry(values[i], entries[i]);
        }
        Arrays.sort(sortedEntries);
        this.values = new CharSequence[values.length];
        this.entries = new CharSequence[values.length];
        for (int i = 0; i < values.length; i++) {
            this.values[i] = sortedEntries[i].value;
            this.entries[i] = sortedEntries[i].entry;
        }
    }

    private Uri getSoundUri(String soundName) {
        int soundResourceID = this.context.getResources().getIdentifier(soundName, "raw", this.context.getPackageName());
        return Uri.parse("android.resource://" + this.context.getPackageName() + "/" + soundResourceID);
    }

    AlertDialog createDialog(LayoutInflater layoutInflater) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // -1 leaves no item checked, which happens when nothing is selected or the value is not in
        // the list.
        int selectedIndex = this.selectedValue != null ? Arrays.asList(this.values).indexOf(this.selectedValue) : -1;
        // Captured so that Cancel can undo the selections made by item clicks.
        final String previousValue = this.selectedValue;
        TextView dialogTitle = createTitleView(layoutInflater);
        builder.setCustomTitle(dialogTitle);
        builder.setSingleChoiceItems(this.entries, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stops the last preview so that only one sound plays.
                if (SoundPreference.this.ringtone != null) {
                    SoundPreference.this.ringtone.stop();
                }
                CharSequence selectedSound = SoundPreference.this.values[which];
                Uri selectedUri = SoundPreference.this.getSoundUri(selectedSound.toString());
                if (selectedUri != null) {
                    if (selectedUri.toString().length() > 0) {
                        // RingtoneManager may return null for a URI it cannot load; that is
                        // recorded as an exception, and the choice is still kept.
                        SoundPreference.this.ringtone = RingtoneManager.getRingtone(SoundPreference.this.context, selectedUri);
                        if (SoundPreference.this.ringtone != null) {
                            SoundPreference.this.ringtone.play();
                        } else {
                            AppUtils.recordException(new RuntimeException("Could not load sound at index " + which));
                        }
                    }
                    SoundPreference.this.selectedValue = selectedSound.toString();
                    return;
                }
                SoundPreference.this.selectedValue = null;
            }
        });
        // OK goes to this object's onClick, which commits the pending value.
        builder.setPositiveButton(R.string.zopim_android_btn_ok, this);
        builder.setNegativeButton(R.string.zopim_android_dialog_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SoundPreference.this.selectedValue = previousValue;
            }
        });
        final AlertDialog dialog = builder.create();
        // Buttons exist only after the dialog is shown, so their colors are set in the show
        // listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface alertDialog) {
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                positive.setTextColor(ContextCompat.getColor(SoundPreference.this.getContext(), R.color.zop_orange));
                negative.setTextColor(ContextCompat.getColor(SoundPreference.this.getContext(), R.color.zop_orange));
            }
        });
        return dialog;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray array, int index) {
        // Reads android:defaultValue as a String, which onSetInitialValue then casts.
        return array.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean isRestored, Object defaultValue) {
        CharSequence value = (CharSequence) defaultValue;
        // On restore the persisted value wins, with an empty string if none was stored. Otherwise
        // the default becomes the selection and is persisted, whether or not it is among the
        // values.
        if (isRestored) {
            this.selectedValue = getPersistedString("");
            return;
        }
        if (this.values != null && value != null && value.toString().length() > 0) {
            if (Arrays.asList(this.values).indexOf(value) >= 0) {
                this.selectedValue = defaultValue.toString();
            } else {
                this.selectedValue = (String) value;
            }
        } else {
            this.selectedValue = (String) value;
        }
        persistString(this.selectedValue);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Ringtone ringtone = this.ringtone;
        if (ringtone != null) {
            ringtone.stop();
        }
        // The value is stored and the summary refreshed only if the change listener accepts it.
        if (callChangeListener(this.selectedValue)) {
            persistString(this.selectedValue);
            notifyChanged();
        }
    }

    /**
     * Example: a summary of "Sound: %s" with the selected value b labelled Bell gives "Sound:
     * Bell". With no summary the label alone is returned, and with no selection the summary comes
     * back unformatted. An empty selection shows the sound-category string in place of a label.
     */
    @Override
    public CharSequence getSummary() {
        String entry = null;
        if (this.selectedValue != null) {
            if (this.selectedValue.isEmpty()) {
                entry = this.context.getString(R.string.zopim_android_settings_category_sounds);
            }
            if (entry == null && this.values != null && this.entries != null) {
                entry = getEntryForValue(this.selectedValue);
            }
        }
        CharSequence superSummary = super.getSummary();
        if (entry != null) {
            if (superSummary != null) {
                return String.format(superSummary.toString(), entry);
            }
            return entry;
        }
        return superSummary;
    }

    private String getEntryForValue(CharSequence value) {
        if (this.values != null && this.entries != null) {
            int index = Arrays.asList(this.values).indexOf(value);
            if (index >= 0) {
                return this.entries[index].toString();
            }
        }
        // A value that is not in the list is shown as its own text.
        return value.toString();
    }
}

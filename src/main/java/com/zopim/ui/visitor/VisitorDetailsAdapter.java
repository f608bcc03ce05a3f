/*
 * Shows one visitor's profile as a RecyclerView list: eleven fixed rows, one per ProfileField in
 * declaration order, followed by one row per visited page path. Display strings live in the values
 * array, filled by refresh() from the Visitor and by updateVisitor() on later snapshots, while the
 * editable rows' text watchers write edits back into the same array and set the changed flags.
 * saveChanges() validates those strings and sends them through the session's chat API, setting
 * forceUpdate so the next updateVisitor re-notifies its fields. A Handler-driven task keeps the
 * session-duration row current until stopSessionTimer() removes it.
 */
package com.zopim.ui.visitor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zopim.ZopimApp;
import com.zopim.android.R;
import com.zopim.model.ProfileManager;
import com.zopim.model.dto.Role;
import com.zopim.model.dto.Visitor;
import com.zopim.ui.shared.NetworkAwareActivity;

import zopim.ui.sections.BaseListAdapter;

import chat.errors.ChatNotifier;

import app.chat.session.AgentSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.support.Comparisons;
import app.support.ImeUtils;
import app.support.IntentLauncher;
import app.support.Logger;
import app.support.LoggerFactory;
import support.TextWatchers;

/**
 * Adapter for visitor details
 */
public class VisitorDetailsAdapter extends BaseListAdapter<RecyclerView.ViewHolder, String, Integer> {

    private static final Logger LOG = LoggerFactory.getLogger(VisitorDetailsAdapter.class);
    /**
     * Passed to BaseListAdapter as the only section id.
     */
    private static final Integer SECTION_ID = 1;
    /**
     * Size of values and changed: ProfileField indexes run 0 to 10, with PAST_CHAT_VISIT_COUNT
     * taking slots 4 and 5, so 11 slots are needed. VISITOR_PATH_TITLE's index 11 is never read
     * from the arrays.
     */
    private static final Integer VALUE_SLOT_COUNT = 11;
    private static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1);
    private static final long ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);
    /**
     * The no-argument Handler is bound to the creating thread's looper, so the timer task and its
     * row notifications run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display strings keyed by ProfileField.index. Editable rows overwrite their own slots as the
     * agent types, and saveChanges sends these strings.
     */
    private final String[] values;
    /**
     * Per-slot flag that the text watchers set when the typed text differs from the visitor's
     * stored value. hasPendingChanges reads it, and setFieldValue clears it.
     */
    private final boolean[] changed;
    /**
     * Refreshes the session-duration row and reposts itself, with a longer interval as the session
     * ages: every second under a minute, every minute under an hour, then hourly. Example: at
     * 45,000 ms it shows 45 seconds and runs again in 1,000 ms; at 90,000 ms it shows 1 minute and
     * runs again in 60,000 ms. With no start time it returns before reposting, so it stays stopped
     * until the next loadData.
     */
    private final Runnable sessionTimerTask = new Runnable() {
        @Override
        public void run() {
            if (visitor.getStart() == null) return;
            long lapsedMillis = System.currentTimeMillis() - visitor.getStart();
            values[ProfileField.CURRENT_SESSION_DURATION.index] = formatSessionDuration(lapsedMillis, false);
            // ordinal is the row's adapter position, while index is its slot in values. The two
            // differ from CURRENT_SESSION_DURATION onward (position 5, slot 6).
            notifyItemChanged(ProfileField.CURRENT_SESSION_DURATION.ordinal());
            if (lapsedMillis < ONE_MINUTE_MILLIS) {
                handler.postDelayed(sessionTimerTask, ONE_SECOND_MILLIS);
            } else if (lapsedMillis < ONE_HOUR_MILLIS) {
                handler.postDelayed(sessionTimerTask, ONE_MINUTE_MILLIS);
            } else {
                handler.postDelayed(sessionTimerTask, ONE_HOUR_MILLIS);
            }
        }
    };
    private ProfileManager profileManager;
    private Visitor visitor;
    private PathClickListener pathClickListener;
    /**
     * Set by saveChanges so that the next updateVisitor notifies each of its fields even when the
     * value is unchanged. That update resets it.
     */
    private boolean forceUpdate;
    private DataChangeListener dataChangeListener;
    /**
     * The edit text that currently has focus, held through a WeakReference so this field alone
     * does not keep the view reachable. saveChanges clears its focus before sending.
     */
    private WeakReference<EditText> focusedEditText;
    /**
     * Row keys after the fixed rows: page URLs from the visitor's web paths, preceded by the
     * direct.traffic marker when the first load had no referrer. The list is null until
     * populatePathItems runs, and getItemCount dereferences it, so refresh() must be called before
     * the list is shown.
     */
    private List<String> paths;

    /**
     * <p>
     * Creates a new instance of {@link VisitorDetailsAdapter}.
     * </p>
     *
     * @param context Context of activity where adapter is being used
     * @param visitor Visitor model
     */
    public VisitorDetailsAdapter(Context context, Visitor visitor) {
        super(context, Collections.singletonList(SECTION_ID), null);
        this.visitor = visitor;
        this.values = new String[VALUE_SLOT_COUNT];
        this.changed = new boolean[VALUE_SLOT_COUNT];
        // The application context must be a ZopimApp, or this cast throws ClassCastException.
        this.profileManager = ((ZopimApp) context.getApplicationContext()).getAppComponent().getProfileManager();
    }

    /**
     * "-" is the placeholder for an empty value. Typing "-", or leaving the field empty, only counts
     * as a change when the stored value is non-empty. first must not be null.
     */
    private boolean isValueChanged(String first, String second) {
        // Example: first "-" against second "Ann" is a change, because the name is being cleared.
        // First "" against null or "" is not a change. First "Ann" against null is a change.
        if (first.equals("-") || first.isEmpty()) {
            return second != null && !second.isEmpty();
        } else {
            return !first.equals(second);
        }
    }

    /**
     * Stores a value taken from the model. The row is notified only when the string differs
     * (compared null-safely) or refresh forces it. Either way the field's pending-change flag is
     * cleared, because the shown value now comes from the visitor.
     */
    private void setFieldValue(ProfileField field, String newValue, boolean refresh) {
        changed[field.ordinal()] = false;
        String currentValue = values[field.index];
        if (refresh || !Comparisons.equalsNullSafe(currentValue, newValue)) {
            values[field.index] = newValue;
            notifyItemChanged(field.ordinal());
        }
    }

    /**
     * Brings the path rows in line with the visitor's current web paths. With no paths, every path
     * row is removed, including the direct-traffic marker, starting at position 11 right after the
     * fixed rows. Otherwise only unseen URLs are appended; existing rows are neither removed nor
     * reordered.
     */
    private void updatePathItems() {
        if (visitor.getWebPaths() == null || visitor.getWebPaths().isEmpty()) {
            if (paths != null && !paths.isEmpty()) {
                int removed = paths.size();
                paths.clear();
                notifyItemRangeRemoved(ProfileField.values().length, removed);
            }
            return;
        }
        // Comparing the count before and after the append shows whether anything was added.
        int initialItemCount = getItemCount();
        addNewPaths();
        if (initialItemCount < getItemCount()) {
            // The row that was last before the insert is rebound so its bottom line and padding
            // drop last-row styling. Example: growing from 14 to 16 rows rebinds position 13 and
            // inserts positions 14 and 15.
            notifyItemChanged(initialItemCount - 1);
            notifyItemRangeInserted(initialItemCount, getItemCount() - initialItemCount);
        }
    }

    /**
     * Fills an editable row, then enables or disables it according to the agent's role permission
     * for that field.
     */
    private void bindEditableHolder(RecyclerView.ViewHolder holder, ProfileField field) {
        if (!(holder instanceof VisitorProfileEditableItemViewHolder))
            return;

        final VisitorProfileEditableItemViewHolder h = (VisitorProfileEditableItemViewHolder) holder;

        // field must be set before the setText below. setText fires the holder's text watcher,
        // which uses field to choose the values slot and the validation rule.
        h.field = field;

        h.mEditText.setText(values[field.index] == null ? "" : values[field.index].trim());
        h.mLabel.setText(field.labelRes);

        // Default visibility. For email and phone it is recomputed below from whether the text
        // matches Android's pattern, and the text watcher keeps it current while typing.
        h.mEditableFieldIcon.setVisibility(field.hasIcon() ? View.VISIBLE : View.GONE);

        Role.Permission editPermission = Role.Permission.ALL;

        if (field.equals(ProfileField.EMAIL)) {
            editPermission = profileManager.getProfile().getRole().canEditVisitorEmail();
            h.mEditableFieldIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_email));
            h.mEditableFieldIcon.setVisibility(Patterns.EMAIL_ADDRESS.matcher(h.mEditText.getText().toString()).matches() ? View.VISIBLE : View.GONE);
        } else if (field.equals(ProfileField.PHONE_NUMBER)) {
            editPermission = profileManager.getProfile().getRole().canEditVisitorPhone();
            h.mEditableFieldIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_call));
            h.mEditableFieldIcon.setVisibility(Patterns.PHONE.matcher(h.mEditText.getText().toString()).matches() ? View.VISIBLE : View.GONE);
        } else if (field.equals(ProfileField.NAME)) {
            editPermission = profileManager.getProfile().getRole().canEditVisitorName();
        } else if (field.equals(ProfileField.NOTES)) {
            editPermission = profileManager.getProfile().getRole().canEditVisitorNotes();
        }

        // A null permission counts as editable; only NONE disables the field and greys its label.
        if (editPermission != null && editPermission == Role.Permission.NONE) {
            h.mEditText.setEnabled(false);
            h.mLabel.setTextColor(ContextCompat.getColor(context, R.color.zop_mat_grey_600));
        } else {
            h.mEditText.setEnabled(true);
            h.mLabel.setTextColor(ContextCompat.getColor(context, R.color.zop_orange));
        }

        updateContentDescription(h, field);
    }

    /**
     * Shows two values from consecutive slots: chats from index 4 and visits from index 5, each
     * with its own label.
     */
    private void bindMultiFieldHolder(RecyclerView.ViewHolder holder, ProfileField field) {
        if (!(holder instanceof VisitorProfileMultiFieldViewHolder))
            return;

        VisitorProfileMultiFieldViewHolder h = (VisitorProfileMultiFieldViewHolder) holder;

        h.mTextContent1.setText(values[field.index]);
        h.mLabel1.setText(context.getString(field.labelRes));

        h.mTextContent2.setText(values[field.index + 1]);
        h.mLabel2.setText(context.getString(field.secondLabelRes));

        updateContentDescription(h, field);
    }

    private void bindNonEditableHolder(RecyclerView.ViewHolder holder, ProfileField field) {
        if (!(holder instanceof VisitorProfileNonEditableItemViewHolder))
            return;

        VisitorProfileNonEditableItemViewHolder h = (VisitorProfileNonEditableItemViewHolder) holder;

        // An empty or null value is shown as a single space.
        h.mContent.setText(values[field.index] == null || values[field.index].isEmpty() ? " " : values[field.index]);
        h.mLabel.setText(context.getString(field.labelRes));

        updateContentDescription(h, field);
    }

    /**
     * The path row at adapter position p uses paths[p - 11], because the 11 fixed rows come first.
     */
    private void bindPathHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof VisitorProfilePathItemViewHolder))
            return;

        VisitorProfilePathItemViewHolder h = (VisitorProfilePathItemViewHolder) holder;

        // direct.traffic is the marker added when the visitor had no referrer. It shows a fixed
        // string and keeps selectedPath null, so tap and copy do nothing for this row.
        if ("direct.traffic".equals(paths.get(position - ProfileField.values().length))) {
            h.mPathView.setText(R.string.zopim_android_path_direct_traffic);
            h.selectedPath = null;
        } else {
            Visitor.WebPath webPath = visitor.getWebPaths().get(paths.get(position - ProfileField.values().length));
            // Returns without binding when the web-path map has no entry for this URL.
            if (webPath == null) return;
            // A blank title falls back to the URL. Both are HTML-escaped before going into the
            // link markup, so characters such as < or & in a page title show literally and are not
            // parsed.
            String title = webPath.getPageTitle() != null && !webPath.getPageTitle().isEmpty()
                    ? webPath.getPageTitle().trim() : webPath.getPageUrl();
            String pageUrl = webPath.getPageUrl() == null ? null : TextUtils.htmlEncode(webPath.getPageUrl());
            String pageTitle = title == null ? null : TextUtils.htmlEncode(title);
            String label = context.getString(R.string.zopim_android_visitor_path_link, pageUrl, pageTitle);

            h.mPathView.setText(Html.fromHtml(label, Html.FROM_HTML_MODE_LEGACY));
            h.selectedPath = webPath;
        }

        // Position 11 is the first path row. First and last decide which connector lines and
        // whether the bottom padding show.
        boolean isFirst = position == ProfileField.values().length;
        boolean isLast = position == getItemCount() - 1;

        h.mBottomPaddingView.setVisibility(isLast ? View.VISIBLE : View.GONE);
        h.mTopLine.setVisibility(isFirst ? View.GONE : View.VISIBLE);
        h.mBottomLine.setVisibility(isLast ? View.GONE : View.VISIBLE);

        updatePathDescription(h);
    }

    /**
     * Joins the non-empty parts as city, region, country. Example: "Lyon", "Rhone", "France" gives
     * "Lyon, Rhone, France"; with an empty region it gives "Lyon, France".
     */
    private String buildLocation() {
        String location = visitor.getCountryName();
        if (visitor.getRegion() != null && !visitor.getRegion().isEmpty())
            location = visitor.getRegion() + ", " + location;

        if (visitor.getCity() != null && !visitor.getCity().isEmpty())
            location = visitor.getCity() + ", " + location;

        return location;
    }

    /**
     * Chooses the unit by range and truncates the count: 59,999 ms gives 59 seconds, 3,599,999 ms
     * gives 59 minutes, and 7,300,000 ms gives 2 hours. accessible selects the spoken-text strings
     * used for content descriptions.
     */
    private String formatSessionDuration(long lapsed, boolean accessible) {
        if (lapsed < ONE_MINUTE_MILLIS) {
            return context.getString(accessible
                    ? R.string.zopim_android_visitor_profile_session_duration_seconds_aby
                    : R.string.zopim_android_time_unit_seconds,
                    TimeUnit.MILLISECONDS.toSeconds(lapsed));
        } else if (lapsed < ONE_HOUR_MILLIS) {
            return context.getString(accessible
                            ? R.string.zopim_android_visitor_profile_session_duration_minute_aby
                            : R.string.zopim_android_time_unit_minutes,
                    TimeUnit.MILLISECONDS.toMinutes(lapsed));
        } else {
            return context.getString(accessible
                            ? R.string.zopim_android_visitor_profile_session_duration_hour_aby
                            : R.string.zopim_android_time_unit_hours,
                    TimeUnit.MILLISECONDS.toHours(lapsed));
        }
    }

    private void bindTitleHolder(RecyclerView.ViewHolder holder, ProfileField field) {
        if (!(holder instanceof VisitorProfileTitleItemViewHolder))
            return;

        VisitorProfileTitleItemViewHolder h = (VisitorProfileTitleItemViewHolder) holder;

        h.mTitleView.setText(field.labelRes);

        updateContentDescription(h, field);
    }

    /**
     * True when the role may not edit email but may edit notes; saveChanges then sends only the
     * notes.
     */
    private boolean isNotesOnlyEditable() {
        Role.Permission emailPermission = profileManager.getProfile().getRole().canEditVisitorEmail();
        Role.Permission notesPermission = profileManager.getProfile().getRole().canEditVisitorNotes();
        return emailPermission == Role.Permission.NONE && notesPermission != Role.Permission.NONE;
    }

    /**
     * Full rebuild: reloads values from the visitor, adds path rows, redraws every row and posts
     * the session timer.
     */
    private void loadData() {
        clearItems();
        populateFieldValues();
        populatePathItems();
        notifyDataSetChanged();
        handler.post(sessionTimerTask);
    }

    private void populateFieldValues() {
        LOG.verbose("Initializing visitor profile items");
        values[ProfileField.NAME.index] = visitor.getDisplayName();
        values[ProfileField.EMAIL.index] = visitor.getEmail();
        values[ProfileField.PHONE_NUMBER.index] = visitor.getPhone();
        values[ProfileField.NOTES.index] = visitor.getNotes();

        // Missing counts show "-". Chats go in slot 4 and visits in slot 5 of the same multi-field
        // row.
        if (visitor.getPreviousConversationCount() != null) {
            values[ProfileField.PAST_CHAT_VISIT_COUNT.index] = visitor.getPreviousConversationCount().toString();
        } else {
            values[ProfileField.PAST_CHAT_VISIT_COUNT.index] = "-";
        }

        if (visitor.getRepeatVisitorCount() != null) {
            values[ProfileField.PAST_CHAT_VISIT_COUNT.index + 1] = visitor.getRepeatVisitorCount().toString();
        } else {
            values[ProfileField.PAST_CHAT_VISIT_COUNT.index + 1] = "-";
        }

        // A null start is read as 0. The timer task skips its updates while the start is null.
        long sessionStart = visitor.getStart() == null ? 0 : visitor.getStart();
        long duration = System.currentTimeMillis() - sessionStart;

        values[ProfileField.CURRENT_SESSION_DURATION.index] = formatSessionDuration(duration, false);

        values[ProfileField.LOCATION.index] = buildLocation();
        values[ProfileField.IP_ADDRESS.index] = visitor.getIpAddress();
        values[ProfileField.HOSTNAME.index] = visitor.getHostName();
        values[ProfileField.USER_AGENT.index] = visitor.getUserAgent();
    }

    /**
     * paths is created only on the first load, so the direct-traffic marker is decided once, from
     * the referrer at that time. Later calls keep the list and only append URLs not yet in it.
     */
    private void populatePathItems() {
        if (paths == null) {
            paths = new ArrayList<>();
            if (visitor.getReferrer() == null || visitor.getReferrer().isEmpty()) {
                paths.add("direct.traffic");
            }
        }
        if (visitor.getWebPaths() == null) {
            return;
        }

        addNewPaths();
    }

    /**
     * Appends the visitor's pages that are not listed yet, in the order they come.
     */
    private void addNewPaths() {
        for (String pageUrl : visitor.getWebPaths().keySet()) {
            if (!paths.contains(pageUrl)) {
                paths.add(pageUrl);
            }
        }
    }

    /**
     * The name must be present. Email and phone may be empty or "-", but otherwise must match
     * Android's Patterns. The check reads the live values, so it covers unsaved edits.
     */
    boolean isFormValid() {
        return isEmailValid() && isPhoneValid() && isNameValid();
    }

    private boolean isEmailValid() {
        // EMAIL has ordinal and index 1, so this reads the slot the text watcher writes. The slot
        // must be non-null; once the row is bound, its watcher stores the edit text's string
        // there.
        String currentEmail = values[ProfileField.EMAIL.ordinal()];
        return currentEmail.isEmpty() || currentEmail.equals("-")
                || Patterns.EMAIL_ADDRESS.matcher(currentEmail).matches();
    }

    private boolean isNameValid() {
        String name = values[ProfileField.NAME.ordinal()];
        return !name.isEmpty() && !name.equals("-");
    }

    private boolean isPhoneValid() {
        String currentPhone = values[ProfileField.PHONE_NUMBER.ordinal()];
        return currentPhone.isEmpty() || currentPhone.equals("-")
                || Patterns.PHONE.matcher(currentPhone).matches();
    }

    /**
     * Builds accessibility text for an editable row. When the text is blank, the label carries the
     * field name and is clickable, and the row reads an empty-field phrase. Otherwise the row
     * reads the value, and the email or phone icon gets an action description. The row text is
     * also stored as the edit text's tag.
     */
    private void updateEditableDescription(RecyclerView.ViewHolder holder, ProfileField field) {
        final VisitorProfileEditableItemViewHolder h = (VisitorProfileEditableItemViewHolder) holder;

        if (h.mEditText.getText().toString().trim().isEmpty()) {
            h.mLabel.setContentDescription(context.getString(field.labelRes));
            h.mLabel.setClickable(true);
            h.itemView.setContentDescription("");
            int resId = -1;
            switch (field) {
                case NAME:
                    resId = R.string.zopim_android_visitor_profile_name_empty_aby;
                    break;
                case EMAIL:
                    resId = R.string.zopim_android_visitor_profile_email_empty_aby;
                    break;
                case PHONE_NUMBER:
                    resId = R.string.zopim_android_visitor_profile_phone_empty_aby;
                    break;
                case NOTES:
                    resId = R.string.zopim_android_visitor_profile_notes_empty_aby;
                    break;
            }
            if (resId != -1) {
                String desc = context.getString(resId, values[field.index]);
                h.itemView.setContentDescription(desc);
                h.mEditText.setTag(desc);
            }
        } else {
            h.mLabel.setClickable(false);
            int resId = -1;
            switch (field) {
                case NAME:
                    resId = R.string.zopim_android_visitor_profile_name_aby;
                    break;
                case EMAIL:
                    h.mEditableFieldIcon.setContentDescription(context.getString(R.string.zopim_android_email_button_aby));
                    resId = R.string.zopim_android_visitor_profile_email_aby;
                    break;
                case PHONE_NUMBER:
                    h.mEditableFieldIcon.setContentDescription(context.getString(R.string.zopim_android_call_button_aby));
                    resId = R.string.zopim_android_visitor_profile_phone_aby;
                    break;
                case NOTES:
                    resId = R.string.zopim_android_visitor_profile_notes_aby;
                    break;
            }
            if (resId != -1) {
                String desc = context.getString(resId, values[field.index]);
                h.itemView.setContentDescription(desc);
                h.mEditText.setTag(desc);
            }
        }
    }

    /**
     * Dispatches by field to the builder for its row type. Each cast assumes the field is bound to
     * the holder that its FieldType creates.
     */
    private void updateContentDescription(RecyclerView.ViewHolder holder, ProfileField field) {
        switch (field) {
            case NAME:
            case EMAIL:
            case PHONE_NUMBER:
            case NOTES:
                updateEditableDescription(holder, field);
                break;
            case CURRENT_SESSION_DURATION:
            case LOCATION:
            case IP_ADDRESS:
            case HOSTNAME:
            case USER_AGENT:
                updateNonEditableDescription(holder, field);
                break;
            case PAST_CHAT_VISIT_COUNT:
                VisitorProfileMultiFieldViewHolder h = (VisitorProfileMultiFieldViewHolder) holder;
                // Null counts are spoken as "0" here, although the row shows "-".
                String chats = visitor.getPreviousConversationCount() == null ? "0"
                        : visitor.getPreviousConversationCount().toString();
                String visits = visitor.getRepeatVisitorCount() == null ? "0"
                        : visitor.getRepeatVisitorCount().toString();
                h.itemView.setContentDescription(context.getString(R.string.zopim_android_visitor_profile_past_chats_visit_count, chats, visits));
                break;
            case VISITOR_PATH_TITLE:
                VisitorProfileTitleItemViewHolder th = (VisitorProfileTitleItemViewHolder) holder;
                th.itemView.setContentDescription(context.getString(field.labelRes));
                break;
        }
    }

    private void updateNonEditableDescription(RecyclerView.ViewHolder holder, ProfileField field) {
        VisitorProfileNonEditableItemViewHolder h = (VisitorProfileNonEditableItemViewHolder) holder;

        // The duration is recomputed with the spoken unit strings, so the description matches the
        // time of binding. With no start time it is left empty.
        if (field.equals(ProfileField.CURRENT_SESSION_DURATION)) {
            if (visitor.getStart() == null) {
                h.itemView.setContentDescription("");
            } else {
                h.itemView.setContentDescription(formatSessionDuration(System.currentTimeMillis() - visitor.getStart(), true));
            }
            return;
        }
        int resId = -1;
        switch (field) {
            case LOCATION:
                resId = R.string.zopim_android_visitor_profile_location_aby;
                break;
            case IP_ADDRESS:
                resId = R.string.zopim_android_visitor_profile_ip_address_aby;
                break;
            case HOSTNAME:
                resId = R.string.zopim_android_visitor_profile_hostname_aby;
                break;
            case USER_AGENT:
                resId = R.string.zopim_android_visitor_profile_user_agent_aby;
                break;
        }
        if (resId != -1) {
            h.itemView.setContentDescription(context.getString(resId, values[field.index]));
        }
    }

    /**
     * Direct traffic reads the fixed string. Other rows read the title and URL, set on both the
     * row and its text view.
     */
    private void updatePathDescription(RecyclerView.ViewHolder holder) {
        VisitorProfilePathItemViewHolder h = (VisitorProfilePathItemViewHolder) holder;
        if (h.selectedPath == null) {
            h.itemView.setContentDescription(context.getString(R.string.zopim_android_path_direct_traffic));
        } else {
            h.itemView.setContentDescription(context.getString(R.string.zopim_android_visitor_profile_path_accessibility,
                    h.selectedPath.getPageTitle(),
                    h.selectedPath.getPageUrl()));
            h.mPathView.setContentDescription(context.getString(R.string.zopim_android_visitor_profile_path_accessibility,
                    h.selectedPath.getPageTitle(),
                    h.selectedPath.getPageUrl()));
        }
    }

    /**
     * Removes pending runs of the timer task, which otherwise keeps reposting itself through the
     * handler.
     */
    void stopSessionTimer() {
        if (handler != null) {
            handler.removeCallbacks(sessionTimerTask);
        }
    }

    /**
     * Applies a newer snapshot of the same visitor, as judged by Visitor.equals; a different
     * visitor is ignored. Only name, email, phone, notes, location, IP and hostname are refreshed
     * here. Counts, duration and user agent keep the values from the last load.
     */
    void updateVisitor(Visitor newVisitor) {
        if (!visitor.equals(newVisitor)) return;

        visitor = newVisitor;
        setFieldValue(ProfileField.NAME, visitor.getDisplayName(), forceUpdate);
        setFieldValue(ProfileField.EMAIL, visitor.getEmail(), forceUpdate);
        setFieldValue(ProfileField.PHONE_NUMBER, visitor.getPhone(), forceUpdate);
        setFieldValue(ProfileField.NOTES, visitor.getNotes(), forceUpdate);
        setFieldValue(ProfileField.LOCATION, buildLocation(), forceUpdate);
        setFieldValue(ProfileField.IP_ADDRESS, visitor.getIpAddress(), forceUpdate);
        setFieldValue(ProfileField.HOSTNAME, visitor.getHostName(), forceUpdate);
        // forceUpdate applies to one update only.
        forceUpdate = false;

        updatePathItems();
    }

    boolean saveChanges(AgentSession session) {
        // Returns false and sends nothing when validation fails.
        if (!isFormValid()) return false;

        // Clearing focus first ends the edit in progress. The focus listener then greys the
        // underline and drops focusedEditText.
        if (focusedEditText != null) {
            EditText editText = focusedEditText.get();
            if (editText != null) {
                editText.clearFocus();
            }
        }

        // Makes the next updateVisitor notify each of its fields even where values match.
        forceUpdate = true;

        Map<String, String> extras = new HashMap<>();
        // The visitor's display name is sent with the request as an extra under ChatNotifier's
        // key.
        extras.put(ChatNotifier.ExtraKey.VISITOR_NAME.getKey(), visitor.getDisplayName());

        if (isNotesOnlyEditable()) {
            session.getChatApi().updateVisitorNotes(visitor.getNickname(),
                    values[ProfileField.NOTES.index],
                    extras,
                    null);
        } else {
            String notes = null;
            // allow editing notes only if it's not restricted
            if (profileManager.getProfile().getRole().canEditVisitorNotes() != Role.Permission.NONE) {
                notes = values[ProfileField.NOTES.index];
            }

            // Name, email and phone are sent as the strings in values. Notes are null when the
            // role may not edit them.
            session.getChatApi().updateVisitorProfile(visitor.getNickname(),
                    values[ProfileField.NAME.index],
                    values[ProfileField.EMAIL.index],
                    values[ProfileField.PHONE_NUMBER.index],
                    notes,
                    extras,
                    null);
        }
        return true;
    }

    /**
     * True if any slot's text differs from the visitor's stored value, as recorded by the text
     * watchers.
     */
    boolean hasPendingChanges() {
        for (int i = 0; i < VALUE_SLOT_COUNT; i++) {
            if (changed[i]) return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // 11 fixed rows plus one per path; paths must already exist.
        return ProfileField.values().length + paths.size();
    }

    @Override
    public int getItemViewType(int position) {
        // fromIndex matches on ordinal, so positions 0 to 10 map to fields and anything later maps
        // to PATH. onCreateViewHolder turns the returned FieldType ordinal back into the enum, so
        // the two agree for any order of FieldType's constants.
        ProfileField field = ProfileField.fromIndex(position);
        return (field == null ? FieldType.PATH : field.type).ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateSectionHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindItemView(RecyclerView.ViewHolder holder, int groupPosition, int section) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Path rows have no ProfileField; the other rows bind according to the field's row type.
        ProfileField profileField = ProfileField.fromIndex(position);
        if (profileField == null) {
            bindPathHolder(holder, position);
        } else {
            switch (profileField.type) {
                case EDITABLE:
                    bindEditableHolder(holder, profileField);
                    break;
                case NON_EDITABLE:
                    bindNonEditableHolder(holder, profileField);
                    break;
                case MULTI_FIELD:
                    bindMultiFieldHolder(holder, profileField);
                    break;
                case TITLE:
                    bindTitleHolder(holder, profileField);
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the FieldType ordinal produced by getItemViewType.
        FieldType type = FieldType.values()[viewType];
        View view;
        switch (type) {
            case EDITABLE:
                view = inflater.inflate(
                        R.layout.visitor_profile_editable_view, parent, false);
                return new VisitorProfileEditableItemViewHolder(view);
            case NON_EDITABLE:
                view = inflater.inflate(
                        R.layout.visitor_profile_non_editable_view, parent, false);
                return new VisitorProfileNonEditableItemViewHolder(view);
            case MULTI_FIELD:
                view = inflater.inflate(
                        R.layout.visitor_profile_multi_field_view, parent, false);
                return new VisitorProfileMultiFieldViewHolder(view);
            case TITLE:
                view = inflater.inflate(
                        R.layout.visitor_profile_title_view, parent, false);
                return new VisitorProfileTitleItemViewHolder(view);
            case PATH:
            default:
                view = inflater.inflate(
                        R.layout.visitor_profile_path_view, parent, false);
                return new VisitorProfilePathItemViewHolder(view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return null;
    }

    void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    void setPathClickListener(PathClickListener pathClickListener) {
        this.pathClickListener = pathClickListener;
    }

    /**
     * Rebuilds every row from the current visitor and posts the session timer.
     */
    public void refresh() {
        loadData();
    }

    /**
     * Rows in display order: ordinal is the adapter position and index is the values slot. index
     * skips 5 because PAST_CHAT_VISIT_COUNT also uses the next slot, for visits.
     */
    private enum ProfileField {
        NAME(0, FieldType.EDITABLE, R.string.zopim_android_visitor_edit_name_label),
        EMAIL(1, FieldType.EDITABLE, R.string.zopim_android_visitor_profile_email),
        PHONE_NUMBER(2, FieldType.EDITABLE, R.string.zopim_android_visitor_profile_phone_number),
        NOTES(3, FieldType.EDITABLE, R.string.zopim_android_visitor_profile_notes),
        PAST_CHAT_VISIT_COUNT(4, FieldType.MULTI_FIELD, R.string.zopim_android_visitor_profile_chats, R.string.zopim_android_visitor_profile_visits),
        CURRENT_SESSION_DURATION(6, FieldType.NON_EDITABLE, R.string.zopim_android_visitor_profile_session),
        LOCATION(7, FieldType.NON_EDITABLE, R.string.zopim_android_visitor_profile_location),
        IP_ADDRESS(8, FieldType.NON_EDITABLE, R.string.zopim_android_visitor_profile_ip),
        HOSTNAME(9, FieldType.NON_EDITABLE, R.string.zopim_android_visitor_profile_host),
        USER_AGENT(10, FieldType.NON_EDITABLE, R.string.zopim_android_visitor_profile_useragent),
        /**
         * Heading above the path rows. Its index 11 is past the end of values, so it must not be
         * used to read from values.
         */
        VISITOR_PATH_TITLE(11, FieldType.TITLE, R.string.zopim_android_visitor_path_section);

        private final int labelRes;
        // Slot in the values array; PAST_CHAT_VISIT_COUNT occupies two slots
        private final int index;
        private final FieldType type;
        /**
         * Set only by the four-argument constructor; it stays 0 for single-label fields.
         */
        private int secondLabelRes;


        ProfileField(int index, FieldType type, int labelRes) {
            this.index = index;
            this.type = type;
            this.labelRes = labelRes;
        }

        ProfileField(int index, FieldType type, int labelRes, int secondLabelRes) {
            this.index = index;
            this.type = type;
            this.labelRes = labelRes;
            this.secondLabelRes = secondLabelRes;
        }

        /**
         * Matches the argument against ordinal, the adapter position, not against the index field.
         * It returns null for positions past the fixed rows, and callers treat those as path rows.
         */
        public static ProfileField fromIndex(int index) {
            for (ProfileField field : ProfileField.values()) {
                if (field.ordinal() == index) {
                    return field;
                }
            }
            return null;
        }

        /**
         * Email and phone rows carry an action icon that sends an email or dials.
         */
        public boolean hasIcon() {
            return equals(ProfileField.EMAIL) || equals(ProfileField.PHONE_NUMBER);
        }
    }

    /**
     * Row kinds. getItemViewType and onCreateViewHolder pass them around as ordinals.
     */
    private enum FieldType {
        EDITABLE, NON_EDITABLE, MULTI_FIELD, TITLE, PATH
    }

    /**
     * Called after each text change in an editable row, once values and changed are updated.
     */
    interface DataChangeListener {
        void onDataChanged();
    }

    /**
     * Receives a path row's URL and title on tap; the row never calls it with an empty or null
     * URL.
     */
    interface PathClickListener {
        void onPathClick(String pageUrl, String pageTitle);
    }

    /**
     * Row with a label, edit text, underline, error text and action icon. It writes edits back
     * into values and flags changes against the visitor's stored value.
     */
    final class VisitorProfileEditableItemViewHolder extends RecyclerView.ViewHolder
        implements View.OnFocusChangeListener, View.OnClickListener {

        /**
         * The field currently bound. bindEditableHolder sets it before any text is set.
         */
        ProfileField field;

        @BindView(R.id.visitorProfileTextLabel)
        TextView mLabel;

        @BindView(R.id.visitorProfileEditText)
        EditText mEditText;

        @BindView(R.id.visitorUnderLine)
        View mUnderLine;

        @BindView(R.id.errorView)
        TextView mErrorView;

        @BindView(R.id.editableFieldIcon)
        ImageView mEditableFieldIcon;

        VisitorProfileEditableItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            mEditableFieldIcon.setOnClickListener(this);

            mEditText.setOnFocusChangeListener(this);
            // The hint shows "-" for an empty field, the same placeholder that isValueChanged and
            // the validators accept.
            mEditText.setHint("-");
            mEditText.addTextChangedListener(new TextWatchers.EmptyTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // For the four editable fields ordinal equals index, so this writes the
                    // field's own slot. Example: with stored name "Ann", typing "Ann" leaves
                    // changed[0] false, and "Anna" sets it true.
                    values[field.ordinal()] = s.toString();
                    boolean currentValueValid = true;
                    boolean currentValueChanged = false;

                    switch (field) {
                        case NAME:
                            currentValueValid = isNameValid();
                            currentValueChanged = isValueChanged(s.toString(), visitor.getDisplayName());
                            break;
                        case EMAIL:
                            currentValueValid = isEmailValid();
                            currentValueChanged = isValueChanged(s.toString(), visitor.getEmail());
                            mEditableFieldIcon.setVisibility(Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()
                                    ? View.VISIBLE : View.GONE);
                            break;
                        case PHONE_NUMBER:
                            currentValueValid = isPhoneValid();
                            currentValueChanged = isValueChanged(s.toString(), visitor.getPhone());
                            mEditableFieldIcon.setVisibility(Patterns.PHONE.matcher(s.toString()).matches()
                                    ? View.VISIBLE : View.GONE);
                            break;
                        case NOTES:
                            currentValueChanged = isValueChanged(s.toString(), visitor.getNotes());
                            break;
                    }

                    changed[field.ordinal()] = currentValueChanged;

                    // Valid text gets an orange underline while focused and grey otherwise.
                    // Invalid text turns the underline red and shows the field's error. NOTES has
                    // no validator, so it always counts as valid.
                    if (currentValueValid) {
                        int color = mEditText.hasFocus() ? R.color.zop_orange : R.color.zop_mat_grey_300;
                        mUnderLine.setBackgroundColor(ContextCompat.getColor(getAdapter().context, color));
                        mErrorView.setVisibility(View.GONE);
                    } else {
                        mUnderLine.setBackgroundColor(ContextCompat.getColor(getAdapter().context, R.color.zop_red));
                        mErrorView.setText(getErrorMessage());
                        mErrorView.setVisibility(View.VISIBLE);
                    }

                    if (dataChangeListener != null) {
                        dataChangeListener.onDataChanged();
                    }
                }
            });
        }

        private String getErrorMessage() {
            switch (field) {
                case NAME:
                    return context.getString(R.string.zopim_android_empty_profile_name_error);
                case EMAIL:
                    return context.getString(R.string.zopim_android_invalid_email);
                case PHONE_NUMBER:
                    return context.getString(R.string.zopim_android_invalid_phone);
                default:
                    return "";
            }
        }

        @Override
        public void onClick(View v) {
            // An icon tap hands the current text to the email app or the dialer.
            if (field.equals(ProfileField.EMAIL)) {
                IntentLauncher.sendEmail(context, mEditText.getText().toString());
            } else if (field.equals(ProfileField.PHONE_NUMBER)) {
                IntentLauncher.dialPhone(context, mEditText.getText().toString());
            }
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            int color = hasFocus ? R.color.zop_orange : R.color.zop_mat_grey_300;
            mUnderLine.setBackgroundColor(ContextCompat.getColor(context, color));
            // Only the focused field is remembered; losing focus drops the reference.
            focusedEditText = hasFocus ? new WeakReference<>(mEditText) : null;

            if (hasFocus) {
                // The context must be a NetworkAwareActivity, or this cast throws.
                ImeUtils.showKeyboard((NetworkAwareActivity) context, view);
            }
        }

        final VisitorDetailsAdapter getAdapter() {
            return VisitorDetailsAdapter.this;
        }
    }

    /**
     * Row for one visited page or for the direct-traffic marker. A tap forwards the page to the
     * listener, and a long press offers copying the URL or the title.
     */
    final class VisitorProfilePathItemViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener, PopupMenu.OnMenuItemClickListener {

        @BindView(R.id.visitorProfilePathView)
        TextView mPathView;

        @BindView(R.id.visitorPathTopLine)
        View mTopLine;

        @BindView(R.id.visitorPathBottomLine)
        View mBottomLine;

        @BindView(R.id.bottomPaddingView)
        View mBottomPaddingView;

        /**
         * The bound web path, or null for the direct-traffic row.
         */
        Visitor.WebPath selectedPath;

        VisitorProfilePathItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mPathView.setOnClickListener(this);
            mPathView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (pathClickListener == null || selectedPath == null || selectedPath.getPageUrl() == null
                    || selectedPath.getPageUrl().isEmpty()) return;

            pathClickListener.onPathClick(selectedPath.getPageUrl(), selectedPath.getPageTitle());
        }

        @Override
        public boolean onLongClick(View v) {
            // The menu also opens on the direct-traffic row; onMenuItemClick then ignores the
            // choice.
            PopupMenu menu = new PopupMenu(context, v);
            menu.getMenuInflater().inflate(R.menu.visitor_path_menu, menu.getMenu());
            menu.setOnMenuItemClickListener(this);
            menu.show();
            return true;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Direct-traffic rows have no URL or title to copy.
            if (selectedPath == null) return true;

            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = null;

            switch (item.getItemId()) {
                case R.id.copyUrl:
                    clipData = ClipData.newPlainText(context.getString(R.string.zopim_android_visitor_path_copy_url),
                            selectedPath.getPageUrl());
                    break;
                case R.id.copyTitle:
                    clipData = ClipData.newPlainText(context.getString(R.string.zopim_android_visitor_path_copy_title),
                            selectedPath.getPageTitle());
                    break;
            }

            clipboardManager.setPrimaryClip(clipData);
            return true;
        }
    }

    /**
     * Label and value row for the read-only fields; the adapter fills it and sets its content
     * description.
     */
    static final class VisitorProfileNonEditableItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.profileNonEditableText)
        TextView mContent;

        @BindView(R.id.profileNonEditableLabel)
        TextView mLabel;

        VisitorProfileNonEditableItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Two label/value pairs, used for the past chat and visit counts.
     */
    class VisitorProfileMultiFieldViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.profileTextContent1)
        TextView mTextContent1;

        @BindView(R.id.profileTextLabel1)
        TextView mLabel1;

        @BindView(R.id.profileTextContent2)
        TextView mTextContent2;

        @BindView(R.id.profileTextLabel2)
        TextView mLabel2;

        VisitorProfileMultiFieldViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Section heading shown above the path rows.
     */
    static final class VisitorProfileTitleItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.visitorProfileTitleView)
        TextView mTitleView;

        VisitorProfileTitleItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}

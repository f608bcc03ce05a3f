/*
 * Drives the chat history screen end to end under Robolectric, against a local server that records
 * each request and keeps account state. Each test signs in through SignedInApp and opens the
 * history from the navigation drawer. It then checks the RecyclerView's visible rows, the recorded
 * history.search_v2 requests and the server's stored history. The helpers chain in a fixed order:
 * openHistory gives the screen, openFilters moves from it to the filter screen, pickTag and
 * pickDate fill that screen through dialogs found by fragment tag, and apply closes it so
 * run.finished can return to the list. The run field is shared between each test and the @After
 * hook.
 */
package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zopim.android.R;
import com.zopim.ui.history.ChatHistoryActivity;
import com.zopim.ui.history.filter.ChatHistoryFilterListActivity;
import com.zopim.ui.main.MainActivity;
import com.zopim.ui.pastchat.PastChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.StandInServer;

/** The chat history from the drawer, with search, paging and filters, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatHistoryTest {

    private SignedInApp run;

    @After
    public void stopBackEnd() {
        // Null when the test failed before the app was created, leaving nothing to stop.
        if (run != null) {
            run.stop();
        }
    }

    @Test
    public void listPagesSearchesAndActsOnAPastChat() throws Exception {
        // The account data file is read and edited before SignedInApp is built, so the extra
        // history entries exist from the very first request.
        JsonObject data = JsonParser.parseString(Files.readString(StandInServer.dataDir().resolve("accounts.json")))
                .getAsJsonObject();
        // Only the first account's history array gets the extra entries.
        JsonArray history = data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("history");
        for (int i = 0; i < 30; i++) { // older than the five of accounts.json: a second page
            JsonObject old = new JsonObject();
            // Ids run S-200 to S-229, apart from the S-101 and S-102 entries the test later marks
            // and deletes.
            old.addProperty("id", "S-" + (200 + i));
            old.addProperty("visitor_name", "Old visitor " + i);
            // Each entry is one minute newer than the last, so in newest-first order Old visitor
            // 29 leads the second page and Old visitor 0 ends it.
            old.addProperty("ts", 1_600_000_000_000L + i * 60_000L);
            JsonArray agents = new JsonArray();
            agents.add("1002");
            old.add("agents", agents);
            history.add(old);
        }
        run = new SignedInApp(data);
        ChatHistoryActivity screen = openHistory();
        RecyclerView list = screen.findViewById(R.id.chatHistoryList);
        // With 35 entries the first page holds 30, and the five seeded chats come first, newest at
        // top, giving Visitor 5 down to Visitor 1.
        assertTrue("first page, newest first: " + names(list), run.await(() -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == 30
                && names(list).subList(0, 5).equals(Arrays.asList("Visitor 5", "Visitor 4", "Visitor 3", "Visitor 2", "Visitor 1"))));
        // Scrolling far past the end loads the next page; 35 = 30 + 5 shows the second page was
        // appended, not swapped in.
        list.scrollBy(0, 100_000);
        assertTrue("second page on scroll: " + list.getAdapter().getItemCount(),
                run.await(() -> list.getAdapter().getItemCount() == 35));
        // The second search request (index 1) must start at offset 30, the size of the first page.
        assertEquals(30, run.server.requests("history.search_v2").get(1).get("start").getAsInt());
        // names only reads laid-out children, so the last of the 35 rows must be scrolled into
        // view before its name can be checked.
        list.scrollToPosition(34);
        assertTrue("oldest last: " + names(list), run.await(() -> names(list).get(names(list).size() - 1).equals("Old visitor 0")));

        Toolbar toolbar = screen.findViewById(R.id.mainToolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("refund", true);
        // Search results start with a header row whose first text is the count, so names lists "1
        // result" before the one match.
        assertTrue("search: " + names(list), run.await(() -> names(list).equals(Arrays.asList("1 result", "Visitor 1"))));
        // The third request (index 2) is the search, its words wrapped in parentheses.
        assertEquals("(refund)", run.server.requests("history.search_v2").get(2).get("q").getAsString());
        ((SearchView) search.getActionView()).setQuery("", false);
        // Clearing the query without submitting brings back the unfiltered first page of 30.
        assertTrue("search cleared: " + names(list), run.await(() -> list.getAdapter().getItemCount() == 30
                && names(list).get(0).equals("Visitor 5")));

        // The server check below shows that this row is history entry S-102.
        row(list, "Visitor 3").performClick();
        PastChatActivity past = run.follow(PastChatActivity.class);
        assertNotNull("past chat screen", past);
        assertTrue("its transcript", run.await(() -> SignedInApp.texts(past.getWindow().getDecorView())
                .contains("The app crashes on start")));
        // Marking unread finishes the past chat screen, and the server's entry then has
        // unread$bool set.
        shadowOf(past).clickMenuItem(R.id.action_mark_unread);
        assertTrue("marked unread", run.await(past::isFinishing));
        assertTrue(run.server.account().historySnapshot("S-102").get("unread$bool").getAsBoolean());
        // Called after each finishing screen, before any check on the list underneath.
        run.finished();
        // On return the row must carry the unread label string.
        assertTrue("shown unread: " + SignedInApp.texts(row(list, "Visitor 3")), run.await(() ->
                SignedInApp.texts(row(list, "Visitor 3")).contains(screen.getString(R.string.zopim_android_chat_unread))));

        row(list, "Visitor 2").performClick();
        PastChatActivity other = run.follow(PastChatActivity.class);
        assertTrue(run.await(() -> SignedInApp.texts(other.getWindow().getDecorView()).contains("My invoice is wrong")));
        // Deleting removes S-101 from the server, and the list drops from 30 to 29 rows.
        shadowOf(other).clickMenuItem(R.id.action_delete_chat);
        assertTrue("deleted", run.await(other::isFinishing));
        assertFalse(run.server.account().historyIds().contains("S-101"));
        run.finished();
        assertTrue("gone from the list: " + names(list), run.await(() -> !names(list).contains("Visitor 2")
                && list.getAdapter().getItemCount() == 29));
    }

    @Test
    public void filtersByTagDateAndAgentAndClears() throws Exception {
        run = new SignedInApp();
        ChatHistoryActivity screen = openHistory();
        RecyclerView list = screen.findViewById(R.id.chatHistoryList);
        List<String> all = Arrays.asList("Visitor 5", "Visitor 4", "Visitor 3", "Visitor 2", "Visitor 1");
        // The default account data holds these five chats, all shown at once.
        assertTrue("whole history: " + names(list), run.await(() -> names(list).equals(all)));

        ChatHistoryFilterListActivity filters = openFilters(screen);
        pickTag(filters, "vip");
        assertEquals("vip", text(filters, R.id.tagFilter));
        apply(filters);
        // Filtered results also begin with a count header; the tag vip matches Visitors 5, 4 and
        // 1.
        assertTrue("tag vip: " + names(list), run.await(() -> names(list).equals(
                Arrays.asList("3 results", "Visitor 5", "Visitor 4", "Visitor 1"))));
        // The header's clear button resets the filters without opening the filter screen.
        row(list, "3 results").findViewById(R.id.searchResultsClear).performClick();
        assertTrue("cleared from the list: " + names(list), run.await(() -> names(list).equals(all)));

        filters = openFilters(screen);
        // Start Nov 15 12:00 and end Nov 18 23:00, in the year pickDate fixes.
        pickDate(filters, R.id.startDate, 15, 12, 0);
        pickDate(filters, R.id.endDate, 18, 23, 0);
        assertEquals("Nov 15, 12:00", text(filters, R.id.startDate));
        assertEquals("Nov 18, 23:00", text(filters, R.id.endDate));
        filters.findViewById(R.id.startDate).performClick(); // a start after the end can't be picked
        DatePicker date = dialog(filters, "DateTimePickerDialog").getView().findViewById(R.id.date_picker);
        // Nov 19 is after the chosen end of Nov 18, and the picker keeps the day at 18, so the
        // start cannot pass the end.
        date.updateDate(2023, Calendar.NOVEMBER, 19);
        assertEquals(18, date.getDayOfMonth());
        // Cancelling keeps the start at Nov 15 12:00.
        dialog(filters, "DateTimePickerDialog").getView().findViewById(R.id.cancel_button).performClick();
        apply(filters);
        // Visitors 4, 3 and 2 fall inside the range.
        assertTrue("date range: " + names(list), run.await(() -> names(list).equals(
                Arrays.asList("3 results", "Visitor 4", "Visitor 3", "Visitor 2"))));
        row(list, "3 results").findViewById(R.id.searchResultsClear).performClick();
        assertTrue("cleared from the list: " + names(list), run.await(() -> names(list).equals(all)));

        filters = openFilters(screen);
        filters.findViewById(R.id.agent).performClick();
        dialog(filters, "PeoplePickerDialog");
        filters = (ChatHistoryFilterListActivity) run.recreate(); // rotated while the picker shows
        // recreate returns a new activity instance, so the variable is reassigned and the picker
        // is opened again on it.
        filters.findViewById(R.id.agent).performClick();
        row(dialog(filters, "PeoplePickerDialog").getView().findViewById(R.id.search_results_list), "Bob B").performClick();
        assertEquals("Bob B", text(filters, R.id.agent));
        apply(filters);
        assertTrue("agent Bob: " + names(list), run.await(() -> names(list).equals(
                Arrays.asList("2 results", "Visitor 4", "Visitor 2"))));

        filters = openFilters(screen);
        // The agent choice survives apply and reopening, so only the tag and dates are added here.
        assertEquals("Bob B", text(filters, R.id.agent));
        pickTag(filters, "vip");
        pickDate(filters, R.id.startDate, 15, 12, 0);
        pickDate(filters, R.id.endDate, 18, 23, 0);
        apply(filters);
        // Only Visitor 4 is in all three sets: agent Bob (4, 2), tag vip (5, 4, 1) and the dates
        // (4, 3, 2).
        assertTrue("all three: " + names(list), run.await(() -> names(list).equals(Arrays.asList("1 result", "Visitor 4"))));
        List<JsonObject> searches = run.server.requests("history.search_v2");
        String q = searches.get(searches.size() - 1).get("q").getAsString();
        // The filters are joined with AND in the order agent, tag, time range; the ts bounds are
        // only checked as digits, not as exact times.
        assertTrue(q, q.matches("agent_names:\"Bob B\" AND tags:\"vip\" AND ts:\\[\\d+ TO \\d+\\]"));

        filters = openFilters(screen);
        Toolbar bar = filters.findViewById(R.id.mainToolbar);
        // The clear item closes the filter screen without apply, and the list returns to all five.
        assertTrue("clear item", bar.getMenu().findItem(R.id.action_clear).isVisible());
        bar.getMenu().performIdentifierAction(R.id.action_clear, 0);
        assertTrue(filters.isFinishing());
        run.finished();
        assertTrue("filters cleared: " + names(list), run.await(() -> names(list).equals(all)));
    }

    @Test
    public void emptySearchAndEmptyFilterSayWhy() throws Exception {
        run = new SignedInApp();
        ChatHistoryActivity screen = openHistory();
        RecyclerView list = screen.findViewById(R.id.chatHistoryList);
        // Waits for the five seeded rows before searching.
        assertTrue(run.await(() -> names(list).size() == 5));
        Toolbar toolbar = screen.findViewById(R.id.mainToolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("no such words", true);
        // names is empty because the list is hidden while the empty view shows; the subtitle says
        // the search found nothing.
        assertTrue("no search matches", run.await(() -> names(list).isEmpty()
                && text(screen, R.id.emptySubtitle).equals(screen.getString(R.string.zopim_android_chat_history_no_results_for_search))));
        assertEquals(screen.getString(R.string.zopim_android_chat_history_no_matches), text(screen, R.id.emptyTitle));
        ((SearchView) search.getActionView()).setQuery("", false);
        assertTrue("search cleared", run.await(() -> names(list).size() == 5));

        // Agent Bob B plus tag bug matches nothing, so this time the subtitle names the filters as
        // the reason.
        ChatHistoryFilterListActivity filters = openFilters(screen);
        filters.findViewById(R.id.agent).performClick();
        row(dialog(filters, "PeoplePickerDialog").getView().findViewById(R.id.search_results_list), "Bob B").performClick();
        pickTag(filters, "bug");
        apply(filters);
        assertTrue("no filter matches", run.await(() -> names(list).isEmpty()
                && text(screen, R.id.emptySubtitle).equals(screen.getString(R.string.zopim_android_chat_history_no_results_for_filters))));
        // the filters can still be changed from there
        assertNotNull(openFilters(screen));
    }

    /** Picks a tag in the tag picker: typed, chosen from the matches, confirmed. */
    private void pickTag(ChatHistoryFilterListActivity filters, String tag) throws InterruptedException {
        filters.findViewById(R.id.tagFilter).performClick();
        // Dialogs are reached through their fragment tag, as dialog waits for it.
        View picker = dialog(filters, "TagPickerDialog").getView();
        ((EditText) picker.findViewById(R.id.search_edit_text)).setText(tag.substring(0, 2));
        // Only the first two letters are typed, so the tag must appear among the suggestions; row
        // throws if it is not there.
        row(picker.findViewById(R.id.search_results_list), tag).performClick();
        picker.findViewById(R.id.button_ok).performClick();
        // Idling before return lets callers read the field's text at once.
        SignedInApp.idle();
    }

    /** Picks a day of November 2023 and a time in the date-time picker of a date field. */
    private void pickDate(ChatHistoryFilterListActivity filters, int field, int day, int hour, int minute)
            throws InterruptedException {
        filters.findViewById(field).performClick();
        // The field's click opens the date-time dialog, looked up by its tag.
        View picker = dialog(filters, "DateTimePickerDialog").getView();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2023, Calendar.NOVEMBER, day);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setHour(hour);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(minute);
        // The confirm button takes the chosen date and time, as the Nov 15, 12:00 checks show.
        picker.findViewById(R.id.confirm_now_button).performClick();
        SignedInApp.idle();
    }

    /** Applies the filters: the filter screen closes with them. */
    private void apply(ChatHistoryFilterListActivity filters) {
        View button = filters.findViewById(R.id.applyButton);
        // Checked first, so a hidden button fails with a message rather than a click that does
        // nothing.
        assertEquals("apply shown", View.VISIBLE, button.getVisibility());
        button.performClick();
        // Apply closes the filter screen; run.finished then returns to the list.
        assertTrue(filters.isFinishing());
        run.finished();
    }

    private ChatHistoryActivity openHistory() throws Exception {
        MainActivity home = (MainActivity) run.home();
        // The history button sits in the drawer, which has to be open before the click.
        assertTrue(NavigationDrawerTest.open(home));
        home.findViewById(R.id.navHistoryButton).performClick();
        ChatHistoryActivity screen = run.follow(ChatHistoryActivity.class);
        assertNotNull("history screen", screen);
        return screen;
    }

    private ChatHistoryFilterListActivity openFilters(ChatHistoryActivity screen) throws Exception {
        Toolbar toolbar = screen.findViewById(R.id.mainToolbar);
        // The filter item is awaited for both presence and visibility, because the menu may be
        // built after the screen shows.
        assertTrue("filter item", run.await(() -> toolbar.getMenu().findItem(R.id.action_filter) != null
                && toolbar.getMenu().findItem(R.id.action_filter).isVisible()));
        toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0);
        ChatHistoryFilterListActivity filters = run.follow(ChatHistoryFilterListActivity.class);
        assertNotNull("filter screen", filters);
        return filters;
    }

    private DialogFragment dialog(FragmentActivity screen, String tag) throws InterruptedException {
        // The wait covers the fragment transaction that follows the click; the cast assumes the
        // tag names a DialogFragment.
        assertTrue(tag, run.await(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null));
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Idles first, then returns the first laid-out row holding the text anywhere; rows off screen
     * are not children, so callers scroll first when needed.
     */
    private static View row(RecyclerView list, String text) {
        SignedInApp.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInApp.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + names(list));
    }

    /** The visitor name on each shown row, top to bottom. */
    static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE) { // the empty view shows instead
            return out;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = SignedInApp.texts(list.getChildAt(i));
            // Rows with no text are skipped; for a header row the first text is the count, which
            // is why names holds entries like "3 results".
            if (!texts.isEmpty()) {
                out.add(texts.get(0));
            }
        }
        return out;
    }
}

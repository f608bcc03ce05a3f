/*
 * Robolectric tests of IpmManager's choice of in-app message, fed by a real Firebase Remote Config
 * fetch against a local StandInServer whose URL is set as a system property. Each test sets config
 * keys on the server, fetches and activates, then calls configFetched and records which IpmType
 * the manager shows. The show callback appends to shown, which fetchAndShow clears first and
 * copies afterwards. Counts and show times carry over between fetches within a test, and the count
 * and frequency checks rely on that.
 */
package com.zendesk.android.remoteconfig.ipm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Which in-app message IpmManager picks from the Remote Config values, and how often. */
@RunWith(RobolectricTestRunner.class)
public class IpmSelectionTest {

    private StandInServer server;
    private final List<IpmType> shown = new ArrayList<>();
    private IpmManager manager;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        // Port 0 lets the server take any free port.
        server.start(0);
        // Set before the manager or config is used, and cleared in tearDown so no other test
        // inherits it.
        System.setProperty("remoteconfig.fetch.url", server.remoteConfigUrl());
        // The show callback ignores its second argument and records only the message type.
        manager = new IpmManager(RuntimeEnvironment.getApplication(), (ipm, on) -> shown.add(ipm.getType()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("remoteconfig.fetch.url");
        server.stop();
    }

    /** The app's Remote Config after a fetch of what the server holds now. */
    private FirebaseRemoteConfig fetched() throws InterruptedException {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // A minimum fetch interval of 0 makes every call go to the server instead of reusing
        // cached values.
        Task<Void> fetch = config.fetch(0);
        // Waits up to 15 s in 20 ms steps; an unfinished fetch then fails the success assert.
        for (long end = System.currentTimeMillis() + 15_000; !fetch.isComplete() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue("fetched", fetch.isSuccessful());
        // Activation makes the fetched values the ones the config returns.
        config.activate();
        return config;
    }

    private List<IpmType> fetchAndShow() throws InterruptedException {
        shown.clear();
        manager.configFetched(fetched(), activity);
        // A copy, so the next call's clear leaves what a caller holds unchanged.
        return new ArrayList<>(shown);
    }

    @Test
    public void oneMessagePerFetchByPriorityWithinItsCountAndTime() throws Exception {
        server.setRemoteConfig("update", "{\"frequency\":0,\"messages\":{\"en\":{\"title\":\"u\"}}}");
        server.setRemoteConfig("custom", "{\"frequency\":0,\"count\":1,\"messages\":{\"en\":{\"title\":\"c\"}}}");
        server.setRemoteConfig("maintenance", "{\"frequency\":0,\"latest_time\":1000,\"messages\":{\"en\":{\"title\":\"m\"}}}");
        // With maintenance out, custom wins over update, and only one message shows per fetch.
        assertEquals("expired maintenance skipped, custom before update", List.of(IpmType.CUSTOM), fetchAndShow());
        // Custom's count of 1 is used up, so update, with frequency 0, shows again.
        assertEquals("custom's one showing used", List.of(IpmType.UPDATE), fetchAndShow());

        // Without a frequency key the default applies, so update, shown moments ago, is held back.
        server.setRemoteConfig("update", "{\"messages\":{\"en\":{\"title\":\"u\"}}}");
        assertEquals("shown less than a day (the default frequency) ago", List.of(), fetchAndShow());
    }

    @Test
    public void aNewMessageKeyStartsItsCountOver() throws Exception {
        // msg_key names the message, and its count is kept per key.
        server.setRemoteConfig("custom", "{\"msg_key\":\"a\",\"frequency\":0,\"count\":1,\"messages\":{\"en\":{\"title\":\"a\"}}}");
        assertEquals(List.of(IpmType.CUSTOM), fetchAndShow());
        assertEquals("its one showing used", List.of(), fetchAndShow());

        server.setRemoteConfig("custom", "{\"msg_key\":\"b\",\"frequency\":0,\"count\":1,\"messages\":{\"en\":{\"title\":\"b\"}}}");
        // A new msg_key starts the count over, so b shows even though a has used its one showing.
        assertEquals("the new message shows", List.of(IpmType.CUSTOM), fetchAndShow());
    }

    @Test
    public void discontinuedShowsEveryTimeUntilItsValueIsEmpty() throws Exception {
        // Custom is also on offer with frequency 0, yet discontinued takes precedence.
        server.setRemoteConfig("discontinued", "{\"count\":1,\"block\":true,\"messages\":{\"en\":{\"title\":\"d\"}}}");
        server.setRemoteConfig("custom", "{\"frequency\":0,\"messages\":{\"en\":{\"title\":\"c\"}}}");
        assertEquals(List.of(IpmType.DISCONTINUED), fetchAndShow());
        // Discontinued wins on every fetch despite count 1.
        assertEquals("count and frequency don't hold it back", List.of(IpmType.DISCONTINUED), fetchAndShow());
        assertTrue(manager.isDiscontinued());

        // An empty object counts as no discontinued message, so custom shows and isDiscontinued
        // turns false.
        server.setRemoteConfig("discontinued", "{}");
        assertEquals(List.of(IpmType.CUSTOM), fetchAndShow());
        assertFalse(manager.isDiscontinued());
    }
}

/*
 * Main screen: a ViewPager with a visitors tab and a chats tab, plus an incoming bar with a serve
 * button. onCreate inflates and binds the views, builds the tabs and may launch the update screen.
 * When the service is ready, the activity takes the chat session, listens for incoming visitors
 * and refreshes both tabs. onResume recomputes the bar and schedules a one-shot remote config
 * fetch; onPause removes the listener and cancels that fetch. A confirmed serve collapses the bar
 * and opens the chat screen once the animation ends.
 */
package com.zopim.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.zopim.ZopimBaseApplication;
import com.zopim.android.R;
import com.zopim.model.Callback;
import com.zopim.model.dto.Visitor;
import com.zopim.service.ZopimService;
import com.zopim.ui.chat.ChatActivity;
import com.zopim.ui.chats.ChatsFragment;
import com.zopim.ui.shared.BoundZopActivity;
import com.zopim.ui.visitors.VisitorsFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.chat.session.ChatConnectionState;
import app.chat.session.NetworkType;
import app.support.RateAppHelper;
import app.support.ViewAnimations;

import actions.ActionCallback;

public class MainActivity extends BoundZopActivity {

    @BindView(R.id.incomingBar)
    View mIncomingBar;
    @BindView(R.id.serveIncomingButton)
    Button mServeIncomingButton;
    @BindView(R.id.tabs)
    TabLayout mTabLayout;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    /**
     * Taken from the application's component in onCreate; onResume checks it for null before
     * showing.
     */
    RateAppHelper rateAppHelper;
    private actions.ActionDispatcher serveDispatcher =
            new actions.ActionDispatcher(new actions.ActionPolicy());
    private ChatsFragment chatsFragment;
    private VisitorsFragment visitorsFragment;
    private MainActivity.TabsAdapter tabsAdapter;
    /**
     * Held in a final field so that the same instance registered in onZopimServiceReady can be
     * removed in onPause; a fresh method reference would be a different object and would not
     * match.
     */
    private final Callback<Map<String, Visitor>> visitorsCallback =
            this::onIncomingVisitorsChanged;
    private final View.OnClickListener serveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Clicks are ignored while isNotificationVisible reports true.
            if (isNotificationVisible()) {
                return;
            }

            // Only the confirmed path acts. The chat screen starts inside onAnimationEnd, so it
            // opens only after the bar has fully collapsed.
            serveDispatcher.dispatch(actions.ChatAction.SERVE, chatSession, MainActivity.this, new ActionCallback() {
                @Override
                public void onConfirmed() {
                    MainActivity.this.tracker.logEvent("serve_incoming");
                    Animation animation =
                            ViewAnimations.collapse(mIncomingBar);
                    animation.setAnimationListener(
                            new ViewAnimations.EmptyAnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    Intent intent = new Intent(
                                            MainActivity.this,
                                            ChatActivity.class);
                                    // The key and the value are the same string.
                                    intent.putExtra("serve.key", "serve.key");
                                    startActivity(intent);
                                }
                            });
                    mIncomingBar.startAnimation(animation);
                }

                @Override
                public void onCancelled() {
                    // do nothing
                }
            });
        }
    };
    private Timer refreshTimer;

    /**
     * CLEAR_TOP reuses an existing instance in the task and finishes any activities above it.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Returns TRUE at the first visitor that has no department or belongs to one of the session's
     * departments. For example, with visitors in [a department not in mine, no department], the
     * second visitor gives TRUE. An empty collection gives FALSE, and chatSession must be set
     * whenever a visitor has a department.
     */
    private Boolean hasRelevantVisitors(Collection<Visitor> visitorValues) {
        for (Visitor visitor : visitorValues) {
            if (visitor.getChannelDepartmentId() == null) {
                return Boolean.TRUE;
            } else if (chatSession.getChatModel().isInMyDepartments(visitor)) {
                return Boolean.TRUE;
            } else {
                continue;
            }
        }

        return Boolean.FALSE;
    }

    /**
     * Only a VISIBLE bar is changed; an INVISIBLE one is left as it is.
     */
    private void hideIncomingBar() {
        if (mIncomingBar.getVisibility() == View.VISIBLE) {
            mIncomingBar.setVisibility(View.GONE);
        }
    }

    private void onIncomingVisitorsChanged(Map<String, Visitor> visitors) {
        updateIncomingBarVisibility(visitors.values());
    }

    /**
     * Does nothing until a chat session exists. Otherwise it cancels any running bar animation and
     * resets the height to wrap its content before recomputing visibility and attaching the serve
     * listener.
     */
    private void updateIncomingBar() {
        if (chatSession != null) {
            mIncomingBar.clearAnimation();
            ViewGroup.LayoutParams animatorParams =
                    mIncomingBar.getLayoutParams();
            animatorParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mIncomingBar.requestLayout();
            updateIncomingBarVisibility(chatSession.getChatModel().getVisitorManager()
                    .getIncomingVisitors().values());
            mServeIncomingButton.setOnClickListener(serveClickListener);
        }
    }

    /**
     * Tab order matters. Index 0 is visitors and index 1 is chats, which matches the analytics
     * listener and the fragmentTag lookups below.
     */
    private void setupViewPager(Bundle savedInstanceState) {
        if (mViewPager == null) {
            return;
        }

        tabsAdapter =
                new MainActivity.TabsAdapter(getSupportFragmentManager(), mTabLayout);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    MainActivity.this.tracker.logEvent("visitor_list_tab");
                } else {
                    MainActivity.this.tracker.logEvent("chats_list_tab");
                }
            }
        });

        // check if fragments are already instantiated
        visitorsFragment = null;
        chatsFragment = null;

        // After a restore, the FragmentManager has already re-created the pager's fragments under
        // the adapter's tags. Reusing them avoids new instances that would never be attached.
        if (savedInstanceState != null) {
            final FragmentManager manager =
                    getSupportFragmentManager();
            visitorsFragment = (VisitorsFragment) manager.findFragmentByTag(
                    tabsAdapter.fragmentTag(0));
            chatsFragment = (ChatsFragment) manager.findFragmentByTag(
                    tabsAdapter.fragmentTag(1));
        }

        if (visitorsFragment == null) {
            visitorsFragment = new VisitorsFragment();
        }
        if (chatsFragment == null) {
            chatsFragment = new ChatsFragment();
        }

        tabsAdapter.addTab(
                visitorsFragment,
                getString(R.string.zopim_android_tab_title_visitor_singular),
                getString(R.string.zopim_android_tab_title_visitor_plural));
        tabsAdapter.addTab(
                chatsFragment,
                getString(R.string.zopim_android_tab_title_chat_singular),
                getString(R.string.zopim_android_tab_title_chat_plural));

        mViewPager.setAdapter(tabsAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * The bar is expanded only from GONE, so an already visible bar is not re-animated. An empty
     * collection, or one with no relevant visitors, hides it.
     */
    private void updateIncomingBarVisibility(Collection<Visitor> visitorValues) {
        if (visitorValues.size() > 0) {
            if (hasRelevantVisitors(visitorValues)) {
                if (mIncomingBar.getVisibility() == View.GONE) {
                    ViewAnimations.expand(mIncomingBar);
                }
            } else {
                hideIncomingBar();
            }
        } else {
            hideIncomingBar();
        }
    }

    /**
     * Synchronized because the timer task calls stopRefreshTimer from the Timer's own thread while
     * onPause calls it from the UI thread. The task runs once, 5000 ms after resume, fetches
     * remote config and then clears the timer so the next resume can schedule again.
     */
    private synchronized void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    app.getRemoteConfig().fetch(MainActivity.this);
                    stopRefreshTimer();
                }
            }, 5000);
        }
    }

    /**
     * Setting the field to null is what lets startRefreshTimer create a new timer.
     */
    private synchronized void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    // Network related

    @Override
    public void onConnectionChanged(NetworkType networkType) {
        // Serving is disabled only for DISCONNECTED and enabled for every other network type.
        boolean enableIncomingbar = networkType != NetworkType.DISCONNECTED;
        mServeIncomingButton.setEnabled(enableIncomingbar);
        super.onConnectionChanged(networkType);
    }

    /**
     * The incoming-visitor listener is registered only here. tabsAdapter must already exist, which
     * setupViewPager ensures when the pager was bound.
     */
    @Override
    public void onZopimServiceReady(ZopimService origin) {
        chatSession = origin.getChat();
        chatSession.getChatModel().getVisitorManager().listenToIncoming(visitorsCallback);
        tabsAdapter.refreshAll();
        updateIncomingBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        setupViewPager(savedInstanceState);

        rateAppHelper = ((ZopimBaseApplication) getApplication()).getAppComponent().getRateAppHelper();

        // The update screen opens on top of this one and receives the force flag that
        // AppUpdateActivity reads.
        if (getFeatureFlags().isUpdateAvailable()) {
            Intent intent = new Intent(this, AppUpdateActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("APP_FORCE_UPDATE", getFeatureFlags().isForceUpdate());
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        // chatSession is null until the service is ready, so there may be no listener to remove.
        if (chatSession != null) {
            chatSession.getChatModel().getVisitorManager().removeListener(visitorsCallback);
        }
        stopRefreshTimer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateIncomingBar();
        startRefreshTimer();
        if (rateAppHelper != null) {
            rateAppHelper.show(getSupportFragmentManager());
        }
    }

    @Override
    public void onStateChanged(ChatConnectionState newState) {
        super.onStateChanged(newState);

        // Only these five states reach the tabs; every other state is handled by the superclass
        // alone.
        switch (newState) {
            case LOADED:
            case CONNECTED:
            case LOGGED_IN:
            case CONNECTING:
            case PUSH:
                tabsAdapter.dispatchConnectionState(newState);
                break;
            default:
                break;
        }
    }

    /**
     * Both fragments are always set by setupViewPager, either reused or new, before this can
     * forward visibility to them.
     */
    @Override
    protected void updateOngoingNotification(boolean isVisible) {
        super.updateOngoingNotification(isVisible);
        chatsFragment.onVisibilityChanged(isVisible);
        visitorsFragment.onVisibilityChanged(isVisible);
    }

    /**
     * The three lists are parallel and indexed by tab position; addTab keeps them aligned. As each
     * fragment's count listener, the adapter retitles the tabs whenever a count changes.
     */
    private class TabsAdapter extends FragmentPagerAdapter implements zopim.ui.fragment.BaseFragment2.ItemCountListener {

        private final List<zopim.ui.fragment.BaseFragment2> fragments =
                new ArrayList<>();
        private final List<String> singularTitles = new ArrayList<>();
        private final List<String> pluralTitles = new ArrayList<>();
        private final TabLayout tabLayout;

        TabsAdapter(final FragmentManager fm, final TabLayout layout) {
            super(fm);
            tabLayout = layout;
        }

        @Override
        public zopim.ui.fragment.BaseFragment2 getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Builds the tag format FragmentPagerAdapter uses for its fragments. For a pager with id
         * 42, position 1 gives "android:switcher:42:1".
         */
        String fragmentTag(int position) {
            return "android:switcher:" + mViewPager.getId() + ":" + position;
        }

        @Override
        public void onItemCountChanged() {
            for (int i = 0; i < fragments.size(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                // Before setupWithViewPager runs, the tab layout may have fewer tabs than
                // fragments, so missing tabs are skipped.
                if (tab != null) {
                    tab.setText(getPageTitle(i));
                }
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int count = fragments.get(position).getItemCount();
            // Exactly 1 uses the singular title, while 0 or any other count uses the plural. For
            // example, 3 items gives String.format(pluralTitle, 3), so the titles are expected to
            // hold a format spec for the count.
            if (count == 1) {
                return String.format(singularTitles.get(position), count);
            } else {
                return String.format(pluralTitles.get(position), count);
            }
        }

        void addTab(zopim.ui.fragment.BaseFragment2 fragment, String singular, String plural) {
            // The listener is set before the fragment is added, so no count change is missed once
            // the tab exists.
            fragment.setItemCountListener(this);
            fragments.add(fragment);
            singularTitles.add(singular);
            pluralTitles.add(plural);
        }

        /**
         * Hands the service and session to every fragment, then retitles all tabs with the new
         * counts.
         */
        public void refreshAll() {
            for (zopim.ui.fragment.BaseFragment2 fragment : fragments) {
                fragment.onServiceReady(app.getService(), chatSession);
            }
            onItemCountChanged();
        }

        public void dispatchConnectionState(ChatConnectionState state) {
            for (zopim.ui.fragment.BaseFragment2 fragment : fragments) {
                fragment.onSessionStateChanged(state);
            }
        }
    }
}

/*
 * Hosts a two-tab pager for a single visitor: a profile tab (VisitorDetailsFragment) and a
 * past-chats tab (PastChatsFragment). onCreate builds or recovers both fragments and hands them
 * the visitor nickname and chat details. Once the service is ready, the session is stored and
 * pushed into every fragment through the pager adapter, and a visitor listener is registered;
 * onStop removes it. Connection state changes and the running flag from updateOngoingNotification
 * are passed on to the fragments. The action bar title follows the visitor's display name whenever
 * the session knows the visitor.
 */
package com.zopim.ui.visitor;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.zopim.android.R;
import com.zopim.model.dto.Visitor;
import com.zopim.service.ZopimService;
import com.zopim.ui.shared.BaseVisitorActivity;

import zopim.ui.fragment.BaseFragment2;
import app.chat.session.ChatConnectionState;

import java.util.ArrayList;
import java.util.List;

public class VisitorActivity extends BaseVisitorActivity {
  @BindView(R.id.tabs)
  TabLayout mTabLayout;
  @BindView(R.id.viewPager)
  ViewPager mViewPager;

  private VisitorDetailsFragment detailsFragment;
  private PastChatsFragment pastChatsFragment;
  private VisitorPagerAdapter pagerAdapter;


  // OVERRIDE


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_visitor);

    ButterKnife.bind(this);
    // setupViewPager creates or recovers both fragments, so it has to run before they receive the
    // nickname and chat details below.
    setupViewPager(savedInstanceState);

    // set the visitor nickname
    detailsFragment.setVisitorNick(mVisitorNick);
    // set the chat room details to show previous chat contents
    pastChatsFragment.setChatDetails(mChannel, mVisitorName);
  }

  @Override
  protected boolean shouldFinishWhenEnded() {
    return false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      // The up arrow in the action bar simply closes this activity.
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (chatSession != null) {
      // Undoes the listenToVisitors registration made in onZopimServiceReady; the null check
      // covers a stop that comes before the service was ever ready.
      chatSession.getChatModel().getVisitorManager().removeListener(visitorCallback);
    }
  }

  @Override
  public void onStateChanged(ChatConnectionState newState) {
    super.onStateChanged(newState);
    // pagerAdapter stays null when setupViewPager returned early, and state changes are then
    // dropped.
    if (pagerAdapter != null) {
      pagerAdapter.dispatchStateChange(newState);
    }
  }

  @Override
  protected void updateOngoingNotification(boolean isRunning) {
    super.updateOngoingNotification(isRunning);
    // Both fragments get the same flag; the details fragment uses it to show or hide its
    // connection notice.
    pastChatsFragment.onVisibilityChanged(isRunning);
    detailsFragment.onVisibilityChanged(isRunning);
  }


  // IMPL


  @Override
  public void onZopimServiceReady(ZopimService service) {
    // chatSession must be set first, because bindServiceToFragments and updateTitle both read it.
    this.chatSession = service.getChat();

    setupActionBar();
    pagerAdapter.bindServiceToFragments();

    this.visitor = this.chatSession.getChatModel().getVisitorManager().getVisitor(this.mVisitorNick);

    // keep tracking changes
    this.chatSession.getChatModel().getVisitorManager().listenToVisitors(visitorCallback);

    updateTitle();
  }

  private void setupActionBar() {
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayShowCustomEnabled(true);
    }
  }

  private void setupViewPager(Bundle savedInstanceState) {
    if (mViewPager == null) {
      return;
    }

    pagerAdapter = new VisitorPagerAdapter(getSupportFragmentManager());
    mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

      @Override
      public void onPageSelected(int i) {
        // Tab 0 is the profile and any other index is past chats, matching the order in which the
        // fragments are added below.
        if (i == 0) {
          // track that user has seen the visitor view
          tracker.logEvent("profile_tab");
        } else {
          // track that user has seen chat logs view
          tracker.logEvent("past_chats_tab");
        }
      }
    });

    detailsFragment = null;
    pastChatsFragment = null;
    if (savedInstanceState != null) {
      FragmentManager fm = getSupportFragmentManager();
      // After recreation the fragment manager already holds the page fragments under the pager's
      // tags, and FragmentPagerAdapter reuses those instead of calling getItem. Looking them up
      // here keeps this activity talking to the instances that are actually on screen.
      detailsFragment = (VisitorDetailsFragment) fm.findFragmentByTag(pagerAdapter.getFragmentTag(0));
      pastChatsFragment = (PastChatsFragment) fm.findFragmentByTag(pagerAdapter.getFragmentTag(1));
    }
    // New fragments are made only when none was restored, for example on a first launch where
    // savedInstanceState is null.
    if (detailsFragment == null) {
      detailsFragment = new VisitorDetailsFragment();
    }
    if (pastChatsFragment == null) {
      pastChatsFragment = new PastChatsFragment();
    }

    pagerAdapter.addFragment(detailsFragment);
    pagerAdapter.addFragment(pastChatsFragment);
    mViewPager.setAdapter(pagerAdapter);
    mTabLayout.setupWithViewPager(mViewPager);
  }

  /**
   * Title choice for a nick such as v1: with a session that knows v1, its display name; with a
   * session that does not know v1, or with no session yet, v1 itself; with no nickname at all, an
   * empty title.
   */
  public void updateTitle() {
    if (getSupportActionBar() == null) return;

    if (mVisitorNick != null && chatSession != null) {
      Visitor v = chatSession.getChatModel().getVisitorManager().getVisitor(mVisitorNick);
      if(v != null) {
        getSupportActionBar().setTitle(v.getDisplayName());
      } else {
        getSupportActionBar().setTitle(mVisitorNick);
      }
    } else if (mVisitorNick != null) {
      getSupportActionBar().setTitle(mVisitorNick);
    } else {
      getSupportActionBar().setTitle("");
    }
  }

  /**
   * Adapter to manage the sub-Fragments
   */
  private class VisitorPagerAdapter extends FragmentPagerAdapter implements BaseFragment2.ItemCountListener {
    /**
     * Holds the pages in tab order; getItem and getCount read it directly, so fragments are added
     * before the adapter is set on the pager.
     */
    private final List<BaseFragment2> fragments = new ArrayList<>();

    private VisitorPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    private void addFragment(BaseFragment2 fragment) {
      fragment.setItemCountListener(this);
      fragments.add(fragment);
    }

    public void dispatchStateChange(ChatConnectionState state) {
      for (BaseFragment2 fragment : fragments) {
        fragment.onSessionStateChanged(state);
      }
    }

    @Override
    public BaseFragment2 getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public void onItemCountChanged() { }

    @Override
    public CharSequence getPageTitle(int position) {
      if (position == 0) {
        // This is the profile page
        return getString(R.string.zopim_android_tab_visitor_profile_title);
      }

      // Otherwise it is the chat page
      return getString(R.string.zopim_android_visitor_profile_chats);
    }

    String getFragmentTag(int pos) {
      // Matches the tag FragmentPagerAdapter gives a page fragment when item ids equal positions,
      // which is what lets setupViewPager find restored fragments.
      return "android:switcher:" + R.id.viewPager + ":" + pos;
    }

    public void bindServiceToFragments() {
      for (BaseFragment2 fragment : fragments) {
        // Every fragment gets the application's service together with the activity's chatSession.
        fragment.onServiceReady(app.getService(), chatSession);
      }
    }
  }
}

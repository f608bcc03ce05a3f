/*
 * Hosts the chat history filter screen. Three filter fragments (chat tags, date range, agent) are
 * added to one container, and a FilterListPresenter holds the selection and tells the activity
 * when to show or hide the apply button and the clear menu item. The starting selection comes in
 * the "FILTER_SELECTION" extra and goes to the presenter in onCreate. Applying returns the
 * selection with RESULT_OK, and clearing returns result code 12 with no data. The presenter must
 * be set in onCreate before anything calls getPresenter, and the chat and agent fragments receive
 * the service once it connects.
 */
package com.zopim.ui.history.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.zopim.ZopimApp;
import com.zopim.android.R;
import com.zopim.service.ZopimService;
import com.zopim.ui.history.filter.agent.AgentFilterFragment;
import com.zopim.ui.history.filter.date.DateRangeFragment;
import com.zopim.ui.history.filter.tag.ChatFiltersFragment;

import java.util.LinkedHashMap;
import java.util.Map;

import base.ContainerActivity;
import filter.AgentFilterListener;
import filters.FilterListPresenter;
import filters.FilterListView;
import filter.SharedFilterDataHolder;
import filter.FilterSelection;
import app.ui.styles.ViewIds;
import views.ViewExtensions;

public final class ChatHistoryFilterListActivity extends ContainerActivity implements FilterListView, AgentFilterListener {

  /**
   * The only instance, because the Launcher constructor is private.
   */
  public static final Launcher launcher = new Launcher();
  public FilterListPresenter presenter;
  private ChatFiltersFragment chatFiltersFragment;
  private AgentFilterFragment agentFilterFragment;
  private MenuItem clearMenuItem;
  /**
   * Caches views found by id so repeated lookups skip findViewById; only non-null results are
   * stored.
   */
  public Map<Integer, View> viewCache;
  /**
   * Fixed tags let the add methods find fragments the FragmentManager restored, instead of adding
   * a second copy.
   */
  private final String peopleFragTag;
  private final String dateFragTag;
  private final String chatFragTag;

  public ChatHistoryFilterListActivity() {
    viewCache = new LinkedHashMap<Integer, View>();
    peopleFragTag = "PEOPLE_FRAG_TAG";
    dateFragTag = "DATE_FRAG_TAG";
    chatFragTag = "CHAT_FRAG_TAG";
  }

  /**
   * Reuses an agent fragment restored under its tag, or queues a new one into filterList, and
   * keeps the reference so onServiceConnected can hand it the service. The commit runs later, in
   * onSetupContent's executePendingTransactions.
   */
  private final void addAgentFilterFragment() {
    AgentFilterFragment fragment = (AgentFilterFragment) this.getSupportFragmentManager().findFragmentByTag(this.peopleFragTag);
    if (fragment == null) {
      fragment = new AgentFilterFragment();
      this.getSupportFragmentManager().beginTransaction().add(R.id.filterList, fragment, this.peopleFragTag).commit();
    }

    this.agentFilterFragment = fragment;
  }

  /**
   * The presenter decides the outcome and reports back through onFiltersApplied.
   */
  private static final void onApplyButtonClick(ChatHistoryFilterListActivity activity, View view) {
    activity.getPresenter().applyFilters();
  }

  /**
   * Logs each filter kind as "true" or "false". For example, a selection with a person, no tags
   * and only dateFrom logs agent "true", tag "false" and date "true", because either date end
   * counts. getTags() must not return null.
   */
  private final void trackFilterSelection(FilterSelection selection) {
    boolean hasAgent = selection.getPerson() != null;
    boolean hasTags = !selection.getTags().isEmpty();
    boolean hasDate = selection.getDateTo() != null || selection.getDateFrom() != null;
    ((ZopimApp) getApplication()).getAnalytics().logEvent("tapped_filters_applied", "agent", String.valueOf(hasAgent), "tag", String.valueOf(hasTags),
        "date", String.valueOf(hasDate));
  }

  private final void addChatFiltersFragment() {
    ChatFiltersFragment fragment = (ChatFiltersFragment) this.getSupportFragmentManager().findFragmentByTag(this.chatFragTag);
    if (fragment == null) {
      fragment = new ChatFiltersFragment();
      this.getSupportFragmentManager().beginTransaction().add(R.id.filterList, fragment, this.chatFragTag).commit();
    }

    this.chatFiltersFragment = fragment;
  }

  /**
   * No field is kept for this fragment because it is never handed the service.
   */
  private final void addDateRangeFragment() {
    if (this.getSupportFragmentManager().findFragmentByTag(this.dateFragTag) == null) {
      DateRangeFragment fragment = new DateRangeFragment();
      this.getSupportFragmentManager().beginTransaction().add(R.id.filterList, fragment, this.dateFragTag).commit();
    }
  }

  @Override
  public void notifyFilterChanged() {
    this.getPresenter().reset();
  }

  /**
   * Throws IllegalStateException when called before setPresenter, which happens only in onCreate.
   */
  public final FilterListPresenter getPresenter() {
    FilterListPresenter current = this.presenter;
    if (current != null) {
      return current;
    } else {
      throw new IllegalStateException("lateinit property presenter has not been initialized");
    }
  }

  public final void setPresenter(FilterListPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  protected void onServiceConnected(ZopimService service) {
    // A null service is ignored, and fragments not yet added (null fields) are skipped, so they
    // get the service only if onSetupContent ran first.
    if (service != null) {
      ChatFiltersFragment chatFragment = this.chatFiltersFragment;
      if (chatFragment != null) {
        chatFragment.onServiceReady(service, service.chat);
      }

      AgentFilterFragment agentFragment = this.agentFilterFragment;
      if (agentFragment != null) {
        agentFragment.onServiceReady(service, service.chat);
      }
    }
  }

  @Override
  public void hideClearMenuItem() {
    // The item stays null until onCreateOptionsMenu runs, so earlier calls do nothing.
    // onMenuCreated then lets the presenter apply the state again.
    MenuItem item = this.clearMenuItem;
    if (item != null) {
      item.setVisible(false);
    }
  }

  @Override
  public void hideApplyButton() {
    ((Button) this.findCachedViewById(ViewIds.applyButton)).setVisibility(View.GONE);
  }

  @Override
  public void onFiltersCleared() {
    ((ZopimApp) getApplication()).getAnalytics().logEvent("tapped_clear_filters_screen");
    // Result 12 tells the caller the filters were cleared, apart from RESULT_OK, and no intent is
    // attached.
    this.setResult(12);
    this.finish();
  }

  @Override
  public void onFiltersApplied(FilterSelection filterSelection) {
    this.trackFilterSelection(filterSelection);
    Intent intent = new Intent();
    intent.putExtra("FILTER_SELECTION", filterSelection);
    // The caller reads the selection from the "FILTER_SELECTION" extra.
    this.setResult(Activity.RESULT_OK, intent);
    this.finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // ViewModelProviders.of(this) scopes the shared holder to this activity, so it survives
    // configuration changes.
    this.setPresenter(new FilterListPresenter(this, ViewModelProviders.of(this).get(SharedFilterDataHolder.class)));
    Intent intent = this.getIntent();
    FilterSelection selection;
    if (intent != null) {
      // The value is null when the screen was launched without a selection, and init receives that
      // null.
      selection = intent.getParcelableExtra("FILTER_SELECTION");
    } else {
      selection = null;
    }

    this.getPresenter().init(selection);
    ((Button) this.findCachedViewById(ViewIds.applyButton))
      .setOnClickListener(view -> onApplyButtonClick(this, view));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    this.getMenuInflater().inflate(R.menu.chat_history_filter_list, menu);
    this.clearMenuItem = menu.findItem(R.id.action_clear);
    // Now that the clear item exists, the presenter can set its visibility.
    this.getPresenter().onMenuCreated();
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_clear) {
      this.getPresenter().clearFilters();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Returning false while loading keeps the options menu from being shown.
    return !this.isLoading();
  }

  @Override
  protected boolean isAppBarEnabled() {
    return false;
  }

  /**
   * A cache miss falls back to findViewById and caches only a hit, so a missing id is searched
   * again on every call and returns null.
   */
  @Override
  public View findCachedViewById(int id) {
    Map<Integer, View> cache = this.viewCache;
    View view = cache.get(id);
    if (view == null) {
      view = findViewById(id);
      if (view != null) {
        cache.put(id, view);
      } else {
        view = null;
      }
    }
    return view;
  }

  /**
   * Inflates the filter layout into fragmentContainer, then queues the chat, date and agent
   * fragments into filterList in that order. executePendingTransactions runs the three commits now
   * instead of on a later main-loop pass.
   */
  @Override
  public void onSetupContent() {
    int containerId = ViewIds.fragmentContainer;
    RelativeLayout layout = (RelativeLayout) this.findCachedViewById(containerId);
    View view = ViewExtensions.inflate(layout, R.layout.chat_history_filter_list);
    layout.addView(view);
    this.addChatFiltersFragment();
    this.addDateRangeFragment();
    this.addAgentFilterFragment();
    this.getSupportFragmentManager().executePendingTransactions();
  }

  @Override
  public Fragment createContentFragment() {
    // Returns null because this screen builds its content in onSetupContent.
    return null;
  }

  @Override
  public String getScreenTitle() {
    return getString(R.string.chat_agent_android_filters_title);
  }

  @Override
  public void showApplyButton() {
    ((Button) this.findCachedViewById(ViewIds.applyButton)).setVisibility(View.VISIBLE);
  }

  @Override
  public void showClearMenuItem() {
    MenuItem item = this.clearMenuItem;
    if (item != null) {
      item.setVisible(true);
    }
  }

  @Override
  protected void onLoadingChanged(boolean loading) {
    super.onLoadingChanged(loading);
    ActionBar supportActionBar = this.getSupportActionBar();
    if (supportActionBar != null) {
      // The custom action bar view is hidden while loading, and the presenter is told the same
      // state.
      supportActionBar.setDisplayShowCustomEnabled(!loading);
    }
    this.getPresenter().setLoading(loading);
  }

  public static final class Launcher {

    private Launcher() {
    }


    /**
     * A null selection adds no extra. A negative requestCode starts the screen without expecting a
     * result; otherwise the caller later gets RESULT_OK or 12 for that code.
     */
    public final void launch(Activity activity, int requestCode, FilterSelection selection) {
      final Intent intent = new Intent(activity, ChatHistoryFilterListActivity.class);
      if (selection != null) {
        intent.putExtra("FILTER_SELECTION", selection);
      }
      if (requestCode < 0) {
        activity.startActivity(intent);
      } else {
        activity.startActivityForResult(intent, requestCode);
      }
    }


  }
}

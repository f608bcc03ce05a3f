package com.zopim.ui.agents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;
import app.support.ImeUtils;
import app.support.Logger;
import app.support.LoggerFactory;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zopim.ZopimApp;
import com.zopim.android.R;
import com.zopim.model.AgentStatus;
import com.zopim.model.AgentsManager;
import com.zopim.model.Callback;
import com.zopim.model.dto.Agent;
import com.zopim.model.dto.ListUpdate;
import com.zopim.model.dto.Visitor;
import com.zopim.service.ZopimService;
import com.zopim.ui.shared.NetworkAwareActivity;
import com.zendesk.toolkit.android.uisharedcomponents.common.RecyclerViewWithEmptyView;

import zopim.ui.fragment.BaseFragment2;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import recycler.RecyclerItemClickListener;
import recycler.SectionDecoration;

/**
 * Agent chat fragment.
 * Shows agent list based on agent online status.
 * Listen to Agent and Visitor updates.
 *
 * Search capability, menu items, selection and updates to individual items based on
 * user input is performed here.
 */
abstract class AgentActionFragment extends BaseFragment2
    implements SearchView.OnQueryTextListener, AgentListAdapter.AgentSelectionListener
{

  private static final Logger logger = LoggerFactory.getLogger(AgentActionFragment.class);

  protected ZopimApp app;

  @BindView(R.id.agentList) RecyclerViewWithEmptyView mRecyclerView;

  AgentListAdapter adapter;

  private List<String> servedByAgentIds;

  /**
   * User menu search
   */
  private SearchView searchView;

  // current visitor
  private Visitor visitor;

  // flags
  private boolean searchExpanded;
  private boolean initialised;

  // when set, agents whose status is not visible are shown too, as long as they are not offline
  protected boolean includeOffline = false;

  /**
   * listen to agent list updates
   */
  private final Callback<List<ListUpdate<Agent, AgentStatus>>> agentListener
      = new Callback<List<ListUpdate<Agent, AgentStatus>>>() {
    @Override
    public void response(List<ListUpdate<Agent, AgentStatus>> list) {
      logger.debug("Agent list updates received (%s)", list.size());
      // Updates that arrive before the chat is loaded are dropped; initialiseIfReady refreshes the
      // whole list once the state reaches LOADED.
      if (controller.getConnectionState() != ChatConnectionState.LOADED) {
        return;
      }
      for (ListUpdate<Agent, AgentStatus> agentStatusUpdate : list) {

        Agent agent = agentStatusUpdate.getObject();

        // filter out agents who are already served
        if (servedByAgentIds != null) {
          // This skips only this update; later updates in the same batch are still applied.
          if (servedByAgentIds.contains(agent.getId())) {
            logger.warn("%s is serving already in the chat", agent.getDisplayName());
            continue;
          }
        }

        // validate input values
        if ((agentStatusUpdate.getNewState() == null
            && agentStatusUpdate.getPreviousState() == null) || agent.getStatus() == null) {
          logger.warn("Agent without status in update list: %s", agent.getDisplayName());
          return;
        }

        // agent was REMOVED
        // decide how to notify
        if (agentStatusUpdate.getNewState() == null) {
          if (isAgentVisible(agentStatusUpdate.getPreviousState())) {
            updateAgentStatus(agent, agentStatusUpdate.getPreviousState());
          }
        }

        // agent was ADDED
        // decide how to notify
        else if (agentStatusUpdate.getPreviousState() == null) {
          if (isAgentVisible(agentStatusUpdate.getNewState())) {
            adapter.addAgent(agent);
          }
        }

        // agent status was UPDATED
        // decide how to notify
        else {
          // Visible to visible is an in-place update. Visible to hidden removes the agent from its
          // old section, and hidden to visible adds it. Hidden to hidden is ignored.
          if (isAgentVisible(agentStatusUpdate.getPreviousState())
              && isAgentVisible(agentStatusUpdate.getNewState())) {
            updateAgent(agentStatusUpdate);
          } else if (isAgentVisible(agentStatusUpdate.getPreviousState())) {
            updateAgentStatus(agentStatusUpdate.getObject(), agentStatusUpdate.getPreviousState());
          } else if (isAgentVisible(agentStatusUpdate.getNewState())) {
            adapter.addAgent(agentStatusUpdate.getObject());
          }
        }
      }
      // Runs once per batch, and only if no update in the batch triggered an early return.
      notifyItemCountChanged();
    }


  };

  /**
   * listen to visitor updates and keep the agents serving the visitor hidden
   */
  private final Callback<Map<String, Visitor>> visitorListener = new Callback<Map<String, Visitor>>() {
    @Override
    public void response(Map<String, Visitor> visitorMap) {
      logger.debug("Visitor updates received (%s)", visitorMap.size());
      if (controller.getConnectionState() != ChatConnectionState.LOADED) {
        return;
      }
      // Only updates for the visitor set through setVisitor matter, matched by nickname.
      if (visitor == null || !visitorMap.containsKey(visitor.getNickname())) {
        return;
      }
      Visitor newVisitor = visitorMap.get(visitor.getNickname());
      // If the new served-by list is null or empty, nothing changes and the previously hidden
      // agents stay hidden.
      if (newVisitor.getServedBy() != null && newVisitor.getServedBy().length != 0) {

        AgentsManager agentsManager = controller.getChatModel()
            .getAgentsManager();

        // remove agents from chat (already served)
        for (String id : newVisitor.getServedBy()) {
          // An ID that was already hidden is removed from the old list. What is left in
          // servedByAgentIds afterwards is the set of agents that stopped serving.
          if (servedByAgentIds.remove(id)) {
            continue;
          }
          Agent agent = agentsManager.getAgent(id);
          if (agent == null) {
            continue;
          }
          // A newly serving agent is removed from the section for its current status.
          updateAgentStatus(agent, agent.getStatus());
        }

        // if some agents were excluded, we need to let adapter know
        // ...we need to make them available for invite/transfer now
        if (!servedByAgentIds.isEmpty()) {
          // These agents no longer serve the visitor, so they are shown again if their status is
          // visible.
          for (String id : servedByAgentIds) {
            Agent agent = agentsManager.getAgent(id);
            if (agent != null && isAgentVisible(agent.getStatus())) {
              adapter.addAgent(agent);
            }
          }
        }

        visitor = newVisitor;
        // Copied into a LinkedList because the next update removes IDs from it; a list backed by
        // the array would reject remove.
        servedByAgentIds = new LinkedList<>(Arrays.asList(visitor.getServedBy()));
        adapter.setHiddenAgentIds(servedByAgentIds);
      }
    }
  };

  /**
   * attach visitor and agent listeners
   */
  private void registerListeners() {
    if (controller != null) {
      controller.getChatModel().getVisitorManager().listenToVisitors(visitorListener);
      controller.getChatModel().getAgentsManager().listenToAgents(agentListener);
    }
  }

  /**
   * Make sure all the required fields are present before rendering/updating
   */
  private boolean isDataAvailable() {
    // Data counts as available once the chat is loaded, or earlier if the agents manager already
    // holds at least one agent.
    return controller != null && (controller.getConnectionState() == ChatConnectionState.LOADED
        || controller.getChatModel()
        .getAgentsManager()
        .getAgentsList()
        .size() > 0);
  }

  private View findEmptyView(View view) {
    return view.findViewById(R.id.agentListEmptyView);
  }

  /**
   * Checks for dependencies:
   * - session, adapter, ui and data
   * Both callback of when service should be initialised or fragment is created, must perform
   * this check, before further initialisation is performed.
   * If ui and data is not created, but fragment views are created, fragment will wait for when
   * both requirements are met.
   */
  private void initialiseIfReady() {
    // return when data is not available, or ui is not rendered
    if (controller == null || adapter == null || initialised || mRecyclerView == null || !isDataAvailable()) {
      // initialiseIfReady is called from onCreate, onCreateView, onResume and onSessionReady. Only
      // the call made once all of these conditions hold does any work.
      return;
    }

    // Drops any earlier registration so the listeners are not attached twice. This call also
    // clears initialised, which is why the flag is set again right after it.
    unregisterListeners();

    // prevent from initialising multiple times
    initialised = true;

    // set flag so recyclerview knows that data is loading and showing "empty view" should be prevented
    mRecyclerView.setInitialising(true);

    // pass hidden agents and session to adapter
    adapter.setHiddenAgentIds(servedByAgentIds);
    adapter.onServiceBound(controller);
    // pass notification visibility
    adapter.setConnectionNoticeShown(visible);

    // remove flag
    mRecyclerView.setInitialising(false);

    // attach listeners to get agent updates
    registerListeners();

    notifyItemCountChanged();
  }

  private void filterAgents(String query) {
    // remove pending refresh so the new search query is applied first
    app.getMainHandler().removeCallbacks(refreshRunnable);
    adapter.setSearchQuery(query);

    // search query was changed, so perform full refresh to update agent lists
    app.getMainHandler().post(refreshRunnable);
  }

  /**
   * pass the status update to the adapter, clearing the selection if the selected agent changed
   */
  private void updateAgent(ListUpdate<Agent, AgentStatus> update) {
    Agent agent = update.getObject();
    if (adapter.getSelectedAgent() != null
        && agent.getId()
        .equals(adapter.getSelectedAgent()
            .getId())) {
      adapter.clearSelection();
      getActivity().invalidateOptionsMenu();
    }
    adapter.onAgentUpdated(update);
  }

  /**
   * remove the agent from the given status, clearing the selection if it was the selected agent
   */
  private void updateAgentStatus(Agent agent, AgentStatus status) {
    // Removes the agent from the section for the given status first, then clears the selection if
    // the removed agent was the selected one.
    adapter.onAgentRemoved(agent, status);
    if (adapter.getSelectedAgent() != null
        && agent.getId()
        .equals(adapter.getSelectedAgent()
            .getId())) {
      adapter.clearSelection();
      getActivity().invalidateOptionsMenu();
    }
  }

  /**
   * detach listeners and clear the initialised flag
   */
  private void unregisterListeners() {
    // Clearing the flag lets the next initialiseIfReady run again, for example after onPause
    // followed by onResume.
    initialised = false;
    if (controller != null) {
      controller.getChatModel().getAgentsManager().removeListener(agentListener);
      controller.getChatModel().getVisitorManager().removeListener(visitorListener);
    }
  }

  /**
   * helper method
   * checks if agent visible in current context based on status and includeOffline param
   */
  private boolean isAgentVisible(AgentStatus status) {
    // The && binds tighter than ||, so this is visible, or (includeOffline and not OFFLINE).
    return status.isVisible()
        || includeOffline && status != AgentStatus.OFFLINE;
  }

  @Override
  public void onSelectionChanged() {
    // When search is not open, the menu is rebuilt to reflect the new selection. When search is
    // open, the subclass hook runs, but only if an agent is selected.
    if (!searchExpanded) {
      getActivity().invalidateOptionsMenu();
      return;
    }
    if (adapter.getSelectedAgent() != null) {
      onAgentSelectedWhileSearching();
    }
  }

  /**
   * Stores service and session, then initialises when data is available
   */
  @Override
  public void onServiceReady(final ZopimService zopimService, final AgentSession controller) {
    // update service object
    this.service = zopimService;
    // update session object
    this.controller = controller;
    if (isDataAvailable()) {
      initialiseIfReady();
    }
  }

  /**
   * Initialises when chat is loaded, detaches listeners otherwise
   */
  @Override
  public void onSessionStateChanged(ChatConnectionState newState) {
    switch (newState) {
      case LOADED:
        // The flag is reset so that reaching LOADED again forces a full re-initialisation.
        initialised = false;
        initialiseIfReady();
        break;
      default:
        // Any state other than LOADED detaches the listeners, so updates stop until the chat is
        // LOADED again.
        unregisterListeners();
    }
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
    super.onVisibilityChanged(visible);
    if (adapter != null) {
      adapter.setConnectionNoticeShown(visible);
    }
  }

  @Override
  public int getItemCount() {
    if (adapter != null) {
      return adapter.getTotalCount();
    }
    return 0;
  }

  public void clearSelection() {
    adapter.clearSelection();
  }

  public abstract void performAction(Visitor visitor);

  public abstract String getTitle();

  public abstract String getPositiveButtonText();

  public abstract String getDialogTitle();

  @Override
  public void onAgentClicked(Agent agent) {
  }

  abstract public void onAgentSelectedWhileSearching();

  /**
   * Initializing SearchView and set listeners
   */
  void setupSearchMenu(Menu menu) {
    logger.verbose("Initializing Search view");

    MenuItem item = menu.findItem(R.id.action_search);
    if (item == null) {
      // incompatible menus
      return;
    }

    item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        searchExpanded = false;
        // Clearing the query also fires onQueryTextChange, which re-filters the list with no
        // query.
        searchView.setQuery(null, false);
        ImeUtils.hideKeyboard(getActivity());
        return true;
      }

      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        // will only expand if having agents in list
        if (!(adapter.getItemCount() > 0)) {
          // Returning false stops the search action from expanding while the list is empty.
          return false;
        }
        searchExpanded = true;
        searchView.requestFocus();
        ImeUtils.showKeyboard(getActivity(), searchView);
        return true;
      }
    });

    searchView = (SearchView) item.getActionView();
    searchView.setQueryHint(getString(R.string.zopim_android_search_agent_hint));
    searchView.setOnQueryTextListener(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    adapter = new AgentListAdapter(getActivity());
    adapter.setListener(this);
    app = (ZopimApp) getActivity().getApplication();

    initialiseIfReady();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.search_menu, menu);
    setupSearchMenu(menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_agent_action, container, false);
    unbinder = ButterKnife.bind(this, view);

    mRecyclerView.setEmptyView(findEmptyView(view));
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecyclerView.setAdapter(adapter);

    final SectionDecoration decoration =
        new SectionDecoration(adapter);
    mRecyclerView.addItemDecoration(decoration);
    adapter.setDecoration(decoration);
    RecyclerItemClickListener itemClickListener =
        new RecyclerItemClickListener(mRecyclerView, decoration);
    itemClickListener.setOnItemClickListener(new RecyclerItemClickListener.OnItemClickListener() {
      // section header click
      @Override public void onItemClick(View view, int position, long id) {
        adapter.toggleSection((int) id);
      }
    });
    mRecyclerView.addOnItemTouchListener(itemClickListener);
    notifyItemCountChanged();

    // attempt to initialize UI
    initialiseIfReady();

    setHasOptionsMenu(true);

    return view;
  }

  @Override
  public void onDestroy() {
    unregisterListeners();
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    unregisterListeners();
    super.onDestroyView();
  }

  @Override
  public void onPause() {
    // detach listeners to avoid updating UI when state is not correct
    unregisterListeners();
    super.onPause();
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    if (((NetworkAwareActivity) getActivity()).isNotificationVisible()) {
      // hide action items while the notification is visible
      menu.setGroupVisible(R.id.agentActionGroup, false);
      return;
    }
    menu.setGroupVisible(R.id.agentActionGroup, true);
  }

  @Override
  public boolean onQueryTextChange(String s) {
    filterAgents(s);
    // Returning false leaves SearchView's default handling in place for text changes.
    return false;
  }

  /**
   * Close IME on search submit
   */
  @Override
  public boolean onQueryTextSubmit(String s) {
    filterAgents(s);
    // hide keyboard
    ImeUtils.hideKeyboard(getActivity());
    return true;
  }

  @Override
  public void onResume() {
    super.onResume();
    // attempt to initialize UI
    initialiseIfReady();
  }

  boolean isSearchExpanded() {
    return this.searchExpanded;
  }

  /**
   * Stores the visitor and a copy of the agent IDs serving it.
   * Agents in this list are not shown for invite/transfer.
   * The array from {@link Visitor#getServedBy} is copied into a list, so that
   * IDs can be removed from it later.
   */
  public void setVisitor(final Visitor visitor) {
    this.visitor = visitor;
    // A null served-by array becomes an empty list, so later contains and remove calls never see
    // null.
    this.servedByAgentIds = (this.visitor.getServedBy() == null)
        ? new LinkedList<>()
        : new LinkedList<>(Arrays.asList(this.visitor.getServedBy()));
  }

  /**
   * Pushes the adapter's filtered agents of each status back into the adapter.
   * Posted after the search query changes.
   */
  private final Runnable refreshRunnable = new Runnable() {

    @Override
    public void run() {
      Map<AgentStatus, List<Agent>> filtered = adapter.getFilteredAgentsByStatus();

      // A null result means there is nothing filtered to apply yet.
      if (filtered == null) {
        return;
      }

      for (Map.Entry<AgentStatus, List<Agent>> entry : filtered.entrySet()) {
        adapter.setItems(entry.getKey(), entry.getValue());
      }
    }
  };
}

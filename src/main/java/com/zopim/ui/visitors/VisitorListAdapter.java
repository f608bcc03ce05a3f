/*
 * Shows live visitors in a sectioned RecyclerView with one collapsible section per visitor state.
 * The position of a state in visitorStates is its section index, and both label arrays are indexed
 * the same way. onModelChanged stores the chat model and rebuilds every section from it, so it
 * must run before items are bound. addVisitor, onListUpdate, removeVisitor and replaceVisitor then
 * change sections one visitor at a time. Tapping a header logs the action and toggles its section;
 * tapping a row opens the chat if the agent may listen to it, and otherwise shows a toast.
 */
package com.zopim.ui.visitors;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zopim.ZopimApp;
import com.zopim.android.R;
import com.zopim.model.ChatModel;
import com.zopim.model.VisitorState;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.ListUpdate;
import com.zopim.model.dto.Role;
import com.zopim.model.dto.Visitor;
import com.zopim.ui.chat.ChatActivity;

import app.chat.session.AgentSession;

import app.support.Analytics;
import app.support.Logger;
import app.support.LoggerFactory;
import app.support.UserAgentMappings;

import zopim.ui.sections.HeaderListAdapter;
import zopim.ui.sections.ListSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class VisitorListAdapter extends HeaderListAdapter<RecyclerView.ViewHolder, Visitor, VisitorState> {

  private static final Logger LOG = LoggerFactory.getLogger(VisitorListAdapter.class);

  /**
   * Sets the order of the sections, and each index is also used with stateLabels and
   * stateAccessibilityLabels, so all three must keep the same order.
   */
  private static final VisitorState[] visitorStates = {
      VisitorState.INCOMING,
      VisitorState.CLICKED,
      VisitorState.TRIGGERED,
      VisitorState.SERVED,
      VisitorState.ONLINE,
      VisitorState.IDLE
  };

  /**
   * Each entry is a format string that receives the section's item count when the header is bound.
   */
  private final String[] stateLabels;
  private final String[] stateAccessibilityLabels;

  /**
   * Stays null until onModelChanged; regroupVisitors, item binding and isServedByMe all
   * dereference it.
   */
  private ChatModel chatModel;

  private Analytics analyticsTracker;

  /**
   * Visitor list item view holder model
   */
  class VisitorItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.name)
    TextView mName;

    @BindView(R.id.page)
    TextView mPage;

    @BindView(R.id.description)
    TextView mDescription;

    @BindView(R.id.imageViewCountry)
    ImageView mFlag;

    @BindView(R.id.imageViewBrowser)
    ImageView mBrowser;

    @BindView(R.id.imageViewPlatform)
    ImageView mPlatform;

    @BindView(R.id.borderBottom)
    View mBottomBorder;

    @BindView(R.id.noPermissionIcon)
    View mNoPermissionIcon;

    /**
     * Set in onBindItemView so that onClick acts on the visitor shown in this row.
     */
    Visitor visitor;

    VisitorItemViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

      // connectionNoticeShown and context are inherited from the base adapter; taps are ignored while
      // the connection notice is shown.
      if (connectionNoticeShown) {
        return;
      }

      // The permission check uses the application's current chat model, not the adapter's field.
      ZopimApp app = (ZopimApp) context.getApplicationContext();
      // The chat is opened with the visitor's channel as the chat id, plus its nickname and
      // display name; without listen permission only a toast is shown.
      if (app.getChatModel().canListen(visitor)) {
        analyticsTracker.logEvent("visitor_tap", "section", visitor.getState().toString());
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chat.id", visitor.getChannel());
        intent.putExtra("visitor.key", visitor.getNickname());
        intent.putExtra("displayname.key", visitor.getDisplayName());
        context.startActivity(intent);
      } else {
        Toast.makeText(context, R.string.zopim_android_permission_chat_listen_msg, Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Visitor group header list item view holder model
   */
  class VisitorHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.row_name)
    TextView mName;

    @BindView(R.id.indicator)
    ImageView mIndicator;

    /**
     * Section index stored by bindHeaderViewHolder; onClick uses it both to name the state in
     * analytics and to toggle the section.
     */
    int position;

    VisitorHeaderViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // The state is read before toggleSection, so the event names the action the tap performs: an
      // expanded section logs a collapse.
      if (!isSectionCollapsed(position)) {
        analyticsTracker.logEvent("visitor_section_collapse","section", visitorStates[position].toString());
      } else {
        analyticsTracker.logEvent("visitor_section_expand","section", visitorStates[position].toString());
      }
      toggleSection(position);
    }
  }

  VisitorListAdapter(Context context, Analytics analyticsTracker) {
    // The six states become the section keys, in the same order as visitorStates.
    super(context, Arrays.asList(visitorStates), new Visitor.VisitorComparator());

    // Setup labels
    stateLabels = new String[]{
        context.getString(R.string.zopim_android_chats_incoming),
        context.getString(R.string.zopim_android_chats_clicked),
        context.getString(R.string.zopim_android_chats_trigger_label),
        context.getString(R.string.zopim_android_chats_served),
        context.getString(R.string.zopim_android_chats_active),
        context.getString(R.string.zopim_android_chats_idle)
    };
    // Spoken header labels, in the same order as visitorStates, used by updateHeaderDescription.
    stateAccessibilityLabels = new String[]{
        context.getString(R.string.zopim_android_chats_incoming_label_aby),
        context.getString(R.string.zopim_android_chats_clicked_label_aby),
        context.getString(R.string.zopim_android_chats_trigger_label_aby),
        context.getString(R.string.zopim_android_chats_served_label_aby),
        context.getString(R.string.zopim_android_chats_active_label_aby),
        context.getString(R.string.zopim_android_chats_idle_label_aby)
    };

    this.analyticsTracker = analyticsTracker;
  }

  /**
   * Rebuilds every section from the chat model. Visible visitors are grouped by state, and
   * sections are then filled in visitorStates order. For example, two IDLE visitors and one SERVED
   * visitor lead to addItems(SERVED, 1 visitor) and then addItems(IDLE, 2 visitors). A state with
   * no visitors gets no addItems call, and a state missing from visitorStates is grouped but never
   * added.
   */
  private void regroupVisitors() {
    clearItems();

    Collection<Visitor> visitorList = chatModel.getVisitorManager().getVisitorList();
    final Map<VisitorState, List<Visitor>> visitorsByState = new HashMap<>();

    for (Visitor visitor : visitorList) {
      // The role's list-visitors permission, passed to visitorIsVisible, decides whether each
      // visitor is shown.
      Role.Permission visitorListPermission = chatModel.getProfileManager().getProfile().getRole().canListVisitors();
      boolean canBeAdded = chatModel.visitorIsVisible(visitor, visitorListPermission);
      if (canBeAdded) {
        VisitorState state = visitor.getState();
        List<Visitor> visitors = visitorsByState.get(state);
        if (visitors == null) {
          visitors = new ArrayList<>();
          visitorsByState.put(state, visitors);
        }
        // contains compares with equals, so a visitor that appears twice in the collection is
        // listed only once.
        if (!visitors.contains(visitor)) {
          visitors.add(visitor);
        }
      }
    }

    for (int i = 0; i < visitorStates.length; i++) {
      List<Visitor> visitors = visitorsByState.get(visitorStates[i]);
      if (visitors != null) {
        LOG.verbose("Group child count %s : %s ", i, visitors.size());
        addItems(visitorStates[i], visitors);
      }
    }

    // The whole list is redrawn first, and then the base adapter's onDataChanged hook runs.
    notifyDataSetChanged();
    onDataChanged();
  }

  /**
   * Summary message format based on visitor state
   */
  private static String buildSummary(Context context, VisitorState state, Visitor visitor, boolean isServedByMe) {
    // Chooses a spoken-summary template by state. A SERVED visitor served by this agent gets its
    // name and last message; otherwise it gets its name and the served-by text. INCOMING adds the
    // last message to the page, country, platform and browser details. IDLE and any state not
    // listed share the idle template.
    switch (state) {
      case SERVED: {
        if (isServedByMe) {
          return String.format(context.getString(R.string.zopim_android_chat_served_summary_me),
              visitor.getDisplayName(),
              visitor.getLastMessage());
        } else {
          return String.format(context.getString(R.string.zopim_android_chat_served_summary),
              visitor.getDisplayName(),
              visitor.getServedPretty());
        }
      }
      case INCOMING: {
        return String.format(context.getString(R.string.zopim_android_chat_incoming_summary),
            visitor.getDisplayName(),
            visitor.getPageTitle(),
            visitor.getCountryName(),
            visitor.getPlatform(),
            visitor.getBrowser(),
            visitor.getLastMessage());
      }
      case CLICKED: {
        return String.format(context.getString(R.string.zopim_android_chat_clicked_summary),
            visitor.getDisplayName(),
            visitor.getPageTitle(),
            visitor.getCountryName(),
            visitor.getPlatform(),
            visitor.getBrowser());
      }
      case TRIGGERED: {
        return String.format(context.getString(R.string.zopim_android_chat_trigger_summary),
            visitor.getDisplayName(),
            visitor.getPageTitle(),
            visitor.getCountryName(),
            visitor.getPlatform(),
            visitor.getBrowser());
      }
      case ONLINE: {
        return String.format(context.getString(R.string.zopim_android_chat_active_summary),
            visitor.getDisplayName(),
            visitor.getPageTitle(),
            visitor.getCountryName(),
            visitor.getPlatform(),
            visitor.getBrowser());
      }
      case IDLE:
      default: {
        return String.format(context.getString(R.string.zopim_android_chat_idle_summary),
            visitor.getDisplayName(),
            visitor.getPageTitle(),
            visitor.getCountryName(),
            visitor.getPlatform(),
            visitor.getBrowser());
      }
    }
  }

  /**
   * A null served-by array, or an empty one, gives false; otherwise each agent id is compared with
   * the signed-in profile's id.
   */
  private boolean isServedByMe(Visitor visitor) {
    String[] servedByAgents = visitor.getServedBy();
    if (servedByAgents == null) {
      return false;
    }

    String myId = chatModel.getProfileManager()
        .getProfile()
        .getId();

    for (String agent : servedByAgents) {
      if (agent.equals(myId)) {
        return true;
      }
    }

    return false;
  }

  private void updateHeaderDescription(VisitorHeaderViewHolder holder, int section, boolean isExpanded) {
    // Combines the state's spoken label, the section's item count, and a string picked by
    // isExpanded into the header's content description.
    String description = String.format(context.getString(R.string.zopim_android_visitor_list_section_header_aby),
        stateAccessibilityLabels[section],
        getSectionItemCount(visitorStates[section]),
        isExpanded ? context.getString(R.string.zopim_android_visitor_list_section_header_collapsed) : context.getString(R.string.zopim_android_visitor_list_section_header_expanded));
    holder.itemView.setContentDescription(description);
  }

  private void updateItemDescription(RecyclerView.ViewHolder viewHolder, int section, Visitor item) {
    // A row's spoken description is the same summary buildSummary gives for its section's state.
    viewHolder.itemView.setContentDescription(buildSummary(context, visitorStates[section], item, isServedByMe(item)));
  }

  void addVisitor(Visitor v) {
    // Filed under the section of the visitor's current state.
    addItem(v.getState(), v);
  }

  /**
   * Events
   */

  public void onModelChanged(AgentSession session) {
    chatModel = session.getChatModel();
    regroupVisitors();
  }

  void onListUpdate(ListUpdate<Visitor, VisitorState> listUpdate) {
    // Moves the visitor from the section of its previous state to the section of its new state.
    moveItem(listUpdate.getPreviousState(), listUpdate.getNewState(), listUpdate.getObject());
  }

  void removeVisitor(Visitor visitor, VisitorState fromState) {
    // The caller passes the state the visitor was filed under, which may differ from its current
    // state.
    removeItem(fromState, visitor);
  }

  /**
   * Finds the section by the visitor's current state and swaps in the new instance at the index of
   * an equal element. notifyItemChanged uses the caller's adapter position and runs whenever the
   * section has a list, even when no equal element was found.
   */
  void replaceVisitor(Visitor visitor, int position) {
    ListSection<Visitor, VisitorState> groupVisitor = getSection(visitor.getState());
    List<Visitor> visitors = groupVisitor.getItems();
    if (visitors != null) {
      int i = visitors.indexOf(visitor);
      if (i > -1) {
        visitors.set(i, visitor);
      }
      notifyItemChanged(position);
    }
  }

  /**
   * Base Adapter class
   */

  @Override
  public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int section, boolean isExpanded) {
    if (holder instanceof VisitorHeaderViewHolder) {
      // Section indexes beyond the six known states are ignored.
      if (section < visitorStates.length) {

        // Only the INCOMING header uses orange text; all the others are grey.
        int textColor = visitorStates[section].equals(VisitorState.INCOMING) ? R.color.zop_dark_orange_text : R.color.zop_mat_grey_700;

        VisitorHeaderViewHolder headerViewHolder = (VisitorHeaderViewHolder) holder;
        // The state's label is formatted with the number of visitors in that section.
        headerViewHolder.mName.setText(String.format(stateLabels[section], getSectionItemCount(visitorStates[section])));
        headerViewHolder.mName.setTextColor(ContextCompat.getColor(context, textColor));
        headerViewHolder.mIndicator.setImageResource(isExpanded ? R.drawable.icon_arrow_up : R.drawable.icon_arrow_down);
        headerViewHolder.position = section;

        updateHeaderDescription(headerViewHolder, section, isExpanded);
      }
    }
  }

  @Override
  public void onBindItemView(RecyclerView.ViewHolder viewHolder, int section, int positionInSection) {
    if (!(viewHolder instanceof VisitorItemViewHolder)) {
      return;
    }

    VisitorItemViewHolder holder = (VisitorItemViewHolder) viewHolder;

    // Maps the section index through visitorStates to its state, then to that state's section.
    ListSection<Visitor, VisitorState> groupVisitor = getSection(visitorStates[section]);
    // positionInSection is the index within the section, not the adapter position.
    Visitor item = groupVisitor.getItems().get(positionInSection);
    // For example, with 4 visitors a row at positionInSection 3 is last, so its bottom border is
    // hidden.
    boolean isLast = groupVisitor.getItems().size() - 1 == positionInSection;

    holder.visitor = item;
    holder.mName.setText(item.getDisplayName());
    holder.mPage.setText(item.getPageTitle());
    holder.mDescription.setText(item.getPageUrl());

    if (chatModel.canListen(item)) {
      holder.mNoPermissionIcon.setVisibility(View.GONE);
    } else {
      holder.mNoPermissionIcon.setVisibility(View.VISIBLE);
    }

    // Each branch sets the typeface and the description's visibility, because recycled rows keep
    // whatever the previous bind set. For a SERVED visitor served by this agent, the row shows the
    // last visitor message, or a no-messages string, in italics. If there is no chat, the page
    // title stays but is still italic. A visitor served by another agent shows who serves it.
    // INCOMING shows the last message in italics. The remaining states show the URL line.
    switch (visitorStates[section]) {
      case SERVED: {
        if (isServedByMe(item)) {
          Chat chat = chatModel.getChatsManager().getChat(item);
          if (chat != null) {
            if (chat.getLastVisitorMsg() != null && chat.getLastVisitorMsg().length() > 0) {
              holder.mPage.setText(chat.getLastVisitorMsg());
            } else {
              holder.mPage.setText(context.getString(R.string.zopim_android_chats_no_messages));
            }
          }
          holder.mPage.setTypeface(null, Typeface.ITALIC);
        } else {
          holder.mPage.setText(context.getString(R.string.zopim_android_chats_served_by, item.getServedPretty()));
          holder.mPage.setTypeface(null, Typeface.NORMAL);
        }
        holder.mDescription.setVisibility(View.GONE);
        break;
      }
      case INCOMING: {
        holder.mPage.setText(item.getLastMessage());
        holder.mPage.setTypeface(null, Typeface.ITALIC);
        holder.mDescription.setVisibility(View.GONE);
        break;
      }
      default: {
        holder.mPage.setTypeface(null, Typeface.NORMAL);
        holder.mDescription.setVisibility(View.VISIBLE);
        break;
      }
    }

    if (item.getCountryCode() != null) {
      // The flag drawable is found by name from the country code, lowercased with the English
      // locale so the result does not depend on the device locale. The flag is not set when the
      // code is null.
      holder.mFlag.setImageResource(context.getResources().getIdentifier("vs_cty_" + item.getCountryCode().toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName()));
    }

    // The browser and OS icons are also looked up by drawable name, built from the names
    // UserAgentMappings returns.
    holder.mBrowser.setImageResource(context.getResources().getIdentifier("vs_browser_" + UserAgentMappings.getBrowserName(item.getBrowser()), "drawable", context.getPackageName()));
    holder.mPlatform.setImageResource(context.getResources().getIdentifier("vs_os_" + UserAgentMappings.getOsName(item.getPlatform()), "drawable", context.getPackageName()));

    // Only the last row of a section has no bottom border.
    if (isLast) {
      holder.mBottomBorder.setVisibility(View.GONE);
    } else {
      holder.mBottomBorder.setVisibility(View.VISIBLE);
    }

    updateItemDescription(viewHolder, section, item);
  }

  @Override
  public RecyclerView.ViewHolder onCreateSectionHolder(ViewGroup parent) {
    // The parent is passed only for layout parameters; the RecyclerView attaches the view itself.
    View itemView = inflater.inflate(R.layout.visitor_list_header_view, parent, false);
    return new VisitorHeaderViewHolder(itemView);
  }

  @Override
  public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
    // Item rows are inflated the same way as headers, from the visitor row layout.
    View itemView = inflater.inflate(R.layout.visitor_list_item_view, parent, false);
    return new VisitorItemViewHolder(itemView);
  }
}

/*
 * Feeds a sectioned RecyclerView list of agents grouped by status, with a header row per group and
 * one row per agent. Once onServiceBound supplies the chat model and the user's own profile,
 * regroupAgents buckets the agents into sections through the base class's item methods. The add,
 * update and remove calls then keep those sections in step, and all of them skip the user's own
 * entry. Binding draws names (highlighted while a search query is set), avatars and status icons.
 * Item clicks track one selected row through a weak holder reference and report it to the
 * selection listener.
 */
package com.zopim.ui.agents;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.zopim.android.R;
import com.zopim.model.AgentStatus;
import com.zopim.model.ChatModel;
import com.zopim.model.dto.Agent;
import com.zopim.model.dto.ListUpdate;
import com.zopim.model.dto.Profile;

import app.chat.session.AgentSession;
import app.support.AppUtils;
import app.support.Logger;
import app.support.LoggerFactory;

import zopim.ui.sections.HeaderListAdapter;
import zopim.ui.sections.ListSection;

import imageloader.BitmapTransformation;

import app.imagecache.RoundedTransforms;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class AgentListAdapter extends HeaderListAdapter<RecyclerView.ViewHolder, Agent, AgentStatus> {

    private static final Logger logger = LoggerFactory.getLogger(AgentListAdapter.class);
    /**
     * Group position maps to status through this list: 0 is ONLINE, 1 is AWAY and 2 is INVISIBLE.
     * regroupAgents adds no section for a status outside it, such as OFFLINE.
     */
    private static final List<AgentStatus> STATUS_ORDER =
            Arrays.asList(AgentStatus.ONLINE, AgentStatus.AWAY, AgentStatus.INVISIBLE);
    /**
     * Labels are in the same order as STATUS_ORDER, so one group position indexes both lists.
     */
    private final List<String> statusLabels;
    private ChatModel chatModel;
    /**
     * Weak reference to the highlighted row. get() may return null once the holder is gone, so the
     * code that reads the holder checks for null.
     */
    private WeakReference<AgentItemViewHolder> selectedHolder;
    private Profile profile;
    private AgentSelectionListener listener;
    private String searchQuery;
    /**
     * When non-null, these agent ids are left out, and INVISIBLE agents are dropped from both the
     * grouped and the filtered results.
     */
    private List<String> hiddenAgentIds;
    /**
     * Agent ids in first-seen order. An id's index here fixes its placeholder level.
     */
    private List<String> avatarOrderIds;
    private final BitmapTransformation avatarTransformation;

    AgentListAdapter(Context context) {
        // Labels are read from resources once, and the avatar transformation is built once here so
        // that each bind reuses the same instance.
        super(context, STATUS_ORDER, new Agent.AgentComparator());
        statusLabels = Arrays.asList(
                context.getString(R.string.zopim_android_agent_status_online),
                context.getString(R.string.zopim_android_agent_status_away),
                context.getString(R.string.zopim_android_agent_status_invisible));
        int diameter = (int) this.context.getResources().getDimension(R.dimen.avatar_size);

        avatarTransformation = RoundedTransforms.create(AppUtils.dpToPx(this.context,(diameter / 2)), ContextCompat.getColor(this.context,R.color.zop_mat_grey_300), 0);
    }

    /**
     * Returns the agent's index modulo 7, so levels cycle from 0 to 6. Example: the first agent
     * bound gets index 0 and level 0; the eighth gets index 7 and also level 0.
     */
    private int getAvatarLevel(Agent agent) {
        // Each agent keeps a stable index that picks its placeholder colour level
        if ( avatarOrderIds == null ) {
            // The list is created lazily on first use.
            avatarOrderIds = new ArrayList<>();
        }
        int level = avatarOrderIds.indexOf(agent.getId());
        if (level != -1) {
            return level % 7;
        }
        level = avatarOrderIds.size();
        // New ids go at the end, so agents seen earlier keep their index; the current size becomes
        // the new agent's index.
        avatarOrderIds.add(level, agent.getId());
        return level % 7;
    }

    private boolean isFiltering() {
        // A null query and an empty query both mean no filter.
        return (searchQuery != null && !searchQuery.isEmpty());
    }

    /**
     * Styles the first case-insensitive occurrence of the query in bold orange. The query must be
     * non-null, because it is lowercased without a check. Example: the query "an" in "Dana" starts
     * at index 1, so characters 1 up to 3 are styled.
     */
    private void highlightMatch(TextView textView, String fullMatch) {
        Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable(fullMatch);
        final int startIndex = fullMatch.toLowerCase(Locale.getDefault())
                .indexOf(searchQuery.toLowerCase(Locale.getDefault()));
        if (startIndex != -1) {
            // Set the text color
            wordToSpan.setSpan(
                    new ForegroundColorSpan(
                            ContextCompat.getColor(context,R.color.zop_orange)), startIndex, startIndex + searchQuery.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Set the text style
            wordToSpan.setSpan(
                    new StyleSpan(
                            Typeface.BOLD), startIndex, startIndex + searchQuery.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(wordToSpan, TextView.BufferType.SPANNABLE);
        } else {
            // match not found
            textView.setText(fullMatch, TextView.BufferType.NORMAL);
        }
    }

    /**
     * Sort agents from Agent List into AgentsGroups by its Agent Status
     */
    private void regroupAgents() {
        // Sections are emptied first, so the rebuild reflects only the manager's current agent
        // list.
        clearItems();
        Collection<Agent> agentsList = chatModel.getAgentsManager()
                .getAgentsList();
        Map<AgentStatus, List<Agent>> agentsByStatus = new HashMap<>();
        for (Agent agent : agentsList) {
            AgentStatus status = agent.getStatus();
            // A bucket is created for each status seen, before the checks below, so a status can
            // map to an empty list.
            List<Agent> agents = agentsByStatus.get(status);
            if (agents == null) {
                agents = new ArrayList<>();
                agentsByStatus.put(status, agents);
            }
            // Skips an agent already in its bucket, as judged by Agent's equals.
            if(agents.contains(agent)){
                continue;
            }
            if ((hiddenAgentIds != null) && hiddenAgentIds.contains(agent.getId())) {
                continue;
            }
            // The user's own profile is never listed. The profile must already be set by
            // onServiceBound.
            if (agent.getId().equals(profile.getId())) {
                continue;
            }
            agents.add(agent);
        }

        // Sections are added in STATUS_ORDER so that group positions line up with statusLabels.
        for (int i = 0; i < STATUS_ORDER.size(); i++) {
            // When a hidden-id list is set, the loop stops before index 2 and leaves out the
            // INVISIBLE section.
            if (hiddenAgentIds != null && i == 2) {
                break;
            }
            List<Agent> agents = agentsByStatus.get(STATUS_ORDER.get(i));
            // A status with no bucket gets no section.
            if (agents != null) {
                logger.verbose("Group child count %s : %s ", i, agents.size());
                addItems(STATUS_ORDER.get(i), agents);
            }
        }

        // Refreshes the whole RecyclerView, then runs the base class's data-changed hook.
        notifyDataSetChanged();
        onDataChanged();
    }

    private void setHeaderDescription(AgentHeaderViewHolder holder, int groupPosition) {
        // Builds the header's accessibility text from the group's label and its current item
        // count.
        String description = String.format(context.getString(R.string.zopim_android_agent_list_section_header_aby),
                statusLabels.get(groupPosition), getSectionItemCount(STATUS_ORDER.get(groupPosition)));
        holder.itemView.setContentDescription(description);
    }

    private void setItemDescription(RecyclerView.ViewHolder holder, int groupPosition, Agent agent) {
        // The row's accessibility text pairs the agent's name with its group's status label.
        String description = context.getString(R.string.zopim_android_agent_list_item_aby,
                agent.getDisplayName(),
                statusLabels.get(groupPosition));
        holder.itemView.setContentDescription(description);
    }

    /**
     * Adds the agent to the section for its current status. Like the other update methods, it
     * ignores the user's own profile and needs onServiceBound to have run first.
     */
    void addAgent(Agent agent) {
        if (!agent.getId().equals(profile.getId())) {
            addItem(agent.getStatus(), agent);
        }
    }

    /**
     * Resets the old row's background to the unselected grey if that holder still exists, and
     * drops the selection either way. The listener is not notified here.
     */
    void clearSelection() {
        if (selectedHolder != null) {
            AgentItemViewHolder holder = selectedHolder.get();
            if (holder != null) {
                // Restore default selector
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.zop_mat_grey_100));
            }
        }
        selectedHolder = null;
    }

    /**
     * Returns the agent bound to the selected row. It returns null when nothing is selected or the
     * holder has been collected.
     */
    Agent getSelectedAgent() {
        if (selectedHolder != null) {
            AgentItemViewHolder holder = selectedHolder.get();
            if (holder != null) {
                return holder.agent;
            }
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateSectionHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.agent_list_header_view, parent, false);
        return new AgentHeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.agent_list_item_view, parent, false);
        return new AgentItemViewHolder(view);
    }

    /**
     * Takes the chat model and the user's own profile from the session, then builds the sections.
     * The other update methods read both fields, so this must run before them.
     */
    public void onServiceBound(AgentSession session) {
        this.chatModel = session.getChatModel();
        this.profile = chatModel.getProfileManager().getProfile();
        regroupAgents();
    }

    boolean hasSelection() {
        // Checks only that a reference is held, not whether get() still yields a holder.
        return selectedHolder != null;
    }

    void onAgentUpdated(ListUpdate<Agent, AgentStatus> update) {
        if (!update.getObject().getId().equals(profile.getId())) {
            // Moves the agent from the section of its previous status to the section of its new
            // status.
            moveItem(update.getPreviousState(), update.getNewState(), update.getObject());
        }
    }

    void onAgentRemoved(Agent removedAgent, AgentStatus oldStatus) {
        if (!removedAgent.getId().equals(profile.getId())) {
            removeItem(oldStatus, removedAgent);
        }
    }

    /**
     * Returns the agents whose names match the search query by prefix, grouped by status, without
     * changing the adapter's sections. With no query it rebuilds the sections through
     * regroupAgents and returns null instead, so callers must handle null.
     */
    Map<AgentStatus, List<Agent>> getFilteredAgentsByStatus() {
        if ( (searchQuery == null) || searchQuery.isEmpty() ) {
            regroupAgents();
            return null;
        }
        Collection<Agent> agentsList = chatModel.getAgentsManager()
                .getAgentsList();
        Map<AgentStatus, List<Agent>> agentsByStatus = new HashMap<>();
        for (Agent agent : agentsList) {
            AgentStatus status = agent.getStatus();
            // Agents with no status, or with status OFFLINE, are never matched.
            if (status == null || agent.getStatus() == AgentStatus.OFFLINE) {
                continue;
            }
            // INVISIBLE agents are dropped whenever a hidden-id list is set, as in regroupAgents.
            if ((hiddenAgentIds != null) && status == AgentStatus.INVISIBLE) {
                continue;
            }
            if (agent.getId().equals(profile.getId())) {
                continue;
            }

            // The bucket is created before the later checks, so a status can end up with an empty
            // list in the result.
            List<Agent> agents = agentsByStatus.get(status);
            if (agents == null) {
                agents = new ArrayList<>();
                agentsByStatus.put(status, agents);
            }
            if(agents.contains(agent)){
                continue;
            }
            if ((hiddenAgentIds != null) && hiddenAgentIds.contains(agent.getId())) {
                continue;
            }
            if ( agent.getDisplayName() == null ) {
                continue;
            }
            // This is a case-insensitive prefix match in the default locale: the query "jo" keeps
            // "John" but not "Bojo".
            if ( agent.getDisplayName()
                    .toLowerCase(Locale.getDefault())
                    .startsWith(searchQuery.toLowerCase(Locale.getDefault())))
                agents.add(agent);
        }

        return agentsByStatus;
    }

    void setListener(AgentSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the query without refreshing anything. Rows bound afterwards highlight it.
     */
    void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * Stores the list as given. It takes effect at the next regroup or filter.
     */
    void setHiddenAgentIds(List<String> hiddenAgentIds) {
        this.hiddenAgentIds = hiddenAgentIds;
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int groupPosition, boolean isExpanded) {
        if (!(holder instanceof AgentHeaderViewHolder)) {
            return;
        }
        // Positions past the three known statuses get no header text.
        if ( groupPosition >= STATUS_ORDER.size() ) {
            return;
        }
        AgentHeaderViewHolder headerViewHolder = (AgentHeaderViewHolder) holder;
        // The status label itself serves as the format pattern, with the section's count as its
        // argument.
        headerViewHolder.mHeaderTitle.setText(String.format(statusLabels.get(groupPosition),
                getSectionItemCount(STATUS_ORDER.get(groupPosition))));
        // Stored so that a click on this header toggles the matching section.
        headerViewHolder.position = groupPosition;
        setHeaderDescription(headerViewHolder, groupPosition);
    }

    @Override
    public void onBindItemView(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
        if (!(holder instanceof AgentItemViewHolder)) {
            return;
        }
        AgentItemViewHolder itemViewHolder = (AgentItemViewHolder) holder;
        ListSection<Agent, AgentStatus> section = getSection(
                STATUS_ORDER.get(groupPosition));
        // The row shows the agent at slot childPosition of the section for this group's status.
        Agent agent = section.getItems()
                .get(childPosition);
        // Only the last row of a section shows the divider. In a section of three agents, that is
        // childPosition 2.
        boolean isLastChild = section.getItems()
                .size() - 1 == childPosition;
        itemViewHolder.agent = agent;
        if (isFiltering()) {
            highlightMatch(itemViewHolder.mAgentName, agent.getDisplayName());
        } else {
            itemViewHolder.mAgentName.setText(agent.getDisplayName());
        }
        // With an avatar URL, Picasso loads the image over the placeholder, and the drawable now
        // in the view is set to level 0.
        if (agent.getAvatarUrl() != null && !agent.getAvatarUrl()
                .isEmpty()) {
            Picasso.get()
                    .load(agent.getAvatarUrl())
                    .resizeDimen(R.dimen.avatar_size, R.dimen.avatar_size)
                    .placeholder(R.drawable.agent_avatar_placeholder)
                    .transform(avatarTransformation)
                    .into(itemViewHolder.mAgentAvatarImage);
            itemViewHolder.mAgentAvatarImage.getDrawable()
                    .setLevel(0);
        } else {
            // Without a URL, any pending load for this recycled view is cancelled first, so that
            // it cannot replace the placeholder later.
            Picasso.get().cancelRequest(itemViewHolder.mAgentAvatarImage);
            itemViewHolder.mAgentAvatarImage.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.agent_avatar_placeholder));
            // Set different color for different agent
            itemViewHolder.mAgentAvatarImage.getDrawable()
                    .setLevel(getAvatarLevel(agent));
        }
        // The status icon picks its image by drawable level, which is set to the status enum's
        // ordinal.
        itemViewHolder.mAgentStatusImage.getDrawable()
                .setLevel(agent.getStatus()
                        .ordinal());
        itemViewHolder.mAgentSectionDivider.setVisibility(isLastChild ? View.VISIBLE : View.GONE);
        setItemDescription(holder, groupPosition, agent);
    }

    // Interface ***************************************************************

    interface AgentSelectionListener {

        /**
         * Receives the clicked row's agent, before the selection is updated.
         */
        void onAgentClicked(Agent agent);

        /**
         * Called after a click sets or clears the selection.
         */
        void onSelectionChanged();
    }

    // View holder for Agent Item ***************************************************************

    class AgentItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.agentListAvatarImage)
        ImageView mAgentAvatarImage;

        @BindView(R.id.agentStatusImage)
        ImageView mAgentStatusImage;

        @BindView(R.id.agentName)
        TextView mAgentName;
        @BindView(R.id.agentSectionDivider)
        View mAgentSectionDivider;

        /**
         * Set on each bind, since a recycled holder is rebound to a different agent.
         */
        Agent agent;

        AgentItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing while connectionNoticeShown is set.
            if (connectionNoticeShown) {
                return;
            }
            if (listener != null) {
                listener.onAgentClicked(agent);
            }
            // Highlights this row first; the block below may undo it.
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.zop_mat_grey_300));
            if (selectedHolder != null) {
                AgentItemViewHolder holder = selectedHolder.get();
                if (holder != null) {
                    // Restore default selector
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.zop_mat_grey_100));
                    // Clicking the selected row again deselects it: its background was just reset
                    // to the unselected grey, and the selection is cleared.
                    if (holder.equals(this)) {
                        selectedHolder = null;
                        if (listener != null) {
                            listener.onSelectionChanged();
                        }
                        return;
                    }
                }
            }
            // Otherwise this row becomes the selection. Any earlier selected row already had its
            // background reset above.
            selectedHolder = new WeakReference<>(this);
            if (listener != null) {
                listener.onSelectionChanged();
            }
        }
    }

    // View holder for Group Header ***************************************************************

    class AgentHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.agentHeaderTitle)
        TextView mHeaderTitle;

        /**
         * Group position saved by bindHeaderViewHolder.
         */
        int position;

        AgentHeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Collapses or expands the section at that position through the base class.
            toggleSection(position);
        }
    }
}

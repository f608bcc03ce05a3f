/*
 * Supplies the status spinner's rows, using the same layout for the closed spinner and its
 * drop-down list. Each row shows the status string at its position and an icon chosen by treating
 * that position as an AgentStatus ordinal, so the string array has to follow the enum's order.
 */
package com.zopim.ui.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zopim.android.R;
import com.zopim.model.AgentStatus;

/**
 * Adapter for 'status' spinner, displays images and values.
 */
class StatusSpinnerAdapter extends ArrayAdapter {

    private final int layoutResource;
    private final String[] statuses;
    private final LayoutInflater inflater;
    private final Context context;

    public StatusSpinnerAdapter(Context context, int layoutResource, String[] statuses) {
        // Both view methods are overridden, so the base class never fills a text field itself, and
        // 0 is passed as the text view id.
        super(context, layoutResource, 0, statuses);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResource = layoutResource;
        this.statuses = statuses;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    /**
     * Get status row view
     */
    private View getRowView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; the passed-in convertView is not reused.
        convertView = inflater.inflate(layoutResource, parent, false);
        final ImageView statusImageView = convertView.findViewById(R.id.statusImage);
        final TextView statusTextView = convertView.findViewById(R.id.statusValue);
        statusTextView.setText(statuses[position]);
        statusImageView.setImageDrawable(getStatusDrawable(position));
        return convertView;
    }

    /**
     * Get status drawable by position.
     * Positions follow the order of the AgentStatus values.
     */
    private Drawable getStatusDrawable(int position) {
        // The position is used directly as an index into AgentStatus.values(), so there must be no
        // more strings than enum values.
        AgentStatus agentStatus = AgentStatus.values()[position];
        if (agentStatus == null) {
            return context.getResources().getDrawable(R.drawable.agent_status_online);
        }

        // Statuses other than ONLINE and AWAY get the invisible icon.
        switch (agentStatus) {
            case ONLINE:
                return context.getResources().getDrawable(R.drawable.agent_status_online);
            case AWAY:
                return context.getResources().getDrawable(R.drawable.agent_status_away);
            case INVISIBLE:
                return context.getResources().getDrawable(R.drawable.agent_status_invisible);
            default:
                return context.getResources().getDrawable(R.drawable.agent_status_invisible);
        }
    }
}

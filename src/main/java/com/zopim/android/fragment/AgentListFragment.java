/*
 * Shows a list of agents from the connection's agents data node and opens a chat with an agent
 * when its row is tapped. The adapter is bound to that node in onCreate and unbound in onDestroy.
 */
package com.zopim.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.zopim.android.R;
import com.zopim.android.adapter.AgentListAdapter;
import com.zopim.android.service.ConnectionController;
import com.zopim.datanode.DataNodeMap;
import com.zopim.webio.BackgroundConnection;

public class AgentListFragment extends SherlockListFragment {

    final ConnectionController connection = BackgroundConnection.instance;

    private static final String TAG = AgentListFragment.class.getSimpleName();
    AgentListAdapter adapter;
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        adapter = new AgentListAdapter(getActivity(), R.layout.row_visitor_list, R.id.name);
        DataNodeMap agents = connection.getAgentsNode();
        adapter.setDataNode(agents, handler);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agent_tab, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        adapter.unbind();
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView list, View v, int position,
            long id) {
        DataNodeMap dn = (DataNodeMap)adapter.getItem(position);
        String agent = "agent:" + dn.getKey();
        connection.joinChat(agent);
    }


}

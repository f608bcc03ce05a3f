/*
 * Shows one chat channel's message log, and tracks the display name of the visitor or agent on the
 * other side. newInstance numbers the fragment, stores the channel in its arguments and calls
 * bind. bind resolves the channel, partner and log nodes from the shared connection. onCreateView
 * then mirrors additions to and removals from the log into a list adapter. Name changes go back to
 * the owning ChatPagerActivity so it can refresh its page title.
 */
package com.zopim.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zopim.android.R;
import com.zopim.android.activity.ChatPagerActivity;
import com.zopim.android.adapter.ChatFragmentAdapter;
import com.zopim.android.app.ZopFragment;
import com.zopim.android.util.Commons;
import com.zopim.datanode.DataNodeMap;
import com.zopim.datanode.DataNodeValue;
import com.zopim.datanode.KeyListener;
import com.zopim.datanode.ValueUpdateListener;
import com.zopim.webio.BackgroundConnection;

import java.util.ArrayList;

public class ChatFragment extends ZopFragment {

    /**
     * Sequence number taken from the static counter in newInstance. The counter is shared by every
     * ChatFragment in the process and is never reset.
     */
    public long id;
    public static long counter = 0;
    protected static final String TAG = ChatFragment.class.getSimpleName();


    /**
     * setArguments must run before bind, because bind reads the channel back out of the arguments.
     * The activity reference is set after bind, so the name listener checks it for null.
     */
    public static ChatFragment newInstance(String channel, ChatPagerActivity act) {
        ChatFragment f = new ChatFragment();
        f.id = counter++;

        Bundle args = new Bundle();
        args.putString("channel", channel);
        f.setArguments(args);
        f.bind();
        f.mChatPagerActivity = act;

        return f;
    }

    /**
     * The channel key decides where the partner node is read from. Keys starting with "#support"
     * are visitor chats, and their nick is derived from the key. For example, "#supportchat.5"
     * becomes "visitor.5", which is looked up in the visitors node. Any other key keeps the
     * channel's "nick$string" value and is looked up in the agents node.
     */
    private void bind() {
        channel = getArguments().getString("channel");
        channelNode = (DataNodeMap)BackgroundConnection.instance.getChatsNode().getNode(channel);
        nick = channelNode.getNode("nick$string").toString();


        boolean visitorFlag = channelNode.getKey().startsWith("#support");

        if (visitorFlag) {
            nick = channelNode.getKey().replace("#supportchat", "visitor");
        }

        visitorNode = visitorFlag ? (DataNodeMap)BackgroundConnection.instance.getVisitorsNode().getNode(nick)
                                  : (DataNodeMap)BackgroundConnection.instance.getAgentsNode().getNode(nick);

        visitorDisplayName = visitorNode.getKey("display_name$string").toString();

        // bind visitor's display name
        bindings.bindUpdateListener(visitorNode.getKey("display_name$string") , new ValueUpdateListener() {

            @Override
            public void onUpdate(Object newValue, Object oldValue, DataNodeValue node) {
                visitorDisplayName = ((String)newValue);
                visitorDisplayName = Commons.formatVisitorName(visitorDisplayName);
                if(mChatPagerActivity!= null) {
                    mChatPagerActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mChatPagerActivity.updatePageTitle();
                        }
                    });
                }
            }
        });

        // Kept for onCreateView, which binds the message list to this log node.
        log = (DataNodeMap)channelNode.getNode("log");
    }

    DataNodeMap channelNode;
    DataNodeMap log;

    public DataNodeMap visitorNode;


    String nick;
    public String visitorDisplayName = "";
    public String visitorFullName;

    private ChatPagerActivity mChatPagerActivity;
    private String channel;

    public String getChannelName() {
        return channel;
    }

    public String getVisitorName() {
        return visitorDisplayName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_message_panel, container, false);

        final ListView convoListView = (ListView)view.findViewById(R.id.convoListView);

        final Handler h = new Handler();
        convoListView.setEmptyView(view.findViewById(android.R.id.empty));

        final ChatFragmentAdapter adapter = new ChatFragmentAdapter(ChatFragment.this.getActivity(), R.layout.row_chat_msg, new ArrayList<DataNodeMap>());
        convoListView.setAdapter(adapter);
        bindKeyListener(log, new KeyListener() {

            @Override
            public void onKeyRemove(String otherKey, DataNodeValue node) {
                final DataNodeMap item = (DataNodeMap)node;
                convoListView.post(new Runnable() {

                    @Override
                    public void run() {
                        adapter.removeNode(item);
                    }
                });
            }

            @Override
            public void onKeyAdd(String otherKey, DataNodeValue node) {
                final DataNodeMap item = (DataNodeMap)node;
                convoListView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addNode(item);
                    }
                });
            }
        });


        return view;
    }
}

/*
 * Lists the active chats held by the running service's ZopChats. It opens ChatPagerActivity for
 * the chat that is tapped. The adapter and its backing list exist only if ZopService.mService and
 * its zopChats were non-null at onCreate. notifyChatUpdate rebuilds the backing list on the UI
 * handler and pushes the chat count to the main activity.
 */
package com.zopim.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zopim.android.R;
import com.zopim.android.activity.ChatPagerActivity;
import com.zopim.android.activity.MainActivity;
import com.zopim.android.adapter.ChatListAdapter;
import com.zopim.android.app.ZopManager;
import com.zopim.android.service.ConnectionController;
import com.zopim.android.service.ZopChats;
import com.zopim.android.service.ZopService;
import com.zopim.webio.BackgroundConnection;
import com.zopim.webio.ZopWsDebugger;

import java.util.ArrayList;

public class ChatListFragment extends ListFragment {

    final ConnectionController connection = BackgroundConnection.instance;
    private ListView listview;
    private ZopChats zopchats;
    /**
     * Backing list owned by the adapter, refilled wholesale in notifyChatUpdate.
     */
    private ArrayList<ZopChats.Chat> chats;

    private static final String TAG = ChatListFragment.class.getSimpleName();
    ChatListAdapter adapter;
    Handler handler;
    private int nr = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        if(ZopService.mService != null) {
            zopchats = ZopService.mService.zopChats;

            if(zopchats != null) {
                chats = new ArrayList<ZopChats.Chat>();
                adapter = new ChatListAdapter(getActivity(), R.layout.row_visitor_list, R.id.name, chats);
                // Hands this fragment to ZopChats so the chat collection can reach
                // notifyChatUpdate.
                zopchats.setChatListFragment(this);
                setListAdapter(adapter);
            }
        }
    }

    /**
     * Can be called from any thread. The handler was created in onCreate, so the copy and the
     * notify run on that thread. The list is cleared and refilled from zopchats.chats as a
     * snapshot, and the adapter is notified once. The main activity's badge gets the new size only
     * when ZopManager has a main activity.
     */
    public void notifyChatUpdate() {
        handler.post(new Runnable() {

            @Override
            public void run() {

                chats.clear();
                chats.addAll(zopchats.chats);
                adapter.notifyDataSetChanged();

                MainActivity main = ZopManager.getMain();
                ZopWsDebugger.get().debug(TAG, zopchats.chats.size() + " , " +  chats.size() + " - " + main);

                if(main != null) {
                    main.setChatCount(zopchats.chats.size());
                }
            }
        });
    }

    @Override
    public void onPause() {
        ZopWsDebugger.get().debug(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        ZopWsDebugger.get().debug(TAG, "onResume");

        // Guarded because the adapter is null when onCreate found no service.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_tab, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listview = getListView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView list, View v, int position, long id) {
        ZopChats.Chat chat = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("channel", chat.key);
        startActivity(intent);
    }

}

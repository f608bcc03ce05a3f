/*
 * Displays the raw JSON messages seen on the background connection as a scrolling, filterable log.
 * onCreate installs a SocketListener on BackgroundConnection.instance, replacing whatever listener
 * was there before. Only onMessage does anything: it appends each message on the UI handler and
 * keeps the list short. A search box filters the adapter as the user types, and a long press
 * clears the log.
 */
package com.zopim.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zopim.android.R;
import com.zopim.android.adapter.NetworkLogAdapter;
import com.zopim.android.service.ConnectionController;
import com.zopim.webio.BackgroundConnection;
import com.zopim.webio.SocketListener;

public class NetworkLogListFragment extends ListFragment {

    private static final String TAG = "NetworkLogListFragment";
    final ConnectionController connection = BackgroundConnection.instance;

    /**
     * Holds the JSON strings shown in the list. It is trimmed and appended only inside
     * handler-posted runnables.
     */
    NetworkLogAdapter adapter;
    Handler handler;
    private EditText filterText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        handler = new Handler();
        adapter = new NetworkLogAdapter(getActivity(), R.layout.row_network_log, R.id.name);
        BackgroundConnection.instance.mlistener = new SocketListener() {

            @Override
            public void onReconnecting() {
            }

            @Override
            public void onNewConnection() {
            }

            @Override
            public void onMessage(final String json) {
                handler.post(new Runnable() {
                    public void run() {
                        // Notifications are switched off while old rows are dropped, so the
                        // removals cause no redraws. The final add, made with notifications back
                        // on, triggers one refresh. The trim runs before the add, so the list
                        // peaks at 51 rows. For example, 52 rows become 50, and 51 after the add.
                        adapter.setNotifyOnChange(false);
                        while(adapter.getCount() > 50) {
                            adapter.remove(adapter.getItem(0));
                        }
                        adapter.setNotifyOnChange(true);
                        adapter.add(json); // this will notify
                    }
                });
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onDisconnection() {
            }

            @Override
            public void onConnection() {
            }
        };
        setListAdapter(adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        final View view =  inflater.inflate(R.layout.fragment_network, container, false);
        // Clearing is posted rather than done inline. Returning false leaves the long press
        // unconsumed.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.i("moo", "moo");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
                return false;
            }
        });
        filterText = (EditText) view.findViewById(R.id.search_box);
        filterText.addTextChangedListener(filterTextWatcher);

        return view;
    }

    @Override
    public void onStart() {
        // Normal transcript mode scrolls to newly added rows only while the list is already
        // showing its last row.
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the watcher from the EditText of the destroyed view. A new view registers it
        // again in onCreateView.
        filterText.removeTextChangedListener(filterTextWatcher);
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
        }

        // Each keystroke re-runs the adapter's filter with the full current text.
        public void onTextChanged(CharSequence s, int start,
                int before, int count) {
            adapter.getFilter().filter(s);
        }

    };

    @Override
    public void onListItemClick(ListView list, View v, int position,
            long id) {
    }


}

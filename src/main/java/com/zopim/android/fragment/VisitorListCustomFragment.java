/*
 * Shows a list of visitors grouped under header rows, plus a button that opens a
 * visitor-simulation web page in a browser for the logged-in account. The adapter and its Handler
 * are created once in onCreate. They are attached to the list view in onCreateView, receive pause
 * and resume calls from the fragment, and are released in onDestroy. Clicking a child row passes
 * that row's data map to Commons.listenToChat.
 */
package com.zopim.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zopim.android.R;
import com.zopim.android.adapter.VisitorListCustomAdapter;
import com.zopim.android.app.ZopFragment;
import com.zopim.android.service.ConnectionController;
import com.zopim.android.util.Commons;
import com.zopim.android.view.ZopimListAdapter;
import com.zopim.android.view.ZopimListView;
import com.zopim.datanode.DataNodeMap;
import com.zopim.webio.BackgroundConnection;

public class VisitorListCustomFragment extends ZopFragment implements ZopimListAdapter.ChildItemClick {
	private static final String TAG = VisitorListCustomFragment.class.getSimpleName();
	VisitorListCustomAdapter adapter;
	Handler handler;
	/**
	 * This is read from BackgroundConnection.instance when the fragment object is constructed, so
	 * it holds whatever instance existed at that moment.
	 */
	final ConnectionController connection = BackgroundConnection.instance;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	handler = new Handler();
    	// The adapter is built here rather than in onCreateView, so a recreated view gets the same
    	// adapter and its data again.
    	adapter = new VisitorListCustomAdapter(getActivity(), R.layout.row_visitor_list, R.id.name, R.layout.row_visitor_list_header);// setup the list for the adapter
    	adapter.setupStuff(handler, this); //  tell it the handler to use, and the fragment to call when an item is clicked
	}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_visitor_tab, container, false);
        ZopimListView listview = (ZopimListView) view.findViewById(android.R.id.list);
        Button simulateButton = (Button) view.findViewById(R.id.simulate_visitor);
        simulateButton.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		// The account key is read from the root node at click time, so the page only gets
        		// a meaningful key once the connection has filled in the profile.
        		String key = connection.getRootNode().getNode("profile.account_key$string").toString();
        		
            	// open the visitor simulation page for this account
            	String targetUrl = "https://www.livedesk.example/landing/simulate?accountId="+key;
            	
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
  				startActivity(intent);

            }
        });
        // The empty view is shown in place of the list while the adapter has no rows.
        listview.setEmptyView(view.findViewById(android.R.id.empty));
        listview.setBackgroundResource(R.drawable.tiled_background);
        listview.setDivider(null);
        listview.setDividerHeight(0);
        listview.setAdapter(adapter);

        return view;
    }


	@Override
	public void onPause() {
		super.onPause();
		adapter.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		adapter.onResume();
	}

	@Override
	public void onDestroy() {
		// The adapter is released before the superclass teardown, while the fragment is still
		// fully alive.
		adapter.release();
		super.onDestroy();
	}
	
	
	// When a child row is clicked
	@Override
	public void onChildClicked(int groupPosition, int childPosition) {
		// The cast assumes every child item is a DataNodeMap; any other type throws
		// ClassCastException.
		DataNodeMap map = (DataNodeMap)adapter.getChildItem(groupPosition, childPosition);
		Commons.listenToChat(map, getActivity());
		
	}

}

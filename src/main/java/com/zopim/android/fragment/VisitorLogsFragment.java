package com.zopim.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zopim.android.R;
import com.zopim.android.adapter.VisitorLogAdapter;
import com.zopim.android.app.ZopFragment;
import com.zopim.android.view.ZopimListView;
import com.zopim.datanode.DataNodeMap;
import com.zopim.datanode.DataNodeValue;
import com.zopim.datanode.KeyListener;
import com.zopim.webio.BackgroundConnection;

import java.util.ArrayList;

/**
 * Shows the session logs of one chat channel, taken from the activity's intent extras, grouped by
 * session and kept in key order.
 */
public class VisitorLogsFragment extends ZopFragment {
	static final String TAG = VisitorLogsFragment.class.getSimpleName();
	// local parent variables
    private VisitorLogAdapter adapter;
	//local vars
	private ZopimListView listview;
	/**
	 * Bindings deliver their callbacks through this handler, so the adapter changes happen on the
	 * thread that built the fragment.
	 */
	Handler handler = new Handler();
	

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// inflate view
        View view = inflater.inflate(R.layout.fragment_visitor_logs, container, false);
        
        // grab the bundle
        Bundle bundle = getActivity().getIntent().getExtras();
        // With no extras there is no channel to read, so the view comes back without an adapter or
        // listeners.
        if(bundle==null) {
        	Toast.makeText(getActivity(), "Unable to retrieve unbundle", Toast.LENGTH_LONG).show();
        	return view; // no channel to show
        }
        
        // grab local handles
        listview = (ZopimListView) view.findViewById(R.id.list);
    	View emptyView = view.findViewById(R.id.emptyView);
        
    	// set the empty view so it only displays when no messages
        listview.setEmptyView(emptyView);
        
        // The adapter is created after the bundle check, so it stays null when there is no bundle.
        adapter = new VisitorLogAdapter(getActivity(), 0);
        listview.setAdapter(adapter);
        
        // get the channel from the bundle
        String channel=bundle.getString("channel");
        
        // grab the sessions map of the channel
    	final DataNodeMap sessions = BackgroundConnection.instance.getChatsNode().getNode(channel+".sessions").getMap();
        
        // bind with the handler
        bindings.handler = handler;
        
        //Bind the key, with a key listener for add and delete events   
        bindings.bindHandledKeyListener(sessions, new KeyListener() {
        	// if a key is removed 
            public void onKeyRemove(String key, DataNodeValue node) {
            	// Reads the log map of the session being removed so its listeners can be dropped
            	// before the group leaves the adapter.
            	final DataNodeMap map = sessions.getNode(key+".log").getMap(); // grab the map that is being removed
            	map.clearKeyListeners(); // the map is removed, so we don't care to listen to it
            	adapter.removeGroupItem(node.getMap()); // remove the item from the adapter            
            	adapter.notifyDataSetChanged();
            }

            @Override
            public void onKeyAdd(String key, final DataNodeValue node) {
            	// figure out where to add it
            	int count = adapter.getGroupCount();
            	// Groups are kept in descending key order; a key larger than every existing one
            	// gets position 0, and one smaller than all of them goes to the end.
            	int location = 0;
            	// iterate through, and figure out where the chat fits in
            	for(int grpPos=0; grpPos<count; grpPos++) {
            		// get the item
            		DataNodeMap item = (DataNodeMap)adapter.getGroupItem(grpPos);
            		// An equal key does not stop the scan, so a duplicate key is placed after the
            		// item it matches.
            		if( key.compareTo( item.getKey() ) > 0 ) { break; } // place is found, if the new chat's keyname is GREATER than the existing item
            		location++; // else continue next
            	}
            	adapter.addGroupItem(node, location); // add into the proper place
            	adapter.notifyDataSetChanged(); // inform the drawing thread to redraw
            	
            	// we're gonna add a keyListener specifically for observing the session's log
            	bindings.bindHandledKeyListener(sessions.getNode(key+".log").getMap(), new KeyListener() {

					@Override
					public void onKeyRemove(String key, DataNodeValue node) {} // we don't care about remove event, because if log is removed, then the whole chat will be removed (the removal will be handled by listener listening to the Parent)

					// if a key is added
					@Override
					public void onKeyAdd(String key, DataNodeValue child) {
						// we're here if a log was added to the visitor. we will add them into the proper key order
						if ("chat.changename".equals( child.getMap().getNode("type$string").toString() ) ) return; // do nothing for names
						// The group is found again on each log add, because earlier inserts and
						// removals shift group positions.
						int group = adapter.getGroupPosition(node);
						ArrayList<Object> arr = adapter.getChildItem(group); // load up the current list
            			// The scan runs backwards from the end, so children stay in ascending key
            			// order; a key larger than the last one is appended without any
            			// comparison.
            			int location=arr.size();
                        // iterate backwards through, and figure out where the chat fits in
                        for(int childPos = location; childPos>0; childPos--) {
                        	// get the item
                        	DataNodeMap item = (DataNodeMap)arr.get(childPos-1);
                        	if( key.compareTo( item.getKey() ) > 0 ) { // if the new comment's keyname is GREATER than the existing item
                            	break; // place is found,
                        	}
                        	location--; // else continue next
                        }
						
						adapter.addChildItem(group, child, location); // use the location determined to add item
						adapter.notifyDataSetChanged();
					}
            	});
            }
            
            
        });
        
        return view;
    }
    
    
    
    
}

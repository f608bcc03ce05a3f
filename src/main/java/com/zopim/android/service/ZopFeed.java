/*
 * Watches the incoming-chat queue and the visitors node and turns their changes into ZopService
 * notifications. A visitor entering the queue posts an incoming-chat notification, and leaving it
 * clears that notification. Each new visitor is announced through incomingVisitor, and each
 * addition under the "triggered" key of a state filter calls triggeredNotifications. Display names
 * are cached by visitor id in visitorNames. All listeners share one ZopBindings, and release()
 * unbinds them together.
 */
package com.zopim.android.service;

import android.os.Handler;

import com.zopim.android.app.ZopBindings;
import com.zopim.android.util.Commons;
import com.zopim.datanode.DataNodeFilter;
import com.zopim.datanode.DataNodeMap;
import com.zopim.datanode.DataNodeValue;
import com.zopim.datanode.KeyListener;
import com.zopim.webio.BackgroundConnection;
import com.zopim.webio.ZopWsDebugger;

import java.util.ArrayList;
import java.util.HashMap;

public class ZopFeed {
    private final static String TAG = ZopFeed.class.getSimpleName();

    Handler handler = new Handler();
    // maps visitor ids to nice names
    HashMap<String, String> visitorNames = new HashMap<String, String>();

    /**
     * Refreshed from the controller before lookups. getAgentsServing reads it without refreshing,
     * so it depends on getNameOf having run first in the same handler.
     */
    private DataNodeMap VISITORS;
    private ZopBindings bindings = new ZopBindings();

    private ConnectionController controller = BackgroundConnection.getInstance();
    /**
     * Field initializers run in declaration order, so controller must be declared above QUEUE and
     * STATUS, which read from it.
     */
    private DataNodeMap QUEUE = controller.getIncomingNode();
    private DataNodeValue STATUS = controller.getRootNode().getNode("profile.status$string");

    public ZopFeed() {
        // Add keylistener for incoming customers
        bindings.bindKeyListener(QUEUE, new KeyListener() {
            @Override
            public void onKeyRemove(String key, DataNodeValue node) {
                VISITORS = controller.getVisitorsNode();
                String visitorName = getNameOf(key);
                String text = "";
                // A null served_pretty node yields null, which selects the "left before getting a
                // response" wording.
                String servingName = getAgentsServing(key);
                if (servingName != null) {
                    text = servingName + " started chatting with " + visitorName;
                } else {
                    text = visitorName + " left before getting a response ";
                }
                // Dropping the cached name means a later visit under the same id reads the display
                // name again.
                visitorNames.remove(key);

                ZopService.mService.clearIncomingChatNotification();
            }

            @Override
            public void onKeyAdd(String key, DataNodeValue node) {
                VISITORS = controller.getVisitorsNode();
                String visitorName = getNameOf(key);
                String text = "Incoming chat from " + visitorName;
    			// The unread count is passed as 0 for queue notifications.
    			ZopService.mService.addIncomingChatNotification(visitorName, text, 0);
            }
        });
        bindings.bindKeyListener(controller.getVisitorsNode(), new KeyListener() {
            @Override
            public void onKeyAdd(String key, DataNodeValue node) {
                String visitorName = getNameOf(key);
                ZopWsDebugger.get().debug(TAG, visitorName + "..." + node.getMap().toJSONString());
    			ZopService.mService.incomingVisitor(visitorName);
            }

            @Override
            public void onKeyRemove(String key, DataNodeValue node) {
            }
        });

        // Listens to the "triggered" key of a filter over the visitors node keyed on state$string,
        // and fires triggeredNotifications on each addition.
        DataNodeFilter filtered = new DataNodeFilter(controller.getVisitorsNode(),  "state$string");
        bindings.bindKeyListener(filtered.getKey("triggered"), new KeyListener() {
			
            @Override
            public void onKeyRemove(String key, DataNodeValue node) {
            	
            }
            
            @Override
            public void onKeyAdd(String key, DataNodeValue node) {
            	ZopService.mService.triggeredNotifications();
            }
            
        });
    }

    public void release() {
        bindings.unbindListeners();
    }

    /**
     * Counts the entries currently in the incoming queue.
     */
    public int totalIncomingChats() {
        return QUEUE.getSize();
    }

    /**
     * A cache hit returns the stored name. Otherwise display_name is read and formatted. A null
     * node returns "" without caching it, so the next call tries the node again.
     */
    private String getNameOf(String visitorId) {
        String name;
        VISITORS = controller.getVisitorsNode();
        if (visitorNames.containsKey(visitorId)) {
            name = visitorNames.get(visitorId);
        } else {
            DataNodeValue node = VISITORS.getNode(visitorId + ".display_name$string");
            if (node.isNull()) {
                name = "";
            } else {
                name = node.getValue().toString();
                name = Commons.formatVisitorName(name);
                visitorNames.put(visitorId, name);
            }
        }
        return name;
    }
    /**
     * Expects VISITORS to be set already, as getNameOf does.
     */
    private String getAgentsServing(String visitorId) {
    	String servingName;
    		DataNodeValue node = VISITORS.getNode(visitorId + ".served_pretty$string");
    		servingName = node.isNull() ? null : node.toString();
		return servingName;
    }
    


    /**
     * An ordered list of feed entries, each typed by FeedType.
     */
    class Feed {
        ArrayList<FeedItem> items = new ArrayList<FeedItem>();

        public void add(String visitorId, String text) {
            FeedItem feed = new FeedItem();
            feed.text = text;
            feed.visitorId = visitorId;
            feed.type = FeedType.INCOMING_CHAT;
            items.add(feed);
        }

        public void addStatusFeed(String message) {
            FeedItem feed = new FeedItem();
            feed.text = message;
            feed.type = FeedType.STATUS;
            items.add(feed);
        }

        public void addIncomingChat(String visitorId, String message) {
            FeedItem feed = new FeedItem();
            feed.text = message;
            feed.type = FeedType.INCOMING_MESSAGE;
            feed.visitorId = visitorId;
            items.add(feed);
        }

        public void addIncomingVisitor(String visitorId, String name) {
            FeedItem feed = new FeedItem();
            feed.type = FeedType.INCOMING_VISITOR;
            feed.text = name;
            feed.visitorId = visitorId;
            items.add(feed);
        }

        /**
         * Updates the text of the first item with the same visitorId, or appends a new
         * INCOMING_CHAT item. Status items carry a null visitorId and so never match.
         */
        public void replace(String visitorId, String text) {
            for (FeedItem item : items) {
                if (visitorId.equals(item.visitorId)) {
                    item.text = text;
                    return;
                }
            }
            add(visitorId, text);
        }

        public void clear() {
            items.clear();
        }

    }

    class FeedItem {
        String text;
        FeedType type;
        String visitorId;
        @SuppressWarnings("unused")
		boolean read;
    }

    enum FeedType {
        INCOMING_CHAT, STATUS, INCOMING_MESSAGE, INCOMING_VISITOR
    }

    String lastStatus;

}

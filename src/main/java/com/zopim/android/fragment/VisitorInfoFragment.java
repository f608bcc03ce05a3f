/*
 * Shows a visitor's profile for the channel passed in the hosting activity's intent. It binds text
 * views to the visitor's data node fields and builds a live list of visited pages. The channel key
 * is turned into a visitor key, and each field node is bound through the inherited bindings with
 * listeners that post text updates to their views. The webpath node's keys drive addPath and
 * removePath. These keep viewsHolder and the webpath layout in step, sorted by numeric key with
 * the largest first. A referral row is added ahead of those path rows. City and country arrive
 * separately and share two string fields to build the location line.
 */
package com.zopim.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zopim.android.R;
import com.zopim.android.app.ZopFragment;
import com.zopim.android.service.ConnectionController;
import com.zopim.datanode.DataNodeMap;
import com.zopim.datanode.DataNodeValue;
import com.zopim.datanode.KeyListener;
import com.zopim.datanode.ValueUpdateListener;
import com.zopim.webio.BackgroundConnection;

import java.util.ArrayList;

public class VisitorInfoFragment extends ZopFragment {

    static final String TAG = VisitorInfoFragment.class.getSimpleName();
    private DataNodeMap webpathNode;
    private LinearLayout webpathParent;
    /**
     * City and country hold the last value from their own listeners. Each listener rebuilds "city,
     * country" from both, so a missing part shows as an empty side, for example ", France".
     */
    String tmpState = "";
    String tmpCountry = "";

    private LayoutInflater mInflator;
    private View mView;
    private DataNodeMap visitorNode;

    /**
     * Views for one webpath row, with its numeric node key. The key decides the row's position.
     */
    class WebPathView {
        TextView index;
        TextView page;
        TextView url;
        public ImageView referralImage;
        View view;
        long key;
    }
    /**
     * Path rows ordered by descending key. The index of each row here matches the index used to
     * insert it into webpathParent.
     */
    ArrayList<WebPathView> viewsHolder = new ArrayList<WebPathView>();

    /**
     * Shows " - " until the node's first update, then keeps the view in sync through
     * SimpleTextViewBinder.
     */
    void simpleBind(int targetView, String key) {
        TextView view = (TextView)mView.findViewById(targetView);
        view.setText(" - ");
        bindings.bindUpdateListener(visitorNode.getNode(key), new SimpleTextViewBinder(view));
    }


    /**
     * The node's key must parse as a long, or parseLong throws NumberFormatException. The scan
     * skips every holder whose key is greater than or equal to the new key. Equal keys therefore
     * land after existing ones. For example, with keys [30, 20, 10], key 25 stops at i=1, giving
     * [30, 25, 20, 10].
     */
    private void addPath(String key, DataNodeValue node) {
        DataNodeMap nodemap = node.getMap();
        long orderKey = Long.parseLong(nodemap.getKey());
        String title = nodemap.getKey("page_title$string").toString();
        String url = nodemap.getKey("page_url$string").toString();
        WebPathView view = createViewHolder();
        view.key = orderKey;
        view.page.setText(title);
        view.url.setText(url);

        // find a point in which we can insert our view in
        int i = 0;
        while(i < viewsHolder.size() && orderKey <= viewsHolder.get(i).key) i++;

        webpathParent.addView(view.view, i);
        viewsHolder.add(i, view);
    }

    private void removePath(String key, DataNodeValue node) {
        // Removes only the first holder with a matching key. An unknown key changes nothing.
        long k = Long.parseLong(key);
        // remove view and holder
        for(int i = 0; i < viewsHolder.size(); ++i) {
            WebPathView h = viewsHolder.get(i);
            if(h.key == k) {
                webpathParent.removeView(h.view);
                viewsHolder.remove(i);
                break;
            }
        }
    }

    /**
     * Inflates against webpathParent only for layout parameters, without attaching. The caller
     * decides where the row is added. URLs in the url text become clickable links.
     */
    WebPathView createViewHolder() {
        WebPathView view = new WebPathView();
        View v = mInflator.inflate(R.layout.row_visitor_path, webpathParent, false);
        view.index = (TextView)v.findViewById(R.id.textPathIndex);
        view.page = (TextView)v.findViewById(R.id.textPageTitle);
        view.url = (TextView)v.findViewById(R.id.textPageUrl);
        view.referralImage = (ImageView) v.findViewById(R.id.referralImage);

        view.url.setAutoLinkMask(Linkify.WEB_URLS);

        view.view = v;
        return view;
    }

    /**
     * Numbers rows from the list size down to 1, so the largest key shows the highest number. For
     * example, three rows read "3", "2", "1". Runs after each add or remove because every index
     * shifts.
     */
    protected synchronized void refreshPath() {
        for(int i = 0; i < viewsHolder.size(); ++i) {
            viewsHolder.get(i).index.setText(""+(viewsHolder.size() - i));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitor_info, container, false);
        mInflator = inflater;
        mView = view;
        // The extras come from the activity's intent, not from fragment arguments.
        Bundle bundle = getActivity().getIntent().getExtras();
        // A missing bundle shows a toast and returns the unbound view.
        if(bundle == null) {
            Toast.makeText(getActivity(), "Unable to retrieve unbundle", Toast.LENGTH_LONG).show();
            return view;
        }

        String k = bundle.getString("channel");
        // Derives the visitor key by swapping the channel prefix, so "#supportchat.5" becomes
        // "visitor.5".
        String visitorKey = k.replace("#supportchat", "visitor");


        final TextView profile_name = (TextView)view.findViewById(R.id.profile_name);

        final TextView profile_email = (TextView)view.findViewById(R.id.profile_email);
        final TextView profile_notes = (TextView)view.findViewById(R.id.profile_notes);
        profile_email.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
        final TextView profile_location = (TextView)view.findViewById(R.id.profile_location);

        final TextView profile_current_session = (TextView)view.findViewById(R.id.profile_current_session);
        final TextView profile_past_visits = (TextView)view.findViewById(R.id.profile_past_visits);
        final TextView profile_past_chats = (TextView)view.findViewById(R.id.profile_past_chats);
        webpathParent = (LinearLayout)view.findViewById(R.id.webpath);

        profile_name.setText(" - ");
        profile_email.setText(" - ");
        profile_notes.setText(" - ");
        profile_location.setText(" - ");
        profile_current_session.setText(" - ");
        profile_past_visits.setText(" - ");

        ConnectionController controller = BackgroundConnection.instance;
        DataNodeMap channelNode = controller.getChatsNode().getNode(k).getMap();

        visitorNode = controller.getVisitorsNode().getNode(visitorKey).getMap();

        bindings.bindUpdateListener(visitorNode.getNode("display_name$string"), new SimpleTextViewBinder(profile_name));
        bindings.bindUpdateListener(visitorNode.getNode("email$string"), new SimpleTextViewBinder(profile_email));
        bindings.bindUpdateListener(visitorNode.getNode("notes$string"), new SimpleTextViewBinder(profile_notes));

        simpleBind(R.id.profile_ip_address, "ip$string");
        simpleBind(R.id.profile_hostname, "hostname$string");
        simpleBind(R.id.profile_user_agent , "user_agent$string");


        webpathNode = visitorNode.getNode("webpath").getMap();

        //Create a path object for the referral path node
        WebPathView referralHolder = createViewHolder();

        String referrerUrl = visitorNode.getNode("referrer$string").toString();
        String referralSource = visitorNode.getNode("referrer_search_engine$string").toString().toLowerCase();
        String referralSourceSearchTerms = visitorNode.getNode("referrer_search_terms$string").toString();

        referralHolder.index.setVisibility(View.GONE);
        referralHolder.referralImage.setVisibility(View.VISIBLE);

        // Without a search engine the row reads "Direct Traffic", and the URL line is hidden when
        // there is no referrer URL. Otherwise the row shows the quoted search terms.
        if (TextUtils.isEmpty(referralSource)) {
            //There's no referral source so just display the URL as the only referral path item

            referralHolder.page.setText("Direct Traffic");
            if(TextUtils.isEmpty(referrerUrl)) {
                referralHolder.url.setVisibility(View.GONE);
            }
            else {
                referralHolder.url.setText(referrerUrl);
            }

            referralHolder.referralImage.setImageResource(R.drawable.vs_visitorpath_direct);

        } else {
            //There's a referral source so create our "fake" visitor path item

            referralHolder.page.setText("\"" + referralSourceSearchTerms + "\"");
            referralHolder.url.setText(referrerUrl);

            //Select the appropriate search / referral image based on the referralSource string
            int resourceId = getResources().getIdentifier("@drawable/vs_visitorpath_" + referralSource, null, getActivity().getPackageName());
            if (resourceId == 0) {
                resourceId = R.drawable.vs_visitorpath_general;
            }

            referralHolder.referralImage.setImageResource(resourceId);


        }

        webpathParent.addView(referralHolder.view);        //Add the holder view before binding to the webpath node

        // The handler is created on the thread running onCreateView. Every add or remove is
        // followed by refreshPath to renumber the rows.
        bindings.bindHandledKeyListener(webpathNode, new KeyListener() {

            @Override
            public void onKeyRemove(String key, DataNodeValue node) {
                removePath(key, node);
                refreshPath();
            }

            @Override
            public void onKeyAdd(String key, DataNodeValue node) {
                addPath(key, node);
                refreshPath();
            }


        }, new Handler());

        bindings.bindUpdateListener(visitorNode.getNode("country_name$string"), new ValueUpdateListener() {

            @Override
            public void onUpdate(Object newValue, Object oldValue, DataNodeValue node) {
                tmpCountry = newValue.toString();
                profile_location.post(new Runnable() {

                    @Override
                    public void run() {
                        profile_location.setText(tmpState + ", " + tmpCountry);
                    }
                });
            }
        });

        bindings.bindUpdateListener(visitorNode.getNode("city$string"), new ValueUpdateListener() {

            @Override
            public void onUpdate(Object newValue, Object oldValue, DataNodeValue node) {
                tmpState = newValue.toString();
                profile_location.post(new Runnable() {

                    @Override
                    public void run() {
                        profile_location.setText(tmpState + ", " + tmpCountry);
                    }
                });
            }
        });

        final SimpleTextViewBinder current_duration = new SimpleTextViewBinder(profile_current_session);
        bindings.bindUpdateListener(visitorNode.getNode("start$time"), new ValueUpdateListener() {

            @Override
            public void onUpdate(Object newValue, Object oldValue, DataNodeValue node) {
                // The start time is shifted by the connection's clock skew and turned into elapsed
                // seconds. Under 60 it shows seconds, under 3600 whole minutes, and under 216000
                // whole hours. For example, 125 s gives "2min". From 216000 s on, the string stays
                // empty, and the binder shows " - ".
                long val = Long.parseLong(newValue.toString());
                long d = val + BackgroundConnection.instance.clockSkew;
                d = (System.currentTimeMillis() - d) / 1000;

                String current_durr = "";


                if(d < 60) {
                    current_durr += d;
                    current_durr += "s";
                }
                else if(d < 60L*60) {
                    current_durr += (int)Math.floor(d/60);
                    current_durr += "min";
                }
                else if(d < 60L*60*60) {
                    current_durr += (int)Math.floor(d/60/60);
                    current_durr += "h";
                }

                current_duration.onUpdate(current_durr, null, null);
            }
        });

        bindings.bindUpdateListener(visitorNode.getNode("previous_conversation_count$int"), new SimpleTextViewBinder(profile_past_chats));
        bindings.bindUpdateListener(visitorNode.getNode("repeat_visitor_count$int"), new SimpleTextViewBinder(profile_past_visits));

        return view;
    }

    /**
     * Posts each update to its target view. An empty or blank-free empty value is shown as " - "
     * so a field never appears blank.
     */
    class SimpleTextViewBinder implements ValueUpdateListener {
        private TextView mTarget;

        SimpleTextViewBinder(TextView target) {
            mTarget = target;
        }

        @Override
        public void onUpdate(final Object newValue, Object oldValue, DataNodeValue node) {
            mTarget.post(new Runnable() {
                public void run() {
                    String value = newValue.toString();
                    if(TextUtils.isEmpty(value)) {
                        value = " - ";
                    }
                    mTarget.setText(value);
                }
            });
        }
    }

}

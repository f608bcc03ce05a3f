/*
 * Groups live visitors into six fixed categories by their state and renders them as a sectioned
 * list with counted headers. setupStuff splits the visitors node by its state field, and listeners
 * on each category queue add and remove entries into one shared list. A timer task ticking every
 * 250 ms posts the queued batch to the handler, which passes it to addAll, recounts each category,
 * hands the total to the main activity and clears the queue. onPause and onResume stop and restart
 * the timer.
 */
package com.zopim.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zopim.android.R;
import com.zopim.android.activity.MainActivity;
import com.zopim.android.app.ZopBindings;
import com.zopim.android.app.ZopManager;
import com.zopim.android.util.Commons;
import com.zopim.android.view.ZopimListAdapter;
import com.zopim.android.view.ZopimListView;
import com.zopim.datanode.DataNodeFilter;
import com.zopim.datanode.DataNodeMap;
import com.zopim.datanode.DataNodeValue;
import com.zopim.datanode.KeyListener;
import com.zopim.datanode.NodeMapInterface;
import com.zopim.webio.BackgroundConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VisitorListCustomAdapter extends ZopimListAdapter {
	
	final static String TAG = VisitorListCustomAdapter.class.getSimpleName();
	
	public HashMap<String,ArrayList<DataNodeValue>> groupChildren = new HashMap<String,ArrayList<DataNodeValue>>();
	private LayoutInflater mInflater;
	DataNodeFilter filtered;
	public Context mContext;
	public Handler handler;
	
	/**
	 * These three arrays are parallel by group index: visitorStates[i] is the state value filtered
	 * into group i, with its header text and last counted size.
	 */
	String[] visitorStates = { "incoming", "clicked", "triggered", "served", "online", "idle" };
	String[] visitorDescriptions = { "Incoming Chats", "Chat Button Clicked", "Trigger Activated", "Currently Served", "Active Visitors", "Idle Visitors" };
	int[] visitorCounts = new int[visitorStates.length];

	/**
	 * Must match the length of visitorStates, since setupStuff and the recount loop index the
	 * arrays up to it.
	 */
	static final int CATEGORIES = 6;
	final ArrayList<Runnable> queue = new ArrayList<Runnable>();
	Timer timer = new Timer();
	private DataNodeMap visitors;
	private TimerTask repeatTimer;
	/**
	 * Set on every fourth tick and cleared only by a flush, so queued changes are applied about
	 * once a second, or on the next tick with changes after an idle stretch.
	 */
	boolean requestRefresh = false;
	private int refreshCounter = 0;
	boolean paused = false;
	public VisitorListCustomAdapter(Context context, int rowVisitorList, int name, int visitorGroupRow) {
		super(context, rowVisitorList, name, visitorGroupRow, CATEGORIES,new ArrayList<Object>());
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}


	/**
	 * Must run before onResume can restart updates, since it creates repeatTimer; handler decides
	 * which thread applies the changes.
	 */
	public void setupStuff(final Handler threadHandler, ChildItemClick onChildClick) {
		handler = threadHandler;
		this.onChildClick = onChildClick;
		visitors = BackgroundConnection.getInstance().getVisitorsNode();
		filtered = new DataNodeFilter(visitors, "state$string");

		// build a category for each filter

		final ArrayList<Entry> changes = new ArrayList<Entry>();
		for (int i = 0; i < CATEGORIES; i++) {
			// j copies i as a final value for the listener to record as its group.
			final int j = i;
			String state = visitorStates[i];
			ArrayList<DataNodeValue> list = new ArrayList<DataNodeValue>();
			groupChildren.put(state, list);
			NodeMapInterface category = filtered.getKey(state);
			category.addKeyListener(new KeyListener() {

				@Override
				public void onKeyRemove(String key, DataNodeValue node) {
					// Listeners may run on another thread than the handler, so every use of
					// changes is synchronized on it.
					synchronized (changes) {
					Entry e = new Entry();
					e.add = false;
					e.group = j;
					e.object = node;
					changes.add(e);
					}
				}

				@Override
				public void onKeyAdd(String key, final DataNodeValue node) {
					synchronized (changes) {
					Entry e = new Entry();
					e.add = true;
					e.group = j;
					e.object = node;
					changes.add(e);
					}
				}

			});

		}

		/*
		 * Use a timed runnable to dequeue changes and apply them, this smooths bunching of changes.
		 */
		repeatTimer = new TimerTask() {

			@Override
			public void run() {
				if (!paused)  {
					refreshCounter++;
					// Example: ticks 1 to 3 leave requestRefresh false; tick 4 sets it since 4 % 4
					// == 0.
					requestRefresh = requestRefresh || (refreshCounter % 4) == 0;
					synchronized(changes) {
					if (!changes.isEmpty() && requestRefresh) {
						handler.post(new Runnable() {						

							@Override
							public void run() {
								synchronized (changes) {
									// Checked again because an earlier posted runnable may already
									// have drained the queue.
									if (!changes.isEmpty() && requestRefresh) {
									Entry[] someChanges = new Entry[changes.size()];
								// Entries are passed in the order the listeners queued them.
								changes.toArray(someChanges);
								addAll(someChanges);
								
									int total = 0;
									for (int i = 0; i < CATEGORIES; i++) {
										// Counts are read after the batch is applied, so headers
										// match the rows.
										visitorCounts[i] = getChildItem(i).size();
										total += visitorCounts[i];
									}				
									MainActivity main = (MainActivity) ZopManager.getCurrentActivity(MainActivity.class);
									// No current main activity means the total is not shown.
									if (main != null) {
										main.setVisitorCount(total);
									}
									notifyDataSetChanged();
									changes.clear();
									requestRefresh = false;
									}
								}
							}
						});
					}
					}
				}
			}};
		// First tick runs at once, then every 250 ms.
		timer .schedule(repeatTimer, 0, 250);
	}

	@Override
	public View getChildView(int group, int position, View convertView,
			ViewGroup parent) {
		DataNodeMap node = (DataNodeMap) getChildItem(group, position);		
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_visitor_list, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.page = (TextView) convertView.findViewById(R.id.page);
			viewHolder.description = (TextView) convertView.findViewById(R.id.description);
			viewHolder.flag = (ImageView) convertView.findViewById(R.id.imageViewCountry);
			viewHolder.browser = (ImageView) convertView.findViewById(R.id.imageViewBrowser);
			viewHolder.platform = (ImageView) convertView.findViewById(R.id.imageViewPlatform);
			viewHolder.flag.setFocusable(false);
			viewHolder.platform.setFocusable(false);
			viewHolder.browser.setFocusable(false);

			convertView.setTag(viewHolder);

			viewHolder.bindings = new ZopBindings();


		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		if (node != null && !node.isNull()) {
			String name = node.getKey("display_name$string").toString();
			node.getKey("display_name$string");
			name = Commons.formatVisitorName(name);
			viewHolder.name.setText(name);
			viewHolder.page.setText(node.getKey("page_title$string").toString());
			viewHolder.description.setText(node.getKey("page_url$string").toString());
			viewHolder.description.setVisibility(View.VISIBLE);

			// Served rows replace the page title with who serves the visitor and hide the URL.
			if (visitorStates[group].equals("served")) {
				String servedBy = node.getKey("served_pretty$string").toString();
				viewHolder.page.setText("Served by: " + servedBy);
				viewHolder.description.setVisibility(View.GONE);
			} else if (visitorStates[group].equals("incoming")) {
			}

			String countryCode = node.getKey("country_code$string").toString();
			String platform = node.getKey("platform$string").toString();
			String browser = node.getKey("browser$string").toString();

			// Example: country code "US" looks up the drawable named "vs_cty_us".
			String drawableName = "vs_cty_" + countryCode.toLowerCase();
			int id = mContext.getResources().getIdentifier(drawableName, "drawable", mContext.getPackageName());
			viewHolder.flag.setImageResource(id);

			// Browsers missing from Commons.browserMap use "vs_browser_general".
			drawableName = "vs_browser_" + (Commons.browserMap.containsKey(browser) ? Commons.browserMap.get(browser) : "general");
			id = mContext.getResources().getIdentifier(drawableName, "drawable", mContext.getPackageName());
			viewHolder.browser.setImageResource(id);
			
			drawableName = "vs_os_" + (Commons.platformMap.containsKey(platform) ? Commons.platformMap.get(platform) : "general");
			id = mContext.getResources().getIdentifier(drawableName, "drawable", mContext.getPackageName());
			viewHolder.platform.setImageResource(id);
		}
		return convertView;

	}
	@Override
	public View getHeaderView(int group, View convertView, ViewGroup parent, boolean isExpanded) {
		HeaderViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_visitor_list_header, parent, false);

			viewHolder = new HeaderViewHolder();			
			viewHolder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
			viewHolder.name = (TextView) convertView.findViewById(R.id.row_name);
			viewHolder.count = (TextView) convertView.findViewById(R.id.row_count);
			convertView.setTag(viewHolder);
			viewHolder.bottomBorder = convertView.findViewById(R.id.border_bottom);
		} else {
			viewHolder = (HeaderViewHolder) convertView.getTag(); 
		}	
		if (isExpanded) {
			viewHolder.indicator.setImageResource(R.drawable.ic_collapse);
		} else {
			viewHolder.indicator.setImageResource(R.drawable.ic_expand);			
		}		
		// Normal headers hide the border; setSticking shows it for the header stuck at the top.
		viewHolder.bottomBorder.setVisibility(View.INVISIBLE);
		if (visitorStates[group].equals("incoming")) {
			viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.highlight_orange));
		} else {
			viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.heading_black));
		}
		viewHolder.name.setText(visitorDescriptions[group]);
		// Shows the count from the last applied batch.
		viewHolder.count.setText(visitorCounts[group]+"");
		return convertView;
	}
	static class ViewHolder{

		public ZopBindings bindings;
		TextView name;
		TextView description;
		TextView page;
		ImageView flag, browser, platform;

		public String toString() {
			return "Row ViewHolder";
		}
	}


	static class HeaderViewHolder {
		View bottomBorder;
		ImageView indicator;
		TextView name, count;
		public String toString() {
			return "HeaderViewHolder";
		}
	}

	public void setSticking(View sticky) {
		super.setSticking(sticky);
		HeaderViewHolder viewHolder = (HeaderViewHolder) sticky.getTag();
		viewHolder.bottomBorder.setVisibility(View.VISIBLE);
	}

	public void tapRecycler(ZopimListView mainVisitorList) {		
	}

	public void onPause() {
		// Set first so a tick already running skips its work.
		paused = true;
		if (repeatTimer != null) {
			// A cancelled Timer cannot schedule again, so onResume builds a new one.
			timer.cancel();
		}
	}
	
	public void onResume() {
		if (paused && repeatTimer != null) {
			timer.cancel();
			timer = new Timer();
			final TimerTask task = repeatTimer;
			// A TimerTask can be scheduled only once, so repeatTimer is wrapped in a fresh task
			// for the new timer.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					task.run();
				}
			}, 0, 250);
		}
		// Cleared even when nothing was restarted.
		paused = false;
	}

	/**
	 * Unhooks the filter from the shared visitors node, so the node no longer reaches this
	 * adapter's categories and their queued changes.
	 */
	public void release() {
		filtered.release();
	}
}

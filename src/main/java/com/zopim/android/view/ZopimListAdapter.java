/*
 * Flattens an ordered list of groups into the single row list an ArrayAdapter shows: for each
 * group a separator row, a header row, then its children while the group is expanded. The group
 * model in mGroups and the flat row list in mObjects, the same list handed to the superclass, are
 * kept in step by the add, remove and click methods, guarded by mLock. getForPosition walks the
 * groups to turn a flat position back into a group and row kind, and getView and whenClick
 * dispatch on that to the subclass's header and child views. With notify-on-change off, callers
 * other than onHeaderClicked must call notifyDataSetChanged themselves after changes.
 */
package com.zopim.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.support.AppUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ZopimListAdapter extends ArrayAdapter<Object> {
	private static final String TAG = ZopimListAdapter.class.getSimpleName();
	static final boolean DEBUG = false;
	
	public static final int LIST_TYPE = 0;
	public static final int HEADER_TYPE = 1;
	public static final int SEPARATOR_TYPE = 2;
	
	/**
	 * AUTO_HIDE hides a group's separator and header rows while it has no children; with it on,
	 * addGroupItem puts no rows in the flat list and the rows appear with the group's first child.
	 */
	private boolean AUTO_HIDE = true;
	private boolean USE_SEPARATOR = true;
	
	private List<ExpandableGroup> mGroups;
	/**
	 * Java monitors are reentrant, so the methods below can call each other while already holding
	 * this lock.
	 */
	private final Object mLock = new Object();
	private ArrayList<Object> mObjects = new ArrayList<Object>();
	int mHeaderResource;
	
	private View mSticking;
	
	public ZopimListAdapter(Context context, int resource,
			int textViewResourceId, int headerResource, int numHeaders,
			ArrayList<Object> objects) {
		super(context, resource, textViewResourceId, objects);
		this.mHeaderResource = headerResource;
		this.mGroups = new ArrayList<ExpandableGroup>();
		// Each group created here gets a new Object as its header, so getGroupPosition finds it
		// only through that same reference.
		for (int i = 0; i< numHeaders; i++)
			addGroupItem(new Object());
		this.mObjects = objects;
		// With notify-on-change off, the superclass add, insert and remove calls made by this
		// class do not refresh the list on their own.
		this.setNotifyOnChange(false);
	}
	
	public ZopimListAdapter(Context context, ArrayList<Object> objects) {
		super(context, 0, objects);
		this.mGroups = new ArrayList<ExpandableGroup>();
		this.mObjects = objects;
		this.setNotifyOnChange(false);
	} 
	
	public int getGroupCount() {
		return mGroups.size();
	}
	
	private ExpandableGroup getGroup(int group) {
		return mGroups.get(group);
	}
	
	public boolean getHeaderVisible(int group) {
		// Visibility follows whether the group has any children, not whether it is collapsed, so a
		// collapsed group with children keeps its header.
		return (AUTO_HIDE) ? !mGroups.get(group).children.isEmpty() : true;
	}
	
	/**
	 * Number of flat rows the group's header takes: 2 (separator and header) when visible with
	 * separators, otherwise 0.
	 */
	public int getHeaderCount(int group) {
		int c = 0;
		if (getHeaderVisible(group)) {
			if (USE_SEPARATOR)
				c += 1;
			c += 1;
		}
		return c;
	}

	/**
	 * A collapsed group contributes no child rows to the flat list, though its children list keeps
	 * every item.
	 */
	public int getChildrenCount(int group) {
		return (getGroup(group).collapsed) ? 0 : getGroup(group).children.size();
	}
	
	public int getExpandedChildrenCount(int group) {
		return mGroups.get(group).children.size();
	}
	
	public boolean getIsExpanded(int group) {
		return !getGroup(group).collapsed;
	}
	
	/**
	 * Matches the three type values 0 to 2 that getItemViewType returns, as ListView needs every
	 * view type to be below this count.
	 */
	public int getViewTypeCount() {
		return 3;
	}
	
	public Object getChildItem(int group, int position) {
		ArrayList<Object> list = getGroup(group).children;
		return list.get(position);
	}
	
	public Object getGroupItem(int group) {
		return getGroup(group).header;
	}
	
	public ArrayList<Object> getChildItem(Object o) {
		synchronized (mLock) {
			return getChildItem(getGroupPosition(o));
		}
	}
	
	/*
	 * Returns the array holding the objects in this group
	 */
	public ArrayList<Object> getChildItem(int group) {
		synchronized (mLock) {
		ArrayList<Object> list = getGroup(group).children;
		return list;
		}
	}
	
	public void addGroupItem(Object o) {
		synchronized (mLock) {
		ExpandableGroup group = new ExpandableGroup(o);
		mGroups.add(group);
		if (!AUTO_HIDE) {
			this.add(group.header);
			if (USE_SEPARATOR)
				this.add(group.separator);
		}
		}
	}
	
	public void addGroupItem(Object o, int pos) {
		ExpandableGroup group;
		synchronized (mLock) {
		group = new ExpandableGroup(o);
		mGroups.add(pos, group);
		if (!AUTO_HIDE) {
		// The flat insert index is the sum of the header rows and expanded child rows of every
		// group before pos.
		int count = 0;
		for (int i = 0; i < pos; ++i) {
			if (getHeaderVisible(i))
		count += getHeaderCount(i);  // separator and/or header
			count += getChildrenCount(i);
		}
		this.insert(group.header, count++);
		if (USE_SEPARATOR)
			this.insert(group.separator,count++);
		}
		}
	}
	
	/**
	 * If o is not a header, getGroupPosition gives -1 and getGroup throws
	 * IndexOutOfBoundsException; rows are removed straight from the flat list and no notification
	 * is sent.
	 */
	public void removeGroupItem(Object o) {
		synchronized (mLock) {
		int pos = getGroupPosition(o);
		ExpandableGroup group = getGroup(pos);
		mObjects.remove(group.header);
		mObjects.remove(group.separator);
		mObjects.removeAll(group.children);
		mGroups.remove(pos);
		}
	}
	
	/**
	 * The first group whose header equals o wins; -1 means no group matched.
	 */
	public int getGroupPosition (Object o) {
		synchronized (mLock) {
		for (int i = 0; i < mGroups.size(); i++)
			if (mGroups.get(i).header.equals(o))
				return i;
		return -1;
		}
	}
	
	public void addChildItem(Object parent, Object object) {
		synchronized (mLock) {
		int group = getGroupPosition(parent);
		addChildItem(group, object);
		}
	}
	
	public void addChildItem(int group, Object object) {
		synchronized (mLock) {
			    addChildItem(group, object, -1);
		}
	}
	
	public void addChildItem(int group, Object object, int pos) {
		int count;
		Object header, separator;
		synchronized(mLock) { // make sure to protect internal data structures.
		ExpandableGroup theGroup = getGroup(group);
		// count becomes the flat index where this group's rows start; example with separators:
		// group 0 has 2 expanded children and group 1 is empty, so adding to group 1 gives count
		// 4, the separator goes to 4, the header to 5, and with pos 0 the child to 6.
		count = 0;
		for (int i = 0; i < group; ++i) {
			if (getHeaderVisible(i))
	    count += getHeaderCount(i);  // separator and/or header
			count += getChildrenCount(i);
		}
		// This check runs before the child is added, so an empty group's separator and header rows
		// are inserted first.
		if (!getHeaderVisible(group)) { // add header automatically
			if (USE_SEPARATOR) {
				separator = theGroup.separator;
				super.insert(separator, count++);
			}
			header = theGroup.header;
			super.insert(header, count++);
		} else {
			count += getHeaderCount(group); // skip over headers
		}
		ArrayList<Object> list = theGroup.children;		
		// A negative pos appends; pos then holds the child's index in the group, used as its
		// offset after the header rows.
		if (pos < 0) {
			pos = theGroup.children.size();
			list.add(object); // append to list of 'children'
		} else
			list.add(pos, object); // insert into list of 'children'
		// A collapsed group only keeps the child in its children list; it enters the flat list
		// when onHeaderClicked expands the group.
		if (!theGroup.collapsed) { // only add if expanded
			count += pos;
			super.insert(object,count);
		} 
		}
	}
	
	/*
	 * Add an array of objects. Will add or remove depending on boolean flag
	 */
	public void addAll(Entry[] entries) {
		synchronized (mLock) {
		// Entries are applied in array order and null entries are skipped.
		for (Entry e: entries)
			if (e != null) {
				if (e.add)
					addChildItem(e.group, e.object);
				else
					remove(e.group, e.object);
			}
		}
	}
	
	/*
	 * Remove an object from the list of 'children'. The header and separator
	 * of this group are removed as well once the group has become hidden.
	 */
	protected void remove(int group, Object object) {
		synchronized (mLock) {
		ExpandableGroup theGroup = getGroup(group);
		ArrayList<Object> list = theGroup.children;
		list.remove(object);
		// Removal matches by equals and drops only the first match, both from the children list
		// and from the flat list.
		if (!theGroup.collapsed) // only remove if expanded
			super.remove(object); // remove from the array		
		if (!getHeaderVisible(group)) {  // remove header as well
			if (USE_SEPARATOR)
				super.remove(theGroup.separator); // remove separator
			super.remove(theGroup.header); // remove header
		} 
		}
	}
	
	public RowInfo getForPosition(int position) {
		synchronized (mLock) {
		// Example with separators: a first group with 2 expanded children maps position 0 to its
		// separator, 1 to its header, 2 and 3 to children 0 and 1, and the next group starts at 4;
		// positions past the last row give null.
		int count = 0;
		int groups = getGroupCount();
		for (int i = 0; i < groups; ++i) {
			if (getHeaderVisible(i)) {
			    if (USE_SEPARATOR) {
				    if (position == count)
					    return new RowInfo(i, false);
				    count += 1; // separator
		        }
			    if (position == count)
			        return new RowInfo(i);
			    count += 1;
			} // otherwise, this group is hidden
			int groupCount = getChildrenCount(i);
			if (groupCount == 0)
				continue;
			if (position >= count && position < (count+groupCount)) {
				return new RowInfo(i, position - count);
			}
			count+=groupCount;
		}
		return null;
		}
	}
	
	/**
	 * Gives the flat index of the section's first row, its separator when separators are used; in
	 * the example above section 1 gives 4.
	 */
	public int getHeaderPositionForSection(int section) {
		int count = 0;
		for (int i = 0; i < section; ++i) {
			if (getHeaderVisible(i))
				count+= getHeaderCount(i);
			count+= getChildrenCount(i);
		}
		return count;
	}
	
	/**
	 * position is set only for LIST_TYPE rows and stays 0 for headers and separators.
	 */
	class RowInfo {
		int type; // {child, header, separator}
		int group;
		int position;
		
		RowInfo(int group) {
			this.type = HEADER_TYPE;
			this.group = group;
		}
		
		RowInfo(int group, boolean boo) {
			this.type = SEPARATOR_TYPE;
			this.group = group;
		}
		
		RowInfo(int group, int position) {
			this.type = LIST_TYPE;
			this.group = group;
			this.position = position;
		}
	}

	public interface ChildItemClick {
	    public void onChildClicked(int group, int position);
	}
	
	public ChildItemClick onChildClick;
	
	/*
	 * Configures what should happen when a row item is clicked, either
	 * header, or child
	 */
	public void whenClick(ListView list, int position) {
		RowInfo row = getForPosition(position);
		switch (row.type) {
		case LIST_TYPE:
			onChildClicked(row.group, row.position);
			break;
		case HEADER_TYPE:
			onHeaderClicked(list, row.group);
			break;
		default: // do nothing for separator
		}
	}
	
	private void onChildClicked(int group, int position) {
		if (onChildClick != null)
			onChildClick.onChildClicked(group, position);
	}
	
	@TargetApi(8)
	void onHeaderClicked(final ListView list, final int group) {
		synchronized (mLock) {
		// marker ends at the header's flat index and count just past the group's last expanded
		// child; example: separator at 4, header at 5 and three expanded children give marker 5
		// and count 9.
		int count = getHeaderPositionForSection(group);
		final ExpandableGroup thisGroup = getGroup(group);
		boolean isCollapsed = thisGroup.collapsed;
		final List<Object> sublist = thisGroup.children;
		if (USE_SEPARATOR)
			count++; // skip separator
		int marker = count;
		count++; // skip over header as well
		final int groupCount = getChildrenCount(group);
		count += groupCount; // skip over all 'children'
		if (!isCollapsed) {
			list.playSoundEffect(SoundEffectConstants.CLICK);
			Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
			animation.setDuration(200L);
			final int fcount = count; // make this value final
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The rows leave the flat list only after the fade, so the visible child views
					// animate before they disappear.
					synchronized (mLock) { // finish up what we've done
					mObjects.removeAll(sublist);
				    thisGroup.collapsed = !thisGroup.collapsed;
				    notifyDataSetChanged();
					}
				}
			});
			int visibleViews = 0;
			// Walks the children from last to first, turning flat indexes into on-screen child
			// indexes; with first visible position 3 and count 9, flat rows 8, 7 and 6 map to
			// views 5, 4 and 3, and off-screen rows give null and are skipped.
			for (int j = 0 ; j < groupCount; ++j) {
				final int child = fcount - j - 1 - list.getFirstVisiblePosition();
				View meh = list.getChildAt(child);
				if (meh != null) {
					meh.startAnimation(animation);
					visibleViews++;
				}
			}
			// With no animated view no end callback will run, so the collapse is applied at once.
			if (visibleViews == 0) { // in case nothing is visible
			    mObjects.removeAll(sublist);
			    thisGroup.collapsed = !thisGroup.collapsed;
			    notifyDataSetChanged();
			}
			// The two-argument smoothScrollToPosition exists only from API level 8.
			if (Build.VERSION.SDK_INT >= 8) {
		        list.smoothScrollToPosition(marker, sublist.size()+marker); // scroll to the header
			}
		} else {
			list.playSoundEffect(SoundEffectConstants.CLICK);
			// A collapsed group counted no child rows, so count is the index right after the
			// header and the children are reinserted below it.
			mObjects.addAll(count, sublist);
			thisGroup.collapsed = !thisGroup.collapsed;
			notifyDataSetChanged();
			
			if (Build.VERSION.SDK_INT >= 8) {
				list.smoothScrollToPosition(marker, sublist.size()+marker); // scroll to the header
			}
		}
		}
	}
	
	/**
	 * Returns the RowInfo type, 0, 1 or 2, which getView also switches on.
	 */
	public int getItemViewType(int position) {
		return getForPosition(position).type;
	}
	
	/*
	 * Subclass must always override this. Boolean value stating whether it's open or not
	 */
	abstract public View getHeaderView(int group, View convertView, ViewGroup parent, boolean open);
	
	/*
	 * Subclass must always override this
	 */
	abstract public View getChildView(int group, int position, View convertView, ViewGroup parent);
	
	/*
	 * No need to override this
	 */
	public View getSeparatorView(View convertView, ViewGroup parent) {
		// A recycled view is returned unchanged; a new one is an empty spacer at least 8dp tall.
		if (convertView == null) {
			convertView = new View(getContext());
			convertView.setMinimumHeight(AppUtils.dpToPx(getContext(), 8));
			convertView.setMinimumWidth(0);
		}
		return convertView;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		RowInfo row = getForPosition(position);
		switch (row.type) {
		case LIST_TYPE:
			convertView = getChildView(row.group, row.position, convertView, parent);
			break;
		case HEADER_TYPE:
			convertView = getHeaderView(row.group, convertView, parent, !getGroup(row.group).collapsed);
			break;
		case SEPARATOR_TYPE:
			convertView = getSeparatorView(convertView, parent);
			break;
		default:
			Log.e(TAG, "OHOH!!!!"+position + "     "+row);
			break;
		}
		return convertView;
	}
	
	/**
	 * Each group starts expanded; its separator is a new Object, so only this group's separator
	 * row matches it when rows are removed.
	 */
	class ExpandableGroup {
        boolean collapsed;
        Object header;
        Object separator;
        ArrayList<Object> children;
        
        ExpandableGroup(Object o) {
        	collapsed = false;
        	header = o;
        	separator = new Object();
        	children = new ArrayList<Object>();
        }
	}
	
	/**
	 * One change for addAll: add true appends object to group, false removes it from that group.
	 */
	public class Entry {
		public int group;
		public Object object;
		public boolean add;
	}

	/**
	 * ZopimListView stores here the header view it currently pins at the top.
	 */
	public void setSticking(View sticky) {
		this.mSticking = sticky;
	}
	
	public View getSticking() {
		return mSticking;
	}
}

/*
 * Lists message shortcuts sorted by their display text, filters them by a search string and
 * highlights each match. add builds an item from a data node's key, message and slash-separated
 * options, then sorts and notifies by hand because automatic notify is off. filter stores the
 * search text for getView's highlighting and runs ArrayFilter, which searches a snapshot of
 * mOriginalValues on the Filter's worker thread and copies the hits into mList, the list the base
 * adapter displays. mOriginalValues is created on the first filter pass as a copy of mList.
 */
package com.zopim.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.zopim.datanode.DataNodeMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ShortcutListAdapter extends ArrayAdapter<ShortcutItem> {

	Comparator<ShortcutItem> sorter;

	public ShortcutListAdapter(Context context, int textViewResourceId, List<ShortcutItem> list) {
		super(context, textViewResourceId, list);
		mList = list;
		inflater = LayoutInflater.from(context);
		mTextViewResourceId = textViewResourceId;

		// Display text begins with "/" plus the key, so items order by shortcut key first,
		// case-sensitively.
		sorter = new Comparator<ShortcutItem>() {
			@Override
			public int compare(ShortcutItem lhs, ShortcutItem rhs) {
				return lhs.toString().compareTo(rhs.toString());
			}
		};
		// Automatic notify is off so add and publishResults can sort before telling the view.
		setNotifyOnChange(false);
	}
	
	public ShortcutListAdapter (Context context, int textViewResourceId) {
		this(context, textViewResourceId, new ArrayList<ShortcutItem>());
	}
	
	public String getMessage(int position) {
		return getItem(position).message;
	}

	public void add(DataNodeMap node) {
		ShortcutItem sc = new ShortcutItem();
		// Example: key "hi" with msg "Hello" gives shortcut "/hi\n" and display text "/hi\nHello".
		String shortcut = "/" + node.getKey() + "\n";
		String message = node.getKey("msg$string").toString();
		sc.shortcut = shortcut;
		sc.message = message;
		if (node.containsKey("options$string")) {
			sc.options = node.getNode("options$string").toString();
			if (!TextUtils.isEmpty(sc.options)) {
				String currentMessage = sc.message; 
				// Example: options "yes/no" append "\n[option] yes\n[option] no" to the message.
				sc.message = currentMessage + "\n[option] "
						+ sc.options.replaceAll("/", "\n[option] ");
			}
		}
		synchronized (mLock) {
			// mOriginalValues is null until the first filter pass; once it exists the item must
			// join it too, or clearing the filter would drop it.
			if (mOriginalValues != null) {
				mOriginalValues.add(sc);
			}
		}
		// super.add appends to mList, the list passed to the base adapter.
		super.add(sc);
		sort(sorter);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);
		TextView view;
		if (convertView == null) {
			view = (TextView) inflater.inflate(mTextViewResourceId, null);
		} else {
			view = (TextView) convertView;
		}

		ShortcutItem sc = getItem(position);
		String shortcut = sc.shortcut;
		String spantext = sc.toString();
		String plain = sc.toLowerCase();

		SpannableString text = new SpannableString(spantext);
		// The bold span covers the "/key\n" prefix.
		text.setSpan(new StyleSpan(Typeface.BOLD), 0, shortcut.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (filtering != null && filtering.length() > 0) {
			// Matches are found in the lowercase text and marked at the same indexes in the
			// displayed text.
			int index = plain.indexOf(filtering);

			while (index > -1) {
				text.setSpan(new BackgroundColorSpan(Color.YELLOW), index, index + filtering.length(), 0);
				// Each search resumes after the previous match, so overlaps are not marked: "aa"
				// in "aaa" marks only indexes 0 to 2.
				index = plain.indexOf(filtering, index + filtering.length());
			}
		}

		view.setText(text, BufferType.SPANNABLE);
		return view;
	}

	private Filter mFilter;

	List<ShortcutItem> mOriginalValues;

	int mResource;

	/**
	 * Lock guarding the list copies made by the filter.
	 */
	Object mLock = new Object();

	// Backing list shown by the adapter
	List<ShortcutItem> mList;

	// What resource ID is used to make a new TextView
	int mTextViewResourceId;

	String filtering;

	LayoutInflater inflater;

	public void filter(String value) {
		filtering = value;
		getFilter().filter(value);
	}

	/**
	 * {@inheritDoc}
	 */
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	/**
	 * <p>
	 * Keeps only the items whose lowercase text contains the lowercase
	 * search text.
	 * </p>
	 */
	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The first pass snapshots the current items; later passes filter from this full set
			// rather than from the already filtered mList.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<ShortcutItem>(mList);
				}
			}

			// An empty or null search text restores every item.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<ShortcutItem> list;
				synchronized (mLock) {
					list = new ArrayList<ShortcutItem>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			} else {
				// Matching is case-insensitive and finds the text anywhere, not only at the start.
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<ShortcutItem> values;
				synchronized (mLock) {
					values = new ArrayList<ShortcutItem>(mOriginalValues);
				}

				final int count = values.size();
				final ArrayList<ShortcutItem> newValues = new ArrayList<ShortcutItem>();

				for (int i = 0; i < count; i++) {
					final ShortcutItem value = values.get(i);
					final String valueText = value.toLowerCase();

					// Keep items containing the search text
					if (valueText.indexOf(prefixString) > -1) {
						newValues.add(value);
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			final List<ShortcutItem> list = (List<ShortcutItem>) results.values;
			// mList is refilled in place because the base adapter displays that same list object.
			mList.clear();
			mList.addAll(list);
			// Zero hits invalidate the list instead of notifying a change.
			if (results.count > 0) {
				sort(sorter);
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}

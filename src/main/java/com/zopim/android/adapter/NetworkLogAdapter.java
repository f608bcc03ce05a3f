/*
 * Shows each log string of an ArrayAdapter as one row, inflating the row layout only when no
 * recycled view is passed in and caching its text view in a holder stored as the view's tag.
 */
package com.zopim.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zopim.android.R;

public class NetworkLogAdapter extends ArrayAdapter<String> {

	protected static final String TAG = "NetworkLogAdapter";

	private Activity mContext;

	public NetworkLogAdapter(Activity context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
		mContext = context;
	}

	/** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		ViewHolder viewHolder;

		if (rowView == null) {
			// get new view if needed
			rowView = mContext.getLayoutInflater().inflate(R.layout.row_network_log, null);

			viewHolder = new ViewHolder();
			viewHolder.item = (TextView) rowView.findViewById(R.id.item);
			rowView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder, so findViewById runs once per inflated
			// row.
			viewHolder = (ViewHolder) rowView.getTag();
		}

		String node = getItem(position);
		viewHolder.item.setText(node);
		return rowView;
	}

	static class ViewHolder {
		TextView item;
	}

}

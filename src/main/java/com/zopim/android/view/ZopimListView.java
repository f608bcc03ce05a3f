/*
 * Draws a pinned copy of the current group's header over the top of a list backed by
 * ZopimListAdapter and turns taps on it into expand or collapse. onScroll and onLayout call
 * configureHeaderView, which finds the group of the first visible row, gets its header view from
 * the adapter and shifts it up as the group's last row scrolls away. onMeasure sizes that view,
 * dispatchDraw paints it over the rows, and onTouchEvent uses the clipped height from
 * configureHeaderView to decide whether a tap hit the header.
 */
package com.zopim.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ZopimListView extends ListView implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private static final String TAG = ZopimListView.class.getSimpleName();
	ZopimListAdapter mAdapter;
	int mFirstVisibleItem;
	View mHeaderView;
	private int mHeaderViewHeight;
	private int mHeaderViewWidth;
	boolean mHeaderViewVisible = false;
	
	static final int HIDE = 0;
	static final int SHIFT = 1;
	
	int currentSection;
	int headerState;
	int stickyClipY = 0;
	
	public ZopimListView(Context context, AttributeSet attr) {
		super(context, attr);
		setDrawingCacheEnabled(false);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must be a ZopimListAdapter or this cast throws; this view also becomes its
		// own scroll and item-click listener, so replacing either listener stops the pinned header
		// or row clicks.
		mAdapter = (ZopimListAdapter) adapter;
		setOnScrollListener(this);
		setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		mAdapter.whenClick((ListView)parent, position);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.mFirstVisibleItem = firstVisibleItem;
		configureHeaderView();
	}
	
	private boolean isHeaderThere = false; // a sticky header can be touched
	boolean onHeaderPressed = false;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// mAdapter is read here, so setAdapter must run before the first measure.
		if (currentSection >= mAdapter.getGroupCount() ) // no more to update after this
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else {
			  if (mHeaderView == null) {
			     mHeaderView = mAdapter.getHeaderView(currentSection, mHeaderView, this, mAdapter.getIsExpanded(currentSection));
		      }
		      // The header needs layout params from being inflated with a parent; without them it
		      // is not measured and its previous measured size is used.
		      if (mHeaderView.getLayoutParams() != null) {
		         measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			  } else
				 Log.e(TAG, "Header not inflated with parent correctly.");
			  
			  mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			  mHeaderViewHeight = mHeaderView.getMeasuredHeight();
			  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		configureHeaderView();
	}

	public void configureHeaderView() {
		ZopimListAdapter.RowInfo row = mAdapter.getForPosition(mFirstVisibleItem);
		if (row != null) {
		this.currentSection = row.group;
		// The pinned header is drawn only when the group has expanded child rows, while the touch
		// area counts any children, collapsed or not.
		mHeaderViewVisible = (mAdapter.getChildrenCount(currentSection)>0);
		isHeaderThere = (mAdapter.getExpandedChildrenCount(currentSection)>0);
		if (row.type == ZopimListAdapter.SEPARATOR_TYPE) {
			mHeaderViewVisible = false;
			isHeaderThere = false;
		} else if (mHeaderViewVisible && currentSection < mAdapter.getGroupCount() ) {
			this.mHeaderView = mAdapter.getHeaderView(currentSection, mHeaderView, this, mAdapter.getIsExpanded(currentSection));
			mAdapter.setSticking(this.mHeaderView);
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			// lastPos is the flat index of this group's last row, one before the next section's
			// first row.
			int lastPos = mAdapter.getHeaderPositionForSection(currentSection+1)-1;
			int y = 0;
			stickyClipY = mHeaderViewHeight;
            // Only on the group's last row is the header pushed up: with a 48 px header and that
            // row's bottom at 30, y becomes -18, the header is laid out from -18 to 30 and
            // stickyClipY is 30.
            if(mFirstVisibleItem == lastPos)
	        {
	            View firstView = getChildAt(0);
	            if(firstView != null)
	            {
	            	y = firstView.getBottom();
	            	int headerHeight = mHeaderView.getHeight();
	            	y = (y < headerHeight) ? (y - headerHeight) : 0; // y will be at most 0. If clipping, it will be less than mHeaderViewHeight
	            	stickyClipY = mHeaderViewHeight + y;
	            	mHeaderView.layout(0, y, mHeaderViewWidth, stickyClipY);
	            }
	        }
		}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		long drawingTime = getDrawingTime();
		// Rows are drawn first so the pinned header ends up on top of them.
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible)
			   drawChild(canvas, mHeaderView, drawingTime); // always draw header (static ones, or pseudo-sticky ones)
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		int action = ev.getAction();
		// The tap area ends at stickyClipY, the visible bottom of the possibly shifted header.
		boolean insideHeader = (isHeaderThere && ev.getY() <= stickyClipY);
		if (action == MotionEvent.ACTION_UP && onHeaderPressed) {
        	MotionEvent cancel = MotionEvent.obtain(ev);
        	cancel.setAction(MotionEvent.ACTION_CANCEL);
        	super.onTouchEvent(cancel);
        	cancel.recycle();
        	mAdapter.onHeaderClicked(this, currentSection);
        	onHeaderPressed = false;
        } else {
       		// The press holds only while every event since ACTION_DOWN stays inside the header.
       		// The matching ACTION_UP toggles the section; the list receives a cancel instead.
       		onHeaderPressed = (action == MotionEvent.ACTION_DOWN) ? (insideHeader) : (insideHeader && onHeaderPressed);
       		handled = super.onTouchEvent(ev);
        } 
		return handled;
    }
}

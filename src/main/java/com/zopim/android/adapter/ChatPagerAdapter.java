/*
 * Supplies one retained chat page per chat channel to a view pager, keeping two lists in step:
 * fragmentNames gives each channel's position and swipeFragments holds the page at the same index.
 * A key listener on the connection's chats node posts each added key to the handler, which creates
 * the page if it is missing and refreshes the pager. removeFragment drops both entries at one
 * index, removes the fragment through the fragment manager and tells the activity. The lists are
 * read and changed under mLock, which Java lets the same thread take again for the nested calls
 * from getOrCreateChannelPosition and createFragment.
 */
package com.zopim.android.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zopim.android.activity.ChatPagerActivity;
import com.zopim.android.app.ZopBindings;
import com.zopim.android.fragment.ChatFragment;
import com.zopim.android.service.ConnectionController;
import com.zopim.datanode.DataNodeMap;
import com.zopim.datanode.DataNodeValue;
import com.zopim.datanode.KeyListener;
import com.zopim.webio.BackgroundConnection;

import java.util.ArrayList;
import java.util.List;

public class ChatPagerAdapter extends FragmentPagerAdapter {

	protected static final String TAG = ChatPagerAdapter.class.getSimpleName();

	ConnectionController connection = BackgroundConnection.instance;
	/**
	 * Field initializers run in declaration order, so connection is already assigned when this
	 * line reads it.
	 */
	DataNodeMap currentChats = connection.getChatsNode();

	/**
	 * Index i of this list and of fragmentNames belong to the same channel; every add and remove
	 * touches both at the same index so positions stay aligned.
	 */
	List<ChatFragment> swipeFragments = new ArrayList<ChatFragment>();
	ArrayList<String> fragmentNames = new ArrayList<String>();
	ArrayList<ChatState> chatStates = new ArrayList<ChatState>();
	FragmentManager mFm;
	ChatPagerActivity mChatPagerActivity;
	
	protected ZopBindings bindings = new ZopBindings();
	
	static class ChatState {
		String fragmentName;
		String input;
		String title;
		boolean inChat = false;
	}

	Handler handler = new Handler();
	
	Object mLock = new Object();

	public ChatPagerAdapter(ChatPagerActivity chatPagerActivity, FragmentManager fm) {
		super(fm);
		mFm = fm;
		mChatPagerActivity = chatPagerActivity;
		bindings.bindKeyListener(currentChats, new KeyListener() {

			@Override
			public void onKeyRemove(String key, DataNodeValue node) {
			}

			@Override
			public void onKeyAdd(String key, DataNodeValue node) {
				// Handler() was built on the thread that created the adapter, so page creation and
				// notifyDataSetChanged run on that thread rather than on the listener's thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						synchronized (mLock) {
							// The chats node key is used as the channel name.
							getOrCreateChannelPosition(key);
							notifyDataSetChanged();
						}
					}
				});

			}

		});
	}
	
	/**
	 * Unbinds the chats key listener, after which new chats no longer create pages.
	 */
	public void release() {
		 bindings.unbindListeners();
	 }
	 
	@Override
	public int getItemPosition(Object object) {
		// Reporting POSITION_NONE for every page makes the pager drop and rebuild its pages on
		// each notifyDataSetChanged, so pages shifted by a removal are not shown at stale
		// positions.
		return FragmentPagerAdapter.POSITION_NONE;
	}
	
    @Override
	public long getItemId(int position) {
    	// The id comes from the fragment's id field rather than the position, so a page keeps its
    	// id when a removal shifts it; FragmentPagerAdapter uses this id to find its fragment.
    	long itemId =  swipeFragments.get(position).id;
		return itemId;
	}

	public int getPosition(String channel) {
    	synchronized (mLock) {
        // Gives -1 for a channel with no page.
        return fragmentNames.indexOf(channel);
    	}
    }

    public int getOrCreateChannelPosition(String channel) {
    	synchronized (mLock) {
    		// Example: with two pages present, a new channel is appended by createFragment and
    		// this returns 2.
    		if (!fragmentNames.contains(channel)) {
	            createFragment(channel);
	        }
	        int pos = getPosition(channel);
	        return pos;
    	}
    }

    /**
     * Creates and registers a fragment for the channel if it has none yet.
     */
    private void createFragment(String channel) {
    	synchronized (mLock) {
	        boolean result = getPosition(channel) > -1;
	        if (!result) {
	            fragmentNames.add(channel);
	            ChatFragment fragment = ChatFragment.newInstance(channel,mChatPagerActivity);
	            fragment.setRetainInstance(true);
	            swipeFragments.add(fragment);
	        }
    	}
    }

    public boolean removeFragment(String channel) {
    	synchronized (mLock) {
	        int pos = getPosition(channel);
	        if (pos >= 0) {
	            // Both lists lose the entry at pos before the fragment is detached, keeping their
	            // indexes matched.
	            fragmentNames.remove(pos);
	            Fragment fragment = swipeFragments.remove(pos);
	            if (fragment != null) {
	                mFm.beginTransaction().remove(fragment).commit();
	                notifyDataSetChanged();
	                mChatPagerActivity.onChatLeave();
	                return true;
	            }
	        }
	        return false;
    	}
    }

	@Override
	public ChatFragment getItem(int position) {
		synchronized (mLock) {
		return swipeFragments.get(position);
		}
	}

	@Override
	public int getCount() {
		synchronized (mLock) {
		return fragmentNames.size();
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		ChatFragment fragment = getItem(position);
        // The title is the fragment's visitorDisplayName field.
        return fragment != null ? fragment.visitorDisplayName : "mooo";
    }

    public String getChannelName(int position) {
        // A position at or past the end gives null instead of throwing.
        return position < fragmentNames.size() ? fragmentNames.get(position) : null;
    }
}

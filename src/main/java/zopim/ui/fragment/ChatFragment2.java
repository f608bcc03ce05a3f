package zopim.ui.fragment;

import com.zopim.ui.shared.NetworkAwareActivity;

/**
 * Adds no members of its own to NetworkAwareActivity.
 */
public abstract class ChatFragment2 extends NetworkAwareActivity {
}

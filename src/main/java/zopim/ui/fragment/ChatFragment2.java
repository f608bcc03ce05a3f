package zopim.ui.fragment;

import com.zopim.ui.shared.NetworkAwareActivity2;

/**
 * Adds no members of its own to NetworkAwareActivity2.
 */
public abstract class ChatFragment2 extends NetworkAwareActivity2 {
}

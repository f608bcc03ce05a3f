/*
 * Shows the chat history screen by hosting a ChatHistoryFragment and passing it connection state
 * changes, the chat session once the Zopim service is ready, activity results and search queries.
 * The fragment is looked up by the tag "main" in onCreate, so every callback that uses it must run
 * after onCreate. The search and filter menu items exist only after onCreateOptionsMenu, and until
 * then the null-aware calls on them do nothing. Visibility of the ongoing notification and the
 * history load results decide which menu items show.
 */
package com.zopim.ui.history

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import app.chat.session.ChatConnectionState
import app.chathistory.ChatHistoryFragment
import base.BaseActivity
import com.zopim.android.R
import com.zopim.model.dto.Profile
import com.zopim.model.dto.Role
import com.zopim.service.ZopimService

class ChatHistoryActivity : BaseActivity(),
    ChatHistoryFragment.ChatHistoryListener {

    override fun showsBackButton() = false

    override fun createFragment(): Fragment = ChatHistoryFragment()

    override fun getHistoryTitle() = getString(R.string.zopim_android_menu_history)

    override fun onStateChanged(sessionState: ChatConnectionState) {
        super.onStateChanged(sessionState)
        // Rebuilding the menu makes onCreateOptionsMenu check shouldHideChatHistory again against
        // the new state.
        chatHistoryFragment.onSessionStateChanged(sessionState)
        invalidateOptionsMenu()
    }

    override fun onZopimServiceReady(service: ZopimService?) {
        this.chatSession = service?.chat
        chatHistoryFragment.onServiceReady(app.service, this.chatSession)
    }

    override fun onProfileChanged(profile: Profile?) {
        super.onProfileChanged(profile)
        // Finishes only when the role's past-chat permission is NONE, so a null profile or a null
        // role keeps the screen open.
        profile?.let {
            if (profile.getRole()?.canListPastChats() ==
                Role.Permission.NONE) {
                finish()
            }
        }
    }

    /**
     * While the notification shows, search and filter are hidden and the custom action bar view is
     * turned off. When it goes away, both items show again.
     */
    override fun updateOngoingNotification(visible: Boolean) {
        super.updateOngoingNotification(visible)
        supportActionBar?.setDisplayShowCustomEnabled(!visible)

        chatHistoryFragment.onVisibilityChanged(visible)
        if (visible) {
            searchItem?.isVisible = false
            onHistoryEmpty()
        } else {
            searchItem?.isVisible = true
            onHistoryLoaded()
        }
    }

    override fun onHistoryLoaded() {
        filterItem?.isVisible = true
    }

    override fun onHistoryEmpty() {
        filterItem?.isVisible = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        chatHistoryFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chatHistoryFragment = supportFragmentManager
            .findFragmentByTag("main") as ChatHistoryFragment
    }

    private lateinit var chatHistoryFragment: ChatHistoryFragment
    private var searchView: SearchView? = null
    private var searchItem: MenuItem? = null
    private var filterItem: MenuItem? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.chat_history_menu, menu)

        filterItem = menu.findItem(R.id.action_filter)
        searchItem = menu.findItem(R.id.action_search)

        if (shouldHideChatHistory()) {
            filterItem?.isVisible = false
            searchItem?.isVisible = false
            return true
        }

        searchView = searchItem?.actionView as SearchView
        // An unbounded max width lets the expanded search field fill the whole action bar.
        searchView?.maxWidth = Integer.MAX_VALUE
        searchView?.queryHint = getString(R.string.zopim_android_menu_search)

        if (!filterSettings.isEnabled) {
            menu.removeItem(R.id.action_filter)
        }

        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(query: String): Boolean {
                // While typing, only a cleared query is sent, so the results reset without a
                // search on every keystroke. Full queries go through on submit.
                if (query.isEmpty()) {
                    chatHistoryFragment.search(query)
                }
                // Returning false leaves the SearchView's own handling in place.
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                chatHistoryFragment.search(query)
                return false
            }
        })

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A tap on filter refreshes the list and still reaches the base class handler.
        if (item.itemId == R.id.action_filter) {
            chatHistoryFragment.refresh()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Clears focus so the search field isn't focused when the screen comes back.
        searchView?.clearFocus()
    }
}

/*
 * Shows the agent's open chats as a swipeable pager with one page per channel, plus bars for
 * typing, listening and connection status. An intent with a "channel" extra selects that channel's
 * page, creating it if needed, and, once logged in, its "chatting$bool" node picks chat mode or
 * listen mode. The shared listenMode flag decides what a reconnect restores, what back does and
 * where onChatLeave goes. Menu actions, sending and ending a chat all act on the channel that
 * getCurrentChanel reports for the visible page. Shortcut text comes back from ShortcutActivity,
 * has its placeholders filled, and replaces the selection saved when the picker opened.
 */
package com.zopim.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zopim.android.R;
import com.zopim.android.adapter.AgentListAdapter;
import com.zopim.android.adapter.ChatPagerAdapter;
import com.zopim.android.app.ZopFragmentActivity;
import com.zopim.android.fragment.ChatFragment;
import com.zopim.android.service.ZopChats;
import com.zopim.android.service.ZopService;
import com.zopim.android.view.ZopViewPager;
import com.zopim.datanode.DataNodeMap;
import com.zopim.datanode.DataNodeValue;
import com.zopim.datanode.KeyListener;
import com.zopim.datanode.NodeMapInterface;
import com.zopim.webio.BackgroundConnection;
import com.zopim.webio.ZopWsDebugger;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class ChatPagerActivity extends ZopFragmentActivity {

    private static final String TAG = ChatPagerActivity.class.getSimpleName();

    /**
     * Maps pager positions to channel names and chat fragments; the pager, title and menu actions
     * all go through it by index.
     */
    ChatPagerAdapter mChatsPagerAdapter;
    ZopViewPager mViewPager;

    /**
     * targetAgent holds the agent picked in the invite or transfer dialog, nick comes from the
     * launching intent and is what the join button sends, and lastChannel keeps the channel of the
     * latest intent.
     */
    private View joinChat;
    String targetAgent;
    String nick;
    String lastChannel;

    private ImageButton buttonShortcuts;
    private ImageButton buttonSend;
    private EditText textInput;

    /**
     * Input selection saved when the shortcut picker opens, so onActivityResult can replace that
     * exact range after the input has been out of view.
     */
    private int startSelection;
    private int endSelection;
    /**
     * Request code that onActivityResult checks to spot the shortcut picker's reply.
     */
    final int SHORTCUT_REQUEST = 1;

    private View chatInputBar;

    private TextView buttonDisconnected;
    private View disconnectedBar;

    private ActionBar actionBar;

    private View chatListenBar;
    private PagerTitleStrip mPagerTitleStrip;

    /**
     * Built while the activity is constructed on the main thread, so anything posted to it runs on
     * that thread and may touch views.
     */
    final Handler handler = new Handler();
    
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A channel delivered to a running instance switches pages the same way as the first
        // launch.
        handleIntent(intent, false);
    }


    /**
     * Reads the channel and nick extras at once but defers the page work through the handler, so
     * when onCreate calls this the runnable runs only after setup has returned.
     */
    private void handleIntent(Intent intent, boolean firstUse) {
        // An intent without extras leaves the pager and mode as they are.
        if (intent.getExtras() != null) {
            final String channel = intent.getExtras().getString("channel");

            lastChannel = channel;
            mChatsPagerAdapter.getPosition(channel);

            nick = intent.getExtras().getString("nick");

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Gives the page index for the channel, adding a page when the adapter has
                    // none for it.
                    int item = mChatsPagerAdapter.getOrCreateChannelPosition(channel);

                    //service mode status
                    String val = BackgroundConnection.instance.getChatsNode().getNode(channel + ".chatting$bool").toString();

                    // The adapter is notified before setCurrentItem so a page added just above
                    // counts toward the pager's size.
                    mChatsPagerAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(item, true);

                    // Until the session is fully loaded the mode is left alone and the bars stay
                    // as onConnectionStatusChange set them.
                    if (ZopService.appState
                            .equals(ZopService.AppState.LOGGEDIN_LOADED)) {

                        // Only the exact string "true" means the agent is in the chat; any other
                        // value, including an absent flag, gives listen mode.
                        if ("true".equals(val)) {
                            chatMode();
                        } else {
                            listenMode();
                        }
                    }

                    updatePageTitle();
                    // The service or its chat list may not exist yet, so marking read is skipped
                    // rather than failing.
                    if (ZopService.mService != null && ZopService.mService.zopChats != null) {
                        ZopService.mService.zopChats.markCurrentRead();
                    }
                }
            });
        }
    }


    /**
     * Each logged-out, pending, reconnecting or disconnected state shows the disconnected bar; a
     * loaded session hides it and restores the last mode. States not listed leave the bars as they
     * are.
     */
    @Override
    public void onConnectionStatusChange(String text) {
        buttonDisconnected.setText(text.toUpperCase());
        switch (ZopService.appState) {
            case LOGGEDOUT_BY_USER:
            case LOGGEDOUT_BY_REMOTE_LOGIN:
            case LOGGEDIN_PENDING:
            case LOGGEDIN_RECONNECTING:
            case LOGGEDIN_DISCONNECTED:
                disconnectMode();
                break;
            case LOGGEDIN_LOADED:
                notDisconnected();

                // disconnectMode hid both bars without touching listenMode, so the flag tells
                // which bar to bring back.
                if (listenMode) {
                    listenMode();
                } else {
                    chatMode();
                }
                break;
        }
    }


    /**
     * The listenMode flag is kept so the mode in use before the drop can be restored.
     */
    private void disconnectMode() {
        disconnectedBar.setVisibility(View.VISIBLE);
        chatInputBar.setVisibility(View.GONE);
        chatListenBar.setVisibility(View.GONE);
    }


    private void notDisconnected() {
        disconnectedBar.setVisibility(View.GONE);
    }

    /**
     * Set by listenMode() and cleared by chatMode(); also decides whether back or home ends the
     * chat.
     */
    boolean listenMode = false;

    /**
     * Paging is disabled and the title strip hidden so a listening agent stays on this one
     * channel.
     */
    private void listenMode() {
        listenMode = true;
        chatInputBar.setVisibility(View.GONE);
        chatListenBar.setVisibility(View.VISIBLE);
        mPagerTitleStrip.setVisibility(View.GONE);
        mViewPager.setEnablePaging(false);
    }


    private void chatMode() {
        listenMode = false;
        chatInputBar.setVisibility(View.VISIBLE);
        chatListenBar.setVisibility(View.GONE);
        mPagerTitleStrip.setVisibility(View.VISIBLE);
        mViewPager.setEnablePaging(true);
    }


    /**
     * Hides both bars and allows paging, but leaves listenMode and the title strip untouched.
     */
    private void historyMode() {
        chatInputBar.setVisibility(View.GONE);
        chatListenBar.setVisibility(View.GONE);
        mViewPager.setEnablePaging(true);
    }



    @Override
    protected void onDestroy() {
        // release only runs when onCreate got far enough to build the adapter.
        if (mChatsPagerAdapter != null) {
            mChatsPagerAdapter.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The visible chat counts as read whenever the activity comes back to the front.
        if (ZopService.mService.zopChats != null)
            ZopService.mService.zopChats.markCurrentRead();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_pager);
        
        actionBar = getSupportActionBar();
        // The up arrow arrives as android.R.id.home and is treated as back.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Create the adapter that will return a fragment for each chat channel.
        mChatsPagerAdapter = new ChatPagerAdapter(this, getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ZopViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mChatsPagerAdapter);

        // Keeps up to ten pages on each side alive so their fragments are not rebuilt while
        // swiping.
        mViewPager.setOffscreenPageLimit(10);

        chatInputBar = findViewById(R.id.chatInputBar);
        buttonSend = (ImageButton) findViewById(R.id.buttonSend);

        textInput = (EditText) findViewById(R.id.textInput);

        buttonShortcuts = (ImageButton) findViewById(R.id.buttonShortcuts);
        
        chatListenBar = findViewById(R.id.chatListenBar);
        disconnectedBar = findViewById(R.id.disconnectedBar);
        // Tapping the disconnected bar asks the background connection to reconnect.
        disconnectedBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackgroundConnection.instance.reconnect();
			}
        });
        
        buttonDisconnected = (TextView) findViewById(R.id.buttonDisconnected);

        mPagerTitleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);

        buttonShortcuts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(ChatPagerActivity.this, ShortcutActivity.class);

                // Saved before the picker opens; start may be greater than end if the selection
                // was made backwards.
                startSelection = textInput.getSelectionStart();
                endSelection = textInput.getSelectionEnd();

                ChatPagerActivity.this.startActivityForResult(myIntent, SHORTCUT_REQUEST);
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String chat = textInput.getText().toString();
                // Empty input is ignored; the field is cleared before sending so a double tap does
                // not send the text twice.
                if (!TextUtils.isEmpty(chat)) {

                    textInput.setText("");

                    // The channel can be null when the pager has no page views yet.
                    final String channel = getCurrentChanel();
                    BackgroundConnection.instance.sendChatMsg(chat, channel);
                }
            }
        });

        // Called after the pager and bars are bound, because the posted runnable uses them.
        handleIntent(getIntent(), true);

        joinChat = findViewById(R.id.buttonJoinChat);
        joinChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	String zopPackage = BackgroundConnection.getInstance().getRootNode().getNode("settings.package_info.package_name$string").toString();
            	ZopChats zopchats = ZopService.mService.zopChats;
            	int currentChats = zopchats.chats.size();
        
            	// The dialog appears only on the "lite" package with exactly one chat open; in any
            	// other case the agent joins with the nick from the intent.
            	if("lite".equals(zopPackage) && currentChats == 1) {
            		// Prompt the user to upgrade his account
            	    new AlertDialog.Builder(ChatPagerActivity.this)
            	    .setTitle("Sorry, but you've reached your account limit")
            	    .setMessage("Unfortunately, you have exceeded the maximum of 1 concurrent chats allowed. Please consider upgrading your account if you need to chat with more visitors.")
            	     .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					     // Pressing Ok only dismisses the dialog.
					     public void onClick(DialogInterface dialog, int whichButton) { /* cancelled */ }
            	     })
            	    .setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
           	            public void onClick(DialogInterface dialog, int whichButton) {
           	            	// Hands the account page to whatever app handles ACTION_VIEW for the
           	            	// address.
           	            	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/account"));
           	            	startActivity(i);
           	            }

            	    }).show();   	
                } else {
            	    BackgroundConnection.instance.joinChat(nick);
                }
            }
        });


        // When the visible channel shows up in the current chat list, the agent has joined it, so
        // the page switches to chat mode.
        NodeMapInterface currentChats = BackgroundConnection.instance.getCurrentChatList();
        bindings.bindKeyListener(currentChats, new KeyListener() {
            @Override
            public void onKeyRemove(String key, DataNodeValue node) {

            }

            @Override
            public void onKeyAdd(String key, DataNodeValue node) {
                String channel = getCurrentChanel();
                if (key.equals(channel)) {
                    // chatMode changes view visibility, so it is run through runOnUiThread.
                    ChatPagerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ChatPagerActivity.this.chatMode();
                        }
                    });
                }
            }
        });

        // Registered last, once the adapter and action bar are ready for updatePageTitle.
        mViewPager.setOnPageChangeListener(pageChangeListener);
    }


    /**
     * Every page change retitles the action bar and marks the newly shown chat as read.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int item) {
            updatePageTitle();
            ZopService.mService.zopChats.markCurrentRead();
        }
    };


    /**
     * Takes the title from the visitorDisplayName of the fragment at the pager's current index.
     */
    public void updatePageTitle() {

        getCurrentChanel();
        int item = mViewPager.getCurrentItem();

        ChatFragment f = mChatsPagerAdapter.getItem(item);
        actionBar.setTitle(f.visitorDisplayName);
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or a cancelled pick leaves the input unchanged.
        if (requestCode == SHORTCUT_REQUEST && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");

            int currentId = mViewPager.getCurrentItem();
            ChatFragment chat = mChatsPagerAdapter.getItem(currentId);

            // Placeholder values come from the visible page's visitor node and the agent profile.
            HashMap<String, String> CHAT_VARS = new HashMap<String, String>();

            String agent_name = BackgroundConnection.instance.getRootNode().getNode("profile.display_name$string").toString();
            String agent_email = BackgroundConnection.instance.getRootNode().getNode("profile.email$string").toString();

            CHAT_VARS.put("visitor_name", chat.visitorNode.getNode("display_name$string").toString());
            CHAT_VARS.put("visitor_email", chat.visitorNode.getNode("email$string").toString());
            CHAT_VARS.put("visitor_city", chat.visitorNode.getNode("city$string").toString());
            CHAT_VARS.put("visitor_country", chat.visitorNode.getNode("country_name$string").toString());
            CHAT_VARS.put("visitor_browser", chat.visitorNode.getNode("browser$string").toString());
            CHAT_VARS.put("agent_name", agent_name);
            CHAT_VARS.put("agent_email", agent_email);


            // Each {{key}} in the shortcut is replaced everywhere; quoteReplacement keeps a $ or
            // backslash in a value literal. Example: "Hi {{visitor_name}}" with visitor_name "Ann"
            // becomes "Hi Ann"; unknown placeholders stay as written.
            for (Map.Entry<String, String> s : CHAT_VARS.entrySet()) {
                result = result.replaceAll("\\{\\{" + s.getKey() + "\\}\\}", Matcher.quoteReplacement(s.getValue()));
            }

            // and insert the formatted string where it was before
            textInput
                    .getText()
                    .replace(Math.min(startSelection, endSelection),
                            Math.max(startSelection, endSelection),
                            result,
                            0, result.length()
                    );
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.chat_pager, menu);
        return true;
    }


    /**
     * Each handled item sets consumed to true; unknown items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean consumed;
        
        mViewPager.getCurrentItem();

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.visitor_info:
                Intent intent = new Intent(this, VisitorPagerActivity.class);

                // Brings an existing visitor screen forward instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                String channel = getCurrentChanel();
                intent.putExtra("channel", channel);

                startActivity(intent);
                
                consumed = true;
                break;
                
            case R.id.email_chat_transcript:
                showEmailDialog();
                consumed = true;
                break;

            case R.id.invite_chat:
                showTransferDialog(false);
                consumed = true;
                break;

            case R.id.transfer_chat:
                showTransferDialog(true);
                consumed = true;
                break;

            case R.id.end_chat:
            	endChat();
                consumed = true;
                break;

            case android.R.id.home:
            	// Home goes through onBackPressed, so in listen mode it also ends the chat.
            	onBackPressed();
            	consumed = true;
            	break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        
        return consumed;
    }

    /**
     * Invite and transfer share this dialog; a transfer invites the chosen agent and then ends
     * this agent's own chat.
     */
    private void showTransferDialog(final boolean transfer) {

        final AgentListAdapter adapter = new AgentListAdapter(this, R.layout.row_visitor_list, R.id.name);

        DataNodeMap agents = BackgroundConnection.instance.getAgentsNode();

        adapter.setDataNode(agents, handler);
        final String channel = getCurrentChanel();
        // Cleared so a pick from an earlier dialog is not reused.
        targetAgent = null;

        String s = transfer ? "Transfer" : "Invite";

        new AlertDialog.Builder(this)
                .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DataNodeMap item = (DataNodeMap) adapter.getItem(which);
                        // Server agent ids carry the "agent:" prefix. targetAgent holds whatever
                        // was picked last in this dialog, or null if nothing was picked before
                        // pressing the button.
                        targetAgent = "agent:" + item.getKey();
                    }
                }).setTitle("Chose an Agent").setPositiveButton(s, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Pressing the button without picking an agent does nothing.
                if (targetAgent == null) {
                    return;
                }
                // The invite goes out with an empty message.
                BackgroundConnection.instance.inviteAgent(channel, targetAgent, "");

                if (transfer) {
                    endChat();
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }


    /**
     * The channel is captured when the dialog opens, so the transcript goes for that chat even if
     * the pager moves meanwhile. The typed address is sent as entered.
     */
    private void showEmailDialog() {

        final String channel = getCurrentChanel();

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        new AlertDialog.Builder(this).setTitle("Send Email Transcript").setView(input).setPositiveButton("Send", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Editable email = input.getText();
                BackgroundConnection.instance.sendChatTranscript(channel, email.toString());
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }


    @Override
    public void onBackPressed() {
        // A listening agent leaves the chat; an agent in chat only returns to the main screen, and
        // the chat stays open.
        if (listenMode) {
            endChat();
        } else {
            backToMainScreen();
        }
    }


	private void backToMainScreen() {
		Intent intent = new Intent(ChatPagerActivity.this, MainActivity.class);
		// Reuses the existing main screen instead of creating another.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
    
    
    /**
     * The channel is read inside the runnable, so it is whichever page is current when it runs.
     * The page is removed before leaving the chat.
     */
    private void endChat() {
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZopWsDebugger.get().debug(TAG, "End Chat");

                final String channel = getCurrentChanel();
                
                mChatsPagerAdapter.removeFragment(channel);
                BackgroundConnection.instance.leaveChat(channel);
            }
        });
	}

	
    /**
     * Goes back to the main screen once no pages remain or the agent was only listening.
     */
    public void onChatLeave() {
    	ZopWsDebugger.get().debug(TAG, "On Chat Leave");
    	
    	if (mChatsPagerAdapter.getCount() == 0 || listenMode) {
    		backToMainScreen();
    	} else {
        	getCurrentChanel();
    	}
    }


    /**
     * Returns null while the pager has no child views; otherwise the adapter's channel name at the
     * current index. Callers pass this value straight to the connection.
     */
    public String getCurrentChanel() {
        String s;
        
        if (mViewPager.getChildCount() == 0) {
            s = null;
        } else {
            int currentId = mViewPager.getCurrentItem();
            s = mChatsPagerAdapter.getChannelName(currentId);
        }
        
        return s;
    }

}

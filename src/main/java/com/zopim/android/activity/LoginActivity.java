/*
 * Runs the login screen: it restores saved credentials into the form, validates them, starts the
 * background service when needed, and drives a connection whose status, progress and loaded values
 * it watches through data-node listeners. A typical login goes from attemptLogin to launchService
 * when the service is down, with tryLogin set. Once onNewIntent finds a live connection it calls
 * ready(), which repeats attemptLogin, then grabProxyList and Commons.connectWithStore; the loaded
 * listener finally opens MainActivity. showProgress switches between form and progress view, arms
 * or cancels a two-minute timeout and clears mAlreadyConnecting, the flag that blocks overlapping
 * attempts. Bad-password, expired-session and disconnect states each hide the progress view and
 * show a dialog.
 */
package com.zopim.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.zopim.android.R;
import com.zopim.android.app.ZopActivity;
import com.zopim.android.app.ZopApplication;
import com.zopim.android.app.ZopBindings;
import com.zopim.android.app.ZopManager;
import com.zopim.android.service.ConnectionController;
import com.zopim.android.service.ZopService;
import com.zopim.android.util.Commons;
import com.zopim.android.util.ObscuredSharedPreferences;
import com.zopim.datanode.DataNodeMap;
import com.zopim.datanode.DataNodeValue;
import com.zopim.datanode.ValueUpdateListener;
import com.zopim.webio.BackgroundConnection;
import com.zopim.webio.HttpGetTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ZopActivity {

    /*
     * (non-Javadoc)
     * @comment Add this intent to the the LoginActivity
     * to force logging out of the current session
     */
    public static final String LOGOUT = "Logout";

    protected static final String TAG = LoginActivity.class.getSimpleName();

    private EditText mEmailView;
    private EditText mPasswordView;
    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    private ProgressBar mProgressBar;

    private String mEmail;
    private String mPassword;
    private Spinner mSpinner;
    private TextView textViewRegister;
    private CheckBox mSavePassword;
    
    /**
     * Set only after an attempt is handed off in attemptLogin's proxy callback, and attemptLogin
     * returns at once while it is true. showProgress, the loaded listener and the rejection and
     * expiry branches reset it.
     */
    private boolean mAlreadyConnecting = false;
    
    /**
     * Stays null until ready() fetches the shared instance, which is why the timeout runnable and
     * the cancel handler check it before disconnecting.
     */
    ConnectionController connection = null;

    Handler handler = new Handler();
    /**
     * Timeout in milliseconds for the progress view: 2 * 60 * 1000 = 120000, two minutes,
     * scheduled by showProgress(true).
     */
    int MAX_TIME_TO_CONNECT = 2 * 60 * 1000;
    /**
     * Set when the activity is constructed and reset by each attemptLogin, so the loaded listener
     * measures from the latest attempt.
     */
    private long timeStartedForConnection = SystemClock.elapsedRealtime();

    /**
     * Holds every listener registration so ready() and onDestroy can drop them together.
     */
    ZopBindings zopBindings = new ZopBindings();
    /**
     * Built once in setupViews and reused each time the connection reports rejected credentials.
     */
    AlertDialog badPasswordDialog;
    SharedPreferences prefs;
    private ValueUpdateListener disconnectionListener;
    /**
     * Set when a login is requested while the service is not running. ready() checks it and
     * repeats attemptLogin once the connection exists; attemptLogin clears it when it can proceed.
     */
    boolean tryLogin = false;


    private AlertDialog tooLongToConnectDialog;
    private AlertDialog sesionExpiredDialog;

    /**
     * Posted by showProgress(true) and removed by every showProgress call, so it fires only if the
     * progress view stays up for the whole MAX_TIME_TO_CONNECT. It then tears the attempt down and
     * reports the timeout, unless the activity is finishing.
     */
    Runnable tooLongToConnect = new Runnable() {
        public void run() {
            showProgress(false);
            if (connection != null)
                connection.disconnect();
            ZopService.mService.clearAllNotifications();
            createTooLongToConnectDialog();
            if (!isFinishing())
                tooLongToConnectDialog.show();
        }
    };

    /**
     * Chooses what to do from the service's app state: a remote-login dialog offering to
     * reconnect, nothing after a deliberate logout, or otherwise binding to a live connection or
     * restarting the service. onCreate also calls it directly with the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hides any progress view left from an earlier attempt, which also cancels a pending
        // timeout.
        showProgress(false);

        /*
         * (non-Javadoc)
         * @comment If Remotely Logged out
         * Forward user to login interface
         * with Dialog Box
         */
        if (ZopService.appState == ZopService.AppState.LOGGEDOUT_BY_REMOTE_LOGIN) {
            new AlertDialog.Builder(this).setTitle("Disconnected")
                    .setMessage("You have login in from another location.")
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //nop
                        }
                    }).setPositiveButton("Reconnect", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            attemptLogin();
                        }
                    }).create().show();
        } else if (ZopService.appState == ZopService.AppState.LOGGEDOUT_BY_USER || LOGOUT.equals(intent.getAction())) { //If user logged out intentionally
            // After a deliberate logout the form is left for the user and no automatic reconnect
            // happens.
            ;
        } else {
            // ready() needs both the shared connection instance and the running service before it
            // can attach listeners.
            if (BackgroundConnection.instance != null && ZopManager.isZopServiceRunning(this)) {
                ready();
            } else {
                String wsid = Commons.getSharedPrefs(this).getString("wsid", "");
                // The empty default means no stored session id, so the service is restarted only
                // when a session may be resumed. A running service without a connection instance
                // leads to no action here.
                if(!ZopManager.isZopServiceRunning(this) && !TextUtils.isEmpty(wsid)){
                	launchService();
                }
            }
        }
    }

    /**
     * Delegates to the application object, passing this activity as context.
     */
    void getPushRegId() {
        ZopApplication app = (ZopApplication) getApplication();
        app.getPushRegId(this);
    }

    /**
     * Returns early when checkInternet has already shown the cannot-connect dialog. Otherwise it
     * shows the progress view, which also starts the timeout, and starts the service; the
     * connection is picked up later in ready().
     */
    private void launchService() {
        if (!checkInternet()) {
            return;
        }
        mLoginStatusMessageView.setText("Waiting for Zopim Service...");
        mProgressBar.setProgress(0);
        showProgress(true);

        getPushRegId();

        //puts in the background...
        Intent intent = new Intent(this, ZopService.class);
        startService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupViews must run before onNewIntent, because onNewIntent may call launchService or
        // ready(), which use the views and prefs set up there.
        super.onCreate(savedInstanceState);


        Crashlytics.start(this);
        Crashlytics.setBool("Development", false);


        /*
         * (non-Javadoc)
         * @comment First Step in creating the Login Activity should simply;
         * @comment draw the window and its various features.
         */
        setupViews();
        onNewIntent(getIntent());

        // When the service already allows entry, the login form is skipped and the main screen
        // opens.
        if (ZopService.isAllowedIn()) {
            gotoMainActivity();
        } else {
            /*
             * (non-Javadoc)
             * @comment If we do not have a good status in the app. Then ping the servers for a registration id
             */
            getPushRegId();
        }
    }

    /**
     * Inflates the layout and restores the saved email, status position and password into the
     * form. The password is stored encrypted and decrypted here, and the checkbox is ticked when
     * one exists. Also wires the sign-in, editor-action, register and cancel handlers.
     */
    private void setupViews() {
    	getSupportActionBar().hide();
        setContentView(R.layout.activity_login);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mSpinner = (Spinner) findViewById(R.id.spinnerStatus);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.status,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);

        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        textViewRegister = (TextView) findViewById(R.id.textViewRegister);
        textViewRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signupIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.zopim.com/signup_m?utm_campaign=AndroidApp&utm_source=signup_m&utm_medium=MobileBrowser"));
                startActivity(signupIntent);
            }
        });

        prefs = Commons.getSharedPrefs(this);
        mEmail = prefs.getString("email", "");
        // Spinner position saved by attemptLogin, or 0 when nothing is stored.
        int status = prefs.getInt("status", 0);
        mSavePassword = (CheckBox) findViewById(R.id.save_password);
        String pass = prefs.getString("store_password", "");
        if (!TextUtils.isEmpty(pass)) {
            mPassword = ObscuredSharedPreferences.decrypt(pass, LoginActivity.this);
            mSavePassword.setChecked(true);
        }
        mSpinner.setSelection(status);
        if (!TextUtils.isEmpty(mEmail)) {
            mEmailView.setText(mEmail);
        }
        if(mPassword != null){
        	mPasswordView.setText(mPassword);
        }
        
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    // Clearing the stored wsid before a manual login keeps a later onNewIntent
                    // from restarting the service to resume the old session.
                    prefs.edit().putString("wsid", "").commit();
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);


        findViewById(R.id.sign_in_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.edit().putString("wsid", "").commit();
                attemptLogin();
            }
        });

        badPasswordDialog = loginFailDialog();
        
        TextView cancelLogin = (TextView) findViewById(R.id.cancel_login);
        
        // Cancel hides the progress view, which also cancels the timeout, and disconnects if
        // ready() has already set up a connection.
        cancelLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				LoginActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showProgress(false);
						if(connection != null)
							connection.disconnect();
			            ZopService.mService.clearAllNotifications();

					}
				});
				
			}
		});


    }
    

    /**
     * Takes the shared connection and binds the status, progress, loaded and disconnection
     * listeners. Old bindings are removed first so repeated calls do not stack duplicate
     * callbacks.
     */
    public void ready() {
        connection = BackgroundConnection.getInstance();
        zopBindings.unbindListeners();
        DataNodeMap root = connection.getRootNode();
        zopBindings.bindUpdateListener(root.getNode("connection.status_code$string"), new ValueUpdateListener() {
            @Override
            public void onUpdate(final Object newValue, Object oldValue, DataNodeValue node) {
            	LoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
		                    // A code with no entry in STATUS_STRINGS leaves the message unchanged,
		                    // and an empty entry falls back to the default signing-in text.
		                    String status = Commons.STATUS_STRINGS.get(newValue);
		                    if (status != null) {
		                        if (TextUtils.isEmpty(status))
		                            mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
		                        else
		                            mLoginStatusMessageView.setText(status);
		                    }
					}
				});

                // These branches run on the listener's thread; only UI work is posted to the UI
                // thread. LOADING_3 and CONNECTED need nothing here, because completion is handled
                // by the loaded listener.
                if (newValue.equals("LOADING_3")) {
                } else if (newValue.equals("BAD_USER_PASS")) {
                	// Clearing the flag lets the user retry right away, and the disconnect that
                	// follows is ignored by the disconnection listener.
                	mAlreadyConnecting = false;
                	LoginActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {							
	                		if(!isFinishing()){
	                			badPasswordDialog.show();
	                			showProgress(false);
	                		}							
						}
					});
                    connection.disconnect();
                } else if (newValue.equals("SESSION_EXPIRED")) {
                	mAlreadyConnecting = false;
                    connection.disconnect();
                    // An expired session also drops the stored wsid, so onNewIntent will not try
                    // to resume it.
                    prefs.edit().putString("wsid", "").commit();

                    LoginActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showProgress(false);
							getSesionExpiredDialog().show();
						}
					});
                } else if (newValue.equals("CONNECTED")) {
                }
            }
        });
        zopBindings.bindUpdateListener(root.getNode("connection.progress$int"), new ValueUpdateListener() {
            @Override
            public void onUpdate(Object newValue, Object oldValue, DataNodeValue node) {
                // The value arrives as a Number and is narrowed to int for the bar.
                int progress = ((Number) newValue).intValue();
                mProgressBar.setProgress(progress);
            }
        });
        zopBindings.bindUpdateListener(root.getNode("connection.loaded$bool"), new ValueUpdateListener() {
            @Override
            public void onUpdate(Object newValue, Object oldValue, DataNodeValue node) {
            	mAlreadyConnecting = false;
            	long currentTime = SystemClock.elapsedRealtime();
                // Elapsed milliseconds since the latest attemptLogin, e.g. 150000 for a load of
                // two and a half minutes. The event below then reports 150000 / 60000 = 2 whole
                // minutes and the crash report 150 seconds, since long division truncates.
                long timeTookForConnection = currentTime - timeStartedForConnection;
                EasyTracker.getInstance().setContext(LoginActivity.this);
                // Send a event.
                EasyTracker.getTracker().sendTiming("Timings", timeTookForConnection, "Loading", null);
                EasyTracker.getTracker().sendEvent("Timings", "Loading", null, timeTookForConnection / (60 * 1000));
                
                Crashlytics.setUserIdentifier(mEmail);
                Crashlytics.setLong("Connection Time", timeTookForConnection / 1000);
            	
            	// Recorded in the service's shared app state before leaving for the main screen.
            	ZopService.appState = ZopService.AppState.LOGGEDIN_LOADED;
                gotoMainActivity();
            }
        });
        disconnectionListener = new ValueUpdateListener() {
            @Override
            public void onUpdate(Object newValue, Object oldValue, DataNodeValue node) {
                // Only a disconnect during an active attempt counts as a failure. Cancel, a
                // rejection, an expiry or a finished load clear mAlreadyConnecting first, so the
                // disconnects they cause show no dialog.
                if (mAlreadyConnecting && newValue.equals("disconnected")) {
                	LoginActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
		                    showProgress(false);
		                    cannotConnect().show();
						}
					});
                }
            }
        };
        zopBindings.bindUpdateListener(connection.connectionStatus, disconnectionListener);

        // Resumes a login that had to wait for the service to start.
        if(tryLogin) {
            attemptLogin();
        }
    }


    private void gotoMainActivity() {
        // REORDER_TO_FRONT brings an existing MainActivity to the top instead of creating another.
        // This activity is not finished; only its progress view is hidden.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        hideMyself();
    }

    private void hideMyself() {
    	LoginActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgress(false);
			}
		});
    }

    /**
     * The negative button opens the password-reset flow and the positive one only dismisses.
     */
    private AlertDialog loginFailDialog() {
        return new AlertDialog.Builder(this).setTitle("Could not login")
                .setMessage("Your login credentials are incorrect. Please try again.")
                .setNegativeButton("Forget Password", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        forgetPassword();
                    }
                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //nop
                    }
                }).create();
    }

    /**
     * Built fresh on each call; Try Again reruns attemptLogin with whatever the form currently
     * holds.
     */
    private AlertDialog cannotConnect() {
        return new AlertDialog.Builder(this).setTitle("Could not connect to Zopim")
                .setMessage("Please check your internet connection and try again.")
                .setNegativeButton("OK", null)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        attemptLogin();
                    }
                }).create();
    }

    /**
     * Asks for an address, prefilled from the email field, and sends a reset request for it in the
     * background. The outcome is shown in a second dialog once the response arrives.
     */
    private void forgetPassword() {
        String email = mEmailView.getText().toString();

        final EditText et = new EditText(this);
        et.setText(email);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final HttpGetTask.AsyncTaskCompleteListener<String> onComplete = new HttpGetTask.AsyncTaskCompleteListener<String>() {
            @Override
            public void onTaskComplete(String result) {
                boolean success = false;
                // Success needs a non-empty body that parses as JSON with __status equal to "ok".
                // An empty result, malformed JSON or any other status all give the failure
                // message.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        success = "ok".equals(json.getString("__status"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String s_reset_success = "Ok! We've sent you an email with instructions on how to reset your password :)";
                String s_reset_failure = "Uh oh! We're having trouble sending you an email :( Are you sure you typed your address correctly?";

                String s = success ? s_reset_success : s_reset_failure;

                AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).setTitle("Reset Zopim Password")
                        .setMessage(s).setPositiveButton("Ok", null).create();


                dialog.show();
            }
        };

        builder.setView(et)
                .setTitle("Reset Zopim Password")
                .setMessage("Enter Email")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String input = et.getText().toString();
                        String url = "https://www.zopim.com/resetpassword?email=";
                        try {
                            url += URLEncoder.encode(input, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Runs asynchronously and hands the response body to onComplete.
                        HttpGetTask task = new HttpGetTask(onComplete);
                        task.execute(url);
                    }
                });

        // Create the AlertDialog object and show it


        AlertDialog dialog = builder.create();

        dialog.show();

    }

    @Override
    protected void onDestroy() {
        // Drops the data-node listeners so the connection stops calling into a destroyed activity.
        zopBindings.unbindListeners();
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getSupportMenuInflater().inflate(R.menu.activity_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for unrecognised items so other handlers may process them.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_forgot_password:
                forgetPassword();
                break;
            case R.id.menu_about:
            	Intent intent = new Intent(this, AboutActivity.class);
            	startActivity(intent);
            	break;
            case R.id.menu_feedback:
            	Commons.emailFeedback(this);
            	break;
            default:
                handled = false;
        }

        return handled;
    }

	/**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {
        /*
         * (non-Javadoc)
         * @comment Do not allow attempts to log in while 
         * the connection is establishing
         */
        if(mAlreadyConnecting) 
        	return;
        
        // Restarts the connection timer that the loaded listener reports.
        timeStartedForConnection = SystemClock.elapsedRealtime();
        
        hideKeyboard();
        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        mEmail = mEmailView.getText().toString();
        mPassword = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!mEmail.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // If the service must be started first, tryLogin stays true and ready() repeats this
            // call once the connection exists.
            tryLogin = true;
            if (!ZopManager.isZopServiceRunning(this)) {
                launchService();
            } else {
                tryLogin = false;

                // The spinner position is also an index into ConnectionController.STATUSES, so the
                // status array resource and that array must keep the same order.
                int status = mSpinner.getSelectedItemPosition();

                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("email", mEmail);
                edit.putInt("status", status);
                // An empty string is stored when the box is unticked, which erases any saved
                // password, and setupViews then leaves the field blank.
                String pass = "";
                if (mSavePassword.isChecked()) {
                    pass = ObscuredSharedPreferences.encrypt(mPassword, this);
                }
                edit.putString("store_password", pass);
                edit.commit();
                connection.setCredentials(mEmail, mPassword, ConnectionController.STATUSES[status]);
                // The callback runs after the proxy list is fetched. showProgress(true) resets
                // mAlreadyConnecting, so the flag is set after it, and only then does the
                // connection start.
                connection.grabProxyList(new Runnable() {
                    @Override
                    public void run() {
                        if (!checkInternet()) {
                            return;
                        }
                        mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
                        showProgress(true);
                        mAlreadyConnecting = true;
                        Commons.connectWithStore(LoginActivity.this, connection);

                    }
                });
            }

        }
    }

    /**
     * With no data connection it shows the cannot-connect dialog, hides the progress view and
     * returns false. While the activity is finishing it returns true even without connectivity, so
     * callers carry on.
     */
    private boolean checkInternet() {
        boolean connected = Commons.checkDataConnectivity(this);
        if (!connected && !isFinishing()) {
            cannotConnect().show();
            showProgress(false);
            return false;
        }
        return true;
    }


    /**
     * Nothing happens when no view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Creates a new dialog on each timeout and replaces the previous reference.
     */
    private void createTooLongToConnectDialog() {
        tooLongToConnectDialog = new AlertDialog.Builder(this).setTitle("Unable to Establish Handshake")
                .setMessage("Check your connection and try again")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //nop
                    }
                }).create();
    }

    /**
     * Created on first use and reused afterwards.
     */
    private AlertDialog getSesionExpiredDialog() {
        if (sesionExpiredDialog == null) {
            sesionExpiredDialog = new AlertDialog.Builder(this).setTitle("Session Expired")
                    .setMessage("Please try logging in again")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //nop
                        }
                    }).create();
        }
        return sesionExpiredDialog;
    }

    /**
     * Shows the progress UI and hides the login form.
     * Removes any previously created callbacks before adding a new one
     * on an handler. If the connection is not established after the 
     * MAX_TIME_TO_CONNECT milliseconds, then it shows
     * an alert dialog.
     *
     * Or hides the progress bar view
     *
     * @param show true if the progress mode should be entered
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Every call clears mAlreadyConnecting, so callers that start an attempt must set it
        // afterwards. The pending timeout is always removed and rescheduled only when showing, so
        // a hide cancels it and a repeated show restarts the two-minute window.
        mAlreadyConnecting = false;
        handler.removeCallbacks(tooLongToConnect);
        if (show)
            handler.postDelayed(tooLongToConnect, MAX_TIME_TO_CONNECT);

        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Both views are made visible before fading so the fade can be seen; each end listener
            // then sets the final visibility.
            mLoginStatusView.setVisibility(View.VISIBLE);
            mLoginStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginStatusView.setVisibility(show ? View.VISIBLE
                            : View.GONE);
                }
            });

            mLoginFormView.setVisibility(View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE
                            : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            // Without animation, the swap happens at once and exactly one of the two views is
            // visible.
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

}

/*
 * Drives the home screen's startup as a chain of states. Each state starts one step, and when that
 * step's result message arrives it transitions to the next state and posts that state's start
 * message. The path runs: fetch the logged user's details, read a stored token or request one from
 * the server, log in to the client service, load the server list from cache or network, run extra
 * setup, then go idle and report the user. A failed step leads to initErrorState. The user, token
 * and retryCount fields carry data between states, and the listener receives the outcomes.
 */
package com.ixravel.rocketvpn.statemachine;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.errors.RocketVPNException;
import com.ixravel.rocketvpn.managers.BillingManager;
import com.ixravel.rocketvpn.managers.GcmManager;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;
import com.bradaza.caketube.ApiException;
import com.bradaza.caketube.ResponseCallback;
import com.bradaza.caketube.pojo.LoginResponse;
import com.bradaza.caketube.pojo.ServerItem;
import com.bradaza.caketube.pojo.ServersResponse;

import java.util.ArrayList;
import java.util.Collections;

public class HomeStateMachine extends StateMachine {
    private static final String TAG = "HomeStateMachine";
    private State initState = new InitState();
    private State getUserInfoState = new InitGetUserInfoState();
    private State getLocalUserTokenState = new InitGetLocalUserTokenState();
    private State getServerUserTokenState = new InitGetServerUserTokenState();
    private State loginHssState = new InitLoginHssState();
    private State getServerListState = new InitGetServerListState();
    private State initExtraState = new InitExtraState();
    private State initErrorState = new InitErrorState();
    private State idleState = new IdleState();
    /**
     * Counts how often a failed login went back to fetch a fresh server token. MSG_HOME_INIT and a
     * successful login both reset it to 0.
     */
    private int retryCount = 0;

    /**
     * The only public message code. Callers send it after makeHomeStateMachine to begin the
     * sequence; every other code is posted from inside this class.
     */
    public static final int MSG_HOME_INIT = 100;
    private static final int MSG_HOME_IDLE = 200;
    /**
     * Codes come in pairs: the first starts a step, and the matching _DONE code carries its result
     * in Message.obj. That result is a Boolean, or a String for the two token steps.
     */
    private static final int MSG_HOME_INIT_GET_USER_INFO = 101;
    private static final int MSG_HOME_INIT_GET_USER_INFO_DONE = 102;
    private static final int MSG_HOME_INIT_GET_LOCAL_USER_TOKEN = 103;
    private static final int MSG_HOME_INIT_GET_LOCAL_USER_TOKEN_DONE = 104;
    private static final int MSG_HOME_INIT_GET_SERVER_USER_TOKEN = 105;
    private static final int MSG_HOME_INIT_GET_SERVER_USER_TOKEN_DONE = 106;
    private static final int MSG_HOME_INIT_LOGIN_HSS = 107;
    private static final int MSG_HOME_INIT_LOGIN_HSS_DONE = 108;
    private static final int MSG_HOME_INIT_GET_SERVER_LIST = 109;
    private static final int MSG_HOME_INIT_GET_SERVER_LIST_DONE = 110;
    private static final int MSG_HOME_INIT_EXTRA = 114;
    private static final int MSG_HOME_INIT_EXTRA_DONE = 115;
    private static final int MSG_HOME_INIT_ERROR = 116;

    /**
     * Set by the user info step and handed to onIdle at the end; it becomes null when that step
     * throws.
     */
    RocketVPNUser user;
    /**
     * Token passed to the login call. It comes from local storage or from the server fetch, and is
     * an empty string when the server fetch throws.
     */
    String token;

    /**
     * Shared callback for the login call. Both outcomes post MSG_HOME_INIT_LOGIN_HSS_DONE with a
     * Boolean, so InitLoginHssState can choose between moving on, retrying and failing.
     */
    ResponseCallback<LoginResponse> loginCallback = new ResponseCallback<LoginResponse>() {
        @Override
        public void success(LoginResponse response) {
            Message returnMsg = new Message();
            returnMsg.obj = true;
            returnMsg.what = MSG_HOME_INIT_LOGIN_HSS_DONE;
            sendMessage(returnMsg);
        }

        @Override
        public void failure(ApiException e) {
            Message returnMsg = new Message();
            returnMsg.obj = false;
            returnMsg.what = MSG_HOME_INIT_LOGIN_HSS_DONE;
            sendMessage(returnMsg);
        }
    };

    onHomeStateListener listener;

    /**
     * Callbacks to the owner: onProductsLoaded when the extra setup task ends, onIdle with the
     * fetched user once init completes, and onInitError when a step fails.
     */
    public interface onHomeStateListener {
        void onProductsLoaded();

        void onIdle(RocketVPNUser user);

        void onInitError();
    }

    /**
     * Starting state. It acts only on MSG_HOME_INIT and returns NOT_HANDLED for every other code.
     */
    final class InitState extends State {
        @Override
        public void enter() {
            Log.d(TAG, "enter init state of home activity");
        }

        @Override
        public void exit() {
            Log.d(TAG, "exit init state of home activity");
        }

        @Override
        public boolean processMessage(Message msg) {
            Log.d(TAG, "initState.processMessage what=" + msg.what);

            switch (msg.what) {
                case MSG_HOME_INIT:
                    // Resets the retry count so each run of the sequence starts with the full
                    // retry allowance.
                    retryCount = 0;
                    // Moves to the user info step and posts its start message; every later step
                    // hands off in this same way.
                    transitionTo(getUserInfoState);
                    sendMessage(obtainMessage(MSG_HOME_INIT_GET_USER_INFO));
                    return HANDLED;
                default:
                    return NOT_HANDLED;
            }
        }
    }

    final class InitGetUserInfoState extends State {
        @Override
        public void enter() {
            Log.d(TAG, "enter init get user info state of home activity");
        }

        @Override
        public void exit() {
            Log.d(TAG, "exit init get user info state of home activity");
        }

        @Override
        public boolean processMessage(Message msg) {
            Log.d(TAG, "initGetUserInfoState.processMessage what=" + msg.what);

            switch (msg.what) {
                case MSG_HOME_INIT_GET_USER_INFO:
                    Log.d(TAG, "handleGetUserInfoRequest");

                    // The lookup runs on the AsyncTask thread pool. onPostExecute then reports the
                    // outcome as a message, which is handled by the DONE case below.
                    new AsyncTask<Void, Void, Boolean>() {

                        private Boolean fetchUserInfo() {
                            // Reads the logged user's stored credentials and uses them to fetch
                            // the full user record into the field. A RocketVPNException clears the
                            // field and yields false.
                            RocketVPNUser user =
                                    UserManager.getInstance().getLoggedUser();
                            try {
                                //retrieve user information
                                HomeStateMachine.this.user = UserManager
                                        .getUser(user.getUsername(), user.getPassword());
                                return true;
                            } catch (RocketVPNException e) {
                                HomeStateMachine.this.user = null;
                                return false;
                            }
                        }

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            return fetchUserInfo();
                        }

                        protected void onPostExecute(Boolean result) {
                            Log.d(TAG, "get user info return: " + String.format("%b", result));
                            Message returnMsg = new Message();
                            returnMsg.obj = result;
                            returnMsg.what = MSG_HOME_INIT_GET_USER_INFO_DONE;
                            sendMessage(returnMsg);
                        }

                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    return HANDLED;
                case MSG_HOME_INIT_GET_USER_INFO_DONE:
                    // msg.obj holds the Boolean posted by onPostExecute. True moves on to the
                    // token steps; false ends init in the error state.
                    if((boolean)msg.obj) {
                        transitionTo(getLocalUserTokenState);
                        sendMessage(obtainMessage(MSG_HOME_INIT_GET_LOCAL_USER_TOKEN));
                    } else {
                        transitionTo(initErrorState);
                        sendMessage(obtainMessage(MSG_HOME_INIT_ERROR));
                    }

                    return HANDLED;
                default:
                    return NOT_HANDLED;
            }
        }
    }

    final class InitGetLocalUserTokenState extends State {
        @Override
        public void enter() {
            Log.d(TAG, "enter init get local user token state of home activity");
        }

        @Override
        public void exit() {
            Log.d(TAG, "exit init get local user token state of home activity");
        }

        @Override
        public boolean processMessage(Message msg) {
            Log.d(TAG, "initGetLocalUserTokenState.processMessage what=" + msg.what);

            switch (msg.what) {
                case MSG_HOME_INIT_GET_LOCAL_USER_TOKEN:
                    Log.d(TAG, "handleGetLocalUserTokenRequest");

                    //Get local token
                    String tokenResult = UserManager.getUserToken();
                    // The local token is read synchronously on this thread and stored for the
                    // login step. It is still routed through a DONE message, like the asynchronous
                    // steps.
                    HomeStateMachine.this.token = tokenResult;

                    Message returnMsg = new Message();
                    returnMsg.obj = tokenResult;
                    returnMsg.what = MSG_HOME_INIT_GET_LOCAL_USER_TOKEN_DONE;
                    sendMessage(returnMsg);

                    return HANDLED;
                case MSG_HOME_INIT_GET_LOCAL_USER_TOKEN_DONE:
                    String token = (String)msg.obj;
                    // A non-empty stored token skips the server request and goes straight to
                    // login; an empty one triggers a server token request.
                    if(token.length() != 0) {
                        transitionTo(loginHssState);
                        sendMessage(obtainMessage(MSG_HOME_INIT_LOGIN_HSS));
                    } else {
                        transitionTo(getServerUserTokenState);
                        sendMessage(obtainMessage(MSG_HOME_INIT_GET_SERVER_USER_TOKEN));
                    }

                    return HANDLED;

                default:
                    return NOT_HANDLED;
            }
        }
    }

    /**
     * Requests a token from the server using the logged user's credentials. Login retries also
     * come back to this state.
     */
    final class InitGetServerUserTokenState extends State {
        @Override
        public void enter() {
            Log.d(TAG, "enter init get server user token state of home activity");
        }

        @Override
        public void exit() {
            Log.d(TAG, "exit init get server user token state of home activity");
        }

        @Override
        public boolean processMessage(Message msg) {
            Log.d(TAG, "initGetServerUserTokenState.processMessage what=" + msg.what);

            switch (msg.what) {
                case MSG_HOME_INIT_GET_SERVER_USER_TOKEN:
                    Log.d(TAG, "handleGetServerUserTokenRequest");

                    new AsyncTask<Void, Void, String>() {
                        private String fetchUserToken() {
                            RocketVPNUser user;
                            // Starts empty, so a failed request returns an empty string, which the
                            // DONE case treats as failure.
                            String token = "";
                            user = UserManager.getInstance().getLoggedUser();

                            try {
                                // On success the token is saved with setUserToken and copied to
                                // the field.
                                token = UserManager
                                        .getUserToken(user.getUsername(), user.getPassword());
                                //store token
                                UserManager.setUserToken(token);
                                HomeStateMachine.this.token = token;
                            } catch (RocketVPNException e) {
                                HomeStateMachine.this.token = token;
                            }
                            return token;
                        }

                        @Override
                        protected String doInBackground(Void... params) {
                            return fetchUserToken();
                        }

                        protected void onPostExecute(String result) {
                            // Sets the field again on the main thread, with the same value, before
                            // reporting it.
                            HomeStateMachine.this.token = result;

                            Message returnMsg = new Message();
                            returnMsg.obj = result;
                            returnMsg.what = MSG_HOME_INIT_GET_SERVER_USER_TOKEN_DONE;
                            sendMessage(returnMsg);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    return HANDLED;
                case MSG_HOME_INIT_GET_SERVER_USER_TOKEN_DONE:
                    String token = (String)msg.obj;
                    // An empty result, such as the one left by a RocketVPNException, ends init in
                    // the error state; any other token goes on to login.
                    if(token.length() != 0) {
                        transitionTo(loginHssState);
                        sendMessage(obtainMessage(MSG_HOME_INIT_LOGIN_HSS));
                    } else {
                        transitionTo(initErrorState);
                        sendMessage(obtainMessage(MSG_HOME_INIT_ERROR));
                    }

                    return HANDLED;

                default:
                    return NOT_HANDLED;
            }
        }
    }

    /**
     * Logs in with the current token and acts on the result, retrying by fetching a fresh server
     * token.
     */
    final class InitLoginHssState extends State {
        @Override
        public void enter() {
            Log.d(TAG, "enter init login hotspot state of home activity");
        }

        @Override
        public void exit() {
            Log.d(TAG, "exit init login hotspot state of home activity");
        }

        @Override
        public boolean processMessage(Message msg) {
            Log.d(TAG, "initLoginHssState.processMessage what=" + msg.what);

            switch (msg.what) {
                case MSG_HOME_INIT_LOGIN_HSS:
                    Log.d(TAG, "handleLoginHSSRequest");

                    UserManager.getInstance();
                    // Uses the token field set by the local or server token step, plus a fixed
                    // second argument. loginCallback posts the result back to this state.
                    UserManager.getAFClientService().login(token, "ixravel", loginCallback);

                    return HANDLED;
                case MSG_HOME_INIT_LOGIN_HSS_DONE:
                    // Worked trace of retryCount < 2: a failure at count 0 retries and sets the
                    // count to 1, a failure at 1 retries and sets it to 2, and a failure at 2 goes
                    // to the error state. That gives at most three login attempts per run.
                    if((boolean)msg.obj) {
                        //reset retry count
                        retryCount = 0;

                        //transition to get server list state
                        transitionTo(getServerListState);
                        sendMessage(obtainMessage(MSG_HOME_INIT_GET_SERVER_LIST));
                    } else {
                        // Failed to login to HSS server.
                        //Check if we already tried twice
                        if(retryCount < 2) {
                            //Retry to get user token from HSS server
                            transitionTo(getServerUserTokenState);
                            sendMessage(obtainMessage(MSG_HOME_INIT_GET_SERVER_USER_TOKEN));
                            //increase retry count
                            retryCount++;
                        } else {
                            //fail to make init routine
                            transitionTo(initErrorState);
                            sendMessage(obtainMessage(MSG_HOME_INIT_ERROR));
                        }
                    }

                    return HANDLED;

                default:
                    return NOT_HANDLED;
            }
        }
    }

    /**
     * Loads the server list, either from the stored copy while it is fresh or from the network
     * through fetchServers.
     */
    final class InitGetServerListState extends State {
        @Override
        public void enter() {
            Log.d(TAG, "enter init get server list state of home activity");
        }

        @Override
        public void exit() {
            Log.d(TAG, "exit init get server list state of home activity");
        }

        @Override
        public boolean processMessage(Message msg) {
            Log.d(TAG, "initGetServerListState.processMessage what=" + msg.what);

            switch (msg.what) {
                case MSG_HOME_INIT_GET_SERVER_LIST:
                    Log.d(TAG, "handleGetServerListRequest");
                    // The stored list is stale once its timestamp plus SERVERS_REFRESH_INTERVAL
                    // falls before now. With timestamp 1000, interval 500 and now 1600, 1500 <
                    // 1600, so servers are fetched; at now 1400 the stored list is used.
                    long serversTimestamp = VPNManager.getLastServersStoredTimestamp();
                    //if the servers where not updated for 2 hours, fetch from the server
                    if (serversTimestamp + VPNManager.SERVERS_REFRESH_INTERVAL < System.currentTimeMillis()) {
                        //Fetch servers from the server
                        fetchServers();
                    }
                    else {
                        //retrieve the last stored server list
                        ArrayList<ServerItem> servers =
                                VPNManager.restoreRocketVpnServers();
                        // A fresh timestamp with no list to restore still falls back to the
                        // network fetch.
                        if(servers == null) {
                            fetchServers();
                        } else {
                            // Restored servers get the same initServerFlags call as fetched ones.
                            // Nothing here waits on the network, so success is posted at once.
                            VPNManager.initServerFlags(servers);

                            Message returnMsg = new Message();
                            returnMsg.obj = true;
                            returnMsg.what = MSG_HOME_INIT_GET_SERVER_LIST_DONE;
                            sendMessage(returnMsg);
                        }
                    }

                    return HANDLED;

                case MSG_HOME_INIT_GET_SERVER_LIST_DONE:
                    // Success comes from the cache path above or from fetchServers' callback. An
                    // empty or failed fetch posts false.
                    if((boolean)msg.obj){
                        transitionTo(initExtraState);
                        sendMessage(obtainMessage(MSG_HOME_INIT_EXTRA));
                    } else {
                        transitionTo(initErrorState);
                        sendMessage(obtainMessage(MSG_HOME_INIT_ERROR));
                    }
                    return HANDLED;

                default:
                    return NOT_HANDLED;
            }
        }
    }

    /**
     * Runs setup that does not hold up init: billing products, first launch time, the GCM token
     * and analytics.
     */
    final class InitExtraState extends State {
        @Override
        public void enter() {
            Log.d(TAG, "enter init extra state of home activity");
        }

        @Override
        public void exit() {
            Log.d(TAG, "exit init extra state of home activity");
        }

        @Override
        public boolean processMessage(Message msg) {
            boolean ret = HANDLED;
            Log.d(TAG, "initExtraState.processMessage what=" + msg.what);

            switch (msg.what) {
                case MSG_HOME_INIT_EXTRA:
                    // EXTRA_DONE is posted before the background task starts, so the machine moves
                    // to idle without waiting for it. onProductsLoaded arrives on its own,
                    // whenever the task ends.
                    sendMessage(obtainMessage(MSG_HOME_INIT_EXTRA_DONE));

                    Log.d(TAG, "handleInitExtra");
                    new AsyncTask<Void, Void, Boolean>() {

                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            // The setup calls run in order on a pool thread. The result is always
                            // true, so onPostExecute only signals the listener.
                            BillingManager.getAndStoreProducts();
                            UserManager.setFirstLaunchTime();
                            GcmManager.checkGCMToken();
                            AnalyticsUtils.setUpGoogleAnalytics();
                            AnalyticsUtils.sendScreen("Home");
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // Runs on the main thread once the task completes, whatever state the
                            // machine is in by then.
                            listener.onProductsLoaded();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;

                case MSG_HOME_INIT_EXTRA_DONE:
                    transitionTo(idleState);
                    sendMessage(obtainMessage(MSG_HOME_IDLE));
                    break;
                default:
                    ret = NOT_HANDLED;
                    break;
            }

            return ret;
        }
    }

    /**
     * Reached when any step fails. It reports through onInitError and makes no further transition
     * itself.
     */
    final class InitErrorState extends State {
        @Override
        public void enter() {
            Log.d(TAG, "enter init error state of home activity");
        }

        @Override
        public void exit() {
            Log.d(TAG, "exit init error state of home activity");
        }

        @Override
        public boolean processMessage(Message msg) {
            Log.d(TAG, "initErrorState.processMessage what=" + msg.what);

            switch (msg.what) {
                case MSG_HOME_INIT_ERROR:
                    Log.d(TAG, "handleInitStateError");
                    listener.onInitError();

                    return HANDLED;
                default:
                    return NOT_HANDLED;
            }
        }
    }

    /**
     * Final state of a successful run. MSG_HOME_IDLE passes on the user fetched in the first step.
     */
    final class IdleState extends State {
        @Override
        public void enter() {
            Log.d(TAG, "enter idle state of home activity");
        }

        @Override
        public void exit() {
            Log.d(TAG, "exit idle state of home activity");
        }

        @Override
        public boolean processMessage(Message msg) {
            boolean ret = HANDLED;
            Log.d(TAG, "idleState.processMessage what=" + msg.what);

            switch (msg.what) {
                case MSG_HOME_IDLE:
                    listener.onIdle(user);

                    break;
                default:
                    ret = NOT_HANDLED;
                    break;
            }

            return ret;
        }
    }

    /**
     * Private, so instances come only from makeHomeStateMachine. initState and idleState are added
     * without a parent; the seven step states are added with initState as their parent. The
     * machine begins in initState.
     */
    private HomeStateMachine(String name, onHomeStateListener listener) {
        super(name);
        Log.d(TAG, "Home activity state machine");

        addState(initState);
        addState(idleState);

        addState(getUserInfoState, initState);
        addState(getLocalUserTokenState, initState);
        addState(getServerUserTokenState, initState);
        addState(loginHssState, initState);
        addState(getServerListState, initState);
        addState(initExtraState, initState);
        addState(initErrorState, initState);

        // The listener is stored before start. Every listener call happens later, during message
        // handling or in AsyncTask callbacks.
        this.listener = listener;

        setInitialState(initState);
    }

    /**
     * Builds and starts the machine, which then sits in initState until the caller sends
     * MSG_HOME_INIT.
     */
    public static HomeStateMachine makeHomeStateMachine(onHomeStateListener listener) {
        Log.d(TAG, "make home state machine");
        HomeStateMachine machine = new HomeStateMachine("homeStateMachine",
                listener);
        machine.start();
        Log.d(TAG, "home state machine execute");

        return machine;
    }

    /**
     * Requests the server list from the client service and answers with
     * MSG_HOME_INIT_GET_SERVER_LIST_DONE. The result is true only when at least one server came
     * back, and false for an empty list or an ApiException.
     */
    private void fetchServers() {
        UserManager.getInstance();
        UserManager.getAFClientService().getServers(new ResponseCallback<ServersResponse>() {
            public void success(final ServersResponse result) {
                // Copies the countries into a new list so it can be reordered.
                ArrayList<ServerItem> rockets = new ArrayList<>(result.getCountries());
                if (rockets.size() > 0) {
                    //set US at index 0 in order to be my default selection
                    for (int i = 0; i < rockets.size(); i++) {
                        ServerItem rocketVPNServer = rockets.get(i);
                        if (rocketVPNServer.getCountry().equalsIgnoreCase("us")) {
                            Collections.swap(rockets, 0, i);
                            break;
                        }
                    }

                    // The list is flagged and stored after reordering, so both calls see the
                    // US-first order.
                    VPNManager.initServerFlags(rockets);

                    VPNManager.storeRocketVpnServers(rockets);

                    // Sets a default server only when none is saved, using index 0, which is the
                    // US server whenever one was found.
                    if (UserManager.getLastServer() == null) {
                        UserManager.setLastServer(rockets.get(0));
                    }

                    Message returnMsg = new Message();
                    returnMsg.obj = true;
                    returnMsg.what = MSG_HOME_INIT_GET_SERVER_LIST_DONE;
                    sendMessage(returnMsg);
                } else {
                    Message returnMsg = new Message();
                    returnMsg.obj = false;
                    returnMsg.what = MSG_HOME_INIT_GET_SERVER_LIST_DONE;
                    sendMessage(returnMsg);
                }
            }

            @Override
            public void failure(final ApiException ex) {
                // Any API failure ends the server list step with false, and that leads to the
                // error state.
                Message returnMsg = new Message();
                returnMsg.obj = false;
                returnMsg.what = MSG_HOME_INIT_GET_SERVER_LIST_DONE;
                sendMessage(returnMsg);
            }
        });
    }
}

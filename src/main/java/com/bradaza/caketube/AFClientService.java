/*
 * Builds and wraps a configured VPN API client, then exposes login, purchase, server-list,
 * credential and traffic requests on top of it. newBuilder creates a private instance, and its
 * inner Builder writes settings straight into that instance's fields. build() then runs init,
 * which checks the host and carrier id, sets up token and credential storage, builds the ApiClient
 * and publishes the instance to AFConnectionService.api. Most request methods forward to the
 * client and turn its callbacks into ResponseCallback calls, converting SDK errors through
 * ApiException.wrap; login, getServers and getRemainingTraffic also hold their callback in
 * internalCallbacks until it completes. User settings live in two SharedPreferences files:
 * PREFS_NAME (multi-process) for the screen-off and network-change flags, and KEY_PREFS (private)
 * for the selected server stored as JSON.
 */
package com.bradaza.caketube;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.anchorfree.hydrasdk.api.ApiCallback;
import com.anchorfree.hydrasdk.api.ApiClient;
import com.anchorfree.hydrasdk.api.ApiClientBuilder;
import com.anchorfree.hydrasdk.api.ApiCompletableCallback;
import com.anchorfree.hydrasdk.api.ApiRequest;
import com.anchorfree.hydrasdk.api.AuthMethod;
import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.api.caketube.ConnectionType;
import com.anchorfree.hydrasdk.api.caketube.TokenRepository;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.api.response.User;
import com.google.gson.Gson;
import com.bradaza.caketube.pojo.CredentialsResponse;
import com.bradaza.caketube.pojo.LoginResponse;
import com.bradaza.caketube.pojo.LogoutResponse;
import com.bradaza.caketube.pojo.RemainingTrafficResponse;
import com.bradaza.caketube.pojo.ServerItem;
import com.bradaza.caketube.pojo.ServersResponse;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wrapper on the API client.
 * Entry point for the API.
 *
 */
public class AFClientService {

    public static final int CONNECTION_POLICY_ALWAYS_ON = 0;
    public static final int CONNECTION_POLICY_ALWAYS_ON_WIFI = 1;
    public static final int CONNECTION_POLICY_DISCONNECT = 2;

    /**
     * Keys in the PREFS_NAME file; KEY_SCREENOFF and KEY_DISCONNECTNOWIFI are read and written by
     * the pause and disconnect setters and getters below.
     */
    public static final String KEY_CONNECTION_POLICY = "connectionpolicy";
    public static final String KEY_SCREENOFF = "screenoff";
    static final String KEY_SESSION = "BRADAZA_SESSION_KEY";
    public static final String KEY_DISCONNECTNOWIFI = "disconnectnonwifi";

    public static String AUTH_METHOD_GOOGLE = "google";
    public static String AUTH_METHOD_FACEBOOK = "facebook";
    public static String AUTH_METHOD_TWITTER = "twitter";

    /**
     * PREFS_NAME and KEY_PREFS name two different preference files: the first is opened
     * multi-process for flags, the second privately by prefs() for the chosen server.
     */
    public static final String PREFS_NAME = "com.bradaza.caketube.prefs";
    static final String CHARSET_NAME = "UTF-8";
    static final String KEY_PREFS = "BRADAZA_SHAREDPREFS_KEY";
    /**
     * Null until init calls buildClient, so every method that forwards to the client needs build()
     * to have run first.
     */
    private ApiClient client;
    private TokenRepository tokenRepository;
    private CredentialsStorage credentialsStorage;
    private String host;
    private String carrierId;
    private Application appContext;
    /**
     * Defaults of 2 retries and 15 for the timeout; buildClient does not read them, so they are
     * only held for their getters and setters.
     */
    private int apiConnectionsRetry = 2;
    private int apiTimeout = 15;
    private VPNNotificationProvider notificationProvider;

    // pending callbacks, kept by request id until they complete
    private Map<String, ApiCallback> internalCallbacks = new ConcurrentHashMap<>();
    private boolean provideNotificationTrafficStats = false;
    private boolean debugLogging = false;

    /**
     * Private so that instances come only from newBuilder, which ties the Builder to the instance
     * it fills in.
     */
    private AFClientService() {
    }

    /**
     * Called once per Builder.build; the repositories must be created before buildClient because
     * the client builder takes them as arguments.
     */
    private void init() {
        // TextUtils.isEmpty is true for both null and "", so a missing host or carrier id fails
        // here before any client exists.
        if (TextUtils.isEmpty(host)
                || TextUtils.isEmpty(carrierId)) {
            throw new RuntimeException("AFClientService is not configured properly. hostUrl and carrierId are required parameters.");
        }

        VPNNotificationManager.setProvider(notificationProvider);
        VPNNotificationManager.setProvideTrafficStats(provideNotificationTrafficStats);
        tokenRepository = new AccessTokenRepository(appContext);
        credentialsStorage = new CredentialsStorage(appContext);
        buildClient();

        // With debug logging on, every VPN log item is rendered with the application context and
        // sent to Logger.
        if (debugLogging) {
            VpnStatus.addNotificationsListener(new VpnStatus.LogListener() {
                @Override
                public void newLog(VpnStatus.LogItem logItem) {
                    Logger.d(logItem.getString(appContext));
                }
            });
        }

        Logger.loggable = debugLogging;
    }

    /**
     * Replaces the client with one built from the current host, carrier id, token repository and
     * credential storage; init must have set both repositories, or null is passed to the builder.
     */
    void buildClient() {
        client = new ApiClientBuilder()
                .tokenRepository(tokenRepository)
                .debugLogging(debugLogging)
                .credentialsRepository(credentialsStorage)
                .clientInfo(
                        ClientInfo.newBuilder()
                                .baseUrl(host)
                                .carrierId(carrierId)
                                .build()
                )
                .build();
    }


    ApiClient getClient() {
        return client;
    }

    /**
     * Returns null when the client has no access token (null or empty); otherwise a LoginResponse
     * that carries only that token.
     */
    public LoginResponse getSession() {
        if (TextUtils.isEmpty(client.getAccessToken())) {
            return null;
        }
        LoginResponse loginResponse = new LoginResponse();
        loginResponse.setAccessToken(client.getAccessToken());
        return loginResponse;
    }

    public void destroySession() {
        client.logout();
    }

    /**
     * Method to make purchases
     *
     * @param purchase
     * @param callback
     */
    public void purchase(String purchase, final ResponseCallback<String> callback) {
        // A completed purchase is reported as success with the fixed string "OK"; SDK errors are
        // mapped to the local exception types before reaching the caller.
        client.purchase(purchase, new ApiCompletableCallback() {
            @Override
            public void complete() {
                callback.success("OK");
            }

            @Override
            public void error(com.anchorfree.hydrasdk.exceptions.ApiException e) {
                callback.failure(ApiException.wrap(e));
            }
        });
    }

    /**
     * Method to make purchases
     *
     * @param purchase
     * @param offerId
     * @param callback
     */
    public void purchase(String purchase, String offerId, final ResponseCallback<String> callback) {

        client.purchase(purchase, offerId,
                new ApiCompletableCallback() {
                    @Override
                    public void complete() {
                        callback.success("OK");
                    }

                    @Override
                    public void error(com.anchorfree.hydrasdk.exceptions.ApiException e) {
                        callback.failure(ApiException.wrap(e));
                    }
                });
    }

    /**
     * Deletes a purchase
     * @param purchase
     * @param responseCallback
     */
    public void deletePurchase(String purchase, final ResponseCallback<String> responseCallback) {
        // Same completion mapping as purchase: "OK" on success, ApiException.wrap on error.
        client.deletePurchase(purchase, new ApiCompletableCallback() {

            @Override
            public void complete() {
                responseCallback.success("OK");
            }

            @Override
            public void error(com.anchorfree.hydrasdk.exceptions.ApiException e) {
                responseCallback.failure(ApiException.wrap(e));
            }
        });
    }

    /**
     * Asks the token repository, not the client, whether the stored token is valid.
     */
    public boolean isLoggedIn() {
        return tokenRepository.isValid();
    }

    public Credentials getCredentials() {
        return client.credentials();
    }

    public String getAccessToken() {
        return client.getAccessToken();
    }

    public int getApiConnectionsRetry() {
        return apiConnectionsRetry;
    }

    public int getApiTimeout() {
        return apiTimeout;
    }

    /**
     * Only changes the field; an already built client is not affected.
     */
    public void setApiConnectionsRetry(int apiConnectionsRetry) {
        this.apiConnectionsRetry = apiConnectionsRetry;
    }

    /**
     * Stores the flag to pause VPN when screen goes off
     *
     * @param pause true to pause VPN while the screen is off
     */
    public void setPauseVPNWhenScreenOff(boolean pause) {
        // commit writes synchronously, so the flag is on disk before this returns; multi-process
        // mode lets other processes read the same file.
        appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_MULTI_PROCESS).edit().putBoolean(KEY_SCREENOFF, pause).commit();

    }

    /**
     * Defaults to false when the flag has never been stored.
     */
    public boolean getPauseVPNWhenScreenOff() {
        return appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_MULTI_PROCESS).getBoolean(KEY_SCREENOFF, false);
    }

    public void setDisconnectWhenNetworkChanged(boolean disconnect) {
        // Unlike the screen-off setter, apply writes asynchronously and returns at once.
        appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_MULTI_PROCESS).edit().putBoolean(KEY_DISCONNECTNOWIFI, disconnect).apply();
    }

    public boolean getDisconnectWhenNetworkChanged() {
        return appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_MULTI_PROCESS).getBoolean(KEY_DISCONNECTNOWIFI, false);
    }

    /**
     * The private file that holds the selected server; separate from PREFS_NAME.
     */
    SharedPreferences prefs() {
        return appContext.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A null item removes the entry, so getCountry returns null afterwards; otherwise the item is
     * stored as Gson JSON.
     */
    public void setCountry(ServerItem serverItem) {
        SharedPreferences.Editor editor = prefs().edit();
        Gson gson = new Gson();
        if (serverItem == null) {
            editor.remove("country_key_ng");
        } else {
            editor.putString("country_key_ng", gson.toJson(serverItem));
        }
        editor.apply();
    }

    /**
     * A missing entry reads as "", which gives null rather than an attempt to parse an empty
     * string.
     */
    public ServerItem getCountry() {
        String country = prefs().getString("country_key_ng", "");
        return TextUtils.isEmpty(country) ? null : new Gson().fromJson(country, ServerItem.class);
    }

    /**
     * Passes the SDK callback through unchanged, so errors arrive as SDK exceptions, not wrapped
     * ones.
     */
    public void current(ApiCallback<User> callback) {
        client.current(callback);
    }

    /**
     * Login with token retrieved with login provider
     *
     * @param token
     * @param callback
     */
    public void login(String token, final ResponseCallback<LoginResponse> callback) {
        // Delegates to the three-argument login with a null secret.
        login(token, null, callback);

    }


    /**
     * Login with login provider token and secret. The extra value is ignored.
     *
     * @param token
     * @param secret
     * @param extra
     * @param callback
     */
    @Deprecated
    public void login(String token, String secret, String extra, final ResponseCallback<LoginResponse> callback) {
        // The extra argument is dropped; behaviour matches login(token, secret, callback).
        login(token, secret, callback);
    }

    /**
     * Login with login provider token and secret.
     *
     * @param token
     * @param secret
     * @param cb
     */
    public void login(final String token,
                      final String secret,
                      final ResponseCallback<LoginResponse> cb) {
        // unique identifier to register a callback
        final String requestId = UUID.randomUUID().toString();

        // Forwards the result to cb and then removes itself from internalCallbacks, so the map
        // only holds requests still in flight.
        ApiCallback<User> callback = new ApiCallback<User>() {

            @Override
            public void success(ApiRequest request, User data) {
                Logger.i("Login success: {%s}, {%s}", data.toString(), request.toString());
                cb.success(LoginResponse.wrap(data));
                internalCallbacks.remove(requestId);
            }

            @Override
            public void failure(com.anchorfree.hydrasdk.exceptions.ApiException e) {
                Logger.i("Login failure: {%s}", e.toString());
                cb.failure(ApiException.wrap(e));
                internalCallbacks.remove(requestId);
            }
        };

        // The callback is stored under a fresh random UUID, so concurrent logins never share a
        // key.
        client.login(AuthMethod.custom(token, secret), appContext,
                callback);
        internalCallbacks.put(requestId, callback);
    }

    /**
     * Logout
     *
     * @param callback
     */
    public void logout(ResponseCallback<LogoutResponse> callback) {
        // The callback is optional; when given it gets LogoutResponse.OK() straight after
        // client.logout(), without waiting on any server reply.
        client.logout();
        if (callback != null) {
            callback.success(LogoutResponse.OK());
        }

    }

    /**
     * Retrieve OVPNConfiguration credentials.
     *
     * @param callback
     */
    public void getCredentials(final ResponseCallback<CredentialsResponse> callback) {
        // Uses Protocol.AUTO, which the overload below maps to UDP.
        getCredentials(Protocol.AUTO, callback);
    }

    public void getCredentials(final Protocol protocol, final ResponseCallback<CredentialsResponse> cb) {

        // Only TCP selects TCP; UDP, AUTO and any other value leave the UDP default.
        ConnectionType type = ConnectionType.OPENVPN_UDP;

        if (protocol == Protocol.TCP) {
            type = ConnectionType.OPENVPN_TCP;
        } else if (protocol == Protocol.UDP) {
            type = ConnectionType.OPENVPN_UDP;
        }
        // send request
        ServerItem serverItem = getCountry();
        // With no server chosen through setCountry, a null country is passed to provide.
        String country = serverItem != null ? serverItem.getCountry() : null;
        // This request is not registered in internalCallbacks, and cb may be null, in which case
        // the result is dropped.
        client.provide(country, type, new ApiCallback<Credentials>() {
            @Override
            public void success(ApiRequest request, Credentials data) {
                if (cb != null) {
                    cb.success(CredentialsResponse.wrap(data));
                }
            }

            @Override
            public void failure(com.anchorfree.hydrasdk.exceptions.ApiException e) {
                if (cb != null) {
                    cb.failure(ApiException.wrap(e));
                }
            }
        });
    }

    /**
     * Retrieve servers.
     *
     * @param callback
     */
    public void getServers(Protocol protocol, final ResponseCallback<ServersResponse> callback) {
        // unique identifier to register a callback
        final String requestId = UUID.randomUUID().toString();

        // Same register-then-remove pattern as login; a null callback still lets the entry be
        // removed.
        ApiCallback<List<Country>> apiCallback =
                new ApiCallback<List<Country>>() {
                    @Override
                    public void success(ApiRequest request, List<Country> countries) {
                        if (callback != null) {
                            callback.success(ServersResponse.wrap(countries));
                        }
                        internalCallbacks.remove(requestId);
                    }

                    @Override
                    public void failure(com.anchorfree.hydrasdk.exceptions.ApiException e) {
                        if (callback != null) {
                            callback.failure(ApiException.wrap(e));
                        }
                        internalCallbacks.remove(requestId);
                    }
                };
        // Only TCP changes the type; UDP and AUTO both request UDP servers.
        ConnectionType type = ConnectionType.OPENVPN_UDP;

        if (protocol == Protocol.TCP) {
            type = ConnectionType.OPENVPN_TCP;
        }

        client.countries(type, apiCallback);
        internalCallbacks.put(requestId, apiCallback);
    }

    /**
     * Defaults to UDP servers.
     */
    public void getServers(ResponseCallback<ServersResponse> callback) {
        getServers(Protocol.UDP, callback);
    }

    public void getRemainingTraffic(final ResponseCallback<RemainingTrafficResponse> callback) {
        // unique identifier to register a callback
        final String requestId = UUID.randomUUID().toString();

        // Wraps the SDK traffic result in RemainingTrafficResponse and removes the registered
        // entry on either outcome.
        ApiCallback<RemainingTraffic> apiCallback =
                new ApiCallback<RemainingTraffic>() {
                    @Override
                    public void success(ApiRequest request, RemainingTraffic traffic) {
                        if (callback != null) {
                            callback.success(RemainingTrafficResponse.wrap(traffic));
                        }
                        internalCallbacks.remove(requestId);
                    }

                    @Override
                    public void failure(com.anchorfree.hydrasdk.exceptions.ApiException e) {
                        if (callback != null) {
                            callback.failure(ApiException.wrap(e));
                        }
                        internalCallbacks.remove(requestId);
                    }
                };
        client.remainingTraffic(apiCallback);
        internalCallbacks.put(requestId, apiCallback);
    }

    /**
     * Initialized AFClientService builder.
     *
     * @param application Application instance
     * @return AFClientService builder.
     */
    public static Builder newBuilder(Application application) {
        // The Builder is an inner class bound to this new instance, so its setters change the
        // instance directly.
        AFClientService api = new AFClientService();
        return api.new Builder(application);
    }

    /**
     * Each setter writes one field of the enclosing AFClientService and returns the same Builder
     * for chaining.
     */
    public class Builder {

        public Builder(Application application) {
            appContext = application;
        }

        public Builder setHostUrl(String hostUrl) {
            host = hostUrl;
            return Builder.this;
        }

        public Builder setCarrierId(String id) {
            carrierId = id;
            return Builder.this;
        }

        public Builder setConnectionRetries(int retries) {
            apiConnectionsRetry = retries;
            return Builder.this;
        }

        public Builder setTimeout(int timeout) {
            apiTimeout = timeout;
            return Builder.this;
        }

        public Builder setDebugLogging(boolean debug) {
            debugLogging = debug;
            return Builder.this;
        }

        public Builder setVPNNotificationProvider(VPNNotificationProvider notificationProvider) {
            AFClientService.this.notificationProvider = notificationProvider;
            return Builder.this;
        }

        /**
         * init runs first and may throw, so AFConnectionService.api is set only for a valid
         * configuration; calling build again re-runs init and rebuilds the client.
         */
        public AFClientService build() {
            AFClientService.this.init();
            // set static instance to be used later to start VPN
            AFConnectionService.api = AFClientService.this;
            return AFClientService.this;
        }
    }
}

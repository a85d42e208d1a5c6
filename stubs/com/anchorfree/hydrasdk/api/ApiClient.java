/*
 * Stand-in for the VPN SDK (com.anchorfree.hydrasdk, not served by any registry), written from
 * its callers in com.bradaza.caketube. The API client, working in process with no network: a
 * login with a non-empty token opens a session (its access token goes to the TokenRepository);
 * countries and credentials come from the data file vpn_servers.json on the classpath
 * (stubs/data); remaining traffic is counted from the OpenVPN stand-in's byte counters. Every
 * reply is posted to the main thread, as a network reply would arrive later.
 */
package com.anchorfree.hydrasdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.anchorfree.hydrasdk.api.caketube.ConnectionType;
import com.anchorfree.hydrasdk.api.caketube.CredentialsRepository;
import com.anchorfree.hydrasdk.api.caketube.TokenRepository;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.api.response.User;
import com.anchorfree.hydrasdk.exceptions.ApiException;
import com.anchorfree.hydrasdk.exceptions.RequestException;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import de.blinkt.openvpn.core.VpnStatus;

public class ApiClient {

    static final String DATA_FILE = "/vpn_servers.json";

    /** Sessions by access token; process-wide, as the server keeps them across client rebuilds. */
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();

    private final ClientInfo clientInfo;
    private final TokenRepository tokenRepository;
    private final CredentialsRepository credentialsRepository;
    private final boolean debugLogging;
    private final Handler handler = new Handler(Looper.getMainLooper());

    ApiClient(ClientInfo clientInfo, TokenRepository tokenRepository,
              CredentialsRepository credentialsRepository, boolean debugLogging) {
        this.clientInfo = clientInfo;
        this.tokenRepository = tokenRepository;
        this.credentialsRepository = credentialsRepository;
        this.debugLogging = debugLogging;
    }

    public String getAccessToken() {
        return tokenRepository.getToken();
    }

    public void login(AuthMethod authMethod, Context context, ApiCallback<User> callback) {
        if (TextUtils.isEmpty(authMethod.getToken())) {
            fail(callback, new RequestException("NOT_AUTHORIZED", "empty auth token"));
            return;
        }
        String userId = UUID.nameUUIDFromBytes(
                (authMethod.getSecret() + ":" + authMethod.getToken()).getBytes(StandardCharsets.UTF_8)).toString();
        Session session = new Session(new User(userId, clientInfo.getCarrierId()));
        String accessToken = UUID.randomUUID().toString();
        sessions.put(accessToken, session);
        tokenRepository.store(accessToken);
        credentialsRepository.reset();
        reply(callback, "user/login", session.user);
    }

    public void logout() {
        String accessToken = tokenRepository.getToken();
        if (accessToken != null) {
            sessions.remove(accessToken);
        }
        tokenRepository.clear();
        credentialsRepository.reset();
    }

    public void current(ApiCallback<User> callback) {
        Session session = session(callback);
        if (session != null) {
            reply(callback, "user/current", session.user);
        }
    }

    /** The countries of the data file that have a server port for this connection type. */
    public void countries(ConnectionType type, ApiCallback<List<Country>> callback) {
        if (session(callback) == null) {
            return;
        }
        List<Country> countries = new ArrayList<>();
        for (Data.Server server : data().countries) {
            if (server.port(type) > 0) {
                countries.add(new Country(server.country));
            }
        }
        reply(callback, "user/countries", countries);
    }

    /**
     * Credentials for the country (the first one of the data file when none is given), taken from
     * the credentials repository while still good there, else made anew and stored there.
     */
    public void provide(String country, ConnectionType type, ApiCallback<Credentials> callback) {
        Session session = session(callback);
        if (session == null) {
            return;
        }
        Credentials stored = credentialsRepository.credentials(country, type);
        if (stored != null) {
            reply(callback, "user/provide", stored);
            return;
        }
        credentialsRepository.willLoadFor(country);
        Data data = data();
        Data.Server server = null;
        for (Data.Server s : data.countries) {
            if ((TextUtils.isEmpty(country) || s.country.equalsIgnoreCase(country)) && s.port(type) > 0) {
                server = s;
                break;
            }
        }
        if (server == null) {
            fail(callback, new RequestException("SERVER_UNAVAILABLE", "no server for country " + country));
            return;
        }
        Credentials credentials = new Credentials(server.country, server.ip, server.port(type),
                type == ConnectionType.OPENVPN_TCP ? "tcp" : "udp",
                session.user.getId(), UUID.randomUUID().toString(), data.openvpnCert,
                System.currentTimeMillis() + data.credentialsTtlMinutes * 60_000L);
        credentialsRepository.store(credentials, type);
        reply(callback, "user/provide", credentials);
    }

    public Credentials credentials() {
        return credentialsRepository.credentials();
    }

    /** Used traffic is what the OpenVPN counters show (in + out); a limit of 0 is unlimited. */
    public void remainingTraffic(ApiCallback<RemainingTraffic> callback) {
        Session session = session(callback);
        if (session == null) {
            return;
        }
        long limit = data().trafficLimit;
        long[] counts = VpnStatus.getMlastByteCount();
        long used = counts[0] + counts[1];
        boolean unlimited = limit <= 0;
        reply(callback, "user/remainingTraffic", new RemainingTraffic(session.start, limit, used,
                unlimited ? 0 : Math.max(0, limit - used), unlimited));
    }

    /** Purchases are checked by the store; this stand-in verifies none, so every one is refused. */
    public void purchase(String purchase, ApiCompletableCallback callback) {
        purchase(purchase, null, callback);
    }

    public void purchase(String purchase, String offerId, ApiCompletableCallback callback) {
        if (currentSession() == null) {
            error(callback, new RequestException("NOT_AUTHORIZED", "no session"));
        } else {
            error(callback, new RequestException("INVALID_PURCHASE", "purchase not verified"));
        }
    }

    /** No purchase is ever taken (see purchase), so there is none to delete. */
    public void deletePurchase(String purchase, ApiCompletableCallback callback) {
        if (currentSession() == null) {
            error(callback, new RequestException("NOT_AUTHORIZED", "no session"));
        } else {
            error(callback, new RequestException("NOT_FOUND", "no such purchase"));
        }
    }

    private Session currentSession() {
        String accessToken = getAccessToken();
        return accessToken == null ? null : sessions.get(accessToken);
    }

    /** The session of the stored access token, or null after failing the callback. */
    private Session session(ApiCallback<?> callback) {
        Session session = currentSession();
        if (session == null) {
            fail(callback, new RequestException("NOT_AUTHORIZED", "no session"));
        }
        return session;
    }

    private <T> void reply(final ApiCallback<T> callback, String call, final T data) {
        final ApiRequest request = new ApiRequest(clientInfo.getBaseUrl(), call);
        if (debugLogging) {
            Log.d("ApiClient", "reply to " + request);
        }
        handler.post(() -> callback.success(request, data));
    }

    private void fail(final ApiCallback<?> callback, final ApiException e) {
        handler.post(() -> callback.failure(e));
    }

    private void error(final ApiCompletableCallback callback, final ApiException e) {
        handler.post(() -> callback.error(e));
    }

    private static Data data() {
        InputStream in = ApiClient.class.getResourceAsStream(DATA_FILE);
        if (in == null) {
            throw new IllegalStateException(DATA_FILE + " is not on the classpath");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Data.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Session {
        final User user;
        final long start = System.currentTimeMillis();

        Session(User user) {
            this.user = user;
        }
    }

    /** The data file's layout. */
    private static class Data {
        long trafficLimit;
        long credentialsTtlMinutes;
        String openvpnCert;
        List<Server> countries;

        static class Server {
            String country;
            String ip;
            int udpPort;
            int tcpPort;

            int port(ConnectionType type) {
                return type == ConnectionType.OPENVPN_TCP ? tcpPort : udpPort;
            }
        }
    }
}

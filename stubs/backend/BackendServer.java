/*
 * Stand-in for the RocketVPN server that webservices.UserWS and BillingWS call: a small HTTP
 * server on the JDK's com.sun.net.httpserver, on loopback only, keeping users in memory.
 * Anonymous users are created on first sight; other accounts answer with their password checked;
 * tokens are issued per user; bandwidth is remaining = total - used; products come from
 * stubs/data/products.json; every purchase verification is refused. Only a test's own call
 * (makePremium, setUsedBandwidth) changes an account beyond that.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class BackendServer {

    public static final int PORT = 8765;
    static final long FREE_BANDWIDTH_BYTES = 500L * 1024 * 1024;
    static final int ERROR_WRONG_PASSWORD = -199;
    static final int ERROR_UNKNOWN_USER = 2;
    static final int ERROR_BAD_REQUEST = 3;
    static final int ERROR_PURCHASE_NOT_VERIFIED = 400;

    static final class Account {
        String username;
        String password;
        String token;
        String deviceToken;
        String linkedTo;
        boolean premium;
        long used;
        long created = System.currentTimeMillis();
    }

    private static BackendServer running;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;

    /** Starts the server on loopback at PORT, or returns the one already running. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            BackendServer backend = new BackendServer();
            backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            backend.server.createContext("/", backend::handle);
            backend.server.start();
            running = backend;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** Adds an e-mail account (as a purchase on the real server would). */
    public synchronized void addAccount(String username, String password) {
        Account account = new Account();
        account.username = username;
        account.password = password;
        accounts.put(username, account);
    }

    public synchronized void makePremium(String username) {
        accounts.get(username).premium = true;
    }

    public synchronized void setUsedBandwidth(String username, long bytes) {
        accounts.get(username).used = bytes;
    }

    public synchronized String getDeviceToken(String username) {
        Account account = accounts.get(username);
        return account == null ? null : account.deviceToken;
    }

    public synchronized String getLinkedAccount(String anonUsername) {
        Account account = accounts.get(anonUsername);
        return account == null ? null : account.linkedTo;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        synchronized (this) {
            try {
                body = answer(exchange.getRequestURI().getPath(), readForm(exchange));
            } catch (Refused refused) {
                body = gson.toJson(single("error", single("code", refused.code)));
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body.isEmpty() ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An answer with an error code instead of the data asked for. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code) {
            this.code = code;
        }
    }

    private String answer(String path, Map<String, String> form) throws IOException, Refused {
        switch (path) {
            case "/user": {
                return gson.toJson(userJson(find(form.get("username"), form.get("password"), true)));
            }
            case "/user/token": {
                Account account = find(form.get("username"), form.get("password"), false);
                if (account.token == null) {
                    account.token = UUID.randomUUID().toString();
                }
                return gson.toJson(single("access_token", account.token));
            }
            case "/user/bandwidth": {
                Account account = known(form.get("username"));
                return gson.toJson(single("remaining", FREE_BANDWIDTH_BYTES - account.used));
            }
            case "/user/link": {
                Account anon = known(form.get("anon_username"));
                anon.linkedTo = known(form.get("username")).username;
                return gson.toJson(single("success", true));
            }
            case "/device/token": {
                Account account = find(form.get("username"), form.get("password"), false);
                account.deviceToken = form.get("token");
                return gson.toJson(single("success", true));
            }
            case "/products":
                return readAll(BackendServer.class.getResourceAsStream("/backend/products.json"));
            case "/purchase/verify":
                throw new Refused(ERROR_PURCHASE_NOT_VERIFIED);
            default:
                return "";
        }
    }

    private Account known(String username) throws Refused {
        Account account = accounts.get(username);
        if (account == null) {
            throw new Refused(ERROR_UNKNOWN_USER);
        }
        return account;
    }

    /** The account for these credentials, creating an anonymous one on first sight. */
    private Account find(String username, String password, boolean createAnonymous) throws Refused {
        if (username == null || password == null) {
            throw new Refused(ERROR_BAD_REQUEST);
        }
        if (createAnonymous && username.startsWith("anon_") && !accounts.containsKey(username)) {
            addAccount(username, password);
        }
        Account account = known(username);
        if (!account.password.equals(password)) {
            throw new Refused(ERROR_WRONG_PASSWORD);
        }
        return account;
    }

    private Map<String, Object> userJson(Account account) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        long day = 24L * 60 * 60 * 1000;
        Map<String, Object> bandwidth = new LinkedHashMap<>();
        bandwidth.put("used", account.used);
        bandwidth.put("total", FREE_BANDWIDTH_BYTES);
        bandwidth.put("min", 0);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("username", account.username);
        user.put("accountType", account.premium ? "paid" : "free");
        user.put("subscriptionLength", account.premium ? 30 : 0);
        user.put("subscriptionStart", format.format(new Date(account.created)));
        user.put("subscriptionEnd", format.format(new Date(account.created + (account.premium ? 30 * day : 0))));
        user.put("bandwidth", bandwidth);
        user.put("connections", new String[0]);
        if (account.premium) {
            user.put("subscriptionDaysLeft", 30);
            user.put("subscriptionType", "subscription");
            user.put("subscriptionId", "rocketvpn.subs.month");
        }
        return single("user", user);
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = readAll(exchange.getRequestBody());
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}

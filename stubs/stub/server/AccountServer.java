// Stand-in for the SDK's account server (the sign-in service behind HttpConfig): a small in-memory
// HTTP server on 127.0.0.1 that speaks the SDK's account protocol (the /sdk/... paths), used by tests
// and manual runs.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccountServer {

    private static final int DEFAULT_PORT = 18080;
    private static final int ACTIVITY_COUNT = 3;

    private static class Account {
        String uuid;
        String username;
        String password;
        String email = "";
        int accountType;
        String facebookId = "";
        String googleId = "";
        String deviceId = "";
        boolean banned;
        boolean deletionRequested;
    }

    /** An error answer: {code, msg, data:null}. */
    private static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final JsonObject initConfig = new JsonObject();

    private final Map<String, Account> accounts = new LinkedHashMap<>(); // uuid -> account
    private final Map<String, String> tokens = new HashMap<>();          // login_token -> uuid
    private final Map<String, String> codes = new HashMap<>();           // email -> last verification code
    private final Map<String, int[]> activityStatus = new HashMap<>();   // role_id|server_id -> status of ids 1..3
    private final Map<String, Integer> requestCounts = new HashMap<>();  // path -> calls
    private String lastRoleKey = "|";

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        fillInitConfig();
        server.start();
    }

    public static AccountServer start(int port) {
        try {
            return new AccountServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start account server on port " + port, e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        AccountServer accountServer = start(port);
        System.out.println("account server on " + accountServer.baseUrl());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The live init config the server answers on /sdk/init. */
    public JsonObject initConfig() {
        return initConfig;
    }

    public synchronized String lastCode(String email) {
        return codes.get(email);
    }

    public synchronized void addAccount(String email, String encodedPassword) {
        if (findByEmail(email) != null) {
            throw new IllegalArgumentException("account exists: " + email);
        }
        newEmailAccount(email, encodedPassword);
    }

    public synchronized void ban(String email) {
        Account account = findByEmail(email);
        if (account == null) {
            throw new IllegalArgumentException("no account: " + email);
        }
        account.banned = true;
    }

    public synchronized int requestCount(String path) {
        Integer count = requestCounts.get(path);
        return count == null ? 0 : count;
    }

    private void fillInitConfig() {
        initConfig.addProperty("facebook_switch", 1);
        initConfig.addProperty("tourist_switch", 1);
        initConfig.addProperty("google_switch", 1);
        initConfig.addProperty("register_limit", 3);
        initConfig.addProperty("register_interval", 0);
        initConfig.addProperty("auto_login_cancel", 1);
        initConfig.addProperty("fb_open", 1);
        initConfig.addProperty("services_account", "support@127.0.0.1");
        initConfig.addProperty("debug", "0");
        initConfig.addProperty("official_web_url", baseUrl + "/page/official");
        initConfig.addProperty("official_open", 1);
        initConfig.addProperty("notice_url", "");
        initConfig.addProperty("member_url", baseUrl + "/page/member");
        initConfig.addProperty("fb_activity_url", baseUrl + "/page/fbactivity");
        initConfig.addProperty("version_name", "1.0.0");
        initConfig.addProperty("download_link", "");
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            synchronized (this) {
                requestCounts.merge(path, 1, Integer::sum);
            }
            if (path.startsWith("/page/") && path.length() > "/page/".length()) {
                String name = escape(path.substring("/page/".length()));
                send(exchange, "text/html; charset=utf-8",
                        ("<html><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/download/") && path.length() > "/download/".length()) {
                byte[] apk = new byte[1024];
                for (int i = 0; i < apk.length; i++) {
                    apk[i] = (byte) i;
                }
                send(exchange, "application/vnd.android.package-archive", apk);
            } else {
                JsonObject answer = answer(path, new String(body, StandardCharsets.UTF_8));
                String json;
                synchronized (this) {
                    json = gson.toJson(answer);
                }
                send(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private JsonObject answer(String path, String text) {
        try {
            if (!isKnown(path)) {
                throw new Fail(404, "not found: " + path);
            }
            JsonObject body;
            try {
                JsonElement parsed = JsonParser.parseString(text);
                if (!parsed.isJsonObject()) {
                    throw new Fail(400, "body is not a JSON object");
                }
                body = parsed.getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, "body is not JSON");
            }
            synchronized (this) {
                return ok(dispatch(path, body));
            }
        } catch (Fail f) {
            return result(f.code, f.getMessage(), JsonNull.INSTANCE);
        }
    }

    private static boolean isKnown(String path) {
        switch (path) {
            case "/sdk/init":
            case "/sdk/login":
            case "/sdk/register":
            case "/sdk/sendCode":
            case "/sdk/resetPassword":
            case "/sdk/bindEmail":
            case "/sdk/changePassword":
            case "/sdk/logout":
            case "/sdk/deleteAccount":
            case "/sdk/policy":
            case "/sdk/fb/activities":
            case "/sdk/fb/done":
            case "/sdk/fb/award":
                return true;
            default:
                return false;
        }
    }

    private JsonElement dispatch(String path, JsonObject body) throws Fail {
        switch (path) {
            case "/sdk/init":
                return initConfig;
            case "/sdk/login":
                return login(body);
            case "/sdk/register":
                return register(body);
            case "/sdk/sendCode":
                return sendCode(body);
            case "/sdk/resetPassword":
                return resetPassword(body);
            case "/sdk/bindEmail":
                return bindEmail(body);
            case "/sdk/changePassword":
                return changePassword(body);
            case "/sdk/logout":
                return logout(body);
            case "/sdk/deleteAccount":
                return deleteAccount(body);
            case "/sdk/policy":
                JsonObject policy = new JsonObject();
                policy.addProperty("url", baseUrl + "/page/policy");
                return policy;
            case "/sdk/fb/activities":
                return fbActivities(body);
            case "/sdk/fb/done":
                return fbDone(body);
            default: // "/sdk/fb/award"
                return fbAward(body);
        }
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        result.add("data", data);
        return result;
    }

    private static JsonObject ok(JsonElement data) {
        return result(200, "success", data == null ? JsonNull.INSTANCE : data);
    }

    private static String str(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    // ---- accounts ----

    private String randomString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }

    private Account newAccount(int type, String username) {
        Account account = new Account();
        account.uuid = UUID.randomUUID().toString().replace("-", "");
        account.accountType = type;
        account.username = username;
        account.password = "";
        accounts.put(account.uuid, account);
        return account;
    }

    private Account newEmailAccount(String email, String password) {
        Account account = newAccount(1, email);
        account.email = email;
        account.password = password;
        return account;
    }

    private Account findByEmail(String email) {
        for (Account account : accounts.values()) {
            if (!email.isEmpty() && email.equals(account.email)) {
                return account;
            }
        }
        return null;
    }

    private Account findByUsername(String username) {
        for (Account account : accounts.values()) {
            if (!username.isEmpty() && username.equals(account.username)) {
                return account;
            }
        }
        return null;
    }

    private Account accountOfToken(JsonObject body) throws Fail {
        String uuid = tokens.get(str(body, "login_token"));
        Account account = uuid == null ? null : accounts.get(uuid);
        if (account == null) {
            throw new Fail(10005, "invalid login token");
        }
        return account;
    }

    /** Issues a new token and answers the LoginBean. */
    private JsonObject loginBean(Account account) throws Fail {
        if (account.banned) {
            throw new Fail(300041, "account banned");
        }
        String token = randomString();
        tokens.put(token, account.uuid);
        JsonObject bean = new JsonObject();
        bean.addProperty("uuid", account.uuid);
        bean.addProperty("username", account.username);
        bean.addProperty("login_token", token);
        bean.addProperty("login_code", randomString());
        bean.addProperty("account_type", account.accountType);
        bean.addProperty("bind_email", account.email);
        return bean;
    }

    private JsonObject login(JsonObject body) throws Fail {
        String type = str(body, "login_type");
        switch (type) {
            case "login": {
                Account account = findByUsername(str(body, "username"));
                if (account == null) {
                    throw new Fail(10001, "account does not exist");
                }
                if (!account.password.equals(str(body, "password"))) {
                    throw new Fail(10002, "wrong password");
                }
                return loginBean(account);
            }
            case "tourist": {
                String deviceId = str(body, "device_id");
                for (Account account : accounts.values()) {
                    if (account.accountType == 2 && account.deviceId.equals(deviceId)) {
                        return loginBean(account);
                    }
                }
                Account guest = newAccount(2, "");
                guest.username = "guest_" + guest.uuid.substring(0, 8);
                guest.deviceId = deviceId;
                return loginBean(guest);
            }
            case "facebook": {
                String id = str(body, "facebook_id");
                if (str(body, "facebook_token").isEmpty() || id.isEmpty()) {
                    throw new Fail(10006, "bad facebook token");
                }
                for (Account account : accounts.values()) {
                    if (account.facebookId.equals(id)) {
                        return loginBean(account);
                    }
                }
                Account account = newAccount(3, "fb_" + id);
                account.facebookId = id;
                return loginBean(account);
            }
            case "google": {
                String id = str(body, "google_id");
                if (str(body, "auth_token").isEmpty() || id.isEmpty()) {
                    throw new Fail(10006, "bad google token");
                }
                for (Account account : accounts.values()) {
                    if (account.googleId.equals(id)) {
                        return loginBean(account);
                    }
                }
                Account account = newAccount(4, "google_" + id);
                account.googleId = id;
                return loginBean(account);
            }
            default:
                throw new Fail(400, "unknown login_type: " + type);
        }
    }

    private JsonObject register(JsonObject body) throws Fail {
        String email = str(body, "username");
        String password = str(body, "password");
        if (email.isEmpty() || password.isEmpty()) {
            throw new Fail(400, "username and password required");
        }
        if (findByEmail(email) != null || findByUsername(email) != null) {
            throw new Fail(10003, "email already registered");
        }
        return loginBean(newEmailAccount(email, password));
    }

    private JsonElement sendCode(JsonObject body) throws Fail {
        String email = str(body, "email");
        String type = str(body, "type");
        if (email.isEmpty()) {
            throw new Fail(400, "email required");
        }
        if ("1".equals(type)) {
            if (findByEmail(email) == null) {
                throw new Fail(10001, "account does not exist");
            }
        } else if ("2".equals(type)) {
            if (findByEmail(email) != null) {
                throw new Fail(10003, "email already registered");
            }
        } else {
            throw new Fail(400, "unknown type: " + type);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email, code);
        System.out.println("MAIL to " + email + ": verification code " + code);
        System.out.flush();
        return null;
    }

    private void checkCode(String email, String code) throws Fail {
        if (code.isEmpty() || !code.equals(codes.get(email))) {
            throw new Fail(10004, "wrong verification code");
        }
    }

    private JsonElement resetPassword(JsonObject body) throws Fail {
        String email = str(body, "username");
        Account account = findByEmail(email);
        if (account == null) {
            throw new Fail(10001, "account does not exist");
        }
        checkCode(email, str(body, "verify_code"));
        account.password = str(body, "password");
        return null;
    }

    private JsonElement bindEmail(JsonObject body) throws Fail {
        String email = str(body, "email");
        Account account = accounts.get(str(body, "uuid"));
        if (account == null) {
            throw new Fail(10001, "account does not exist");
        }
        checkCode(email, str(body, "code"));
        Account owner = findByEmail(email);
        if (owner == null) {
            owner = findByUsername(email);
        }
        if (owner != null && owner != account) {
            throw new Fail(10003, "email already registered");
        }
        account.email = email;
        account.username = email;
        account.password = str(body, "password");
        return null;
    }

    private JsonElement changePassword(JsonObject body) throws Fail {
        Account account = accountOfToken(body);
        if (!account.password.equals(str(body, "old_password"))) {
            throw new Fail(10002, "wrong password");
        }
        account.password = str(body, "new_password");
        return null;
    }

    private JsonElement logout(JsonObject body) throws Fail {
        accountOfToken(body);
        tokens.remove(str(body, "login_token"));
        return null;
    }

    private JsonElement deleteAccount(JsonObject body) throws Fail {
        Account account = accountOfToken(body);
        if (!account.deletionRequested) {
            account.deletionRequested = true;
            return null;
        }
        accounts.remove(account.uuid);
        for (Iterator<String> it = tokens.values().iterator(); it.hasNext(); ) {
            if (it.next().equals(account.uuid)) {
                it.remove();
            }
        }
        throw new Fail(70025, "account deleted");
    }

    // ---- Facebook activities ----

    /** Status of the role named in the body, or of the role that last listed its activities. */
    private int[] statusOf(JsonObject body) {
        String key = body.has("role_id") ? str(body, "role_id") + "|" + str(body, "server_id") : lastRoleKey;
        return activityStatus.computeIfAbsent(key, k -> new int[ACTIVITY_COUNT]);
    }

    private JsonArray activities(int[] status) {
        JsonArray list = new JsonArray();
        for (int id = 1; id <= ACTIVITY_COUNT; id++) {
            JsonObject activity = new JsonObject();
            activity.addProperty("id", id);
            activity.addProperty("type", String.valueOf(id));
            activity.addProperty("status", status[id - 1]);
            activity.addProperty("pageId", "1000");
            activity.addProperty("url", baseUrl + "/page/fb" + id);
            list.add(activity);
        }
        return list;
    }

    private static int activityId(JsonObject body) throws Fail {
        try {
            int id = Integer.parseInt(str(body, "activity_id"));
            if (id >= 1 && id <= ACTIVITY_COUNT) {
                return id;
            }
        } catch (NumberFormatException ignored) {
            // falls through to the error
        }
        throw new Fail(10007, "unknown activity");
    }

    private JsonArray fbActivities(JsonObject body) {
        lastRoleKey = str(body, "role_id") + "|" + str(body, "server_id");
        return activities(statusOf(body));
    }

    private JsonArray fbDone(JsonObject body) throws Fail {
        int id = activityId(body);
        int[] status = statusOf(body);
        if (status[id - 1] == 0) {
            status[id - 1] = 1;
        }
        return activities(status);
    }

    private JsonElement fbAward(JsonObject body) throws Fail {
        int id = activityId(body);
        int[] status = statusOf(body);
        if (status[id - 1] != 1) {
            throw new Fail(10008, status[id - 1] == 2 ? "already awarded" : "activity not done");
        }
        status[id - 1] = 2;
        return null;
    }
}

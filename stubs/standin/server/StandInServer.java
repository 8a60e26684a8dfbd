/*
 * Stands in for the game's REST server (UserApi, LanravoApi, OAuthApi and PaymentApi). An in-memory
 * HTTP server on loopback port 80, for tests and the start example; fixed data comes from data.json.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in game server: every endpoint the app declares, answered from in-memory state. */
public class StandInServer {

    public static final int PORT = 80;
    private static final long TOKEN_SECONDS = 3600;
    private static StandInServer sInstance;
    /** Billing answers unpaid: entry purchases are refused unless a test sets this. */
    public static volatile boolean sPaid;

    private final HttpServer mHttp;
    private final JsonObject mData;
    private final Random mRandom = new Random();

    private int mNextId;
    private Map<String, UserRec> mUsers;
    private Map<String, String[]> mAccessTokens;      // token -> {userId, expiry millis}
    private Map<String, String> mRefreshTokens;       // token -> userId
    private Map<String, JsonObject> mMatches;         // id -> stored match (players hold userId)
    private Map<String, String> mCancelledMatches;    // id -> "CANCELED"
    private Map<String, String> mPasswordResets;      // username -> email_or_username sent
    private JsonArray mAddedCategories;               // tournament categories after data.json's
    private Map<String, Integer> mCalls;              // "GET /v1/user" -> times taken

    /** A user with what only the server knows about it. */
    private static class UserRec {
        JsonObject user;
        String password;
        boolean disabled;
        boolean verificationSent;
        boolean emailOptIn;
        JsonObject personal = new JsonObject();
        JsonArray trophies = new JsonArray();
        List<JsonObject> transactions = new ArrayList<>();
        List<JsonObject> withdrawals = new ArrayList<>();
        List<JsonObject> tickets = new ArrayList<>();
        Map<String, JsonObject> pushTokens = new LinkedHashMap<>();
        Map<String, JsonObject> subscriptions = new LinkedHashMap<>();
        Map<String, Integer> liveEntries = new HashMap<>();
        Map<String, JsonObject> shoutouts = new LinkedHashMap<>();
        Map<String, String> joins = new HashMap<>();     // transactionId -> match id
        Map<String, String> payments = new HashMap<>();  // transactionId -> transaction id
        List<JsonObject> heartbeats = new ArrayList<>();
        List<JsonObject> incentives = new ArrayList<>();
        String lastCheckin;
    }

    /** An answer with a status other than 200. */
    private static class Fail extends RuntimeException {
        final int status;
        final String name;
        String param;

        Fail(int aStatus, String aName, String aMessage) {
            super(aMessage);
            status = aStatus;
            name = aName;
        }

        /** An error about one field of the request, named as the app reads it in `param`. */
        Fail(int aStatus, String aName, String aMessage, String aParam) {
            this(aStatus, aName, aMessage);
            param = aParam;
        }
    }

    /** One request as the handlers see it. */
    private static class Req {
        String method;
        String path;
        String host;
        Map<String, String> query = new HashMap<>();
        HttpExchange exchange;
        byte[] body;
        String[] groups;

        String header(String aName) {
            return exchange.getRequestHeaders().getFirst(aName);
        }

        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return new JsonObject();
            }
            JsonElement element = new JsonParser().parse(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        Map<String, String> form() {
            return parseQuery(new String(body, StandardCharsets.UTF_8));
        }

        String base() {
            return "http://" + host;
        }
    }

    private interface Handler {
        Object handle(Req aReq);
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String aMethod, String aPath, Handler aHandler) {
            method = aMethod;
            pattern = Pattern.compile(aPath.replaceAll("\\{[a-z_]+\\}", "([^/]+)"));
            handler = aHandler;
        }
    }

    private final List<Route> mRoutes = new ArrayList<>();

    private StandInServer() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
            mData = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        routes();
        reset();
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        mHttp.setExecutor(Executors.newCachedThreadPool());
        mHttp.createContext("/", this::serve);
        mHttp.start();
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized StandInServer start() {
        if (sInstance == null) {
            try {
                sInstance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("Stand-in server could not start on port " + PORT, e);
            }
        }
        return sInstance;
    }

    /** Forgets every user, token, match and request. */
    public synchronized void reset() {
        mNextId = 1;
        mUsers = new LinkedHashMap<>();
        mAccessTokens = new HashMap<>();
        mRefreshTokens = new HashMap<>();
        mMatches = new LinkedHashMap<>();
        mCancelledMatches = new HashMap<>();
        mPasswordResets = new LinkedHashMap<>();
        mAddedCategories = new JsonArray();
        mCalls = new HashMap<>();
    }

    // ----- helpers for tests ---------------------------------------------------------------------

    /** Creates a user as OAuthApi.createUser does; returns its id. */
    public synchronized String createUser(String aUsername, String aPassword) {
        return createUser(aUsername, aPassword, null).user.get("id").getAsString();
    }

    /** Adds a tournament category after those of data.json, until the next reset. */
    public synchronized void addCategory(String aType, String aName, String... aTournamentIds) {
        JsonObject category = new JsonObject();
        category.addProperty("type", aType);
        category.addProperty("name", aName);
        JsonArray ids = new JsonArray();
        for (String id : aTournamentIds) {
            ids.add(new JsonPrimitive(id));
        }
        category.add("tournamentIds", ids);
        mAddedCategories.add(category);
    }

    /** Makes every access token of the user expired, so its next call is answered 401. */
    public synchronized void expireAccessToken(String aUsername) {
        String id = userByName(aUsername).user.get("id").getAsString();
        for (String[] token : mAccessTokens.values()) {
            if (token[0].equals(id)) {
                token[1] = "0";
            }
        }
    }

    /** Flags the user disabled: its calls are answered 403 PERMISSION_DENIED until reset() or enableUser(). */
    public synchronized void disableUser(String aUsername) {
        userByName(aUsername).disabled = true;
    }

    /** Lifts disableUser: the user's calls are answered again. */
    public synchronized void enableUser(String aUsername) {
        userByName(aUsername).disabled = false;
    }

    /** Sets the user's cash, bonus and Z balances (a deposit transaction records the change). */
    public synchronized void setBalance(String aUsername, double aCash, double aBonus, int aZ) {
        UserRec rec = userByName(aUsername);
        rec.user.addProperty("bonusBalance", aBonus);
        record(rec, "DEPOSIT", "DEPOSIT", null, "Deposit", aCash - rec.user.get("cashBalance").getAsDouble(),
                aZ - rec.user.get("zBalance").getAsInt(), 0);
    }

    /**
     * Finishes every player but the match's first with the score; a match still waiting for an
     * opponent gets one (user "rival").
     */
    public synchronized void finishOpponent(String aMatchId, double aScore) {
        JsonObject match = mMatches.get(aMatchId);
        JsonArray players = match.getAsJsonArray("players");
        JsonObject tournament = tournament(match.get("tournamentId").getAsString());
        if (players.size() < tournament.get("playerCount").getAsInt()) {
            UserRec rival = mUsers.values().stream()
                    .filter(r -> "rival".equals(r.user.get("username").getAsString())).findFirst()
                    .orElseGet(() -> createUser("rival", "rival-password", null));
            players.add(newPlayer(rival, "STARTED"));
        }
        String firstUser = players.get(0).getAsJsonObject().get("userId").getAsString();
        for (JsonElement element : players) {
            JsonObject player = element.getAsJsonObject();
            if (!player.get("userId").getAsString().equals(firstUser)) {
                player.addProperty("state", "FINISHED");
                player.addProperty("score", aScore);
                player.addProperty("bestScore", aScore);
            }
        }
        completeIfDone(match);
    }

    /** Completes the email verification the user asked for; false when none was sent. */
    public synchronized boolean verifyEmail(String aUsername) {
        UserRec rec = userByName(aUsername);
        if (rec.verificationSent) {
            rec.user.addProperty("emailVerified", true);
        }
        return rec.verificationSent;
    }

    /** Completes the trophy's goal, so the user can claim it. */
    public synchronized void awardTrophy(String aUsername, String aTrophyId) {
        for (JsonElement trophy : userByName(aUsername).trophies) {
            if (trophy.getAsJsonObject().get("id").getAsString().equals(aTrophyId)) {
                trophy.getAsJsonObject().add("progress", trophy.getAsJsonObject().get("goal"));
                trophy.getAsJsonObject().addProperty("state", "AWARDED");
            }
        }
    }

    /** The user as the server holds it (balances, email, ...), as JSON text; null when unknown. */
    public synchronized String user(String aUsername) {
        UserRec rec = findByName(aUsername);
        return rec == null ? null : rec.user.toString();
    }

    /** When the user last checked in, or null. */
    public synchronized String lastCheckin(String aUsername) {
        return userByName(aUsername).lastCheckin;
    }

    /** The support tickets the user has sent, as a JSON array text. */
    public synchronized String supportTickets(String aUsername) {
        return toArray(userByName(aUsername).tickets).toString();
    }

    /** The ids of the user's matches, oldest first. */
    public synchronized List<String> matchIds(String aUsername) {
        String id = userByName(aUsername).user.get("id").getAsString();
        List<String> ids = new ArrayList<>();
        for (JsonObject match : mMatches.values()) {
            if (playerOf(match, id) != null) {
                ids.add(match.get("id").getAsString());
            }
        }
        return ids;
    }

    /** The ids of the live events the user is subscribed to. */
    public synchronized List<String> subscriptions(String aUsername) {
        return new ArrayList<>(userByName(aUsername).subscriptions.keySet());
    }

    /** How often a request, e.g. "GET /v1/user", was taken since reset(). */
    public synchronized int calls(String aRequest) {
        return mCalls.getOrDefault(aRequest, 0);
    }

    /** The email_or_username values sent to the password reset, in order. */
    public synchronized List<String> passwordResets() {
        return new ArrayList<>(mPasswordResets.values());
    }

    // ----- routes --------------------------------------------------------------------------------

    private void routes() {
        // OAuthApi (Basic auth)
        route("POST", "/v1/users", r -> { basic(r); return createUserFromBody(r.json()); });
        route("POST", "/v1/oauth/token", r -> { basic(r); return token(r.form()); });
        route("POST", "/v1/password_resets", r -> { basic(r); return resetPassword(r.json()); });

        // UserApi
        route("GET", "/v1/user", r -> bearer(r).user);
        route("GET", "/v1/avatars/{id}", r -> avatar(r));
        route("GET", "/v1/images/{name}", r -> image(r.groups[0]));
        route("POST", "/v1/users/{id}/avatar", r -> setAvatar(r, self(r)));
        route("GET", "/v1/users/{id}", r -> self(r).user);
        route("PATCH", "/v1/users/{id}", r -> updateUser(self(r), r.json()));
        route("POST", "/v1/users/{id}/notification_tokens", r -> addPushToken(self(r), r.json()));
        route("DELETE", "/v1/users/{id}/notification_tokens/{token}", r -> remove(self(r).pushTokens, r.groups[1]));
        route("POST", "/v1/users/{id}/email/verification_tokens", r -> sendVerification(self(r)));
        route("GET", "/v1/users/{id}/withdrawal_requests", r -> toArray(self(r).withdrawals));
        route("DELETE", "/v1/users/{id}/withdrawal_requests/{wid}", r -> cancelWithdrawal(self(r), r.groups[1]));
        route("POST", "/v1/users/{id}/matches", r -> joinMatch(self(r), r.query.get("transactionId"), r.json(), r));
        route("GET", "/v1/users/{id}/matches", r -> matches(self(r)));
        route("GET", "/v1/users/{id}/matches/{match}", r -> getMatch(self(r), r.groups[1], r.query));
        route("DELETE", "/v1/users/{id}/matches/{match}", r -> declineMatch(self(r), r.groups[1]));
        route("POST", "/v1/users/{id}/matches/{match}/players", r -> acceptMatch(self(r), r.groups[1]));
        route("PATCH", "/v1/users/{id}/matches/{match}/players/{player}",
                r -> updateScore(self(r), r.groups[1], r.groups[2], r.query.get("transactionId"), r.json()));
        route("POST", "/v1/users/{id}/matches/{match}/players/{player}/heartbeats",
                r -> heartbeat(self(r), r.groups[1], r.groups[2], r.json()));
        route("GET", "/v1/users/{id}/trophies", r -> self(r).trophies);
        route("PATCH", "/v1/users/{id}/trophies/{trophy}", r -> claimTrophy(self(r), r.groups[1]));
        route("GET", "/v1/users/{id}/shoutouts", r -> shoutouts(self(r)));
        route("PATCH", "/v1/users/{id}/shoutouts/{shoutout}", r -> updateShoutout(self(r), r.groups[1], r.json()));
        route("GET", "/v1/users/{id}/friend_invitation", r -> friendInvitation(self(r)));
        route("POST", "/v1/users/{id}/support_tickets", r -> supportTicket(self(r), r.json()));
        route("GET", "/v1/users/{id}/transactions", r -> transactions(self(r), r.query));
        route("GET", "/v1/users/{id}/personal", r -> self(r).personal);
        route("PATCH", "/v1/users/{id}/personal", r -> updatePersonal(self(r), r.json()));
        route("GET", "/v1/transaction_categories", r -> mData.get("transactionCategories"));
        route("GET", "/v1/users/{id}/profile", r -> profile(self(r)));
        route("POST", "/v1/users/{id}/incentives/download_tokens", r -> incentive(self(r), r.json()));
        route("POST", "/v1/users/{id}/checkin", r -> checkin(self(r)));

        // LanravoApi
        route("GET", "/v1/replay_settings", r -> mData.get("replaySettings"));
        route("GET", "/v1/settings", r -> mData.get("settings"));
        route("GET", "/v1/tournaments/{id}", r -> tournamentFor(tournament(r.groups[0]), optionalBearer(r)));
        route("GET", "/v1/tournament_categories", r -> categories(optionalBearer(r)));
        route("GET", "/v1/tournaments", r -> tournamentsByCode(r.query.get("match_code"), optionalBearer(r)));
        route("POST", "/v1/tournaments/{id}/subscriptions", r -> subscribe(bearer(r), r.groups[0], true));
        route("DELETE", "/v1/tournaments/{id}/subscriptions", r -> subscribe(bearer(r), r.groups[0], false));
        route("POST", "/v1/users/{id}/tournaments/{tournament}/entries",
                r -> purchaseEntries(self(r), r.groups[1], r.query.get("transactionId"), r.json()));
        route("GET", "/v1/leaderboard", r -> leaderboard());
        route("GET", "/v1/store", r -> mData.get("store"));
        route("GET", "/v1/support", r -> supportInfo(r));
        route("GET", "/v1/help/categories", r -> helpCategories());
        route("GET", "/v1/help/categories/{id}", r -> helpEntries(r.groups[0]));
        route("GET", "/v1/ad_units", r -> adUnits(r.query.get("match")));

        // PaymentApi (host payment.localhost)
        route("POST", "/v1/users/{id}/transactions", r -> payment(self(r), r.query.get("transactionId"), r.json()));
    }

    private void route(String aMethod, String aPath, Handler aHandler) {
        mRoutes.add(new Route(aMethod, aPath, aHandler));
    }

    private void serve(HttpExchange aExchange) throws IOException {
        int status = 200;
        String body;
        try {
            Req req = new Req();
            req.exchange = aExchange;
            req.method = aExchange.getRequestMethod();
            req.path = aExchange.getRequestURI().getRawPath();
            req.host = aExchange.getRequestHeaders().getFirst("Host");
            if (aExchange.getRequestURI().getRawQuery() != null) {
                req.query = parseQuery(aExchange.getRequestURI().getRawQuery());
            }
            req.body = readAll(aExchange.getRequestBody());
            Object result = dispatch(req);
            if (result instanceof byte[]) {
                aExchange.getResponseHeaders().set("Content-Type", "image/png");
                send(aExchange, 200, (byte[]) result);
                return;
            }
            body = result == null ? "" : result.toString();
            status = result == null ? 204 : 200;
        } catch (Fail f) {
            status = f.status;
            JsonObject error = new JsonObject();
            error.addProperty("name", f.name);
            error.addProperty("param", f.param);
            error.addProperty("message", f.getMessage());
            JsonArray errors = new JsonArray();
            errors.add(error);
            body = errors.toString();
        } catch (RuntimeException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("name", "BAD_REQUEST");
            error.addProperty("message", String.valueOf(e));
            JsonArray errors = new JsonArray();
            errors.add(error);
            body = errors.toString();
        }
        aExchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(aExchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private Object dispatch(Req aReq) {
        boolean pathKnown = false;
        for (Route route : mRoutes) {
            Matcher m = route.pattern.matcher(aReq.path);
            if (m.matches()) {
                pathKnown = true;
                if (route.method.equals(aReq.method)) {
                    aReq.groups = new String[m.groupCount()];
                    for (int i = 0; i < m.groupCount(); i++) {
                        aReq.groups[i] = decode(m.group(i + 1));
                    }
                    synchronized (this) {
                        mCalls.merge(aReq.method + " " + aReq.path, 1, Integer::sum);
                        Object result = route.handler.handle(aReq);
                        // Copied under the lock, so later changes to the state don't reach the answer.
                        return result instanceof JsonElement ? ((JsonElement) result).toString() : result;
                    }
                }
            }
        }
        throw pathKnown ? new Fail(405, "METHOD_NOT_ALLOWED", aReq.method + " " + aReq.path)
                : new Fail(404, "NOT_FOUND", aReq.path);
    }

    private static void send(HttpExchange aExchange, int aStatus, byte[] aBody) throws IOException {
        aExchange.sendResponseHeaders(aStatus, aStatus == 204 ? -1 : aBody.length);
        try (OutputStream out = aExchange.getResponseBody()) {
            if (aStatus != 204) {
                out.write(aBody);
            }
        }
    }

    // ----- authentication ------------------------------------------------------------------------

    private void basic(Req aReq) {
        String auth = aReq.header("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            throw new Fail(401, "UNAUTHORIZED", "Basic authorization required.");
        }
        String creds = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        if (!creds.endsWith(":") || creds.length() < 2) {
            throw new Fail(401, "UNAUTHORIZED", "Unknown game.");
        }
    }

    private UserRec optionalBearer(Req aReq) {
        String auth = aReq.header("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? bearer(aReq) : null;
    }

    private UserRec bearer(Req aReq) {
        String auth = aReq.header("Authorization");
        String[] token = auth == null || !auth.startsWith("Bearer ") ? null : mAccessTokens.get(auth.substring(7).trim());
        if (token == null) {
            throw new Fail(401, "UNAUTHORIZED", "A valid access token is required.");
        }
        if (Long.parseLong(token[1]) < System.currentTimeMillis()) {
            throw new Fail(401, "TOKEN_EXPIRED", "The access token has expired.");
        }
        UserRec rec = mUsers.get(token[0]);
        checkEnabled(rec);
        return rec;
    }

    private static void checkEnabled(UserRec aRec) {
        if (aRec.disabled) {
            throw new Fail(403, "PERMISSION_DENIED", "This account has been disabled.");
        }
    }

    /** The user of a /v1/users/{id}/... path, which must be the token's user. */
    private UserRec self(Req aReq) {
        UserRec rec = bearer(aReq);
        if (!rec.user.get("id").getAsString().equals(aReq.groups[0])) {
            throw new Fail(403, "FORBIDDEN", "Not your account.");
        }
        return rec;
    }

    // ----- users and tokens ----------------------------------------------------------------------

    private JsonObject createUserFromBody(JsonObject aBody) {
        String password = str(aBody, "password");
        if (password == null || password.isEmpty()) {
            throw new Fail(400, "PASSWORD_REQUIRED", "A password is required.");
        }
        return createUser(str(aBody, "username"), password, str(aBody, "email")).user;
    }

    private UserRec createUser(String aUsername, String aPassword, String aEmail) {
        String id = "u" + nextId();
        String username = aUsername != null ? aUsername : "player" + id.substring(1);
        if (findByName(username) != null) {
            throw new Fail(400, "USERNAME_TAKEN", "That username is already taken.");
        }
        JsonObject defaults = mData.getAsJsonObject("newUser");
        UserRec rec = new UserRec();
        rec.password = aPassword;
        rec.user = new JsonObject();
        rec.user.addProperty("id", id);
        rec.user.addProperty("username", username);
        if (aEmail != null) {
            rec.user.addProperty("email", aEmail);
        }
        rec.user.addProperty("emailVerified", false);
        rec.user.addProperty("avatarUrl", defaults.get("avatarUrl").getAsString());
        rec.user.addProperty("cashBalance", 0.0);
        rec.user.addProperty("bonusBalance", 0.0);
        rec.user.addProperty("zBalance", 0);
        JsonObject ticketz = new JsonObject();
        ticketz.addProperty("balance", 0);
        rec.user.add("ticketzInfo", ticketz);
        rec.user.addProperty("canUpdateUsername", true);
        for (JsonElement trophy : mData.getAsJsonArray("trophies")) {
            JsonObject copy = copy(trophy.getAsJsonObject());
            copy.remove("counts");
            copy.addProperty("state", "IN_PROGRESS");
            copy.addProperty("progress", 0);
            rec.trophies.add(copy);
        }
        for (JsonElement shoutout : mData.getAsJsonArray("shoutouts")) {
            JsonObject copy = copy(shoutout.getAsJsonObject());
            rec.shoutouts.put(copy.get("id").getAsString(), copy);
        }
        mUsers.put(id, rec);
        record(rec, "BONUS", "BONUS", null, "Welcome bonus",
                defaults.get("cashBalance").getAsDouble(), defaults.get("zBalance").getAsInt(),
                defaults.get("ticketz").getAsInt());
        return rec;
    }

    private JsonObject token(Map<String, String> aForm) {
        UserRec rec;
        String grantType = aForm.get("grant_type");
        if ("password".equals(grantType)) {
            rec = findByName(aForm.get("username"));
            if (rec == null || !rec.password.equals(aForm.get("password"))) {
                throw new Fail(400, "INVALID_GRANT", "Wrong username or password.");
            }
        } else if ("refresh_token".equals(grantType)) {
            String userId = mRefreshTokens.remove(aForm.get("refresh_token"));
            if (userId == null) {
                throw new Fail(400, "INVALID_GRANT", "Unknown refresh token.");
            }
            rec = mUsers.get(userId);
        } else {
            throw new Fail(400, "UNSUPPORTED_GRANT_TYPE", "Unsupported grant type.");
        }
        checkEnabled(rec);
        String userId = rec.user.get("id").getAsString();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        mAccessTokens.put(access, new String[]{userId, String.valueOf(System.currentTimeMillis() + TOKEN_SECONDS * 1000)});
        mRefreshTokens.put(refresh, userId);
        JsonObject grant = new JsonObject();
        grant.addProperty("access_token", access);
        grant.addProperty("refresh_token", refresh);
        grant.addProperty("expires_in", TOKEN_SECONDS);
        grant.addProperty("token_type", "Bearer");
        return grant;
    }

    private Object resetPassword(JsonObject aBody) {
        String key = str(aBody, "email_or_username");
        UserRec rec = findByName(key);
        if (rec == null) {
            throw new Fail(404, "NOT_FOUND", "No account has that username or email.");
        }
        mPasswordResets.put(rec.user.get("username").getAsString() + "#" + mPasswordResets.size(), key);
        return null;
    }

    private JsonObject updateUser(UserRec aRec, JsonObject aPatch) {
        String username = str(aPatch, "username");
        if (username != null && !username.equals(aRec.user.get("username").getAsString())) {
            // The username can be changed once.
            if (!aRec.user.get("canUpdateUsername").getAsBoolean()) {
                throw new Fail(400, "USERNAME_LOCKED", "Your username can only be changed once.", "username");
            }
            if (findByName(username) != null) {
                throw new Fail(400, "USERNAME_TAKEN", "That username is already taken.");
            }
            aRec.user.addProperty("username", username);
            aRec.user.addProperty("canUpdateUsername", false);
        }
        String password = str(aPatch, "password");
        if (password != null) {
            String old = str(aPatch, "old_password");
            if (old != null && !old.equals(aRec.password)) {
                throw new Fail(400, "INVALID_PASSWORD", "The old password is wrong.");
            }
            aRec.password = password;
        }
        String email = str(aPatch, "email");
        if (email != null && !email.equals(str(aRec.user, "email"))) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Fail(400, "INVALID_EMAIL", "That email is not valid.", "email");
            }
            for (UserRec other : mUsers.values()) {
                if (other != aRec && email.equalsIgnoreCase(str(other.user, "email"))) {
                    throw new Fail(400, "EMAIL_TAKEN", "That email is already used.", "email");
                }
            }
            aRec.user.addProperty("email", email);
            aRec.user.addProperty("emailVerified", false);
            // A new address gets its verification mail at once (VerifyEmailDialog waits for it).
            aRec.verificationSent = true;
        }
        if (str(aPatch, "avatar_url") != null) {
            aRec.user.addProperty("avatarUrl", str(aPatch, "avatar_url"));
        }
        if (aPatch.has("email_opt_in")) {
            aRec.emailOptIn = aPatch.get("email_opt_in").getAsBoolean();
        }
        return aRec.user;
    }

    private final Map<String, byte[]> mAvatars = new HashMap<>();

    private JsonObject setAvatar(Req aReq, UserRec aRec) {
        String id = aRec.user.get("id").getAsString();
        mAvatars.put(id, multipartPart(aReq));
        aRec.user.addProperty("avatarUrl", aReq.base() + "/v1/avatars/" + id + "?v=" + nextId());
        return aRec.user;
    }

    private Object avatar(Req aReq) {
        byte[] image = mAvatars.get(aReq.groups[0]);
        if (image == null) {
            throw new Fail(404, "NOT_FOUND", "No avatar.");
        }
        return image;
    }

    /** A plain square PNG, its colour taken from the name. */
    private Object image(String aName) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = aName.hashCode() & 0xffffff;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private JsonObject addPushToken(UserRec aRec, JsonObject aToken) {
        JsonObject token = copy(aToken);
        token.addProperty("id", "n" + nextId());
        aRec.pushTokens.put(token.get("id").getAsString(), token);
        return token;
    }

    private Object sendVerification(UserRec aRec) {
        if (str(aRec.user, "email") == null) {
            throw new Fail(400, "EMAIL_REQUIRED", "Add an email address first.");
        }
        aRec.verificationSent = true;
        return null;
    }

    private Object remove(Map<String, JsonObject> aMap, String aKey) {
        if (aMap.remove(aKey) == null) {
            throw new Fail(404, "NOT_FOUND", aKey + " not found.");
        }
        return null;
    }

    private JsonObject profile(UserRec aRec) {
        String id = aRec.user.get("id").getAsString();
        int earned = 0;
        for (JsonElement trophy : aRec.trophies) {
            String state = trophy.getAsJsonObject().get("state").getAsString();
            if ("AWARDED".equals(state) || "CLAIMED".equals(state)) {
                earned++;
            }
        }
        int played = 0;
        int won = 0;
        for (JsonObject match : mMatches.values()) {
            JsonObject player = playerOf(match, id);
            if (player != null && "COMPLETED".equals(category(match, id))) {
                played++;
                won += "WIN".equals(str(player, "outcome")) ? 1 : 0;
            }
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("id", id);
        profile.addProperty("username", aRec.user.get("username").getAsString());
        profile.addProperty("avatarUrl", str(aRec.user, "avatarUrl"));
        profile.addProperty("trophiesEarned", earned);
        profile.addProperty("trophiesTotal", aRec.trophies.size());
        profile.addProperty("matchesPlayed", played);
        profile.addProperty("matchesWon", won);
        return profile;
    }

    private JsonObject updatePersonal(UserRec aRec, JsonObject aInfo) {
        for (Map.Entry<String, JsonElement> entry : aInfo.entrySet()) {
            aRec.personal.add(entry.getKey(), entry.getValue());
        }
        return aRec.personal;
    }

    private Object checkin(UserRec aRec) {
        aRec.lastCheckin = now();
        return null;
    }

    private Object incentive(UserRec aRec, JsonObject aTransaction) {
        aRec.incentives.add(aTransaction);
        return null;
    }

    private JsonObject friendInvitation(UserRec aRec) {
        JsonObject invitation = copy(mData.getAsJsonObject("friendInvitation"));
        String code = aRec.user.get("username").getAsString().toUpperCase(Locale.US);
        invitation.addProperty("code", code);
        invitation.addProperty("imessage", String.format(invitation.get("imessage").getAsString(), code));
        return invitation;
    }

    private JsonObject supportTicket(UserRec aRec, JsonObject aTicket) {
        JsonObject ticket = copy(aTicket);
        if (str(ticket, "message") == null || str(ticket, "message").trim().isEmpty()) {
            throw new Fail(400, "MESSAGE_REQUIRED", "Please enter a message.");
        }
        ticket.addProperty("id", "s" + nextId());
        ticket.addProperty("createdAt", now());
        aRec.tickets.add(ticket);
        return ticket;
    }

    // ----- money ---------------------------------------------------------------------------------

    /** Applies the amounts to the user's balances and keeps a transaction of them. */
    private JsonObject record(UserRec aRec, String aType, String aCategory, String aMatchId, String aDescription,
                              double aCash, int aZ, int aTicketz) {
        JsonObject user = aRec.user;
        user.addProperty("cashBalance", round(user.get("cashBalance").getAsDouble() + aCash));
        user.addProperty("zBalance", user.get("zBalance").getAsInt() + aZ);
        JsonObject ticketz = user.getAsJsonObject("ticketzInfo");
        ticketz.addProperty("balance", ticketz.get("balance").getAsInt() + aTicketz);
        JsonObject t = new JsonObject();
        t.addProperty("id", "t" + nextId());
        t.addProperty("type", aType);
        t.addProperty("category", aCategory);
        if (aMatchId != null) {
            t.addProperty("matchId", aMatchId);
        }
        t.addProperty("description", aDescription);
        t.addProperty("cashAmount", aCash);
        t.addProperty("cashBalance", user.get("cashBalance").getAsDouble());
        t.addProperty("zAmount", aZ);
        t.addProperty("zBalance", user.get("zBalance").getAsInt());
        t.addProperty("ticketzAmount", aTicketz);
        t.addProperty("ticketzBalance", ticketz.get("balance").getAsInt());
        t.addProperty("gameIconUrl", mData.get("gameIconUrl").getAsString());
        t.addProperty("createdAt", now());
        aRec.transactions.add(0, t);
        return t;
    }

    private JsonArray transactions(UserRec aRec, Map<String, String> aQuery) {
        String category = aQuery.get("category");
        int limit = aQuery.containsKey("limit") ? Integer.parseInt(aQuery.get("limit")) : 20;
        String after = aQuery.get("starting_after");
        boolean started = after == null || aRec.transactions.stream().noneMatch(t -> t.get("id").getAsString().equals(after));
        JsonArray page = new JsonArray();
        for (JsonObject t : aRec.transactions) {
            if (!started) {
                started = t.get("id").getAsString().equals(after);
                continue;
            }
            if ((category == null || "ALL".equalsIgnoreCase(category) || category.equalsIgnoreCase(str(t, "category")))
                    && page.size() < limit) {
                page.add(t);
            }
        }
        return page;
    }

    /** PaymentApi.createNewTransaction: a withdrawal takes the cash and opens a withdrawal request. */
    private JsonArray payment(UserRec aRec, String aTransactionId, JsonObject aBody) {
        JsonArray result = new JsonArray();
        String done = aTransactionId == null ? null : aRec.payments.get(aTransactionId);
        if (done != null) {
            for (JsonObject t : aRec.transactions) {
                if (t.get("id").getAsString().equals(done)) {
                    result.add(t);
                }
            }
            return result;
        }
        if (!"WITHDRAWAL".equals(str(aBody, "type"))) {
            throw new Fail(400, "UNSUPPORTED_TRANSACTION", "Only withdrawals are taken here.");
        }
        double amount = aBody.get("cashAmount").getAsDouble();
        double withdrawable = aRec.user.get("cashBalance").getAsDouble() - aRec.user.get("bonusBalance").getAsDouble();
        if (amount <= 0 || amount > withdrawable + 0.001) {
            throw new Fail(400, "INSUFFICIENT_FUNDS", "You can withdraw up to " + String.format(Locale.US, "$%.2f", withdrawable) + ".");
        }
        JsonObject t = record(aRec, "WITHDRAWAL", "WITHDRAWAL", null, str(aBody, "description"), -amount, 0, 0);
        JsonObject withdrawal = new JsonObject();
        withdrawal.addProperty("id", "w" + nextId());
        withdrawal.addProperty("amount", amount);
        withdrawal.addProperty("state", "PENDING");
        withdrawal.addProperty("createdAt", now());
        aRec.withdrawals.add(0, withdrawal);
        if (aTransactionId != null) {
            aRec.payments.put(aTransactionId, t.get("id").getAsString());
        }
        result.add(t);
        return result;
    }

    private Object cancelWithdrawal(UserRec aRec, String aId) {
        for (JsonObject withdrawal : aRec.withdrawals) {
            if (withdrawal.get("id").getAsString().equals(aId)) {
                if (!"PENDING".equals(str(withdrawal, "state"))) {
                    throw new Fail(400, "NOT_CANCELLABLE", "This withdrawal can no longer be cancelled.");
                }
                withdrawal.addProperty("state", "CANCELLED");
                record(aRec, "WITHDRAWAL_CANCELLED", "WITHDRAWAL", null, "Withdrawal cancelled",
                        withdrawal.get("amount").getAsDouble(), 0, 0);
                return null;
            }
        }
        throw new Fail(404, "NOT_FOUND", "No such withdrawal.");
    }

    // ----- trophies and shoutouts ----------------------------------------------------------------

    private JsonObject claimTrophy(UserRec aRec, String aTrophyId) {
        for (JsonElement element : aRec.trophies) {
            JsonObject trophy = element.getAsJsonObject();
            if (trophy.get("id").getAsString().equals(aTrophyId)) {
                if (!"AWARDED".equals(str(trophy, "state"))) {
                    throw new Fail(400, "NOT_AWARDED", "This trophy cannot be claimed.");
                }
                trophy.addProperty("state", "CLAIMED");
                record(aRec, "TROPHY", "TROPHY", null, str(trophy, "name"), trophy.get("cashReward").getAsDouble(),
                        trophy.get("zReward").getAsInt(), trophy.get("ticketzReward").getAsInt());
                return trophy;
            }
        }
        throw new Fail(404, "NOT_FOUND", "No such trophy.");
    }

    /** Counts a completed match (and a win) towards the user's trophies. */
    private void trophyProgress(UserRec aRec, boolean aWon) {
        for (JsonElement element : aRec.trophies) {
            JsonObject trophy = element.getAsJsonObject();
            if ("IN_PROGRESS".equals(str(trophy, "state")) && ("PLAY".equals(counts(trophy)) || aWon)) {
                int progress = trophy.get("progress").getAsInt() + 1;
                trophy.addProperty("progress", progress);
                if (progress >= trophy.get("goal").getAsInt()) {
                    trophy.addProperty("state", "AWARDED");
                }
            }
        }
    }

    /** What the trophy counts, PLAY or WIN, from its template in data.json. */
    private String counts(JsonObject aTrophy) {
        for (JsonElement template : mData.getAsJsonArray("trophies")) {
            if (template.getAsJsonObject().get("id").equals(aTrophy.get("id"))) {
                return str(template.getAsJsonObject(), "counts");
            }
        }
        return null;
    }

    private JsonArray shoutouts(UserRec aRec) {
        return toArray(new ArrayList<>(aRec.shoutouts.values()));
    }

    private JsonObject updateShoutout(UserRec aRec, String aId, JsonObject aBody) {
        JsonObject shoutout = aRec.shoutouts.get(aId);
        if (shoutout == null) {
            throw new Fail(404, "NOT_FOUND", "No such shoutout.");
        }
        boolean buy = aBody.has("purchased") && aBody.get("purchased").getAsBoolean()
                && !shoutout.get("purchased").getAsBoolean();
        if (buy) {
            int price = shoutout.get("zPrice").getAsInt();
            if (aRec.user.get("zBalance").getAsInt() < price) {
                throw new Fail(400, "INSUFFICIENT_FUNDS", "Not enough Z.");
            }
            record(aRec, "SHOUTOUT", "STORE", null, str(shoutout, "text"), 0, -price, 0);
        }
        for (Map.Entry<String, JsonElement> entry : aBody.entrySet()) {
            if (!"id".equals(entry.getKey()) && !"zPrice".equals(entry.getKey())) {
                shoutout.add(entry.getKey(), entry.getValue());
            }
        }
        return shoutout;
    }

    // ----- tournaments ---------------------------------------------------------------------------

    private JsonObject tournament(String aId) {
        for (JsonElement element : mData.getAsJsonArray("tournaments")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(aId)) {
                return element.getAsJsonObject();
            }
        }
        throw new Fail(404, "NOT_FOUND", "No tournament " + aId + ".");
    }

    /** The tournament as the user sees it: a live event carries the user's entries. */
    private JsonObject tournamentFor(JsonObject aTournament, UserRec aRec) {
        JsonObject copy = copy(aTournament);
        if (copy.has("liveEvent")) {
            JsonObject event = copy.getAsJsonObject("liveEvent");
            event.addProperty("entries", aRec == null ? 0 : liveEntries(aRec, copy.get("id").getAsString()));
            event.remove("freeEntries");
            event.remove("matchCode");
        }
        return copy;
    }

    private int liveEntries(UserRec aRec, String aTournamentId) {
        Integer entries = aRec.liveEntries.get(aTournamentId);
        if (entries == null) {
            entries = tournament(aTournamentId).getAsJsonObject("liveEvent").get("freeEntries").getAsInt();
            aRec.liveEntries.put(aTournamentId, entries);
        }
        return entries;
    }

    /** data.json's tournament categories, then those added since reset(). */
    private JsonArray allCategories() {
        JsonArray all = new JsonArray();
        all.addAll(mData.getAsJsonArray("tournamentCategories"));
        all.addAll(mAddedCategories);
        return all;
    }

    private JsonArray categories(UserRec aRec) {
        JsonArray result = new JsonArray();
        for (JsonElement element : allCategories()) {
            JsonObject category = copy(element.getAsJsonObject());
            JsonArray tournaments = new JsonArray();
            for (JsonElement id : category.getAsJsonArray("tournamentIds")) {
                tournaments.add(tournamentFor(tournament(id.getAsString()), aRec));
            }
            category.remove("tournamentIds");
            category.add("tournaments", tournaments);
            result.add(category);
        }
        return result;
    }

    private JsonArray tournamentsByCode(String aCode, UserRec aRec) {
        JsonArray result = new JsonArray();
        JsonObject codes = mData.getAsJsonObject("matchCodes");
        for (Map.Entry<String, JsonElement> entry : codes.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(aCode == null ? "" : aCode.trim())) {
                for (JsonElement id : entry.getValue().getAsJsonArray()) {
                    result.add(tournamentFor(tournament(id.getAsString()), aRec));
                }
            }
        }
        return result;
    }

    private JsonObject subscribe(UserRec aRec, String aTournamentId, boolean aSubscribe) {
        JsonObject tournament = tournament(aTournamentId);
        if (!tournament.has("liveEvent")) {
            throw new Fail(400, "NOT_AN_EVENT", "Only live events take subscriptions.");
        }
        JsonObject subscription = aRec.subscriptions.get(aTournamentId);
        if (subscription == null) {
            subscription = new JsonObject();
            subscription.addProperty("id", "e" + nextId());
            subscription.addProperty("tournamentId", aTournamentId);
        }
        subscription.addProperty("subscribed", aSubscribe);
        if (aSubscribe) {
            aRec.subscriptions.put(aTournamentId, subscription);
        } else {
            aRec.subscriptions.remove(aTournamentId);
        }
        return subscription;
    }

    /** Buys a valid offer of a live event once paid (billing answers unpaid): its entries are added once per transaction id. */
    private JsonObject purchaseEntries(UserRec aRec, String aTournamentId, String aTransactionId, JsonObject aBody) {
        JsonObject tournament = tournament(aTournamentId);
        if (!tournament.has("liveEvent")) {
            throw new Fail(400, "NOT_AN_EVENT", "Only live events sell entries.");
        }
        if (aTransactionId == null || !aRec.payments.containsKey(aTransactionId)) {
            JsonObject offer = null;
            for (JsonElement element : tournament.getAsJsonObject("liveEvent").getAsJsonArray("offers")) {
                JsonObject o = element.getAsJsonObject();
                if (o.get("id").getAsString().equals(str(aBody, "offerId")) && o.get("valid").getAsBoolean()) {
                    offer = o;
                }
            }
            if (offer == null) {
                throw new Fail(400, "INVALID_OFFER", "This offer is not for sale.");
            }
            if (!sPaid) {
                throw new Fail(402, "PAYMENT_REQUIRED", "The payment was not completed.");
            }
            aRec.liveEntries.put(aTournamentId, liveEntries(aRec, aTournamentId) + offer.get("entries").getAsInt());
            if (aTransactionId != null) {
                aRec.payments.put(aTransactionId, offer.get("id").getAsString());
            }
        }
        return tournamentFor(tournament, aRec);
    }

    // ----- matches -------------------------------------------------------------------------------

    private JsonObject joinMatch(UserRec aRec, String aTransactionId, JsonObject aBody, Req aReq) {
        String userId = aRec.user.get("id").getAsString();
        if (aTransactionId != null && aRec.joins.containsKey(aTransactionId)) {
            return view(mMatches.get(aRec.joins.get(aTransactionId)), userId);
        }
        JsonObject tournament = tournament(str(aBody, "tournament"));
        boolean live = "UNLIMITED_ENTRY".equals(str(tournament, "type"));
        String tournamentId = tournament.get("id").getAsString();
        if (live) {
            String code = str(aBody, "match_code");
            // A code opens only the events found by it; one listed in a category needs none.
            String needed = str(tournament.getAsJsonObject("liveEvent"), "matchCode");
            for (JsonElement category : allCategories()) {
                if (category.getAsJsonObject().getAsJsonArray("tournamentIds").contains(new JsonPrimitive(tournamentId))) {
                    needed = null;
                }
            }
            if (needed != null && !needed.equalsIgnoreCase(code == null ? "" : code)) {
                throw new Fail(400, "INVALID_MATCH_CODE", "That match code does not open this event.");
            }
            int entries = liveEntries(aRec, tournamentId);
            if (tournament.get("entriesRequired").getAsInt() > 0) {
                if (entries < tournament.get("entriesRequired").getAsInt()) {
                    throw new Fail(400, "NO_ENTRIES", "Buy an entry to play this event.");
                }
                aRec.liveEntries.put(tournamentId, entries - tournament.get("entriesRequired").getAsInt());
            }
        }
        JsonObject match = null;
        if (aBody.has("is_rematch") && aBody.get("is_rematch").getAsBoolean()) {
            match = newMatch(tournament, true);
            match.getAsJsonArray("players").add(newPlayer(aRec, "STARTED"));
            JsonObject previous = mMatches.get(str(aBody, "previous_match_id"));
            if (previous != null) {
                for (JsonElement p : previous.getAsJsonArray("players")) {
                    String other = p.getAsJsonObject().get("userId").getAsString();
                    if (!other.equals(userId)) {
                        match.getAsJsonArray("players").add(newPlayer(mUsers.get(other), "PENDING"));
                    }
                }
            }
        } else if (!live) {
            for (JsonObject open : mMatches.values()) {
                if (tournamentId.equals(str(open, "tournamentId")) && !open.get("isRematch").getAsBoolean()
                        && !mCancelledMatches.containsKey(open.get("id").getAsString())
                        && open.getAsJsonArray("players").size() < tournament.get("playerCount").getAsInt()
                        && playerOf(open, userId) == null) {
                    match = open;
                    break;
                }
            }
        }
        chargeFee(aRec, tournament, match == null ? null : match.get("id").getAsString(), true);
        if (match == null) {
            match = newMatch(tournament, false);
        }
        if (playerOf(match, userId) == null) {
            match.getAsJsonArray("players").add(newPlayer(aRec, "STARTED"));
        }
        fixFeeMatchId(aRec, match);
        mMatches.put(match.get("id").getAsString(), match);
        if (aTransactionId != null) {
            aRec.joins.put(aTransactionId, match.get("id").getAsString());
        }
        return view(match, userId);
    }

    private void chargeFee(UserRec aRec, JsonObject aTournament, String aMatchId, boolean aCharge) {
        int sign = aCharge ? -1 : 1;
        String type = aCharge ? "ENTRY_FEE" : "REFUND";
        if ("CASH".equalsIgnoreCase(str(aTournament, "currency"))) {
            double fee = aTournament.get("cashFee").getAsDouble();
            if (aCharge && aRec.user.get("cashBalance").getAsDouble() + 0.001 < fee) {
                throw new Fail(400, "INSUFFICIENT_FUNDS", "Not enough cash to enter.");
            }
            record(aRec, type, "MATCH", aMatchId, str(aTournament, "name"), sign * fee, 0, 0);
        } else {
            int fee = aTournament.get("zFee").getAsInt();
            if (aCharge && aRec.user.get("zBalance").getAsInt() < fee) {
                throw new Fail(400, "INSUFFICIENT_FUNDS", "Not enough Z to enter.");
            }
            record(aRec, type, "MATCH", aMatchId, str(aTournament, "name"), 0, sign * fee, 0);
        }
    }

    private void fixFeeMatchId(UserRec aRec, JsonObject aMatch) {
        JsonObject latest = aRec.transactions.get(0);
        if (!latest.has("matchId")) {
            latest.addProperty("matchId", aMatch.get("id").getAsString());
        }
    }

    private JsonObject newMatch(JsonObject aTournament, boolean aRematch) {
        JsonObject match = new JsonObject();
        match.addProperty("id", "m" + nextId());
        match.addProperty("name", str(aTournament, "name"));
        match.addProperty("tournamentId", aTournament.get("id").getAsString());
        match.addProperty("startedAt", now());
        match.addProperty("type", str(aTournament, "type"));
        match.addProperty("canChallengeRematch", !"UNLIMITED_ENTRY".equals(str(aTournament, "type")));
        match.addProperty("isRematch", aRematch);
        match.add("players", new JsonArray());
        match.add("rules", aTournament.has("rules") ? aTournament.get("rules") : new JsonArray());
        JsonArray seeds = new JsonArray();
        for (int i = 0; i < 4; i++) {
            seeds.add(new JsonPrimitive(mRandom.nextInt() & 0xffffffffL));
        }
        match.add("randomNumberSeeds", seeds);
        match.addProperty("randomNumberStrategy", "MERSENNE");
        match.addProperty("randomNumberSeed", mRandom.nextInt() & 0xffffffffL);
        match.addProperty("recordReplay", aTournament.has("recordReplay") && aTournament.get("recordReplay").getAsBoolean());
        return match;
    }

    private JsonObject newPlayer(UserRec aRec, String aState) {
        JsonObject player = new JsonObject();
        player.addProperty("id", "p" + nextId());
        player.addProperty("userId", aRec.user.get("id").getAsString());
        player.addProperty("name", aRec.user.get("username").getAsString());
        player.addProperty("avatarUrl", str(aRec.user, "avatarUrl"));
        player.addProperty("flagUrl", mData.get("flagUrl").getAsString());
        player.addProperty("score", 0);
        player.addProperty("bestScore", 0);
        player.addProperty("position", 0);
        player.addProperty("cashPrize", 0);
        player.addProperty("zPrize", 0);
        player.addProperty("ticketzPrize", 0);
        player.addProperty("state", aState);
        player.addProperty("entryId", "n" + nextId());
        return player;
    }

    private JsonArray matches(UserRec aRec) {
        String userId = aRec.user.get("id").getAsString();
        JsonArray result = new JsonArray();
        for (JsonObject match : mMatches.values()) {
            if (playerOf(match, userId) != null) {
                result.add(view(match, userId));
            }
        }
        return result;
    }

    private JsonObject getMatch(UserRec aRec, String aMatchId, Map<String, String> aQuery) {
        JsonObject match = mMatches.get(aMatchId);
        String userId = aRec.user.get("id").getAsString();
        if (match == null || playerOf(match, userId) == null) {
            throw new Fail(404, "NOT_FOUND", "No such match.");
        }
        JsonObject view = view(match, userId);
        if (!aQuery.containsKey("limit")) {
            return view;
        }
        // The leaderboard page: a live event ranks every entry of its tournament.
        List<JsonObject> players = new ArrayList<>();
        if ("LIVE".equals(str(view, "category"))) {
            for (JsonObject other : mMatches.values()) {
                if (str(other, "tournamentId").equals(str(match, "tournamentId"))) {
                    players.add(other.getAsJsonArray("players").get(0).getAsJsonObject());
                }
            }
            rank(players);
        } else {
            for (JsonElement p : view.getAsJsonArray("players")) {
                players.add(p.getAsJsonObject());
            }
        }
        players.sort((a, b) -> Integer.compare(a.get("position").getAsInt(), b.get("position").getAsInt()));
        int limit = Integer.parseInt(aQuery.get("limit"));
        int from = 0;
        if ("true".equals(aQuery.get("centered"))) {
            for (int i = 0; i < players.size(); i++) {
                if (players.get(i).get("userId").getAsString().equals(userId)) {
                    from = Math.max(0, i - limit / 2);
                }
            }
        } else if (aQuery.get("starting_after") != null || aQuery.get("ending_before") != null) {
            String after = aQuery.get("starting_after");
            String before = aQuery.get("ending_before");
            for (int i = 0; i < players.size(); i++) {
                String id = players.get(i).get("id").getAsString();
                if (id.equals(after)) {
                    from = i + 1;
                } else if (id.equals(before)) {
                    from = Math.max(0, i - limit);
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(players.size(), from + limit); i++) {
            page.add(players.get(i));
        }
        view.add("players", page);
        return view;
    }

    private Object declineMatch(UserRec aRec, String aMatchId) {
        JsonObject match = mMatches.get(aMatchId);
        String userId = aRec.user.get("id").getAsString();
        JsonObject player = match == null ? null : playerOf(match, userId);
        if (player == null) {
            throw new Fail(404, "NOT_FOUND", "No such match.");
        }
        if (!"PENDING".equals(str(player, "state"))) {
            throw new Fail(400, "NOT_DECLINABLE", "Only a challenge can be declined.");
        }
        mCancelledMatches.put(aMatchId, "CANCELED");
        for (JsonElement p : match.getAsJsonArray("players")) {
            JsonObject other = p.getAsJsonObject();
            if (!"PENDING".equals(str(other, "state"))) {
                chargeFee(mUsers.get(other.get("userId").getAsString()), tournament(str(match, "tournamentId")), aMatchId, false);
            }
        }
        return null;
    }

    private JsonObject acceptMatch(UserRec aRec, String aMatchId) {
        JsonObject match = mMatches.get(aMatchId);
        String userId = aRec.user.get("id").getAsString();
        JsonObject player = match == null ? null : playerOf(match, userId);
        if (player == null || mCancelledMatches.containsKey(aMatchId)) {
            throw new Fail(404, "NOT_FOUND", "No such challenge.");
        }
        if ("PENDING".equals(str(player, "state"))) {
            chargeFee(aRec, tournament(str(match, "tournamentId")), aMatchId, true);
            player.addProperty("state", "STARTED");
        }
        return view(match, userId);
    }

    private JsonObject updateScore(UserRec aRec, String aMatchId, String aPlayerId, String aTransactionId, JsonObject aPatch) {
        JsonObject match = mMatches.get(aMatchId);
        String userId = aRec.user.get("id").getAsString();
        JsonObject player = match == null ? null : playerOf(match, userId);
        if (player == null || !player.get("id").getAsString().equals(aPlayerId)) {
            throw new Fail(404, "NOT_FOUND", "No such player in this match.");
        }
        String state = str(player, "state");
        if ("FINISHED".equals(state) || "ABORTED".equals(state)) {
            if (aTransactionId != null && aTransactionId.equals(str(player, "transactionId"))) {
                return view(match, userId);
            }
            throw new Fail(400, "ALREADY_SUBMITTED", "This score was already submitted.");
        }
        String newState = str(aPatch, "state");
        if (!"FINISHED".equals(newState) && !"ABORTED".equals(newState)) {
            throw new Fail(400, "INVALID_STATE", "Unknown state " + newState + ".");
        }
        double score = "FINISHED".equals(newState) && aPatch.has("score") ? aPatch.get("score").getAsDouble() : 0;
        player.addProperty("state", newState);
        player.addProperty("score", score);
        player.addProperty("bestScore", score);
        if ("FINISHED".equals(newState) && match.get("recordReplay").getAsBoolean()) {
            // Where ReplayUtil streamed this player's game: /applicationName/playerId.
            JsonObject replay = mData.getAsJsonObject("replaySettings");
            player.addProperty("replayUrl", "rtsp://" + str(replay, "host") + ":" + str(replay, "port") + "/"
                    + str(replay, "applicationName") + "/" + aPlayerId);
        }
        if (aTransactionId != null) {
            player.addProperty("transactionId", aTransactionId);
        }
        completeIfDone(match);
        return view(match, userId);
    }

    private JsonObject heartbeat(UserRec aRec, String aMatchId, String aPlayerId, JsonObject aScore) {
        JsonObject match = mMatches.get(aMatchId);
        JsonObject player = match == null ? null : playerOf(match, aRec.user.get("id").getAsString());
        if (player == null || !player.get("id").getAsString().equals(aPlayerId)) {
            throw new Fail(404, "NOT_FOUND", "No such player in this match.");
        }
        JsonObject heartbeat = new JsonObject();
        heartbeat.addProperty("id", "h" + nextId());
        heartbeat.add("score", aScore.get("score"));
        heartbeat.add("reportedAt", aScore.get("reportedAt"));
        aRec.heartbeats.add(heartbeat);
        return heartbeat;
    }

    /** Once every seat is filled and played, ranks the players and pays the prizes. */
    private void completeIfDone(JsonObject aMatch) {
        JsonObject tournament = tournament(str(aMatch, "tournamentId"));
        JsonArray players = aMatch.getAsJsonArray("players");
        boolean live = "UNLIMITED_ENTRY".equals(str(aMatch, "type"));
        if (aMatch.has("finishedAt") || (!live && players.size() < tournament.get("playerCount").getAsInt())) {
            return;
        }
        for (JsonElement p : players) {
            String state = str(p.getAsJsonObject(), "state");
            if (!"FINISHED".equals(state) && !"ABORTED".equals(state)) {
                return;
            }
        }
        aMatch.addProperty("finishedAt", now());
        if (live) {
            return;
        }
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonElement p : players) {
            ranked.add(p.getAsJsonObject());
        }
        rank(ranked);
        boolean draw = ranked.size() > 1 && ranked.get(0).get("score").getAsDouble() == ranked.get(1).get("score").getAsDouble();
        for (JsonObject player : ranked) {
            boolean won = player.get("position").getAsInt() == 1 && !draw;
            player.addProperty("outcome", draw ? "DRAW" : won ? "WIN" : "LOSS");
            UserRec rec = mUsers.get(player.get("userId").getAsString());
            double cash = won ? tournament.get("totalCashPrize").getAsDouble()
                    : draw ? tournament.get("totalCashPrize").getAsDouble() / ranked.size() : 0;
            int z = won ? tournament.get("totalZPrize").getAsInt()
                    : draw ? tournament.get("totalZPrize").getAsInt() / ranked.size() : 0;
            player.addProperty("cashPrize", cash);
            player.addProperty("zPrize", z);
            if (cash > 0 || z > 0) {
                record(rec, "PRIZE", "MATCH", str(aMatch, "id"), str(aMatch, "name"), cash, z, 0);
            }
            trophyProgress(rec, won);
        }
    }

    /** Every user with a finished match, ranked by their best score in one. */
    private JsonArray leaderboard() {
        Map<String, JsonObject> best = new LinkedHashMap<>();
        for (JsonObject match : mMatches.values()) {
            for (JsonElement p : match.getAsJsonArray("players")) {
                JsonObject player = p.getAsJsonObject();
                String userId = str(player, "userId");
                double score = player.get("score").getAsDouble();
                if ("FINISHED".equals(str(player, "state"))
                        && (!best.containsKey(userId) || best.get(userId).get("score").getAsDouble() < score)) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("userId", userId);
                    entry.add("name", mUsers.get(userId).user.get("username"));
                    entry.addProperty("score", score);
                    best.put(userId, entry);
                }
            }
        }
        List<JsonObject> players = new ArrayList<>(best.values());
        rank(players);
        return toArray(players);
    }

    private static void rank(List<JsonObject> aPlayers) {
        aPlayers.sort((a, b) -> Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
        for (int i = 0; i < aPlayers.size(); i++) {
            aPlayers.get(i).addProperty("position", i + 1);
        }
    }

    /** The match as the user sees it, with its category for that user. */
    private JsonObject view(JsonObject aMatch, String aUserId) {
        JsonObject view = copy(aMatch);
        view.addProperty("category", category(aMatch, aUserId));
        for (JsonElement p : view.getAsJsonArray("players")) {
            p.getAsJsonObject().remove("transactionId");
        }
        return view;
    }

    private String category(JsonObject aMatch, String aUserId) {
        if (mCancelledMatches.containsKey(str(aMatch, "id"))) {
            return "CANCELED";
        }
        if ("UNLIMITED_ENTRY".equals(str(aMatch, "type"))) {
            return "LIVE";
        }
        if (aMatch.has("finishedAt")) {
            return "COMPLETED";
        }
        String state = str(playerOf(aMatch, aUserId), "state");
        return "STARTED".equals(state) || "PENDING".equals(state) ? "YOUR_TURN" : "PENDING";
    }

    private static JsonObject playerOf(JsonObject aMatch, String aUserId) {
        for (JsonElement p : aMatch.getAsJsonArray("players")) {
            if (p.getAsJsonObject().get("userId").getAsString().equals(aUserId)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    // ----- support and ads -----------------------------------------------------------------------

    private JsonObject supportInfo(Req aReq) {
        JsonObject info = new JsonObject();
        info.add("ticketSubjects", mData.getAsJsonObject("support").get("ticketSubjects"));
        info.addProperty("helpCategoriesUrl", aReq.base() + "/v1/help/categories");
        return info;
    }

    private JsonArray helpCategories() {
        JsonArray result = new JsonArray();
        for (JsonElement element : mData.getAsJsonObject("support").getAsJsonArray("faq")) {
            JsonObject category = new JsonObject();
            category.add("title", element.getAsJsonObject().get("title"));
            category.add("id", element.getAsJsonObject().get("id"));
            result.add(category);
        }
        return result;
    }

    private JsonArray helpEntries(String aId) {
        for (JsonElement element : mData.getAsJsonObject("support").getAsJsonArray("faq")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(aId)) {
                return element.getAsJsonObject().getAsJsonArray("entries");
            }
        }
        throw new Fail(404, "NOT_FOUND", "No help category " + aId + ".");
    }

    private JsonArray adUnits(String aMatchName) {
        JsonArray result = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("adUnits")) {
            JsonObject units = copy(element.getAsJsonObject());
            if (aMatchName != null) {
                units.addProperty("keywords", "match:" + aMatchName);
            }
            result.add(units);
        }
        return result;
    }

    // ----- small helpers -------------------------------------------------------------------------

    private UserRec findByName(String aName) {
        for (UserRec rec : mUsers.values()) {
            if (rec.user.get("username").getAsString().equalsIgnoreCase(aName)
                    || (aName != null && aName.equalsIgnoreCase(str(rec.user, "email")))) {
                return rec;
            }
        }
        return null;
    }

    private UserRec userByName(String aName) {
        UserRec rec = findByName(aName);
        if (rec == null) {
            throw new IllegalArgumentException("No user " + aName);
        }
        return rec;
    }

    private int nextId() {
        return mNextId++;
    }

    private static String str(JsonObject aObject, String aName) {
        JsonElement e = aObject == null ? null : aObject.get(aName);
        return e == null || e instanceof JsonNull ? null : e.getAsString();
    }

    private static JsonObject copy(JsonObject aObject) {
        return new JsonParser().parse(aObject.toString()).getAsJsonObject();
    }

    private static JsonArray toArray(List<JsonObject> aList) {
        JsonArray array = new JsonArray();
        for (JsonObject o : aList) {
            array.add(o);
        }
        return array;
    }

    private static double round(double aValue) {
        return Math.round(aValue * 100) / 100.0;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String decode(String aText) {
        try {
            return URLDecoder.decode(aText, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> parseQuery(String aQuery) {
        Map<String, String> result = new HashMap<>();
        for (String pair : aQuery.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                result.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return result;
    }

    private static byte[] readAll(InputStream aIn) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = aIn.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The content of the first part of a multipart body. */
    private static byte[] multipartPart(Req aReq) {
        byte[] body = aReq.body;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int headersEnd = text.indexOf("\r\n\r\n");
        String boundaryLine = text.substring(0, text.indexOf("\r\n"));
        int end = text.indexOf("\r\n" + boundaryLine, headersEnd);
        if (headersEnd < 0 || end < 0) {
            throw new Fail(400, "BAD_UPLOAD", "The avatar upload is not multipart.");
        }
        byte[] part = new byte[end - headersEnd - 4];
        System.arraycopy(body, headersEnd + 4, part, 0, part.length);
        return part;
    }
}

/*
 * Serves the app's JSON endpoints from in-memory lists and maps that are filled from a seed file
 * before listening starts. handle reads the query and form parameters, then route builds the
 * answer under the server's lock, and Json writes it as the response body. route works in stages:
 * open endpoints, then endpoints needing no user, then token-checked user endpoints, and last the
 * admin-only ones. Scores, score records and exchange orders are tied to users by userId, and
 * every stored row takes its numeric id from one counter. A null answer from route means an
 * unknown path and becomes a 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in for the app's HTTP server (https://server.example/), which can't be had.
 * Plain JDK HTTP server on 127.0.0.1, state in memory, loaded at start from seed.json beside this
 * file. Every answer is {flag, message, data | list} as entity/HttpResult reads it; an unknown or
 * expired token answers "tokenInvalid". Start: java stubs/server/StubServer.java PORT [seed.json]
 */
public final class StubServer {
    /**
     * Admin endpoints need both this account name (compared ignoring case) and exactly the userId
     * below.
     */
    static final String ADMIN_ACCOUNT = "admin";
    static final String ADMIN_USER_ID = "c7ed646fa8864670889a085d8e5be4e6";
    static final String SIGNED_TODAY = "今天已领取 明天再来吧";
    /**
     * Signing gives 10 scores once a day. Each share gives 2, up to 20 share records a day, so at
     * most 40 scores. A referral gives the referrer 50.
     */
    static final int SIGN_SCORES = 10, SHARE_SCORES = 2, SHARE_DAILY_CAP = 20, RECOMMEND_SCORES = 50;
    /**
     * Seven days in ms (604,800,000), added to the login time to give the token's expiry.
     */
    static final long TOKEN_TTL_MS = 7L * 24 * 60 * 60 * 1000;
    /**
     * Paths that need a valid token. route returns null for any path that is in neither list and
     * that the earlier stages did not answer.
     */
    static final List<String> USER_PATHS = List.of("app/updateUser", "app/applyRecommendCode", "app/deleteAccount",
            "app/getScores", "app/getSignRecord", "app/signScores", "app/shareScores", "app/getScoresRecords",
            "app/exchangeGift", "app/getScoresOrders");
    /**
     * Admin paths pass the same token check first, then the admin identity check.
     */
    static final List<String> ADMIN_PATHS = List.of("app/getAllUser", "app/getFeedback", "app/getAppInfo",
            "app/addAppInfo", "app/updateAppInfo", "app/deleteAppInfo", "app/cleanMemoryCache", "app/getPayOrders");
    /**
     * The only profile fields app/updateUser overwrites; other parameters are ignored there.
     */
    static final String[] USER_FIELDS = {"phone", "email", "weixin", "qq", "name", "nickName", "address", "postcode"};

    private final HttpServer http;
    /**
     * Holds only the five seed keys copied in the constructor; app/englishData merges them into
     * its answer.
     */
    private final Map<String, Object> englishData = new LinkedHashMap<>();
    private final List<Map<String, Object>> users = new ArrayList<>(), products = new ArrayList<>(),
            appInfos = new ArrayList<>(), feedbacks = new ArrayList<>(), records = new ArrayList<>(),
            orders = new ArrayList<>(), payOrders = new ArrayList<>();
    /**
     * One row per userId holding scoresSigned, scoresPresent and scoresUsed, made when a user is
     * seeded or registered.
     */
    private final Map<String, Map<String, Object>> scores = new HashMap<>();
    /**
     * An expired token is removed only when it is next presented, in userOf.
     */
    private final Map<String, Object[]> tokens = new HashMap<>(); // token -> {userId, expiry ms}
    /**
     * The next id to hand out. withId keeps it above every id it has seen, seeded ids included.
     */
    private int nextId = 1;

    /**
     * The port argument is required; port 0 picks a free port, and the printed port() shows which
     * one.
     */
    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/seed.json");
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port() + "/");
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with stubs/server/seed.json from the working dir. */
    public static StubServer start(int port) throws IOException {
        return start(port, "stubs/server/seed.json");
    }

    @SuppressWarnings("unchecked")
    public static StubServer start(int port, String seedPath) throws IOException {
        // The seed must be a JSON object, and the constructor iterates its products, appInfos and
        // users lists.
        Map<String, Object> seed = (Map<String, Object>) new Json(Files.readString(Path.of(seedPath))).value();
        StubServer server = new StubServer(port, seed);
        // Listening starts only after the constructor has filled every list, so no request sees
        // partial state.
        server.http.start();
        return server;
    }

    public int port() {
        // Gives the real bound port when start was called with 0.
        return http.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops the server at once, without waiting for exchanges in progress.
        http.stop(0);
    }

    /** The payment service's notice that an order is paid; nothing in the app sends it. */
    public synchronized void markPaid(String orderId) {
        // Unknown order ids are ignored. Status 1 is what app/getPayOrders matches for payed=1.
        Map<String, Object> order = find(payOrders, "orderId", orderId);
        if (order != null) {
            order.put("status", 1);
            order.put("payInfo", "paid " + System.currentTimeMillis());
        }
    }

    @SuppressWarnings("unchecked")
    private StubServer(int port, Map<String, Object> seed) throws IOException {
        // Keys absent from the seed are simply absent from the englishData answer.
        for (String key : new String[]{"version", "quotes", "nationalitys", "categorys", "authors"}) {
            if (seed.containsKey(key)) englishData.put(key, seed.get(key));
        }
        // withId keeps each seeded id and moves nextId past it, so rows added later never reuse a
        // seeded id.
        for (Object o : (List<Object>) seed.get("products")) products.add(withId((Map<String, Object>) o));
        for (Object o : (List<Object>) seed.get("appInfos")) appInfos.add(withId((Map<String, Object>) o));
        for (Object o : (List<Object>) seed.get("users")) {
            Map<String, Object> user = withId((Map<String, Object>) o);
            users.add(user);
            // Scores are not read from the seed: every seeded user starts at zero.
            scores.put((String) user.get("userId"), newScores((String) user.get("userId")));
        }
        // Binds to loopback only. A backlog of 0 leaves the queue length to the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context catches every path; route does all the dispatch.
        http.createContext("/", this::handle);
    }

    /**
     * Always writes a JSON body. The status is 200 for any routed answer, including flag false;
     * 404 when route returns null; and 500 when a RuntimeException escapes.
     */
    private void handle(HttpExchange ex) throws IOException {
        String body;
        int code = 200;
        try {
            // The request body is read before the lock is taken, so a slow client does not hold up
            // other requests.
            Map<String, String> p = params(ex);
            // Leading slashes are stripped, so /app/login and //app/login both become app/login.
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            // One lock guards every list and map. markPaid takes the same lock because it is
            // synchronized.
            synchronized (this) {
                body = Json.write(route(path, p, ex.getRemoteAddress().getAddress().getHostAddress()));
            }
            // Json.write returns null only for a null value, which is how route signals an unknown
            // path.
            if (body == null) {
                code = 404;
                body = Json.write(fail("unknown path " + path));
            }
        } catch (RuntimeException e) {
            code = 500;
            body = Json.write(fail(String.valueOf(e)));
        }
        // The length is counted in UTF-8 bytes, not chars, because messages hold non-ASCII text
        // and sendResponseHeaders needs the exact byte count.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer for one request, or null for an unknown path. */
    private Map<String, Object> route(String path, Map<String, String> p, String ip) {
        // The time is read once, so every row written by one request shares the same timestamp.
        long now = System.currentTimeMillis();
        switch (path) {
            case "app/englishData": {
                Map<String, Object> r = ok(null);
                // The seed values sit beside flag and message at the top level, not under data.
                r.putAll(englishData);
                return r;
            }
            case "app/feedback": {
                // Only the listed parameters are stored. Absent or blank ones are left out of the
                // row.
                Map<String, Object> f = copy(p, "appName", "appPackage", "appChannel", "appVersionName",
                        "appVersionCode", "connection", "suggest", "phoneInfo");
                f.put("ip", ip);
                f.put("createTime", now);
                feedbacks.add(withId(f));
                return ok(null);
            }
            case "app/ad": {
                // A row qualifies if its appName or appPackage matches. It then scores 4 for
                // package, 2 for channel and 1 for versionName. For example, a package and version
                // match scores 5 and beats a name and channel match at 2. Ties keep the earlier
                // row. A start of -1 lets a row that matches only appName (score 0) be picked.
                Map<String, Object> best = null;
                int bestScore = -1;
                for (Map<String, Object> row : appInfos) {
                    if (!eq(row, "appName", p) && !eq(row, "appPackage", p)) continue;
                    int score = (eq(row, "appPackage", p) ? 4 : 0) + (eq(row, "appChannel", p) ? 2 : 0) + (eq(row, "appVersionName", p) ? 1 : 0);
                    if (score > bestScore) {
                        best = row;
                        bestScore = score;
                    }
                }
                if (best == null) return fail("没有该应用的配置");
                // The answer is a copy, so adding currentTime leaves the stored row unchanged.
                Map<String, Object> data = new LinkedHashMap<>(best);
                data.put("currentTime", now);
                return data(data);
            }
            case "app/login": {
                Map<String, Object> user = find(users, "account", p.get("account"));
                // The account lookup and the password check both ignore case. A missing password
                // parameter compares as empty.
                if (user == null || !p.getOrDefault("password", "").equalsIgnoreCase((String) user.get("password"))) {
                    return fail("账号或密码错误");
                }
                // Each login makes a new token; the user's earlier tokens stay valid until they
                // expire.
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, new Object[]{user.get("userId"), now + TOKEN_TTL_MS});
                user.put("token", token);
                user.put("lastLoginTime", String.valueOf(now));
                user.put("lastLoginIp", ip);
                // The answer carries the new token but never the password.
                return data(publicUser(user));
            }
            case "app/checkAccount": {
                String account = p.getOrDefault("account", "");
                if (account.isEmpty()) return fail("账号不能为空");
                return find(users, "account", account) != null ? fail("账号已存在") : ok("账号可以使用");
            }
            case "app/register": {
                // Checks run in order: account and password present, account unused, then the
                // recommend code (if given) exists. Only after all pass is the user stored.
                String account = p.getOrDefault("account", ""), code = p.getOrDefault("recommendCode", "");
                if (account.isEmpty() || p.getOrDefault("password", "").isEmpty()) return fail("账号和密码不能为空");
                if (find(users, "account", account) != null) return fail("账号已存在");
                // Codes match ignoring case; applyRecommendCode makes upper-case codes.
                Map<String, Object> referrer = code.isEmpty() ? null : find(users, "recommendCode", code);
                if (!code.isEmpty() && referrer == null) return fail("推荐码不存在");
                Map<String, Object> user = copy(p, "account", "password", "phone");
                user.put("author", p.get("authorId"));
                user.put("userId", UUID.randomUUID().toString().replace("-", ""));
                user.put("createTime", String.valueOf(now));
                user.put("type", 0);
                users.add(withId(user));
                scores.put((String) user.get("userId"), newScores((String) user.get("userId")));
                if (referrer != null) {
                    // The referrer gets 50 scoresPresent and a type-7 record naming the new
                    // account.
                    addScores((String) referrer.get("userId"), "scoresPresent", RECOMMEND_SCORES, 7, "推荐" + account, null, ip, now);
                }
                return ok("注册成功");
            }
            default:
                break;
        }
        // Endpoints below need no user (products, pay orders) or resolve the token first.
        switch (path) {
            case "app/getScoresProducts":
                // All products, newest first, with no filter.
                return page(products, p, x -> true);
            case "app/createPayOrder": {
                // The app names the period only in its (blank here) subject and body: "3" there means
                // the three-day option, anything else one day; PayOrder accepts just these two amounts.
                boolean threeDays = (p.getOrDefault("subject", "") + p.getOrDefault("body", "")).contains("3");
                Map<String, Object> order = copy(p, "phoneInfo", "appName", "appPackage");
                String orderId = UUID.randomUUID().toString().replace("-", "");
                // For example, a subject containing 3 gives amount 2.00. An empty subject and body
                // gives 0.68 with the one-day default subject.
                order.put("subject", p.getOrDefault("subject", threeDays ? "免广告3天" : "免广告1天"));
                order.put("orderId", orderId);
                order.put("type", 1);
                order.put("typeName", "支付宝");
                order.put("amount", threeDays ? "2.00" : "0.68");
                // Status stays 0 until markPaid sets it to 1.
                order.put("status", 0);
                order.put("createTime", now);
                // Built from the values just stored, so its amount and subject always equal the
                // order's fields.
                order.put("orderInfo", "out_trade_no=" + orderId + "&total_amount=" + order.get("amount") + "&subject=" + order.get("subject"));
                payOrders.add(order);
                return data(order);
            }
            case "app/queryPayOrder": {
                // The order id is matched ignoring case, as in every find.
                Map<String, Object> order = find(payOrders, "orderId", p.get("orderId"));
                return order == null ? fail("订单不存在") : data(order);
            }
            default:
                break;
        }
        // Every path left needs a token; any other path is unknown and gives a 404.
        if (!USER_PATHS.contains(path) && !ADMIN_PATHS.contains(path)) return null;
        Map<String, Object> user = userOf(p.get("token"), now);
        // A missing, unknown or expired token, or one whose user was deleted, all answer
        // tokenInvalid.
        if (user == null) return fail("tokenInvalid");
        String userId = (String) user.get("userId");
        // The server's local date in ISO form, the same form dayOf produces, so string equality
        // compares calendar days.
        String today = LocalDate.now().toString();
        switch (path) {
            case "app/updateUser": {
                // A password change needs the old password (case ignored) and skips any profile
                // fields in the same request.
                if (p.containsKey("newPassword")) {
                    if (!p.getOrDefault("password", "").equalsIgnoreCase((String) user.get("password"))) return fail("旧密码错误");
                    user.put("password", p.get("newPassword"));
                    return ok("修改成功");
                }
                boolean changed = false;
                for (String field : USER_FIELDS) {
                    if (p.containsKey(field)) {
                        user.put(field, p.get(field));
                        changed = true;
                    }
                }
                // Fails when no USER_FIELDS parameter arrived, and params has already dropped
                // blank values.
                return changed ? ok("修改成功") : fail("没有要修改的信息");
            }
            case "app/applyRecommendCode": {
                // A code is made only once; later calls return the same code.
                if (user.get("recommendCode") == null) {
                    // All five fields must be set on the user; a phone given at registration
                    // counts.
                    for (String field : new String[]{"phone", "email", "qq", "name", "address"}) {
                        if (user.get(field) == null) {
                            return fail("请先完善个人信息再申请");
                        }
                    }
                    String code;
                    do {
                        // Six upper-case hex chars from a random UUID, drawn again until no user
                        // holds that code (compared ignoring case).
                        code = UUID.randomUUID().toString().substring(0, 6).toUpperCase();
                    } while (find(users, "recommendCode", code) != null);
                    user.put("recommendCode", code);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("recommendCode", user.get("recommendCode"));
                return data(data);
            }
            case "app/deleteAccount":
                // Removes the user and every token it holds, so the current token answers
                // tokenInvalid from now on.
                users.remove(user);
                tokens.values().removeIf(t -> userId.equals(t[0]));
                return ok("注销成功");
            case "app/getScores":
                return data(scores.get(userId));
            case "app/getSignRecord": {
                // Shows what today's sign would give without recording anything. It fails once the
                // user has signed today.
                if (signedOn(userId, today)) return fail(SIGNED_TODAY);
                Map<String, Object> rec = new LinkedHashMap<>();
                rec.put("userId", userId);
                rec.put("scores", SIGN_SCORES);
                rec.put("type", 1);
                rec.put("createTime", String.valueOf(now));
                return data(rec);
            }
            case "app/signScores":
                // Today counts as signed when a type-1 record dated today exists for this user.
                if (signedOn(userId, today)) return fail(SIGNED_TODAY);
                addScores(userId, "scoresSigned", SIGN_SCORES, 1, "签到", null, ip, now);
                return data(scores.get(userId));
            case "app/shareScores": {
                // Counts today's type-6 records. After 20 shares (40 scores) the 21st attempt
                // fails.
                int shares = 0;
                for (Map<String, Object> r : records) {
                    if (userId.equals(r.get("userId")) && Integer.valueOf(6).equals(r.get("type")) && today.equals(dayOf(r))) shares++;
                }
                if (shares >= SHARE_DAILY_CAP) return fail("今天的分享奖励已领完");
                addScores(userId, "scoresPresent", SHARE_SCORES, 6, "分享奖励", null, ip, now);
                return data(scores.get(userId));
            }
            case "app/getScoresRecords":
                return page(records, p, r -> userId.equals(r.get("userId")));
            case "app/exchangeGift": {
                // Checks run in order: product exists, status 3, full delivery details, storage
                // above 0, then enough present plus signed scores. Nothing changes until all of
                // them pass.
                Map<String, Object> product = find(products, "productId", p.get("productId"));
                if (product == null) return fail("商品不存在");
                if (!Integer.valueOf(3).equals(product.get("status"))) return fail("该商品暂不能兑换");
                for (String field : new String[]{"name", "phone", "address", "postcode"}) {
                    if (p.getOrDefault(field, "").isEmpty()) return fail("请填写完整的收货信息");
                }
                // storage and scores must be seeded as numbers; a missing one throws on unboxing
                // and answers 500.
                int storage = (Integer) product.get("storage"), cost = (Integer) product.get("scores");
                if (storage <= 0) return fail("库存不足");
                Map<String, Object> s = scores.get(userId);
                int present = (Integer) s.get("scoresPresent"), signed = (Integer) s.get("scoresSigned");
                if (present + signed < cost) return fail("积分不足");
                // Spend presented scores first, then signed ones; the spent sum moves to scoresUsed.
                s.put("scoresPresent", Math.max(0, present - cost));
                // For example, with present 30, signed 50 and cost 45, present becomes 0 and
                // signed becomes 50 - 15 = 35. With cost 20, present becomes 10 and signed stays
                // 50.
                s.put("scoresSigned", signed - Math.max(0, cost - present));
                s.put("scoresUsed", (Integer) s.get("scoresUsed") + cost);
                product.put("storage", storage - 1);
                // The order takes the delivery fields from the request and the product's details
                // as they are at the time of the exchange.
                Map<String, Object> order = copy(p, "productId", "name", "phone", "address", "postcode");
                for (String field : new String[]{"cover", "specs", "color", "size", "description", "price", "scores"}) {
                    order.put(field, product.get(field));
                }
                order.put("productName", product.get("name"));
                order.put("orderId", UUID.randomUUID().toString().replace("-", ""));
                order.put("userId", userId);
                order.put("status", 0);
                order.put("createTime", String.valueOf(now));
                orders.add(withId(order));
                // With field null, only a type-3 record of -cost linked to the order is written,
                // because the balances were already changed above.
                addScores(userId, null, -cost, 3, "兑换" + product.get("name"), (String) order.get("orderId"), ip, now);
                return ok("兑换成功");
            }
            case "app/getScoresOrders":
                return page(orders, p, o -> userId.equals(o.get("userId")));
            default:
                break;
        }
        // Only admin paths get past this point.
        if (!ADMIN_PATHS.contains(path)) return null;
        // Admin endpoints: the account "admin" with the admin userId, as AppPreferences.isAdmin.
        if (!ADMIN_ACCOUNT.equalsIgnoreCase((String) user.get("account")) || !ADMIN_USER_ID.equals(userId)) {
            return fail("没有管理权限");
        }
        // Filters several admin lists below; an empty value means no filter.
        String appName = p.getOrDefault("appName", "");
        switch (path) {
            case "app/getAllUser": {
                List<Map<String, Object>> shown = new ArrayList<>();
                // Each user is copied without its password before paging.
                for (Map<String, Object> u : users) shown.add(publicUser(u));
                return page(shown, p, x -> true);
            }
            case "app/getFeedback":
                return page(feedbacks, p, f -> appName.isEmpty() || appName.equals(f.get("appName")));
            case "app/getAppInfo":
                return page(appInfos, p, a -> appName.isEmpty() || appName.equals(a.get("appName")));
            case "app/addAppInfo":
            case "app/updateAppInfo": {
                if (appName.isEmpty() || p.getOrDefault("appChannel", "").isEmpty() || p.getOrDefault("appVersion", "").isEmpty()) {
                    return fail("应用名称、渠道和版本不能为空");
                }
                Map<String, Object> row = new LinkedHashMap<>();
                // An update edits the found row in place. An add gets createTime and an id and is
                // listed before the fields are copied in.
                if (path.equals("app/updateAppInfo")) {
                    row = find(appInfos, "id", p.get("id"));
                    if (row == null) return fail("记录不存在");
                } else {
                    row.put("createTime", now);
                    appInfos.add(withId(row));
                }
                // Only parameters that were sent are copied, so an update keeps fields it did not
                // get.
                row.putAll(copy(p, "appName", "appPackage", "appChannel", "admobStatus", "admobWeight", "gdtStatus",
                        "ttStatus", "ttWeight", "recommendApp", "recommendUrl"));
                row.put("appVersionName", p.get("appVersion"));
                // Always written: null when gdtWeight is not sent. appVersion is likewise stored
                // as appVersionName.
                row.put("gdtweight", p.get("gdtWeight"));
                return ok("保存成功");
            }
            case "app/deleteAppInfo":
                // For an unknown id, find gives null and remove(null) returns false, which gives
                // the failure.
                return appInfos.remove(find(appInfos, "id", p.get("id"))) ? ok("删除成功") : fail("记录不存在");
            case "app/cleanMemoryCache":
                // Holds nothing to clear; it only answers success.
                return ok("清空成功");
            case "app/getPayOrders": {
                String payed = p.getOrDefault("payed", "");
                // payed is compared with the status as text: 1 for paid, 0 for unpaid, empty for
                // all.
                return page(payOrders, p, o -> (appName.isEmpty() || appName.equals(o.get("appName")))
                        && (payed.isEmpty() || payed.equals(String.valueOf(o.get("status")))));
            }
            default:
                return null;
        }
    }

    private Map<String, Object> userOf(String token, long now) {
        // Returns null for no token or an unknown token. It also returns null when the token's
        // user no longer exists.
        Object[] t = token == null ? null : tokens.get(token);
        if (t == null) return null;
        // An expiry equal to now still counts as valid.
        if ((Long) t[1] < now) {
            tokens.remove(token);
            return null;
        }
        return find(users, "userId", (String) t[0]);
    }

    private static String dayOf(Map<String, Object> record) {
        // Relies on addScores storing createTime as a string of ms. The day is taken in the
        // server's default time zone.
        return Instant.ofEpochMilli(Long.parseLong((String) record.get("createTime"))).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    private boolean signedOn(String userId, String day) {
        for (Map<String, Object> r : records) {
            if (userId.equals(r.get("userId")) && Integer.valueOf(1).equals(r.get("type")) && day.equals(dayOf(r))) return true;
        }
        return false;
    }

    /** Adds (or with field null only records) a scores change and its ScoresRecordApp row. */
    private void addScores(String userId, String field, int amount, int type, String notes, String orderId, String ip, long now) {
        // The record is written either way, with the amount as given, so a spend shows as a
        // negative score.
        if (field != null) {
            Map<String, Object> s = scores.get(userId);
            s.put(field, (Integer) s.get(field) + amount);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userId", userId);
        r.put("scores", amount);
        r.put("type", type);
        r.put("notes", notes);
        r.put("orderId", orderId);
        r.put("ip", ip);
        r.put("createTime", String.valueOf(now));
        records.add(withId(r));
    }

    private Map<String, Object> newScores(String userId) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("userId", userId);
        s.put("scoresSigned", 0);
        s.put("scoresPresent", 0);
        s.put("scoresUsed", 0);
        s.put("createTime", String.valueOf(System.currentTimeMillis()));
        return withId(s);
    }

    private Map<String, Object> withId(Map<String, Object> row) {
        // A row that already has an id keeps it, and nextId moves past it: a seed row with id 40
        // makes nextId 41. A row without an id takes nextId, which then grows by one.
        row.putIfAbsent("id", nextId);
        nextId = Math.max(nextId, ((Number) row.get("id")).intValue()) + 1;
        return row;
    }

    private static Map<String, Object> publicUser(Map<String, Object> user) {
        // Works on a copy, so removing the password leaves the stored user intact.
        Map<String, Object> shown = new LinkedHashMap<>(user);
        shown.remove("password");
        return shown;
    }

    /** Newest first, pages from 1; pageSize may be Integer.MAX_VALUE. */
    private static Map<String, Object> page(List<Map<String, Object>> rows, Map<String, String> p, Predicate<Map<String, Object>> keep) {
        // A page below 1 counts as 1. The long arithmetic keeps (page-1)*size from overflowing
        // when size is Integer.MAX_VALUE.
        long page = Math.max(1, Long.parseLong(p.getOrDefault("page", "1"))), size = Long.parseLong(p.getOrDefault("pageSize", "20"));
        List<Object> picked = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (keep.test(row)) picked.add(row);
        }
        // The lists keep insertion order, so reversing gives newest first.
        Collections.reverse(picked);
        // For example, with 45 rows, page 3 and size 20, from is 40 and to is 45. Page 4 gives
        // from = to = 45, an empty list rather than an error.
        long from = Math.min(picked.size(), (page - 1) * size), to = Math.min(picked.size(), from + size);
        Map<String, Object> r = ok(null);
        r.put("list", new ArrayList<>(picked.subList((int) from, (int) to)));
        return r;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        for (Map<String, Object> row : rows) {
            // Values compare as text ignoring case, so numeric id 7 matches "7". A null value
            // never matches.
            Object v = row.get(key);
            if (value != null && v != null && value.equalsIgnoreCase(String.valueOf(v))) return row;
        }
        return null;
    }

    private static boolean eq(Map<String, Object> row, String key, Map<String, String> p) {
        // An exact, case-sensitive match, unlike find. A missing parameter never matches.
        return p.get(key) != null && p.get(key).equals(row.get(key));
    }

    private static Map<String, Object> copy(Map<String, String> p, String... keys) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : keys) {
            // Keys absent from the parameters are left out, not stored as null.
            if (p.containsKey(key)) row.put(key, p.get(key));
        }
        return row;
    }

    private static Map<String, Object> ok(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("flag", true);
        // A null message becomes "", so message is always present.
        r.put("message", message == null ? "" : message);
        return r;
    }

    private static Map<String, Object> data(Map<String, Object> data) {
        Map<String, Object> r = ok(null);
        r.put("data", data);
        return r;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("flag", false);
        r.put("message", message);
        return r;
    }

    /** Query string and form body together; empty values count as absent. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // The query comes first and the body second, so a body value replaces a query value with
        // the same name.
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eqAt = part.indexOf('=');
            // Skips parts with no '=', an empty name or an empty value, such as "a=" or "=b".
            if (eqAt <= 0 || eqAt == part.length() - 1) continue;
            p.put(URLDecoder.decode(part.substring(0, eqAt), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(eqAt + 1), StandardCharsets.UTF_8));
        }
        // Whitespace-only values and the text null also count as absent, so containsKey means a
        // real value was sent.
        p.values().removeIf(v -> v.trim().isEmpty() || v.equals("null"));
        return p;
    }

    /** Just enough JSON: reads the seed, writes the answers. */
    static final class Json {
        private final String s;
        /**
         * The read position. value() leaves it just past the value it has read.
         */
        private int i;

        Json(String s) {
            this.s = s;
        }

        /**
         * Recursive descent: objects, arrays and strings are chosen by their first char, and
         * anything else is read as a bare word.
         */
        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    m.put(key, value());
                    // A comma is stepped over. The loop ends at the closing brace, which the next
                    // step passes.
                    if (skip() == ',') i++;
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    l.add(value());
                    if (skip() == ',') i++;
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    // Other escaped chars, such as a quote or backslash, are kept as the char
                    // after the backslash.
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            // The four hex digits after u become one char, and i moves to the last
                            // of them.
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if (ch == 'n') {
                            ch = '\n';
                        } else if (ch == 't') {
                            ch = '\t';
                        }
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            // A bare word ends at a delimiter or at the end of input.
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            if (word.equals("null")) return null;
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            // A dot gives a Double. Otherwise the value is an int when it fits, else a long: 40
            // gives Integer, 3000000000 gives Long.
            if (word.contains(".")) return Double.valueOf(word);
            long n = Long.parseLong(word);
            // The Object casts stop the conditional from promoting both branches to long.
            return n == (int) n ? (Object) (int) n : (Object) n;
        }

        private char skip() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            // Returns the next non-space char without consuming it.
            return s.charAt(i);
        }

        static String write(Object v) {
            // Null only for a null root; nested nulls are written as null.
            if (v == null) return null;
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                Iterator<Map.Entry<String, Object>> it = ((Map<String, Object>) v).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Object> e = it.next();
                    write(e.getKey(), b);
                    b.append(':');
                    write(e.getValue(), b);
                    // A comma goes after every entry except the last.
                    if (it.hasNext()) b.append(',');
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                for (int k = 0; k < ((List<Object>) v).size(); k++) {
                    if (k > 0) b.append(',');
                    write(((List<Object>) v).get(k), b);
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(v); // numbers, booleans, null
            }
        }
    }
}

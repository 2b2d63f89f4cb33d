/*
 * Stand-in for the app's own backend server, which can't be had here: a small working replacement
 * written from what the app sends and reads (see the README). HTTPS on loopback with the
 * self-signed certificate of server.p12 (beside this file), which the app's trust stores
 * res/raw/mycert.bks and res/raw/sys_check_mycert.bks hold. State lives in memory while it runs:
 * accounts, profiles and photos, points and their ledger, conversations, megaphones, blocks,
 * reports and sanctions, limits, blind-date lists, auth codes. Plain JDK, no Android classes.
 * Start: java -cp <classes> standin.server.StandInServer 18443 [manager e-mail ...]
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * An HTTPS JSON server on the loopback address, with all its state in memory and its handlers run
 * one at a time under LOCK. start() loads server.p12, clears every store through reset() and
 * serves all paths through handle(). handle() answers /img/tzt/ with stored image bytes and
 * /policy/ or /goods/ with a small HTML page. A POST to /<prefix>/<name>.json goes to the handler
 * that the static block registered under that name: parse() fills a Req from the form or multipart
 * body, the Authorization header selects the User, and json() writes the returned map. The public
 * static fields let tests move the clock, simulate an outage, add board items and read the pushes
 * and auth codes.
 */
public class StandInServer {

    static final String PASS = "instanceof";
    static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    /** The build the app accepts without an update (the app asks for one above 177). */
    static final int APP_BUILD = 177;
    static final String APP_VER = "1.7.7";
    static final int PREMIUM_DAYS = 30, MEGAPHONE_LIFE_H = 72, PAGE = 20;
    static final String EP_KEY = "PHONE_EXCHANGE_KEY_PLACEHOLDER";

    /** E-mails of the accounts that are managers (main's further arguments, or tests). */
    public static final Set<String> MANAGERS = new HashSet<>();
    /** The pushes FCM would deliver (each with "reg_no"); FCM is absent here, tests may hand them in. */
    public static final List<Map<String, String>> PUSHES = Collections.synchronizedList(new ArrayList<>());
    /** The system-check flag that m/checkSysTop.json reports. */
    public static volatile boolean checkingSys;
    /** The board's operator items (megaphone_ad_list: type 110-601, view_type, title, content, url); tests may add them. */
    public static final List<Map<String, Object>> MEGAPHONE_ADS = Collections.synchronizedList(new ArrayList<>());
    /** While true, every request gets 503 as from a server that is down (tests may set it). */
    public static volatile boolean down;
    /** The SMS the server would have sent: the last auth code by phone number (no SMS gateway here); tests may read them. */
    public static final Map<String, String> SMS = Collections.synchronizedMap(new HashMap<>());
    /** Time let pass on the server's clock (ms), which tests may move on; start() sets it back to 0. */
    public static volatile long elapsed;
    /** The newest build in the store, which the app's start and sync compare with its own (a release raises it). */
    public static volatile int storeBuild = APP_BUILD;

    static HttpsServer server;
    static ExecutorService pool;
    static String origin;
    static final Object LOCK = new Object();
    static final SecureRandom RND = new SecureRandom();
    static final Map<String, Function<Req, Object>> H = new HashMap<>();

    // ---- state ----
    static List<User> users;
    static Map<String, User> tokens;
    static Map<String, String> emailPass, authCodes;
    static Map<String, Conv> convs;
    static List<Mega> megas;
    static List<Block> blocks;
    static List<Report> reports;
    static Map<String, byte[]> images;
    static Set<String> purchases;
    static int seq;

    static class User {
        int ids, age = -1, gender = -1, authNum, point, reportCnt;
        String oId, uid, oauth = "", name = "", email = "", deviceId = "", appUuid = "", deviceInfo = "", regNo, sbId, sbToken;
        String country = "", local = "", fav = "ALL", photo = "", photoState = "", photoReject = "", phone, fsReason = "";
        boolean active, overlap, stop, fs, manager;
        long created = now(), photoTm, premReg, premExp, stopEnd, accessTm = now(), locTm, rejoinUntil;
        double lat = -1, lon = -1;
        Map<String, List<Long>> uses = new HashMap<>();
        List<Map<String, Object>> ledger = new ArrayList<>();
        Map<Integer, Long> themes = new HashMap<>();
        String ttDay;
        List<Integer> tt = new ArrayList<>();
        Set<Integer> ttSent = new HashSet<>();

        boolean premium() { return premExp > now(); }
    }

    static class Msg {
        int midx, from, to;
        String msg;
        long tm = now();
    }

    static class Conv {
        String no;
        int type, megaNo = -1, fAge, tAge, fGender, tGender, recon, reconIds = -1, calls;
        User from, to;
        String fLocal, tLocal, fav, country;
        List<Msg> msgs = new ArrayList<>();
        Set<Integer> del = new HashSet<>(), usedCalls = new HashSet<>();
        Map<Integer, Integer> read = new HashMap<>();

        Msg last() { return msgs.get(msgs.size() - 1); }
        User opp(User u) { return from == u ? to : from; }
        boolean party(User u) { return from == u || to == u || to == null; }
    }

    static class Mega {
        int no, age, gender, rcv;
        User owner;
        String content, country, local;
        boolean recom, deleted;
        long tm = now();

        String approval() { return deleted ? "U" : now() - tm > MEGAPHONE_LIFE_H * HOUR ? "C" : "A"; }
    }

    static class Block {
        User by, on;
        int age, gender;
        String local;
    }

    static class Report {
        int no, type, megaNo = -1;
        User by, on;
        String msgNo, reason;
        long tm = now();
    }

    // ---- start / stop ----
    public static void main(String[] args) throws Exception {
        MANAGERS.addAll(Arrays.asList(args).subList(Math.min(1, args.length), args.length));
        start(Integer.parseInt(args[0]));
        System.out.println("stand-in server on " + origin);
    }

    public static synchronized void start(int port) {
        stop();
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = keyStore()) { ks.load(in, PASS.toCharArray()); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASS.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");   // the first TLS provider: Conscrypt inside a test sandbox
            ssl.init(kmf.getKeyManagers(), null, null);
            reset();
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", StandInServer::handle);
            server.setExecutor(pool = Executors.newFixedThreadPool(4));
            server.start();
            origin = "https://localhost:" + port;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdown();
            server = null;
        }
    }

    static InputStream keyStore() throws Exception {
        InputStream in = StandInServer.class.getResourceAsStream("server.p12");
        return in != null ? in : new FileInputStream(new File("stubs/standin/server/server.p12"));
    }

    static void reset() {
        synchronized (LOCK) {
            users = new ArrayList<>();
            tokens = new HashMap<>();
            emailPass = new HashMap<>();
            authCodes = new HashMap<>();
            convs = new LinkedHashMap<>();
            megas = new ArrayList<>();
            blocks = new ArrayList<>();
            reports = new ArrayList<>();
            images = new HashMap<>();
            purchases = new HashSet<>();
            PUSHES.clear();
            MEGAPHONE_ADS.clear();
            SMS.clear();
            elapsed = 0;
            storeBuild = APP_BUILD;
            checkingSys = false;
            down = false;
            seq = 1000;
        }
    }

    // ---- HTTP ----
    static class Req {
        Map<String, String> p = new HashMap<>();
        String token, fileName;
        byte[] file;
        User u;

        String s(String k) { return s(k, ""); }
        String s(String k, String d) { String v = p.get(k); return v == null ? d : v; }
        int i(String k, int d) { try { return (int) Double.parseDouble(p.get(k)); } catch (Exception e) { return d; } }
        double d(String k, double d) { try { return Double.parseDouble(p.get(k)); } catch (Exception e) { return d; } }
        boolean b(String k) { String v = s(k); return v.equals("true") || v.equals("1") || v.equals("Y"); }
        boolean has(String k) { return p.containsKey(k); }
    }

    static void handle(HttpExchange x) {
        try {
            String path = x.getRequestURI().getRawPath().replaceAll("/+", "/");
            byte[] body = x.getRequestBody().readAllBytes();
            if (down) {
                send(x, 503, "text/plain", new byte[0]);
                return;
            }
            if (path.startsWith("/img/tzt/")) {
                byte[] img;
                synchronized (LOCK) { img = images.get(path.substring(9)); }
                send(x, img == null ? 404 : 200, mime(img), img == null ? new byte[0] : img);
                return;
            }
            if (path.startsWith("/policy/") || path.startsWith("/goods/")) {
                send(x, 200, "text/html; charset=utf-8", page(path, x.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String[] seg = path.split("/");
            Function<Req, Object> h = seg.length == 3 ? H.get(seg[2].replace(".json", "")) : null;
            if (h == null || !"POST".equals(x.getRequestMethod())) {
                send(x, 404, "text/plain", new byte[0]);
                return;
            }
            Req r = parse(x, body);
            Object out;
            synchronized (LOCK) {
                r.u = r.token == null ? null : tokens.get(r.token);
                if (r.u != null) r.u.accessTm = now();
                if (seg[1].equals("mswaV1") && r.u == null && !seg[2].startsWith("tempCheckLoginInfoByUpgrade") && !seg[2].startsWith("logout"))
                    out = R("invalid_f_id_token", true, "is_login", false, "SUCCESS", false);
                else out = h.apply(r);
            }
            if (Boolean.getBoolean("standin.log")) System.out.println(seg[1] + "/" + seg[2] + " " + r.p + " -> " + json(out));
            send(x, 200, "application/json; charset=utf-8", json(out).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            try { send(x, 500, "text/plain", new byte[0]); } catch (Exception ignored) { }
        }
    }

    static void send(HttpExchange x, int code, String type, byte[] b) throws Exception {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = x.getResponseBody()) { os.write(b); }
    }

    static Req parse(HttpExchange x, byte[] body) {
        Req r = new Req();
        r.token = x.getRequestHeaders().getFirst("Authorization");
        if (r.token != null && r.token.isEmpty()) r.token = null;
        form(r.p, x.getRequestURI().getRawQuery());
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/")) {
            String bnd = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote(bnd))) {
                int e = part.indexOf("\r\n\r\n");
                if (e < 0) continue;
                String head = part.substring(0, e);
                byte[] val = part.substring(e + 4, Math.max(e + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!n.find()) continue;
                if (f.find()) {
                    r.fileName = f.group(1);
                    r.file = val;
                } else {
                    String v = new String(val, StandardCharsets.UTF_8);
                    // a part written by a JSON converter carries a quoted string
                    if (head.contains("json") && v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) v = unescape(v.substring(1, v.length() - 1));
                    r.p.put(n.group(1), v);
                }
            }
        } else {
            form(r.p, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    static void form(Map<String, String> p, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) p.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
        }
    }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    static String mime(byte[] b) {
        if (b == null || b.length < 4) return "application/octet-stream";
        if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if ((b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
        if (b[0] == 'G' && b[1] == 'I') return "image/gif";
        if (b[0] == 'R' && b[1] == 'I') return "image/webp";
        return "application/octet-stream";
    }

    static String page(String path, String query) {
        String name = path.substring(path.lastIndexOf('/') + 1), title = name;
        String text = "lan=" + (query == null ? "" : query.replaceAll(".*lan=([a-z]*).*", "$1"));
        if (path.startsWith("/goods/")) {
            Map<String, Object> g = goods().stream().filter(m -> m.get("link_url").toString().endsWith(path)).findFirst().orElse(null);
            title = g == null ? "?" : (String) g.get("title");
            text = g == null ? "" : (String) g.get("info");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }

    // ---- JSON ----
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> R(Object... kv) { return o("result", o(kv)); }
    static Map<String, Object> L(List<?> l) { return o("resultList", l); }
    static Map<String, Object> none() { return new LinkedHashMap<>(); }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        json(sb, v);
        return sb.toString();
    }

    static void json(StringBuilder sb, Object v) {
        if (v == null) sb.append("null");
        else if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                json(sb, String.valueOf(e.getKey()));
                sb.append(':');
                json(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object e : (Collection<?>) v) { sb.append(sep); json(sb, e); sep = ","; }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) sb.append(v);
        else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) { sb.append(c); continue; }
            char n = s.charAt(++i);
            if (n == 'u') { sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
            else sb.append(n == 'n' ? '\n' : n == 't' ? '\t' : n == 'r' ? '\r' : n == 'b' ? '\b' : n == 'f' ? '\f' : n);
        }
        return sb.toString();
    }

    /** The Firebase Auth stand-in's ID token: an unsigned JWT; returns uid, email, name, provider. */
    static String[] idToken(String t) {
        String[] r = new String[4];
        try {
            // Firebase ID tokens are signed JWTs, and Firebase Admin's verifyIdToken checks their
            // signature, expiry, audience and issuer. This method does none of that: it only
            // base64url-decodes the second segment and reads four string fields with regexes. Any
            // token with a user_id string in that segment is therefore accepted. A token without a
            // second segment, or one whose payload does not decode, returns four nulls.
            String p = new String(Base64.getUrlDecoder().decode(t.split("\\.")[1]), StandardCharsets.UTF_8);
            String[] k = {"user_id", "email", "name", "sign_in_provider"};
            for (int i = 0; i < 4; i++) {
                Matcher m = Pattern.compile("\"" + k[i] + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(p);
                if (m.find()) r[i] = unescape(m.group(1));
            }
        } catch (Exception ignored) { }
        return r;
    }

    // ---- helpers ----
    static long now() { return System.currentTimeMillis() + elapsed; }

    /** Dates as the app parses them: [year, month, day, hour, minute, second] in UTC. */
    static List<Integer> dt(long ms) {
        ZonedDateTime z = Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC);
        return Arrays.asList(z.getYear(), z.getMonthValue(), z.getDayOfMonth(), z.getHour(), z.getMinute(), z.getSecond());
    }

    static String hex(int n) {
        byte[] b = new byte[n];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static User byIds(int ids) { return users.stream().filter(u -> u.ids == ids).findFirst().orElse(null); }
    static User byUid(String uid) { return uid == null ? null : users.stream().filter(u -> uid.equals(u.uid)).findFirst().orElse(null); }
    static User byOid(String oId) { return users.stream().filter(u -> u.oId.equals(oId)).findFirst().orElse(null); }
    static Mega mega(int no) { return megas.stream().filter(m -> m.no == no).findFirst().orElse(null); }

    static String login(User u) {
        String t = hex(24);
        tokens.put(t, u);
        return t;
    }

    static boolean blocked(User a, User b) {
        return blocks.stream().anyMatch(k -> (k.by == a && k.on == b) || (k.by == b && k.on == a));
    }

    /** Active accounts another user may meet: not self, not blocked either way, not stopped for good. */
    static List<User> others(User u, String country) {
        return users.stream().filter(o -> o != u && o.active && !o.fs && !blocked(u, o) && (country == null || country.equals(o.country)))
                .collect(Collectors.toList());
    }

    static double dist(double la1, double lo1, double la2, double lo2) {
        if (la1 == -1 || la2 == -1) return -1;
        double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
                + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)) * 10) / 10.0;
    }

    // points, with a ledger of each earn and spend
    static void earn(User u, int p, String type, String sub, String info) {
        u.point += p;
        u.ledger.add(o("type", type, "sub_type", sub, "point", p, "info", info, "tm", now()));
    }

    static boolean spend(User u, int p, String type) {
        if (p < 0 || u.point < p) return false;
        earn(u, -p, type, null, null);
        return true;
    }

    static Map<String, Object> notEnough(User u) { return R("SUCCESS", false, "enough_point", true, "sync_point", u.point); }

    // limits: the uses of each type, counted in a window of days (-1 = ever)
    static void use(User u, String type) { u.uses.computeIfAbsent(type, k -> new ArrayList<>()).add(now()); }

    static List<Long> uses(User u, String type, int days) {
        long from = days < 0 ? 0 : now() - days * DAY;
        return u.uses.getOrDefault(type, List.of()).stream().filter(t -> t >= from).sorted().collect(Collectors.toList());
    }

    static Map<String, Object> authInfo(User u) { return o("auth_num", u.authNum, "overlap_auth", u.overlap); }
    static Map<String, Object> appInfo() { return o("app_ver", APP_VER, "build", storeBuild); }
    static Map<String, Object> sbInfo(User u) {
        if (u.sbId == null) { u.sbId = "tzt_" + u.ids; u.sbToken = hex(16); }
        return o("sb_id", u.sbId, "sb_access_token", u.sbToken);
    }

    /** The sanction state, null when the user has none. */
    static Map<String, Object> stopInfo(User u) {
        if (u.reportCnt == 0 && !u.fs && u.stopEnd <= now()) return null;
        return o("cnt", u.reportCnt, "forever_stop", u.fs, "forever_reason", u.fsReason, "stop_end_minute", Math.max(0, (u.stopEnd - now() + MIN - 1) / MIN));
    }

    static boolean stopped(User u) { return u.fs || u.stopEnd > now(); }

    /** A report; every third against a user stops them for a day, the ninth for good. */
    static Report report(User by, User on, int type, String reason, String msgNo, int megaNo) {
        Report r = new Report();
        r.no = ++seq;
        r.by = by;
        r.on = on;
        r.type = type;
        r.reason = reason;
        r.msgNo = msgNo;
        r.megaNo = megaNo;
        reports.add(r);
        on.reportCnt++;
        if (on.reportCnt >= 9) { on.fs = true; on.fsReason = "Reported " + on.reportCnt + " times"; }
        else if (on.reportCnt % 3 == 0) on.stopEnd = now() + DAY;
        return r;
    }

    static Map<String, Object> mde(User u) {
        return o("ids", u.ids, "o_id", u.oId, "local", u.local, "age", u.age, "fav_type", u.fav, "gender", u.gender, "photo_state", u.photoState, "auth_num", u.authNum);
    }

    static Map<String, Object> userRow(User u, double dist) {
        return o("ids", u.ids, "access_tm", u.accessTm, "distance_m", dist, "lat", u.lat, "lon", u.lon, "user_mde_info", mde(u));
    }

    static Map<String, Object> userInfo(User u) {
        return o("ids", u.ids, "o_id", u.oId, "country_code", u.country, "age", u.age, "local", u.local, "fav_type", u.fav, "gender", u.gender, "stop", u.stop);
    }

    static Map<String, Object> megaRow(Mega m) {
        return o("type", 200, "no", m.no, "ids", m.owner.ids, "o_id", m.owner.oId, "content", m.content, "local", m.local, "age", m.age,
                "gender", m.gender, "auth_num", m.owner.authNum, "rcv_cnt", m.rcv, "c_dt", dt(m.tm));
    }

    // ---- conversations ----
    static Conv conv(User from, User to, int type, String msg, Req r) {
        Conv c = new Conv();
        c.no = String.valueOf(++seq);
        c.type = type;
        c.from = from;
        c.to = to;
        c.fAge = r.i("sd_age", from.age);
        c.fLocal = r.s("sd_local", from.local);
        c.fGender = r.i("sd_gender", from.gender);
        c.fav = r.s("sd_fav_type", from.fav);
        c.country = r.s("country_code", from.country);
        if (to != null) { c.tAge = to.age; c.tLocal = to.local; c.tGender = to.gender; }
        convs.put(c.no, c);
        add(c, from, msg);
        return c;
    }

    static Msg add(Conv c, User from, String text) {
        Msg m = new Msg();
        m.midx = c.msgs.size() + 1;
        m.from = from.ids;
        User to = c.opp(from);
        m.to = to == null ? 0 : to.ids;
        m.msg = text;
        c.msgs.add(m);
        c.read.put(from.ids, m.midx);
        for (User u : to == null ? users : List.of(to))
            if (u != from && u.regNo != null) {
                Map<String, String> p = new LinkedHashMap<>();
                p.put("reg_no", u.regNo);
                p.put("type", "100");
                p.put("msg_no", c.no);
                p.put("midx", String.valueOf(m.midx));
                p.put("msg_dt", enc(text));
                p.put("sd_age", String.valueOf(from.age));
                p.put("sd_local", enc(from.local));
                p.put("sd_fav_type", from.fav);
                p.put("sd_gender", String.valueOf(from.gender));
                p.put("sd_mn", String.valueOf(from.manager));
                // The push is only appended to PUSHES as the data map FCM would carry, keyed by
                // reg_no. Nothing is sent to a device, so tests have to read the pushes from that
                // list.
                PUSHES.add(p);
            }
        return m;
    }

    static Map<String, Object> msgRow(Conv c, Msg m) {
        return o("msg_no", c.no, "midx", m.midx, "from_ids", m.from, "to_ids", m.to, "msg", m.msg, "c_dt", dt(m.tm), "type", -1);
    }

    /** A conversation as one user's list shows it. */
    static Map<String, Object> row(Conv c, User v) {
        Msg m = c.last();
        User opp = c.opp(v);
        int toIds = c.to == null ? v.ids : c.to.ids;
        boolean tDel = opp != null && c.del.contains(opp.ids);
        return o("msg_no", c.no, "send_type", c.type, "from_ids", c.from.ids, "to_ids", toIds, "f_age", c.fAge, "f_local", c.fLocal,
                "f_gender", c.fGender, "t_age", c.tAge, "t_local", c.tLocal, "t_gender", c.tGender, "fav_type", c.fav, "country_code", c.country,
                "opponent_ids", opp == null ? c.from.ids : opp.ids, "opponent_o_id", opp == null ? c.from.oId : opp.oId, "midx", m.midx,
                "last_from_ids", m.from, "l_to_ids", m.to == 0 ? v.ids : m.to, "msg", m.msg, "c_dt", dt(m.tm), "t_del", tDel,
                "t_del_ids", tDel ? String.valueOf(opp.ids) : "", "megaphone_no", c.megaNo, "recon", c.recon, "recon_ids", c.reconIds,
                "read", c.read.getOrDefault(v.ids, 0) >= m.midx);
    }

    static Conv visible(Req r) {
        Conv c = convs.get(r.s("msg_no"));
        return c != null && c.party(r.u) && !c.del.contains(r.u.ids) ? c : null;
    }

    static String store(String dir, Req r) {
        String ext = r.fileName != null && r.fileName.contains(".") ? r.fileName.substring(r.fileName.lastIndexOf('.')) : ".jpg";
        String name = r.u.ids + "_" + (++seq) + ext.replaceAll("[^.A-Za-z0-9]", "");
        images.put(dir + "/" + name, r.file == null ? new byte[0] : r.file);
        return name;
    }

    static String aes(String s) {
        try {
            byte[] k = Arrays.copyOf(EP_KEY.getBytes(StandardCharsets.UTF_8), 16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The message text the app renders, built from what it sends ("@-!#" marks function messages). */
    static String text(Req r, String photo) {
        if (photo != null) return "@-!#photo@-!#" + photo;
        String[] p = r.s("msg").split("@-!#", -1);
        switch (r.i("msg_type", 10000)) {
            case 10101: return "@-!#ep_request@-!#" + aes(p[1] + p[2].replaceFirst("^0", ""));
            case 10102: return "@-!#ep_response@-!#" + p[3] + "@-!#" + aes(p[1] + p[2].replaceFirst("^0", ""));
            case 10201: return "@-!#vc_request@-!#";
            case 10202: return "@-!#vc_voice_request@-!#";
            default: return r.s("msg");
        }
    }

    static List<Map<String, Object>> goods() {
        return List.of(
                o("title", "Premium " + PREMIUM_DAYS + " days", "info", "13,900 P", "link_url", origin + "/goods/premium"),
                o("title", "Megaphone recommendation", "info", "3,000 P", "link_url", origin + "/goods/megaphone"),
                o("title", "Bail", "info", "item_bail_01", "link_url", origin + "/goods/bail"));
    }

    static final Map<String, String> CITIES = Map.ofEntries(
            Map.entry("KR", "Seoul,Busan,Incheon,Daegu,Daejeon,Gwangju,Ulsan,Sejong,Gyeonggi,Gangwon,Chungbuk,Chungnam,Jeonbuk,Jeonnam,Gyeongbuk,Gyeongnam,Jeju"),
            Map.entry("US", "California,New York,Texas,Florida,Illinois,Washington"), Map.entry("CA", "Ontario,Quebec,British Columbia,Alberta"),
            Map.entry("NZ", "Auckland,Wellington,Canterbury"), Map.entry("AU", "New South Wales,Victoria,Queensland,Western Australia"),
            Map.entry("IE", "Dublin,Cork,Galway"), Map.entry("PH", "Metro Manila,Cebu,Davao"), Map.entry("UK", "London,Manchester,Birmingham,Scotland"),
            Map.entry("JP", "Tokyo,Osaka,Kanagawa,Aichi,Fukuoka,Hokkaido"), Map.entry("CN", "Beijing,Shanghai,Guangdong,Sichuan"),
            Map.entry("ES", "Madrid,Barcelona,Valencia,Andalusia"), Map.entry("IN", "Delhi,Maharashtra,Karnataka,Tamil Nadu"),
            Map.entry("VI", "Hanoi,Ho Chi Minh City,Da Nang"));

    // ---- endpoints ----
    static void on(String names, Function<Req, Object> h) { for (String n : names.split(",")) H.put(n, h); }

    static {
        // A. start, device
        on("checkSysTop", r -> R("checking_sys", checkingSys));
        on("getAppInfoAndReportStop", r -> {
            User u = users.stream().filter(x -> x.deviceId.equals(r.s("device_id")) && x.fs).findFirst().orElse(null);
            return R("app_info", appInfo(), "report_info", u == null ? null : o("forever_stop", true, "forever_reason", u.fsReason));
        });
        on("checkFirstInfoV7", r -> {
            User u = r.u;
            if (!Objects.equals(idToken(r.s("f_id_token"))[0], u.uid)) return R("invalid_f_id_token", true);
            if (r.has("device_info")) u.deviceInfo = r.s("device_info");
            if (r.has("app_uuid")) u.appUuid = r.s("app_uuid");
            return R("is_login", true, "device_info", u.deviceInfo, "NON_AUTH", !u.active, "new_ad_ver", r.i("ad_ver", -1) == 1 ? -1 : 1,
                    "ad_list", List.of(), "user_auth_info", authInfo(u), "sb_info", r.b("req_sb_info") ? sbInfo(u) : null, "o_id", u.oId,
                    "sync_point", u.point, "is_manager", u.manager, "premium", u.premium(), "app_info", appInfo(), "rr_push", u.regNo == null);
        });
        on("syncDeviceFromServerV2", r -> R("user_auth_info", authInfo(r.u), "app_info", appInfo(), "sync_point", r.u.point,
                "premium", r.u.premium(), "rr_push", r.u.regNo == null));
        on("updateLocation", r -> {
            r.u.lat = r.d("lat", -1);
            r.u.lon = r.d("lon", -1);
            r.u.locTm = now();
            return R("SUCCESS", true);
        });
        on("saveFCM", r -> {
            for (User o : users) if (r.s("reg_no").equals(o.regNo)) o.regNo = null;
            r.u.regNo = r.s("reg_no");
            r.u.deviceId = r.s("device_id", r.u.deviceId);
            r.u.appUuid = r.s("app_uuid", r.u.appUuid);
            return R("SUCCESS", true);
        });
        on("logout", r -> {
            if (r.u != null) {
                tokens.remove(r.token);
                if (r.u.deviceId.equals(r.s("device_id"))) r.u.regNo = null;
            }
            return R("SUCCESS", true);
        });
        on("logoutByRegNo", r -> {
            for (User o : users) if (r.s("reg_no").equals(o.regNo)) o.regNo = null;
            return R("SUCCESS", true);
        });

        // B. login, account
        on("getReportFsByF", r -> {
            User u = byUid(r.s("f"));
            return R("report_fs_info", u == null ? null : o("forever_stop", u.fs, "forever_reason", u.fsReason));
        });
        on("checkEmailLogin", r -> {
            String id = r.s("id").trim().toLowerCase(), pass = r.s("pass");
            if (id.isEmpty() || pass.isEmpty()) return R("SUCCESS", false);
            return R("SUCCESS", emailPass.computeIfAbsent(id, k -> pass).equals(pass));
        });
        on("checkUserAndLogin", r -> {
            String[] t = idToken(r.s("f_id_token"));
            if (t[0] == null) return R("SUCCESS", false);
            User u = byUid(t[0]);
            if (u == null || !u.active) return R("SUCCESS", true, "NSU", true, "cur_ser_tm", now());
            if (u.fs) return R("SUCCESS", true, "forever_stop_bfu", o("forever_reason", u.fsReason), "cur_ser_tm", now());
            device(u, r);
            return R("SUCCESS", true, "NSU", false, "cur_ser_tm", now(), "user_info", userInfo(u), "access_token", login(u),
                    "user_ex_info", authInfo(u), "user_stop", stopInfo(u), "sync_point", u.point, "premium", u.premium(), "sb_info", sbInfo(u),
                    "LIMIT_REJOIN", u.rejoinUntil > now());
        });
        on("createUserV2", r -> {
            String[] t = idToken(r.s("f_id_token"));
            if (t[0] == null) return R("SUCCESS", false);
            User u = byUid(t[0]);
            if (u == null) {
                u = new User();
                u.ids = ++seq;
                u.oId = hex(8);
                u.uid = t[0];
                final User n = u;
                // a new account on a device that had another one is a re-join, limited for rjlh hours
                if (users.stream().anyMatch(o -> !o.deviceId.isEmpty() && o.deviceId.equals(r.s("device_id")) && o.uid != null && !o.uid.equals(n.uid)))
                    u.rejoinUntil = now() + r.i("rjlh", 12) * HOUR;
                users.add(u);
            }
            device(u, r);
            return R("SUCCESS", true, "ids", u.ids, "o_id", u.oId, "access_token", login(u), "LIMIT_REJOIN", u.rejoinUntil > now());
        });
        on("tempCheckLoginInfoByUpgrade", r -> {
            String[] t = idToken(r.s("f_id_token"));
            User u = r.u != null ? r.u : users.stream().filter(x -> x.uid == null && !x.appUuid.isEmpty() && x.appUuid.equals(r.s("app_uuid"))).findFirst().orElse(null);
            if (t[0] == null) return R("SUCCESS", false, "NON_FUID", true);
            if (u == null) return R("SUCCESS", false);
            if (u.fs) return R("SUCCESS", false, "FOREVER_STOP", true);
            if (byUid(t[0]) != null && byUid(t[0]) != u) return R("SUCCESS", false, "EXISTING_USER", true);
            u.uid = t[0];
            device(u, r);
            return R("SUCCESS", true);
        });
        on("saveUserActivityV3", r -> {
            r.u.active = r.b("activity");
            return R("SUCCESS", r.u.active, "sb_info", sbInfo(r.u), "cur_ser_tm", now());
        });

        // C. profile
        on("getUserFullInfoV1", r -> R("user_info", o("country_code", r.u.country, "age", r.u.age, "local", r.u.local, "fav_type", r.u.fav, "gender", r.u.gender),
                "profile_photo_info", o("photo", r.u.photo, "photo_state", r.u.photoState, "photo_reject_reason", r.u.photoReject)));
        on("updateUser", r -> {
            User u = r.u;
            Map<String, Object> data = o();
            if (r.has("country_code") && !r.s("country_code").equals(u.country)) { u.country = r.s("country_code"); u.local = ""; }
            if (r.has("country_code")) data.put("country_code", u.country);
            if (r.has("age")) data.put("age", u.age = r.i("age", u.age));
            if (r.has("local")) u.local = r.s("local");
            if (r.has("fav_type")) data.put("fav_type", u.fav = r.s("fav_type"));
            if (r.has("gender")) data.put("gender", u.gender = r.i("gender", u.gender));
            return R("SUCCESS", true, "data", data);
        });
        on("updateLocal", r -> {
            if (r.s("local").isEmpty()) return R("SUCCESS", false);
            r.u.country = r.s("country_code", r.u.country);
            r.u.local = r.s("local");
            return R("SUCCESS", true, "data", o("country_code", r.u.country, "name", r.u.local));
        });
        on("getCityList", r -> L(Arrays.stream(CITIES.getOrDefault(r.s("country_code"), "").split(",")).filter(s -> !s.isEmpty())
                .map(s -> o("name", s)).collect(Collectors.toList())));
        on("updateUserExtendPhoto", r -> {
            User u = r.u;
            u.photo = store("profile", r);
            u.photoTm = now();
            // the review: an image file is approved, anything else rejected
            boolean image = !mime(r.file).startsWith("application");
            u.photoState = image ? "A" : "C";
            u.photoReject = image ? "" : "The file is not an image.";
            return R("SUCCESS", true, "photo", u.photo, "photo_state", u.photoState);
        });
        on("deleteUserExtendPhoto", r -> {
            boolean ok = !r.u.photo.isEmpty() && r.u.photo.equals(r.s("photo"));
            if (ok) { images.remove("profile/" + r.u.photo); r.u.photo = ""; r.u.photoState = ""; r.u.photoReject = ""; }
            return R("SUCCESS", ok);
        });
        on("checkRegProfileGapTime", r -> r.u.photoTm == 0 ? none() : R("past_minute", (now() - r.u.photoTm) / MIN));
        on("getUserExtendPhotoInfo", r -> R("photo_state", r.u.photoState, "photo", r.u.photo));

        // D. user lists
        on("getCurrentAccessUserListInfo", r -> {
            long before = r.d("last_time_millis", -1) > 0 ? (long) r.d("last_time_millis", -1) : Long.MAX_VALUE;
            List<Object> l = others(r.u, r.s("country_code", r.u.country)).stream().filter(o -> o.accessTm < before)
                    .sorted((a, b) -> Long.compare(b.accessTm, a.accessTm)).limit(PAGE).map(o -> userRow(o, -1)).collect(Collectors.toList());
            return R("user_info_list", l, "r_lat", r.d("lat", r.u.lat), "r_lon", r.d("lon", r.u.lon), "premium", r.u.premium());
        });
        on("getNearUserListInfo", r -> {
            double la = r.d("lat", r.u.lat), lo = r.d("lon", r.u.lon);
            List<Object> l = others(r.u, r.s("country_code", r.u.country)).stream().filter(o -> o.lat != -1 && la != -1)
                    .sorted(Comparator.comparingDouble(o -> dist(la, lo, o.lat, o.lon))).skip(Math.max(0, r.i("item_cnt", -1) - 1)).limit(PAGE)
                    .map(o -> userRow(o, dist(la, lo, o.lat, o.lon))).collect(Collectors.toList());
            return R("user_info_list", l, "r_lat", la, "r_lon", lo, "premium", r.u.premium());
        });
        on("getFunctionListInfo", r -> R("list", others(r.u, r.s("country_code", r.u.country)).stream().filter(o -> o.photoState.equals("A"))
                        .sorted((a, b) -> Long.compare(b.accessTm, a.accessTm)).limit(30).map(o -> userRow(o, dist(r.u.lat, r.u.lon, o.lat, o.lon))).collect(Collectors.toList()),
                "mn_list", notices(r.u)));
        on("sendMsgV2", r -> {
            User u = r.u, to = byIds(r.i("to_ids", -1));
            int type = r.i("send_type", 100);
            if (to == null || to == u || blocked(u, to) || r.s("msg").isBlank()) return R("SUCCESS", false, "sync_point", u.point);
            Mega m = type == 210 ? mega(r.i("megaphone_no", -1)) : null;
            if (type == 230 && !spend(u, r.i("point", 0), r.s("point_type", "SEND_MSG_CAU_P"))) return notEnough(u);
            Conv c = conv(u, to, type, r.s("msg"), r);
            if (m != null) { c.megaNo = m.no; m.rcv++; use(u, "MGP_REPLY"); }
            if (type == 220) u.ttSent.add(to.ids);
            return R("SUCCESS", true, "sync_point", u.point, "msg_no", c.no, "r_megaphone_no", m == null ? null : m.no);
        });

        // E. messages
        on("sendRandomMsg,sendRandomMsgWithPhoto,sendFirstMsgByManager,sendFirstMsgByManagerWithPhoto", r -> {
            User u = r.u, to;
            boolean mn = r.b("is_manager") && u.manager, photo = r.file != null;
            if (stopped(u)) return R("SUCCESS", false, "MSG", "Your account is stopped.");
            if (mn) to = r.i("to_ids", 0) == 0 ? null : byIds(r.i("to_ids", 0));
            else {
                int g = r.i("to_gender", -1);
                String fav = r.s("fav", "H");
                List<User> c = others(u, r.s("country_code", u.country)).stream()
                        .filter(o -> !o.stop && !stopped(o) && (g == -1 || o.gender == g) && (o.fav.equals("ALL") || o.fav.equals(fav))).collect(Collectors.toList());
                to = c.isEmpty() ? null : c.get(RND.nextInt(c.size()));
                if (to == null) return R("SUCCESS", false, "MSG", "No one can receive a message now. Try again later.");
            }
            if (mn && r.i("to_ids", 0) != 0 && to == null) return R("SUCCESS", false, "MSG", "No such user.");
            String text = photo ? text(r, store("attach", r)) : r.s("msg");
            Conv c = conv(u, to, mn ? (to == null ? 500 : 501) : 100, text, r);
            if (!mn) use(u, photo ? "MSG_SP" : "MSG_SR");
            return R("SUCCESS", true, "msg_no", c.no);
        });
        on("getReadListInfoV3", r -> R("list", convs.values().stream().filter(c -> c.to != null && c.party(r.u) && !c.del.contains(r.u.ids))
                .sorted((a, b) -> Long.compare(b.last().tm, a.last().tm)).map(c -> row(c, r.u)).collect(Collectors.toList()), "mn_list", notices(r.u)));
        on("getRead", r -> {
            Conv c = visible(r);
            if (c == null) return none();
            c.read.put(r.u.ids, c.last().midx);
            return o("result", row(c, r.u));
        });
        on("deleteMsg", r -> {
            Conv c = visible(r);
            if (c == null || c.type == 500) return R("SUCCESS", false);
            c.del.add(r.u.ids);
            if (c.del.size() == 2) convs.remove(c.no);
            return R("SUCCESS", true);
        });
        on("getFirstReadMsgDtInfoV5", r -> {
            Conv c = visible(r);
            if (c == null) return none();
            c.read.put(r.u.ids, c.last().midx);
            int n = r.i("limit_cnt", 30);
            return R("msg_dt_List", c.msgs.subList(Math.max(0, c.msgs.size() - n), c.msgs.size()).stream().map(m -> msgRow(c, m)).collect(Collectors.toList()));
        });
        on("getReadMsgDtListV3", r -> {
            Conv c = visible(r);
            int to = r.i("midx", 0), n = r.i("limit_cnt", 30);
            return L(c == null ? List.of() : c.msgs.stream().filter(m -> m.midx <= to && m.midx > to - n).map(m -> msgRow(c, m)).collect(Collectors.toList()));
        });
        on("sendReplyMsgV2,sendReplyMsgByManager,sendReplyMsgWithPhotoV2,sendReplyMsgByManagerWithPhoto,sendReplyMsgForEpRequest,sendReplyMsgForEpResponse,sendReplyMsgForCallRequest", r -> {
            Conv c = visible(r);
            User u = r.u, opp = c == null ? null : c.opp(u);
            int type = r.i("msg_type", 10000);
            if (c == null || opp == null || !c.del.isEmpty() || blocked(u, opp) || c.type == 500) return R("SUCCESS", false);
            if ((type == 10201 || type == 10202) && opp.sbId == null) return R("SUCCESS", false, "NO_SENDBIRD_ID", true, "call_type", r.i("call_type", type == 10201 ? 10 : 20));
            if ((type == 10101 && r.s("msg").split("@-!#").length < 3) || (type == 10102 && r.s("msg").split("@-!#").length < 4)) return R("SUCCESS", false);
            if (type == 10000 && r.file == null && r.s("msg").isBlank()) return R("SUCCESS", false);
            Msg m = add(c, u, text(r, r.file == null ? null : store("attach", r)));
            if (r.file != null) use(u, "MSG_SP");
            if (r.b("re_send")) use(u, "MSG_RS");
            if (type == 10101) use(u, "SEP");
            return R("SUCCESS", true, "my_msg_info", msgRow(c, m), "msg_no", c.no, "midx", m.midx, "sync_point", u.point);
        });
        on("reConnection", r -> {
            Conv c = visible(r);
            User opp = c == null ? null : c.opp(r.u);
            if (opp == null || !c.del.contains(opp.ids)) return R("SUCCESS", false);
            c.del.remove(opp.ids);
            c.recon = 1;
            c.reconIds = r.u.ids;
            use(r.u, "MSG_RC");
            return R("SUCCESS", true);
        });
        on("getMyAndOppUserInfo", r -> {
            User o = byIds(r.i("opp_ids", -1));
            List<Object> l = new ArrayList<>();
            for (User x : o == null ? List.of(r.u) : List.of(r.u, o))
                l.add(o("ids", x.ids, "photo_state", x.photoState, "photo", x.photo, "auth_num", x.authNum, "overlap_auth", x.overlap, "forever_stop", x.fs));
            return R("user_ex_list", l, "distance_m", o == null ? -1 : dist(r.u.lat, r.u.lon, o.lat, o.lon));
        });
        on("getLocationDistanceInfo", r -> {
            User o = byIds(r.i("opp_ids", -1));
            List<Object> fresh = new ArrayList<>();
            for (User x : o == null ? List.of(r.u) : List.of(r.u, o)) if (x.lat != -1 && now() - x.locTm < 30 * MIN) fresh.add(o("ids", x.ids));
            return R("distance_m", o == null ? -1 : dist(r.u.lat, r.u.lon, o.lat, o.lon), "location_list", fresh);
        });

        // F. calls: the first call of a conversation is free; otherwise the requester pays "point" when the call starts
        on("getCallFreeInfo", r -> {
            Conv c = visible(r);
            return R("APPLY_VC_FREE_S", c != null && c.calls == 0);
        });
        on("checkCallInfoBeforeRequest", r -> {
            Conv c = visible(r);
            User opp = c == null ? null : c.opp(r.u);
            if (opp == null) return R("SUCCESS", false);
            Msg l = c.last();
            if (l.from == r.u.ids && l.msg.contains("vc_") && l.msg.contains("_request@-!#") && !c.usedCalls.contains(l.midx)) return R("SUCCESS", false, "EXIST_VC_MSG", true);
            if (opp.sbId == null) return R("SUCCESS", false, "NONE_OPP_SB_ID", true);
            return R("SUCCESS", true, "sync_point", r.u.point, "APPLY_VC_FREE_S", c.calls == 0, "ENOUGH_MY_POINT_BY_VC", r.u.point >= r.i("point", 0),
                    "call_type", r.i("call_type", 20));
        });
        on("checkCallInfoBeforeCall", r -> {
            Conv c = visible(r);
            User opp = c == null ? null : c.opp(r.u);
            int midx = r.i("midx", -1);
            Msg m = opp == null || midx < 1 || midx > c.msgs.size() ? null : c.msgs.get(midx - 1);
            if (m == null || m.to != r.u.ids || !m.msg.startsWith("@-!#vc_") || c.usedCalls.contains(midx)) return R("SUCCESS", false, "INVALID_VC_MSG", true);
            if (opp.sbId == null) return R("SUCCESS", false, "NONE_OPP_SB_ID", true);
            boolean free = c.calls == 0;
            if (!free && !spend(opp, r.i("point", 0), "VIDEO_CALL"))
                return R("SUCCESS", true, "ENOUGH_OPP_POINT_BY_VC", false, "sync_point", r.u.point);
            c.calls++;
            c.usedCalls.add(midx);
            return R("SUCCESS", true, "APPLY_VC_FREE_S", free, "opp_sb_id", opp.sbId, "sync_point", r.u.point, "my_gender", r.u.gender, "opp_gender", opp.gender);
        });

        // G. megaphones
        on("getMegaphoneInfoV2", r -> {
            User u = r.u;
            String cc = r.s("country_code", u.country);
            List<Mega> vis = megas.stream().filter(m -> m.country.equals(cc) && m.approval().equals("A") && (m.owner == u || !blocked(u, m.owner)))
                    .sorted((a, b) -> b.no - a.no).collect(Collectors.toList());
            int lNo = r.i("l_no", Integer.MAX_VALUE);
            Map<String, Object> res = o("premium", u.premium(), "megaphone_ad_list", new ArrayList<>(MEGAPHONE_ADS),
                    "megaphone_recom_list", vis.stream().filter(m -> m.recom && now() - m.tm < DAY).map(StandInServer::megaRow).collect(Collectors.toList()),
                    "megaphone_list", vis.stream().filter(m -> m.no < lNo).limit(PAGE).map(StandInServer::megaRow).collect(Collectors.toList()));
            if (!r.has("l_no")) {
                int replies = uses(u, "MGP_REPLY", 1).size();
                res.put("limit_list", List.of(o("type", "MGP_REG", "MGP_REG_limit", uses(u, "MGP_REG", 1).size() >= 1),
                        o("type", "MGP_REPLY", "MGP_REPLY_limit", replies >= r.i("lmmrc", 3), "MGP_REPLY_limit_cnt", replies)));
            }
            if (r.has("filter_locals") || r.has("filter_ages") || r.has("filter_authnums")) {
                List<String> locals = Arrays.asList(r.s("filter_locals").split(",")), auths = Arrays.asList(r.s("filter_authnums").split(","));
                String[] ages = r.s("filter_ages").split(",");
                List<Object> f = vis.stream().filter(m -> !r.has("filter_locals") || locals.contains(m.local))
                        .filter(m -> !r.has("filter_authnums") || auths.contains(String.valueOf(m.owner.authNum)))
                        .filter(m -> !r.has("filter_ages") || Arrays.stream(ages).anyMatch(a -> a.contains("_")
                                && m.age >= Integer.parseInt(a.split("_")[0]) && m.age <= Integer.parseInt(a.split("_")[1])))
                        .limit(PAGE).map(StandInServer::megaRow).collect(Collectors.toList());
                res.put("megaphone_filtered_list", f);
                res.put("megaphone_filtered_non", f.isEmpty());
            }
            return o("result", res);
        });
        on("saveMegaphoneV3", r -> {
            User u = r.u;
            if (r.s("content").isBlank()) return R("SUCCESS", false, "sync_point", u.point);
            boolean recom = r.i("recom", 0) == 1;
            if (recom && !spend(u, r.i("point", 0), r.s("point_type", "MEGAPHONE_RECOM_P"))) return notEnough(u);
            boolean event = megas.stream().noneMatch(m -> m.owner == u) && r.i("e_point", 0) > 0;
            if (event) earn(u, r.i("e_point", 0), "EVENT_MEGAPHONE_REG_C", null, null);
            Mega m = new Mega();
            m.no = ++seq;
            m.owner = u;
            m.content = r.s("content");
            m.country = r.s("country_code", u.country);
            m.local = r.s("local", u.local);
            m.age = r.i("age", u.age);
            m.gender = r.i("gender", u.gender);
            m.recom = recom;
            megas.add(m);
            use(u, "MGP_REG");
            return R("SUCCESS", true, "sync_point", u.point, "event_success", event, "no", m.no);
        });
        on("getMegaphone", r -> {
            Mega m = mega(r.i("no", -1));
            return m == null ? R("approval", "C") : R("approval", m.approval(), "content", m.content);
        });
        on("blockUserByMegaphoneV2", r -> {
            Mega m = mega(r.i("no", -1));
            User on = byOid(r.s("blocked_o_id"));
            if (m == null || on == null || on == r.u) return R("SUCCESS", false);
            if (!block(r.u, on, r)) return R("SUCCESS", false, "REASON", "MAX_BLOCK");
            return R("SUCCESS", true, "data", megaRow(m));
        });
        on("reportMegaphoneV2", r -> {
            Mega m = mega(r.i("no", -1));
            if (m == null || m.owner == r.u) return R("SUCCESS", false);
            if (reports.stream().anyMatch(x -> x.by == r.u && x.megaNo == m.no)) return R("SUCCESS", false, "ResultMsg", "duplication");
            report(r.u, m.owner, 300, r.s("reason"), null, m.no);
            return R("SUCCESS", true, "data", megaRow(m));
        });
        on("getMyMegaphoneListV2", r -> R("list", megas.stream().filter(m -> m.owner == r.u).sorted((a, b) -> b.no - a.no)
                .map(m -> o("no", m.no, "c_dt", dt(m.tm), "content", m.content, "approval", m.approval(), "msg_by_admin", "", "admin_modify", false))
                .collect(Collectors.toList())));
        on("checkDeleteMyMegaphone", r -> {
            Mega m = mega(r.i("no", -1));
            if (m == null || m.owner != r.u || m.deleted) return R("SUCCESS", false);
            return R("SUCCESS", true, "last_minute", (now() - m.tm) / MIN, "r_no", m.no);
        });
        on("deleteMyMegaphone", r -> {
            Mega m = mega(r.i("no", -1));
            if (m == null || m.owner != r.u) return R("SUCCESS", false);
            m.deleted = true;
            return R("SUCCESS", true, "r_no", m.no);
        });

        // H. limits
        on("getLimitInfo", r -> {
            String t = r.s("limit_type");
            int day = r.i("limit_day", 1);
            List<Long> l = uses(r.u, t, day);
            boolean limited = l.size() >= r.i("limit_max_count", 1);
            long left = limited && day > 0 ? Math.max(1, (l.get(0) + day * DAY - now() + MIN - 1) / MIN) : 0;
            return R("limit_info", o(t + "_limit", limited, t + "_limit_cnt", l.size(), t + "_limit_time_reset", left > 0, t + "_limit_left_m", left));
        });
        on("getReJoinLimitInfo", r -> R("limit_info", o("limit_left_m", Math.max(0, (r.u.rejoinUntil - now() + MIN - 1) / MIN))));
        on("initLimitV2", r -> {
            if (!spend(r.u, r.i("point", 0), r.s("point_type", "INIT_LIMIT_P"))) return notEnough(r.u);
            r.u.uses.remove(r.s("limit_type"));
            return R("SUCCESS", true, "sync_point", r.u.point, "r_limit_type", r.s("limit_type"));
        });

        // I. points, premium, goods
        on("getPointV1", r -> R("point", r.u.point));
        on("addPointV2", r -> {
            User u = r.u;
            String type = r.s("type"), info = r.s("info", null);
            int p = Math.max(0, r.i("point", 0));
            if (type.equals("G_INAPP_C") && (info == null || !purchases.add(info))) p = 0;   // once per purchase token
            if (type.equals("EVENT_SHARE_C")) {
                if (!uses(u, "E_SHARE", 1).isEmpty()) p = 0;
                else use(u, "E_SHARE");
            }
            if (p > 0) earn(u, p, type, r.s("sub_type", null), info);
            return R("SUCCESS", p > 0, "type", type, "sub_type", r.s("sub_type", null), "info", info, "add_point", p, "sum_point", u.point, "sync_point", u.point);
        });
        on("rewardPoint", r -> {
            int p = Math.max(0, r.i("point", 0));
            earn(r.u, p, r.s("type"), null, null);
            if (r.has("limit_type")) use(r.u, r.s("limit_type"));
            return R("SUCCESS", true, "add_point", p, "sum_point", r.u.point);
        });
        on("applyEventFemaleUserV3", r -> {
            User u = r.u;
            if (u.gender != 20 || !uses(u, "E_FUFU", -1).isEmpty()) return R("SUCCESS", false, "sync_point", u.point);
            use(u, "E_FUFU");
            earn(u, r.i("point", 0), "E_FUFU", null, r.s("device_id"));
            return R("SUCCESS", true, "sync_point", u.point);
        });
        on("getShareKakao", r -> R("able_sk", uses(r.u, "E_SHARE", 1).isEmpty(), "content_list",
                megas.stream().filter(m -> m.country.equals(r.s("country_code", r.u.country)) && m.approval().equals("A")).sorted((a, b) -> b.no - a.no).limit(3)
                        .map(m -> o("info01", m.content, "info02", m.local + " / " + m.age)).collect(Collectors.toList())));
        on("saveAblePremium", r -> {
            User u = r.u;
            if (!spend(u, r.i("point", 0), r.s("point_type", "PREMIUM_P"))) return notEnough(u);
            if (!u.premium()) u.premReg = now();
            u.premExp = Math.max(now(), u.premExp) + PREMIUM_DAYS * DAY;
            return R("SUCCESS", true, "sync_point", u.point, "premium", true);
        });
        on("getPremiumExpirationInfo", r -> !r.u.premium() ? none()
                : R("reg_dt", dt(r.u.premReg), "exp_dt", dt(r.u.premExp), "remaining_days", (r.u.premExp - now()) / DAY, "premium", true));
        on("getGoodsListForMobile", r -> L(goods()));

        // J. blocks, reports
        on("blockUserByMsg", r -> {
            User on = byIds(r.i("blocked_ids", -1));
            if (on == null || on == r.u) return R("SUCCESS", false);
            return block(r.u, on, r) ? R("SUCCESS", true) : R("SUCCESS", false, "REASON", "MAX_BLOCK");
        });
        on("getBlockUserList", r -> L(blocks.stream().filter(b -> b.by == r.u)
                .map(b -> o("blocked_ids", b.on.ids, "blocked_age", b.age, "blocked_local", b.local, "blocked_gender", b.gender)).collect(Collectors.toList())));
        on("unblockUser", r -> {
            boolean ok = blocks.removeIf(b -> b.by == r.u && b.on.ids == r.i("blocked_ids", -1));
            return R("SUCCESS", ok, "blocked_ids", r.i("blocked_ids", -1));
        });
        on("saveReport", r -> {
            User on = byIds(r.i("reported_ids", -1));
            Conv c = convs.get(r.s("msg_no"));
            if (on == null || on == r.u || c == null || !c.party(r.u)) return none();
            return R("SUCCESS", true, "report_no", report(r.u, on, r.i("report_type", 110), r.s("reason"), c.no, -1).no);
        });
        on("getReportFullInfoV2", r -> R("report_info", stopInfo(r.u), "dt_list", reports.stream().filter(x -> x.on == r.u).sorted((a, b) -> b.no - a.no)
                .map(x -> o("report_no", x.no, "report_type", x.type, "admin_reason", x.type == 300 || x.type == 900 ? x.reason : "", "u_dt", dt(x.tm),
                        "reporter_ids", x.by.ids, "reported_ids", x.on.ids, "msg_no", x.msgNo)).collect(Collectors.toList())));
        on("getFirstReportMsgDtInfo", r -> R("msg_dt_List", reportMsgs(r)));
        on("getReportMsgDtList", r -> L(reportMsgs(r)));

        // K. blind date: a daily list of up to five people with an approved photo
        on("checkAndGetTodayTopList", r -> {
            User u = r.u;
            String day = LocalDate.now(ZoneOffset.UTC).toString();
            if (!day.equals(u.ttDay)) {
                u.ttDay = day;
                u.ttSent.clear();
                List<User> c = others(u, u.country).stream().filter(o -> o.photoState.equals("A") && (u.gender != 10 && u.gender != 20 || o.gender == 30 - u.gender))
                        .collect(Collectors.toList());
                Collections.shuffle(c, RND);
                u.tt = c.stream().limit(5).map(o -> o.ids).collect(Collectors.toList());
            }
            List<Object> l = new ArrayList<>();
            for (int ids : u.tt) {
                User o = byIds(ids);
                if (o != null && !blocked(u, o))
                    l.add(o("t_ids", o.ids, "t_o_id", o.oId, "photo", o.photo, "age", o.age, "local", o.local, "gender", o.gender, "fav_type", o.fav, "send", u.ttSent.contains(o.ids)));
            }
            long end = LocalDate.now(ZoneOffset.UTC).plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            return R("SUCCESS", true, "tt_list", l, "limit_left_m", (end - now()) / MIN);
        });
        on("reportBlindDate", r -> {
            User on = byIds(r.i("reported_ids", -1));
            if (on == null || !r.u.tt.contains(on.ids)) return R("SUCCESS", false);
            if (reports.stream().anyMatch(x -> x.by == r.u && x.on == on && x.type == 900)) return R("SUCCESS", false, "ResultMsg", "duplication");
            report(r.u, on, 900, r.s("reason"), null, -1);
            r.u.tt.remove((Integer) on.ids);
            return R("SUCCESS", true, "data", o("ids", on.ids));
        });

        // L. phone auth
        on("getAuthInfoV2", r -> R("auth_type", "KR".equals(r.s("country_code", r.u.country)) ? 1002 : 1001, "auth_sms_type", 102,
                "auth_info", r.u.authNum > 0 || r.u.overlap ? authInfo(r.u) : null));
        on("requestAuthCode", r -> {
            if (!r.s("phone_no").matches("0?1[0-9]{8,10}")) return R("SUCCESS", false);
            String code = String.format("%06d", RND.nextInt(1_000_000));
            authCodes.put(r.s("phone_no"), code);
            SMS.put(r.s("phone_no"), code);
            return R("SUCCESS", true, "auth_code", code);
        });
        on("saveMyAuthInfoV3", r -> {
            String phone = r.s("country_phone_code") + r.s("phone_no").replaceFirst("^0", "");
            if (r.s("phone_no").isEmpty()) return R("r_save_info", o("SUCCESS", false));
            User stopped = users.stream().filter(x -> phone.equals(x.phone) && x.fs).findFirst().orElse(null);
            if (stopped != null) return R("IS_FOREVER_STOP", true, "FOREVER_REASON", stopped.fsReason);
            // the number moves to this account; an account that held it loses its auth
            for (User x : users) if (x != r.u && phone.equals(x.phone)) { x.phone = null; x.authNum = 0; x.overlap = true; }
            r.u.phone = phone;
            r.u.authNum = 1;
            r.u.overlap = false;
            return R("r_save_info", o("SUCCESS", true));
        });

        // M. settings
        on("savePaperStop", r -> {
            r.u.stop = r.b("stop");
            return R("SUCCESS", true, "stop", r.u.stop);
        });

        // Requests the app's screens add for ReportActivity's bail and ThemeDtActivity's theme rental:
        // bail after its Play purchase: sub_type (product id), info (purchase token) -> r_bail_info, report_info
        on("saveBailV1", r -> {
            User u = r.u;
            boolean ok = !u.fs && purchases.add("bail:" + r.s("info"));
            if (ok) {
                u.stopEnd = 0;
                earn(u, 0, "G_INAPP_C", r.s("sub_type", "item_bail_01"), r.s("info"));
            }
            return R("r_bail_info", o("SUCCESS", ok), "report_info", stopInfo(u));
        });
        // rental status of a theme: theme_code -> remaining_hour (0 = not rented)
        on("getThemeRentalInfoV1", r -> R("remaining_hour", Math.max(0, (r.u.themes.getOrDefault(r.i("theme_code", -1), 0L) - now() + HOUR - 1) / HOUR)));
        // theme rental purchase: theme_code, days, point -> SUCCESS, sync_point, remaining_hour
        on("saveThemeRentalV1", r -> {
            User u = r.u;
            int code = r.i("theme_code", -1), days = r.i("days", 0);
            if (days <= 0) return R("SUCCESS", false, "sync_point", u.point);
            if (!spend(u, r.i("point", 0), "THEME_P")) return notEnough(u);
            long exp = Math.max(now(), u.themes.getOrDefault(code, 0L)) + days * DAY;
            u.themes.put(code, exp);
            return R("SUCCESS", true, "sync_point", u.point, "remaining_hour", (exp - now() + HOUR - 1) / HOUR);
        });
    }

    static void device(User u, Req r) {
        u.oauth = r.s("oauth_type", u.oauth);
        u.name = r.s("f_name", u.name);
        u.email = r.s("f_email", u.email);
        u.deviceId = r.s("device_id", u.deviceId);
        u.appUuid = r.s("app_uuid", u.appUuid);
        u.deviceInfo = r.s("device_info", u.deviceInfo);
        u.manager = MANAGERS.contains(u.email);
    }

    /** Adds a block; false when the blocker's list is full (30, or 100 with premium). */
    static boolean block(User by, User on, Req r) {
        if (blocks.stream().anyMatch(b -> b.by == by && b.on == on)) return true;
        if (blocks.stream().filter(b -> b.by == by).count() >= (by.premium() ? 100 : 30)) return false;
        Block b = new Block();
        b.by = by;
        b.on = on;
        b.age = r.i("blocked_age", on.age);
        b.local = r.s("blocked_local", on.local);
        b.gender = r.i("blocked_gender", on.gender);
        blocks.add(b);
        return true;
    }

    /** The messages of a reported conversation after midx, for the two people of the report. */
    static List<Object> reportMsgs(Req r) {
        Report rp = reports.stream().filter(x -> x.no == r.i("report_no", -1) && (x.on == r.u || x.by == r.u)).findFirst().orElse(null);
        Conv c = rp == null || rp.msgNo == null ? null : convs.get(rp.msgNo);
        int from = r.i("midx", 0);
        return c == null ? List.of() : c.msgs.stream().filter(m -> m.midx > from).limit(30).map(m -> msgRow(c, m)).collect(Collectors.toList());
    }

    /** The notices (send_type 500) every user gets in mn_list. */
    static List<Object> notices(User v) {
        return convs.values().stream().filter(c -> c.to == null).map(c -> row(c, v)).collect(Collectors.toList());
    }
}

// Stand-in for the app maker's ring service (phone.htm at backend.example:8808 and api.tones.example:8808)
// and for the UpYun upload store (v0.api.upyun.com:80). Answers come from the catalogue file and the
// per-user state kept while it runs; billing and carrier opening answer unpaid / not opened unless a test's
// setPaid / setOpened says otherwise.
package com.ixvitro.stub.ringservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class RingService {
    static final String APP_KEY = "YOUR_APP_SECRET";
    static final String STORE_SECRET = "store-form-secret";
    static final String API_PATH = "/ringsetclientv3/phone.htm";
    static final String BUCKET = "/example-bucket/";
    private static RingService instance;

    public final JSONObject cat;
    final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final Map<String, String> vcodes = new HashMap<String, String>();
    final List<JSONObject> feedback = new ArrayList<JSONObject>();
    final Random random = new Random();
    int nextId = 1;

    RingService(JSONObject cat) {
        this.cat = cat;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("ring service stand-in listening on :8808 and :80");
    }

    /** Starts the stand-in once per class loader on the ports the app's URLs name. */
    public static synchronized RingService start() throws Exception {
        if (instance == null) {
            String path = System.getProperty("ringservice.catalogue", "stubs/ringservice/catalogue.json");
            RingService s = new RingService(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
            for (int port : new int[] {8808, 80}) {
                try {
                    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                    server.createContext("/", s::handle);
                    server.start();
                } catch (BindException e) {
                    System.err.println("ringservice: port " + port + " in use");
                }
            }
            instance = s;
        }
        return instance;
    }

    /** Test hook: the billing stand-in never sets these itself. */
    public synchronized void setPaid(String uidOrUsercode, boolean paid) throws Exception {
        user(uidOrUsercode).put("orderstate", paid ? 2 : 0);
    }

    public synchronized void setOpened(String uidOrUsercode, boolean crbt, boolean diy) throws Exception {
        JSONObject u = user(uidOrUsercode);
        u.put("iscrbt", crbt ? 1 : 0);
        u.put("isdiy", diy ? 1 : 0);
    }

    /** Test hook: check-ins offer this version code as an update of the given kind (0 optional, 1 forced) served here; -1 offers none. */
    public synchronized void offerUpdate(int version, int isupdate) throws Exception {
        files.put(BUCKET + "app/update.apk", "PK update".getBytes(StandardCharsets.UTF_8));
        cat.getJSONObject("app").put("version", version).put("isupdate", Math.max(0, isupdate))
                .put("update", isupdate < 0 ? "" : "http://v0.api.upyun.com" + BUCKET + "app/update.apk");
    }

    /** Test hook: the code the carrier's SMS brings to this number. */
    public synchronized String sentCode(String mobile) {
        return vcodes.get(mobile);
    }

    public JSONObject user(String idOrCode) {
        for (JSONObject u : users.values()) {
            if (idOrCode.equals(u.optString("uid")) || idOrCode.equals(u.optString("usercode"))) {
                return u;
            }
        }
        throw new IllegalArgumentException("no user " + idOrCode);
    }

    void handle(HttpExchange ex) throws IOException {
        byte[] body = read(ex);
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith(BUCKET) && "POST".equals(ex.getRequestMethod())) {
                Thread.sleep(300); // a file upload takes a moment, as over a network (the app shows its dialog meanwhile)
            }
            synchronized (this) {
                if (path.startsWith(BUCKET) && "POST".equals(ex.getRequestMethod())) {
                    out = store(ex.getRequestHeaders().getFirst("Content-Type"), body, host).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith(BUCKET) || path.startsWith("/ring/")) {
                    // Any GET under the bucket is served with no signature and typed audio/wav,
                    // head pictures included, whereas UpYun's REST API on this host answers only
                    // signed requests.
                    out = path.startsWith(BUCKET) ? files.get(path) : ringWave(path.substring(6).replace(".wav", ""));
                    type = "audio/wav";
                    if (out == null) {
                        status = 404;
                        out = new byte[0];
                    }
                } else if (path.equals(API_PATH)) {
                    Map<String, List<String>> q = params(ex.getRequestURI().getRawQuery());
                    JSONObject reply = signed(q) ? api(q, form(ex, body), "http://" + host) : fail(-1, "签名错误");
                    out = reply.toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 404;
                    out = new byte[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(b);
        return b.toByteArray();
    }

    static Map<String, List<String>> params(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<String, List<String>>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            m.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
        }
        return m;
    }

    static Map<String, List<String>> form(HttpExchange ex, byte[] body) {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        return ct != null && ct.startsWith("application/x-www-form-urlencoded")
                ? params(new String(body, StandardCharsets.UTF_8)) : new HashMap<String, List<String>>();
    }

    /** hash = md5 of the values in case-insensitive key order followed by the app key. */
    static boolean signed(Map<String, List<String>> q) throws Exception {
        if (!q.containsKey("hash")) {
            return false;
        }
        List<String> keys = new ArrayList<String>(q.keySet());
        keys.remove("hash");
        keys.sort(String::compareToIgnoreCase);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            for (String v : q.get(k)) {
                sb.append(v);
            }
        }
        return md5(sb.append(APP_KEY).toString()).equalsIgnoreCase(q.get("hash").get(0));
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---- replies -------------------------------------------------------------------------------

    static JSONObject fail(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /** Success with the fields of a single result beside code. */
    static JSONObject ok(JSONObject fields) throws Exception {
        JSONObject o = new JSONObject().put("code", 1).put("msg", "成功");
        for (java.util.Iterator<String> i = fields == null ? null : fields.keys(); i != null && i.hasNext(); ) {
            String k = i.next();
            o.put(k, fields.get(k));
        }
        return o;
    }

    static JSONObject okList(List<JSONObject> l) throws Exception {
        return ok(new JSONObject().put("list", new JSONArray(l)));
    }

    /** One page of items by start offset and records count (-1 for all). */
    static JSONObject page(List<JSONObject> all, Map<String, List<String>> q) throws Exception {
        int start = Math.max(0, num(q, "start", 0));
        int records = num(q, "records", -1);
        JSONArray list = new JSONArray();
        for (int i = start; i < all.size() && (records < 0 || i < start + records); i++) {
            list.put(all.get(i));
        }
        return ok(new JSONObject().put("total", all.size()).put("list", list));
    }

    static String str(Map<String, List<String>> q, String k) {
        List<String> v = q.get(k);
        return v == null ? "" : v.get(0);
    }

    static int num(Map<String, List<String>> q, String k, int def) {
        try {
            return Integer.parseInt(str(q, k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    List<JSONObject> items(String name) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        JSONArray a = cat.optJSONArray(name);
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.optJSONObject(i));
        }
        return l;
    }

    JSONObject find(String name, String key, String value) {
        for (JSONObject o : items(name)) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** A catalogue ring as a list item, playing the wave this stand-in serves for it. */
    JSONObject ring(String id, String base) throws Exception {
        JSONObject r = find("rings", "id", id);
        return r == null ? null : item(r, base + "/ring/" + id + ".wav");
    }

    /** Ring record (id, name, singer, price in fen, duration in s) to the ring item the app reads. */
    static JSONObject item(JSONObject r, String url) throws Exception {
        return new JSONObject().put("id", r.getString("id")).put("trackid", r.getString("id")).put("track", r.getString("name"))
                .put("artname", r.optString("singer")).put("playurl", url).put("duration", r.optInt("duration") * 1000)
                .put("playtime", r.optInt("duration")).put("coptype", r.optInt("coptype")).put("copprice", r.optInt("price"))
                .put("cflag", "1111").put("isdiy", r.has("state") ? 1 : 0).put("diystate", r.optInt("state"));
    }

    /** A catalogue ring, else one of the user's own uploaded rings. */
    JSONObject ring(String id, JSONObject u, String base) throws Exception {
        JSONObject r = ring(id, base);
        for (int i = 0; r == null && u != null && i < u.getJSONArray("userrings").length(); i++) {
            JSONObject x = u.getJSONArray("userrings").getJSONObject(i);
            r = x.getString("id").equals(id) ? item(x, x.getString("url")) : null;
        }
        return r;
    }

    List<JSONObject> rings(JSONArray ids, String base) throws Exception {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject r = ring(ids.getString(i), base);
            if (r != null) {
                l.add(r);
            }
        }
        return l;
    }

    /** 8 kHz 8-bit mono PCM: a tone per ring, its pitch from the id, its length the ring's duration (at most 30 s). */
    byte[] ringWave(String id) {
        JSONObject r = find("rings", "id", id);
        if (r == null) {
            return null;
        }
        int n = 8000 * Math.min(30, Math.max(1, r.optInt("duration")));
        double f = 220 + Math.abs(id.hashCode() % 660);
        byte[] w = new byte[44 + n];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(w).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * f * i / 8000)));
        }
        return w;
    }

    /** The user the request's uid names, else the one of its usercode (imei@imsi). */
    JSONObject caller(Map<String, List<String>> q) {
        String uid = str(q, "uid");
        if (!uid.isEmpty()) {
            return users.get(uid);
        }
        for (JSONObject u : users.values()) {
            if (u.optString("usercode").equals(str(q, "usercode"))) {
                return u;
            }
        }
        return null;
    }

    JSONObject newUser(String usercode, String mobile) throws Exception {
        String uid = String.valueOf(100000 + nextId++);
        JSONObject u = new JSONObject().put("uid", uid).put("usercode", usercode).put("mobile", mobile)
                .put("istruemobile", mobile.isEmpty() ? 0 : 1).put("nickname", "用户" + uid).put("email", "")
                .put("picpath", "").put("orderstate", 0).put("orderendtime", -1).put("iscrbt", 0).put("isdiy", 0)
                .put("crbts", new JSONArray()).put("userrings", new JSONArray()).put("checkins", new JSONArray());
        users.put(uid, u);
        return u;
    }

    JSONObject userReply(JSONObject u) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : new String[] {"uid", "mobile", "istruemobile", "nickname", "picpath", "orderstate", "orderendtime"}) {
            o.put(k, u.get(k));
        }
        return ok(o);
    }

    String imsi(Map<String, List<String>> q) {
        String code = str(q, "usercode");
        return code.substring(code.indexOf('@') + 1);
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.optJSONObject(i));
        }
        return l;
    }

    static boolean paid(JSONObject u) throws Exception {
        return u.getInt("orderstate") == 2 || u.getInt("orderstate") == 3;
    }

    JSONObject orderState(JSONObject u, int res, String message) throws Exception {
        return ok(new JSONObject().put("res", res).put("orderstate", u.getInt("orderstate")).put("message", message));
    }

    // ---- services ------------------------------------------------------------------------------

    JSONObject api(Map<String, List<String>> q, Map<String, List<String>> form, String base) throws Exception {
        String service = str(q, "service");
        JSONObject u = caller(q);
        switch (service) {
        case "login": {
            JSONObject found = null;
            String info = str(q, "userinfo");
            for (JSONObject x : users.values()) {
                if (num(q, "type", 1) == 2 ? info.equals(x.optString("mobile")) : x.optString("usercode").equals(str(q, "usercode"))) {
                    found = x;
                }
            }
            if (found == null && num(q, "autoregister", 0) == 1) {
                found = newUser(str(q, "usercode"), num(q, "type", 1) == 2 ? info : "");
            }
            return found == null ? fail(0, "用户不存在") : userReply(found);
        }
        case "getphonebyimsi": {
            JSONObject sub = find("subscribers", "imsi", str(q, "imsi"));
            if (sub == null) {
                return fail(0, "未识别的号码");
            }
            if (num(q, "type", 0) == 0) {
                return fail(2, "请确认号码").put("phone", sub.getString("phone"));
            }
            if (!sub.getString("phone").equals(str(q, "unikey"))) {
                return fail(0, "号码不符");
            }
            if (u != null) {
                u.put("mobile", sub.getString("phone")).put("istruemobile", 1);
            }
            return ok(new JSONObject().put("phone", sub.getString("phone")));
        }
        case "get_crbt_spinfo": {
            JSONObject sp = cat.getJSONObject("spinfo").optJSONObject(str(q, "spinfocode"));
            return sp == null ? fail(0, "不支持的业务") : ok(sp);
        }
        case "get_phoneregular":
            return okList(items("phoneregular"));
        case "get_userlimitconfig":
            return okList(items("userlimitconfig"));
        case "get_information": {
            String code = str(q, "code");
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject i : items("information")) {
                if (code.equals("-1") || code.equals(i.getString("code"))) {
                    l.add(i);
                }
            }
            return l.isEmpty() ? fail(0, "无话术") : fail(1, "成功").put("data", new JSONObject().put("list", new JSONArray(l)));
        }
        case "get_searchengine_list":
            return okList(items("searchengines"));
        case "index_content":
            return okList(items("index"));
        case "get_part_list": {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject p : items("parts")) {
                if (p.getInt("type") == num(q, "type", -1)) {
                    l.add(new JSONObject().put("pid", p.getString("id")).put("name", p.getString("name")).put("type", p.getInt("type"))
                            .put("picpath", p.optString("pic")).put("summary", p.getJSONArray("rings").length() + "首"));
                }
            }
            return l.isEmpty() ? fail(0, "无此分类") : page(l, q);
        }
        case "get_ring_list":
        case "get_partlist": {
            JSONObject p = find("parts", "id", str(q, service.equals("get_partlist") ? "superiorid" : "pid"));
            return p == null ? fail(0, "无此栏目") : page(rings(p.getJSONArray("rings"), base), q);
        }
        case "get_recommend": {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject r : items("recommend")) {
                if (r.getString("position").equals(str(q, "position"))) {
                    l.add(r);
                }
            }
            return l.isEmpty() ? fail(0, "无推荐") : okList(l);
        }
        case "search_topring": {
            List<JSONObject> top = items("rings");
            top.sort((a, b) -> b.optInt("plays") - a.optInt("plays"));
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject r : top) {
                l.add(ring(r.getString("id"), base));
            }
            return page(l, q);
        }
        case "search_ring": {
            String key = str(q, "key").trim();
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject r : items("rings")) {
                if (!key.isEmpty() && (r.getString("name").contains(key) || r.optString("singer").contains(key))) {
                    l.add(ring(r.getString("id"), base));
                }
            }
            return page(l, q);
        }
        case "get_fileurllist": {
            JSONObject r = ring(str(q, "ringid"), u, base);
            return r == null ? fail(0, "无此铃音") : ok(new JSONObject().put("list", new JSONArray()
                    .put(new JSONObject().put("type", num(q, "type", 1)).put("url", r.getString("playurl")))));
        }
        case "get_linesclass_list":
            return page(items("lineclasses"), q);
        case "get_lines_list": {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject x : items("lines")) {
                if (x.getString("lcid").equals(str(q, "lcid"))) {
                    l.add(x);
                }
            }
            return find("lineclasses", "lcid", str(q, "lcid")) == null ? fail(0, "无此分类") : page(l, q);
        }
        case "get_linesshow_list": {
            List<JSONObject> l = new ArrayList<JSONObject>();
            boolean hot = str(q, "lid").equals("0"); // lid 0: the hot works, of every line
            for (JSONObject x : items("linesshows")) {
                if (hot || x.getString("lid").equals(str(q, "lid"))) {
                    l.add(ring(x.getString("ringid"), users.get(x.getString("uid")), base).put("id", x.getString("id")).put("trackid", x.getString("id"))
                            .put("track", x.getString("content")).put("applaudnum", x.getInt("applaudnum")));
                }
            }
            return !hot && find("lines", "lid", str(q, "lid")) == null ? fail(0, "无此台词") : page(l, q);
        }
        case "applau_lines": {
            JSONObject x = find("linesshows", "id", str(q, "sid"));
            if (x == null) {
                return fail(0, "无此作品");
            }
            x.put("applaudnum", x.getInt("applaudnum") + 1);
            return ok(new JSONObject().put("applaudnum", x.getInt("applaudnum")));
        }
        case "creat_linesshow": {
            if (u == null) {
                return fail(0, "未登录");
            }
            JSONObject r = ring(str(q, "voice"), u, base);
            if (r == null) {
                return fail(0, "无此声音");
            }
            String id = String.valueOf(9000 + nextId++);
            cat.getJSONArray("linesshows").put(new JSONObject().put("id", id).put("lid", "").put("ringid", str(q, "voice"))
                    .put("content", str(q, "content")).put("applaudnum", 0).put("uid", u.getString("uid")));
            return ok(new JSONObject().put("total", 1).put("list", new JSONArray().put(r.put("id", id).put("trackid", id)
                    .put("track", str(q, "content")).put("applaudnum", 0))));
        }
        case "act_getlist":
            return page(items("campaigns"), q);
        case "act_info": {
            JSONObject a = find("campaigns", "id", str(q, "actid"));
            return a == null ? fail(0, "无此活动") : ok(a);
        }
        case "act_getworkslist": {
            JSONObject a = find("campaigns", "id", str(q, "search_actid"));
            if (a == null) {
                return fail(0, "无此活动");
            }
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject w : list(a.getJSONArray("works"))) {
                JSONObject r = ring(w.getString("ringid"), base);
                if (r != null && (str(q, "search_name").isEmpty() || r.getString("name").contains(str(q, "search_name")))) {
                    l.add(r.put("votes", w.getInt("votes")).put("phone", w.getString("phone")));
                }
            }
            if (num(q, "order", 0) == 1) {
                l.sort((x, y) -> y.optInt("votes") - x.optInt("votes"));
            }
            return page(l, q);
        }
        case "get_adlist":
            return okList(items("ads"));
        case "get_message": {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject m : items("messages")) {
                if (m.getString("datetime").compareTo(str(q, "datetime")) > 0) {
                    l.add(m);
                }
            }
            return okList(l);
        }
        case "get_goodsinfo": {
            // goodsid 0 asks for every goods on sale.
            JSONObject g = find("goods", "goodsid", str(q, "goodsid"));
            return str(q, "goodsid").equals("0") ? okList(items("goods"))
                    : g == null ? fail(0, "无此商品") : okList(items("goods").subList(items("goods").indexOf(g), items("goods").indexOf(g) + 1));
        }
        case "get_order":
            return okList(items("paybranches"));
        case "check_in": {
            // A first start checks in before any login: it still gets the update offer.
            if (u != null) {
                u.getJSONArray("checkins").put(new JSONObject().put("time1", str(q, "time1")).put("time2", str(q, "time2")));
            }
            JSONObject app = cat.getJSONObject("app");
            boolean newer = app.getInt("version") > num(q, "version", 0);
            return ok(new JSONObject().put("isupdate", newer ? app.getInt("isupdate") : -1)
                    .put("update", newer ? app.getString("update") : "").put("paytypes", app.getString("paytypes"))
                    .put("webringurl", app.getString("webringurl")));
        }
        case "feedback":
            feedback.add(new JSONObject().put("content", str(q, "content")).put("ver", str(q, "ver")));
            return ok(null);
        case "record_point_upload":
        case "record_lead_order":
            return ok(null);
        case "send_vcode": {
            if (!str(q, "mobile").matches("1\\d{10}")) {
                return fail(0, "号码错误");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            vcodes.put(str(q, "mobile"), code);
            return ok(new JSONObject().put("vcode", code).put("mobile", str(q, "mobile")));
        }
        case "check_vcode": {
            boolean good = str(q, "pwd").equals(vcodes.get(str(q, "mobile")));
            if (good && u != null) {
                u.put("mobile", str(q, "mobile")).put("istruemobile", 1);
            }
            return good ? ok(null) : fail(0, "验证码错误");
        }
        case "get_uploadurl": {
            String key = "/diy/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + (nextId++) + "_"
                    + str(q, "filename").replaceAll("[^\\w.]", "_");
            String policy = Base64.getEncoder().encodeToString(new JSONObject().put("bucket", "example-bucket")
                    .put("save-key", key).put("expiration", System.currentTimeMillis() / 1000 + 600).toString()
                    .getBytes(StandardCharsets.UTF_8));
            return fail(1, "成功").put("data", new JSONObject().put("url", "http://v0.api.upyun.com" + BUCKET).put("policy", policy)
                    .put("signature", md5(policy + "&" + STORE_SECRET)));
        }
        }
        // Everything below acts for a known user.
        if (u == null) {
            return fail(0, "未登录");
        }
        switch (service) {
        case "set_userinfo":
            for (String k : new String[] {"nickname", "email", "mobile"}) {
                if (!str(q, k).isEmpty()) {
                    u.put(k, str(q, k));
                }
            }
            if (!str(form, "headpic").isEmpty()) {
                String name = BUCKET + "head/" + u.getString("uid") + "." + str(q, "picformat").toLowerCase();
                files.put(name, Base64.getMimeDecoder().decode(str(form, "headpic")));
                u.put("picpath", "http://v0.api.upyun.com" + name);
            }
            return userReply(u);
        case "user_binding":
            // Binding a number needs the number verified first (check_vcode or getphonebyimsi).
            if (!str(q, "info").equals(u.optString("mobile")) || u.getInt("istruemobile") != 1) {
                return fail(0, "号码未验证");
            }
            return ok(null);
        case "get_user_crbt_state":
            return ok(new JSONObject().put("iscrbt", u.getInt("iscrbt")).put("isdiy", u.getInt("isdiy")));
        case "get_crbt_list":
        case "get_user_crbt": {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject c : list(u.getJSONArray("crbts"))) {
                if (str(q, "caller").isEmpty() || ("," + c.getString("caller") + ",").contains("," + str(q, "caller") + ",")) {
                    JSONObject r = ring(c.getString("ringid"), u, base);
                    l.add((r == null ? new JSONObject() : r).put("caller", c.getString("caller")));
                }
            }
            return page(l, q);
        }
        case "order_ring": // a paid order sets the ring as the user's crbt
            if (!paid(u)) {
                return fail(0, "未支付");
            }
        case "set_user_crbt": {
            if (u.getInt("iscrbt") != 1) {
                return fail(0, "未开通彩铃业务");
            }
            if (ring(str(q, "ringid"), u, base) == null) {
                return fail(0, "无此铃音");
            }
            String callers = q.containsKey("isdefault") ? (num(q, "isdefault", 0) == 1 ? "0" : str(q, "caller"))
                    : (str(q, "caller").isEmpty() ? "0" : str(q, "caller").replace('|', ','));
            JSONArray crbts = new JSONArray(); // a caller's new setting replaces its earlier one
            for (JSONObject c : list(u.getJSONArray("crbts"))) {
                List<String> left = new ArrayList<String>(List.of(c.getString("caller").split(",")));
                left.removeAll(List.of(callers.split(",")));
                if (!left.isEmpty() && num(q, "isdel", 0) != 1) {
                    crbts.put(c.put("caller", String.join(",", left)));
                }
            }
            u.put("crbts", crbts);
            String id = String.valueOf(nextId++);
            crbts.put(new JSONObject().put("settingid", id).put("ringid", str(q, "ringid")).put("caller", callers)
                    .put("callername", str(q, "callername").replace('|', ',')).put("mode", num(q, "mode", 1)));
            return ok(new JSONObject().put("res", 1).put("resmsg", "设置成功"));
        }
        case "del_crbt_setting": {
            JSONArray keep = new JSONArray();
            boolean removed = false;
            for (JSONObject c : list(u.getJSONArray("crbts"))) {
                boolean match = c.getString("ringid").equals(str(q, "ringid"))
                        && (str(q, "caller").isEmpty() || str(q, "caller").equals("-2") // -2: every caller of the ring
                        || c.getString("caller").equals(str(q, "caller")));
                removed |= match;
                if (!match) {
                    keep.put(c);
                }
            }
            u.put("crbts", keep);
            return removed ? ok(new JSONObject().put("res", 1)) : fail(0, "无此设置");
        }
        case "get_userring_list": {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject r : list(u.getJSONArray("userrings"))) {
                if (str(q, "state").isEmpty() || String.valueOf(r.getInt("state")).equals(str(q, "state"))) {
                    l.add(item(r, r.getString("url")));
                }
            }
            return page(l, q);
        }
        case "upload_userring": {
            String[] urls = str(q, "url").split("\\|");
            for (String url : urls) {
                if (!url.startsWith("http://v0.api.upyun.com") || !files.containsKey(url.substring(23))) {
                    return fail(0, "文件不存在");
                }
            }
            String id = String.valueOf(50000 + nextId++);
            JSONObject r = new JSONObject().put("id", id).put("name", str(q, "title")).put("singer", u.getString("nickname"))
                    .put("price", 0).put("duration", num(q, "playtime", 0)).put("filesize", num(q, "filesize", 0)).put("url", urls[0]).put("state", 2)
                    .put("ispublic", num(q, "ispublic", 0)).put("introduction", str(q, "introduction"))
                    .put("usetype", num(q, "usetype", 0));
            u.getJSONArray("userrings").put(r);
            return ok(new JSONObject().put("diyringid", id));
        }
        case "del_userring": {
            JSONArray keep = new JSONArray();
            for (JSONObject r : list(u.getJSONArray("userrings"))) {
                if (!r.getString("id").equals(str(q, "objid"))) {
                    keep.put(r);
                }
            }
            boolean removed = keep.length() < u.getJSONArray("userrings").length();
            u.put("userrings", keep);
            return removed ? ok(null) : fail(0, "无此铃音");
        }
        // Billing and carrier opening: unpaid / not opened unless setPaid/setOpened changed that.
        case "get_user_orderstate":
            return orderState(u, 1, "");
        case "open_ringset_order":
        case "user_prepaid":
            return orderState(u, 0, "未开通计费");
        case "unsubscribe_ringset_order":
            if (u.getInt("orderstate") == 2 || u.getInt("orderstate") == 3) {
                u.put("orderstate", 4).put("orderendtime", System.currentTimeMillis() / 1000);
                return orderState(u, 1, "退订成功");
            }
            return orderState(u, 0, "未订购");
        case "open_crbt":
            return ok(new JSONObject().put("res", 0).put("message", "未开通"));
        case "order": {
            JSONObject g = find("goods", "goodsid", str(q, "goodsid"));
            String id = String.valueOf(nextId++);
            return g == null ? fail(0, "无此商品") : !paid(u) ? fail(0, "支付未开通")
                    : ok(new JSONObject().put("orderid", id).put("webalipayadress", base + "/pay/" + id));
        }
        case "noticeOther":
        case "update_secondConfirmOrder":
            return !paid(u) ? fail(0, "未支付") : ok(null);
        }
        return fail(0, "未知服务");
    }

    /** UpYun form upload: policy and signature from get_uploadurl, the file stored under its save-key. */
    JSONObject store(String contentType, byte[] body, String host) throws Exception {
        Map<String, byte[]> parts = multipart(contentType, body);
        String policy = parts.containsKey("policy") ? new String(parts.get("policy"), StandardCharsets.UTF_8) : "";
        String sig = parts.containsKey("signature") ? new String(parts.get("signature"), StandardCharsets.UTF_8) : "";
        if (policy.isEmpty() || !md5(policy + "&" + STORE_SECRET).equals(sig) || !parts.containsKey("file")) {
            return new JSONObject().put("code", 401).put("message", "Not accepted");
        }
        JSONObject p = new JSONObject(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8));
        if (p.getLong("expiration") < System.currentTimeMillis() / 1000) {
            return new JSONObject().put("code", 401).put("message", "policy expired");
        }
        // The save-key is used literally here, while UpYun would expand placeholders such as
        // {year} or {filename} in it.
        String name = BUCKET.substring(0, BUCKET.length() - 1) + p.getString("save-key");
        files.put(name, parts.get("file"));
        return new JSONObject().put("code", 200).put("message", "ok").put("url", "http://v0.api.upyun.com" + name);
    }

    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}

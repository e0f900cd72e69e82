/*
 * Stand-in for the app's server (Config.SERVER_HOST), named in the README: a small HTTP server on
 * loopback that keeps its state in memory, seeded from stubs/server/seed.json, does the work of every
 * ApiManager endpoint under /v1/ and serves the voices' audio (WAV) and placeholder images under /media/.
 */
package com.taldadex.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

    static class Seed { List<Category> categories; List<Author> authors; List<Pkg> packages; List<Banner> banners; Version version; }
    static class Category { String id, name, remark; }
    static class Author { String id, name; }
    static class Pkg { String id, name, authorId, categoryId, createdAt; boolean locked; List<Voice> voices; }
    static class Voice { String id, name, duration; int plays; transient Pkg pkg; }
    static class Banner { String title, url; int qqGroup; }
    static class Version { String versionNo, versionName, downloadLink; boolean forced; }
    static class User {
        String id, name, avatarUrl, mobile, qqOpenId, qqName, wxOpenId, wxName, gender, createdAt;
        Set<String> follows = new LinkedHashSet<>();
        Set<String> unlocked = new HashSet<>();
        List<Tag> tags = new ArrayList<>();
    }
    static class Tag { String id, name; int seq; Set<String> voices = new LinkedHashSet<>(); }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Seed seed;
    private final Map<String, Author> authors = new LinkedHashMap<>();
    private final Map<String, Pkg> packages = new LinkedHashMap<>();
    private final Map<String, Voice> voices = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final List<Map<String, Object>> openLogs = new ArrayList<>();
    private int nextId = 1;

    private StubServer(int port) throws IOException {
        String path = System.getProperty("taldadex.seed", "stubs/server/seed.json");
        seed = gson.fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), Seed.class);
        for (Author a : seed.authors) {
            authors.put(a.id, a);
        }
        for (Pkg g : seed.packages) {
            packages.put(g.id, g);
            for (Voice v : g.voices) {
                v.pkg = g;
                voices.put(v.id, v);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    /** Starts the server on 127.0.0.1 at the given port (0 picks a free one). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The code last sent to this mobile and not used yet (what the SMS would carry), or null. */
    public synchronized String lastCaptcha(String mobile) {
        return captchas.get(mobile);
    }

    /** The open logs received so far (imei, os, type, userId, time). */
    public synchronized List<Map<String, Object>> openLogs() {
        return new ArrayList<>(openLogs);
    }

    /** Changes the latest app version that appVersion/force compares against. */
    public synchronized void setLatestVersion(String versionNo, boolean forced) {
        seed.version.versionNo = versionNo;
        seed.version.versionName = versionNo;
        seed.version.forced = forced;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("taldadex.port", "8089"));
        StubServer server = start(port);
        System.out.println("StubServer listening on " + server.url());
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/media/")) {
                media(ex, path.substring(7));
                return;
            }
            Object out = null;
            if (path.startsWith("/v1/")) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonElement in = text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
                out = api(path.substring(4), in, tokens.get(ex.getRequestHeaders().getFirst("Authorization")));
            }
            if (out == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object api(String r, JsonElement in, User user) {
        String[] a;
        if (r.equals("userLog/create")) {
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("imei", str(in, "imei"));
            log.put("os", str(in, "os"));
            log.put("type", str(in, "type"));
            log.put("userId", user == null ? null : user.id);
            log.put("time", now());
            openLogs.add(log);
            return ok(null);
        }
        if (r.equals("appVersion/force")) {
            Version v = seed.version;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("versionNo", v.versionNo);
            m.put("versionName", v.versionName);
            m.put("downloadLink", abs(v.downloadLink));
            m.put("forcedUpdate", v.forced && compareVersions(str(in, "versionNo"), v.versionNo) < 0);
            return ok(m);
        }
        if (r.equals("passport/sendCaptcha")) {
            String mobile = str(in, "mobile");
            if (empty(mobile)) {
                return fail("请输入手机号");
            }
            String code = String.valueOf(100000 + random.nextInt(900000));
            captchas.put(mobile, code);
            System.out.println("[StubServer SMS] " + mobile + " 验证码: " + code);
            return ok(null);
        }
        if (r.equals("passport/login")) {
            String mobile = str(in, "mobile");
            if (!useCaptcha(mobile, str(in, "captcha"))) {
                return fail("验证码错误");
            }
            User u = findUser("mobile", mobile);
            if (u == null) {
                u = newUser();
                u.mobile = mobile;
                u.name = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
                u.avatarUrl = img("user_" + u.id);
            }
            return login(u);
        }
        if (r.equals("passport/wxLogin") || r.equals("passport/qqLogin")) {
            boolean qq = r.equals("passport/qqLogin");
            String openId = str(in, qq ? "qqOpenId" : "wxOpenId");
            if (empty(openId)) {
                return fail("登录失败");
            }
            User u = findUser(qq ? "qq" : "wx", openId);
            if (u == null) {
                u = newUser();
                u.name = str(in, "name");
                u.avatarUrl = str(in, "avatarUrl");
                u.gender = str(in, "gender");
                if (qq) {
                    u.qqOpenId = openId;
                    u.qqName = u.name;
                } else {
                    u.wxOpenId = openId;
                    u.wxName = u.name;
                }
            }
            return login(u);
        }
        if (r.equals("voiceGroupLabel/listAll")) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < seed.categories.size(); i++) {
                Category c = seed.categories.get(i);
                int groups = 0, count = 0;
                for (Pkg g : packages.values()) {
                    if (c.id.equals(g.categoryId)) {
                        groups++;
                        count += g.voices.size();
                    }
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", c.id);
                m.put("name", c.name);
                m.put("iconUrl", img("category_" + c.id));
                m.put("remark", c.remark);
                m.put("seq", "" + (i + 1));
                m.put("state", "1");
                m.put("voiceGroupCount", "" + groups);
                m.put("voiceCount", "" + count);
                list.add(m);
            }
            return ok(list);
        }
        if ((a = match(r, "voice/recommend/list/", 2)) != null) {
            String categoryId = str(in, "id");
            List<Pkg> list = new ArrayList<>();
            for (Pkg g : packages.values()) {
                if (empty(categoryId) || categoryId.equals(g.categoryId)) {
                    list.add(g);
                }
            }
            if ("1".equals(str(in, "position"))) {
                Collections.sort(list, new Comparator<Pkg>() {
                    @Override
                    public int compare(Pkg x, Pkg y) {
                        return y.createdAt.compareTo(x.createdAt);
                    }
                });
            }
            return ok(paged(pkgsJson(list, user, false), a[0], a[1], 1));
        }
        if ((a = match(r, "voice/voiceGroupDetails/", 3)) != null) {
            Pkg g = packages.get(a[2]);
            if (g == null) {
                return fail("语音包不存在");
            }
            Author au = authors.get(g.authorId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("groupName", g.name);
            m.put("coverUrl", img("cover_" + g.id));
            m.put("authorId", au.id);
            m.put("authorName", au.name);
            m.put("avatarUrl", img("author_" + au.id));
            m.put("voiceGroupLabelName", categoryName(g.categoryId));
            m.put("isAttention", user != null && user.follows.contains(au.id) ? "1" : "0");
            m.put("locked", locked(g, user));
            m.put("voiceDetailsDTOList", paged(voicesJson(g.voices, user), a[0], a[1], 0));
            return ok(m);
        }
        if ((a = match(r, "voice/voiceGroupByAuthor/", 3)) != null) {
            return authorPackages(a[2], a[0], a[1], user, false);
        }
        if ((a = match(r, "voice/collectDetails/", 3)) != null) {
            return authorPackages(a[0], a[1], a[2], user, true);
        }
        if ((a = match(r, "author/authorList/", 2)) != null) {
            return ok(paged(authorsJson(authors.keySet()), a[0], a[1], 1).get("content"));
        }
        if ((a = match(r, "voice/updatePlayCount/", 1)) != null) {
            Voice v = voices.get(a[0]);
            if (v == null) {
                return fail("语音不存在");
            }
            v.plays++;
            return ok(null);
        }
        if ((a = match(r, "activity/list/", 2)) != null) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < seed.banners.size(); i++) {
                Banner b = seed.banners.get(i);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("title", b.title);
                m.put("url", b.qqGroup == 1 ? b.url : abs(b.url));
                m.put("qqGroup", b.qqGroup);
                m.put("imgUrl", img("banner_" + (i + 1)));
                list.add(m);
            }
            return ok(list);
        }
        if (r.startsWith("user/") || r.startsWith("userFollowAuthor/") || r.startsWith("userLabel")
                || r.startsWith("voice/shareUnlock/")) {
            return user == null ? fail("请先登录") : userApi(r, in, user);
        }
        return null;
    }

    /** The calls that need a logged-in user. */
    private Object userApi(String r, JsonElement in, User user) {
        String[] a;
        if (r.equals("user/me")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", user.name);
            m.put("avatarUrl", user.avatarUrl);
            m.put("mobile", user.mobile);
            m.put("qqName", user.qqName);
            m.put("wxName", user.wxName);
            return ok(m);
        }
        if (r.equals("user/userBind")) {
            String type = str(in, "bindType"), openId = str(in, "openId");
            if (empty(openId)) {
                return fail("绑定失败");
            }
            String kind = "0".equals(type) ? "mobile" : "1".equals(type) ? "qq" : "2".equals(type) ? "wx" : null;
            if (kind == null) {
                return fail("绑定类型错误");
            }
            User other = findUser(kind, openId);
            if (other != null && other != user) {
                return fail("该账号已绑定其他用户");
            }
            if (kind.equals("mobile")) {
                if (!useCaptcha(openId, str(in, "code"))) {
                    return fail("验证码错误");
                }
                user.mobile = openId;
            } else if (kind.equals("qq")) {
                user.qqOpenId = openId;
                user.qqName = str(in, "name");
            } else {
                user.wxOpenId = openId;
                user.wxName = str(in, "name");
            }
            return ok(null);
        }
        if ((a = match(r, "userFollowAuthor/collectAuthor/", 2)) != null) {
            return ok(paged(authorsJson(user.follows), a[0], a[1], 0).get("content"));
        }
        if (r.equals("userFollowAuthor/follow")) {
            JsonElement author = in.isJsonObject() ? in.getAsJsonObject().get("author") : null;
            String id = str(author, "id");
            if (id == null || !authors.containsKey(id)) {
                return fail("作者不存在");
            }
            user.follows.add(id);
            return ok(null);
        }
        if ((a = match(r, "userFollowAuthor/cancel/", 1)) != null) {
            user.follows.remove(a[0]);
            return ok(null);
        }
        if ((a = match(r, "voice/shareUnlock/", 1)) != null) {
            if (!packages.containsKey(a[0])) {
                return fail("语音包不存在");
            }
            user.unlocked.add(a[0]);
            return ok(null);
        }
        if (r.equals("userLabel/create")) {
            String name = str(in, "name");
            if (empty(name)) {
                return fail("标签名不能为空");
            }
            Tag t = new Tag();
            t.id = "" + nextId++;
            t.name = name;
            t.seq = user.tags.isEmpty() ? 0 : user.tags.get(user.tags.size() - 1).seq + 1;
            user.tags.add(t);
            return ok(tagJson(t));
        }
        if (r.equals("userLabel/queryAll")) {
            List<Object> list = new ArrayList<>();
            for (Tag t : user.tags) {
                list.add(tagJson(t));
            }
            return ok(list);
        }
        if (r.equals("userLabel/edit")) {
            Tag t = tag(user, str(in, "id"));
            if (t == null || empty(str(in, "name"))) {
                return fail("标签不存在");
            }
            t.name = str(in, "name");
            return ok(null);
        }
        if (r.equals("userLabel/sort")) {
            if (!in.isJsonArray()) {
                return fail("参数错误");
            }
            for (JsonElement e : in.getAsJsonArray()) {
                Tag t = tag(user, str(e, "id"));
                if (t != null) {
                    t.seq = Integer.parseInt(str(e, "seq"));
                }
            }
            Collections.sort(user.tags, new Comparator<Tag>() {
                @Override
                public int compare(Tag x, Tag y) {
                    return x.seq - y.seq;
                }
            });
            return ok(null);
        }
        if (r.equals("userLabelFollowVoice/labelFollow/batch")) {
            List<Tag> tags = new ArrayList<>();
            for (String id : ids(in, "userLabels")) {
                Tag t = tag(user, id);
                if (t == null) {
                    return fail("标签不存在");
                }
                tags.add(t);
            }
            List<String> voiceIds = ids(in, "voices");
            for (String id : voiceIds) {
                if (!voices.containsKey(id)) {
                    return fail("语音不存在");
                }
            }
            for (Tag t : tags) {
                t.voices.addAll(voiceIds);
            }
            return ok(null);
        }
        if ((a = match(r, "userLabelFollowVoice/cancelFollow/", 1)) != null) {
            List<Tag> tags = "-1".equals(a[0]) ? user.tags : new ArrayList<Tag>();
            if (!"-1".equals(a[0])) {
                Tag t = tag(user, a[0]);
                if (t == null) {
                    return fail("标签不存在");
                }
                tags.add(t);
            }
            for (Tag t : tags) {
                t.voices.removeAll(ids(in, "voices"));
            }
            return ok(null);
        }
        if ((a = match(r, "userLabelFollowVoice/find/", 3)) != null) {
            Tag t = tag(user, a[0]);
            if (t == null) {
                return fail("标签不存在");
            }
            List<Voice> list = new ArrayList<>();
            for (String id : t.voices) {
                list.add(voices.get(id));
            }
            return ok(paged(voicesJson(list, user), a[1], a[2], 1));
        }
        if ((a = match(r, "userLabelFollowVoice/deleteUserfollowLabel/", 1)) != null) {
            Tag t = tag(user, a[0]);
            if (t == null) {
                return fail("标签不存在");
            }
            user.tags.remove(t);
            return ok(null);
        }
        return null;
    }

    private Object authorPackages(String authorId, String page, String size, User user, boolean withVoices) {
        if (!authors.containsKey(authorId)) {
            return fail("作者不存在");
        }
        List<Pkg> list = new ArrayList<>();
        for (Pkg g : packages.values()) {
            if (authorId.equals(g.authorId)) {
                list.add(g);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isAttention", user != null && user.follows.contains(authorId));
        m.put("page", paged(pkgsJson(list, user, withVoices), page, size, 1));
        return ok(m);
    }

    private Object login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("userId", u.id);
        m.put("accessToken", token);
        m.put("createdAt", u.createdAt);
        m.put("updatedAt", now());
        return ok(m);
    }

    private User newUser() {
        User u = new User();
        u.id = "" + nextId++;
        u.createdAt = now();
        users.add(u);
        return u;
    }

    private User findUser(String kind, String id) {
        for (User u : users) {
            String v = kind.equals("mobile") ? u.mobile : kind.equals("qq") ? u.qqOpenId : u.wxOpenId;
            if (id.equals(v)) {
                return u;
            }
        }
        return null;
    }

    private boolean useCaptcha(String mobile, String code) {
        if (empty(mobile) || empty(code) || !code.equals(captchas.get(mobile))) {
            return false;
        }
        captchas.remove(mobile);
        return true;
    }

    private Tag tag(User user, String id) {
        for (Tag t : user.tags) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    private boolean locked(Pkg g, User user) {
        return g.locked && (user == null || !user.unlocked.contains(g.id));
    }

    private String categoryName(String id) {
        for (Category c : seed.categories) {
            if (c.id.equals(id)) {
                return c.name;
            }
        }
        return "";
    }

    private Map<String, Object> tagJson(Tag t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("name", t.name);
        m.put("voiceCount", "" + t.voices.size());
        return m;
    }

    private List<Object> authorsJson(Set<String> ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            int count = 0;
            for (Pkg g : packages.values()) {
                if (id.equals(g.authorId)) {
                    count++;
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("name", authors.get(id).name);
            m.put("avatarUrl", img("author_" + id));
            m.put("voiceCount", "" + count);
            list.add(m);
        }
        return list;
    }

    private List<Object> pkgsJson(List<Pkg> pkgs, User user, boolean withVoices) {
        List<Object> list = new ArrayList<>();
        for (Pkg g : pkgs) {
            Author au = authors.get(g.authorId);
            int plays = 0;
            for (Voice v : g.voices) {
                plays += v.plays;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", g.id);
            m.put("name", g.name);
            m.put("coverUrl", img("cover_" + g.id));
            m.put("authorName", au.name);
            m.put("avatarUrl", img("author_" + au.id));
            m.put("playTotalCount", "" + plays);
            m.put("voiceCount", "" + g.voices.size());
            m.put("locked", locked(g, user));
            if (withVoices) {
                m.put("voiceList", voicesJson(g.voices, user));
            }
            list.add(m);
        }
        return list;
    }

    private List<Object> voicesJson(List<Voice> list, User user) {
        List<Object> out = new ArrayList<>();
        for (Voice v : list) {
            boolean collected = false;
            if (user != null) {
                for (Tag t : user.tags) {
                    collected |= t.voices.contains(v.id);
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", v.id);
            m.put("voiceName", v.name);
            m.put("url", url() + "/media/voice/" + v.id + ".wav");
            m.put("duration", v.duration);
            m.put("playTotalCount", "" + v.plays);
            m.put("isCollect", collected ? "1" : "0");
            m.put("locked", locked(v.pkg, user));
            out.add(m);
        }
        return out;
    }

    /** One page of items; page numbers start at base. Counts are strings, as the app reads them. */
    private static Map<String, Object> paged(List<Object> all, String page, String size, int base) {
        int p = Integer.parseInt(page) - base, s = Math.max(1, Integer.parseInt(size)), n = all.size();
        int from = p < 0 ? n : (int) Math.min(n, (long) p * s), to = (int) Math.min(n, (long) from + s);
        int pages = (n + s - 1) / s;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("totalPages", "" + pages);
        m.put("totalElements", "" + n);
        m.put("number", page);
        m.put("size", "" + s);
        m.put("numberOfElements", "" + (to - from));
        m.put("first", "" + (p == 0));
        m.put("last", "" + (p >= pages - 1));
        m.put("content", new ArrayList<>(all.subList(from, to)));
        return m;
    }

    private static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", true);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("message", message);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", false);
        m.put("error", error);
        return m;
    }

    /** The path segments after prefix when there are exactly n of them, else null. */
    private static String[] match(String r, String prefix, int n) {
        if (!r.startsWith(prefix)) {
            return null;
        }
        String[] parts = r.substring(prefix.length()).split("/");
        return parts.length == n ? parts : null;
    }

    private static String str(JsonElement in, String key) {
        if (in == null || !in.isJsonObject()) {
            return null;
        }
        JsonElement e = in.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<String> ids(JsonElement in, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = in.isJsonObject() ? in.getAsJsonObject().get(key) : null;
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : (JsonArray) e) {
                list.add(str(item, "id"));
            }
        }
        return list;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String img(String name) {
        return url() + "/media/img/" + name + ".png";
    }

    private String abs(String link) {
        return link != null && link.startsWith("/") ? url() + link : link;
    }

    /** media/voice/ID.wav, media/img/NAME.png (a colour from the name) and media/page/NAME.html. */
    private void media(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (path.startsWith("voice/") && voices.containsKey(stem)) {
            Voice v = voices.get(stem);
            send(ex, 200, "audio/wav", wav(Double.parseDouble(v.duration), 300 + Math.abs(v.id.hashCode() % 6) * 80));
        } else if (path.startsWith("img/")) {
            send(ex, 200, "image/png", png(0x808080 | (stem.hashCode() & 0x7f7f7f)));
        } else if (path.startsWith("page/")) {
            String html = "<html><head><title>" + stem + "</title></head><body><h1>" + stem + "</h1></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A sine tone as 8 kHz mono 16-bit PCM WAV. */
    private static byte[] wav(double seconds, int hz) {
        int samples = (int) (8000 * seconds), dataLen = samples * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
        }
        return b.array();
    }

    /** A 16x16 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
        deflater.write(raw.toByteArray());
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}

/*
 * Stand-in replacement of the postcard app's server, for local runs and tests. One HTTP server on
 * 127.0.0.1 serves the three addresses the app is pointed at (storage.Conf):
 *   base()+"v1/"     the app's own API (postcards, categories, users, favourites, posts, ...)
 *   base()+"upload/" the upload host (Qiniu's place): token-checked multipart uploads, kept in memory
 *   base()+"weibo/"  Weibo's place: authorize, access_token, users/show, statuses, friendships
 * The catalogue (categories, postcards, banners, the Weibo account, the newest version) comes from a
 * data file, stubs/server-data.json (system property postcard.server.data); users, sessions,
 * favourites, uploads, posts, feedback and Weibo state live in memory and start empty.
 * Every picture link points at v1/images/<name>.png, a solid PNG made here from the name.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostcardServer implements HttpHandler {
    private static final int PAGE = 16;
    private static final String COOKIE = "postcard_session";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final JSONObject data;

    // Catalogue, read from the data file.
    private final List<JSONObject> cards = new ArrayList<JSONObject>(); // postcard JSON, newest first
    private final Map<Integer, JSONObject> cardById = new HashMap<Integer, JSONObject>();
    private final JSONArray categoryTree = new JSONArray();
    private final Map<Integer, JSONObject> parents = new HashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> subs = new HashMap<Integer, JSONObject>();
    private final Map<String, Integer> authors = new LinkedHashMap<String, Integer>(); // name -> id

    // App state.
    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final Set<String> uptokens = new HashSet<String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final List<JSONObject> posts = new ArrayList<JSONObject>();
    private final JSONArray feedbacks = new JSONArray();

    // Weibo state.
    private final Set<String> weiboCodes = new HashSet<String>();
    private final Map<String, String> weiboTokens = new HashMap<String, String>(); // token -> uid
    private final List<JSONObject> statuses = new ArrayList<JSONObject>();
    private final Set<String> follows = new HashSet<String>(); // follower uid + " " + target

    private static class User {
        int id;
        String nickname, email, password, oauthUid, avatarKey = "";
        final LinkedHashSet<Integer> favorites = new LinkedHashSet<Integer>(); // oldest first
    }

    private PostcardServer(HttpServer http) throws IOException {
        this.http = http;
        this.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String file = System.getProperty("postcard.server.data", "stubs/server-data.json");
        try {
            this.data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            load();
        } catch (JSONException e) {
            throw new IOException("bad data file " + file, e);
        }
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "postcard-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this);
    }

    public static PostcardServer start(int port) throws IOException {
        PostcardServer server = new PostcardServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        PostcardServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("postcard.server=" + server.base() + "v1/");
        System.out.println("postcard.upload=" + server.base() + "upload/");
        System.out.println("postcard.weibo=" + server.base() + "weibo/");
    }

    // ---- catalogue ----

    private void load() throws JSONException {
        JSONArray tree = data.getJSONArray("categories");
        for (int i = 0; i < tree.length(); i++) {
            JSONObject p = tree.getJSONObject(i);
            int pid = p.getInt("id");
            JSONArray children = new JSONArray();
            JSONArray in = p.getJSONArray("subcategories");
            for (int j = 0; j < in.length(); j++) {
                int sid = in.getJSONObject(j).getInt("id");
                JSONObject sub = obj("id", sid, "name", in.getJSONObject(j).getString("name"),
                        "cover_url", image("cover-" + sid), "parent_id", pid);
                subs.put(sid, sub);
                children.put(sub);
            }
            JSONObject parent = obj("id", pid, "name", p.getString("name"), "icon_url", image("icon-" + pid),
                    "icon_color", p.getString("icon_color"), "subcategories", children);
            parents.put(pid, parent);
            categoryTree.put(parent);
        }
        JSONArray list = data.getJSONArray("postcards");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            int id = c.getInt("id");
            String author = c.getString("author_name");
            if (!authors.containsKey(author)) authors.put(author, 9001 + authors.size());
            JSONObject card = obj("id", id, "author_name", author, "category_id", c.getInt("category_id"),
                    "thumb", image("thumb-" + id), "thumbhd", image("thumbhd-" + id), "title", c.getString("title"),
                    "date_create", c.getString("date_create"), "url", base + "v1/cards/" + id,
                    "other_msg", c.getString("other_msg"), "weibo_msg", c.getString("weibo_msg"));
            cards.add(card);
            cardById.put(id, card);
        }
        cards.sort((a, b) -> {
            int byDate = b.optString("date_create").compareTo(a.optString("date_create"));
            return byDate != 0 ? byDate : b.optInt("id") - a.optInt("id");
        });
    }

    private String image(String name) {
        return base + "v1/images/" + name + ".png";
    }

    // ---- dispatch ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> p = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
            }
            synchronized (this) {
                if (path.startsWith("/v1/")) {
                    v1(ex, ex.getRequestMethod(), path.substring(4), p);
                } else if (path.equals("/upload") || path.startsWith("/upload/")) {
                    upload(ex, path.substring(Math.min(path.length(), 8)), type, body);
                } else if (path.startsWith("/weibo/")) {
                    weibo(ex, ex.getRequestMethod(), path.substring(7), p);
                } else {
                    json(ex, 404, obj("message", "Not Found"));
                }
            }
        } catch (IOException e) {
            // the client went away (or the server is stopping) mid-exchange: nothing to answer
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, obj("message", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void v1(HttpExchange ex, String method, String path, Map<String, String> p) throws Exception {
        Matcher m;
        String route = method + " " + path;
        User user = currentUser(ex);
        switch (route) {
            case "GET postcards":
                json(ex, 200, page(p, "postcards", cards, "postcards", ""));
                return;
            case "GET category_postcards": {
                int category = intParam(p, "category_id", 0);
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject c : cards) {
                    if (c.getInt("category_id") == category) found.add(c);
                }
                json(ex, 200, page(p, "postcards", found, "category_postcards", "category_id=" + category + "&"));
                return;
            }
            case "GET postcards/search": {
                String keyword = str(p, "keyword");
                json(ex, 200, page(p, "postcards", matching(keyword), "postcards/search",
                        "keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&"));
                return;
            }
            case "GET postcards/completions": {
                String keyword = str(p, "keyword");
                Set<String> titles = new LinkedHashSet<String>();
                if (!keyword.isEmpty()) {
                    for (JSONObject c : matching(keyword)) titles.add(c.getString("title"));
                }
                json(ex, 200, obj("message", "OK", "completions", new JSONArray(titles)));
                return;
            }
            case "GET banners": {
                JSONArray out = new JSONArray();
                JSONArray banners = data.getJSONArray("banners");
                for (int i = 0; i < banners.length(); i++) {
                    int category = banners.getJSONObject(i).getInt("category_id");
                    out.put(obj("category_id", category, "cover_url", image("banner-" + category),
                            "wording", banners.getJSONObject(i).getString("wording")));
                }
                json(ex, 200, obj("message", "OK", "categories", out));
                return;
            }
            case "GET categories":
                send(ex, 200, "application/json; charset=utf-8", categoryTree.toString().getBytes(StandardCharsets.UTF_8));
                return;
            case "GET loading_page":
                json(ex, 200, obj("message", "OK", "loading_page", image(data.getString("loading_page"))));
                return;
            case "GET version": {
                JSONObject v = data.getJSONObject("version");
                json(ex, 200, obj("message", "OK", "version_code", v.getInt("version_code"),
                        "version_name", v.getString("version_name"), "url", v.getString("url")));
                return;
            }
            case "POST users/signup": {
                if (userBy("email", str(p, "email")) != null) {
                    json(ex, 200, obj("message", "Email Exist"));
                } else if (userBy("nickname", str(p, "nickname")) != null) {
                    json(ex, 200, obj("message", "Nickname Exist"));
                } else {
                    User u = newUser(str(p, "nickname"));
                    u.email = str(p, "email");
                    u.password = str(p, "password");
                    signIn(ex, u);
                }
                return;
            }
            case "POST users/login": {
                User u = userBy("email", str(p, "email"));
                if (u == null || !u.password.equals(str(p, "password"))) {
                    json(ex, 200, obj("message", "Authentication Failed"));
                } else {
                    signIn(ex, u);
                }
                return;
            }
            case "POST users/password_reset":
                json(ex, 200, obj("message", userBy("email", str(p, "email")) == null ? "Email Not Exist" : "OK"));
                return;
            case "POST users/oauth_signup": {
                String uid = str(p, "oauth_provider") + ":" + str(p, "oauth_uid");
                if (userBy("oauth", uid) != null) {
                    json(ex, 409, obj("message", "OAuth ID Exist"));
                } else if (userBy("nickname", str(p, "nickname")) != null) {
                    json(ex, 200, obj("message", "Nickname Exist"));
                } else {
                    User u = newUser(str(p, "nickname"));
                    u.oauthUid = uid;
                    signIn(ex, u);
                }
                return;
            }
            case "POST users/oauth_login": {
                User u = userBy("oauth", str(p, "oauth_provider") + ":" + str(p, "oauth_uid"));
                if (u == null) {
                    json(ex, 200, obj("message", "OAuth ID Not Exist"));
                } else {
                    signIn(ex, u);
                }
                return;
            }
            case "GET audio/uptoken":
                send(ex, 200, "text/plain; charset=utf-8", newUptoken().getBytes(StandardCharsets.UTF_8));
                return;
            case "POST posts": {
                JSONObject card = cardById.get(intParam(p, "postcard_id", 0));
                if (card == null) {
                    json(ex, 404, obj("message", "Postcard Not Exist"));
                    return;
                }
                String link = base + "v1/posts/" + (posts.size() + 1);
                posts.add(obj("postcard_id", card.getInt("id"), "message", str(p, "message"),
                        "audio", str(p, "audio"), "seconds", intParam(p, "seconds", 0)));
                send(ex, 200, "text/plain; charset=utf-8", link.getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "POST feedback":
                feedbacks.put(obj("content", str(p, "content"), "contact", str(p, "contact"), "version", str(p, "version")));
                json(ex, 200, obj("message", "OK"));
                return;
            case "GET feedback":
                json(ex, 200, obj("message", "OK", "feedbacks", feedbacks));
                return;
            default:
                break;
        }
        if (method.equals("GET") && (m = Pattern.compile("postcards/(\\d+)").matcher(path)).matches()) {
            JSONObject card = cardById.get(Integer.parseInt(m.group(1)));
            if (card == null) json(ex, 404, obj("message", "Postcard Not Exist"));
            else json(ex, 200, detail(card, user));
            return;
        }
        if (method.equals("GET") && (m = Pattern.compile("images/(.+)\\.png").matcher(path)).matches()) {
            send(ex, 200, "image/png", png(decode(m.group(1), false)));
            return;
        }
        if (method.equals("GET") && (m = Pattern.compile("(posts|cards)/(\\d+)").matcher(path)).matches()) {
            int n = Integer.parseInt(m.group(2));
            JSONObject post = m.group(1).equals("posts") ? (n >= 1 && n <= posts.size() ? posts.get(n - 1) : null)
                    : (cardById.containsKey(n) ? obj("postcard_id", n, "message", cardById.get(n).getString("other_msg"),
                    "audio", "", "seconds", 0) : null);
            if (post == null) send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "text/html; charset=utf-8", sharePage(post).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The rest needs a signed-in user.
        boolean known = route.equals("POST favorites/add") || route.equals("POST favorites/remove")
                || route.equals("GET favorites") || route.equals("PUT users/avatar")
                || route.equals("PUT users/nickname") || route.equals("GET uptoken");
        if (!known) {
            json(ex, 404, obj("message", "Not Found"));
            return;
        }
        if (user == null) {
            json(ex, 401, obj("message", "Unauthorized"));
            return;
        }
        switch (route) {
            case "POST favorites/add":
            case "POST favorites/remove": {
                int id = intParam(p, "postcard_id", 0);
                if (!cardById.containsKey(id)) {
                    json(ex, 404, obj("message", "Postcard Not Exist"));
                } else {
                    if (route.endsWith("add")) user.favorites.add(id);
                    else user.favorites.remove(id);
                    json(ex, 200, obj("message", "OK"));
                }
                return;
            }
            case "GET favorites": {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (int id : user.favorites) list.add(0, cardById.get(id)); // latest added first
                json(ex, 200, page(p, "favorites", list, "favorites", ""));
                return;
            }
            case "PUT users/avatar": {
                String key = str(p, "avatar_url");
                if (!files.containsKey(key)) {
                    json(ex, 400, obj("message", "File Not Exist"));
                } else {
                    user.avatarKey = key;
                    json(ex, 200, userReply(user));
                }
                return;
            }
            case "PUT users/nickname": {
                User other = userBy("nickname", str(p, "nickname"));
                if (other != null && other != user) {
                    json(ex, 200, obj("message", "Nickname Exist"));
                } else {
                    user.nickname = str(p, "nickname");
                    json(ex, 200, userReply(user));
                }
                return;
            }
            default: // GET uptoken
                json(ex, 200, obj("message", "OK", "uptoken", newUptoken()));
        }
    }

    // ---- postcards ----

    /** One page of a list: limit/offset params (16 from 0 by default), paging.next a full link or null at the end. */
    private JSONObject page(Map<String, String> p, String name, List<JSONObject> items, String path, String params) {
        int limit = intParam(p, "limit", PAGE);
        if (limit <= 0) limit = PAGE;
        int offset = Math.max(0, intParam(p, "offset", 0));
        JSONArray out = new JSONArray();
        for (int i = offset; i < Math.min(items.size(), offset + limit); i++) out.put(items.get(i));
        Object next = offset + limit < items.size()
                ? base + "v1/" + path + "?" + params + "limit=" + limit + "&offset=" + (offset + limit)
                : JSONObject.NULL;
        return obj("message", "OK", name, out, "paging", obj("next", next));
    }

    private List<JSONObject> matching(String keyword) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : cards) {
            if (c.getString("title").contains(keyword)) found.add(c);
        }
        return found;
    }

    private JSONObject detail(JSONObject card, User user) throws JSONException {
        int id = card.getInt("id");
        JSONObject d = new JSONObject(card.toString());
        JSONObject sub = subs.get(card.getInt("category_id"));
        JSONObject parent = parents.get(sub.getInt("parent_id"));
        int authorId = authors.get(card.getString("author_name"));
        int favorCount = 0;
        for (User u : users) {
            if (u.favorites.contains(id)) favorCount++;
        }
        d.put("user_id", authorId);
        d.put("date_update", card.getString("date_create"));
        d.put("favor_count", favorCount);
        d.put("favored", user != null && user.favorites.contains(id));
        d.put("author", obj("id", authorId, "nickname", card.getString("author_name"), "avatar_url", image("author-" + authorId)));
        d.put("category", obj("id", sub.getInt("id"), "name", sub.getString("name"),
                "cover_url", sub.getString("cover_url"), "parent_id", parent.getInt("id")));
        d.put("parent_category", obj("id", parent.getInt("id"), "name", parent.getString("name"),
                "cover_url", image("cover-" + parent.getInt("id")), "icon_url", parent.getString("icon_url"),
                "icon_color", parent.getString("icon_color")));
        d.put("message", "OK");
        return d;
    }

    /** The share page of a post (or of a card itself): title, picture, message and the recorded voice. */
    private String sharePage(JSONObject post) throws JSONException {
        JSONObject card = cardById.get(post.getInt("postcard_id"));
        String audio = post.getString("audio");
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + html(card.getString("title"))
                + "</title></head>\n<body>\n<h1>" + html(card.getString("title")) + "</h1>\n"
                + "<img src=\"" + card.getString("thumbhd") + "\" alt=\"\">\n"
                + "<p>" + html(post.getString("message")) + "</p>\n"
                + (audio.isEmpty() ? "" : "<p><audio controls src=\"" + html(base + "upload/files/" + audio)
                + "\"></audio> " + post.getInt("seconds") + "\u79d2</p>\n")
                + "<p>" + html(card.getString("author_name")) + "</p>\n</body></html>\n";
    }

    // ---- users ----

    private User newUser(String nickname) {
        User u = new User();
        u.id = users.size() + 1;
        u.nickname = nickname;
        users.add(u);
        return u;
    }

    private User userBy(String field, String value) {
        for (User u : users) {
            String v = field.equals("email") ? u.email : field.equals("nickname") ? u.nickname : u.oauthUid;
            if (value.equals(v)) return u;
        }
        return null;
    }

    /**
     * The user fields both at the top level (UserModel.parse reads the whole reply) and under "user".
     * Until a picture is uploaded the avatar is a default one: the app's screens load avatar_url and
     * round what arrives, so an empty link (which loads as no picture) would fail them.
     */
    private JSONObject userReply(User u) throws JSONException {
        JSONObject user = obj("id", u.id, "nickname", u.nickname, "email", u.email == null ? "" : u.email,
                "avatar_url", u.avatarKey.isEmpty() ? image("avatar-default") : base + "upload/files/" + u.avatarKey);
        JSONObject reply = new JSONObject(user.toString());
        reply.put("message", "OK");
        reply.put("user", user);
        return reply;
    }

    private void signIn(HttpExchange ex, User u) throws IOException, JSONException {
        String sid = randomHex(16);
        sessions.put(sid, u);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
        json(ex, 200, userReply(u));
    }

    private User currentUser(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        }
        return null;
    }

    // ---- upload host ----

    private String newUptoken() {
        // Tokens here are random strings kept in memory that never expire and can be used any
        // number of times; a Qiniu upload token is a signed upload policy with a deadline.
        String token = "up-" + randomHex(16);
        uptokens.add(token);
        return token;
    }

    private void upload(HttpExchange ex, String path, String type, byte[] body) throws Exception {
        // Stored files are served back by the upload host itself; Qiniu serves them from the
        // bucket's own domain instead.
        if (ex.getRequestMethod().equals("GET") && path.startsWith("files/")) {
            byte[] file = files.get(decode(path.substring(6), false));
            if (file == null) {
                json(ex, 404, obj("error", "file not found"));
            } else {
                String mime = URLConnection.guessContentTypeFromName(path);
                send(ex, 200, mime == null ? "application/octet-stream" : mime, file);
            }
            return;
        }
        if (!ex.getRequestMethod().equals("POST") || !path.isEmpty() || type == null || !type.startsWith("multipart/form-data")) {
            json(ex, 400, obj("error", "multipart/form-data POST expected"));
            return;
        }
        Map<String, byte[]> parts = multipart(body, type);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        if (!uptokens.contains(token)) {
            json(ex, 401, obj("error", "bad token"));
            return;
        }
        byte[] file = parts.get("file");
        if (file == null) {
            json(ex, 400, obj("error", "file is empty"));
            return;
        }
        StringBuilder hash = new StringBuilder();
        // Qiniu's hash, which it also uses as the default key, is its etag (a URL-safe Base64
        // value built from SHA-1 digests). This plain hexadecimal SHA-1 therefore gives different
        // keys and hashes than Qiniu would for the same file.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(file)) hash.append(String.format("%02x", b));
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash.toString();
        files.put(key, file);
        json(ex, 200, obj("key", key, "hash", hash.toString()));
    }

    private static Map<String, byte[]> multipart(byte[] body, String type) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        if (!bm.find()) return parts;
        byte[] dashes = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, dashes, 0);
        while (pos >= 0) {
            int start = pos + dashes.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int headEnd = indexOf(body, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher nm = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(head);
            if (nm.find()) parts.put(nm.group(1), Arrays.copyOfRange(body, headEnd + 4, next));
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- Weibo stand-in ----

    private void weibo(HttpExchange ex, String method, String path, Map<String, String> p) throws IOException, JSONException {
        JSONObject account = data.getJSONObject("weibo_account");
        String route = method + " " + path;
        if (route.equals("GET oauth2/authorize")) {
            // Auto-approves the stand-in's one account.
            String redirect = str(p, "redirect_uri");
            String code = randomHex(12);
            weiboCodes.add(code);
            ex.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
            send(ex, 302, "text/plain; charset=utf-8", new byte[0]);
            return;
        }
        if (route.equals("POST oauth2/access_token")) {
            // Only the code is checked, and each code works once. Weibo also requires the app's
            // client_secret for this exchange, along with a client_id and redirect_uri that match,
            // but none of these is asked for here.
            if (!weiboCodes.remove(str(p, "code"))) {
                json(ex, 400, obj("error", "invalid_grant", "error_code", 21325, "error_description", "invalid authorization code"));
                return;
            }
            String token = "2.00" + randomHex(16);
            weiboTokens.put(token, account.getString("uid"));
            json(ex, 200, obj("access_token", token, "uid", account.getString("uid"), "expires_in", 157679999));
            return;
        }
        String uid = weiboTokens.get(str(p, "access_token"));
        if (uid == null) {
            json(ex, 401, obj("error", "invalid_access_token", "error_code", 21332));
            return;
        }
        switch (route) {
            case "GET 2/users/show.json":
                // Only the data file's one account can be looked up, and only by uid. Weibo
                // resolves any uid or screen_name, and its user object has many more fields than
                // id, name and avatar_large.
                if (!account.getString("uid").equals(str(p, "uid"))) {
                    json(ex, 400, obj("error", "User does not exists!", "error_code", 20003));
                } else {
                    json(ex, 200, obj("id", Long.parseLong(uid), "name", account.getString("name"),
                            "avatar_large", image("weibo-" + uid)));
                }
                return;
            case "POST 2/statuses/upload_url_text.json": {
                // The status is only kept in memory, and the reply carries just id and text,
                // whereas Weibo publishes it and returns a full status object.
                JSONObject status = obj("id", statuses.size() + 1, "text", str(p, "status"), "url", str(p, "url"), "uid", uid);
                statuses.add(status);
                json(ex, 200, obj("id", status.getInt("id"), "text", status.getString("text")));
                return;
            }
            case "POST 2/friendships/create.json": {
                String target = p.containsKey("uid") ? str(p, "uid") : str(p, "screen_name");
                // The target is never checked to exist, and a successful reply holds only id and
                // following, where Weibo returns the followed user's full object.
                if (!follows.add(uid + " " + target)) {
                    json(ex, 403, obj("error_code", 20506, "error", "already followed"));
                } else {
                    json(ex, 200, obj("id", target, "following", true));
                }
                return;
            }
            default:
                json(ex, 404, obj("error", "not found", "error_code", 10014));
        }
    }

    // ---- images ----

    /** A solid PNG whose colour comes from the name: 120x80 for big pictures, 48x48 for icons and avatars, else 64x43. */
    private static byte[] png(String name) throws IOException {
        boolean big = name.startsWith("thumbhd-") || name.startsWith("banner-") || name.startsWith("loading");
        boolean square = name.startsWith("icon-") || name.startsWith("author-") || name.startsWith("weibo-")
                || name.startsWith("avatar-");
        int w = big ? 120 : square ? 48 : 64, h = big ? 80 : square ? 48 : 43;
        int hash = name.hashCode();
        byte r = (byte) (64 + (hash & 0x7f)), g = (byte) (64 + ((hash >> 8) & 0x7f)), b = (byte) (64 + ((hash >> 16) & 0x7f));
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + 3 * w]; // filter byte 0, then RGB
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = r;
                row[2 + 3 * x] = g;
                row[3 + 3 * x] = b;
            }
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(content);
        writeInt(out, content.length);
        out.write(t);
        out.write(content);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ---- HTTP and JSON helpers ----

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static void json(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(decode(kv[0], true), kv.length > 1 ? decode(kv[1], true) : "");
        }
    }

    /** Percent-decodes as UTF-8; unescaped bytes (form bodies are read as ISO-8859-1) are taken as UTF-8 too. */
    private static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+' && plusIsSpace) {
                bytes.write(' ');
            } else if (c == '%' && i + 2 < s.length() && isHex(s, i + 1)) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c <= 0xff) {
                bytes.write(c);
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(String s, int i) {
        return Character.digit(s.charAt(i), 16) >= 0 && Character.digit(s.charAt(i + 1), 16) >= 0;
    }

    private static String str(Map<String, String> p, String name) {
        return p.containsKey(name) ? p.get(name) : "";
    }

    private static int intParam(Map<String, String> p, String name, int fallback) {
        try {
            return Integer.parseInt(str(p, name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}

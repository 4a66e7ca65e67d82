// Stand-in for the app's backend: a small HTTP server on loopback that answers every URL the app
// calls, with replies computed from the seed data file (stubs/backend/seed.json) and from what it
// is sent. Settings (system properties): backend.port (8086), backend.versionPort (80, the
// version check's host) and backend.seed (stubs/backend/seed.json).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer implements HttpHandler {
    private final JSONObject seed;
    private final Path files = Files.createTempDirectory("backend-files");
    private final List<HttpServer> servers = new ArrayList<>();
    private final Map<String, JSONArray> savedLanmu = new HashMap<>();
    private final Map<String, Integer> pv = new HashMap<>(), support = new HashMap<>();
    private final Set<String> likes = new HashSet<>();
    private final List<JSONObject> comments = new ArrayList<>(), articleComments = new ArrayList<>();
    private final List<JSONObject> ugc = new ArrayList<>(), logs = new ArrayList<>(), collects = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private int nextId;

    private BackendServer(JSONObject seed) throws IOException, JSONException {
        this.seed = seed;
        // The seed's images are small generated PNGs, served under files/ like uploads.
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, 0xC0392B);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        JSONArray images = seed.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) Files.write(files.resolve(images.getString(i)), png.toByteArray());
    }

    /** Starts the server on the loopback port (0: any free port). */
    public static BackendServer start(int port) throws IOException, JSONException {
        return start(port, -1);
    }

    /** Also listens on versionPort (none when negative). */
    public static BackendServer start(int port, int versionPort) throws IOException, JSONException {
        String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"))), UTF_8);
        BackendServer b = new BackendServer(new JSONObject(seed));
        for (int p : versionPort < 0 ? new int[]{port} : new int[]{port, versionPort}) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), p), 0);
            s.createContext("/", b);
            s.start();
            b.servers.add(s);
        }
        return b;
    }

    public static void main(String[] args) throws IOException, JSONException {
        BackendServer b = start(Integer.getInteger("backend.port", 8086), Integer.getInteger("backend.versionPort", 80));
        System.out.println("backend on http://127.0.0.1:" + b.port() + "/");
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
    }

    public int port() {
        return servers.get(0).getAddress().getPort();
    }

    public synchronized List<JSONObject> ugc() {
        return new ArrayList<>(ugc);
    }

    public synchronized List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }

    public synchronized List<JSONObject> collects() {
        return new ArrayList<>(collects);
    }

    /** The SMS code last issued for the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        InputStream is = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = is.read(buf)) > 0; ) in.write(buf, 0, n);
        String path = ex.getRequestURI().getPath();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object reply;
            synchronized (this) {
                reply = answer(path, ex.getRequestURI().getRawQuery(), type, in.toByteArray(), base);
            }
            if (reply == null) {
                status = 404;
                contentType = "text/plain";
                out = "not found".getBytes(UTF_8);
            } else if (reply instanceof byte[]) {
                String guess = URLConnection.guessContentTypeFromName(path);
                contentType = guess == null ? "application/octet-stream" : guess;
                out = (byte[]) reply;
            } else {
                if (reply instanceof String) contentType = "text/html; charset=utf-8";
                out = reply.toString().getBytes(UTF_8);
            }
        } catch (Exception e) {
            status = 400;
            contentType = "text/plain";
            out = String.valueOf(e).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** A JSONObject, HTML text, file bytes, or null for an unknown URL. */
    private Object answer(String path, String query, String type, byte[] body, String base) throws Exception {
        String[] seg = path.split("/");
        if (path.startsWith("/files/")) {
            Path f = files.resolve(seg[seg.length - 1]);
            return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
        }
        // Parameters: query and form fields, or a JSON body; a multipart body's fields and file.
        JSONObject in = new JSONObject();
        form(in, query);
        String[] file = null;
        String text = new String(body, UTF_8).trim();
        if (type.startsWith("multipart/")) {
            for (String[] p : parts(type, body)) {
                if (p[1] != null) file = p;
                else in.put(p[0], new String(p[2].getBytes(ISO_8859_1), UTF_8));
            }
        } else if (text.startsWith("{")) {
            in = new JSONObject(text);
        } else {
            form(in, text);
        }
        if (path.startsWith("/h5/") && !path.equals("/h5/version")) {
            return page(seg[seg.length - 1], in, query, base);
        }
        // The user id is the fourth path segment of the active/ and log/ URLs.
        String user = seg.length > 4 ? seg[4] : "";
        switch (seg.length == 0 ? "" : seg[seg.length - 1]) {
            case "getWelcome": {
                JSONObject w = seed.getJSONObject("welcome");
                return ok(new JSONObject().put("imgUrl", abs(base, w.getString("imgUrl"))).put("linkUrl", abs(base, w.getString("linkUrl"))));
            }
            case "getConfig":
                return ok(seed.getJSONObject("config"));
            case "getLanmuList":
                return ok(channels(in.optString("openid")));
            case "saveLanmuList":
                savedLanmu.put(in.getString("openid"), in.getJSONArray("tags"));
                return ok(null);
            case "version":
                return new JSONObject().put("status", 0).put("data", seed.getString("h5Version"));
            case "list": {
                JSONArray videos = seed.getJSONArray("shortVideos"), list = new JSONArray();
                int size = in.optInt("pageSize", 10), from = (Math.max(1, in.optInt("currentPage", 1)) - 1) * size;
                for (int i = from; i < videos.length() && i < from + size; i++) {
                    JSONObject v = new JSONObject(videos.getJSONObject(i).toString());
                    for (String k : new String[]{"picUrl", "videoUrl", "publishUrl"}) v.put(k, abs(base, v.getString(k)));
                    list.put(v);
                }
                return ok(new JSONObject().put("totalCount", videos.length()).put("list", list));
            }
            case "addPv":
                return ok(count(pv, in.getString("beCountId")));
            case "addSupport":
                return ok(count(support, in.getString("beCountId")));
            case "queryPvUvNumBatch":
                return ok(new JSONObject().put("pvResults", counts(pv, in.optString("beCountIds"))));
            case "querySupportNumBatch":
                return ok(counts(support, in.optString("beCountIds")));
            case "querySupportNum":
                return ok(counts(support, in.optString("beCountId")));
            case "createPushUp":
                return ok(new JSONObject().put("influenceNum", likes.add(user + "/" + in.getString("beLikeId")) ? 1 : 0));
            case "checkPushUp":
                return ok(new JSONObject().put("checkFlag", likes.contains(user + "/" + in.getString("beLikeId"))));
            case "deletePushUp":
                return ok(new JSONObject().put("influenceNum", likes.remove(user + "/" + in.getString("beLikeId")) ? 1 : 0));
            case "createCommentEfficient": {
                if (in.optString("content").trim().isEmpty()) return fail("1", "评论内容不能为空");
                in.put("commentId", "c" + (++nextId)).put("ctime", now()).put("likeNum", "0");
                comments.add(0, in);
                return ok(new JSONObject().put("commentId", in.get("commentId")));
            }
            case "queryCommentByJsonEfficient": {
                JSONArray list = new JSONArray();
                int size = in.optInt("pageNum", 10), from = (Math.max(1, in.optInt("currentPage", 1)) - 1) * size, n = 0;
                for (JSONObject c : comments) {
                    if (c.optString("pid").equals(in.optString("pid")) && !"banned".equals(c.optString("isCache")) && n++ >= from && list.length() < size) {
                        list.put(c);
                    }
                }
                return ok(list);
            }
            case "addComment":
                if (in.optString("commentContent").trim().isEmpty()) return fail("2", "评论内容不能为空");
                articleComments.add(in.put("ctime", now()));
                return ok(null);
            case "getCommentSize":
                return ok(new JSONObject().put("page", new JSONObject().put("totalCount", articleComments(idOf(in.optString("url"))).size())));
            case "upload": {
                if (file == null) return new JSONObject().put("message", "no file");
                String name = in.optString("fileName", file[1]), ext = "";
                if (name.lastIndexOf('.') >= 0) ext = name.substring(name.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "");
                String stored = "u" + (++nextId) + ext;
                Files.write(files.resolve(stored), file[2].getBytes(ISO_8859_1));
                return new JSONObject().put("message", "upload success").put("url", base + "files/" + stored);
            }
            case "createUGC":
                ugc.add(in.put("id", "ugc" + (++nextId)));
                return new JSONObject().put("status", 0).put("message", "ok").put("data", new JSONObject().put("id", in.get("id")));
            case "login": {
                JSONObject u = user(in.optString("username"));
                if (u == null || !u.getString("password").equals(in.optString("password"))) return fail("1", "账号或密码错误");
                return ok(new JSONObject().put("id", u.getString("id")));
            }
            case "getUserInfo":
                for (int i = 0; i < seed.getJSONArray("users").length(); i++) {
                    JSONObject u = new JSONObject(seed.getJSONArray("users").getJSONObject(i).toString());
                    if (u.getString("id").equals(in.optString("userId"))) {
                        u.remove("password");
                        return ok(u.put("headImgUrl", abs(base, u.optString("headImgUrl"))));
                    }
                }
                return fail("1", "用户不存在");
            case "sendCode": {
                String phone = in.optString("phone");
                if (!phone.matches("1\\d{10}")) return fail("1", "手机号格式错误");
                String code = String.format("%06d", new Random().nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return ok(null);
            }
            case "checkCode": {
                String code = smsCodes.get(in.optString("phone"));
                if (code == null || !code.equals(in.optString("code"))) return fail("1", "验证码错误或已过期");
                smsCodes.remove(in.optString("phone"));
                return ok(null);
            }
            case "saveLog":
                logs.add(in);
                return ok(null);
            case "saveCollect":
                collects.add(in);
                return ok(null);
            case "checkVersion": {
                JSONObject v = new JSONObject(seed.getJSONObject("appVersion").toString());
                return ok(v.put("downloadUrl", abs(base, v.getString("downloadUrl"))));
            }
            default:
                return null;
        }
    }

    /** Without a saved list, all seed channels; with one, the default channels, then the saved ones. */
    private JSONArray channels(String openid) throws JSONException {
        JSONArray all = seed.getJSONArray("channels"), saved = savedLanmu.get(openid);
        if (saved == null) return all;
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optBoolean("isDefault")) out.put(all.getJSONObject(i));
        }
        for (int i = 0; i < saved.length(); i++) {
            JSONObject t = saved.getJSONObject(i), known = channel(t.getString("tabId"));
            // The app sends every saved tag with news_list.html; a known channel keeps its own page.
            out.put(new JSONObject().put("name", t.getString("name")).put("id", t.getString("tabId"))
                    .put("source", t.optString("type")).put("isDefault", false)
                    .put("url", known != null ? known.getString("url") : t.optString("url")));
        }
        return out;
    }

    private JSONObject channel(String id) throws JSONException {
        JSONArray all = seed.getJSONArray("channels");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        }
        return null;
    }

    /** The channel a list page asked for without an id belongs to: the one with that page (the live list), else the name less "_list.html". */
    private String pageChannel(String name) throws JSONException {
        JSONArray all = seed.getJSONArray("channels");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("url").equals(name)) return all.getJSONObject(i).getString("id");
        }
        return name.replace("_list.html", "");
    }

    private JSONObject user(String name) throws JSONException {
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (!name.isEmpty() && (name.equals(u.optString("username")) || name.equals(u.optString("mobilePhone")))) return u;
        }
        return null;
    }

    private List<JSONObject> articleComments(String id) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : articleComments) {
            if (c.optString("entityId").equals(id)) out.add(c);
        }
        Collections.reverse(out);
        return out;
    }

    /** The H5 pages: lists of the seed articles (by channel id or search keyword), details, share and empty. */
    private String page(String name, JSONObject in, String query, String base) throws Exception {
        JSONArray articles = seed.getJSONArray("articles");
        StringBuilder b = new StringBuilder();
        String title;
        switch (name) {
            case "text_detail.html":
            case "live_detail.html":
            case "comment_list.html": {
                JSONObject a = null;
                for (int i = 0; i < articles.length(); i++) {
                    if (articles.getJSONObject(i).getString("id").equals(in.optString("id"))) a = articles.getJSONObject(i);
                }
                if (a == null) return null;
                title = a.getString("title");
                if (!name.equals("comment_list.html")) b.append("<p>").append(esc(a.getString("body"))).append("</p><h2>评论</h2>");
                for (JSONObject c : articleComments(a.getString("id"))) {
                    b.append("<p><b>").append(esc(c.optString("nickName"))).append("</b> ").append(esc(c.optString("commentContent"))).append("</p>");
                }
                break;
            }
            case "share.html": {
                JSONArray videos = seed.getJSONArray("shortVideos");
                for (int i = 0; i < videos.length(); i++) {
                    JSONObject v = videos.getJSONObject(i);
                    if (v.getString("id").equals(query)) {
                        return html(v.getString("title"), "<video controls src=\"" + esc(abs(base, v.getString("videoUrl"))) + "\" poster=\"" + esc(abs(base, v.getString("picUrl"))) + "\"></video>");
                    }
                }
                return null;
            }
            case "empty.html":
                return html("", "<p id=\"user\"></p><script>function loginUser(id, head, name) { document.getElementById('user').textContent = name; }</script>");
            default: {
                if (!name.endsWith(".html")) return null;
                String keyword = in.optString("keyword"), ch = in.optString("id", pageChannel(name));
                JSONObject c = channel(ch);
                title = name.equals("search.html") ? "搜索：" + keyword : c != null ? c.getString("name") : ch;
                for (int i = 0; i < articles.length(); i++) {
                    JSONObject a = articles.getJSONObject(i);
                    if (name.equals("search.html") ? !keyword.isEmpty() && a.getString("title").contains(keyword) : a.getString("channel").equals(ch)) {
                        String thumb = abs(base, a.getString("thumbnail"));
                        b.append("<p><a href=\"").append(esc(a.optString("page", "text_detail.html") + "?id=" + a.getString("id")
                                + "&title=" + URLEncoder.encode(a.getString("title"), "UTF-8") + "&thumbnail=" + URLEncoder.encode(thumb, "UTF-8")))
                                .append("\"><img src=\"").append(esc(thumb)).append("\" width=\"64\"> ").append(esc(a.getString("title"))).append("</a></p>");
                    }
                }
                if (b.length() == 0) b.append("<p>暂无内容</p>");
            }
        }
        return html(title, b.toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", "0").put("message", "ok").put("data", data);
    }

    private static JSONObject fail(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static JSONObject count(Map<String, Integer> map, String id) throws JSONException {
        map.put(id, map.containsKey(id) ? map.get(id) + 1 : 1);
        return new JSONObject().put(id, map.get(id));
    }

    private static JSONObject counts(Map<String, Integer> map, String ids) throws JSONException {
        JSONObject out = new JSONObject();
        for (String id : ids.split(",")) {
            if (!id.isEmpty()) out.put(id, map.containsKey(id) ? map.get(id) : 0);
        }
        return out;
    }

    /** A seed URL without a scheme is a path on this server. */
    private static String abs(String base, String url) {
        return url.isEmpty() || url.matches("^[a-z]+:.*") ? url : base + url;
    }

    /** The "id" parameter of a page URL. */
    private static String idOf(String url) throws Exception {
        JSONObject q = new JSONObject();
        form(q, url.substring(url.indexOf('?') + 1));
        return q.optString("id");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void form(JSONObject into, String text) throws Exception {
        if (text == null || text.isEmpty()) return;
        for (String kv : text.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    /** The parts of a multipart body: name, file name (null for a field), content (one char per byte). */
    private static List<String[]> parts(String type, byte[] body) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        List<String[]> out = new ArrayList<>();
        for (String p : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = p.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = p.substring(0, h);
            out.add(new String[]{attr(head, "name"), attr(head, "filename"), p.substring(h + 4, p.endsWith("\r\n") ? p.length() - 2 : p.length())});
        }
        return out;
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}

// Stand-in for the app's REST API server (the one network/ApiInterface.kt talks to): a small HTTP
// server on 127.0.0.1 that answers every endpoint the app calls from the in-memory Store, and serves
// the stored images under Content/images/. Run on its own with main(), or in-process with start().
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.*;
import java.util.function.BiFunction;

public class ApiServer {
    /** One part of a multipart/form-data body. */
    static class Part {
        String name, fileName;
        byte[] data;
    }

    /** The parsed request: query parameters, form fields and file parts. */
    static class Req {
        final Map<String, String> query, form;
        final Map<String, List<Part>> files;
        Req(Map<String, String> query, Map<String, String> form, Map<String, List<Part>> files) {
            this.query = query; this.form = form; this.files = files;
        }
        String q(String key) { return query.get(key); }
        String f(String key) { return form.get(key); }
        int qi(String key) { return Store.nz(Store.intOrNull(query.get(key))); }
        int fi(String key) { return Store.nz(Store.intOrNull(form.get(key))); }
        Part file(String key) { List<Part> l = files.get(key); return l == null || l.isEmpty() ? null : l.get(0); }
    }

    private static HttpServer server;
    private static Store store;
    private static final Map<String, BiFunction<Store, Req, Object>> routes = new HashMap<>();
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Pictures drawn for the seed's image paths, made once and shared by every reset. */
    private static final Map<String, byte[]> seedImages = new HashMap<>();

    static {
        route("GET api/home", (s, r) -> s.home());
        route("GET api/location/cities", (s, r) -> s.named(s.s.cities, c -> true));
        route("GET api/location/districts", (s, r) -> s.named(s.s.districts, d -> d.cityId == r.qi("cityId")));
        route("GET api/location/streets", (s, r) -> s.named(s.s.streets, d -> d.districtId == r.qi("districtId")));
        route("GET api/location/projects", (s, r) -> s.locationProjects(r.qi("districtId")));
        route("GET api/area-list", (s, r) -> s.named(s.s.areas, a -> true));
        route("GET api/direction-list", (s, r) -> s.named(s.s.directions, a -> true));
        route("GET api/price-list", (s, r) -> s.priceList(r.q("type")));
        route("GET api/bank-list", (s, r) -> s.s.banks);
        route("GET api/guide-list", (s, r) -> s.s.guides);
        route("GET api/articles/category-list", (s, r) -> s.articleCategoryTree());
        route("GET api/articles/category-root", (s, r) -> s.categoryRoot(r.qi("catId")));
        route("GET api/articles/list", (s, r) -> s.articleList(r.q("catId"), r.qi("pageNumber"), r.qi("pageSize")));
        route("GET api/articles/detail", (s, r) -> s.articleDetail(r.qi("artId")));
        route("GET api/projects/list", (s, r) -> s.projectList(r.q("url"), r.qi("Pagenumber"), r.qi("pagesize")));
        route("GET api/projects/detail", (s, r) -> s.projectDetail(r.q("url")));
        route("GET api/search-all", (s, r) -> s.searchAll(r.query));
        route("GET api/real-estate/detail", (s, r) -> s.detail(r.qi("id")));
        route("POST api/subscribe", (s, r) -> s.subscribe(r.f("email")));

        route("POST api/account/login", (s, r) -> s.login(r.f("username"), r.f("password")));
        route("POST api/account/register", (s, r) -> s.register(r.form));
        route("POST api/account/register-collaborator", (s, r) -> s.registerCollaborator(r.form));
        route("POST api/account/resend-active", (s, r) -> s.resendActive(r.f("username"), r.f("authorEmail")));
        route("POST api/account/recover-password", (s, r) -> s.recoverPassword(r.f("username"), r.f("authorEmail")));
        route("GET api/account/detail", (s, r) -> s.userJson(s.auth(r.q("token"))));
        route("POST api/account/update-info", (s, r) -> s.updateInfo(r.form));
        route("POST api/account/change-password", (s, r) -> s.changePassword(r.f("token"), r.f("currentPassword"), r.f("password")));
        route("GET api/account/get-otp", (s, r) -> s.getOtp(r.q("token")));
        route("POST api/account/support", (s, r) -> s.support(r.q("token"), r.f("subject"), r.f("body")));
        route("POST api/account/upload-avatar", ApiServer::uploadAvatar);
        route("POST api/account/upload-identity-image", ApiServer::uploadIdentity);
        route("POST api/account/upload-images", ApiServer::uploadImages);

        route("POST api/account/post-real-estate", (s, r) -> s.saveAd(r.form, false));
        route("PUT api/account/edit-real-estate", (s, r) -> s.saveAd(r.form, true));
        route("GET api/account/real-estate-list", (s, r) -> s.myAds(r.query));
        route("DELETE api/account/delete-real-estate", (s, r) -> s.deleteAd(r.q("token"), r.qi("raovatId")));
        route("PUT api/account/restore", (s, r) -> s.restore(r.q("token"), r.qi("raovatId")));
        route("PUT api/account/up-top", (s, r) -> s.upTop(r.q("token"), r.qi("raovatId")));
        route("PUT api/account/upgrade-real-estate", (s, r) -> s.upgrade(r.q("token"), r.fi("realestateId"), r.fi("quantity"), r.fi("type")));
        route("POST api/account/active-network-svip", (s, r) -> s.activeNetworkSvip(r.q("token"), r.qi("raovatId")));
        route("POST api/account/update-wishlist", (s, r) -> s.updateWishlist(r.q("token"), r.qi("raovatId"), r.q("action")));
        route("GET api/account/get-wishlist", (s, r) -> s.wishlist(r.q("token"), r.qi("pageNumber"), r.qi("pageSize")));

        route("POST api/account/withdraw", (s, r) -> s.withdraw(r.q("token"), r.form));
        route("GET api/account/withdraw-list", (s, r) -> s.withdrawList(r.q("token")));
        route("POST api/account/cancel-withdraw", (s, r) -> s.cancelWithdraw(r.q("token"), r.f("code")));
        route("POST api/account/convert-wallet", (s, r) -> s.convertWallet(r.q("token"), r.f("password"), r.f("Amount")));
        route("POST api/account/send-money", (s, r) -> s.sendMoney(r.q("token"), r.form));
        route("GET api/account/payment-histories", (s, r) -> s.paymentHistories(r.query));
        route("GET api/account/team-members", (s, r) -> s.teamMembers(r.q("token")));
        route("GET api/account/network-sales", (s, r) -> s.networkSales(r.q("token")));
        route("GET api/account/packaged-invest", (s, r) -> s.packagedInvest(r.q("token")));
        route("GET api/account/ware-house", (s, r) -> s.wareHouse(r.query));
    }

    private static void route(String key, BiFunction<Store, Req, Object> handler) { routes.put(key, handler); }

    public static void main(String[] args) throws Exception {
        HttpServer s = start(Integer.getInteger("api.port"));
        System.out.println("Server stand-in listening on http://127.0.0.1:" + s.getAddress().getPort() + "/");
    }

    /** Starts the server on 127.0.0.1:port, or returns the one already running in this JVM. */
    public static synchronized HttpServer start(int port) throws Exception {
        if (server != null) return server;
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        return server;
    }

    /** Drops every change and reloads the state from the seed file. */
    public static synchronized void reset() throws Exception {
        Store fresh = new Store(Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
        seedImages.computeIfAbsent("Content/images/no-pic.jpg", k -> jpeg(k, Color.LIGHT_GRAY));
        List<List<String>> referenced = new ArrayList<>();
        fresh.s.ads.forEach(a -> referenced.add(a.images));
        fresh.s.projects.forEach(p -> referenced.add(p.images));
        fresh.s.warehouse.forEach(w -> referenced.add(w.images));
        fresh.s.cities.forEach(c -> referenced.add(Collections.singletonList(c.image)));
        fresh.s.articles.forEach(a -> referenced.add(Collections.singletonList(a.image)));
        for (List<String> l : referenced) if (l != null) for (String p : l) if (p != null) seedImages.computeIfAbsent(p, k -> jpeg(k, null));
        fresh.images.putAll(seedImages);
        store = fresh;
    }

    /** The state the server answers from, for tests to read. */
    public static synchronized Store store() { return store; }

    /** A small solid-colour JPEG standing in for a seeded picture. */
    static byte[] jpeg(String path, Color color) {
        try {
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Color c = color != null ? color : Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
            for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object uploadImages(Store s, Req r) {
        List<Part> parts = r.files.getOrDefault("images", Collections.emptyList());
        if (parts.isEmpty()) throw new Store.Fail("Không có ảnh để tải lên");
        StringJoiner names = new StringJoiner(",");
        for (Part p : parts) names.add(s.saveImage("ads", p.fileName, p.data));
        Map<String, Object> m = Store.ok("Tải ảnh lên thành công");
        m.put("img", names.toString());
        return m;
    }

    static Object uploadAvatar(Store s, Req r) {
        Store.User u = s.auth(r.q("token"));
        Part p = r.file("image");
        if (p == null || p.data.length == 0) throw new Store.Fail("Không có ảnh để tải lên");
        u.avatar = "Content/images/avatars/" + s.saveImage("avatars", p.fileName, p.data);
        Map<String, Object> m = Store.ok("Đổi avatar thành công");
        m.put("image", s.url(u.avatar));
        return m;
    }

    static Object uploadIdentity(Store s, Req r) {
        Store.User u = s.auth(r.q("token"));
        Part front = r.file("ImageFrontSide"), back = r.file("ImageBackSide");
        if (front == null || back == null) throw new Store.Fail("Vui lòng chọn đầy đủ ảnh mặt trước và mặt sau");
        u.identityFront = "Content/images/identity/" + s.saveImage("identity", front.fileName, front.data);
        u.identityBack = "Content/images/identity/" + s.saveImage("identity", back.fileName, back.data);
        return Store.ok("Cập nhật ảnh CMND/CCCD thành công");
    }

    static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (ex.getRequestMethod().equals("GET") && path.startsWith("Content/images/")) {
                byte[] img;
                synchronized (ApiServer.class) { img = store.images.get(path); }
                if (img != null) {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg", img);
                    return;
                }
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
            Map<String, String> form = new HashMap<>();
            Map<String, List<Part>> files = new HashMap<>();
            if (type.startsWith("multipart/form-data")) multipart(body, type, form, files);
            else if (type.startsWith("application/x-www-form-urlencoded")) form = decode(new String(body, StandardCharsets.UTF_8));
            Req req = new Req(decode(ex.getRequestURI().getRawQuery()), form, files);
            BiFunction<Store, Req, Object> handler = routes.get(ex.getRequestMethod() + " " + path);
            if (handler == null) {
                code = 404;
                out = Store.status(404, "Không tìm thấy " + ex.getRequestMethod() + " /" + path);
            } else {
                synchronized (ApiServer.class) {
                    String host = ex.getRequestHeaders().getFirst("Host");
                    store.base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
                    try {
                        out = handler.apply(store, req);
                    } catch (Store.Fail f) {
                        out = Store.status(1, f.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            code = 500;
            out = Store.status(500, "Lỗi máy chủ: " + e);
        }
        send(ex, code, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** key=value&... in UTF-8; a repeated key keeps its last value. */
    static Map<String, String> decode(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Splits a multipart/form-data body on its boundary: file parts go to files, plain ones to form. */
    static void multipart(byte[] body, String contentType, Map<String, String> form, Map<String, List<Part>> files) {
        String boundary = contentType.replaceFirst(".*boundary=", "").replaceAll("^\"|\"?;.*$|\"$", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary line
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next - 2); // part ends with CRLF
            String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
            if (fileName != null) {
                Part p = new Part();
                p.name = name; p.fileName = fileName; p.data = data;
                files.computeIfAbsent(name, k -> new ArrayList<>()).add(p);
            } else if (name != null) {
                form.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}

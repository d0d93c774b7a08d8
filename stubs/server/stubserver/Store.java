// Stand-in for the app's real estate back end (the REST API behind network/ApiInterface.kt): the
// in-memory state and its rules (accounts, tokens, ads, wish lists, wallets, withdrawals, OTPs),
// seeded from seed.json. ApiServer maps the HTTP calls onto these methods.
package stubserver;

import com.google.gson.Gson;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Store {
    static final long DAY = 24L * 3600 * 1000;
    static final double VIP_PER_DAY = 5000, SVIP_PER_DAY = 15000, NETWORK_SVIP_PRICE = 2000000;

    /** Business failure: answered with HTTP 200 and {status, msg}. */
    static class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    // ---- seed and state shapes (field names are the seed.json keys) ----
    static class Named { Integer id, cityId, districtId, typeId, parentId, type; String name, value, image; Double min, max; }
    static class Bank { String id, value; }
    static class Guide { String subject, body; }
    static class Article { int id, catId, ageDays; String subject, description, body, image; long created; }
    static class Project { int id, cityId, districtId; String name, url, categoryName, categoryUrl, area, address, price,
            totalArea, investor, overview, location, design, progress; List<String> images; }
    static class User { int id; String username, password, type, fullname, email, phone, address, gender, yahoo, skype,
            homepage, birthday, avatar, level, referrer, identity, issuedDate, issuedPlace, identityFront, identityBack,
            bankName, bankBrand, accountHolder, accountNumber, joinDate, lastLogin; Integer cityId; int accountType;
            double money, activeWallet, withdrawWallet; }
    static class Ad { int id, typeId, catId, views; String owner; Integer cityId, districtId, streetId, projectId, sophong, wc,
            ageDays, daysLeft, vipDays, svipDays; String subject, body, video, unit, lat, lng, mapInfo, name, mobile, email,
            address, direction, huongbancong, noithat; Double price, area, mattien, duongvao, sotang; List<String> images;
            long created, refreshed, endDate, vipUntil, svipUntil; }
    static class Stock { int id, typeId, catId, cityId, districtId, statusId, ageDays; Integer streetId, projectId;
            String name, body, price, commission, status, contactMobile, editUser; Double area; List<String> images; }
    static class Pack { int id, raovatId, level, ageDays, position, uplinePosition; String owner; double totalGet, totalProfit; long created; }
    static class Withdrawal { String code, owner, bankName, bankBrand, accountHolder, accountNumber, status, userProcess; double money; long created; Long paid; }
    static class Tx { String owner, description; int quantity; double amount, balance; long time; }
    public static class Mail { public final String to, subject, body; Mail(String t, String s, String b) { to = t; subject = s; body = b; } }
    static class Seed { List<Named> cities, districts, streets, categories, areas, directions, prices, articleCategories;
            List<Bank> banks; List<Guide> guides; List<Article> articles; List<Project> projects; List<User> users;
            List<Ad> ads; List<Stock> warehouse; List<Pack> packages; }

    final Seed s;
    final Map<String, String> tokens = new HashMap<>();          // token -> username
    final Map<String, Set<Integer>> wishlists = new HashMap<>(); // username -> ad ids, in saving order
    final Map<String, String> otps = new HashMap<>();            // username -> current OTP
    final List<Withdrawal> withdrawals = new ArrayList<>();
    final List<Tx> txs = new ArrayList<>();
    final List<Mail> outbox = new ArrayList<>();
    final List<String[]> supportRequests = new ArrayList<>();    // username, subject, body
    final Set<String> subscribers = new LinkedHashSet<>();
    final Map<String, byte[]> images = new HashMap<>();          // "Content/images/..." -> JPEG bytes
    final Random random = new Random();
    /** Absolute prefix of image URLs ("http://host:port/"), set by ApiServer for each request. */
    String base = "http://127.0.0.1:8089/";
    int nextAdId, nextUserId, nextPackId, nextWithdraw = 1, nextImage = 1;

    Store(Path seedFile) throws Exception {
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(r, Seed.class);
        }
        long now = System.currentTimeMillis();
        for (Ad a : s.ads) {
            a.created = a.refreshed = now - DAY * nz(a.ageDays);
            a.endDate = now + DAY * (a.daysLeft == null ? 30 : a.daysLeft);
            if (a.vipDays != null) a.vipUntil = now + DAY * a.vipDays;
            if (a.svipDays != null) a.svipUntil = now + DAY * a.svipDays;
            nextAdId = Math.max(nextAdId, a.id + 1);
        }
        for (Article a : s.articles) a.created = now - DAY * a.ageDays;
        for (Pack p : s.packages) { p.created = now - DAY * p.ageDays; nextPackId = Math.max(nextPackId, p.id + 1); }
        for (User u : s.users) {
            nextUserId = Math.max(nextUserId, u.id + 1);
            if (u.money > 0) addTx(u, 0, u.money, "Nạp tiền vào tài khoản chính", now - 20 * DAY);
        }
        for (Pack p : s.packages) placePack(p);
    }

    // ---- helpers ----
    static int nz(Integer i) { return i == null ? 0 : i; }
    static boolean empty(String v) { return v == null || v.trim().isEmpty() || v.equals("null"); }
    static Integer intOrNull(String v) {
        if (empty(v)) return null;
        try { return (int) Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return null; }
    }
    static long amount(String v) { Double d = dbl(v); return d == null ? 0 : d.longValue(); }
    static Double dbl(String v) {
        if (empty(v)) return null;
        try { return Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return null; }
    }
    static String iso(long t) { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date(t)); }
    static String fold(String v) {
        String d = Normalizer.normalize(v == null ? "" : v, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return d.replace('đ', 'd').replace('Đ', 'D').toLowerCase(Locale.ROOT);
    }
    static Map<String, Object> ok(String msg) { return status(0, msg); }
    static Map<String, Object> status(int st, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", st);
        m.put("msg", msg);
        return m;
    }
    static <T> List<T> page(List<T> all, int number, int size) {
        if (size <= 0) size = 20;
        int from = Math.max(0, (Math.max(number, 1) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
    String url(String path) { return path == null ? null : path.startsWith("http") ? path : base + path; }
    List<String> urls(List<String> paths) { return paths == null ? new ArrayList<>() : paths.stream().map(this::url).collect(Collectors.toList()); }
    static <T> T find(List<T> list, Predicate<T> p) { return list.stream().filter(p).findFirst().orElse(null); }
    Named byId(List<Named> list, Integer id) { return id == null ? null : find(list, x -> id.equals(x.id)); }
    String nameOf(List<Named> list, Integer id) { Named n = byId(list, id); return n == null ? null : n.name; }
    String projectName(Integer id) { Project p = id == null ? null : find(s.projects, x -> x.id == id); return p == null ? null : p.name; }

    User userByName(String name) { return name == null ? null : find(s.users, u -> u.username.equalsIgnoreCase(name.trim())); }
    User userByToken(String token) { return empty(token) ? null : userByName(tokens.get(token)); }
    User auth(String token) {
        User u = userByToken(token);
        if (u == null) throw new Fail("Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại");
        return u;
    }
    void addTx(User u, int quantity, double amount, String description, long time) {
        Tx t = new Tx();
        t.owner = u.username; t.quantity = quantity; t.amount = amount; t.balance = u.money; t.description = description; t.time = time;
        txs.add(t);
    }
    void checkOtp(User u, String otp) {
        if (empty(otp) || !otp.trim().equals(otps.get(u.username))) throw new Fail("Mã OTP không đúng hoặc đã hết hạn");
        otps.remove(u.username);
    }

    // ---- accounts ----
    Map<String, Object> userJson(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id); m.put("username", u.username); m.put("type", u.type); m.put("typeAcc", u.type);
        m.put("fullname", u.fullname); m.put("email", u.email); m.put("phone", u.phone); m.put("address", u.address);
        m.put("cityId", u.cityId); m.put("gender", u.gender); m.put("yahoo", u.yahoo); m.put("skype", u.skype);
        m.put("homepage", u.homepage); m.put("birthday", u.birthday); m.put("avatar", url(u.avatar));
        m.put("money", u.money); m.put("activeWallet", u.activeWallet); m.put("withdrawWallet", u.withdrawWallet);
        m.put("level", u.level); m.put("refUrl", base + "dang-ky?ref=" + u.username);
        m.put("joinDate", u.joinDate); m.put("lastLogin", u.lastLogin);
        m.put("bankName", u.bankName); m.put("bankBrand", u.bankBrand); m.put("accountHolder", u.accountHolder);
        m.put("accountNumber", u.accountNumber); m.put("identity", u.identity); m.put("issuedDate", u.issuedDate);
        m.put("issuedPlace", u.issuedPlace); m.put("identityImageFrontSide", url(u.identityFront));
        m.put("identityImageBackSide", url(u.identityBack));
        User ref = userByName(u.referrer);
        if (ref != null) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("username", ref.username); r.put("phone", ref.phone);
            m.put("refferalUser", r);
        }
        return m;
    }

    Map<String, Object> login(String username, String password) {
        User u = userByName(username);
        if (u == null) throw new Fail("Tài khoản không tồn tại");
        if (!u.password.equals(password)) throw new Fail("Mật khẩu không chính xác");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.username);
        u.lastLogin = iso(System.currentTimeMillis());
        Map<String, Object> m = ok("Đăng nhập thành công");
        m.putAll(userJson(u));
        m.put("token", token);
        return m;
    }

    User newUser(Map<String, String> f, String type) {
        String username = f.getOrDefault("username", "").trim(), email = f.getOrDefault("authorEmail", "").trim();
        if (username.length() < 6) throw new Fail("Tên đăng nhập tối thiểu 6 ký tự");
        if (f.getOrDefault("password", "").length() < 6) throw new Fail("Mật khẩu tối thiểu 6 ký tự");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Email không hợp lệ");
        if (userByName(username) != null) throw new Fail("Tên đăng nhập đã tồn tại");
        if (find(s.users, u -> email.equalsIgnoreCase(u.email)) != null) throw new Fail("Email đã được sử dụng");
        User u = new User();
        u.id = nextUserId++; u.username = username; u.password = f.get("password"); u.email = email; u.type = type;
        u.phone = f.get("phone"); u.fullname = f.get("realName"); u.address = f.get("location");
        u.cityId = intOrNull(f.get("cityId")); u.gender = f.get("gender"); u.level = "Normal";
        u.accountType = nz(intOrNull(f.get("typeAcc")));
        u.joinDate = iso(System.currentTimeMillis());
        return u;
    }

    Map<String, Object> register(Map<String, String> f) {
        User u = newUser(f, "Members");
        s.users.add(u);
        outbox.add(new Mail(u.email, "Kích hoạt tài khoản", "Chào " + u.fullname + ", tài khoản " + u.username + " đã được tạo."));
        return ok("Đăng ký thành công, vui lòng kiểm tra email để kích hoạt tài khoản");
    }

    Map<String, Object> registerCollaborator(Map<String, String> f) {
        User ref = userByName(f.get("refferals"));
        if (ref == null || !"Collaborators".equals(ref.type)) throw new Fail("Tài khoản người giới thiệu không tồn tại");
        if (empty(f.get("identityCard"))) throw new Fail("Hãy nhập số CMND/CCCD");
        User u = newUser(f, "Collaborators");
        u.referrer = ref.username; u.identity = f.get("identityCard"); u.issuedDate = f.get("issuedDate"); u.issuedPlace = f.get("issuedPlace");
        s.users.add(u);
        outbox.add(new Mail(u.email, "Kích hoạt tài khoản cộng tác viên", "Chào " + u.fullname + ", tài khoản " + u.username + " đã được tạo."));
        return ok("Đăng ký cộng tác viên thành công");
    }

    User byNameAndEmail(String username, String email) {
        User u = userByName(username);
        if (u == null || email == null || !email.trim().equalsIgnoreCase(u.email)) throw new Fail("Tên đăng nhập hoặc email không đúng");
        return u;
    }

    Map<String, Object> resendActive(String username, String email) {
        User u = byNameAndEmail(username, email);
        outbox.add(new Mail(u.email, "Kích hoạt tài khoản", "Tài khoản " + u.username + " đã được kích hoạt."));
        return ok("Đã gửi lại email kích hoạt");
    }

    Map<String, Object> recoverPassword(String username, String email) {
        User u = byNameAndEmail(username, email);
        u.password = String.format("%08d", random.nextInt(100000000));
        outbox.add(new Mail(u.email, "Mật khẩu mới", "Mật khẩu mới của tài khoản " + u.username + " là: " + u.password));
        return ok("Mật khẩu mới đã được gửi tới email của bạn");
    }

    Map<String, Object> updateInfo(Map<String, String> f) {
        User u = auth(f.get("token"));
        if (empty(f.get("name"))) throw new Fail("Hãy nhập họ và tên");
        String b = f.get("birthday");
        if (!empty(b)) {
            try {
                b = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new SimpleDateFormat("dd/MM/yyyy").parse(b.trim()));
            } catch (ParseException e) { throw new Fail("Ngày sinh không hợp lệ"); }
            u.birthday = b;
        }
        u.fullname = f.get("name").trim();
        Integer city = intOrNull(f.get("cityId"));
        if (city != null && city > 0) u.cityId = city;
        u.gender = f.get("gender"); u.address = f.get("address"); u.phone = f.get("phone"); u.yahoo = f.get("yahoo");
        u.skype = f.get("skype"); u.homepage = f.get("homepage");
        return ok("Cập nhật thông tin thành công");
    }

    Map<String, Object> changePassword(String token, String current, String password) {
        User u = auth(token);
        if (!u.password.equals(current)) throw new Fail("Mật khẩu hiện tại không chính xác");
        if (password == null || password.length() < 6) throw new Fail("Mật khẩu mới tối thiểu 6 ký tự");
        u.password = password;
        return ok("Đổi mật khẩu thành công");
    }

    Map<String, Object> getOtp(String token) {
        User u = auth(token);
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(u.username, otp);
        outbox.add(new Mail(u.email, "Mã OTP", "Mã OTP của bạn là " + otp));
        return ok("Mã OTP của bạn là " + otp);
    }

    String saveImage(String folder, String fileName, byte[] data) {
        String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
        String name = System.currentTimeMillis() + "-" + (nextImage++) + ext;
        images.put("Content/images/" + folder + "/" + name, data);
        return name;
    }

    // ---- ads ----
    boolean expired(Ad a) { return a.endDate < System.currentTimeMillis(); }
    boolean vip(Ad a) { return a.vipUntil > System.currentTimeMillis(); }
    boolean svip(Ad a) { return a.svipUntil > System.currentTimeMillis(); }
    Ad ad(int id) { Ad a = find(s.ads, x -> x.id == id); if (a == null) throw new Fail("Tin rao không tồn tại"); return a; }
    Ad ownAd(User u, int id) { Ad a = ad(id); if (!u.username.equals(a.owner)) throw new Fail("Bạn không có quyền với tin rao này"); return a; }
    String areaText(Double area) { return area == null ? "" : (area == Math.floor(area) ? String.valueOf(area.longValue()) : String.valueOf(area)) + " m2"; }
    static double priceVnd(Ad a) {
        if (a.price == null) return -1;
        String u = fold(a.unit);
        return a.price * (u.contains("ty") ? 1e9 : u.contains("trieu") ? 1e6 : u.contains("nghin") ? 1e3 : 1);
    }
    Comparator<Ad> ranking() {
        return Comparator.comparing((Ad a) -> !svip(a)).thenComparing(a -> !vip(a)).thenComparing(a -> -a.refreshed);
    }

    Map<String, Object> raoVatJson(Ad a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id); m.put("subject", a.subject); m.put("price", a.price); m.put("unit", a.unit);
        m.put("area", a.area); m.put("bedroom", a.sophong); m.put("wc", a.wc == null ? null : a.wc.toString());
        m.put("road", a.duongvao); m.put("categoryName", nameOf(s.categories, a.catId));
        m.put("ciyName", nameOf(s.cities, a.cityId)); m.put("districtName", nameOf(s.districts, a.districtId));
        Named d = byId(s.directions, intOrNull(a.direction));
        m.put("direction", d == null ? null : d.value);
        m.put("image", urls(a.images)); m.put("isVip", vip(a)); m.put("isSvip", svip(a));
        return m;
    }

    Map<String, Object> dsTinRaoJson(Ad a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id); m.put("name", a.subject); m.put("view", a.views); m.put("active", !expired(a));
        m.put("price", a.price); m.put("unit", a.unit); m.put("area", areaText(a.area)); m.put("createDate", iso(a.created));
        m.put("images", urls(a.images)); m.put("typeId", a.typeId); m.put("catId", a.catId);
        m.put("categoryName", nameOf(s.categories, a.catId));
        m.put("cityId", a.cityId); m.put("cityName", nameOf(s.cities, a.cityId));
        m.put("districtId", a.districtId); m.put("districtName", nameOf(s.districts, a.districtId));
        m.put("streetId", a.streetId); m.put("streetName", nameOf(s.streets, a.streetId));
        m.put("projectId", a.projectId); m.put("projectName", projectName(a.projectId));
        m.put("isVip", vip(a)); m.put("isSvip", svip(a));
        return m;
    }

    Map<String, Object> detail(int id) {
        Ad a = ad(id);
        a.views++;
        return realEstateJson(a);
    }

    Map<String, Object> realEstateJson(Ad a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id); m.put("name", a.subject); m.put("body", a.body); m.put("price", a.price); m.put("unit", a.unit);
        m.put("area", areaText(a.area)); m.put("video", a.video);
        m.put("cityName", nameOf(s.cities, a.cityId)); m.put("districtName", nameOf(s.districts, a.districtId));
        m.put("categoryName", nameOf(s.categories, a.catId)); m.put("typeId", a.typeId); m.put("catId", a.catId);
        m.put("lat", a.lat); m.put("lng", a.lng); m.put("images", urls(a.images)); m.put("view", a.views);
        Map<String, Object> more = new LinkedHashMap<>();
        more.put("Dicrection", dbl(a.direction)); more.put("HuongBanCong", dbl(a.huongbancong)); more.put("MatTien", a.mattien);
        more.put("DuongVao", a.duongvao); more.put("SoTang", a.sotang); more.put("SoPhong", a.sophong); more.put("Wc", a.wc);
        more.put("NoiThat", a.noithat);
        m.put("moreInfo", more);
        Map<String, Object> dt = new LinkedHashMap<>();
        dt.put("PublishDate", iso(a.created)); dt.put("RefreshDate", iso(a.refreshed)); dt.put("EndDate", iso(a.endDate));
        if (a.vipUntil > 0) dt.put("VipDate", iso(a.vipUntil));
        if (a.svipUntil > 0) dt.put("SuperVipDate", iso(a.svipUntil));
        m.put("datetime", dt);
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("name", a.name); c.put("phone", a.mobile); c.put("email", a.email); c.put("address", a.address);
        m.put("contactInfo", c);
        return m;
    }

    List<Ad> visibleAds() { return s.ads.stream().filter(a -> !expired(a)).sorted(ranking()).collect(Collectors.toList()); }

    Map<String, Object> searchAll(Map<String, String> q) {
        Integer type = intOrNull(q.get("typeId")), cat = intOrNull(q.get("catId")), city = intOrNull(q.get("cityId")),
                district = intOrNull(q.get("districtId")), street = intOrNull(q.get("streetId")), project = intOrNull(q.get("projectId"));
        Named price = rangeOf(s.prices, q.get("price")), area = rangeOf(s.areas, q.get("area"));
        String kw = fold(q.get("keyword")).trim();
        List<Ad> found = visibleAds().stream()
                .filter(a -> type == null || a.typeId == type).filter(a -> cat == null || a.catId == cat)
                .filter(a -> city == null || city.equals(a.cityId)).filter(a -> district == null || district.equals(a.districtId))
                .filter(a -> street == null || street.equals(a.streetId)).filter(a -> project == null || project.equals(a.projectId))
                .filter(a -> price == null || inRange(price, priceVnd(a))).filter(a -> area == null || a.area != null && inRange(area, a.area))
                .filter(a -> kw.isEmpty() || fold(a.subject + " " + a.body).contains(kw))
                .collect(Collectors.toList());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("totalCount", found.size());
        m.put("raovats", page(found, nz(intOrNull(q.get("Pagenumber"))), nz(intOrNull(q.get("pagesize")))).stream().map(this::raoVatJson).collect(Collectors.toList()));
        return m;
    }
    static Named rangeOf(List<Named> list, String id) { Integer i = intOrNull(id); return i == null ? null : find(list, n -> i.equals(n.id)); }
    static boolean inRange(Named r, double v) { return v >= 0 && (r.min == null || v >= r.min) && (r.max == null || v < r.max); }

    Map<String, Object> myAds(Map<String, String> q) {
        User u = auth(q.get("token"));
        String type = q.getOrDefault("type", ""), st = q.getOrDefault("status", "");
        Integer typeId = intOrNull(q.get("typeId")), cat = intOrNull(q.get("catId"));
        String kw = fold(q.get("name")).trim();
        List<Ad> mine = s.ads.stream().filter(a -> u.username.equals(a.owner))
                .filter(a -> type.equals("vip") ? vip(a) && !expired(a) : type.equals("sieuvip") ? svip(a) && !expired(a)
                        : type.equals("expired") ? expired(a) : type.isEmpty() || !expired(a))
                .filter(a -> empty(st) || st.equals("all") || (st.equals("0") || st.equals("inactive") || st.equals("expired")) == expired(a))
                .filter(a -> typeId == null || typeId <= 0 || a.typeId == typeId).filter(a -> cat == null || cat <= 0 || a.catId == cat)
                .filter(a -> kw.isEmpty() || fold(a.subject).contains(kw))
                .sorted(Comparator.comparing((Ad a) -> -a.refreshed)).collect(Collectors.toList());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", mine.size());
        m.put("data", page(mine, nz(intOrNull(q.get("pageNumber"))), nz(intOrNull(q.get("pageSize")))).stream().map(this::dsTinRaoJson).collect(Collectors.toList()));
        return m;
    }

    /** Post (ad == null) or edit: every form field of post-real-estate / edit-real-estate. */
    Map<String, Object> saveAd(Map<String, String> f, boolean edit) {
        User u = empty(f.get("token")) && !edit ? null : auth(f.get("token"));
        Ad a = edit ? ownAd(u, nz(intOrNull(f.get("realEstateId")))) : new Ad();
        String subject = f.getOrDefault("subject", "").trim();
        if (subject.length() < 10 || subject.length() > 100) throw new Fail("Tiêu đề từ 10 đến 100 ký tự");
        Integer type = intOrNull(f.get("typeId")), cat = intOrNull(f.get("categoryId")), city = intOrNull(f.get("cityId")), district = intOrNull(f.get("districtId"));
        if (type == null || (type != 1 && type != 2)) throw new Fail("Hãy chọn loại giao dịch");
        if (cat == null || find(s.categories, c -> cat.equals(c.id) && type.equals(c.typeId)) == null) throw new Fail("Hãy chọn loại bất động sản");
        if (nameOf(s.cities, city) == null) throw new Fail("Hãy chọn tỉnh/thành phố");
        if (find(s.districts, d -> d.id.equals(district) && city.equals(d.cityId)) == null) throw new Fail("Hãy chọn quận/huyện");
        if (u == null && (empty(f.get("name")) || empty(f.get("mobile")))) throw new Fail("Hãy nhập họ tên và số điện thoại");
        a.typeId = type; a.catId = cat; a.cityId = city; a.districtId = district;
        a.streetId = positive(f.get("streetId")); a.projectId = positive(f.get("projectId"));
        a.subject = subject; a.body = f.get("body"); a.video = f.get("video"); a.price = dbl(f.get("price")); a.unit = f.get("unit");
        a.area = dbl(f.get("area")); a.lat = f.get("mapx"); a.lng = f.get("mapy"); a.mapInfo = f.get("mapInfo");
        a.mobile = f.get("mobile"); a.name = f.get("name"); a.email = f.get("email"); a.address = f.get("address");
        a.mattien = dbl(f.get("mattien")); a.duongvao = dbl(f.get("duongvao")); a.direction = f.get("direction");
        a.huongbancong = f.get("huongbancong"); a.sotang = dbl(f.get("sotang")); a.sophong = intOrNull(f.get("sophong"));
        a.wc = intOrNull(f.get("wc")); a.noithat = f.get("noithat");
        a.images = new ArrayList<>();
        if (!empty(f.get("image"))) for (String p : f.get("image").split(",")) {
            p = p.trim();
            if (p.isEmpty()) continue;
            int at = p.indexOf("Content/images/");
            String path = at >= 0 ? p.substring(at) : p.startsWith("http") ? p : "Content/images/ads/" + p;
            if (path.startsWith("http") || images.containsKey(path)) a.images.add(path); // names never uploaded are dropped
        }
        long now = System.currentTimeMillis();
        if (edit) return ok("Cập nhật tin rao thành công");
        a.id = nextAdId++; a.owner = u == null ? null : u.username; a.created = a.refreshed = now;
        a.endDate = now + 30 * DAY;
        if (!empty(f.get("dateExpired"))) {
            try {
                a.endDate = new SimpleDateFormat("dd/MM/yyyy").parse(f.get("dateExpired").trim()).getTime() + DAY - 1;
            } catch (ParseException e) { throw new Fail("Ngày hết hạn không hợp lệ"); }
            if (a.endDate < now) throw new Fail("Ngày hết hạn phải lớn hơn ngày hiện tại");
        }
        s.ads.add(a);
        Map<String, Object> m = ok("Đăng tin thành công");
        m.put("raovatId", a.id);
        return m;
    }
    static Integer positive(String v) { Integer i = intOrNull(v); return i == null || i <= 0 ? null : i; }

    Map<String, Object> deleteAd(String token, int id) {
        s.ads.remove(ownAd(auth(token), id));
        for (Set<Integer> w : wishlists.values()) w.remove(id);
        return ok("Xóa tin rao thành công");
    }

    Map<String, Object> restore(String token, int id) {
        Ad a = ownAd(auth(token), id);
        if (!expired(a)) throw new Fail("Tin rao chưa hết hạn");
        a.endDate = System.currentTimeMillis() + 30 * DAY;
        a.refreshed = System.currentTimeMillis();
        return ok("Khôi phục tin rao thành công");
    }

    Map<String, Object> upTop(String token, int id) {
        Ad a = ownAd(auth(token), id);
        if (expired(a)) throw new Fail("Tin rao đã hết hạn");
        a.refreshed = System.currentTimeMillis();
        return ok("Tin rao đã được đưa lên đầu");
    }

    Map<String, Object> upgrade(String token, int id, int days, int type) {
        User u = auth(token);
        Ad a = ownAd(u, id);
        if (expired(a)) throw new Fail("Tin rao đã hết hạn");
        if (days < 1) throw new Fail("Số ngày không hợp lệ");
        if (type != 0 && type != 1) throw new Fail("Loại tin không hợp lệ");
        double cost = days * (type == 0 ? VIP_PER_DAY : SVIP_PER_DAY);
        if (u.money < cost) throw new Fail("Số dư tài khoản không đủ");
        u.money -= cost;
        long now = System.currentTimeMillis();
        if (type == 0) a.vipUntil = Math.max(a.vipUntil, now) + days * DAY;
        else a.svipUntil = Math.max(a.svipUntil, now) + days * DAY;
        a.endDate = Math.max(a.endDate, Math.max(a.vipUntil, a.svipUntil));
        String kind = type == 0 ? "VIP" : "Siêu VIP";
        addTx(u, 1, cost, "Đăng tin " + kind + " " + days + " ngày cho tin " + a.id, now);
        return ok("Nâng cấp tin " + kind + " thành công");
    }

    Map<String, Object> activeNetworkSvip(String token, int id) {
        User u = auth(token);
        Ad a = ownAd(u, id);
        if (!"Collaborators".equals(u.type)) throw new Fail("Chỉ cộng tác viên được kích hoạt gói này");
        if (find(s.packages, p -> p.raovatId == id) != null) throw new Fail("Tin rao đã được kích hoạt gói Siêu VIP cộng tác viên");
        if (u.activeWallet < NETWORK_SVIP_PRICE) throw new Fail("Số dư tài khoản kích hoạt không đủ");
        u.activeWallet -= NETWORK_SVIP_PRICE;
        long now = System.currentTimeMillis();
        a.svipUntil = Math.max(a.svipUntil, now) + 30 * DAY;
        a.endDate = Math.max(a.endDate, a.svipUntil);
        Pack p = new Pack();
        p.id = nextPackId++; p.owner = u.username; p.raovatId = id; p.created = now; p.level = 1;
        s.packages.add(p);
        placePack(p);
        addTx(u, 1, NETWORK_SVIP_PRICE, "Kích hoạt gói Siêu VIP cộng tác viên cho tin " + id + " (tài khoản kích hoạt)", now);
        return ok("Kích hoạt gói Siêu VIP cộng tác viên thành công");
    }

    /** A package sits under the first package of its owner's referrer (position 0 when none). */
    void placePack(Pack p) {
        p.position = s.packages.indexOf(p) + 1;
        User owner = userByName(p.owner);
        Pack up = owner == null ? null : find(s.packages, x -> x != p && x.owner.equalsIgnoreCase(String.valueOf(owner.referrer)));
        p.uplinePosition = up == null ? 0 : up.position;
    }

    // ---- wish list ----
    Map<String, Object> updateWishlist(String token, int id, String action) {
        User u = auth(token);
        Set<Integer> w = wishlists.computeIfAbsent(u.username, k -> new LinkedHashSet<>());
        if ("add".equals(action)) {
            ad(id);
            if (!w.add(id)) throw new Fail("Tin này đã có trong danh sách tin đã lưu");
            return ok("Lưu tin thành công");
        }
        if (!w.remove(id)) throw new Fail("Tin này không có trong danh sách tin đã lưu");
        return ok("Đã bỏ lưu tin");
    }

    /** Answers both shapes the app reads: {data, total} (DSTinRaoResult) and {raovats, totalCount} (SearchResult). */
    Map<String, Object> wishlist(String token, int pageNumber, int pageSize) {
        User u = auth(token);
        List<Ad> saved = new ArrayList<>();
        for (int id : wishlists.getOrDefault(u.username, Collections.emptySet())) {
            Ad a = find(s.ads, x -> x.id == id);
            if (a != null) saved.add(0, a);
        }
        List<Ad> p = page(saved, pageNumber, pageSize);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", saved.size());
        m.put("data", p.stream().map(this::dsTinRaoJson).collect(Collectors.toList()));
        m.put("totalCount", saved.size());
        m.put("raovats", p.stream().map(this::raoVatJson).collect(Collectors.toList()));
        return m;
    }

    // ---- wallets ----
    Map<String, Object> withdraw(String token, Map<String, String> f) {
        User u = auth(token);
        long amount = amount(f.get("amount"));
        if (amount < 50000 || amount > 10000000) throw new Fail("Số tiền rút từ 50 nghìn đến 10 triệu");
        Bank bank = find(s.banks, b -> b.id.equals(f.get("bankName")));
        if (bank == null) throw new Fail("Ngân hàng không hợp lệ");
        if (empty(f.get("accountHolder")) || empty(f.get("accountNumber"))) throw new Fail("Hãy nhập chủ tài khoản và số tài khoản");
        if (u.money < amount) throw new Fail("Số dư tài khoản không đủ");
        checkOtp(u, f.get("otp"));
        Withdrawal w = new Withdrawal();
        w.code = String.format("RT%05d", nextWithdraw++); w.owner = u.username; w.money = amount; w.created = System.currentTimeMillis();
        w.bankName = bank.value; w.bankBrand = f.get("bankBrand"); w.accountHolder = f.get("accountHolder");
        w.accountNumber = f.get("accountNumber"); w.status = "Chờ xử lý";
        withdrawals.add(w);
        u.money -= amount; u.withdrawWallet += amount;
        if (empty(u.bankName)) { u.bankName = bank.value; u.bankBrand = w.bankBrand; u.accountHolder = w.accountHolder; u.accountNumber = w.accountNumber; }
        addTx(u, 1, amount, "Rút tiền, mã lệnh " + w.code, w.created);
        return ok("Tạo lệnh rút tiền thành công, mã lệnh " + w.code);
    }

    Map<String, Object> withdrawList(String token) {
        User u = auth(token);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Withdrawal w : withdrawals) {
            if (!w.owner.equals(u.username)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("withdrawCode", w.code); m.put("money", w.money); m.put("createDate", iso(w.created));
            m.put("datePayed", w.paid == null ? null : iso(w.paid)); m.put("status", w.status); m.put("userProcess", w.userProcess);
            m.put("description", "Rút về " + w.bankName + " - " + w.accountNumber + " (" + w.accountHolder + ")");
            rows.add(0, m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", rows.size());
        m.put("data", rows);
        return m;
    }

    Map<String, Object> cancelWithdraw(String token, String code) {
        User u = auth(token);
        Withdrawal w = find(withdrawals, x -> x.owner.equals(u.username) && x.code.equals(code));
        if (w == null) throw new Fail("Lệnh rút tiền không tồn tại");
        if (!w.status.equals("Chờ xử lý")) throw new Fail("Lệnh rút tiền không thể hủy");
        w.status = "Đã hủy"; w.userProcess = u.username;
        u.withdrawWallet -= w.money; u.money += w.money;
        addTx(u, 0, w.money, "Hủy lệnh rút tiền " + w.code, System.currentTimeMillis());
        return ok("Hủy lệnh rút tiền thành công");
    }

    Map<String, Object> convertWallet(String token, String password, String amountText) {
        User u = auth(token);
        if (!u.password.equals(password)) throw new Fail("Mật khẩu đăng nhập không chính xác");
        long amount = amount(amountText);
        if (amount < 50000 || amount > 10000000) throw new Fail("Số tiền chuyển đổi từ 50 nghìn đến 10 triệu");
        if (u.money < amount) throw new Fail("Số dư tài khoản chính không đủ");
        u.money -= amount; u.activeWallet += amount;
        addTx(u, 1, amount, "Chuyển đổi sang tài khoản kích hoạt", System.currentTimeMillis());
        return ok("Chuyển đổi ví thành công");
    }

    Map<String, Object> sendMoney(String token, Map<String, String> f) {
        User u = auth(token);
        User to = userByName(f.get("username"));
        if (to == null) throw new Fail("Người nhận không tồn tại");
        if (to == u) throw new Fail("Không thể chuyển tiền cho chính mình");
        boolean main = !"ActiveWallet".equals(f.get("WalletAuthorType"));
        long amount = amount(f.get("Amount"));
        if (amount < 50000 || amount > 10000000) throw new Fail("Số tiền chuyển từ 50 nghìn đến 10 triệu");
        if ((main ? u.money : u.activeWallet) < amount) throw new Fail("Số dư tài khoản không đủ");
        checkOtp(u, f.get("Otp"));
        String wallet = main ? "tài khoản chính" : "tài khoản kích hoạt", reason = f.getOrDefault("Reason", "");
        if (main) { u.money -= amount; to.money += amount; } else { u.activeWallet -= amount; to.activeWallet += amount; }
        long now = System.currentTimeMillis();
        addTx(u, 1, amount, "Chuyển tiền (" + wallet + ") cho " + to.username + ": " + reason, now);
        addTx(to, 0, amount, "Nhận tiền (" + wallet + ") từ " + u.username + ": " + reason, now);
        return ok("Chuyển tiền thành công");
    }

    Map<String, Object> paymentHistories(Map<String, String> q) {
        Integer authorId = intOrNull(q.get("authorId"));
        User u = authorId == null ? null : find(s.users, x -> x.id == authorId);
        if (u == null) throw new Fail("Tài khoản không tồn tại");
        long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
        try {
            SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
            if (!empty(q.get("from"))) from = d.parse(q.get("from")).getTime();
            if (!empty(q.get("to"))) to = d.parse(q.get("to")).getTime() + DAY;
        } catch (ParseException e) { throw new Fail("Ngày không hợp lệ"); }
        long f = from, t = to;
        List<Tx> rows = txs.stream().filter(x -> x.owner.equals(u.username) && x.time >= f && x.time < t)
                .sorted(Comparator.comparing((Tx x) -> -x.time)).collect(Collectors.toList());
        int number = Math.max(1, nz(intOrNull(q.get("Pagenumber")))), size = nz(intOrNull(q.get("pagesize")));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pageNumber", number); m.put("pageSize", size); m.put("total", rows.size());
        m.put("data", page(rows, number, size).stream().map(x -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("quantity", x.quantity); r.put("amount", x.amount); r.put("currentAmoun", x.balance);
            r.put("datetime", iso(x.time)); r.put("description", x.description);
            return r;
        }).collect(Collectors.toList()));
        return m;
    }

    // ---- collaborators ----
    Map<String, Object> teamMembers(String token) {
        User u = auth(token);
        List<Map<String, Object>> teams = new ArrayList<>();
        List<User> level = Collections.singletonList(u);
        for (int depth = 1; depth <= 3; depth++) {
            List<User> next = new ArrayList<>();
            for (User up : level) for (User d : s.users) if (up.username.equalsIgnoreCase(String.valueOf(d.referrer))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("Id", d.id); m.put("uplineId", up.id); m.put("investLevel", depth); m.put("username", d.username);
                m.put("fullname", d.fullname); m.put("joinDate", d.joinDate);
                teams.add(m);
                next.add(d);
            }
            level = next;
        }
        Map<String, Object> m = ok("");
        m.put("username", u.username); m.put("totalMembers", teams.size()); m.put("teams", teams);
        return m;
    }

    Map<String, Object> networkSales(String token) {
        User u = auth(token);
        List<Map<String, Object>> all = new ArrayList<>();
        Set<Integer> positions = s.packages.stream().filter(p -> p.owner.equalsIgnoreCase(u.username)).map(p -> p.position).collect(Collectors.toSet());
        for (int depth = 1; depth <= 3 && !positions.isEmpty(); depth++) {
            Set<Integer> next = new HashSet<>();
            for (Pack p : s.packages) {
                boolean in = depth == 1 ? positions.contains(p.position) : positions.contains(p.uplinePosition);
                if (!in) continue;
                User owner = userByName(p.owner);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("packageId", p.id); m.put("position", p.position); m.put("uplinePosition", p.uplinePosition);
                m.put("level", depth); m.put("username", p.owner); m.put("joinDate", iso(p.created));
                m.put("authorLevel", owner == null ? null : owner.level);
                all.add(m);
                next.add(p.position);
            }
            positions = next;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 0); m.put("totalPackages", all.size()); m.put("allPackages", all);
        m.put("packageFirst", all.isEmpty() ? null : String.valueOf(all.get(0).get("joinDate")));
        return m;
    }

    Map<String, Object> packagedInvest(String token) {
        User u = auth(token);
        List<Map<String, Object>> rows = s.packages.stream().filter(p -> p.owner.equalsIgnoreCase(u.username)).map(p -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("raovatId", p.raovatId); m.put("createDate", iso(p.created)); m.put("level", p.level);
            m.put("totalGet", p.totalGet); m.put("totalProfit", p.totalProfit);
            return m;
        }).collect(Collectors.toList());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", rows.size());
        m.put("data", rows);
        return m;
    }

    Map<String, Object> wareHouse(Map<String, String> q) {
        User u = auth(q.get("token"));
        if (!"Collaborators".equals(u.type)) throw new Fail("Chỉ cộng tác viên được xem kho hàng");
        Integer type = positive(q.get("typeId")), cat = positive(q.get("catId")), city = positive(q.get("cityId")), district = positive(q.get("districtId"));
        String st = q.getOrDefault("status", ""), kw = fold(q.get("name")).trim();
        List<Stock> found = s.warehouse.stream().filter(w -> type == null || w.typeId == type).filter(w -> cat == null || w.catId == cat)
                .filter(w -> city == null || w.cityId == city).filter(w -> district == null || w.districtId == district)
                .filter(w -> empty(st) || st.equals("0") || st.equals(String.valueOf(w.statusId)) || st.equalsIgnoreCase(w.status))
                .filter(w -> kw.isEmpty() || fold(w.name + " " + w.body).contains(kw)).collect(Collectors.toList());
        long now = System.currentTimeMillis();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", found.size());
        m.put("data", page(found, nz(intOrNull(q.get("pageNumber"))), nz(intOrNull(q.get("pageSize")))).stream().map(w -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", w.id); r.put("name", w.name); r.put("body", w.body); r.put("area", areaText(w.area)); r.put("price", w.price);
            r.put("commission", w.commission); r.put("status", w.status); r.put("images", urls(w.images));
            r.put("typeId", w.typeId); r.put("catId", w.catId); r.put("categoryName", nameOf(s.categories, w.catId));
            r.put("cityId", w.cityId); r.put("cityName", nameOf(s.cities, w.cityId));
            r.put("districtId", w.districtId); r.put("districtName", nameOf(s.districts, w.districtId));
            r.put("streetId", w.streetId); r.put("streetName", nameOf(s.streets, w.streetId));
            r.put("projectId", w.projectId); r.put("projectName", projectName(w.projectId));
            r.put("contactMobile", w.contactMobile); r.put("editUser", w.editUser);
            r.put("createDate", iso(now - DAY * w.ageDays)); r.put("editDate", iso(now - DAY * w.ageDays / 2));
            return r;
        }).collect(Collectors.toList()));
        return m;
    }

    Map<String, Object> support(String token, String subject, String body) {
        User u = auth(token);
        if (empty(subject) || empty(body)) throw new Fail("Vui lòng nhập tiêu đề và nội dung");
        supportRequests.add(new String[]{u.username, subject, body});
        return ok("Gửi yêu cầu hỗ trợ thành công, chúng tôi sẽ liên hệ lại với bạn sớm nhất");
    }

    Map<String, Object> subscribe(String email) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Email không hợp lệ");
        if (!subscribers.add(email.trim().toLowerCase(Locale.ROOT))) throw new Fail("Email này đã đăng ký nhận tin");
        return ok("Đăng ký nhận tin thành công");
    }

    // ---- catalogue: home, locations, news, projects ----
    Map<String, Object> home() {
        List<Ad> live = visibleAds();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cities", s.cities.stream().map(c -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", c.id); r.put("name", c.name); r.put("id2", c.id); r.put("name2", c.name); r.put("image", url(c.image));
            r.put("total", live.stream().filter(a -> c.id.equals(a.cityId)).count());
            return r;
        }).collect(Collectors.toList()));
        m.put("svips", live.stream().filter(this::svip).limit(10).map(this::raoVatJson).collect(Collectors.toList()));
        m.put("sells", live.stream().filter(a -> a.typeId == 1).limit(10).map(this::raoVatJson).collect(Collectors.toList()));
        m.put("rents", live.stream().filter(a -> a.typeId == 2).limit(10).map(this::raoVatJson).collect(Collectors.toList()));
        m.put("news", articlesIn(null).stream().limit(5).map(a -> newsDetail(a, false)).collect(Collectors.toList()));
        return m;
    }

    List<Map<String, Object>> named(List<Named> list, Predicate<Named> p) {
        return list.stream().filter(p).map(n -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", n.id);
            if (n.name != null) r.put("name", n.name);
            if (n.value != null) r.put("value", n.value);
            return r;
        }).collect(Collectors.toList());
    }

    List<Map<String, Object>> priceList(String type) {
        Integer t = "sell".equals(type) ? Integer.valueOf(1) : "rent".equals(type) ? Integer.valueOf(2) : intOrNull(type);
        return named(s.prices, p -> t == null || t.equals(p.type));
    }

    List<Map<String, Object>> locationProjects(int districtId) {
        return s.projects.stream().filter(p -> p.districtId == districtId).map(p -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", p.id); r.put("name", p.name);
            return r;
        }).collect(Collectors.toList());
    }

    /** Articles of a category and of its sub-categories (all when catId is null), newest first. */
    List<Article> articlesIn(Integer catId) {
        return s.articles.stream().filter(a -> catId == null || a.catId == catId
                        || find(s.articleCategories, c -> c.id == a.catId && catId.equals(c.parentId)) != null)
                .sorted(Comparator.comparing((Article a) -> -a.created)).collect(Collectors.toList());
    }
    Map<String, Object> newsItem(Article a) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", a.id); r.put("catId", a.catId); r.put("catName", nameOf(s.articleCategories, a.catId));
        r.put("subject", a.subject); r.put("sapo", a.description); r.put("image", url(a.image)); r.put("createDate", iso(a.created));
        return r;
    }
    Map<String, Object> newsDetail(Article a, boolean full) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", a.id); r.put("subject", a.subject); r.put("description", a.description); r.put("image", url(a.image));
        r.put("createDate", iso(a.created)); r.put("catName", nameOf(s.articleCategories, a.catId));
        if (full) {
            r.put("body", a.body);
            r.put("more", articlesIn(a.catId).stream().filter(x -> x != a).limit(5).map(this::newsItem).collect(Collectors.toList()));
        }
        return r;
    }

    List<Map<String, Object>> articleCategoryTree() {
        return s.articleCategories.stream().filter(c -> nz(c.parentId) == 0).map(c -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", c.id); r.put("name", c.name); r.put("childs", named(s.articleCategories, x -> c.id.equals(x.parentId)));
            return r;
        }).collect(Collectors.toList());
    }

    Map<String, Object> categoryRoot(int catId) {
        if (find(s.articleCategories, c -> c.id == catId) == null) throw new Fail("Chuyên mục không tồn tại");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("topNews", articlesIn(catId).stream().limit(5).map(this::newsItem).collect(Collectors.toList()));
        m.put("childBlock", s.articleCategories.stream().filter(c -> Integer.valueOf(catId).equals(c.parentId)).map(c -> {
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("categoryName", c.name);
            b.put("news", articlesIn(c.id).stream().limit(4).map(this::newsItem).collect(Collectors.toList()));
            return b;
        }).filter(b -> !((List<?>) b.get("news")).isEmpty()).collect(Collectors.toList()));
        return m;
    }

    Map<String, Object> articleList(String catId, int number, int size) {
        List<Article> all = articlesIn(intOrNull(catId));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("totalCount", all.size());
        m.put("news", page(all, number, size).stream().map(this::newsItem).collect(Collectors.toList()));
        return m;
    }

    Map<String, Object> articleDetail(int id) {
        Article a = find(s.articles, x -> x.id == id);
        if (a == null) throw new Fail("Bài viết không tồn tại");
        return newsDetail(a, true);
    }

    Map<String, Object> projectJson(Project p, boolean full) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", p.id); r.put("name", p.name); r.put("url", p.url); r.put("categoryName", p.categoryName); r.put("area", p.area);
        r.put("address", p.address); r.put("price", p.price); r.put("image", urls(p.images));
        r.put("cityName", nameOf(s.cities, p.cityId)); r.put("districtName", nameOf(s.districts, p.districtId));
        r.put("totalArea", p.totalArea); r.put("investor", p.investor);
        if (full) {
            r.put("overview", p.overview); r.put("location", p.location); r.put("design", p.design); r.put("progress", p.progress);
            r.put("raovats", visibleAds().stream().filter(a -> Integer.valueOf(p.id).equals(a.projectId)).map(this::raoVatJson).collect(Collectors.toList()));
        }
        return r;
    }

    List<Map<String, Object>> projectList(String categoryUrl, int number, int size) {
        List<Project> all = s.projects.stream().filter(p -> empty(categoryUrl) || categoryUrl.equals(p.categoryUrl)).collect(Collectors.toList());
        return page(all, number, size).stream().map(p -> projectJson(p, false)).collect(Collectors.toList());
    }

    Map<String, Object> projectDetail(String url) {
        Project p = find(s.projects, x -> x.url.equals(url));
        if (p == null) throw new Fail("Dự án không tồn tại");
        return projectJson(p, true);
    }

    // ---- read by tests ----
    public Map<String, Object> user(String username) { User u = userByName(username); return u == null ? null : userJson(u); }
    public String password(String username) { User u = userByName(username); return u == null ? null : u.password; }
    public String lastOtp(String username) { return otps.get(username); }
    public List<Mail> outbox() { return outbox; }
    public List<Map<String, Object>> adsOf(String username) {
        return s.ads.stream().filter(a -> Objects.equals(username, a.owner)).map(this::dsTinRaoJson).collect(Collectors.toList());
    }
    public Map<String, Object> adDetail(int id) { Ad a = find(s.ads, x -> x.id == id); return a == null ? null : realEstateJson(a); }
    public Set<Integer> wishlistOf(String username) { return wishlists.getOrDefault(username, Collections.emptySet()); }
    public List<String[]> supportRequests() { return supportRequests; }
    public Set<String> subscribers() { return subscribers; }
}

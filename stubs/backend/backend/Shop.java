// Stand-in for the shop's backend server, which can't be had here: its catalogue, users, carts, wishlists,
// addresses, coupons, orders, payments and notifications, held in memory and answered in the JSON shapes
// that the app's models read (Status, Status_Response, Message, ...). A failure is a 200 answer with a
// non-200 Status and the reason under both Message and error, which is what the app's screens branch on.
package backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

final class Shop {
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    /** Wrong credentials: the server refuses them with an HTTP error whose body the app's ApiError reads. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Refused(int status, String message) { super(message); this.status = status; }
    }

    /** The fields of a request, trimmed; a field that wasn't sent reads as "". */
    static final class Form extends HashMap<String, String> {
        private static final long serialVersionUID = 1L;

        @Override
        public String get(Object key) {
            String v = super.get(key);
            return v == null ? "" : v.trim();
        }
    }

    static final class User {
        int id;
        boolean guest;
        String first = "", last = "", email = "", mobile = "", gender = "", dob = "", device = "", reset = "";
        String pass, social;
        byte[] img;
    }

    static final class Address {
        int id, user, zone, area;
        boolean def;
        String name, mobile, text, email;
    }

    static final class Line {
        String tx;
        int pid, sid, qty;
        double price;
    }

    static final class Order {
        String id, track, key, payment, due, coupon = "";
        int user, stat;
        double sub, fee, off, total;
        Address addr;
        List<Line> lines = new ArrayList<>();
    }

    static final class Payment {
        final Order draft;
        final String method;
        int state; // 0 waiting for the gateway, 1 paid, 2 failed
        String message = "The payment was not completed";
        Payment(Order draft, String method) { this.draft = draft; this.method = method; }
    }

    static final String[] STATES = {"Pending", "Confirmed", "Packed", "Shipped", "Out for delivery", "Delivered", "Cancelled", "On hold"};
    private static final int PAGE = 10;

    private final Obj seed, settings;
    private String api = "", web = "";
    private final Map<Integer, Obj> products = new LinkedHashMap<>(), sizes = new HashMap<>(), cats = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, LinkedHashMap<Integer, Integer>> carts = new HashMap<>();
    private final Map<String, Integer> buyNow = new HashMap<>(), lastViewed = new HashMap<>();
    private final Map<Integer, List<int[]>> wishes = new HashMap<>();
    private final List<Address> addresses = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Payment> payments = new HashMap<>();
    private final List<Obj> notes = new ArrayList<>();
    private final Map<String, Set<Object>> seen = new HashMap<>();
    private final Set<String> usedCoupons = new HashSet<>();
    private final Random random = new SecureRandom();
    private final long started = System.currentTimeMillis();
    private int nextId = 1;

    Shop(Object parsed) {
        seed = map(tree(parsed));
        settings = map(seed.get("settings"));
        for (Obj c : list(seed, "categories")) addCategory(c, 1);
        for (Obj p : list(seed, "products")) {
            products.put(n(p, "id"), p);
            p.put("reviews", new ArrayList<>(list(p, "reviews")));
            for (Obj z : list(p, "sizes")) {
                z.put("pid", n(p, "id"));
                z.put("stock", n(z, "stock"));
                sizes.put(n(z, "id"), z);
            }
        }
        for (Obj x : list(seed, "users")) {
            User u = newUser();
            u.first = s(x, "first");
            u.last = s(x, "last");
            u.email = s(x, "email");
            u.pass = s(x, "password");
            u.mobile = s(x, "mobile");
            u.gender = s(x, "gender");
            u.dob = s(x, "dob");
        }
        for (Obj x : list(seed, "notifications"))
            notes.add(m("id", n(x, "id"), "title", s(x, "title"), "message", s(x, "message"), "link", s(x, "link"), "to", "", "time", date("dd MMM yyyy hh:mm a", started)));
    }

    /** Sets the server's own base URL (".../api/"), from which image, page and payment URLs are built. */
    void setBase(String api) {
        this.api = api;
        web = api.substring(0, api.length() - "api/".length());
    }

    private void addCategory(Obj c, int level) {
        c.put("level", level);
        cats.put(n(c, "id"), c);
        for (Obj sub : list(c, "subs")) addCategory(sub, level + 1);
    }

    /** Answers one ApiService path with its form fields; null for a path the shop doesn't serve. */
    Obj handle(String path, Form f) {
        try {
            switch (path) {
                case "user-registration": return register(f);
                case "user-login": return login(f);
                case "socialmedia-users/1": return social(f, true);
                case "socialmedia-users/2": return social(f, false);
                case "guest-user": return guest(f);
                case "generate-OTP": return generateOtp(f);
                case "resend-otp": return sendCode("A new code was sent to " + need(f, "mobile_number", "Please enter your mobile number"), "");
                case "logout": return logout(f);
                case "general-settings": return ok("Settings", one(m("customer_care_email", s(settings, "careEmail"), "customer_care_number", s(settings, "careNumber"))));
                case "home-details": return home(f);
                case "ad-banners": return ok("banners", banners());
                case "all-category-list": return ok("Categories", categoryTree());
                case "get-more-data": return moreData(f);
                case "product-list": return productList(f);
                case "product-details": return productDetails(f);
                case "deals-of-day": return deals(f);
                case "deals-of-day-filter": return dealFilters();
                case "add-to-cart": return addToCart(f, false);
                case "buy-now": return addToCart(f, true);
                case "cart-list": return cartList(f);
                case "cart-update": return cartUpdate(f);
                case "remove-cart": return removeCart(f);
                case "add-user-wishlist": return addWish(f);
                case "remove-wishlist": return removeWish(f, false);
                case "remove-user-wishlist": return removeWish(f, true);
                case "my-wishlist": return wishlist(f);
                case "wishlist-to-cart": return wishlistToCart(f);
                case "get-shipping-address": return addressList(f);
                case "add-shipping-address": return saveAddress(f, false);
                case "update-shipping-address": return saveAddress(f, true);
                case "zone-details": return zones(f);
                case "area-details": return areas(f);
                case "coupon-list": return couponList(f);
                case "apply-coupon": return applyCoupon(f);
                case "checkout": return checkout(f);
                case "cod-payment": return cod(f);
                case "creditcard-pay-request": return payRequest(f, "Credit card");
                case "debit-pay-request": return payRequest(f, "Debit card");
                case "paypal-payment": return payRequest(f, "PayPal");
                case "my-orders": return myOrders(f);
                case "view-order": return viewOrder(f);
                case "cancel-order": return cancelOrder(f);
                case "track-orders": return track(f);
                case "email-invoice": return emailInvoice(f);
                case "write-product-review": return review(f);
                case "push-notification-list": return notifications(f);
                case "notification-url-details": return urlDetails(f);
                case "cms-list": return cms(f);
                case "app-feedback": return questions();
                case "app-feedback-update": return saveFeedback(f);
                case "user-details": return ok(profile(needUser(f)));
                case "update-profile-img": return profileImage(f);
                case "remove-profile-img": { User u = needUser(f); u.img = null; return ok(profile(u), "Message", "Profile picture removed"); }
                case "edit-user-details": return editProfile(f);
                case "change-user-password": return changePassword(f);
                case "forgot-password": return forgotPassword(f);
                case "update-password": return updatePassword(f);
                default: return null;
            }
        } catch (Fail e) {
            return fail(e.status, e.getMessage());
        }
    }

    // ---- users and sessions

    private Obj register(Form f) {
        String email = f.get("email"), pass = f.get("password");
        if (email.isEmpty() || pass.isEmpty() || f.get("first_name").isEmpty()) throw new Fail(400, "Name, email and password are required");
        if (!pass.equals(f.get("confirmpassword"))) throw new Fail(400, "Passwords do not match");
        User u = byEmail(email);
        if (u != null && !u.guest) throw new Fail(201, "This email is already registered");
        if (u == null) u = newUser();
        u.guest = false;
        u.email = email;
        u.pass = pass;
        u.first = f.get("first_name");
        u.last = f.get("last_name");
        u.mobile = f.get("mobile_number");
        u.gender = f.get("gender");
        u.device = f.get("device_id");
        return ok("Message", "Registration successful, please login", "user_id", s(u.id));
    }

    private Obj login(Form f) {
        String id = f.get("email");
        for (User u : users)
            if (!u.guest && u.pass != null && (u.email.equalsIgnoreCase(id) || !u.mobile.isEmpty() && u.mobile.equals(id)))
                if (u.pass.equals(f.get("password"))) return session(u, f.get("device_id"), "Login successful");
        throw new Refused(401, "Invalid email or password");
    }

    private Obj social(Form f, boolean register) {
        String id = need(f, "id", "The social account id is missing"), email = f.get("email");
        User u = null;
        for (User x : users) if (id.equals(x.social)) u = x;
        if (u == null && !email.isEmpty()) u = byEmail(email);
        if (u == null) u = newUser();
        u.social = id;
        u.guest = false;
        if (u.email.isEmpty()) u.email = email;
        if (u.first.isEmpty()) u.first = f.get("first_name");
        if (u.last.isEmpty()) u.last = f.get("last_name");
        if (u.gender.isEmpty()) u.gender = f.get("gender");
        if (register && !f.get("mobile_number").isEmpty()) u.mobile = f.get("mobile_number");
        return session(u, f.get("device_id"), "Login successful");
    }

    private Obj session(User u, String device, String message) {
        String token = hex(16);
        tokens.put(token, u);
        Map<Integer, Integer> own = cart("u" + u.id), dev = carts.remove("d" + device);
        if (dev != null && !device.isEmpty()) for (Map.Entry<Integer, Integer> e : dev.entrySet()) own.merge(e.getKey(), e.getValue(), Math::max);
        return ok("Message", message, "token", token, "user_id", s(u.id), "name", (u.first + " " + u.last).trim(), "first_name", u.first,
                "last_name", u.last, "email", u.email, "mobile_number", u.mobile, "is_guest", "0", "cartCount", s(own.size()), "wishlist_count", wishes(u).size());
    }

    private Obj guest(Form f) {
        String email = f.get("customer_email"), mobile = f.get("mobile_number");
        if (email.isEmpty() || mobile.isEmpty() || f.get("customer_name").isEmpty()) throw new Fail(400, "Name, email and mobile number are required");
        User u = byEmail(email);
        if (u != null && !u.guest) throw new Fail(409, "Email is already registered, please sign in to continue with the same email id.");
        if (u == null) u = newUser();
        u.guest = true;
        u.email = email;
        u.first = f.get("customer_name");
        u.mobile = mobile;
        u.device = f.get("device_id");
        return sendCode("A code was sent to " + mobile, s(u.id));
    }

    private Obj generateOtp(Form f) {
        if (userById(f.get("user_id")) == null) throw new Fail(404, "User not found");
        return sendCode("A code was sent to " + need(f, "phone", "Please enter your mobile number"), f.get("user_id"));
    }

    /** Issues a new six-digit code; the answer carries it, and the app compares the typed code with it. */
    private Obj sendCode(String message, String userId) {
        String code = String.format("%06d", random.nextInt(1000000));
        return ok("Message", message, "otp_code", code, "Code", code, "user_id", userId);
    }

    private Obj logout(Form f) {
        needUser(f);
        tokens.remove(token(f));
        return ok("Message", "You are logged out");
    }

    private Obj profile(User u) {
        String[] parts = {u.first, u.last, u.email, u.mobile, u.gender, u.dob, u.img == null ? "" : "x"};
        int filled = 0;
        for (String p : parts) if (!p.isEmpty()) filled++;
        return m("user_id", s(u.id), "first_name", u.first, "last_name", u.last, "name", (u.first + " " + u.last).trim(), "email", u.email, "user_email", u.email,
                "gender", u.gender, "mobile_number", u.mobile, "dob", u.dob, "country_id", s(settings, "countryId"),
                "profile_image", u.img == null ? "" : img("u" + u.id), "image_default", img("avatar"),
                "profile_percent", filled * 100 / parts.length, "is_guest", u.guest ? "1" : "0");
    }

    private Obj profileImage(Form f) {
        User u = needUser(f);
        String data = f.get("profile_img");
        byte[] b;
        try {
            b = Base64.getDecoder().decode(data.substring(data.indexOf(',') + 1).replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            b = new byte[0];
        }
        boolean png = b.length > 8 && b[0] == (byte) 0x89 && b[1] == 'P', jpeg = b.length > 3 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8;
        if (!png && !jpeg) throw new Fail(400, "The image could not be read");
        u.img = b;
        return ok(profile(u), "Message", "Profile picture updated");
    }

    /** The bytes of a user's uploaded picture, or null. */
    byte[] userImage(String id) {
        User u = userById(id);
        return u == null ? null : u.img;
    }

    private Obj editProfile(Form f) {
        User u = needUser(f);
        String email = f.get("email");
        if (f.get("first_name").isEmpty() || email.isEmpty()) throw new Fail(400, "Name and email are required");
        User other = byEmail(email);
        if (other != null && other != u) throw new Fail(400, "This email is already registered");
        u.first = f.get("first_name");
        u.last = f.get("last_name");
        u.mobile = f.get("mobile_number");
        u.gender = f.get("gender");
        u.dob = f.get("dob");
        u.email = email;
        return ok(profile(u), "Message", "Profile updated");
    }

    private Obj changePassword(Form f) {
        User u = needUser(f);
        if (u.pass == null || !u.pass.equals(f.get("current_password"))) throw new Fail(400, "The current password is incorrect");
        u.pass = newPassword(f);
        return ok("Message", "Your password was changed");
    }

    private Obj forgotPassword(Form f) {
        User u = byEmail(f.get("email"));
        if (u == null || u.guest) throw new Fail(404, "No account is registered with this email");
        Obj answer = sendCode("A code was sent to your email", s(u.id));
        u.reset = s(map(answer.get("Status_Response")), "Code");
        map(answer.get("Status_Response")).put("mobile_number", u.mobile);
        return answer;
    }

    private Obj updatePassword(Form f) {
        User u = userById(f.get("user_id"));
        if (u == null) throw new Fail(404, "User not found");
        if (u.reset.isEmpty()) throw new Fail(400, "Please ask for a password reset first");
        u.pass = newPassword(f);
        u.reset = "";
        return ok("Message", "Your password was updated, please login");
    }

    private static String newPassword(Form f) {
        String p = f.get("new_password");
        if (p.isEmpty()) throw new Fail(400, "Please enter a new password");
        if (!p.equals(f.get("confirm_password"))) throw new Fail(400, "Passwords do not match");
        return p;
    }

    private User newUser() {
        User u = new User();
        u.id = nextId++;
        users.add(u);
        return u;
    }

    private User byEmail(String email) {
        for (User u : users) if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private User userById(String id) {
        for (User u : users) if (s(u.id).equals(id)) return u;
        return null;
    }

    private static String token(Form f) {
        String a = f.get("Authorization");
        return a.startsWith("Bearer ") ? a.substring(7).trim() : a;
    }

    private User auth(Form f) { return tokens.get(token(f)); }

    private User needUser(Form f) {
        User u = auth(f);
        if (u == null) throw new Fail(401, "Please login to continue");
        return u;
    }

    // ---- catalogue

    private Obj home(Form f) {
        User u = auth(f);
        String key = cartKey(u, f.get("device_id"));
        List<Obj> tops = tops(), shops = new ArrayList<>(), stores = new ArrayList<>(), bazaar = new ArrayList<>();
        for (Obj s : list(seed, "intlShops"))
            shops.add(m("intl_store_id", s(s, "id"), "intl_store_name", s(s, "name"), "intl_store_img", img("i" + s(s, "id"))));
        for (Obj s : list(seed, "stores")) stores.add(m("brandID", s(s, "id"), "brandImg", img("s" + s(s, "id"))));
        for (Obj c : list(seed, "campaigns"))
            bazaar.add(m("campaignName", s(c, "name"), "redirectURL", "", "campaignID", s(c, "id"), "campaignStatus", s(c, "status")));
        return ok("Currency", currency(), "cartCount", s(cart(key).size()), "notifyCount", s(unread(key)), "banners", banners(),
                "topCateList", m("Status", 200, "Header_Name", "Top Categories", "Status_Response", one(m("totNumItems", s(tops.size()), "categoryList", tops))),
                "intlShopDetails", one(m("Status", 200, "Header_Name", "International Shops", "Status_Response", shops)),
                "brandList", m("Status", 200, "header_name", "Top Stores", "Status_Response", stores),
                "superDeals", section("1"), "trendingNow", section("2"), "interestFind", section("3"), "offerzone", section("4"), "DODay", section("5"),
                "budgetBazzar", m("Status", 200, "header_name", "Budget Bazaar", "Status_Response", bazaar));
    }

    private Obj section(String type) {
        List<Obj> hits = new ArrayList<>();
        for (Obj p : products.values()) if (inSection(p, type)) hits.add(item(p));
        return m("Status", "200", "Header_Name", s(map(seed.get("sections")).get(type)),
                "Status_Response", hits.isEmpty() ? hits : one(m("totNumItems", s(hits.size()), "proList", page(hits, 0, 6))));
    }

    private boolean inSection(Obj p, String type) {
        return type.equals("5") ? dealExpiry(p) != null : strs(p, "sec").contains(type);
    }

    private List<Obj> banners() {
        List<Obj> out = new ArrayList<>();
        for (Obj b : list(seed, "banners")) {
            Obj c = cats.get(n(b, "category")), st = named("stores", b.get("store"));
            String cat = s(b, "cat"), page = s(b, "page");
            out.add(m("banner_id", s(b, "id"), "image_title", s(b, "title"), "image_path", img("b" + s(b, "id")),
                    "redirect_url", page.isEmpty() ? "" : api + "page/" + page.replace(' ', '-'),
                    "category_id", c == null ? "" : s(c, "id"), "category_name", c == null ? "" : s(c, "name"), "category_type", c == null ? "" : s(c, "level"),
                    "store_id", st == null ? "" : s(st, "id"), "store_name", st == null ? "" : s(st, "name"), "cat_id", cat, "cat_name", collectionName(cat)));
        }
        return out;
    }

    private String catName(Object id) { return s(cats.get(n(id)), "name"); }

    private String collectionName(String id) {
        Obj c = named("campaigns", id);
        if (c == null) c = named("intlShops", id);
        return c == null ? "" : s(c, "name");
    }

    private List<Obj> categoryTree() {
        List<Obj> out = new ArrayList<>();
        for (Obj c : cats.values()) {
            if (n(c, "level") != 1) continue;
            List<Obj> subs = new ArrayList<>();
            for (Obj s : list(c, "subs")) {
                List<Obj> thirds = new ArrayList<>();
                for (Obj t : list(s, "subs"))
                    thirds.add(m("third_cat_id", s(t, "id"), "third_cat_name", s(t, "name"), "third_cat_image", img("c" + s(t, "id")),
                            "main_category_id", s(c, "id"), "main_category_name", s(c, "name"), "sub_category_id", s(s, "id"), "sub_category_name", s(s, "name")));
                subs.add(m("sub_cat_id", s(s, "id"), "sub_cat_name", s(s, "name"), "sub_cat_image", img("c" + s(s, "id")),
                        "main_category_id", s(c, "id"), "main_category_name", s(c, "name"),
                        "third_category", m("Status", thirds.isEmpty() ? 404 : 200, "Status_Response", m("third_category_list", thirds))));
            }
            out.add(m("category_id", s(c, "id"), "category_name", s(c, "name"), "category_image", img("c" + s(c, "id")),
                    "sub_category", m("Status", subs.isEmpty() ? 404 : 200, "Status_Response", m("sub_category_list", subs))));
        }
        return out;
    }

    private Obj seeAll(Obj c) {
        return m("categoryID", s(c, "id"), "cateName", s(c, "name"), "catType", s(c, "level"), "catImgPath", img("c" + s(c, "id")));
    }

    /** The top-level categories, as the home screen and its "see all" list show them. */
    private List<Obj> tops() {
        List<Obj> out = new ArrayList<>();
        for (Obj c : cats.values()) if (n(c, "level") == 1) out.add(seeAll(c));
        return out;
    }

    private Obj moreData(Form f) {
        if (!f.get("listType").equals("top-category")) return m("Status", 404, "Header_Name", "Unknown list", "Status_Response", new ArrayList<>());
        List<Obj> tops = tops();
        return m("Status", 200, "Header_Name", "Top Categories", "Status_Response",
                one(m("totNumItems", s(tops.size()), "categoryList", page(tops, n(f, "offset"), limit(f)))));
    }

    private Obj productList(Form f) {
        String type = f.get("type"), cid = f.get("category_id"), ctype = f.get("category_type"), store = f.get("store_id"), coll = f.get("cat_id");
        String key = f.get("search_key").toLowerCase(Locale.ROOT);
        List<Obj> related = type.equals("other-people-view") ? related(lastViewed.get(f.get("device_id"))) : null, base = new ArrayList<>();
        for (Obj p : products.values()) {
            if (related != null ? !related.contains(p) : !type.isEmpty() && !inSection(p, type)) continue;
            if (!cid.isEmpty() && !inCategory(p, cid, ctype) || !store.isEmpty() && !s(p, "store").equals(store)) continue;
            if (!coll.isEmpty() && !strs(p, "coll").contains(coll) || !key.isEmpty() && !searchText(p).contains(key)) continue;
            base.add(p);
        }
        Map<String, Obj> brands = new LinkedHashMap<>(), more = new LinkedHashMap<>();
        for (Obj p : base) {
            String b = s(p, "brand");
            brands.put(b, m("name", s(named("brands", b).get("name")), "brand_id", b, "category_id", "0"));
            List<String> c = strs(p, "cats");
            if (c.size() > 1) more.put(c.get(1), m("name", catName(c.get(1)), "brand_id", "0", "category_id", c.get(1)));
        }
        List<String> brand = csv(f.get("brand")), sub = csv(f.get("more"));
        String discount = f.get("discount"), price = f.get("price").replaceAll("[^1-6]", "");
        List<String> minimum = strs(seed, "discountMin");
        List<Obj> hits = new ArrayList<>();
        for (Obj p : base) {
            if (!brand.isEmpty() && !brand.contains(s(p, "brand")) || !sub.isEmpty() && Collections.disjoint(sub, strs(p, "cats"))) continue;
            int d = n(discount);
            if (!discount.isEmpty() && (d < 1 || d > minimum.size() || bestDiscount(p) < d(minimum.get(d - 1)))) continue;
            if (!price.isEmpty() && !inPriceRanges(sale(first(p)), price)) continue;
            hits.add(p);
        }
        sort(hits, f.get("sort_by"));
        if (hits.isEmpty()) throw new Fail(400, "No products found");
        List<Obj> data = new ArrayList<>();
        for (Obj p : page(hits, n(f, "offset"), limit(f))) data.add(item(p));
        return ok("totalProducts", s(hits.size()), "Data", data, "Brands", new ArrayList<>(brands.values()), "More", new ArrayList<>(more.values()));
    }

    private boolean inCategory(Obj p, String id, String type) {
        List<String> c = strs(p, "cats");
        int level = n(type);
        return level >= 1 && level <= 3 ? c.size() >= level && c.get(level - 1).equals(id) : c.contains(id);
    }

    private String searchText(Obj p) {
        StringBuilder b = new StringBuilder(s(p, "name")).append(' ').append(s(p, "desc")).append(' ').append(s(named("brands", p.get("brand")).get("name")));
        for (String c : strs(p, "cats")) b.append(' ').append(catName(c));
        return b.toString().toLowerCase(Locale.ROOT);
    }

    private boolean inPriceRanges(double value, String codes) {
        List<Object> ranges = rawList(seed.get("priceRanges"));
        for (char c : codes.toCharArray()) {
            int i = c - '1';
            if (i < ranges.size()) {
                List<String> r = strs(ranges.get(i));
                if (value >= d(r.get(0)) && value <= d(r.get(1))) return true;
            }
        }
        return false;
    }

    private double bestDiscount(Obj p) {
        double best = 0;
        for (Obj z : list(p, "sizes")) best = Math.max(best, (price(z) - sale(z)) * 100 / price(z));
        return best;
    }

    /** sort_by: 1 price low to high, 2 high to low, 3 newest, 4 popularity, 5 top rated, anything else best match (catalogue order). */
    private void sort(List<Obj> ps, String by) {
        Comparator<Obj> c;
        switch (by) {
            case "1": c = Comparator.comparingDouble(p -> sale(first(p))); break;
            case "2": c = Comparator.comparingDouble(p -> -sale(first(p))); break;
            case "3": c = Comparator.comparingInt(p -> -n(p, "id")); break;
            case "4": c = Comparator.comparingInt(p -> -n(p, "sold")); break;
            case "5": c = Comparator.comparingDouble(p -> -rating(p)); break;
            default: return;
        }
        ps.sort(c);
    }

    /** "Other people viewed": the rest of the product's main category. */
    private List<Obj> related(Integer id) {
        List<Obj> out = new ArrayList<>();
        Obj p = id == null ? null : products.get(id);
        if (p != null)
            for (Obj o : products.values())
                if (o != p && strs(o, "cats").get(0).equals(strs(p, "cats").get(0))) out.add(o);
        return out;
    }

    private Obj productDetails(Form f) {
        String url = f.get("product_url"), slug = url.substring(url.lastIndexOf('/') + 1);
        Obj p = null;
        for (Obj o : products.values()) if (url.isEmpty() ? n(o, "id") == n(f, "product_id") : s(o, "slug").equals(slug)) p = o;
        if (p == null) throw new Fail(404, "Product not found");
        int id = n(p, "id");
        lastViewed.put(f.get("device_id"), id);
        User u = auth(f);
        String key = cartKey(u, f.get("device_id"));
        List<Obj> sizeList = new ArrayList<>(), colors = new ArrayList<>(), specs = new ArrayList<>(), reviews = new ArrayList<>();
        for (Obj z : list(p, "sizes")) sizeList.add(sizeJson(z, key));
        int i = 0;
        for (Obj c : list(p, "colors")) {
            List<Obj> own = new ArrayList<>();
            for (Obj z : list(p, "sizes")) if (s(z, "color").equals(s(c, "name"))) own.add(sizeJson(z, key));
            i++;
            colors.add(m("color_name", s(c, "name"), "color_code", s(c, "code"), "is_size_option", 1, "pro_size_list", own,
                    "images", Arrays.asList(img("p" + id + "-" + i), img("p" + id + "-" + i + "b"))));
        }
        for (Object o : rawList(p.get("specs"))) {
            List<String> sp = strs(o);
            specs.add(m("title", sp.get(0), "name", sp.get(0), "description", sp.get(1)));
        }
        List<Obj> rv = list(p, "reviews");
        for (int r = rv.size() - 1; r >= 0; r--)
            reviews.add(m("name", s(rv.get(r).get("name")), "rating", s(rv.get(r).get("rating")), "message", s(rv.get(r).get("message")), "date_of_review", s(rv.get(r).get("date"))));
        List<Obj> others = new ArrayList<>();
        for (Obj o : related(id)) others.add(item(o));
        boolean wished = false;
        if (u != null) for (int[] w : wishes(u)) wished |= n(sizes.get(w[1]).get("pid")) == id;
        return ok("Currency", currency(), "cartCount", s(cart(key).size()), "product_id", id, "product_title", s(p, "name"),
                "pro_type", colors.isEmpty() ? 0 : 1, "pro_colors", m("Status", colors.isEmpty() ? 404 : 200, "Status_Response", colors),
                "image_url", Arrays.asList(img("p" + id), img("p" + id + "b")), "category_id", strs(p, "cats").get(0),
                "product_description", s(p, "desc"), "is_size_option", s(first(p).get("name")).equals("None") ? 0 : 1, "is_wishlist", wished ? 1 : 0, "avg_rating", (int) Math.round(rating(p)),
                "size_list", sizeList, "share_url", web + "product-details/" + s(p, "slug"), "pro_availablity", soldOut(p) ? "0" : "1", "cod_option", s(p, "cod"),
                "specification_list", m("Status", specs.isEmpty() ? 404 : 200, "Status_Response", specs),
                "product_review_list", m("Status", rv.isEmpty() ? 404 : 200, "Status_Response", rv.isEmpty() ? rv : one(
                        m("totNumItems", s(rv.size()), "avg_rating", ratingText(p), "tot_rating", s(rv.size()), "total_review", s(rv.size()), "reviewList", reviews))),
                "other_people_viewed", m("Status", others.isEmpty() ? 404 : 200, "Header_Name", "Other people also viewed",
                        "Status_Response", others.isEmpty() ? others : one(m("totNumItems", others.size(), "proList", page(others, 0, 6)))),
                "convenienceFees", fees(sale(first(p))), "scheduledTimeslot", slots());
    }

    private Obj deals(Form f) {
        List<Obj> hits = new ArrayList<>();
        for (Obj p : products.values())
            if (dealExpiry(p) != null && (f.get("filter").isEmpty() || strs(p, "cats").get(0).equals(f.get("filter")))) hits.add(p);
        if (hits.isEmpty()) throw new Fail(400, "No deals right now");
        List<Obj> items = new ArrayList<>();
        for (Obj p : page(hits, n(f, "offset"), limit(f))) items.add(item(p));
        return ok("Status_Response", one(m("totNumItems", hits.size(), "proList", items)));
    }

    private Obj dealFilters() {
        List<Obj> filters = new ArrayList<>();
        for (Obj c : cats.values()) {
            if (n(c, "level") != 1) continue;
            int count = 0;
            for (Obj p : products.values()) if (dealExpiry(p) != null && strs(p, "cats").get(0).equals(s(c, "id"))) count++;
            filters.add(m("Name", s(c, "name"), "Count", count, "filter", n(c, "id"), "isSelected", "0"));
        }
        return ok("Filters", filters);
    }

    /** A product as a list row: both the ProductList and the ProList names of each field. */
    private Obj item(Obj p) {
        Obj z = first(p);
        String id = s(p, "id"), cat = strs(p, "cats").get(0), image = img("p" + id), coupon = s(p, "coupon");
        Obj c = coupon(coupon);
        Obj r = m("productID", n(id), "product_id", id, "productName", s(p, "name"), "product_title", s(p, "name"),
                "cateID", cat, "category_id", cat, "categoryName", catName(cat), "proRating", ratingText(p), "totRating", s(list(p, "reviews").size()),
                "orgPrice", money(price(z)), "sellPrice", money(sale(z)), "proPercentage", percent(z), "proImgPath", image, "image_url", image,
                "is_soldout", soldOut(p) ? "1" : "0", "description", s(p, "desc"), "store_name", s(named("stores", p.get("store")).get("name")),
                "coupon_code", c == null ? "" : coupon, "coupon_id", c == null ? "" : s(c, "id"));
        String expiry = dealExpiry(p);
        if (expiry != null) {
            r.put("deal_expire", expiry);
            r.put("current_time", date("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        }
        return r;
    }

    private Obj sizeJson(Obj z, String key) {
        int sid = n(z, "id"), qty = cart(key).getOrDefault(sid, 0), stock = n(z, "stock");
        Obj color = null;
        for (Obj c : list(products.get(n(z, "pid")).get("colors"))) if (s(c, "name").equals(s(z, "color"))) color = c;
        return m("size_id", sid, "size_name", s(z, "name"), "price_value", money(price(z)), "discount_value", money(sale(z)), "size_percentage", percent(z),
                "is_cart", qty > 0 ? 1 : 0, "cart_quantity", qty, "total_product_qty", s(stock), "is_soldout", stock == 0 ? 1 : 0,
                "is_color", color == null ? "No" : "Yes", "color_code", color == null ? "" : s(color, "code"));
    }

    private String dealExpiry(Obj p) {
        if (p.get("dealHours") == null) return null;
        long end = started + n(p, "dealHours") * 3600_000L;
        return end > System.currentTimeMillis() ? date("yyyy-MM-dd HH:mm:ss", end) : null;
    }

    private static Obj first(Obj p) { return list(p, "sizes").get(0); }
    private static double price(Obj z) { return d(z, "price"); }
    private static double sale(Obj z) { return d(z, "sale"); }
    private static String percent(Obj z) { return Math.round((price(z) - sale(z)) * 100 / price(z)) + "%"; }

    private static boolean soldOut(Obj p) {
        for (Obj z : list(p, "sizes")) if (n(z, "stock") > 0) return false;
        return true;
    }

    private static double rating(Obj p) {
        List<Obj> rv = list(p, "reviews");
        double sum = 0;
        for (Obj r : rv) sum += d(r, "rating");
        return rv.isEmpty() ? 0 : sum / rv.size();
    }

    private static String ratingText(Obj p) {
        return list(p, "reviews").isEmpty() ? "0" : String.valueOf(Math.round(rating(p) * 10) / 10.0);
    }

    private Obj named(String listKey, Object id) {
        for (Obj x : list(seed.get(listKey))) if (s(x, "id").equals(s(id))) return x;
        return listKey.equals("stores") || listKey.equals("brands") ? m() : null;
    }

    // ---- cart and wishlist

    private String cartKey(User u, String device) { return u != null && !u.guest ? "u" + u.id : "d" + (u != null && device.isEmpty() ? u.device : device); }

    private LinkedHashMap<Integer, Integer> cart(String key) { return carts.computeIfAbsent(key, k -> new LinkedHashMap<>()); }

    private Obj size(String sizeId, String productId) {
        Obj z = sizes.get(n(sizeId));
        Obj p = products.get(n(productId));
        if (z == null && sizeId.isEmpty() && p != null) z = first(p);
        if (z == null || !productId.isEmpty() && n(z, "pid") != n(productId)) throw new Fail(404, "Product or size not found");
        return z;
    }

    private static void checkStock(Obj z, int qty) {
        int stock = n(z, "stock");
        if (stock == 0) throw new Fail(400, "This item is sold out");
        if (qty > stock) throw new Fail(400, "Only " + stock + " left in stock");
        if (qty < 1) throw new Fail(400, "Please choose a quantity");
    }

    private Obj addToCart(Form f, boolean buy) {
        String key = cartKey(auth(f), f.get("device_id"));
        Obj z = size(f.get("size_id"), f.get("product_id"));
        int sid = n(z, "id"), qty = f.get("quantity").isEmpty() ? 1 : n(f, "quantity");
        Map<Integer, Integer> c = cart(key);
        if (!buy) qty += c.getOrDefault(sid, 0);
        checkStock(z, qty);
        c.put(sid, qty);
        if (buy) buyNow.put(key, sid);
        return ok("Message", buy ? "Proceed to checkout" : "Added to your cart", "cartCount", s(c.size()), "cartQty", s(qty),
                "totalAmount", money(buy ? sale(z) * qty : subtotal(lines(key, ""))));
    }

    private Obj cartList(Form f) {
        String key = cartKey(auth(f), f.get("device_id"));
        List<Line> lines = lines(key, "");
        if (lines.isEmpty()) throw new Fail(404, "Your cart is empty");
        List<Obj> data = new ArrayList<>();
        for (Line l : lines) data.add(cartRow(sizes.get(l.sid), l.qty));
        double sub = subtotal(lines);
        return ok("Data", data, "totalAmount", money(sub), "cartCount", s(lines.size()), "convenienceFees", fees(sub), "scheduledTimeslot", slots());
    }

    private Obj cartRow(Obj z, int qty) {
        Obj p = products.get(n(z, "pid"));
        Obj r = item(p);
        String color = s(z, "color"), code = "null";
        for (Obj c : list(p, "colors")) if (s(c, "name").equals(color)) code = s(c, "code");
        int stock = n(z, "stock");
        r.putAll(m("size_id", s(z, "id"), "size_name", s(z, "name"), "quantity", s(qty), "original_price", money(price(z)), "discount_price", money(sale(z)),
                "orgPrice", money(price(z)), "sellPrice", money(sale(z)), "savings", money(price(z) - sale(z)), "save_percentage", percent(z), "proPercentage", percent(z),
                "is_soldout", stock == 0 ? "1" : "0", "available_stock", s(stock), "pro_availablity", stock > 0 ? "1" : "0",
                "complete_delivery_note", stock > 0 ? "Ships from " + r.get("store_name") : "",
                "pro_color_code", code, "product_color", color, "cod_option", s(p, "cod"), "regionName", "Qatar"));
        return r;
    }

    private Obj cartUpdate(Form f) {
        String key = cartKey(auth(f), f.get("device_id"));
        Obj z = size(f.get("size_id"), f.get("product_id"));
        Map<Integer, Integer> c = cart(key);
        if (!c.containsKey(n(z, "id"))) throw new Fail(404, "This item is not in your cart");
        int qty = n(f, "cart_quantity");
        checkStock(z, qty);
        c.put(n(z, "id"), qty);
        return ok("Message", "Your cart was updated", "cartQty", s(qty), "cartCount", s(c.size()), "totalAmount", money(subtotal(lines(key, ""))));
    }

    private Obj removeCart(Form f) {
        String key = cartKey(auth(f), f.get("device_id"));
        Obj z = size(f.get("size_id"), f.get("product_id"));
        Map<Integer, Integer> c = cart(key);
        if (c.remove(n(z, "id")) == null) throw new Fail(404, "This item is not in your cart");
        return ok("Message", "Removed from your cart", "cartCount", s(c.size()), "totalAmount", money(subtotal(lines(key, ""))));
    }

    /** The lines a purchase covers: the whole cart, or with purchase type 1 only the item last sent to buy-now. */
    private List<Line> lines(String key, String purchaseType) {
        List<Line> out = new ArrayList<>();
        Integer only = purchaseType.equals("1") ? buyNow.get(key) : null;
        for (Map.Entry<Integer, Integer> e : cart(key).entrySet()) {
            if (purchaseType.equals("1") && !e.getKey().equals(only)) continue;
            Line l = new Line();
            l.sid = e.getKey();
            l.qty = e.getValue();
            l.pid = n(sizes.get(l.sid).get("pid"));
            l.price = sale(sizes.get(l.sid));
            out.add(l);
        }
        return out;
    }

    private static double subtotal(List<Line> lines) {
        double sum = 0;
        for (Line l : lines) sum += l.price * l.qty;
        return sum;
    }

    private List<int[]> wishes(User u) { return wishes.computeIfAbsent(u.id, k -> new ArrayList<>()); }

    private Obj addWish(Form f) {
        List<int[]> list = wishes(needUser(f));
        int sid = n(size(f.get("size_id"), f.get("product_id")).get("id"));
        for (int[] w : list) if (w[1] == sid) return ok("Message", "Already in your wishlist", "wishlist_count", list.size());
        list.add(new int[]{nextId++, sid});
        return ok("Message", "Added to your wishlist", "wishlist_count", list.size());
    }

    private Obj removeWish(Form f, boolean byProduct) {
        List<int[]> list = wishes(needUser(f));
        int before = list.size();
        boolean all = byProduct && f.get("type").equals("1");
        if (all) list.clear();
        else if (byProduct) list.removeIf(w -> n(sizes.get(w[1]).get("pid")) == n(f, "product_id") && (f.get("size_id").isEmpty() || w[1] == n(f, "size_id")));
        else list.removeIf(w -> w[0] == n(f, "wishlist_id"));
        if (list.size() == before) throw new Fail(404, all ? "Your wishlist is already empty" : "This item is not in your wishlist");
        return ok("Message", all ? "Your wishlist was cleared" : "Removed from your wishlist", "wishlist_count", list.size());
    }

    private Obj wishlist(Form f) {
        User u = needUser(f);
        List<Obj> items = new ArrayList<>();
        for (int[] w : wishes(u)) {
            Obj z = sizes.get(w[1]), p = products.get(n(z, "pid"));
            String cat = strs(p, "cats").get(0);
            items.add(m("wishlist_id", s(w[0]), "product_id", s(p, "id"), "pro_cat_id", cat, "product_title", s(p, "name"), "product_image", img("p" + s(p, "id")), "share_url", web + "product-details/" + s(p, "slug"),
                    "is_size_option", s(z, "name").equals("None") ? 0 : 1, "is_soldout", n(z, "stock") == 0 ? "1" : "0",
                    "price_details", one(sizeJson(z, "u" + u.id))));
        }
        if (items.isEmpty()) throw new Fail(404, "Your wishlist is empty");
        return ok("items_details", items, "wishlist_count", items.size());
    }

    private Obj wishlistToCart(Form f) {
        User u = needUser(f);
        Map<Integer, Integer> c = cart("u" + u.id);
        int moved = 0;
        for (Iterator<int[]> it = wishes(u).iterator(); it.hasNext(); ) {
            int sid = it.next()[1];
            if (n(sizes.get(sid).get("stock")) == 0) continue;
            c.putIfAbsent(sid, 1);
            it.remove();
            moved++;
        }
        if (moved == 0) throw new Fail(400, "Nothing in your wishlist can be moved to the cart");
        return ok("Message", moved + " item(s) moved to your cart", "cartCount", s(c.size()));
    }

    // ---- addresses, zones, coupons

    private Obj addressList(Form f) {
        List<Obj> out = new ArrayList<>();
        for (Address a : addressesOf(n(f, "user_id"))) out.add(addressJson(a));
        if (out.isEmpty()) throw new Fail(404, "No saved addresses");
        return ok("Address", out);
    }

    /** The user's addresses, newest first, the default one on top. */
    private List<Address> addressesOf(int user) {
        List<Address> out = new ArrayList<>();
        for (int i = addresses.size() - 1; i >= 0; i--)
            if (addresses.get(i).user == user) out.add(addresses.get(i).def ? 0 : out.size(), addresses.get(i));
        return out;
    }

    private Obj addressJson(Address a) {
        return m("ship_addr_id", a.id, "customer_name", a.name, "mobile_number", a.mobile, "map_address", a.text, "addr_email", a.email,
                "is_default", a.def ? "1" : "0", "zone_name", zoneName(a.zone), "area_name", areaName(a.area));
    }

    private Obj saveAddress(Form f, boolean update) {
        User u = userById(f.get("user_id"));
        if (u == null) throw new Fail(404, "User not found");
        Address a = update ? address(f.get("ship_addr_id"), u.id) : new Address();
        if (a == null) throw new Fail(404, "Address not found");
        if (f.get("customer_name").isEmpty() || f.get("mobile_number").isEmpty() || f.get("map_address").isEmpty())
            throw new Fail(400, "Name, mobile number and address are required");
        a.user = u.id;
        a.name = f.get("customer_name");
        a.mobile = f.get("mobile_number");
        a.text = f.get("map_address");
        a.email = f.get("addr_email");
        a.zone = n(f, "zone_id");
        a.area = n(f, "area_id");
        boolean none = true;
        for (Address o : addresses) none &= o.user != u.id || !o.def || o == a;
        a.def = f.get("is_default").equals("1") || none;
        if (a.def) for (Address o : addresses) if (o.user == u.id && o != a) o.def = false;
        if (!update) {
            a.id = nextId++;
            addresses.add(a);
        }
        return ok("Message", update ? "Address updated" : "Address added", "ship_addr_id", s(a.id));
    }

    private Address address(String id, int user) {
        for (Address a : addresses) if (s(a.id).equals(id) && a.user == user) return a;
        return null;
    }

    private Obj zone(int id) {
        for (Obj z : list(seed, "zones")) if (n(z, "id") == id) return z;
        return null;
    }

    private String zoneName(int id) { return zone(id) == null ? "" : s(zone(id).get("name")); }

    private String areaName(int id) {
        for (Obj z : list(seed, "zones")) for (Obj a : list(z, "areas")) if (n(a, "id") == id) return s(a, "name");
        return "";
    }

    private Obj zones(Form f) {
        if (!f.get("country_id").equals(s(settings, "countryId"))) throw new Fail(404, "We don't deliver to this country yet");
        List<Obj> out = new ArrayList<>();
        for (Obj z : list(seed, "zones")) out.add(m("zone_id", n(z, "id"), "country_id", f.get("country_id"), "zone_name", s(z, "name")));
        return ok("Zones", out);
    }

    private Obj areas(Form f) {
        Obj z = zone(n(f, "zone_id"));
        if (z == null) throw new Fail(404, "Zone not found");
        List<Obj> out = new ArrayList<>();
        for (Obj a : list(z, "areas")) out.add(m("zone_id", n(a, "id"), "country_id", s(settings, "countryId"), "zone_name", s(a, "name")));
        return ok("Zones", out);
    }

    private Obj coupon(String code) {
        for (Obj c : list(seed, "coupons")) if (s(c, "code").equalsIgnoreCase(code)) return c;
        return null;
    }

    private Obj couponList(Form f) {
        List<Obj> out = new ArrayList<>();
        for (Obj c : list(seed, "coupons"))
            if (!usedCoupons.contains(f.get("user_id") + ":" + s(c, "id")))
                out.add(m("couponID", s(c, "id"), "couponTitle", s(c, "title"), "couponCode", s(c, "code"), "discountType", s(c, "type"),
                        "discount", s(c, "discount") + (s(c, "type").equals("percent") ? "%" : ""), "couponTerms", s(c, "terms")));
        if (out.isEmpty()) throw new Fail(404, "No offers right now");
        return ok("Offers", out);
    }

    /** The discount a coupon gives on an amount, after checking that the user may use it. */
    private double discount(Obj c, String code, int user, double amount) {
        if (c == null) throw new Fail(404, "Invalid coupon code " + code);
        if (usedCoupons.contains(user + ":" + s(c, "id"))) throw new Fail(400, "You have already used this coupon");
        if (amount < d(c, "min")) throw new Fail(400, "This coupon needs an order of " + currency() + " " + s(c, "min") + " or more");
        double off = s(c, "type").equals("percent") ? amount * d(c, "discount") / 100 : d(c, "discount");
        return Math.min(amount, Math.round(off * 100) / 100.0);
    }

    private Obj applyCoupon(Form f) {
        User u = needUser(f);
        double amount;
        if (!f.get("product_id").isEmpty()) {
            Obj z = size(f.get("size_id"), f.get("product_id"));
            amount = sale(z) * Math.max(1, n(f, "quantity"));
        } else amount = subtotal(lines(cartKey(u, ""), ""));
        if (amount == 0) throw new Fail(404, "Your cart is empty");
        Obj c = coupon(f.get("coupon_code"));
        double off = discount(c, f.get("coupon_code"), u.id, amount);
        return ok("Message", "Coupon applied", "couponAmount", money(off), "coupon_id", s(c, "id"), "couponTerms", s(c, "terms"), "totalAmount", money(amount - off));
    }

    private List<Obj> fees(double subtotal) {
        boolean free = subtotal >= d(settings, "freeOver");
        List<Obj> out = new ArrayList<>();
        for (Obj md : list(seed, "modes"))
            out.add(m("delivery_mode", s(md, "name"), "amount", free ? "0" : s(md, "amount"), "delivery_note", s(md, "note"),
                    "delivery_mode_id", s(md, "id"), "free", free ? "Yes" : "No"));
        return out;
    }

    private List<Obj> slots() {
        List<Obj> out = new ArrayList<>();
        for (String s : strs(seed, "slots")) out.add(m("type", s(out.size() + 1), "slot", s));
        return out;
    }

    private Obj mode(String id) {
        for (Obj md : list(seed, "modes")) if (s(md, "id").equals(id)) return md;
        return null;
    }

    // ---- checkout, orders and payments

    /** The buyer: a logged-in user by token (user type 1) or a guest by id (user type 2). */
    private User buyer(Form f, boolean byToken) {
        User u = byToken && !f.get("user_type").equals("2") ? auth(f) : userById(f.get("user_id"));
        if (u == null) throw new Fail(401, "Please login again");
        return u;
    }

    private Obj checkout(Form f) {
        User u = buyer(f, true);
        if (u.mobile.isEmpty()) throw new Fail(401, "Please add your mobile number to your profile");
        List<Line> lines = lines(cartKey(u, ""), f.get("purchase_type"));
        if (lines.isEmpty()) throw new Fail(404, "Your cart is empty");
        double sub = subtotal(lines);
        Obj md = mode(f.get("delivery_method"));
        List<Obj> list = new ArrayList<>();
        for (Address a : addressesOf(u.id))
            list.add(m("address_id", s(a.id), "customer_name", a.name, "ship_address", a.text, "ship_area", areaName(a.area),
                    "ship_mobileno", a.mobile, "map_address", a.text));
        Obj pay = m();
        pay.putAll(map(seed.get("payments")));
        if (!codAllowed(lines)) pay.put("is_cod", "0");
        return m("Status", "200", "Status_Response", m("Message", "", "totalAmount", money(sub + (md == null ? 0 : fee(md, sub))), "Currency", currency(),
                "shippingAddress", m("Status", "200", "address_list", list), "activePayments", pay, "convenienceFee", fees(sub), "scheduledTimeslot", slots()));
    }

    private double fee(Obj mode, double sub) { return sub >= d(settings, "freeOver") ? 0 : d(mode, "amount"); }

    private boolean codAllowed(List<Line> lines) {
        boolean ok = s(map(seed.get("payments")).get("is_cod")).equals("1");
        for (Line l : lines) ok &= s(products.get(l.pid).get("cod")).equals("1");
        return ok;
    }

    /** Checks a payment request (cart, address, delivery, coupon, stock) and prices the order it would place. */
    private Order draft(Form f) {
        User u = buyer(f, false);
        Order o = new Order();
        o.user = u.id;
        o.key = cartKey(u, f.get("device_id"));
        o.lines = lines(o.key, f.get("purchase_type"));
        if (o.lines.isEmpty()) throw new Fail(404, "Your cart is empty");
        o.addr = address(f.get("ship_addr_id"), u.id);
        if (o.addr == null) throw new Fail(400, "Please choose a shipping address");
        Obj md = mode(f.get("delivery_option"));
        if (md == null) throw new Fail(400, "Please choose a delivery type");
        String day = f.get("sch_delivery_date");
        if (n(md, "days") == 0 && (day.isEmpty() || !strs(seed, "slots").contains(f.get("delivery_slot")))) throw new Fail(400, "Please pick a delivery date and time slot");
        for (Line l : o.lines) checkStock(sizes.get(l.sid), l.qty);
        o.sub = subtotal(o.lines);
        o.fee = fee(md, o.sub);
        if (!f.get("coupon_code").isEmpty()) {
            o.off = discount(coupon(f.get("coupon_code")), f.get("coupon_code"), u.id, o.sub);
            o.coupon = s(coupon(f.get("coupon_code")).get("id"));
        }
        o.total = o.sub + o.fee - o.off;
        long now = System.currentTimeMillis();
        o.due = n(md, "days") == 0 ? day : date("dd-MM-yyyy", now + n(md, "days") * 86_400_000L);
        return o;
    }

    /** Places an order from lines still in the cart: takes the stock, empties those lines, spends the coupon and tells the buyer. */
    private Obj place(Order o, String payment, int state) {
        for (Line l : o.lines) {
            if (!cart(o.key).containsKey(l.sid)) throw new Fail(404, "Your cart is empty");
            checkStock(sizes.get(l.sid), l.qty);
        }
        if (usedCoupons.contains(o.user + ":" + o.coupon)) throw new Fail(400, "You have already used this coupon");
        o.id = "QT" + (10001 + orders.size());
        o.track = "TRK" + hex(4).toUpperCase(Locale.ROOT);
        o.payment = payment;
        o.stat = state;
        int i = 0;
        for (Line l : o.lines) {
            l.tx = o.id + "-" + ++i;
            sizes.get(l.sid).put("stock", n(sizes.get(l.sid).get("stock")) - l.qty);
            cart(o.key).remove(l.sid);
        }
        if (!o.coupon.isEmpty()) usedCoupons.add(o.user + ":" + o.coupon);
        orders.add(o);
        notify(o.key, "Order " + o.id + " placed", "Your order " + o.id + " was placed. Tracking id " + o.track + ".");
        return ok("Message", "Your order was placed", "orderID", o.id, "trackingID", o.track, "deliveryDate", o.due, "convenienceFee", money(o.fee), "totalAmount", money(o.total), "payment_url", "", "url", "");
    }

    private Obj cod(Form f) {
        Order o = draft(f);
        if (!codAllowed(o.lines)) throw new Fail(400, "Cash on delivery is not available for these items");
        return place(o, "Cash on delivery", 0);
    }

    private Obj payRequest(Form f, String method) {
        Order o = draft(f);
        String ref = hex(12), url = api + "pay/" + ref;
        payments.put(ref, new Payment(o, method));
        return ok("Message", "Continue to the payment page", "payment_url", url, "url", url, "totalAmount", money(o.total));
    }

    /**
     * The payment gateway's answer for a payment page. Like every billing stand-in it answers unpaid: a payment is
     * only paid when the gateway is told so by a call with result=paid (which a test makes); result=failed declines it.
     * A paid payment places its order once, with the stock and cart as they are then: a page whose cart is gone, or
     * whose coupon is spent, answers the failure page.
     */
    Obj pay(String ref, String result) {
        Payment p = payments.get(ref);
        if (p == null) return fail(400, "Unknown payment");
        if (p.state == 0 && "paid".equals(result)) {
            try {
                place(p.draft, p.method, 1);
                p.state = 1;
            } catch (Fail e) {
                p.message = e.getMessage();
            }
        }
        if (p.state == 0 && result != null) p.state = 2;
        if (p.state == 1) {
            Order o = p.draft;
            return ok("Message", "Payment successful", "orderID", o.id, "trackingID", o.track, "deliveryDate", o.due, "totalAmount", money(o.total));
        }
        return fail(400, p.message);
    }

    private Obj myOrders(Form f) {
        User u = needUser(f);
        List<Obj> rows = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.user == u.id) for (Line l : o.lines) rows.add(orderRow(o, l, u.id));
        }
        if (rows.isEmpty()) throw new Fail(404, "You have no orders yet");
        return ok("total_orders", rows.size(), "order_history", page(rows, n(f, "offset"), limit(f)));
    }

    private Obj orderRow(Order o, Line l, int user) {
        Obj p = products.get(l.pid);
        String mine = "0";
        for (Obj r : list(p, "reviews")) if (s(user).equals(s(r, "uid"))) mine = s(r, "rating");
        return m("order_id", o.id, "delivery_date", o.due, "pro_title", s(p, "name"), "product_title", s(p, "name"), "prod_rating", mine,
                "prod_id", s(l.pid), "size_id", s(l.sid), "transaction_id", l.tx, "pro_image_path", img("p" + l.pid), "purchased_qty", s(l.qty),
                "order_status", STATES[o.stat], "order_stat_id", s(o.stat), "selling_price", money(l.price));
    }

    /** The user's order holding an order id or a transaction (line) id. */
    private Order order(User u, String id) {
        for (Order o : orders) {
            if (o.user != u.id) continue;
            if (o.id.equals(id)) return o;
            for (Line l : o.lines) if (l.tx.equals(id)) return o;
        }
        throw new Fail(404, "Order not found");
    }

    private Obj viewOrder(Form f) {
        User u = needUser(f);
        Order o = order(u, f.get("transaction_id"));
        List<Obj> rows = new ArrayList<>();
        for (Line l : o.lines) rows.add(l.tx.equals(f.get("transaction_id")) ? 0 : rows.size(), orderRow(o, l, u.id));
        return ok("orderHistory", rows, "shiperName", o.addr.name, "shippingAddress", addressText(o.addr),
                "priceDetails", one(m("total_amount", money(o.sub), "delivery_fee", money(o.fee),
                        "payment_mode", o.payment, "discount_amount", money(o.off), "grand_total", money(o.total))));
    }

    private String addressText(Address a) {
        String area = areaName(a.area), zone = zoneName(a.zone);
        return a.text + (area.isEmpty() ? "" : ", " + area) + (zone.isEmpty() ? "" : ", " + zone) + ". Mobile " + a.mobile;
    }

    private Obj cancelOrder(Form f) {
        User u = needUser(f);
        Order o = order(u, f.get("order_id"));
        if (o.stat == 6) throw new Fail(400, "This order is already cancelled");
        if (o.stat > 2 && o.stat != 7) throw new Fail(400, "This order has shipped and can no longer be cancelled");
        o.stat = 6;
        for (Line l : o.lines) sizes.get(l.sid).put("stock", n(sizes.get(l.sid).get("stock")) + l.qty);
        usedCoupons.remove(o.user + ":" + o.coupon);
        notify(o.key, "Order " + o.id + " cancelled", "Your order " + o.id + " was cancelled.");
        return ok("Message", "Your order was cancelled");
    }

    private Obj emailInvoice(Form f) {
        User u = needUser(f);
        Order o = order(u, f.get("transaction_id"));
        notify(o.key, "Invoice for " + o.id, "The invoice for order " + o.id + " was sent to " + u.email + ".");
        return ok("Message", "The invoice was sent to " + u.email);
    }

    private Obj track(Form f) {
        Order o = null;
        for (Order x : orders) if (x.track.equalsIgnoreCase(f.get("tracking_id"))) o = x;
        if (o == null) throw new Fail(404, "No order has this tracking id");
        List<Obj> info = new ArrayList<>();
        for (Line l : o.lines) {
            Obj p = products.get(l.pid);
            info.add(m("product_name", s(p, "name"), "share_url", web + "product-details/" + s(p, "slug"),
                    "pro_img_path", img("p" + l.pid), "product_id", s(l.pid)));
        }
        return ok("Message", "Order found", "order_id", o.id, "customer_name", o.addr.name, "shipping_address", addressText(o.addr),
                "delivery_stat_id", s(o.stat), "delivery_date", o.due, "product_info", info, "price_info", m("total_amount", money(o.total), "convenience_fee", o.fee == 0 ? "0" : money(o.fee), "sub_total", money(o.sub)));
    }

    private Obj review(Form f) {
        User u = needUser(f);
        Obj p = products.get(n(f, "product_id"));
        if (p == null) throw new Fail(404, "Product not found");
        long rating = Math.round(d(f, "rating"));
        if (rating < 1 || rating > 5) throw new Fail(400, "Please give a rating from 1 to 5");
        if (f.get("message").isEmpty()) throw new Fail(400, "Please write your review");
        List<Obj> rv = list(p, "reviews");
        rv.removeIf(r -> s(u.id).equals(s(r, "uid")));
        rv.add(m("name", (u.first + " " + u.last).trim(), "rating", (int) rating, "message", f.get("message"), "date", date("yyyy-MM-dd", System.currentTimeMillis()), "uid", s(u.id)));
        return ok("Message", "Thank you for your review");
    }

    // ---- notifications, pages, feedback

    private void notify(String to, String title, String message) {
        notes.add(m("id", notes.size() + 1000, "title", title, "message", message, "link", "", "to", to, "time", date("dd MMM yyyy hh:mm a", System.currentTimeMillis())));
    }

    private int unread(String viewer) {
        int count = 0;
        for (Obj nt : notes) if (visible(nt, viewer) && !seen.computeIfAbsent(viewer, k -> new HashSet<>()).contains(nt.get("id"))) count++;
        return count;
    }

    private static boolean visible(Obj nt, String viewer) { return s(nt, "to").isEmpty() || s(nt, "to").equals(viewer); }

    private Obj notifications(Form f) {
        String viewer = cartKey(auth(f), f.get("device_id"));
        Set<Object> read = seen.computeIfAbsent(viewer, k -> new HashSet<>());
        List<Obj> out = new ArrayList<>();
        for (int i = notes.size() - 1; i >= 0; i--) {
            Obj nt = notes.get(i);
            if (!visible(nt, viewer)) continue;
            String link = s(nt, "link");
            out.add(m("id", nt.get("id"), "title", nt.get("title"), "message", nt.get("message"), "time", nt.get("time"), "image_default", img("note"),
                    "image_url", img("n" + nt.get("id")), "read", read.contains(nt.get("id")) ? "1" : "0", "link", link.isEmpty() ? "" : web + link));
            read.add(nt.get("id"));
        }
        return ok("notification", out);
    }

    /** Resolves a link into the app: product-details/SLUG, category/LEVEL/ID, store/ID or collection/ID on this server. */
    private Obj urlDetails(Form f) {
        String[] part = f.get("url").replace(web, "").split("/");
        Obj d = m("category_id", "", "category_name", "", "category_type", "", "store_id", "", "store_name", "", "cat_id", "", "cat_name", "",
                "product_url", "");
        Obj c = part.length == 3 && part[0].equals("category") ? cats.get(n(part[2])) : null;
        Obj st = part.length == 2 && part[0].equals("store") ? named("stores", part[1]) : null;
        String coll = part.length == 2 && part[0].equals("collection") ? collectionName(part[1]) : "";
        boolean product = false;
        for (Obj p : products.values()) product |= part.length == 2 && part[0].equals("product-details") && s(p, "slug").equals(part[1]);
        if (product) d.put("product_url", part[1]);
        else if (c != null) d.putAll(m("category_id", s(c, "id"), "category_name", s(c, "name"), "category_type", s(c, "level")));
        else if (st != null && st.get("id") != null) d.putAll(m("store_id", s(st, "id"), "store_name", s(st, "name")));
        else if (!coll.isEmpty()) d.putAll(m("cat_id", part[1], "cat_name", coll));
        else throw new Fail(404, "This link can't be opened");
        return ok("urldetails", d);
    }

    private Obj cms(Form f) {
        Obj c = page(f.get("cms_name"));
        if (c == null) throw new Fail(404, "Page not found");
        return ok("cms_info", one(m("page_name", s(c, "name"), "page_title", s(c, "title"),
                "page_description", s(c, "html"), "page_url", api + "page/" + s(c, "name").replace(' ', '-'))));
    }

    /** A CMS page by its name, with '-' standing for a space. */
    Obj page(String name) {
        for (Obj c : list(seed, "cms")) if (s(c, "name").replace(' ', '-').equalsIgnoreCase(name.replace(' ', '-'))) return c;
        return null;
    }

    private Obj questions() {
        List<String> q = strs(seed, "questions");
        return ok("Questions", m("one", q.get(0), "two", q.get(1), "three", q.get(2), "four", q.get(3), "five", q.get(4)));
    }

    private Obj saveFeedback(Form f) {
        List<String> q = csv(f.get("question_id")), a = csv(f.get("answer_id"));
        boolean rated = false;
        if (q.size() != a.size() || a.isEmpty()) throw new Fail(400, "Please rate each question from 1 to 5");
        for (int i = 0; i < a.size(); i++) {
            if (n(q.get(i)) < 1 || n(q.get(i)) > 5 || n(a.get(i)) < 0 || n(a.get(i)) > 5) throw new Fail(400, "Please rate each question from 1 to 5");
            rated |= n(a.get(i)) > 0;
        }
        if (!rated) throw new Fail(400, "Please rate at least one question");
        return ok("Message", "Thank you for your feedback");
    }

    // ---- small helpers

    private String img(String name) { return api + "img/" + name + ".png"; }
    private String currency() { return s(settings, "currency"); }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", random.nextInt(256)));
        return b.toString();
    }

    private static int limit(Form f) { return f.get("limit").isEmpty() ? PAGE : Math.max(1, n(f, "limit")); }

    private static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, all.size()));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    private static String date(String pattern, long millis) { return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis)); }

    static Obj m(Object... kv) {
        Obj r = new Obj();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static List<Obj> one(Obj o) { return Collections.singletonList(o); }

    private static Obj ok(Object... kv) { return m("Status", 200, "Status_Response", m(kv)); }

    private static Obj ok(Obj body, Object... kv) {
        Obj r = ok(kv);
        map(r.get("Status_Response")).putAll(body);
        return r;
    }

    static Obj fail(int status, String message) { return m("Status", status, "Status_Response", m("Message", message, "error", message)); }

    private static String need(Form f, String field, String message) {
        if (f.get(field).isEmpty()) throw new Fail(400, message);
        return f.get(field);
    }

    static String money(double v) { return String.valueOf(Math.round(v * 100) / 100.0); }

    static String s(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : String.valueOf(o);
    }

    /** A whole number from a field or seed value; 0 when blank, -1 when it isn't one. */
    static int n(Object o) {
        try {
            return o instanceof Number ? ((Number) o).intValue() : s(o).trim().isEmpty() ? 0 : (int) Double.parseDouble(s(o).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static double d(Object o) {
        try {
            return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(s(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String s(Map<String, ?> o, String key) { return s(o.get(key)); }
    private static int n(Map<String, ?> o, String key) { return n(o.get(key)); }
    private static double d(Map<String, ?> o, String key) { return d(o.get(key)); }
    private static List<Obj> list(Obj o, String key) { return list(o.get(key)); }
    private static List<String> strs(Obj o, String key) { return strs(o.get(key)); }

    private static List<String> csv(String v) {
        List<String> out = new ArrayList<>();
        for (String x : v.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    /** A JSON object; the seed is read into these, and answers are built from them. */
    static final class Obj extends LinkedHashMap<String, Object> {
        private static final long serialVersionUID = 1L;
    }

    /** Copies what Moshi read into Obj maps and array lists. */
    static Object tree(Object o) {
        if (o instanceof Map) {
            Obj r = new Obj();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) r.put(String.valueOf(e.getKey()), tree(e.getValue()));
            return r;
        }
        if (!(o instanceof List)) return o;
        List<Object> r = new ArrayList<>();
        for (Object x : (List<?>) o) r.add(tree(x));
        return r;
    }

    static Obj map(Object o) { return (Obj) o; }

    @SuppressWarnings("unchecked")
    static List<Obj> list(Object o) { return o == null ? new ArrayList<>() : (List<Obj>) o; }

    @SuppressWarnings("unchecked")
    private static List<Object> rawList(Object o) { return o == null ? new ArrayList<>() : (List<Object>) o; }

    private static List<String> strs(Object o) {
        List<String> out = new ArrayList<>();
        for (Object x : rawList(o)) out.add(s(x));
        return out;
    }
}

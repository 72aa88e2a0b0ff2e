/*
 * Answers each request on a shared thread pool. The body and query string become one JSON object
 * of parameters, answer picks the call by path while holding the server's lock, and handle sends
 * the result back as JSON, XML, plain text or image bytes, with status 404 when no path matches.
 * What the calls add (users, ratings, follows, stores, prices, uploads) lasts only as long as this
 * server. Google Places answers come from the stores kept here rather than Google's place data.
 * The picture-recognition calls name a product only through a barcode read from the picture.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.common.HybridBinarizer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend (service.example, api.service.example, api2.service.example), the
 * Google Places web calls and the picture-recognition services (Cloud Vision, CamFind). Serves on
 * loopback the calls the app makes, from data.json beside it and from what the calls store (kept in
 * memory). Paths: see ServerFunctions and UserFunctions.
 */
public class ReplacementServer {
    private static final int PAGE = 20;
    private static int lastPort;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final int version;
    private final List<JsonObject> sources, products, stores, prices, alerts, symbols;
    private final JsonObject upc;
    private final List<JsonObject> users = new ArrayList<>(), ratings = new ArrayList<>(), storeRatings = new ArrayList<>(),
            requests = new ArrayList<>();
    private final Set<String> follows = new HashSet<>();
    private final Map<String, Integer> searches = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> recognitions = new HashMap<>();

    private ReplacementServer() throws IOException {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                ReplacementServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        version = data.get("version").getAsInt();
        sources = objects(data, "sources");
        products = objects(data, "products");
        stores = objects(data, "stores");
        prices = objects(data, "prices");
        alerts = objects(data, "alerts");
        symbols = objects(data, "symbols");
        upc = data.getAsJsonObject("upc");
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), lastPort), 0);
        } catch (BindException e) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        }
        http = server;
        lastPort = http.getAddress().getPort();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free loopback port (the last one used, when free) and points the app at it. */
    public static ReplacementServer start() {
        try {
            ReplacementServer server = new ReplacementServer();
            System.setProperty("koshergator.server", server.origin());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (origin().equals(System.getProperty("koshergator.server")))
            System.clearProperty("koshergator.server");
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Replacement server on " + start().origin());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Object reply;
        try {
            JsonObject q = params(body, type, ex.getRequestURI().getRawQuery());
            synchronized (this) {
                reply = answer(ex.getRequestURI().getPath(), q, body, type);
            }
        } catch (RuntimeException e) {
            reply = error("UNKNOWN_ERROR", String.valueOf(e));
        }
        byte[] out;
        String contentType;
        int status = 200;
        if (reply instanceof byte[]) {
            out = (byte[]) reply;
            contentType = out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
        } else {
            if (reply == null) {
                status = 404;
                reply = error("UNKNOWN_ERROR", "No such call");
            }
            String text = reply.toString();
            out = text.getBytes(StandardCharsets.UTF_8);
            contentType = reply instanceof JsonElement ? "application/json; charset=utf-8"
                    : text.startsWith("<?xml") ? "application/xml; charset=utf-8" : "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object answer(String path, JsonObject q, byte[] body, String type) {
        switch (path) {
            case "/api/user/save": return register(q);
            case "/api/user/login": return login(q);
            case "/api/user/forgotPass": return forgotPassword(q);
            case "/api/user/changePass": return changePassword(q);
            case "/api/products/search": return search(q);
            case "/api/products/barcode": return barcode(q);
            case "/api/products/all":
                return user(q) == null ? error("AUTHENTICATION_ERROR", "Unknown user") : offline(q);
            case "/api/products/download": return offline(q);
            case "/api/products/source": return bySource(q);
            case "/api/products/keys": return keys(q);
            case "/api/products/list": return listSelect(q);
            case "/api/sources": return catalogue();
            case "/api/suggestions": return suggestions();
            case "/barcode/": return addBarcode(q);
            case "/api/requests/add": return requestProduct(q);
            case "/api/rating/put": return putRating(q);
            case "/api/ratings": return ratingsOf(q);
            case "/api/store/rating/put":
            case "/api/stores/rating/add": return putStoreRating(q);
            case "/api/stores/ratings": return storeRatingsOf(q);
            case "/api/follows/put":
            case "/api/follows/remove":
            case "/api/follows/get/single": return follow(path, q);
            case "/api/follows": return followed(q);
            case "/api/stores/product/add": return addStoreProduct(q);
            case "/api/stores/products": return storeProducts(q);
            case "/api/stores/list":
            case "/api/stores/by-product": return storesList(q, path.endsWith("by-product"));
            case "/api/stores/add": return addStores(q);
            case "/api/shops/prices": return shopPrices(q);
            case "/api/shops/price/put": return putShopPrice(q);
            case "/api/alerts": return alertsList(q);
            case "/api/symbols": return symbolsList(q);
            case "/api/subscription/check": return checkSubscription(q);
            case "/api/subscription/save": return saveSubscription(q);
            // Unlike Google's nearby search, this needs no API key and ignores type and rankby. It
            // returns at most 20 results with no next_page_token, sorts them nearest first instead
            // of by prominence, and leaves out place_id and the other fields Google adds.
            case "/maps/api/place/nearbysearch/json":
            case "/maps/api/place/nearbysearch/xml": return nearby(q, path.endsWith("xml"));
            case "/maps/api/place/autocomplete/json": return autocomplete(q);
            // Only pictures uploaded to this server are found, and they come back at their stored
            // size. maxwidth and maxheight are ignored, while Google scales the photo to fit them;
            // an unknown reference gets the 404 JSON error.
            case "/maps/api/place/photo": return uploads.get(s(q, "photoreference"));
            // Unlike Cloud Vision, no API key is needed and nothing looks at what the picture
            // shows; only a barcode in it counts.
            case "/api/vision/annotate": return vision(q, body, type);
            case "/api/camfind/image_requests": return camFindRequest(body, type);
        }
        if (path.matches("/api/requests/uploadImage/[^/]*")) {
            String name = path.substring(path.lastIndexOf('/') + 1) + "-" + (uploads.size() + 1) + ".jpg";
            uploads.put(name, file(body, type));
            return origin() + "/uploads/" + name;
        }
        if (path.startsWith("/uploads/"))
            return uploads.get(path.substring(9));
        if (path.startsWith("/api/camfind/image_responses/")) {
            String name = recognitions.get(path.substring(29));
            JsonObject o = new JsonObject();
            o.addProperty("status", name == null || name.isEmpty() ? "not found" : "completed");
            if (name != null && !name.isEmpty())
                o.addProperty("name", name);
            return o;
        }
        return null;
    }

    // ---- users

    private Object register(JsonObject q) {
        String email = s(q, "email"), password = s(q, "password"), name = s(q, "name");
        String facebookId = s(q, "facebookId");
        boolean facebook = facebookId != null && facebookId.matches("[1-9][0-9]*");
        JsonObject user = null;
        if (facebook) {
            for (JsonObject u : users)
                if (facebookId.equals(s(u, "facebookId")) || email != null && email.equalsIgnoreCase(s(u, "email")))
                    user = u;
            if (user != null)
                user.addProperty("facebookId", Long.parseLong(facebookId));
        } else if (email == null && password == null) {
            if (!"anon".equals(name))
                return error("DATABASE_ERROR", "No e-mail");
        } else {
            if (email == null || password == null || password.isEmpty())
                return error("DATABASE_ERROR", "E-mail and password are required");
            if (userByEmail(email) != null)
                return error("DATABASE_ERROR", "The e-mail is already registered");
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("uniqueId", UUID.randomUUID().toString());
            user.addProperty("name", name != null ? name : s(q, "firstName") != null ? s(q, "firstName") : "");
            user.addProperty("email", email != null ? email : "");
            if (facebook)
                user.addProperty("facebookId", Long.parseLong(facebookId));
            else if (password != null)
                user.addProperty("hash", hash(user, password));
            users.add(user);
        }
        return success("user", publicUser(user));
    }

    private Object login(JsonObject q) {
        JsonObject user = userByEmail(s(q, "email"));
        String password = s(q, "password");
        if (user == null || password == null || !hash(user, password).equals(s(user, "hash")))
            return error("AUTHENTICATION_ERROR", "Incorrect e-mail or password");
        return success("user", publicUser(user));
    }

    private Object forgotPassword(JsonObject q) {
        if (s(q, "email") == null)
            return reset(false, "RESET_FAIL_ERROR");
        JsonObject user = userByEmail(s(q, "email"));
        if (user == null)
            return reset(false, "RESET_FAIL_NO_EMAIL");
        String password = UUID.randomUUID().toString().substring(0, 8);
        user.addProperty("hash", hash(user, password));
        // No mail is sent: the new password only goes to standard output, although the reply below
        // says it was sent.
        System.out.println("Mail to " + s(user, "email") + ": your new password is " + password);
        return reset(true, "A new password was sent to " + s(user, "email"));
    }

    private Object changePassword(JsonObject q) {
        JsonObject user = user(q);
        String newPassword = s(q, "newPassword");
        if (user == null || newPassword == null || newPassword.length() < 6)
            return reset(false, "RESET_FAIL_ERROR");
        String old = s(o(q, "user"), "password");
        if (user.has("hash") && (old == null || !hash(user, old).equals(s(user, "hash"))))
            return reset(false, "RESET_FAIL_NO_EMAIL");
        user.addProperty("hash", hash(user, newPassword));
        return reset(true, "RESET_SUCCESS");
    }

    private JsonObject reset(boolean ok, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(ok ? "success" : "error", value);
        return o;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : users)
            if (email != null && !email.isEmpty() && email.equalsIgnoreCase(s(u, "email")))
                return u;
        return null;
    }

    // the user named by the request: user.uniqueId (or uid, id), else uniqueId or uid at the top
    private JsonObject user(JsonObject q) {
        JsonObject u = o(q, "user");
        String id = null;
        for (String key : new String[]{"uniqueId", "uid", "id"})
            if (id == null)
                id = s(u, key) != null ? s(u, key) : s(q, key);
        for (JsonObject user : users)
            if (s(user, "uniqueId").equals(id))
                return user;
        return null;
    }

    private JsonObject publicUser(JsonObject user) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"name", "email", "uniqueId", "facebookId"})
            if (user.has(key))
                o.add(key, user.get(key));
        return o;
    }

    private static String hash(JsonObject user, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((s(user, "uniqueId") + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object checkSubscription(JsonObject q) {
        // the licence check: no user has paid
        return user(q) == null ? error("AUTHENTICATION_ERROR", "Unknown user") : error("NOT_PAID", "No valid subscription");
    }

    private Object saveSubscription(JsonObject q) {
        return user(q) == null ? error("AUTHENTICATION_ERROR", "Unknown user") : error("NOT_PAID", "The purchase could not be verified");
    }

    // ---- products

    private JsonObject product(JsonObject p, JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(p, "id"));
        for (String key : new String[]{"name", "brand", "category", "condition_type", "EAN", "status_code", "symbol", "notes", "url", "imageUrl"})
            if (p.has(key))
                o.add(key, p.get(key));
        o.addProperty("isNotKosher", b(p, "isNotKosher"));
        o.addProperty("hasGluten", !b(p, "isGlutenFree"));
        o.addProperty("promoted", b(p, "promoted"));
        o.addProperty("share_url", "https://app.example/product/?product_id=" + s(p, "id"));
        JsonObject source = source(s(p, "source"));
        if (source != null)
            o.add("source", sourceRef(source));
        double sum = 0;
        int n = 0;
        for (JsonObject r : ratings)
            if (s(r, "productId").equals(s(p, "id"))) {
                sum += r.get("rating").getAsDouble();
                n++;
            }
        if (n > 0)
            o.addProperty("rating", Math.round(sum / n * 10) / 10.0);
        if (user != null)
            o.addProperty("isFollowed", follows.contains(s(user, "uniqueId") + "|" + s(p, "id")));
        return o;
    }

    private JsonObject sourceRef(JsonObject source) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"code", "name", "country", "url", "productTypes"})
            o.add(key, source.get(key));
        return o;
    }

    private JsonObject source(String code) {
        for (JsonObject s : sources)
            if (s(s, "code").equals(code))
                return s;
        return null;
    }

    private JsonObject productById(String id) {
        for (JsonObject p : products)
            if (s(p, "id").equals(id))
                return p;
        return null;
    }

    // by id (or DBId), else by barcode or name
    private JsonObject productOf(JsonObject item) {
        if (item == null)
            return null;
        String id = s(item, "id");
        if ((id == null || id.isEmpty()) && item.has("DBId"))
            id = s(item, "DBId");
        JsonObject p = productById(id);
        for (JsonObject candidate : products)
            if (p == null && (s(item, "ean") != null && eans(candidate).contains(s(item, "ean"))
                    || s(item, "product") != null && s(item, "product").equalsIgnoreCase(s(candidate, "name"))))
                p = candidate;
        return p;
    }

    private static List<String> eans(JsonObject p) {
        List<String> eans = new ArrayList<>();
        eans.add(s(p, "EAN"));
        if (p.has("eans"))
            for (JsonElement e : p.getAsJsonArray("eans"))
                eans.add(e.getAsString());
        return eans;
    }

    // every word of the text appears in the name, brand, category or barcode
    private static boolean matches(JsonObject p, String text, String... keys) {
        if (text == null || text.trim().isEmpty())
            return true;
        StringBuilder all = new StringBuilder();
        for (String key : keys)
            all.append(' ').append(s(p, key));
        String hay = all.toString().toLowerCase();
        for (String word : text.toLowerCase().trim().split("\\s+"))
            if (!hay.contains(word))
                return false;
        return true;
    }

    private List<JsonObject> find(Predicate<JsonObject> filter) {
        return products.stream().filter(filter).collect(Collectors.toList());
    }

    private JsonArray productArray(List<JsonObject> list, JsonObject user) {
        JsonArray a = new JsonArray();
        for (JsonObject p : list)
            a.add(product(p, user));
        return a;
    }

    private JsonObject pagedProducts(List<JsonObject> list, int page, JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("total", list.size());
        o.add("data", productArray(page(list, page), user));
        return o;
    }

    private Object search(JsonObject q) {
        String text = s(q, "search");
        List<String> codes = strings(q, "sources");
        if (text != null && !text.trim().isEmpty())
            searches.merge(text.trim().toLowerCase(), 1, Integer::sum);
        List<JsonObject> found = find(p -> (codes == null || codes.contains(s(p, "source")))
                && matches(p, text, "name", "brand", "category", "EAN"));
        if (b(q, "passoverEnabled"))
            found.sort(Comparator.comparing(p -> !b(p, "isKosherPassover")));
        return wrap("products", pagedProducts(found, i(q, "page"), null));
    }

    private Object barcode(JsonObject q) {
        String code = s(q, "barcode") == null ? "" : s(q, "barcode").trim();
        List<String> codes = strings(q, "sources");
        String productType = s(q, "productType");
        List<JsonObject> found = find(p -> !code.isEmpty() && eans(p).stream().anyMatch(e -> e.endsWith(code))
                && (codes == null || codes.contains(s(p, "source")))
                && (productType == null || source(s(p, "source")) == null
                || strings(source(s(p, "source")), "productTypes").contains(productType)));
        if (b(q, "passoverEnabled"))
            found.sort(Comparator.comparing(p -> !b(p, "isKosherPassover")));
        JsonObject products = pagedProducts(found, i(q, "page"), null);
        if (upc.has(code)) {
            JsonObject name = new JsonObject();
            name.add("name", upc.get(code));
            products.add("productUpc", name);
        }
        return wrap("products", products);
    }

    private Object bySource(JsonObject q) {
        String code = s(q, "source");
        List<JsonObject> found = find(p -> ("PROMOTED".equals(code) ? b(p, "promoted") : s(p, "source").equals(code))
                && matches(p, s(q, "search"), "name", "brand", "category", "EAN"));
        return wrap("products", productArray(page(found, 0), user(q)));
    }

    private Object keys(JsonObject q) {
        String type = "brands".equals(s(q, "type")) ? "brands" : "categories";
        String key = type.equals("brands") ? "brand" : "category";
        Set<String> values = new TreeSet<>();
        for (JsonObject p : products)
            if (s(p, "source").equals(s(q, "dataSourceCode")) && matches(p, s(q, "search"), key))
                values.add(s(p, key));
        List<String> list = new ArrayList<>(values);
        JsonObject o = new JsonObject();
        o.addProperty("total", list.size());
        JsonArray data = new JsonArray();
        page(list, i(q, "page")).forEach(data::add);
        o.add("data", data);
        return wrap(type, o);
    }

    private Object listSelect(JsonObject q) {
        String key = "brands".equals(s(q, "type")) ? "brand" : "category";
        List<JsonObject> found = find(p -> s(p, "source").equals(s(q, "dataSourceCode"))
                && s(p, key).equalsIgnoreCase(String.valueOf(s(q, "pattern"))));
        return wrap("products", pagedProducts(found, Math.max(i(q, "page"), 1) - 1, null));
    }

    private Object addBarcode(JsonObject q) {
        JsonObject p = productById(s(q, "productId"));
        String ean = s(q, "EAN");
        JsonObject o = new JsonObject();
        if (!"barcode".equals(s(q, "tag")) || user(q) == null || p == null || ean == null || !ean.matches("\\d{8,14}")) {
            o.addProperty("success", 0);
            o.addProperty("error", "Unknown user or product, or not a barcode");
            return o;
        }
        if (!eans(p).contains(ean)) {
            if (!p.has("eans"))
                p.add("eans", new JsonArray());
            p.getAsJsonArray("eans").add(ean);
        }
        o.addProperty("success", 1);
        o.addProperty("error", 0);
        return o;
    }

    private Object requestProduct(JsonObject q) {
        JsonObject item = o(q, "productItem");
        String result = user(q) == null ? "AUTHENTICATION_ERROR"
                : item == null || s(item, "product") == null || s(item, "product").trim().isEmpty() ? "DATABASE_ERROR" : "SUCCESS";
        if (result.equals("SUCCESS"))
            requests.add(q);
        return wrap("response", new JsonPrimitive(result));
    }

    private Object suggestions() {
        List<String> list = searches.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .map(Map.Entry::getKey).collect(Collectors.toList());
        for (String key : new String[]{"name", "brand"})
            for (JsonObject p : products)
                if (!list.contains(s(p, key)))
                    list.add(s(p, key));
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return wrap("suggestions", a);
    }

    // the offline download is behind the licence check, which no user passes
    private Object offline(JsonObject q) {
        return error("NOT_PAID", "No valid subscription");
    }

    private Object catalogue() {
        Map<String, Map<String, JsonArray>> tree = new LinkedHashMap<>();
        for (JsonObject s : sources) {
            JsonObject o = new JsonObject();
            for (String key : new String[]{"name", "code", "url"})
                o.add(key, s.get(key));
            o.addProperty("visible", true);
            tree.computeIfAbsent(s(s, "continent"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(s(s, "country"), k -> new JsonArray()).add(o);
        }
        JsonObject all = new JsonObject();
        tree.forEach((continent, countries) -> {
            JsonObject c = new JsonObject();
            countries.forEach(c::add);
            all.add(continent, c);
        });
        JsonObject o = new JsonObject();
        o.addProperty("version", version);
        o.add("sources", all);
        return o;
    }

    // ---- ratings and follows

    private Object putRating(JsonObject q) {
        JsonObject user = user(q);
        if (user == null)
            return error("AUTHENTICATION_ERROR", "Unknown user");
        if (productById(s(q, "productId")) == null)
            return error("DATABASE_ERROR", "Unknown product");
        ratings.removeIf(r -> s(r, "productId").equals(s(q, "productId")) && s(r, "user").equals(s(user, "uniqueId")));
        ratings.add(0, rating(user, "productId", s(q, "productId"), q.get("rating").getAsFloat(), s(q, "comment")));
        return success("message", "Rating saved");
    }

    private JsonObject rating(JsonObject user, String key, String id, float value, String comment) {
        JsonObject r = new JsonObject();
        r.addProperty("user", s(user, "uniqueId"));
        r.addProperty(key, id);
        r.addProperty("rating", value);
        r.addProperty("comment", comment == null ? "" : comment);
        r.addProperty("datetime", System.currentTimeMillis());
        return r;
    }

    private JsonArray ratingArray(List<JsonObject> list, String key, String id, int page) {
        JsonArray a = new JsonArray();
        for (JsonObject r : page(list.stream().filter(r -> s(r, key).equals(id)).collect(Collectors.toList()), page)) {
            JsonObject o = new JsonObject();
            JsonObject name = new JsonObject();
            for (JsonObject u : users)
                if (s(u, "uniqueId").equals(s(r, "user")))
                    name.add("name", u.get("name"));
            o.add("user", name);
            o.add("comment", r.get("comment"));
            o.addProperty("rating", Math.round(r.get("rating").getAsFloat()));
            o.add("datetime", r.get("datetime"));
            a.add(o);
        }
        return a;
    }

    private Object ratingsOf(JsonObject q) {
        return wrap("ratings", ratingArray(ratings, "productId", s(q, "productId"), i(q, "page")));
    }

    private Object putStoreRating(JsonObject q) {
        JsonObject user = user(q);
        JsonObject item = o(q, "storeItem") != null ? o(q, "storeItem") : q;
        String id = item == q ? s(q, "storeId") : s(item, "id");
        if (user == null)
            return error("AUTHENTICATION_ERROR", "Unknown user");
        if (store(id) == null || !item.has("rating"))
            return error("DATABASE_ERROR", "Unknown store");
        storeRatings.removeIf(r -> s(r, "storeId").equals(id) && s(r, "user").equals(s(user, "uniqueId")));
        storeRatings.add(0, rating(user, "storeId", id, item.get("rating").getAsFloat(), s(item, "comment")));
        return success("message", "Rating saved");
    }

    private Object storeRatingsOf(JsonObject q) {
        return wrap("ratings", ratingArray(storeRatings, "storeId", s(o(q, "storeItem"), "id"), i(q, "page")));
    }

    private Object follow(String path, JsonObject q) {
        JsonObject user = user(q), p = productOf(o(q, "productItem"));
        if (user == null)
            return error("AUTHENTICATION_ERROR", "Unknown user");
        if (p == null)
            return error("DATABASE_ERROR", "Unknown product");
        String key = s(user, "uniqueId") + "|" + s(p, "id");
        if (path.endsWith("single"))
            return product(p, user);
        if (path.endsWith("put"))
            follows.add(key);
        else
            follows.remove(key);
        return success("message", path.endsWith("put") ? "Followed" : "Removed");
    }

    private Object followed(JsonObject q) {
        JsonObject user = user(q);
        if (user == null)
            return error("AUTHENTICATION_ERROR", "Unknown user");
        return wrap("products", pagedProducts(find(p -> follows.contains(s(user, "uniqueId") + "|" + s(p, "id"))), i(q, "page"), user));
    }

    // ---- stores

    private JsonObject store(String id) {
        for (JsonObject s : stores)
            if (s(s, "id").equals(id))
                return s;
        return null;
    }

    private JsonObject storeOut(JsonObject s, double km) {
        JsonObject o = s.deepCopy();
        o.remove("products");
        o.remove("creator");
        double sum = 0;
        int n = 0;
        for (JsonObject r : storeRatings)
            if (s(r, "storeId").equals(s(s, "id"))) {
                sum += r.get("rating").getAsDouble();
                n++;
            }
        o.addProperty("rating", n == 0 ? 0 : (float) (sum / n));
        o.addProperty("numRatings", n);
        o.addProperty("promoted", false);
        o.addProperty("shareUrl", "https://app.example/store/?store_id=" + s(s, "id"));
        if (!Double.isNaN(km)) {
            o.addProperty("distanceKm", km);
            o.addProperty("distance", km / 1.609344);
        }
        return o;
    }

    private static double km(String lat1, String lng1, String lat2, String lng2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
            double dLat = a2 - a1, dLng = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dLng / 2), 2);
            return 6371 * 2 * Math.asin(Math.sqrt(h));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    // stores matching the filter, nearest to lat,lng first (unknown distances last)
    private List<JsonObject> near(String lat, String lng, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : stores)
            if (filter.test(s))
                list.add(storeOut(s, km(lat, lng, s(s, "lat"), s(s, "lng"))));
        list.sort(Comparator.comparingDouble(s -> s.has("distanceKm") ? s.get("distanceKm").getAsDouble() : Double.MAX_VALUE));
        return list;
    }

    private static boolean overlap(List<String> wanted, List<String> has) {
        return wanted == null || wanted.isEmpty() || has == null || has.isEmpty() || has.stream().anyMatch(wanted::contains);
    }

    private Object storesList(JsonObject q, boolean byProduct) {
        JsonObject item = o(q, "storeItem") == null ? new JsonObject() : o(q, "storeItem");
        JsonObject p = byProduct ? productOf(o(q, "productItem")) : null;
        if (byProduct && p == null)
            return wrap("stores", new JsonArray());
        List<JsonObject> list = near(s(item, "lat"), s(item, "lng"), s ->
                overlap(strings(item, "productTypeList"), strings(s, "productTypeList"))
                        && overlap(strings(item, "storeTypeList"), strings(s, "storeTypeList"))
                        && matches(s, s(item, "name"), "name", "address")
                        && (p == null || strings(s, "products").contains(s(p, "id"))));
        JsonArray a = new JsonArray();
        page(list, i(q, "page")).forEach(a::add);
        return wrap("stores", a);
    }

    private Object addStores(JsonObject q) {
        JsonObject user = user(q);
        if (user == null)
            return error("AUTHENTICATION_ERROR", "Unknown user");
        JsonArray added = new JsonArray();
        JsonArray items = q.has("storeItems") ? q.getAsJsonArray("storeItems") : new JsonArray();
        for (JsonElement e : items) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            if (s(s, "name") == null || s(s, "name").trim().isEmpty() || Double.isNaN(km(s(s, "lat"), s(s, "lng"), "0", "0")))
                return error("DATABASE_ERROR", "A store needs a name and a location");
            s.remove("user");
            s.addProperty("id", String.valueOf(stores.size() + 1));
            s.addProperty("creator", s(user, "uniqueId"));
            s.add("products", new JsonArray());
            stores.add(s);
            added.add(storeOut(s, Double.NaN));
        }
        return added.size() == 0 ? error("DATABASE_ERROR", "No store") : success("stores", added);
    }

    private Object addStoreProduct(JsonObject q) {
        JsonObject item = o(q, "productItem"), p = productOf(item);
        if (p == null || item == null || !item.has("storeItems"))
            return error("DATABASE_ERROR", "Unknown product");
        int linked = 0;
        for (JsonElement e : item.getAsJsonArray("storeItems")) {
            JsonObject s = store(s(e.getAsJsonObject(), "id"));
            if (s != null) {
                if (!strings(s, "products").contains(s(p, "id")))
                    s.getAsJsonArray("products").add(p.get("id"));
                linked++;
            }
        }
        return linked == 0 ? error("DATABASE_ERROR", "Unknown store") : success("message", "Product added to the store");
    }

    private Object storeProducts(JsonObject q) {
        JsonObject s = store(s(o(q, "storeItem"), "id"));
        List<String> ids = s == null ? new ArrayList<>() : strings(s, "products");
        List<JsonObject> found = find(p -> ids.contains(s(p, "id")) && matches(p, s(q, "search"), "name", "brand", "category", "EAN"));
        return wrap("products", productArray(page(found, i(q, "page")), null));
    }

    private Object shopPrices(JsonObject q) {
        JsonObject item = o(q, "productItem") == null ? new JsonObject() : o(q, "productItem");
        List<String> codes = strings(q, "sources");
        JsonArray a = new JsonArray();
        for (JsonObject price : prices) {
            boolean same = s(item, "ean") != null && !s(item, "ean").isEmpty() ? s(item, "ean").equals(s(price, "EAN"))
                    : s(item, "product") != null && s(item, "product").equalsIgnoreCase(s(price, "product"));
            if (same && (codes == null || codes.isEmpty() || codes.contains(s(price, "source")))) {
                JsonObject shop = new JsonObject();
                for (String key : new String[]{"name", "EAN", "address", "image"})
                    if (price.has(key))
                        shop.add(key, price.get(key));
                JsonObject priceItem = new JsonObject();
                priceItem.add("price", price.get("price"));
                priceItem.add("priceCurrency", price.get("priceCurrency"));
                shop.add("priceItem", priceItem);
                a.add(shop);
            }
        }
        return wrap("shops", a);
    }

    private Object putShopPrice(JsonObject q) {
        JsonObject item = o(q, "productItem"), shop = o(q, "shopItem"), price = o(q, "priceItem");
        if (item == null || shop == null || price == null || s(shop, "name") == null || s(price, "price") == null
                || s(item, "product") == null)
            return error("DATABASE_ERROR", "Product, shop and price are required");
        JsonObject row = new JsonObject();
        row.addProperty("source", "USERSHOPS");
        row.add("name", shop.get("name"));
        row.addProperty("address", s(shop, "address") == null ? "" : s(shop, "address"));
        if (s(shop, "image") != null)
            row.add("image", shop.get("image"));
        row.addProperty("EAN", s(item, "ean") == null ? "" : s(item, "ean"));
        row.add("product", item.get("product"));
        row.add("price", price.get("price"));
        row.addProperty("priceCurrency", s(price, "priceCurrency") == null ? "" : s(price, "priceCurrency"));
        prices.add(row);
        return success("message", "Price saved");
    }

    // ---- alerts and symbols

    private Object alertsList(JsonObject q) {
        List<JsonObject> found = alerts.stream().filter(a -> matches(a, s(q, "pattern"), "title", "brands", "company", "issue", "notes"))
                .sorted(Comparator.comparingLong(a -> -a.get("timestamp").getAsLong())).collect(Collectors.toList());
        return wrap("alerts", withSources(found, i(q, "page")));
    }

    private Object symbolsList(JsonObject q) {
        return wrap("symbols", withSources(symbols.stream().filter(s -> matches(s, s(q, "pattern"), "name", "location", "address"))
                .collect(Collectors.toList()), i(q, "page")));
    }

    private JsonObject withSources(List<JsonObject> list, int page) {
        JsonArray a = new JsonArray();
        for (JsonObject item : page(list, page)) {
            JsonObject o = item.deepCopy();
            JsonObject source = source(s(item, "source"));
            o.remove("source");
            if (source != null)
                o.add("source", sourceRef(source));
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", list.size());
        o.add("data", a);
        return o;
    }

    // ---- Google Places

    private List<JsonObject> places(JsonObject q, String text) {
        String[] at = String.valueOf(s(q, "location")).split(",");
        // A missing radius falls back to 50000 metres, while Google's nearby search with its
        // default ranking rejects a call without one.
        double radius = s(q, "radius") == null ? 50000 : Double.parseDouble(s(q, "radius"));
        return near(at[0], at.length > 1 ? at[1] : null, s -> matches(s, text, "name", "address")).stream()
                .filter(s -> !s.has("distanceKm") ? at.length < 2 : s.get("distanceKm").getAsDouble() * 1000 <= radius)
                .limit(PAGE).collect(Collectors.toList());
    }

    private Object nearby(JsonObject q, boolean xml) {
        List<JsonObject> found = places(q, s(q, "keyword"));
        if (xml) {
            StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PlaceSearchResponse><status>")
                    .append(found.isEmpty() ? "ZERO_RESULTS" : "OK").append("</status>");
            for (JsonObject s : found) {
                x.append("<result><name>").append(xml(s(s, "name"))).append("</name><vicinity>").append(xml(s(s, "address")))
                        .append("</vicinity><geometry><location><lat>").append(s(s, "lat")).append("</lat><lng>")
                        .append(s(s, "lng")).append("</lng></location></geometry>");
                if (photo(s) != null)
                    x.append("<photo><photo_reference>").append(photo(s)).append("</photo_reference></photo>");
                x.append("</result>");
            }
            return x.append("</PlaceSearchResponse>").toString();
        }
        JsonArray results = new JsonArray();
        for (JsonObject s : found) {
            JsonObject r = new JsonObject(), geometry = new JsonObject(), location = new JsonObject();
            r.add("name", s.get("name"));
            r.add("vicinity", s.get("address"));
            r.add("rating", s.get("rating"));
            location.addProperty("lat", Double.parseDouble(s(s, "lat")));
            location.addProperty("lng", Double.parseDouble(s(s, "lng")));
            geometry.add("location", location);
            r.add("geometry", geometry);
            if (photo(s) != null) {
                JsonObject photo = new JsonObject();
                photo.addProperty("photo_reference", photo(s));
                JsonArray photos = new JsonArray();
                photos.add(photo);
                r.add("photos", photos);
            }
            results.add(r);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        o.add("results", results);
        return o;
    }

    // a store's picture when it is one uploaded here
    private String photo(JsonObject s) {
        String url = s(s, "imageUrl");
        return url != null && url.startsWith(origin() + "/uploads/") ? url.substring(origin().length() + 9) : null;
    }

    private static String xml(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Unlike Google's autocomplete, predictions here are only stores kept on this server whose
     * name or address contain every word of the input. place_id is the store's own id, and fields
     * such as terms, matched_substrings and structured_formatting are absent.
     */
    private Object autocomplete(JsonObject q) {
        JsonArray predictions = new JsonArray();
        String input = s(q, "input");
        if (input != null && !input.trim().isEmpty())
            for (JsonObject s : places(q, input)) {
                JsonObject p = new JsonObject();
                p.addProperty("description", s(s, "name") + ", " + s(s, "address"));
                p.add("place_id", s.get("id"));
                predictions.add(p);
            }
        JsonObject o = new JsonObject();
        o.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        o.add("predictions", predictions);
        return o;
    }

    // ---- picture recognition: the product whose barcode is in the picture

    private Object vision(JsonObject q, byte[] body, String type) {
        // Only the first request of a batch is read, with its image as base64 content, and a
        // single response comes back, while Cloud Vision answers every request of the batch; the
        // features asked for are ignored.
        byte[] image = file(body, type);
        if (q.has("requests"))
            image = Base64.getDecoder().decode(s(o(q.getAsJsonArray("requests").get(0).getAsJsonObject(), "image"), "content"));
        String name = recognise(image);
        JsonObject response = new JsonObject();
        // Instead of Cloud Vision's labels for what the picture shows, the one label is the
        // product or UPC name that recognise finds for the picture's barcode, at a fixed score of
        // 1.0. With no barcode or no match, the response is an empty object.
        if (name != null) {
            JsonObject label = new JsonObject();
            label.addProperty("description", name);
            label.addProperty("score", 1.0);
            JsonArray labels = new JsonArray();
            labels.add(label);
            response.add("labelAnnotations", labels);
        }
        JsonArray responses = new JsonArray();
        responses.add(response);
        return wrap("responses", responses);
    }

    private Object camFindRequest(byte[] body, String type) {
        String token = "t" + (recognitions.size() + 1);
        String name = recognise(file(body, type));
        recognitions.put(token, name == null ? "" : name);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("status", "not completed");
        return o;
    }

    private String recognise(byte[] image) {
        try {
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
            if (picture == null)
                return null;
            Map<DecodeHintType, Object> hints = new HashMap<>();
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            String code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new Pixels(picture))), hints).getText();
            for (JsonObject p : products)
                if (eans(p).stream().anyMatch(e -> e.endsWith(code)))
                    return s(p, "name");
            return upc.has(code) ? upc.get(code).getAsString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Grey levels of a picture, for zxing. */
    private static class Pixels extends LuminanceSource {
        private final byte[] grey;

        Pixels(BufferedImage image) {
            super(image.getWidth(), image.getHeight());
            grey = new byte[getWidth() * getHeight()];
            for (int y = 0; y < getHeight(); y++)
                for (int x = 0; x < getWidth(); x++) {
                    int rgb = image.getRGB(x, y);
                    grey[y * getWidth() + x] = (byte) ((((rgb >> 16) & 255) * 299 + ((rgb >> 8) & 255) * 587 + (rgb & 255) * 114) / 1000);
                }
        }

        @Override
        public byte[] getRow(int y, byte[] row) {
            if (row == null || row.length < getWidth())
                row = new byte[getWidth()];
            System.arraycopy(grey, y * getWidth(), row, 0, getWidth());
            return row;
        }

        @Override
        public byte[] getMatrix() {
            return grey;
        }
    }

    // ---- request and reply helpers

    // query parameters over a JSON or form body
    private static JsonObject params(byte[] body, String type, String query) {
        JsonObject q = new JsonObject();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{"))
            q = JsonParser.parseString(text).getAsJsonObject();
        else if (type.contains("x-www-form-urlencoded"))
            form(q, text);
        form(q, query);
        return q;
    }

    private static void form(JsonObject q, String text) {
        if (text != null && !text.isEmpty())
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                q.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
    }

    // the first part of a multipart body, else the body itself
    private static byte[] file(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || b < 0)
            return body;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0];
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int start = all.indexOf("\r\n\r\n", all.indexOf(boundary)) + 4;
        int end = all.indexOf("\r\n" + boundary, start);
        return all.substring(start, end < 0 ? all.length() : end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.max(page, 0) * PAGE;
        return from >= list.size() ? Collections.emptyList() : list.subList(from, Math.min(from + PAGE, list.size()));
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject success(String key, Object value) {
        JsonObject inner = new JsonObject();
        if (value instanceof JsonElement)
            inner.add(key, (JsonElement) value);
        else
            inner.addProperty(key, String.valueOf(value));
        return wrap("success", inner);
    }

    private static JsonObject error(String type, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("type", type);
        inner.addProperty("message", message);
        return wrap("error", inner);
    }

    private static List<JsonObject> objects(JsonObject data, String key) {
        List<JsonObject> list = new ArrayList<>();
        data.getAsJsonArray(key).forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject o(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    // a JSON array of strings, or null when absent
    private static List<String> strings(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonArray())
            return null;
        List<String> list = new ArrayList<>();
        e.getAsJsonArray().forEach(x -> list.add(x.getAsString()));
        return list;
    }

    private static boolean b(JsonObject o, String key) {
        return "true".equalsIgnoreCase(s(o, key)) || "1".equals(s(o, key));
    }

    private static int i(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(s(o, key));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

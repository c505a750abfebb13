/*
 * Stand-in for the shop's HTTP API server, which can't be had here: a small working replacement
 * that answers every endpoint the app calls (api/ApiInterface.java; all but seller/data.php) on
 * 127.0.0.1, from its own in-memory state, in the reply shape QResponse reads:
 * {"status", "message", "parameter", "data"}. Orders placed by buyers come from a buyer app that is
 * not part of this project; they are loaded at start from a data file (stubs/api/orders.json).
 * The proof-of-payment images named there are served from stubs/api/files/. A password-reset token
 * is "mailed" by writing it to this server's log.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Each request path, with leading slashes removed, is looked up in the endpoints table that
 * routes() fills. Query parameters and, for POST, form-body parameters are merged, the body
 * winning on a shared key. The endpoint then runs while holding the server's lock, so handlers
 * read and change the shared in-memory lists one at a time. The Reply is written as JSON with
 * nulls kept. Paths under files/ are read from the files folder beside the data file, and a
 * RuntimeException in a handler becomes a 500 carrying its text.
 */
public class ApiServer {

    static final int GROUP_REQUEST_PRICE = 1, GROUP_SUBMIT_PRICE = 2, GROUP_ORDER = 3, GROUP_PROCESS = 4,
            GROUP_SEND = 5, GROUP_CANCEL = 6, GROUP_DELIVERED = 8, GROUP_SELF = 9, GROUP_SELF_DELIVERED = 10;
    static final int ITEM_READY = 1;

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Path files;
    private final List<String> log = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    private final List<Map<String, Object>> sellers = new ArrayList<>();
    private final List<Map<String, Object>> buyers = new ArrayList<>();
    private final List<Map<String, Object>> banks = new ArrayList<>();
    private final List<Map<String, Object>> stocks = new ArrayList<>();
    private final List<Map<String, Object>> groups = new ArrayList<>();
    private final List<Map<String, Object>> items = new ArrayList<>();

    private final Map<String, Function<Map<String, String>, Reply>> endpoints = new HashMap<>();

    /** A reply in the shape that QResponse reads. */
    static final class Reply {
        final boolean status;
        final String message;
        final Object parameter;
        final Object data;

        Reply(boolean status, String message, Object parameter, Object data) {
            this.status = status;
            this.message = message;
            this.parameter = parameter;
            this.data = data;
        }
    }

    static Reply ok(String message, Object parameter, Object data) {
        return new Reply(true, message, parameter, data);
    }

    static Reply fail(String message) {
        return new Reply(false, message, new JsonObject(), new JsonArray());
    }

    /**
     * Listens on 127.0.0.1:port (0 picks a free port) with the orders of dataFile loaded.
     */
    public ApiServer(int port, Path dataFile) throws IOException {
        files = dataFile.toAbsolutePath().getParent().resolve("files");
        load(JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject());
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public ApiServer start() {
        http.start();
        log("API stand-in listening on " + baseUrl());
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address the app's base-address setting takes, with its trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** What the server wrote to its log, oldest first. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println("[api] " + line);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new ApiServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/api/orders.json")).start();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("files/")) {
                serveFile(exchange, path.substring("files/".length()));
                return;
            }
            Function<Map<String, String>, Reply> endpoint = endpoints.get(path);
            if (endpoint == null) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            Reply reply;
            synchronized (this) {
                reply = endpoint.apply(params);
            }
            log(exchange.getRequestMethod() + " " + path + " -> " + reply.status + " " + reply.message);
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log("error: " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        Path file = files.resolve(name).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    // ---------------------------------------------------------------- state helpers

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String str(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    private static double num(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(str(p, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int integer(Map<String, String> p, String key) {
        return (int) num(p, key);
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, Predicate<Map<String, Object>> test) {
        return rows.stream().filter(test).findFirst().orElse(null);
    }

    private static Predicate<Map<String, Object>> is(String key, Object value) {
        return row -> String.valueOf(value).equals(String.valueOf(row.get(key)));
    }

    private static double d(Map<String, Object> row, String key) {
        return ((Number) row.get(key)).doubleValue();
    }

    private static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) out.put(key, row.get(key));
        return out;
    }

    private Map<String, Object> seller(String sellerId) {
        return find(sellers, is("seller_id", sellerId));
    }

    private Map<String, Object> sellerByEmail(String email) {
        return find(sellers, row -> email.equalsIgnoreCase((String) row.get("email")));
    }

    private static Map<String, Object> sellerData(Map<String, Object> seller) {
        return pick(seller, "seller_id", "full_name", "no_hp", "email", "toko_name", "toko_address");
    }

    private Map<String, Object> group(String groupId, String sellerId) {
        return find(groups, is("group_id", groupId).and(is("seller_id", sellerId)));
    }

    private List<Map<String, Object>> itemsOf(Map<String, Object> group) {
        return items.stream().filter(is("group_id", group.get("group_id"))).collect(Collectors.toList());
    }

    private static List<Map<String, Object>> itemRows(List<Map<String, Object>> rows) {
        return rows.stream().map(row -> pick(row, "item_id", "group_id", "seller_id", "buyer_id", "stock_id", "name",
                "qty", "price", "status", "seller_note", "buyer_note", "timestamp")).collect(Collectors.toList());
    }

    /** What the order costs: price x qty of its available items. */
    private double total(Map<String, Object> group) {
        return itemsOf(group).stream().filter(is("status", ITEM_READY)).mapToDouble(i -> d(i, "price") * d(i, "qty")).sum();
    }

    private Map<String, Object> groupRow(Map<String, Object> group) {
        Map<String, Object> row = pick(group, "group_id", "seller_id", "buyer_id", "name", "timestamp", "seller_note",
                "buyer_note", "status");
        row.put("items", itemRows(itemsOf(group)));
        return row;
    }

    // ---------------------------------------------------------------- data file

    @SuppressWarnings("unchecked")
    private void load(JsonObject data) {
        Map<String, Object> seller = GSON.fromJson(data.get("seller"), Map.class);
        seller.put("seller_id", newId());
        sellers.add(seller);
        Map<String, Object> buyer = GSON.fromJson(data.get("buyer"), Map.class);
        buyer.put("buyer_id", newId());
        buyers.add(buyer);
        for (JsonElement element : data.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            Map<String, Object> group = new HashMap<>();
            group.put("group_id", newId());
            group.put("seller_id", seller.get("seller_id"));
            group.put("buyer_id", buyer.get("buyer_id"));
            group.put("name", order.get("name").getAsString());
            group.put("timestamp", order.get("timestamp").getAsString());
            group.put("status", order.get("status").getAsInt());
            group.put("buyer_note", order.get("buyer_note").getAsString());
            group.put("seller_note", "");
            group.put("contact", pick(buyer, "full_name", "no_hp", "address"));
            group.put("payment", order.has("payment") ? order.get("payment").toString() : "");
            group.put("offline", "");
            groups.add(group);
            for (JsonElement e : order.getAsJsonArray("items")) {
                Map<String, Object> item = GSON.fromJson(e, Map.class);
                item.put("item_id", newId());
                item.put("status", ((Number) item.get("status")).intValue());
                item.put("group_id", group.get("group_id"));
                item.put("seller_id", seller.get("seller_id"));
                item.put("buyer_id", buyer.get("buyer_id"));
                item.put("stock_id", "");
                item.put("seller_note", "");
                item.put("timestamp", group.get("timestamp"));
                items.add(item);
            }
        }
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        endpoints.put("seller/account/reg.php", this::register);
        endpoints.put("seller/login.php", this::login);
        endpoints.put("seller/account/cprofile.php", this::changeProfile);
        endpoints.put("seller/account/cpassword.php", this::changePassword);
        endpoints.put("seller/account/reqtoken.php", this::requestToken);
        endpoints.put("seller/account/resetpass.php", this::resetPassword);
        endpoints.put("seller/bank/list.php", this::bankList);
        endpoints.put("seller/bank/add.php", this::bankAdd);
        endpoints.put("seller/bank/update.php", this::bankUpdate);
        endpoints.put("seller/bank/rem.php", this::bankRemove);
        endpoints.put("stock/list.php", this::stockList);
        endpoints.put("stock/add.php", this::stockAdd);
        endpoints.put("stock/edit.php", this::stockEdit);
        endpoints.put("seller/group/listf.php", this::groupList);
        endpoints.put("seller/group/add.php", this::groupAdd);
        endpoints.put("seller/group/status.php", this::groupStatus);
        endpoints.put("seller/group/rem.php", p -> groupRemove(p, GROUP_SELF));
        endpoints.put("seller/group/remfeatured.php", p -> groupRemove(p, GROUP_CANCEL, GROUP_DELIVERED));
        endpoints.put("seller/group/listyear.php", this::reportYear);
        endpoints.put("seller/group/listmonth.php", this::reportMonth);
        endpoints.put("seller/group/list.php", this::reportDay);
        endpoints.put("seller/item/list.php", this::itemList);
        endpoints.put("seller/item/add.php", this::itemAdd);
        endpoints.put("seller/item/rem.php", this::itemRemove);
        endpoints.put("seller/item/price.php", this::itemPrice);
    }

    private Reply register(Map<String, String> p) {
        String email = str(p, "email");
        if (email.isEmpty() || str(p, "password").isEmpty()) return fail("Email dan password wajib diisi!");
        if (sellerByEmail(email) != null) return fail("Email sudah terdaftar!");
        Map<String, Object> seller = new HashMap<>();
        seller.put("seller_id", newId());
        seller.put("full_name", str(p, "full_name"));
        seller.put("no_hp", str(p, "no_hp"));
        seller.put("email", email);
        seller.put("toko_name", str(p, "toko_name"));
        seller.put("toko_address", str(p, "toko_address"));
        seller.put("password", p.get("password"));
        sellers.add(seller);
        return ok("Pendaftaran berhasil, silahkan login.", new JsonObject(), sellerData(seller));
    }

    private Reply login(Map<String, String> p) {
        Map<String, Object> seller = sellerByEmail(str(p, "username"));
        if (seller == null || !seller.get("password").equals(p.get("password"))) {
            return fail("Username atau password salah!");
        }
        return ok("Login berhasil.", new JsonObject(), sellerData(seller));
    }

    private Reply changeProfile(Map<String, String> p) {
        Map<String, Object> seller = seller(str(p, "seller_id"));
        if (seller == null) return fail("Akun tidak ditemukan!");
        Map<String, Object> other = sellerByEmail(str(p, "email"));
        if (other != null && other != seller) return fail("Email sudah terdaftar!");
        seller.put("full_name", str(p, "name"));
        seller.put("email", str(p, "email"));
        seller.put("no_hp", str(p, "no_hp"));
        seller.put("toko_name", str(p, "toko_name"));
        seller.put("toko_address", str(p, "toko_address"));
        return ok("Profil berhasil disimpan.", new JsonObject(), sellerData(seller));
    }

    private Reply changePassword(Map<String, String> p) {
        Map<String, Object> seller = sellerByEmail(str(p, "email"));
        if (seller == null || !seller.get("password").equals(p.get("password"))) {
            return fail("Password saat ini salah!");
        }
        seller.put("password", p.get("new_password"));
        return ok("Password berhasil diganti.", new JsonObject(), new JsonArray());
    }

    private Reply requestToken(Map<String, String> p) {
        Map<String, Object> seller = sellerByEmail(str(p, "email"));
        if (seller == null) return fail("Email tidak terdaftar!");
        String token = String.format("%06d", random.nextInt(1_000_000));
        seller.put("token", token);
        log("mail to " + seller.get("email") + ": reset token " + token);
        return ok("Token telah dikirim ke email Anda.", new JsonObject(), new JsonArray());
    }

    private Reply resetPassword(Map<String, String> p) {
        Map<String, Object> seller = sellerByEmail(str(p, "email"));
        if (seller == null || seller.get("token") == null || !seller.get("token").equals(str(p, "token"))) {
            return fail("Token tidak valid!");
        }
        seller.remove("token");
        seller.put("password", p.get("password"));
        return ok("Password berhasil direset, silahkan login.", new JsonObject(), new JsonArray());
    }

    private Reply bankList(Map<String, String> p) {
        List<Map<String, Object>> rows = banks.stream().filter(is("seller_id", str(p, "seller_id")))
                .collect(Collectors.toList());
        return ok("", new JsonObject(), rows);
    }

    private Reply bankAdd(Map<String, String> p) {
        if (seller(str(p, "seller_id")) == null) return fail("Akun tidak ditemukan!");
        if (str(p, "bank_name").isEmpty()) return fail("Nama bank tidak boleh kosong!");
        Map<String, Object> bank = new LinkedHashMap<>();
        bank.put("bank_id", newId());
        bank.put("seller_id", str(p, "seller_id"));
        putBank(bank, p);
        banks.add(bank);
        return ok("Rekening berhasil ditambahkan.", new JsonObject(), bank);
    }

    private static void putBank(Map<String, Object> bank, Map<String, String> p) {
        bank.put("bank_name", str(p, "bank_name"));
        bank.put("bank_receiver", str(p, "bank_receiver"));
        bank.put("bank_no_rek", str(p, "bank_no_rek"));
    }

    private Reply bankUpdate(Map<String, String> p) {
        Map<String, Object> bank = find(banks, is("bank_id", str(p, "bank_id")).and(is("seller_id", str(p, "seller_id"))));
        if (bank == null) return fail("Rekening tidak ditemukan!");
        if (str(p, "bank_name").isEmpty()) return fail("Nama bank tidak boleh kosong!");
        putBank(bank, p);
        return ok("Rekening berhasil diubah.", new JsonObject(), bank);
    }

    private Reply bankRemove(Map<String, String> p) {
        boolean removed = banks.removeIf(is("bank_id", str(p, "bank_id")).and(is("seller_id", str(p, "seller_id"))));
        return removed ? ok("Rekening berhasil dihapus.", new JsonObject(), new JsonArray()) : fail("Rekening tidak ditemukan!");
    }

    private Reply stockList(Map<String, String> p) {
        List<Map<String, Object>> rows = stocks.stream().filter(is("seller_id", str(p, "seller_id")))
                .collect(Collectors.toList());
        double total = rows.stream().mapToDouble(s -> d(s, "price") * d(s, "qty")).sum();
        return ok("", Map.of("total", total), rows);
    }

    private Reply stockAdd(Map<String, String> p) {
        if (seller(str(p, "seller_id")) == null) return fail("Akun tidak ditemukan!");
        if (str(p, "name").isEmpty()) return fail("Nama barang tidak boleh kosong!");
        Map<String, Object> stock = new LinkedHashMap<>();
        stock.put("stock_id", newId());
        stock.put("seller_id", str(p, "seller_id"));
        stock.put("name", str(p, "name"));
        stock.put("price", num(p, "price"));
        stock.put("qty", num(p, "qty"));
        stock.put("note", "");
        stock.put("status", 1);
        stocks.add(stock);
        return ok("Stok berhasil ditambahkan.", new JsonObject(), stock);
    }

    private Reply stockEdit(Map<String, String> p) {
        Map<String, Object> stock = find(stocks, is("stock_id", str(p, "stock_id")).and(is("seller_id", str(p, "seller_id"))));
        if (stock == null) return fail("Stok tidak ditemukan!");
        if (str(p, "name").isEmpty()) return fail("Nama barang tidak boleh kosong!");
        double qty = d(stock, "qty");
        if ("plus".equals(str(p, "type"))) {
            qty += num(p, "qty");
        } else if ("min".equals(str(p, "type"))) {
            if (num(p, "qty") > qty) return fail("Jumlah stok tidak mencukupi!");
            qty -= num(p, "qty");
        } else {
            return fail("Tipe tidak dikenal!");
        }
        stock.put("name", str(p, "name"));
        stock.put("price", num(p, "price"));
        stock.put("qty", qty);
        return ok("Stok berhasil diubah.", new JsonObject(), stock);
    }

    private Reply groupList(Map<String, String> p) {
        List<Map<String, Object>> rows = groups.stream().filter(is("seller_id", str(p, "seller_id")))
                .sorted((a, b) -> ((String) b.get("timestamp")).compareTo((String) a.get("timestamp")))
                .map(this::groupRow).collect(Collectors.toList());
        return ok("", new JsonObject(), rows);
    }

    private Reply groupAdd(Map<String, String> p) {
        if (seller(str(p, "seller_id")) == null) return fail("Akun tidak ditemukan!");
        if (str(p, "name").isEmpty()) return fail("Nama tidak boleh kosong!");
        Map<String, Object> group = new HashMap<>();
        group.put("group_id", newId());
        group.put("seller_id", str(p, "seller_id"));
        group.put("buyer_id", "");
        group.put("name", str(p, "name"));
        group.put("timestamp", now());
        group.put("status", integer(p, "status"));
        group.put("buyer_note", "");
        group.put("seller_note", str(p, "seller_note"));
        group.put("contact", Map.of("full_name", "", "no_hp", "", "address", ""));
        group.put("payment", "");
        group.put("offline", "");
        groups.add(group);
        return ok("Transaksi berhasil dibuat.", new JsonObject(), groupRow(group));
    }

    /** Moves an order on: a seller's note with the new status, or an offline sale's payment. */
    private Reply groupStatus(Map<String, String> p) {
        Map<String, Object> group = group(str(p, "group_id"), str(p, "seller_id"));
        if (group == null) return fail("Transaksi tidak ditemukan!");
        int status = integer(p, "status");
        int current = ((Number) group.get("status")).intValue();
        boolean allowed;
        switch (status) {
            case GROUP_SUBMIT_PRICE: allowed = current == GROUP_REQUEST_PRICE; break;
            case GROUP_PROCESS: allowed = current == GROUP_ORDER; break;
            case GROUP_SEND: allowed = current == GROUP_PROCESS; break;
            case GROUP_CANCEL: allowed = current >= GROUP_REQUEST_PRICE && current <= GROUP_PROCESS; break;
            case GROUP_SELF_DELIVERED: allowed = current == GROUP_SELF; break;
            default: allowed = false;
        }
        if (!allowed) return fail("Status transaksi tidak dapat diubah!");
        if (status == GROUP_SELF_DELIVERED) {
            Map<String, Object> offline = new LinkedHashMap<>();
            offline.put("total_harga", num(p, "total_harga"));
            offline.put("total_bayar", num(p, "total_bayar"));
            offline.put("total_kembalian", num(p, "total_kembalian"));
            group.put("offline", GSON.toJson(offline));
        } else if (p.containsKey("seller_note")) {
            group.put("seller_note", str(p, "seller_note"));
        }
        group.put("status", status);
        return ok("Status berhasil diubah.", new JsonObject(), new JsonArray());
    }

    private Reply groupRemove(Map<String, String> p, Integer... removable) {
        Map<String, Object> group = group(str(p, "group_id"), str(p, "seller_id"));
        if (group == null) return fail("Transaksi tidak ditemukan!");
        if (p.containsKey("buyer_id") && !str(p, "buyer_id").equals(group.get("buyer_id"))) {
            return fail("Transaksi tidak ditemukan!");
        }
        if (!List.of(removable).contains(((Number) group.get("status")).intValue())) {
            return fail("Transaksi tidak dapat dihapus!");
        }
        groups.remove(group);
        items.removeIf(is("group_id", group.get("group_id")));
        return ok("Transaksi berhasil dihapus.", new JsonObject(), new JsonArray());
    }

    private Reply itemList(Map<String, String> p) {
        Map<String, Object> group = group(str(p, "group_id"), str(p, "seller_id"));
        if (group == null) return fail("Transaksi tidak ditemukan!");
        List<Map<String, Object>> rows = itemRows(itemsOf(group));
        @SuppressWarnings("unchecked")
        Map<String, Object> contact = (Map<String, Object>) group.get("contact");
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", group.get("name"));
        params.put("status", group.get("status"));
        params.put("total", total(group));
        params.put("length", rows.size());
        params.put("contact", Map.of("name", contact.get("full_name"), "no_hp", contact.get("no_hp"),
                "address", contact.get("address")));
        params.put("payment", group.get("payment"));
        params.put("offline", group.get("offline"));
        return ok("", params, rows);
    }

    private Reply itemAdd(Map<String, String> p) {
        Map<String, Object> group = group(str(p, "group_id"), str(p, "seller_id"));
        if (group == null) return fail("Transaksi tidak ditemukan!");
        if (((Number) group.get("status")).intValue() != GROUP_SELF) return fail("Transaksi sudah selesai!");
        if (str(p, "name").isEmpty() || num(p, "qty") <= 0) return fail("Nama dan jumlah barang wajib diisi!");
        Map<String, Object> item = new HashMap<>();
        item.put("item_id", str(p, "item_id").isEmpty() ? newId() : str(p, "item_id"));
        item.put("group_id", group.get("group_id"));
        item.put("seller_id", group.get("seller_id"));
        item.put("buyer_id", "");
        item.put("stock_id", str(p, "stock_id"));
        item.put("name", str(p, "name"));
        item.put("qty", num(p, "qty"));
        item.put("price", num(p, "price"));
        item.put("status", integer(p, "status"));
        item.put("seller_note", "");
        item.put("buyer_note", "");
        item.put("timestamp", now());
        items.add(item);
        return ok("Barang berhasil ditambahkan.", new JsonObject(), itemRows(itemsOf(group)));
    }

    private Reply itemRemove(Map<String, String> p) {
        Map<String, Object> group = group(str(p, "group_id"), str(p, "seller_id"));
        if (group == null || !items.removeIf(is("item_id", str(p, "item_id")).and(is("group_id", group.get("group_id"))))) {
            return fail("Barang tidak ditemukan!");
        }
        return ok("Barang berhasil dihapus.", new JsonObject(), itemRows(itemsOf(group)));
    }

    private Reply itemPrice(Map<String, String> p) {
        Map<String, Object> group = group(str(p, "group_id"), str(p, "seller_id"));
        if (group == null) return fail("Transaksi tidak ditemukan!");
        if (((Number) group.get("status")).intValue() != GROUP_REQUEST_PRICE) return fail("Harga tidak dapat diubah!");
        Map<String, Object> item = find(items, is("item_id", str(p, "item_id")).and(is("group_id", group.get("group_id"))));
        if (item == null) return fail("Barang tidak ditemukan!");
        item.put("price", num(p, "item_price"));
        item.put("seller_note", str(p, "seller_note"));
        item.put("status", integer(p, "status"));
        return ok("Harga berhasil disimpan.", new JsonObject(), itemRows(itemsOf(group)));
    }

    // ---------------------------------------------------------------- reports

    /** The seller's finished orders (delivered, or sold offline) whose date starts with prefix. */
    private List<Map<String, Object>> finished(String sellerId, String prefix) {
        return groups.stream().filter(is("seller_id", sellerId))
                .filter(g -> List.of(GROUP_DELIVERED, GROUP_SELF_DELIVERED).contains(((Number) g.get("status")).intValue()))
                .filter(g -> ((String) g.get("timestamp")).startsWith(prefix))
                .sorted((a, b) -> ((String) a.get("timestamp")).compareTo((String) b.get("timestamp")))
                .collect(Collectors.toList());
    }

    private static String two(String number) {
        try {
            return String.format("%02d", Integer.parseInt(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /** Orders, then total, keyed by one field of the date ("1".."12" or "1".."31"). */
    private Map<String, Object> summary(List<Map<String, Object>> orders, int from, String year, String month) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map<String, Object> order : orders) {
            String part = ((String) order.get("timestamp")).substring(from, from + 2);
            String key = String.valueOf(Integer.parseInt(part));
            @SuppressWarnings("unchecked")
            Map<String, Object> row = (Map<String, Object>) out.computeIfAbsent(key, k -> {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("year", year);
                r.put("month", month == null ? part : month);
                if (month != null) r.put("day", part);
                r.put("trx", 0);
                r.put("total", 0L);
                return r;
            });
            row.put("trx", (Integer) row.get("trx") + 1);
            row.put("total", (Long) row.get("total") + Math.round(total(order)));
        }
        return out;
    }

    private Reply reportYear(Map<String, String> p) {
        String year = str(p, "year");
        return ok("", new JsonObject(), summary(finished(str(p, "seller_id"), year + "-"), 5, year, null));
    }

    private Reply reportMonth(Map<String, String> p) {
        String year = str(p, "year"), month = two(str(p, "month"));
        return ok("", new JsonObject(), summary(finished(str(p, "seller_id"), year + "-" + month + "-"), 8, year, month));
    }

    private Reply reportDay(Map<String, String> p) {
        String prefix = str(p, "year") + "-" + two(str(p, "month")) + "-" + two(str(p, "day"));
        List<Map<String, Object>> orders = finished(str(p, "seller_id"), prefix);
        List<Map<String, Object>> rows = new ArrayList<>();
        long sum = 0;
        for (Map<String, Object> order : orders) {
            Map<String, Object> buyer = find(buyers, is("buyer_id", order.get("buyer_id")));
            Map<String, Object> row = pick(order, "group_id", "seller_id", "name", "buyer_note", "seller_note", "status");
            row.put("buyer_name", buyer == null ? "Offline" : buyer.get("full_name"));
            long orderTotal = Math.round(total(order));
            List<Map<String, Object>> orderItems = itemsOf(order);
            row.put("total", orderTotal);
            row.put("length", orderItems.size());
            row.put("items", itemRows(orderItems));
            rows.add(row);
            sum += orderTotal;
        }
        return ok("", Map.of("trx", orders.size(), "total", sum), rows);
    }
}

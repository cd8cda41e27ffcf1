/*
 * Stand-in for the company's HTTP API, geocoder and dispatch servers, which can't be had:
 * for local runs and tests. Loopback only; works from the JSON files in stubs/server/data
 * (each opens with a // header comment, which Gson's lenient parser skips).
 */
package standin;

import com.google.gson.*;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String HOST = "127.0.0.1";
    private final int httpPort, dispatchPort;
    private final JsonObject data = new JsonObject(); // data file name -> its content
    private final Map<String, User> usersByLogin = new HashMap<>(), usersById = new HashMap<>();
    private final JsonArray calls = new JsonArray();
    private final SecureRandom random = new SecureRandom();
    private volatile int protocolVersion = 4;
    private HttpServer http;
    private ExecutorService pool;
    private ServerSocket dispatch;
    private Thread dispatchThread;

    private static final class User {
        String id, login, password, phone; // phone: null for a device login
        final Set<String> tokens = new HashSet<>();
        final JsonArray keys = new JsonArray(), vouchers = new JsonArray(), orders = new JsonArray();
    }

    @SuppressWarnings("serial") // thrown by a handler: HTTP code and {"message":..}
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    public StandInServer(int httpPort, int dispatchPort, File dataDir) {
        this.httpPort = httpPort;
        this.dispatchPort = dispatchPort;
        for (String f : List.of("corporates", "taxis", "streets", "catalog", "vouchers", "tariff", "tickets", "orders"))
            try {
                data.add(f, JsonParser.parseString(Files.readString(new File(dataDir, f + ".json").toPath(), UTF_8)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
    }

    private JsonArray list(String name) { return data.getAsJsonArray(name); }

    public static void main(String[] args) throws IOException {
        new StandInServer(18080, 18090, new File("stubs/server/data")).start();
        System.out.println("stand-in server: http 127.0.0.1:18080, dispatch 127.0.0.1:18090");
    }

    public synchronized void start() throws IOException {
        InetAddress lo = InetAddress.getByName(HOST);
        dispatch = new ServerSocket();
        dispatch.setReuseAddress(true);
        dispatch.bind(new InetSocketAddress(lo, dispatchPort), 50);
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
        http.setExecutor(pool = Executors.newFixedThreadPool(4));
        http.createContext("/", this::handleHttp);
        http.start();
        ServerSocket ss = dispatch;
        dispatchThread = new Thread(() -> acceptLoop(ss), "standin-dispatch");
        dispatchThread.setDaemon(true);
        dispatchThread.start();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        try {
            if (pool != null) pool.shutdownNow();
            if (pool != null) pool.awaitTermination(2, TimeUnit.SECONDS);
            if (dispatch != null) dispatch.close();
            if (dispatchThread != null) dispatchThread.join(2000);
        } catch (IOException | InterruptedException ignored) { }
        http = null; pool = null; dispatch = null; dispatchThread = null;
    }

    // ---- for tests only ----
    public void setProtocolVersion(int version) { protocolVersion = version; }
    public synchronized void finishOrder(long orderId) {
        for (User u : usersById.values()) u.orders.asList().removeIf(o -> num(o, "orderId") == orderId);
    }
    public synchronized List<JsonObject> savedVouchers(String customerId) {
        return copy(usersById.getOrDefault(customerId, new User()).vouchers);
    }
    public synchronized List<JsonObject> orderKeys(String customerId) {
        return copy(usersById.getOrDefault(customerId, new User()).keys);
    }
    public synchronized List<JsonObject> callRequests() { return copy(calls); }
    private static List<JsonObject> copy(JsonArray a) {
        return GSON.fromJson(a, new TypeToken<List<JsonObject>>() { }.getType());
    }

    // ---- HTTP ----
    private void handleHttp(HttpExchange ex) throws IOException {
        int code = 200;
        String json;
        try {
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            JsonObject in = route.startsWith("POST ") ? JsonParser.parseString(body).getAsJsonObject() : null;
            synchronized (this) {
                json = GSON.toJson(switch (route) {
                    case "POST /login" -> login(in);
                    case "POST /orders/update" -> updateOrder(in);
                    case "GET /vouchers" -> vouchers(q);
                    case "POST /vouchers/save" -> saveVouchers(in);
                    case "GET /tickets/free" -> freeTickets(q);
                    case "POST /call-request" -> callRequest(in);
                    case "GET /catalog" -> map("success", true, "cities", list("catalog"));
                    case "GET /geocode/reverse" -> reverse(q);
                    case "GET /geocode/search" -> search(q.getOrDefault("q", "").toLowerCase(Locale.ROOT));
                    default -> throw new Fail(404, "Not found");
                });
            }
        } catch (RuntimeException e) { // a Fail, else malformed JSON or a missing or wrong field
            code = e instanceof Fail f ? f.code : 400;
            json = GSON.toJson(map("message", e instanceof Fail ? e.getMessage() : "Bad request"));
        }
        byte[] bytes = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), UTF_8), URLDecoder.decode(p.substring(i + 1), UTF_8));
        }
        return m;
    }

    private Object login(JsonObject in) {
        String phone = str(in, "phone"), device = str(in, "deviceId");
        String password = Objects.toString(str(in, "password"), "");
        boolean byPhone = phone != null && !phone.isEmpty();
        if (!byPhone && (device == null || device.isEmpty())) throw new Fail(400, "Missing credentials");
        String login = byPhone ? phone : device, key = (byPhone ? "phone:" : "device:") + login;
        User u = usersByLogin.get(key);
        if (u == null) {
            usersByLogin.put(key, u = new User());
            usersById.put(u.id = "u" + (usersById.size() + 1), u);
            u.login = login;
            u.password = password;
            if (byPhone) seedOrders(u, u.phone = phone);
        } else if (byPhone && !u.password.equals(password)) {
            throw new Fail(401, "Wrong phone number or password");
        }
        String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
        u.tokens.add(token);
        JsonArray corps = list("corporates").deepCopy();
        for (JsonElement c : corps) {
            c.getAsJsonObject().addProperty("host", HOST);
            c.getAsJsonObject().addProperty("port", dispatch.getLocalPort());
        }
        return map("id", u.id, "name", "", "login", u.login, "address", "", "addresses", List.of(),
                "hotelAddresses", List.of(), "corporates", corps, "orderKeys", u.keys,
                "timestamp", System.currentTimeMillis() / 1000, "token", token, "token2", "",
                "tokenValid", true, "status", 1);
    }

    private void seedOrders(User u, String phone) {
        long now = System.currentTimeMillis();
        JsonObject seeds = data.getAsJsonObject("orders");
        if (seeds.has(phone)) for (JsonElement e : seeds.getAsJsonArray(phone)) {
            JsonObject s = e.getAsJsonObject(), o = new JsonObject();
            for (String k : List.of("orderId", "serverId", "status")) o.add(k, s.get(k));
            for (String end : List.of("from", "to")) // "street houseNumber" of streets.json
                o.add(end, list("streets").asList().stream().filter(p -> str(s, end).equals(str(p, "street") + " "
                        + str(p, "houseNumber"))).findFirst().orElseThrow());
            o.addProperty("orderDate", now + (long) num(s, "orderMinutes") * 60_000);
            o.addProperty("pickupDate", now + (long) num(s, "pickupMinutes") * 60_000);
            u.orders.add(o);
        }
    }

    /** The user named by customerId if the token is one given to it, else null. */
    private User authed(String customerId, String token) {
        User u = usersById.get(customerId);
        return u != null && u.tokens.contains(token) ? u : null;
    }

    private Object updateOrder(JsonObject in) {
        User u = authed(str(in, "customerId"), str(in, "token"));
        if (u == null) return failed("Wrong token");
        JsonObject key = new JsonObject();
        key.addProperty("orderId", in.get("orderId").getAsLong());
        key.addProperty("license", in.get("license").getAsLong());
        switch (in.get("action").getAsInt()) {
            case 1: if (!u.keys.contains(key)) u.keys.add(key); return ok();
            case 2: return u.keys.remove(key) ? ok() : failed("No such order key");
            default: return failed("Unknown action");
        }
    }

    private Object vouchers(Map<String, String> q) {
        String ids = q.get("corporates"); // absent: no filter by corporate
        Set<String> corps = ids == null ? null : new HashSet<>(Arrays.asList(ids.split(",")));
        JsonArray out = new JsonArray();
        for (JsonElement v : list("vouchers"))
            if (str(v, "phone").equals(q.get("phone")) && (corps == null || corps.contains(str(v, "corporateId"))))
                out.add(v.deepCopy());
        return map("success", true, "vouchers", out);
    }

    private Object saveVouchers(JsonObject in) {
        User u = authed(str(in, "customerId"), str(in, "token"));
        if (u == null || !in.has("vouchers")) return map("success", false);
        for (JsonElement v : in.getAsJsonArray("vouchers")) if (!u.vouchers.contains(v)) u.vouchers.add(v.deepCopy());
        return ok();
    }

    private Object freeTickets(Map<String, String> q) {
        User u = authed(q.get("customerId"), q.get("token"));
        if (u == null) return map("success", false, "count", 0);
        JsonObject t = data.getAsJsonObject("tickets");
        JsonElement n = u.phone == null ? null : t.getAsJsonObject("byPhone").get(u.phone);
        return map("success", true, "count", n != null ? n : t.get("default"));
    }

    private Object callRequest(JsonObject in) {
        if (in.has("contactId"))
            for (JsonElement c : list("catalog"))
                for (JsonElement k : c.getAsJsonObject().getAsJsonArray("contacts"))
                    if (num(k, "id") == in.get("contactId").getAsLong()) {
                        calls.add(in.deepCopy());
                        return ok();
                    }
        return map("success", false);
    }

    private Object reverse(Map<String, String> q) {
        double lat = Double.parseDouble(q.get("lat")), lng = Double.parseDouble(q.get("lng"));
        List<JsonElement> near = new ArrayList<>(list("streets").asList());
        near.removeIf(p -> dist(p, lat, lng) > 300);
        near.sort(Comparator.comparingDouble(p -> dist(p, lat, lng)));
        return addresses(near, 5);
    }

    private Object search(String q) {
        List<JsonElement> hits = new ArrayList<>();
        for (JsonElement p : list("streets"))
            if (!q.isEmpty() && (str(p, "street") + " " + str(p, "houseNumber") + ", " + str(p, "city"))
                    .toLowerCase(Locale.ROOT).contains(q)) hits.add(p);
        return addresses(hits, 10);
    }

    private static Object addresses(List<JsonElement> list, int max) {
        return map("addresses", list.subList(0, Math.min(max, list.size())));
    }

    // ---- dispatch: one request per connection ----
    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try (Socket s = ss.accept()) {
                s.setSoTimeout(5000);
                serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
            } catch (IOException | RuntimeException e) { } // closed by stop(), or a broken client
        }
    }

    private void serve(DataInputStream in, OutputStream os) throws IOException {
        int len = in.readInt();
        if (len < 9 || len > 1 << 20) return;
        byte[] buf = new byte[len - 4];
        in.readFully(buf);
        ByteBuffer b = ByteBuffer.wrap(buf);
        b.getShort(); // protocol
        int type = b.get() & 0xff;
        b.getShort(); // app id
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(payload);
        try {
            synchronized (this) {
                switch (type) {
                    case 50 -> simulate(b, out);
                    case 51 -> fleet(out);
                    case 52 -> {
                        JsonArray orders = usersById.getOrDefault(getString(b), new User()).orders;
                        out.writeByte(1);
                        out.writeShort(orders.size());
                        for (JsonElement o : orders) putOrder(out, o.getAsJsonObject());
                    }
                    case 53 -> orderData(b.getInt(), out);
                    default -> out.writeByte(0);
                }
            }
        } catch (RuntimeException e) { // short or malformed payload
            payload.reset();
            out.writeByte(0);
        }
        byte[] p = payload.toByteArray();
        ByteBuffer reply = ByteBuffer.allocate(6 + p.length).putInt(6 + p.length);
        os.write(reply.put((byte) protocolVersion).put((byte) type).put(p).array());
    }

    private void simulate(ByteBuffer b, DataOutputStream out) throws IOException {
        getString(b); // customer id: the price does not depend on it
        double fLat = getCoord(b), fLng = getCoord(b), tLat = getCoord(b), tLng = getCoord(b);
        boolean term = b.get() == 1;
        int selection = b.get(), taxiId = b.getInt();
        String service = getString(b); // then the service details, unused
        JsonObject tariff = data.getAsJsonObject("tariff"), area = tariff.getAsJsonObject("area"),
                services = tariff.getAsJsonObject("services");
        int status = dist(area, fLat, fLng) > num(area, "radius") ? 2
                : !service.isEmpty() && !services.has(service) ? 4 : 1;
        if (status != 1) { out.writeByte(status); out.writeInt(0); out.writeInt(-1); return; }
        long now = System.currentTimeMillis();
        JsonElement chosen = null;
        double chosenDist = 0;
        for (JsonElement t : list("taxis")) {
            if (!t.getAsJsonObject().get("free").getAsBoolean()) continue;
            double[] p = position(t, now);
            double d = dist(fLat, fLng, p[0], p[1]), f = num(t, "classFactor");
            double cf = chosen == null ? 0 : num(chosen, "classFactor");
            boolean better = selection == 3 ? num(t, "id") == taxiId
                    : chosen == null || (selection == 2 ? f < cf || f == cf && d < chosenDist : d < chosenDist);
            if (better) { chosen = t; chosenDist = d; }
        }
        double km = tLat == 0 && tLng == 0 ? 0 : dist(fLat, fLng, tLat, tLng) / 1000;
        double price = (num(tariff, "base") + num(tariff, "perKm") * km)
                * (chosen == null ? 1 : num(chosen, "classFactor"));
        if (!service.isEmpty()) price += num(services.get(service), "surcharge");
        out.writeByte(chosen == null ? 3 : 1);
        out.writeInt((int) Math.round(price * 100));
        out.writeInt(chosen == null || term ? -1 : (int) Math.round(chosenDist / num(tariff, "speed")));
    }

    /** Each taxi circles its base point: radius 250 m, period 4 min, phase by id. */
    private static double[] position(JsonElement t, long nowMs) {
        double lat = num(t, "lat"), a = 2 * Math.PI * (nowMs % 240_000) / 240_000.0 + num(t, "id");
        return new double[] {lat + 250 * Math.cos(a) / 111_320,
                num(t, "lng") + 250 * Math.sin(a) / (111_320 * Math.cos(Math.toRadians(lat)))};
    }

    private void fleet(DataOutputStream out) throws IOException {
        long now = System.currentTimeMillis();
        out.writeShort(list("taxis").size());
        for (JsonElement e : list("taxis")) {
            double[] p = position(e, now);
            out.writeInt((int) num(e, "id"));
            putString(out, str(e, "name"));
            putCoord(out, p[0]);
            putCoord(out, p[1]);
        }
    }

    private void orderData(long id, DataOutputStream out) throws IOException {
        for (User u : usersById.values())
            for (JsonElement o : u.orders)
                if (num(o, "orderId") == id) {
                    out.writeByte(1);
                    putOrder(out, o.getAsJsonObject());
                    return;
                }
        out.writeByte(2);
    }

    private static void putOrder(DataOutputStream out, JsonObject o) throws IOException {
        out.writeInt((int) num(o, "orderId"));
        out.writeInt((int) num(o, "serverId"));
        out.writeByte((int) num(o, "status"));
        for (String end : List.of("from", "to")) {
            JsonObject a = o.getAsJsonObject(end);
            for (String k : List.of("city", "street", "houseNumber")) putString(out, str(a, k));
            putCoord(out, num(a, "latitude"));
            putCoord(out, num(a, "longitude"));
        }
        out.writeLong((long) num(o, "orderDate"));
        out.writeLong((long) num(o, "pickupDate"));
    }

    private static String getString(ByteBuffer b) {
        byte[] s = new byte[b.getShort() & 0xffff];
        b.get(s);
        return new String(s, UTF_8);
    }
    private static double getCoord(ByteBuffer b) { return b.getInt() / 1e6; }
    private static void putString(DataOutputStream out, String s) throws IOException {
        byte[] bytes = Objects.toString(s, "").getBytes(UTF_8);
        out.writeShort(bytes.length);
        out.write(bytes);
    }
    private static void putCoord(DataOutputStream out, double deg) throws IOException {
        out.writeInt((int) Math.round(deg * 1e6));
    }

    // ---- helpers ----
    private static String str(JsonElement o, String k) {
        JsonElement e = o == null ? null : o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
    private static double num(JsonElement o, String k) { return o.getAsJsonObject().get(k).getAsDouble(); }

    /** Metres from a data point (lat/lng or latitude/longitude) to lat,lng. */
    private static double dist(JsonElement p, double lat, double lng) {
        boolean s = p.getAsJsonObject().has("latitude");
        return dist(num(p, s ? "latitude" : "lat"), num(p, s ? "longitude" : "lng"), lat, lng);
    }
    /** Haversine distance in metres. */
    private static double dist(double lat1, double lng1, double lat2, double lng2) {
        double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    private static Object ok() { return map("success", true); }
    private static Object failed(String message) { return map("success", false, "message", message); }
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}

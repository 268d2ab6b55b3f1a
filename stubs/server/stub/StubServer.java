// Stand-in API server of this project (stubs/): answers the app's /api/android/v1/method/<name>.inc.php calls from in-memory state.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** One API method: gets the request's fields (and the signed-in account) and returns the JSON answer. */
    @FunctionalInterface
    public interface Handler {
        Object handle(Form form, State state) throws Exception;
    }

    /** The request's form fields; account = the signed-in account. */
    @SuppressWarnings("serial")
    public static final class Form extends HashMap<String, String> {
        public Account account;

        public long num(String key, long def) {
            try {
                return Long.parseLong(get(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        public String str(String key, String def) {
            String v = get(key);
            return v == null ? def : v;
        }
    }

    /** Per-account state. info holds the seed fields (fullname, photoUrl, pro, proExpiredAt, ...) and may be changed. */
    public static final class Account {
        public final long id;
        public final String token;
        public final Map<String, Object> info;
        public int balance, likesLeft, superLikesLeft;
        public long resetAt;
        public final Set<Long> blocks = new LinkedHashSet<>(), likes = new LinkedHashSet<>(), dismisses = new LinkedHashSet<>();
        public final List<Map<String, String>> messages = new ArrayList<>(), reports = new ArrayList<>();
        public final Map<String, String> device = new HashMap<>();
        /** Free room for other areas' per-account state. */
        public final Map<String, Object> vars = new HashMap<>();

        Account(Map<String, Object> seed, Map<String, Object> swipe, long now) {
            info = new LinkedHashMap<>(seed);
            id = num(seed.get("id"));
            token = String.valueOf(seed.get("token"));
            balance = (int) num(seed.get("balance"));
            likesLeft = (int) num(seed.getOrDefault("likesLeft", swipe.get("likesLeft")));
            superLikesLeft = (int) num(seed.getOrDefault("superLikesLeft", swipe.get("superLikesLeft")));
            resetAt = now + num(swipe.get("resetInSeconds"));
        }

        public boolean isModerator() {
            return Boolean.TRUE.equals(info.get("moderator"));
        }

        /** Gold: pro set and not expired (proExpiredAt 0 = no end). */
        public boolean isPro(long now) {
            long exp = num(info.get("proExpiredAt"));
            return num(info.get("pro")) == 1 && (exp == 0 || exp > now);
        }
    }

    /** Server state: the parsed seed data (areas read their own top-level sections) and the accounts. */
    public static final class State {
        public final Map<String, Object> data;
        public final Map<Long, Account> accounts = new LinkedHashMap<>();
        public String baseUrl = "";

        @SuppressWarnings("unchecked")
        State(Map<String, Object> data) {
            this.data = data;
            for (Object a : list("accounts")) {
                Account acc = new Account((Map<String, Object>) a, section("swipe"), now());
                accounts.put(acc.id, acc);
            }
        }

        public long now() {
            return System.currentTimeMillis() / 1000L;
        }

        public Account account(long id) {
            return accounts.get(id);
        }

        public Map<String, Object> section(String name) {
            return asMap(data.get(name));
        }

        public List<Map<String, Object>> list(String name) {
            return asList(data.get(name));
        }

        public Map<String, Object> profile(long id) {
            for (Map<String, Object> p : list("profiles")) if (num(p.get("id")) == id) return p;
            return null;
        }

        /** A path of this server ("photos/10.png") as a full URL; full URLs and empty values stay. */
        public String url(Object path) {
            String p = path == null ? "" : path.toString();
            if (p.isEmpty() || p.startsWith("http")) return p;
            return baseUrl + (p.startsWith("/") ? p.substring(1) : p);
        }
    }

    private static final Pattern METHOD = Pattern.compile("^/api/android/v1/method/([^/]+)\\.inc\\.php$");

    private final Map<String, Handler> handlers = new HashMap<>();
    private final State state;
    private HttpServer http;
    private ExecutorService pool;

    private StubServer(State state) {
        this.state = state;
        SwipeApi.register(this);
        ProfileApi.register(this);
        InfoApi.register(this);
        StoryApi.register(this);
        StoreApi.register(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(new State(loadData()));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        s.state.baseUrl = "http://127.0.0.1:" + s.port() + "/";
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub API server: " + s.state.baseUrl);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public State state() {
        return state;
    }

    /** Registers a method that needs accountId + accessToken. */
    public void register(String name, Handler h) {
        handlers.put(name, h);
    }

    public static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = Json.obj("error", false);
        m.putAll(Json.obj(kv));
        return m;
    }

    public static Map<String, Object> err(int code, String message) {
        return Json.obj("error", true, "error_code", code, "errorMessage", message);
    }

    /** A seed value as a map; anything else gives an empty one. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> asMap(Object v) {
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    /** A seed value as a list; anything else gives an empty one. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> asList(Object v) {
        return v instanceof List ? (List<T>) v : new ArrayList<>();
    }

    /** A seed value as a number (JSON numbers, or numeric strings like "10"); null or junk gives 0. */
    public static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof Boolean) return (Boolean) o ? 1 : 0;
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> loadData() throws IOException {
        Path p = seedFile();
        String text = seedText(p, "/data.json");
        if (text == null) throw new IOException("seed data not found: " + p.toAbsolutePath());
        return (Map<String, Object>) Json.parse(text);
    }

    /** The seed data file: the stub.data setting, else stubs/server/data.json. */
    static Path seedFile() {
        return Path.of(System.getProperty("stub.data", "stubs/server/data.json"));
    }

    /** The file's text, else the class path resource's, else null. */
    static String seedText(Path p, String resource) throws IOException {
        if (Files.exists(p)) return Files.readString(p, StandardCharsets.UTF_8);
        try (InputStream in = StubServer.class.getResourceAsStream(resource)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher m = METHOD.matcher(path);
            if (path.startsWith("/photos/")) {
                send(ex, 200, "image/png", PNG);
            } else if (!m.matches()) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                Form form = readForm(ex);
                Object answer = dispatch(m.group(1), form);
                send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object dispatch(String name, Form form) {
        Handler h = handlers.get(name);
        if (h == null) {
            System.err.println("stub server: unknown method " + name);
            return Json.obj("error", true, "error_code", 404);
        }
        synchronized (state) {
            form.account = state.account(form.num("accountId", -1));
            if (form.account == null || !form.account.token.equals(form.get("accessToken"))) {
                return Json.obj("error", true, "error_code", 101);
            }
            try {
                return h.handle(form, state);
            } catch (Exception e) {
                e.printStackTrace();
                return err(500, String.valueOf(e));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Every photo is the same 1x1 plain PNG. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGPYMOEEAAP8Aglw8m1wAAAAAElFTkSuQmCC");

    /** Query string plus the body: application/x-www-form-urlencoded (UTF-8). */
    private static Form readForm(HttpExchange ex) throws IOException {
        Form form = new Form();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) decodeUrl(query, form);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0) decodeUrl(new String(body, StandardCharsets.UTF_8), form);
        return form;
    }

    private static void decodeUrl(String s, Form form) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}

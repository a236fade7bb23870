// Stand-in for the app's backend server (an outside thing; see README, "Stand-ins").
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend (an outside thing, see the README): a small working server on
 * this machine (JDK HTTP server on 127.0.0.1). Every page the app posts to is a name of
 * {@link app.network.ApiEndpoints}; the server answers each page's form (url-encoded or multipart)
 * with the JSON the app reads, computed from its {@link Store} (seeded from data/*.json). It also
 * serves GET /images/FOLDER/NAME: what was uploaded under that name, else a one-colour PNG.
 *
 * Page groups are classes that register their pages in their constructor ({@link #page}); each is
 * added with one line in the constructor below. Pages run one at a time (one server thread).
 *
 * Standalone: {@code main}, port from the system property renmeza.port (default 8080).
 */
public class BackendServer {

    /** One page: answers the posted form with the JSON text the app reads. */
    public interface Page {
        String answer(Form form) throws Exception;
    }

    /** The refusal of a page posted without a live session. */
    public static final String STALE = "Your session has expired, please login again";

    /** The folders of ApiEndpoints.useServer that hold images. */
    private static final List<String> IMAGE_FOLDERS = Arrays.asList("gifts", "pangifts", "varieties", "retailers", "common");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Store store;
    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, byte[]> placeholders = new HashMap<>();
    private final HttpServer http;

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        // page groups, one line each
        new LoginPages(this);
        new RetailerPages(this);
        new SalesPages(this);
        new SalesReportPages(this);
        new TransferPages(this);
        new NotificationPages(this);
        new ViewerPages(this);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the port (0 = a free one) with the data of {@link Store#dataFolder()}. */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port, Store.load(Store.dataFolder()));
            System.out.println("[server] listening on " + server.root() + " (data " + Store.dataFolder() + ")");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend server: " + e, e);
        }
    }

    public static void main(String[] args) {
        start(Integer.getInteger("renmeza.port", 8080));
    }

    /** The server's root address, what ApiEndpoints.useServer takes: http://127.0.0.1:PORT/ */
    public String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers one page under each of the names (the ApiEndpoints constants that name it). */
    public void page(Page page, String... names) {
        for (String name : names) pages.put(name, page);
    }

    /** The last OTP "sent by SMS" to the mobile (null if none): what the person reads on the phone. */
    public String lastOtp(String mobile) {
        return store.lastOtp(mobile);
    }

    // ---- answers

    /** {"error":false,"user":USER} */
    public static String ok(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        o.add("user", user);
        return GSON.toJson(o);
    }

    /** {"error":false,"user":{KEY:[NAMES],"message":"N found"}}: the lists the screens' spinners show. */
    public static String names(String key, Collection<String> names) {
        com.google.gson.JsonArray array = new com.google.gson.JsonArray();
        for (String n : names) array.add(n);
        return ok(obj(key, array, "message", names.size() + " found"));
    }

    /** {"error":false,"user":{"message":MESSAGE}} */
    public static String ok(String message) {
        return ok(obj("message", message));
    }

    /** {"error":false, FIELDS...}: for the pages whose fields the app reads at the top level. */
    public static String top(JsonObject fields) {
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        for (Map.Entry<String, com.google.gson.JsonElement> e : fields.entrySet()) o.add(e.getKey(), e.getValue());
        return GSON.toJson(o);
    }

    /** {"error":true,"error_msg":MESSAGE} */
    public static String fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("error_msg", message);
        return GSON.toJson(o);
    }

    /** A JSON object from name, value pairs (values: String, Number, Boolean or JsonElement). */
    public static JsonObject obj(Object... namesAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String name = (String) namesAndValues[i];
            Object v = namesAndValues[i + 1];
            if (v instanceof Number) o.addProperty(name, (Number) v);
            else if (v instanceof Boolean) o.addProperty(name, (Boolean) v);
            else if (v instanceof com.google.gson.JsonElement) o.add(name, (com.google.gson.JsonElement) v);
            else o.addProperty(name, v == null ? "" : v.toString());
        }
        return o;
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/images/")) {
                image(ex, path.substring("/images/".length()));
                return;
            }
            String name = path.substring(1);
            Form form = Form.parse(name, ex);
            System.out.println("[server] " + form);
            Page page = pages.get(name);
            if (page == null) {
                send(ex, 404, "application/json; charset=utf-8", fail("Unknown page " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String answer;
            int status = 200;
            try {
                answer = page.answer(form);
            } catch (Exception e) {
                e.printStackTrace();
                answer = fail("Server error: " + e);
                status = 500;
            }
            System.out.println("[server]   -> " + (answer.length() > 400 ? answer.substring(0, 400) + "..." : answer));
            send(ex, status, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** FOLDER/NAME: the uploaded image of that name, else a placeholder PNG of one colour. */
    private void image(HttpExchange ex, String rest) throws IOException {
        int slash = rest.indexOf('/');
        if (slash < 0 || !IMAGE_FOLDERS.contains(rest.substring(0, slash))) {
            send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = store.images.get(rest);
        if (bytes == null) bytes = placeholders.computeIfAbsent(rest, BackendServer::placeholder);
        send(ex, 200, bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' ? "image/png" : "image/jpeg", bytes);
    }

    private static byte[] placeholder(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}

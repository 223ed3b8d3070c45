// Stand-in for the app's backend at serverAddr + serverName (http://127.0.0.1:18080/ngsrn): the
// integrity check (/app/check), the version record (/app/version) and the apk download it names.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds one app record (stubs/standin/backend.properties, read from the working directory):
 * POST /ngsrn/app/check answers {"code":1} when the crc header equals the androidCrc it holds,
 * else {"code":0}; POST /ngsrn/app/version answers the record for the packageName form field;
 * GET /ngsrn/download/NAME serves apkFile when NAME is the file named by androidDownloadURL.
 */
public final class BackendServer {

    public static final int PORT = 18080;
    public static final String DATA = "stubs/standin/backend.properties";

    private static BackendServer running;

    private final Properties app = new Properties();

    private BackendServer() throws IOException {
        reset();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/ngsrn/", this::handle);
        server.start();
    }

    /** Starts the backend once per JVM; later calls return the running one. */
    public static synchronized BackendServer start() {
        try {
            if (running == null) running = new BackendServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return running;
    }

    /** Reloads the app record from the data file, dropping changes made with set. */
    public synchronized void reset() {
        app.clear();
        try (Reader reader = new FileReader(DATA, StandardCharsets.UTF_8)) {
            app.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Changes one field of the app record, as publishing a release would. */
    public synchronized void set(String key, String value) {
        app.setProperty(key, value);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/ngsrn".length());
        try {
            if (path.equals("/app/check")) {
                String crc = exchange.getRequestHeaders().getFirst("crc");
                boolean match = crc != null && crc.equals(app.getProperty("androidCrc"));
                send(exchange, 200, "application/json", new JSONObject().put("code", match ? 1 : 0).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/app/version")) {
                String packageName = form(exchange).get("packageName");
                JSONObject answer = new JSONObject();
                if (packageName != null && packageName.equals(app.getProperty("packageName"))) {
                    JSONObject value = new JSONObject();
                    for (String key : app.stringPropertyNames()) {
                        if (!key.equals("apkFile")) value.put(key, app.getProperty(key));
                    }
                    answer.put("code", 1).put("value", value);
                } else {
                    answer.put("code", 0).put("msg", "no app " + packageName);
                }
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/download/") && isPublished(path.substring("/download/".length()))) {
                send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(app.getProperty("apkFile")).toPath()));
            } else {
                send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private boolean isPublished(String name) {
        String url = app.getProperty("androidDownloadURL", "");
        return !name.isEmpty() && url.endsWith("/" + name);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The fields of a form body or query string (name=value pairs joined by '&'), decoded. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}

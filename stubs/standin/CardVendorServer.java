// Stand-in for the card vendor's web services that BaseAPI calls (setting pelrofen.api.root =
// http://127.0.0.1:18082): the licence service, which refuses every key since none is issued here;
// the precise result (BCR_VCF3), which runs the engine on the uploaded image and answers the card's
// vCard; the update query (query_updates2), which names an update only when its data names files.
package standin;

import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.sdk.BCRSDK;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CardVendorServer {

    public static final int PORT = 18082;
    public static final String ROOT = "http://127.0.0.1:" + PORT;

    private static CardVendorServer running;

    /** The update files by kind, "lib" (engine) or "tmpl" (template); no update is named while none is. */
    public final Map<String, File> updateFiles = new ConcurrentHashMap<>();

    public static synchronized CardVendorServer start() throws IOException {
        if (running == null) {
            CardVendorServer server = new CardVendorServer();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            http.createContext("/license", server::license);
            http.createContext("/BCR_VCF3", server::precise);
            http.createContext("/query_updates2", server::updates);
            http.createContext("/files/", server::files);
            http.start();
            running = server;
        }
        return running;
    }

    /** No licence is issued here: a request without a key or a package is malformed, any other key unknown. */
    private void license(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String key = query.get("key");
        String answer;
        if (isEmpty(key)) {
            answer = "{\"code\":" + BCRSDK.SDK_INIT_KEY_ERROR + ",\"message\":\"no licence key given\"}";
        } else if (isEmpty(query.get("package"))) {
            answer = "{\"code\":" + BCRSDK.SDK_INIT_APP_ERROR + ",\"message\":\"no app package given\"}";
        } else {
            answer = "{\"code\":" + BCRSDK.SDK_INIT_KEY_ERROR + ",\"message\":\"no licence is issued for key "
                    + key.replaceAll("[^\\w-]", "?") + "\"}";
        }
        BackendServer.send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** The uploaded card image, recognized by the engine: its vCard, or 422 with the engine's code. */
    private void precise(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (!"POST".equals(exchange.getRequestMethod())) {
            BackendServer.send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (isEmpty(query.get("key")) || isEmpty(query.get("client_id"))) {
            BackendServer.send(exchange, 403, "text/plain", "key and client_id are required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File upload = File.createTempFile("card", ".jpg");
        try {
            Files.write(upload.toPath(), exchange.getRequestBody().readAllBytes());
            BCREngine.Result result = BCREngine.RecognizeCard(upload.getAbsolutePath());
            if (result.getResultCode() < 0) {
                BackendServer.send(exchange, 422, "text/plain", String.valueOf(result.getResultCode()).getBytes(StandardCharsets.UTF_8));
            } else {
                BackendServer.send(exchange, 200, "text/x-vcard; charset=utf-8", result.getVCard().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            upload.delete();
        }
    }

    /** Names the files of updateFiles in the update headers, pointing at /files/{kind}. */
    private void updates(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (isEmpty(query.get("ID")) || isEmpty(query.get("P"))) {
            BackendServer.send(exchange, 400, "text/plain", "ID and P are required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        if (updateFiles.containsKey("lib")) {
            exchange.getResponseHeaders().set("X-IS-LIB-UPDATE-URL", base + "lib");
        }
        if (updateFiles.containsKey("tmpl")) {
            exchange.getResponseHeaders().set("X-IS-SDK-TMPLT-UPDATE-URL", base + "tmpl");
        }
        BackendServer.send(exchange, 200, "text/plain", new byte[0]);
    }

    private void files(HttpExchange exchange) throws IOException {
        File file = updateFiles.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (file == null || !file.isFile()) {
            BackendServer.send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            BackendServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        return BackendServer.parseForm(raw == null ? "" : raw);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

// Stand-in for the push notification server that pns_url points at: POST /service with task=register stores the device record.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushServer {

    public static final int PORT = 18081;
    private static final String[] FIELDS = {"appname", "appversion", "deviceuid", "devicetoken", "devicename",
            "devicemodel", "deviceversion", "platform", "pushProvider"};

    private static PushServer running;

    /** Device records by device token; a device registering again under the same token is updated. */
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();

    public static synchronized PushServer start() throws IOException {
        if (running == null) {
            PushServer server = new PushServer();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            http.createContext("/service", server::handle);
            http.start();
            running = server;
        }
        return running;
    }

    public synchronized List<Map<String, String>> devices() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> device : devices.values()) copy.add(new LinkedHashMap<>(device));
        return copy;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = "{\"code\":405,\"msg\":\"POST only\"}";
        } else {
            Map<String, String> form = BackendServer.parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!"register".equals(form.get("task"))) {
                status = 400;
                answer = "{\"code\":400,\"msg\":\"unknown task\"}";
            } else if (isEmpty(form.get("devicetoken")) || isEmpty(form.get("pushProvider"))) {
                status = 400;
                answer = "{\"code\":400,\"msg\":\"devicetoken and pushProvider are required\"}";
            } else {
                Map<String, String> record = new LinkedHashMap<>();
                for (String field : FIELDS) record.put(field, form.get(field));
                int count;
                synchronized (this) {
                    // Records live only in this map for the life of the JVM, unlike a real push
                    // server, which keeps its registrations beyond one process.
                    devices.put(record.get("devicetoken"), record);
                    count = devices.size();
                }
                status = 200;
                answer = "{\"code\":0,\"msg\":\"registered\",\"devices\":" + count + "}";
            }
        }
        BackendServer.send(exchange, status, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }


    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

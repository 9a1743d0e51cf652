// Replacement of the app's backend: one endpoint /api/app.ashx on 127.0.0.1, state in memory (Actions, Db).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServer {
    private static final Map<String, String> LAST_SMS = new ConcurrentHashMap<>();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final int port;
    private final String seedPath;
    private HttpServer server;
    private ExecutorService executor;
    private Actions actions;

    public AppServer(int port) {
        this(port, "stubs/server/seed.json");
    }

    public AppServer(int port, String seedPath) {
        this.port = port;
        this.seedPath = seedPath;
    }

    public void start() throws IOException {
        actions = new Actions(Db.load(seedPath));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The latest SMS code "sent" to this phone, or null. */
    public static String lastSmsCode(String phone) {
        return LAST_SMS.get(phone);
    }

    static void sendSms(String phone, String code) {
        LAST_SMS.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (!ex.getRequestURI().getPath().equals("/api/app.ashx")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.toLowerCase().startsWith("multipart")) {
                parse(new String(body, StandardCharsets.ISO_8859_1), p);
            }
            Map<String, Object> answer;
            try {
                synchronized (actions) {
                    answer = actions.handle(new Actions.P(p));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = new LinkedHashMap<>();
                answer.put("status", 0);
                answer.put("msg", "服务器错误：" + e);
                answer.put("data", new Object[0]);
            }
            byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Adds name=value pairs (names lower-cased), decoded as UTF-8. */
    private static void parse(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8").trim().toLowerCase();
            if (!name.isEmpty()) into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    public static void main(String[] args) throws IOException {
        AppServer s = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088,
                args.length > 1 ? args[1] : "stubs/server/seed.json");
        s.start();
        System.out.println("Replacement server on http://127.0.0.1:" + s.getPort() + "/api/app.ashx");
    }
}

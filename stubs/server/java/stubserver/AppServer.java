// Replacement of the app's backend: one endpoint /api/app.ashx on 127.0.0.1, state in memory (Actions, Db).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
    private ServerSocket front;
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
        InetAddress local = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(local, 0), 0);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        front = new ServerSocket(port, 50, local);
        executor.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    executor.execute(() -> relay(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return front.getLocalPort();
    }

    /**
     * Clients send raw UTF-8, quotes and braces in the request target, which HttpServer refuses; the front
     * port percent-encodes them and hands one request per connection on to HttpServer.
     */
    private void relay(Socket client) {
        try (Socket c = client; Socket up = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b, n = 0; n < 4 && (b = in.read()) >= 0; ) {
                head.write(b);
                n = (b == '\r' || b == '\n') ? n + 1 : 0;
            }
            String[] lines = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n");
            String line = lines[0];
            int a = line.indexOf(' '), z = line.lastIndexOf(' ');
            StringBuilder out = new StringBuilder(line.substring(0, a + 1));
            String target = line.substring(a + 1, z);
            for (int i = 0; i < target.length(); i++) {
                char ch = target.charAt(i);
                boolean bad = ch <= ' ' || ch > '~' || "\"{}|\\^`<>".indexOf(ch) >= 0 || ch == '%'
                        && !(i + 2 < target.length() && isHex(target.charAt(i + 1)) && isHex(target.charAt(i + 2)));
                out.append(bad ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
            }
            out.append(line.substring(z)).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].isEmpty() && !lines[i].toLowerCase().startsWith("connection:")) out.append(lines[i]).append("\r\n");
            }
            out.append("Connection: close\r\n\r\n");
            OutputStream upOut = up.getOutputStream();
            upOut.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            upOut.flush();
            executor.execute(() -> copy(in, upOut));
            copy(up.getInputStream(), c.getOutputStream());
        } catch (IOException | RuntimeException e) {
            // client or server went away
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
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

    /** Adds name=value pairs (names lower-cased); %xx, '+' and raw bytes (chars up to 0xFF) decode as UTF-8. */
    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq)).trim().toLowerCase();
            if (!name.isEmpty()) into.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+') {
                out.write(' ');
            } else if (c <= 0xFF) {
                out.write(c);
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    public static void main(String[] args) throws IOException {
        AppServer s = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088,
                args.length > 1 ? args[1] : "stubs/server/seed.json");
        s.start();
        System.out.println("Replacement server on http://127.0.0.1:" + s.getPort() + "/api/app.ashx");
    }
}

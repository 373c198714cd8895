// Stand-in for the portal (and, later, the other outside sites) that can't be had here: a tiny
// JDK-only web server on 127.0.0.1 that serves the static pages in stubs/portal/www, records what
// the pages submit, and hands the pages the grid rows and label texts a test has set.
// Forms live in www/forms/*.html and are served inside client.html; what the portal does after a
// job's action (statuses that move, rows that appear) lives in one rules class per area, each
// installed by start(). Run alone as the README says (default port 8088).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class PortalStandIn {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path www;
    private final List<String> received = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> grids = new HashMap<>();
    private final Map<String, String> labels = new HashMap<>();
    private final List<Consumer<String>> listeners = new ArrayList<>();

    private PortalStandIn(int port) throws IOException {
        www = Paths.get(System.getProperty("standin.www", "stubs/portal/www")).toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on the given port (0 = any free port). */
    public static PortalStandIn start(int port) throws IOException {
        PortalStandIn standIn = new PortalStandIn(port);
        AgentRules.install(standIn);
        GdeRules.install(standIn);
        MultiTenantRules.install(standIn);
        return standIn;
    }

    /** Serves a path of this site with its own handler (a page's requests beyond the static files). */
    public void route(String path, HttpHandler handler) { server.createContext(path, handler); }

    /**
     * Serves this site over HTTPS as well, under /WSWebClient/ as the deployment portal does (its
     * sign-in page is WSWebForm.aspx), with the key and certificate of a PKCS12 keystore (stubs/desktop.sh
     * makes one for qa-portal.example). Stop the returned server after use.
     */
    public HttpServer https(int port, String keystore, String password) throws IOException, java.security.GeneralSecurityException {
        java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = Files.newInputStream(Paths.get(keystore))) { keys.load(in, password.toCharArray()); }
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        com.sun.net.httpserver.HttpsServer https = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
        https.setExecutor(executor);
        https.createContext("/WSWebClient/", this::handle);
        https.start();
        return https;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** What the pages submitted, one readable line each, in order. */
    public synchronized List<String> received() { return new ArrayList<>(received); }

    /** Forgets what was submitted and every grid row and label set. */
    public synchronized void reset() {
        received.clear();
        grids.clear();
        labels.clear();
    }

    /** Rows of grid G (column id to text; "link:TEXT" shows TEXT as a link), read by the page on form open and refresh. */
    public synchronized void setRows(String grid, List<Map<String, String>> rows) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> row : rows) copy.add(new LinkedHashMap<>(row));
        grids.put(grid, copy);
    }

    /** Text of label N, read by the page on form open and refresh. */
    public synchronized void setLabel(String name, String text) { labels.put(name, text); }

    /** Called with each submitted line (after it is recorded): how the portal answers an action. */
    public synchronized void onSubmit(Consumer<String> listener) { listeners.add(listener); }

    /** Text of label N as last set. */
    public synchronized String label(String name) { return labels.get(name); }

    /** Rows of grid G as last set (empty when none). */
    public synchronized List<Map<String, String>> rows(String grid) {
        return new ArrayList<>(grids.getOrDefault(grid, new ArrayList<>()));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length() - 1);
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            if (path.equals("/api/submit") && "POST".equals(ex.getRequestMethod())) {
                String body = new BufferedReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).readLine();
                String line = format(body == null ? "" : body.trim());
                List<Consumer<String>> ls;
                synchronized (this) { received.add(line); ls = new ArrayList<>(listeners); }
                for (Consumer<String> l : ls) l.accept(line);
                send(ex, 200, "text/plain", "ok");
            } else if (path.equals("/api/received")) {
                send(ex, 200, "text/plain", String.join("\n", received()));
            } else if (path.equals("/api/grid")) {
                send(ex, 200, "application/json", gridJson(q.get("grid")));
            } else if (path.equals("/api/label")) {
                String text;
                synchronized (this) { text = labels.get(q.get("name")); }
                if (text == null) send(ex, 204, "text/plain", null); else send(ex, 200, "text/plain", text);
            } else {
                Path file = www.resolve(path.equals("/") || path.equals("/WSWebForm.aspx") ? "index.html" : path.substring(1)).normalize();
                if (!file.startsWith(www) || !Files.isRegularFile(file)) send(ex, 404, "text/plain", "not found");
                else if (file.getFileName().toString().equals("client.html")) send(ex, 200, "text/html", withForms(file));
                else send(ex, 200, type(file.toString()), Files.readAllBytes(file));
            }
        } catch (RuntimeException | IOException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The web client with every form template of www/forms/ before its closing body tag. */
    private String withForms(Path client) throws IOException {
        StringBuilder forms = new StringBuilder();
        Path dir = www.resolve("forms");
        if (Files.isDirectory(dir)) {
            try (java.util.stream.Stream<Path> files = Files.list(dir)) {
                for (Path f : (Iterable<Path>) files.sorted()::iterator) forms.append(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
            }
        }
        return new String(Files.readAllBytes(client), StandardCharsets.UTF_8).replace("</body>", forms + "</body>");
    }

    /** "form=F&a=1&b" gives "F: a=1; b". */
    private static String format(String body) throws IOException {
        String form = null;
        StringBuilder sb = new StringBuilder();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (key.equals("form") && form == null) { form = value; continue; }
            sb.append(sb.length() == 0 ? "" : "; ").append(key).append(value == null ? "" : "=" + value);
        }
        return form == null ? sb.toString() : form + ": " + sb;
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private synchronized String gridJson(String grid) {
        StringBuilder sb = new StringBuilder("[");
        List<Map<String, String>> rows = grids.get(grid);
        for (int i = 0; rows != null && i < rows.size(); i++) {
            sb.append(i == 0 ? "{" : ",{");
            int n = 0;
            for (Map.Entry<String, String> e : rows.get(i).entrySet()) {
                sb.append(n++ == 0 ? "" : ",").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(s).toCharArray()) {
            if (c == '"' || c == '\\' || c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static String type(String name) {
        return name.endsWith(".html") ? "text/html" : name.endsWith(".js") ? "application/javascript"
                : name.endsWith(".css") ? "text/css" : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0]
                : body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    public static void main(String[] args) throws IOException {
        PortalStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println(standIn.url());
    }
}

/*
 * Stand-in for the servers that the app talks to (packs' zips, payment, update check,
 * notifications), which can't be had here. The app's JVM uses it as its HTTP proxy, so each
 * request arrives with its absolute URL, whatever host the code names:
 * - GET serves the file <folder>/HOST/PATH, 404 where there is none;
 * - POST to a path ending in buy.php or active.php is the payment server, a billing service: it
 *   answers unpaid, "Pay", except that active.php answers "Done" for an e-mail and code that a
 *   test's own call marked as paid.
 * Only loopback. On its own: java -cp target/classes server.StandInServer FOLDER PORT
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {

    private final HttpServer server;
    private final File folder;
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    /** Each POST received, as HOST/PATH?BODY. */
    public final List<String> posts = new CopyOnWriteArrayList<>();

    public StandInServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points this JVM's HTTP at the stand-in. */
    public StandInServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    /** A test's call: this e-mail has paid, and this is its activation code. */
    public void markPaid(String email, String code) {
        paid.add(email + "\n" + code);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        int status = 200;
        byte[] answer;
        if (exchange.getRequestMethod().equals("POST") && (path.endsWith("buy.php") || path.endsWith("active.php"))) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            posts.add(host + path + "?" + body);
            boolean done = path.endsWith("active.php") && paid.contains(field(body, "email") + "\n" + field(body, "code"));
            answer = (done ? "Done" : "Pay").getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(new File(folder, host), path);
            if (file.isFile()) {
                answer = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                answer = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private static String field(String form, String name) {
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && parts[0].equals(name))
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        StandInServer stub = new StandInServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Stand-in server on 127.0.0.1:" + stub.server.getAddress().getPort() + ", serving " + args[0]);
    }
}

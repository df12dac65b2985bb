/*
 * Stand-in for the servers that the app talks to (packs' zips, payment, update check,
 * notifications), which can't be had here. The app's JVM uses it as its HTTP proxy, so each
 * request arrives with its absolute URL, whatever host the code names. It answers https too, with
 * the same answers: its HTTPS proxy is a loopback tunnel to an HTTPS server of its own, whose
 * self-signed certificate, made at its start, only the JVM that uses it as proxy trusts:
 * - GET serves the file <folder>/HOST/PATH, 404 where there is none;
 * - POST to a path ending in buy.php or active.php is the payment server, a billing service: it
 *   answers unpaid, "Pay", except that active.php answers "Done" for an e-mail and code that a
 *   test's own call marked as paid.
 * Only loopback. On its own: java -cp target/classes server.StandInServer FOLDER PORT
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {

    private final HttpServer server;
    private final SSLContext ssl = selfSigned();
    private final HttpsServer https;
    private final ServerSocket tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final File folder;
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    /** Each POST received, as HOST/PATH?BODY. */
    public final List<String> posts = new CopyOnWriteArrayList<>();

    public StandInServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.start();
        Thread accept = new Thread(this::tunnel);
        accept.setDaemon(true);
        accept.start();
    }

    /** Points this JVM's HTTP and HTTPS at the stand-in. */
    public StandInServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        // The socket factory trusts the stand-in's certificate alone, so the host-name check may pass it for any host.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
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

    /** Keys and trust of one certificate, made now by the JDK's keytool. */
    private static SSLContext selfSigned() throws IOException {
        File store = new File(Files.createTempDirectory("standin").toFile(), "standin.p12");
        try {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                    "-keyalg", "RSA", "-dname", "CN=standin", "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "standin").inheritIO().start().waitFor();
            KeyStore keys = KeyStore.getInstance(store, "standin".toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "standin".toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            // Sets up the JDK's TLS now, before Robolectric puts Conscrypt first among the providers,
            // which the JDK's TLS can't start on.
            context.createSSLEngine();
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** The HTTPS proxy: answers each CONNECT with 200, then passes the bytes both ways to the HTTPS server. */
    private void tunnel() {
        try {
            while (true) {
                Socket client = tunnel.accept();
                new Thread(() -> {
                    try {
                        Socket target = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
                        InputStream in = client.getInputStream();
                        for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) >= 0; )
                            last = last << 8 | c;
                        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        new Thread(() -> pipe(target, client)).start();
                        pipe(client, target);
                    } catch (IOException e) {
                        // the connection was closed
                    }
                }).start();
            }
        } catch (IOException e) {
            // the tunnel was closed
        }
    }

    private static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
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

// Stand-in for the app's backend (every host the app calls: app.example, server.example, api.service.example
// and the others), reached as an HTTP proxy so that no URL in the app changes. This file is the transport:
// a loopback proxy port that pipes plain requests to a JDK HttpServer and CONNECT tunnels to a JDK
// HttpsServer whose certificate (made with keytool at start) the JVM is told to trust; Backend does the work.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    static final String HOSTS = "app.example,server.example,api.service.example,app.service-host.example,"
            + "app.photoshare.example,app.shop-host.example,api.datingapp.example,app.chatsite.example";
    private static final String PASS = "changeit";
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "backend-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile Backend data = new Backend();
    private static int proxyPort = -1;
    private static Path tlsDir;

    private BackendServer() {
    }

    /** Starts the stand-in on 127.0.0.1:port and leaves it running: java stub.backend.BackendServer 8888 */
    public static void main(String[] args) throws Exception {
        int port = start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in: proxy 127.0.0.1:" + port + " (http and https via CONNECT)");
        System.out.println("Certificate to trust: " + tlsDir.resolve("backend.pem") + " (truststore " + tlsDir.resolve("trust.p12") + ", password " + PASS + ")");
        Thread.currentThread().join();
    }

    /** Starts the stand-in on a free loopback port (once per JVM) and points this JVM's proxies at it. */
    public static int start() {
        return start(0);
    }

    public static synchronized int start(int port) {
        if (proxyPort >= 0) {
            return proxyPort;
        }
        try {
            tlsDir = Files.createTempDirectory("backend-stand-in");
            KeyStore keys = makeKeys(tlsDir);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASS.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            HttpServer http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", BackendServer::exchange);
                server.setExecutor(POOL);
                server.start();
            }
            ServerSocket front = new ServerSocket(port, 50, LOOPBACK);
            int httpPort = http.getAddress().getPort();
            int httpsPort = https.getAddress().getPort();
            POOL.execute(() -> accept(front, httpPort, httpsPort));
            proxyPort = front.getLocalPort();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(proxyPort));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(proxyPort));
            System.setProperty("javax.net.ssl.trustStore", tlsDir.resolve("trust.p12").toString());
            System.setProperty("javax.net.ssl.trustStorePassword", PASS);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            return proxyPort;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** Forgets everything done since the start and goes back to the seed data. */
    public static void reset() {
        data = new Backend();
    }

    /** The last validation code sent to this phone, or null. */
    public static String lastCode(String mobile) {
        return data.lastCode(mobile);
    }

    /** The number of the last order signed through ipayNow/sign.do, or null. */
    public static String lastOrderId() {
        return data.lastOrderId();
    }

    /** The amount in fen the order was signed for, or null for an unknown order. */
    public static String orderAmount(String orderId) {
        return data.orderAmount(orderId);
    }

    /** Marks the order paid, as the payment provider's notice would, and gives its buyer the pack. */
    public static boolean markOrderPaid(String orderId) {
        return data.markOrderPaid(orderId);
    }

    /** Opens a session for a user, as login.do does, and returns its token (null for an unknown uid). */
    public static String openSession(long uid) {
        return data.openSession(uid);
    }

    /** The version that version/get.do serves (the seed serves the app's own "1.0"). */
    public static void setVersion(String version) {
        data.setVersion(version);
    }

    private static KeyStore makeKeys(Path dir) throws Exception {
        Path store = dir.resolve("backend.p12");
        StringBuilder names = new StringBuilder();
        for (String host : HOSTS.split(",")) {
            names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        }
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=app.example", "-ext", names.toString(), "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", PASS, "-keypass", PASS).redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, PASS.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend", keys.getCertificate("backend"));
        try (OutputStream out = Files.newOutputStream(dir.resolve("trust.p12"))) {
            trust.store(out, PASS.toCharArray());
        }
        Files.writeString(dir.resolve("backend.pem"), "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(keys.getCertificate("backend").getEncoded())
                + "\n-----END CERTIFICATE-----\n");
        return keys;
    }

    private static void accept(ServerSocket front, int httpPort, int httpsPort) {
        while (true) {
            try {
                Socket client = front.accept();
                POOL.execute(() -> relay(client, httpPort, httpsPort));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A CONNECT becomes a tunnel to the TLS server; any other request goes, unchanged, to the plain one. */
    private static void relay(Socket client, int httpPort, int httpsPort) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int last = 0; last != 0x0d0a0d0a; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
                last = last << 8 | b;
            }
            boolean tunnel = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            try (Socket server = new Socket(LOOPBACK, tunnel ? httpsPort : httpPort)) {
                if (tunnel) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    server.getOutputStream().write(head.toByteArray());
                }
                POOL.execute(() -> {
                    try {
                        in.transferTo(server.getOutputStream());
                        server.shutdownOutput();
                    } catch (IOException ignored) {
                        // the other direction closes both sockets
                    }
                });
                server.getInputStream().transferTo(c.getOutputStream());
            }
        } catch (IOException ignored) {
            // the client or the server went away
        }
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
            Req req = new Req(host.replaceFirst(":\\d+$", "").toLowerCase(), uri.getPath());
            form(uri.getRawQuery(), req.params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), req);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), req.params);
            }
            Object answer;
            try {
                answer = data.answer(req);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = new Raw(500, "application/json; charset=UTF-8", Backend.fail("服务器错误"));
            }
            Raw raw = answer instanceof Raw ? (Raw) answer : new Raw(200, "application/json; charset=UTF-8", answer);
            exchange.getResponseHeaders().set("Content-Type", raw.type);
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            exchange.sendResponseHeaders(raw.code, raw.body.length == 0 ? -1 : raw.body.length);
            exchange.getResponseBody().write(raw.body);
        } finally {
            exchange.close();
        }
    }

    private static void form(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)");

    /** Text parts become params; file parts are kept with their bytes and type. */
    private static void multipart(byte[] body, String boundary, Req req) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = all.indexOf(delimiter);
        while (at >= 0 && !all.startsWith("--", at + delimiter.length())) {
            int start = all.indexOf("\r\n", at) + 2;
            int end = all.indexOf("\r\n" + delimiter, start);
            int split = all.indexOf("\r\n\r\n", start);
            if (end < 0 || split < 0 || split > end) {
                return;
            }
            String headers = all.substring(start, split);
            byte[] content = all.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            Matcher type = TYPE.matcher(headers);
            if (name.find()) {
                if (FILENAME.matcher(headers).find()) {
                    req.files.add(new Raw(200, type.find() ? type.group(1).trim() : "application/octet-stream", content));
                } else {
                    req.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = end + 2;
        }
    }

    /** One request: host and path as the app addressed them, query and form params, uploaded files. */
    static final class Req {
        final String host;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final List<Raw> files = new ArrayList<>();

        Req(String host, String path) {
            this.host = host;
            this.path = path;
        }

        String p(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }
    }

    /** An answer that is not the JSON envelope (a page, an image, a plain text), or an uploaded file. */
    static final class Raw {
        final int code;
        final String type;
        final byte[] body;

        Raw(int code, String type, Object body) {
            this.code = code;
            this.type = type;
            this.body = body instanceof byte[] ? (byte[]) body
                    : (body instanceof String ? (String) body : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
        }
    }
}

/*
 * Stand-in for the vendor's https servers, www.vendor.example and antivirus-vendor.example, which
 * cannot be reached here. Tests start it on loopback with VendorServer.start(): the JVM's own
 * https.proxyHost/https.proxyPort then send every https request as CONNECT to a local proxy that
 * tunnels it to a local HttpsServer, and javax.net.ssl.trustStore trusts that server's
 * certificate, which names both hosts. The app keeps its URLs.
 *
 * The licence endpoints always refuse, whatever key they get. The version endpoint answers from
 * stubs/server/versions.json.
 */
package vendorserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * start() builds one shared instance per JVM and later calls return it, so the properties it sets
 * stay in force for the whole run. The constructor creates the PKCS12 key store with keytool only
 * if the file under target is missing, readies TLS, and starts the HTTPS server and the proxy on
 * free loopback ports. Only after that does it point the JVM's proxy and trust-store properties at
 * them. Each request first has its body and any SOAPAction header stored under its path,
 * overwriting the previous ones. It is then answered by an exact path match, with 404 for any
 * other path.
 */
public class VendorServer {
    public static final String KEY_EXPIRY = "/userinfomobile/KeyExpiryStatus.aspx";
    public static final String ACTIVATION = "/UnlockCodeMobileService/UnlockCodeMobileService.asmx";
    public static final String VERSION = "/UserInfoMobileRC/MobVersionUpdate/GetDataBasedOnVersionType";
    public static final String TOPUP = "/UserInfoMobileRC/TopupValidity/UpdateValidity";
    private static final String PASSWORD = "vendor-stand-in";
    private static VendorServer running;

    /** The last request body and SOAPAction header each path got. */
    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    public final Map<String, String> soapActions = new ConcurrentHashMap<>();

    public static synchronized VendorServer start() throws Exception {
        if (running == null) {
            running = new VendorServer();
        }
        return running;
    }

    private VendorServer() throws Exception {
        File keyStoreFile = new File("target/vendor-stand-in.p12");
        if (!keyStoreFile.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "vendor", "-keyalg", "RSA", "-validity", "36500",
                    "-dname", "CN=www.vendor.example",
                    "-ext", "SAN=dns:www.vendor.example,dns:antivirus-vendor.example",
                    "-keystore", keyStoreFile.getPath(), "-storetype", "PKCS12",
                    "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        // The JDK's TLS sets up its named groups once per JVM, with the first provider of EC
        // parameters. Under Robolectric that is Conscrypt, which fails at it, so do it without.
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try {
            ssl.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();

        ServerSocket proxy = new ServerSocket(0, 50, loopback);
        daemon(() -> {
            while (true) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client, new Socket(loopback, server.getAddress().getPort())));
            }
        });

        System.setProperty("https.proxyHost", loopback.getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        bodies.put(path, body);
        String soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
        if (soapAction != null) {
            soapActions.put(path, soapAction);
        }
        switch (path) {
            case KEY_EXPIRY:
                reply(exchange, 200, "text/html", "Key Not Found / Invalid");
                break;
            case ACTIVATION:
                reply(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                        + "<GetActivationCode_N1Response xmlns=\"https://www.vendor.example/UnlockCodeMobileService\">"
                        + "<GetActivationCode_N1Result>Invalid License Number</GetActivationCode_N1Result>"
                        + "</GetActivationCode_N1Response></soap:Body></soap:Envelope>");
                break;
            case VERSION:
                String versionType = new Gson().fromJson(body, JsonObject.class).get("VersionType").getAsString();
                JsonObject versions = new Gson().fromJson(Files.readString(new File("stubs/server/versions.json")
                        .toPath()), JsonObject.class).getAsJsonObject("versions");
                JsonObject answer = new JsonObject();
                answer.addProperty("Status", versions.has(versionType));
                answer.addProperty("Message", versions.has(versionType) ? "Success" : "No version found for " + versionType);
                if (versions.has(versionType)) {
                    answer.add("data", versions.get(versionType));
                }
                reply(exchange, 200, "application/json", answer.toString());
                break;
            case TOPUP:
                reply(exchange, 403, "application/json", "{\"Status\":\"false\",\"Message\":\"Invalid license key\"}");
                break;
            default:
                reply(exchange, 404, "text/plain", "Not found");
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers the CONNECT request, then pipes bytes both ways until either side closes. */
    private static void tunnel(Socket client, Socket server) throws IOException {
        InputStream in = client.getInputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            if (b < 0) {
                return;
            }
            matched = (b == "\r\n\r\n".charAt(matched)) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        daemon(() -> pipe(server.getInputStream(), client));
        pipe(in, server);
    }

    private static void pipe(InputStream from, Socket to) throws IOException {
        try {
            from.transferTo(to.getOutputStream());
        } finally {
            to.shutdownOutput();
        }
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ignored) {
                // A closed connection ends its thread.
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}

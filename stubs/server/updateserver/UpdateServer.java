/*
 * Stand-in for the message update server, which is not here. It packs a database as a zip holding
 * _data.db, signs the package with update_key.pem (whose public key is the one in
 * app.util.FileUtils), and serves <any path>_data.xyz.info ("md5|signature|timestamp") and
 * <any path>_data.xyz on a port of this machine. The app reaches it as an HTTP proxy, so its update
 * URL stays as written. From the project's folder:
 *   java stubs/server/updateserver/UpdateServer.java <database> [port] [timestamp]
 * then run the app or its tests with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {

    static final String keyFile = "stubs/server/updateserver/update_key.pem";

    /**
     * The info line served; a test may change it to serve a broken one.
     */
    public String info;
    /**
     * How many times the package itself was downloaded.
     */
    public int packageDownloads;

    private final byte[] packageBytes;
    private HttpServer server;

    public UpdateServer(File database, String timestamp) throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("_data.db"));
            zip.write(Files.readAllBytes(database.toPath()));
            zip.closeEntry();
        }
        packageBytes = zipped.toByteArray();

        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(packageBytes)) {
            md5.append(String.format("%02x", b));
        }
        String pem = new String(Files.readAllBytes(Paths.get(keyFile)), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem))));
        signer.update(packageBytes);
        info = md5 + "|" + Base64.getEncoder().encodeToString(signer.sign()) + "|" + timestamp;
    }

    /**
     * Serves on 127.0.0.1 at port (0 for any free one); returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.endsWith("_data.xyz.info")) {
            body = info.getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("_data.xyz")) {
            body = packageBytes;
            packageDownloads++;
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        System.out.println("UpdateServer: " + exchange.getRequestURI());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        String timestamp = args.length > 2 ? args[2] : new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        UpdateServer updateServer = new UpdateServer(new File(args[0]), timestamp);
        int port = updateServer.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + updateServer.info + " on 127.0.0.1:" + port);
    }
}

// Stand-in for the payment operator's site, served on this machine at the address the seed's Limits/url names
// (127.0.0.1:8765): /paytm/checksum answers a posted order with a CHECKSUMHASH computed from that order, and the
// image paths the seed names are served as placeholder pictures from stubs/resources/site. Started by the
// database replacement when it loads the seed.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class OperatorSite implements HttpHandler {

    private static boolean started;

    /** Starts the site once per process at the host and port of {@code checksumUrl}; one already listening there is kept. */
    public static synchronized void serve(String checksumUrl) {
        if (started) return;
        URI uri = URI.create(checksumUrl);
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            server.createContext("/", new OperatorSite());
            server.start();
        } catch (BindException alreadyServed) {
            // A site started earlier in this process (by another class loader) answers there.
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        started = true;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = path.equals("/paytm/checksum") ? checksum(read(exchange.getRequestBody())) : picture(path);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The order's form fields, sorted and joined, hashed with SHA-256: the same order always gets the same hash. */
    private static byte[] checksum(byte[] form) throws IOException {
        String[] fields = new String(form, "UTF-8").split("&");
        Arrays.sort(fields);
        StringBuilder order = new StringBuilder();
        for (String field : fields) order.append(URLDecoder.decode(field, "UTF-8")).append('|');
        try {
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(order.toString().getBytes("UTF-8"))) {
                hash.append(String.format("%02x", b));
            }
            return ("{\"CHECKSUMHASH\":\"" + hash + "\"}").getBytes("UTF-8");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] picture(String path) throws IOException {
        InputStream in = path.endsWith(".png") ? OperatorSite.class.getResourceAsStream("/site" + path) : null;
        return in == null ? null : read(in);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}

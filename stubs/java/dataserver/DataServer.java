/* Stand-in for the app's data server (stubs/, named in the README): serves a folder's files over
   HTTP on this machine's loopback, at the port that the app's strings name. The JSON files (the
   version and the catalogue) and the archives under data/ are sent with the app's Basic
   Authorization header, and without it are answered 401; the covers and audio are served to all.
   Start: java -cp target/classes dataserver.DataServer FOLDER [PORT] */
package dataserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DataServer {
    public static final int PORT = 8765;
    private final HttpServer server;

    public DataServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String root = folder.getCanonicalPath() + File.separator;
        server.createContext("/", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String path = exchange.getRequestURI().getPath();
            File file = new File(folder, path);
            boolean login = path.endsWith(".json") || path.startsWith("/data/");
            int status = login && (auth == null || !auth.startsWith("Basic ")) ? 401
                    : file.isFile() && file.getCanonicalPath().startsWith(root) ? 200 : 404;
            byte[] body = status == 200 ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new DataServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : PORT);
        System.out.println("Serving " + args[0] + " on http://127.0.0.1:" + (args.length > 1 ? args[1] : PORT));
    }
}

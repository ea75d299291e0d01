/*
 * Stand-in for the app's web server, which can't be had here: it serves the files of a folder.
 * "trace?key=K" answers the file trace/K, "traceLine?key=M" the file traceLine/M, any other path
 * the file at that path (repeated slashes count as one); a missing file is 404.
 * Run: java stubs/main/stubserver/TourServer.java FOLDER [PORT]   (port 8080 by default)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class TourServer {

    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The raw request target, so that a leading "//" is not taken for a host name.
                String target = exchange.getRequestURI().toString();
                String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
                String path = target.replaceAll("\\?.*", "").replaceAll("/+", "/");
                if ((path.equals("/trace") || path.equals("/traceLine")) && query.startsWith("key=")) {
                    path = path + "/" + query.substring(4);
                }
                File file = new File(folder, path);
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("TourServer serving " + args[0]);
    }
}

// Stand-in for the photo lab's server (it can't be had here), on 127.0.0.1. Every authorization code is
// unpaid ("Invalid Hash"), except a code that a test's own call registers with its photo; such a code
// answers once with the photo's address and orientation, then "Already Printed". Test and start classpath only.
package TorbeVik.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.eclipsesource.json.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInPhotoLabServer {
    private final HttpServer server;
    private final Map<String, byte[]> photos = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> orientations = new ConcurrentHashMap<String, String>();
    private final Set<String> spent = ConcurrentHashMap.newKeySet();

    public StandInPhotoLabServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/print/hash/", this::answerCode);
        server.createContext("/photos/", this::servePhoto);
        server.start();
    }

    /** The server's address, such as http://127.0.0.1:8765 */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A paid print: the code now answers once with this photo, to be printed "portrait" or "landscape". */
    public void register(String code, byte[] photo, String orientation) {
        photos.put(code, photo);
        orientations.put(code, orientation);
    }

    public void stop() {
        server.stop(0);
    }

    private void answerCode(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().substring("/print/hash/".length());
        JsonObject answer = new JsonObject();
        byte[] photo = photos.get(code);
        if (photo == null) {
            answer.add("success", 0).add("error", "Invalid Hash");
        } else if (!spent.add(code)) {
            answer.add("success", 0).add("error", "Already Printed");
        } else {
            answer.add("success", 1).add("photo_url", base() + "/photos/" + code).add("orientation", orientations.get(code));
        }
        System.out.println("Stand-in photo lab: " + code + " -> " + answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void servePhoto(HttpExchange exchange) throws IOException {
        byte[] photo = photos.get(exchange.getRequestURI().getPath().substring("/photos/".length()));
        send(exchange, photo == null ? 404 : 200, photo == null ? new byte[0] : photo);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInPhotoLabServer lab = new StandInPhotoLabServer(Integer.parseInt(args[0]));
        System.out.println("Stand-in photo lab server on " + lab.base());
    }
}

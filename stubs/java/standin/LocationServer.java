/*
 * Stand-in for the call location server (GET .../get_address_api.php?number=N). It listens on
 * loopback and answers from a data file of "number,latitude,longitude,created,address" lines, in
 * the JSON that LastCallInfoActivity.CallLocationTask parses; an unknown number gets success "0" and
 * a msg. Run: java -cp target/classes standin.LocationServer [port] [data file]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LocationServer {
    private final HttpServer mServer;
    private final Map<String, String[]> mPlaces = new HashMap<>();

    /** Starts serving the file's numbers on 127.0.0.1; port 0 takes a free one. */
    public LocationServer(int port, File dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split(",", 5);
            if (f.length == 5 && !line.startsWith("#")) {
                mPlaces.put(f[0], f);
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        mServer.start();
    }

    /** The base URL the app's location setting takes, ending in '/'. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String number = "";
        String query = exchange.getRequestURI().getRawQuery();
        if (exchange.getRequestURI().getPath().endsWith("get_address_api.php") && query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("number=")) {
                    number = URLDecoder.decode(pair.substring(7), "UTF-8");
                }
            }
        }
        String[] place = mPlaces.get(number);
        String entry = place == null
                ? entry("No location found for " + number, "0", "", "", "", "")
                : entry("Location found", "1", place[4], place[2], place[1], place[3]);
        byte[] body = ("{\"Android\":[" + entry + "]}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String entry(String msg, String success, String address, String longitude, String latitude, String created) {
        return "{\"msg\":" + quote(msg) + ",\"success\":" + quote(success) + ",\"address\":" + quote(address)
                + ",\"longitude\":" + quote(longitude) + ",\"latitude\":" + quote(latitude) + ",\"created\":" + quote(created) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/data/locations.txt");
        LocationServer server = new LocationServer(port, data);
        System.out.println("Location server at " + server.getBaseUrl() + "get_address_api.php?number=N");
    }
}

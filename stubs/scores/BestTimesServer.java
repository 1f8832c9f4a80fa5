/*
 * Stand-in for the game's best-times server (codeword-scores.example), which cannot be had here.
 * It keeps the entries in memory and answers as CodeWordGridView and ScoreBoard expect:
 *   GET /codeword/best_times.php?name=&difficulty=&puzzle=&time=&platform=  records an entry and
 *       answers that puzzle's entries;
 *   GET /codeword/return_best_times.php?puzzle=D_P  answers the entries of difficulty D, puzzle P.
 * An answer is comma-separated groups of name, time in seconds and platform. Requests are routed
 * on the path, since through a proxy the request line holds the whole URL.
 * Run on its own: java -cp target/classes scores.BestTimesServer PORT
 */
package scores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BestTimesServer {

    private final Map<String, List<String>> entriesByPuzzle = new HashMap<String, List<String>>();
    private final HttpServer server;

    /** Listens on 127.0.0.1 at the port, or at a free one for port 0. */
    public BestTimesServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String answer;
        int status = 200;
        if (path.equals("/codeword/best_times.php")) {
            String puzzle = query.get("difficulty") + "_" + query.get("puzzle");
            answer = record(puzzle, query.get("name") + "," + Integer.parseInt(query.get("time")) + "," + query.get("platform"));
        } else if (path.equals("/codeword/return_best_times.php")) {
            answer = entries(query.get("puzzle"));
        } else {
            answer = "";
            status = 404;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String record(String puzzle, String entry) {
        entriesByPuzzle.computeIfAbsent(puzzle, key -> new ArrayList<String>()).add(entry);
        return entries(puzzle);
    }

    private synchronized String entries(String puzzle) {
        return String.join(",", entriesByPuzzle.getOrDefault(puzzle, new ArrayList<String>()));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        new BestTimesServer(port);
        System.out.println("Best-times server stand-in on 127.0.0.1:" + port);
    }
}

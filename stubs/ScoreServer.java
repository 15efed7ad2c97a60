// A stand-in for the game's score server, which is not part of this project. It keeps accounts
// and uploads in memory and answers the game's SaveManager. Start: java stubs/ScoreServer.java <port>
//
// Request: POST <any path>?cmd=<command>[&slot=<n>]; body = fields, each a 2-byte big-endian length
// and the bytes (UTF-8). Answer: "OK" or "FAIL", a newline, then the message text.
//   10 new account: name, password (refuses a taken name)
//   12 log in:      name, password (refuses an unknown name or a wrong password)
//   11 upload:      name, password, average level, average result, correct, score, days,
//                   count of played games, then count pairs of game index and best level
// For tests: GET ?cmd=show&name=<name> answers "OK" and the last upload as key=value lines.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    static final String[] UPLOAD_KEYS = {"averageLevel", "averageResult", "correct", "score", "days", "played"};
    // The server's default executor handles one request at a time, so plain maps do.
    static final Map<String, String> passwords = new HashMap<>();
    static final Map<String, String> uploads = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("Score server stand-in listening on port " + args[0]);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(query(exchange.getRequestURI().getRawQuery()), fields(exchange));
        } catch (RuntimeException e) {
            answer = "FAIL\nBad request.";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String answer(Map<String, String> query, List<String> f) {
        String command = query.getOrDefault("cmd", "");
        if (command.equals("show")) {
            String upload = uploads.get(query.get("name"));
            return upload == null ? "FAIL\nNo upload." : "OK\n" + upload;
        }
        String name = f.get(0);
        String password = f.get(1);
        switch (command) {
            case "10":
                if (passwords.containsKey(name)) {
                    return "FAIL\nThis name is already taken.";
                }
                passwords.put(name, password);
                return "OK\nAccount created.";
            case "12":
                return password.equals(passwords.get(name)) ? "OK\nLogged in." : "FAIL\nWrong name or password.";
            case "11": {
                if (!password.equals(passwords.get(name))) {
                    return "FAIL\nWrong name or password.";
                }
                StringBuilder upload = new StringBuilder();
                for (int i = 0; i < UPLOAD_KEYS.length; i++) {
                    upload.append(UPLOAD_KEYS[i]).append('=').append(f.get(2 + i)).append('\n');
                }
                int count = Integer.parseInt(f.get(7));
                for (int i = 0; i < count; i++) {
                    upload.append("best.").append(f.get(8 + 2 * i)).append('=').append(f.get(9 + 2 * i)).append('\n');
                }
                uploads.put(name, upload.toString());
                return "OK\nRecords uploaded.";
            }
            default:
                return "FAIL\nUnknown command.";
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static List<String> fields(HttpExchange exchange) throws IOException {
        List<String> fields = new ArrayList<>();
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        for (int at = 0; at + 2 <= bytes.length; ) {
            int length = ((bytes[at] & 0xff) << 8) | (bytes[at + 1] & 0xff);
            fields.add(new String(bytes, at + 2, length, StandardCharsets.UTF_8));
            at += 2 + length;
        }
        return fields;
    }
}

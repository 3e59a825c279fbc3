package bank;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the bank's server: a JDK-only HTTP server on localhost that answers the app's requests
 * with JSON computed from them and from bank.properties beside this file.
 */
public class BankServer {
    public final Properties data = new Properties();
    private final Map<String, String> sessions = new HashMap<>();
    private final HttpServer server;
    private final MessageDigest sha256 = MessageDigest.getInstance("SHA-256");

    public BankServer(int port) throws Exception {
        data.load(new InputStreamReader(new FileInputStream("stubs/bank/bank.properties"), UTF_8));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&"))
            form.put(pair.split("=")[0], pair.substring(pair.indexOf('=') + 1));
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] reply = (path.equals("update") ? data.getProperty("update")
                : answer(path, form, exchange.getRequestHeaders().getFirst("Host"))).getBytes(UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private String answer(String path, Map<String, String> form, String host) {
        switch (path) {
            case "appinfo":
                return ok(String.format("\"version\":\"%s\",\"forceUpdate\":%s,\"website\":\"%s\",\"downloadUrl\":\"http://%s/update\"",
                        data.getProperty("version"), data.getProperty("forceUpdate"), data.getProperty("website"), host));
            case "releasenotes":
                return ok("\"notes\":" + data.getProperty("notes"));
            case "contacts":
                String contacts = data.getProperty("contacts." + form.get("branch") + "." + form.get("customer"));
                return contacts == null ? fail(-5, "مشتری یافت نشد") : ok("\"contacts\":" + contacts);
        }
        String userName = sessions.get(form.getOrDefault("session", ""));
        if (userName == null && (path.equals("session") || path.equals("permissions")))
            return fail(-4, "نشست معتبر نیست");
        String[] user = data.getProperty("user." + (userName != null ? userName : form.get("user")), "").split(",", 5);
        // the password token as the app computes it: SHA-256 of "userName:password", in hex
        String token = HexFormat.of().formatHex(sha256.digest((form.get("user") + ":" + user[0]).getBytes(UTF_8)));
        if (userName == null && (user.length < 5 || !token.equals(form.get("token"))))
            return fail(-2, "نام کاربری یا رمز عبور اشتباه است");
        switch (path) {
            case "authenticate":
            case "session":
                return ok("\"customerId\":" + user[1] + ",\"branchId\":" + user[2]);
            case "verify":
                return user[3].equals(form.get("code")) ? ok("") : fail(-3, "کد تایید اشتباه است");
            case "session/open":
                String id = UUID.randomUUID().toString();
                sessions.put(id, form.get("user"));
                return ok("\"sessionId\":" + quote(id));
            case "permissions":
                return ok("\"branch\":" + data.getProperty("branch." + user[2], "[]") + ",\"user\":" + user[4]);
        }
        return fail(-1, "درخواست نامعتبر");
    }

    private static String quote(String text) {
        return "\"" + text + "\"";
    }

    private static String ok(String data) {
        return "{\"success\":true,\"data\":{" + data + "}}";
    }

    private static String fail(int errorCode, String message) {
        return "{\"success\":false,\"errorCode\":" + errorCode + ",\"message\":" + quote(message) + "}";
    }
}

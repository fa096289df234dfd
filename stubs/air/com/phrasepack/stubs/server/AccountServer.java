/*
 * Stand-in for the app's sign-in and backup service (WebManager.HOST + WebManager.API): an in-memory
 * server on loopback (com.sun.net.httpserver), keeping accounts, signed-in device keys and one backup
 * zip per device. Replies are JSON; a failure has a non-200 code and {"error": "<code>"} with the codes
 * AccountActivity and WebManager map. No mail is sent and accounts are active at once.
 * Use: int port = AccountServer.start(0); WebManager.HOST = "http://127.0.0.1:" + port; ... stop().
 */
package air.com.phrasepack.stubs.server;

import air.com.phrasepack.utils.WebManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves account and backup requests from static maps. start binds a loopback HttpServer whose API
 * context routes each request to handle, which reads the whole body, lets answer pick a branch by
 * the path after WebManager.API, turns a JSONException into 400 with badRequest, and writes the
 * JSON reply. Sign-up and sign-in store a random UUID device key mapped to the email; the backup
 * calls need that key in the Authorization header and read device_id and content through form.
 * start, stop and handle synchronize on the class, so requests are handled one at a time and stop
 * empties the maps.
 */
public class AccountServer {

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private static HttpServer server;
    /** email -> {name, password} */
    private static final Map<String, String[]> accounts = new HashMap<>();
    /** device key -> email */
    private static final Map<String, String> keys = new HashMap<>();
    /** device id -> backup zip */
    private static final Map<String, byte[]> backups = new HashMap<>();

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(WebManager.API, AccountServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops the server and forgets every account, key and backup. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        accounts.clear();
        keys.clear();
        backups.clear();
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring(WebManager.API.length());
        byte[] body = ex.getRequestBody().readAllBytes();
        JSONObject out = new JSONObject();
        int code;
        try {
            code = answer(op, ex, body, out);
        } catch (JSONException e) {
            code = 400;
            put(out, "error", "badRequest");
        }
        byte[] reply = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    private static int answer(String op, HttpExchange ex, byte[] body, JSONObject out) throws JSONException {
        switch (op) {
            case "account/signup": {
                JSONObject user = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("user");
                String name = user.getString("name"), email = user.getString("email"), password = user.getString("password");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(out, 422, "emailSyntaxWrong");
                if (name.length() > 30) return fail(out, 422, "nameInvalid");
                if (password.length() < 6) return fail(out, 422, "passwordInvalid");
                if (accounts.containsKey(email)) return fail(out, 409, "emailAlreadyExists");
                accounts.put(email, new String[]{name, password});
                return signedIn(out, email);
            }
            case "account/signin": {
                JSONObject user = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("user");
                String[] account = accounts.get(user.getString("email"));
                if (account == null) return fail(out, 404, "emailNotFound");
                if (!account[1].equals(user.getString("password"))) return fail(out, 401, "wrongPassword");
                return signedIn(out, user.getString("email"));
            }
            case "account/forgot": {
                String email = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("email");
                return accounts.containsKey(email) ? 200 : fail(out, 404, "emailNotFound");
            }
            case "account/signout":
                keys.remove(new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("device_id"));
                return 200;
            case "backup/store": {
                if (!authorized(ex)) return fail(out, 401, "notAuthorized");
                Map<String, byte[]> form = form(ex, body);
                if (form.get("content") == null) return fail(out, 500, "writeError");
                backups.put(text(form.get("device_id")), form.get("content"));
                return 200;
            }
            case "backup/restore": {
                if (!authorized(ex)) return fail(out, 401, "notAuthorized");
                byte[] zip = backups.get(text(form(ex, body).get("device_id")));
                if (zip == null) return fail(out, 404, "noSuchBackup");
                out.put("content", Base64.getEncoder().encodeToString(zip));
                return 200;
            }
            default:
                return fail(out, 404, "notFound");
        }
    }

    private static int signedIn(JSONObject out, String email) throws JSONException {
        String key = UUID.randomUUID().toString();
        keys.put(key, email);
        out.put("device_key", key);
        return 200;
    }

    private static int fail(JSONObject out, int code, String error) {
        put(out, "error", error);
        return code;
    }

    private static void put(JSONObject out, String name, String value) {
        try {
            out.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app sends "Authorization: Token token=<device key>". */
    private static boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Token token=") && keys.containsKey(auth.substring(12));
    }

    private static String text(byte[] value) {
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    /** Fields of a form-urlencoded or multipart/form-data body. */
    private static Map<String, byte[]> form(HttpExchange ex, byte[] body) {
        Map<String, byte[]> fields = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
                if (name.find()) {
                    fields.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }
}

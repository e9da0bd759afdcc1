/*
 * Stands in for the app's API server, which can't be had: a small in-memory HTTP server on the
 * JDK's com.sun.net.httpserver. POST /vb takes one JSON command, named by its "cmd", and answers
 * with JSON; POST /vb/upload (or any multipart POST) takes an upload: files, and optionally the
 * JSON command they belong to; GET /vb/media/<id> serves what was uploaded; GET /vb/terms, /vb/privacy and /vb/about
 * are plain pages. Each area of the app registers its commands, and any pages of its own, from its
 * own file (SignInApi, ...).
 */
package com.welravo.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    /** One command's work: takes the call, returns the reply's fields ("status" is added). */
    public interface Command {
        JsonObject run(Call call) throws Failure;
    }

    /** A refused command: the reply's "error_reason" (a machine word) and "message" (for the user). */
    public static class Failure extends Exception {
        public final String reason;

        public Failure(String reason, String message) {
            super(message);
            this.reason = reason;
        }
    }

    /** A command as it came in: its JSON body and the server's base URL as the client reached it. */
    public class Call {
        public final JsonObject body;
        public final String base;

        Call(JsonObject body, String base) {
            this.body = body;
            this.base = base;
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public String need(String key) throws Failure {
            String value = str(key);
            if (value == null || value.trim().isEmpty()) {
                throw new Failure("missing_field", "Missing " + key + ".");
            }
            return value.trim();
        }

        /** The signed-in account that the body's "session_id" and "user_id" name. */
        public Store.Account user() throws Failure {
            Store.Account account = store.sessionAccount(str("session_id"));
            if (account == null || (str("user_id") != null && !str("user_id").equals(String.valueOf(account.id)))) {
                throw new Failure("session_expired", "Your session has expired. Please sign in again.");
            }
            return account;
        }

        public String mediaUrl(String mediaId) {
            return base + "/media/" + mediaId;
        }
    }

    public final Store store = new Store();
    private final Map<String, Command> commands = new HashMap<>();
    /** Adds fields to a profile reply (counts, follow status) for the areas that keep them. */
    public final List<ProfileField> profileFields = new ArrayList<>();
    private HttpServer http;

    public interface ProfileField {
        void add(Store.Account viewer, Store.Account of, JsonObject profile);
    }

    public ApiServer() {
        new SignInApi(this);
        new FeedApi(this);
        new PeopleApi(this);
        new CommentsApi(this);
        new SettingsApi(this); // after PeopleApi: it adds the push settings to its followings
        new PostApi(this);
        new ProfileApi(this);
    }

    public void register(String cmd, Command command) {
        commands.put(cmd, command);
    }

    /** The command registered under the name, or null. */
    public Command command(String cmd) {
        return commands.get(cmd);
    }

    /** A page an area serves on GET under /vb: its text, made from the query's parameters. */
    public interface Page {
        String text(Map<String, String> query) throws Failure;
    }

    private final Map<String, Page> areaPages = new HashMap<>();

    public void registerPage(String path, Page page) {
        areaPages.put(path, page);
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/vb", this::handle);
        http.setExecutor(Executors.newSingleThreadExecutor());
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at http://127.0.0.1:" + server.getPort() + "/vb");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/vb";
            byte[] in = ex.getRequestBody().readAllBytes();
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path.substring(3));
            } else if (path.equals("/vb/upload") || String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"))
                    .startsWith("multipart/")) {
                reply(ex, upload(new String(in, StandardCharsets.ISO_8859_1),
                        ex.getRequestHeaders().getFirst("Content-Type"), base));
            } else if (path.equals("/vb")) {
                JsonElement body;
                try {
                    body = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    body = null;
                }
                if (body == null || !body.isJsonObject()) {
                    send(ex, 400, "text/plain", "not a JSON object".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, run(new Call(body.getAsJsonObject(), base)));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Runs a command; a refusal becomes an error reply. */
    public JsonObject run(Call call) {
        JsonObject reply;
        try {
            Command command = commands.get(call.str("cmd"));
            if (command == null) {
                throw new Failure("unknown_command", "Unknown command " + call.str("cmd") + ".");
            }
            reply = command.run(call);
            if (!reply.has("status")) { // a follow reply's "status" is the follow status
                reply.addProperty("status", "ok");
            }
        } catch (Failure f) {
            reply = new JsonObject();
            reply.addProperty("status", "error");
            reply.addProperty("error_reason", f.reason);
            reply.addProperty("message", f.getMessage());
        }
        System.out.println(call.str("cmd") + " -> " + reply);
        return reply;
    }

    private void get(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/media/")) {
            Store.Media media = store.media(path.substring(7));
            if (media == null) {
                send(ex, 404, "text/plain", "no such media".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, media.contentType, media.data);
            }
            return;
        }
        if (areaPages.containsKey(path)) {
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String text;
            int code = 200;
            try {
                text = areaPages.get(path).text(query);
            } catch (Failure f) {
                text = f.getMessage();
                code = 403;
            }
            send(ex, code, "text/html; charset=utf-8", ("<html><body><p>" + text + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> pages = Map.of("/terms", "Terms of use", "/privacy", "Privacy policy", "/about", "About this app");
        String title = pages.get(path);
        if (title == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>A stand-in page: the service's own page can't be had here.</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static final Pattern DISPOSITION = Pattern.compile("name=\"([^\"]*)\"(?:; *filename=\"([^\"]*)\")?");

    /**
     * Keeps each file part as media. With a part holding a JSON command, that command runs with
     * "media_id" and "media_url" (of the first file) added and its reply is the answer; else the
     * answer names the stored media. The body is read as ISO-8859-1 so that bytes pass unchanged.
     */
    private JsonObject upload(String body, String contentType, String base) {
        JsonObject command = new JsonObject();
        JsonObject stored = new JsonObject();
        String boundary = contentType == null ? null : contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : body.split("--" + Pattern.quote(boundary == null ? "\u0000" : boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            Matcher m = DISPOSITION.matcher(headers);
            if (!m.find()) {
                continue;
            }
            if (m.group(2) != null) {
                Matcher type = Pattern.compile("(?i)content-type: *(\\S+)").matcher(headers);
                String id = store.putMedia(type.find() ? type.group(1) : "application/octet-stream",
                        content.getBytes(StandardCharsets.ISO_8859_1));
                stored.addProperty(m.group(1) + "_url", base + "/media/" + id); // each file by its part's name
                if (!stored.has("media_id")) {
                    stored.addProperty("media_id", id);
                    stored.addProperty("media_url", base + "/media/" + id);
                }
            } else {
                String text = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                try {
                    JsonElement json = JsonParser.parseString(text);
                    if (json.isJsonObject() && json.getAsJsonObject().has("cmd")) {
                        json.getAsJsonObject().entrySet().forEach(e -> command.add(e.getKey(), e.getValue()));
                        continue;
                    }
                } catch (RuntimeException notJson) {
                    // a plain field
                }
                command.addProperty(m.group(1), text);
            }
        }
        if (!command.has("cmd")) {
            stored.addProperty("status", stored.has("media_id") ? "ok" : "error");
            if (!stored.has("media_id")) {
                stored.addProperty("error_reason", "no_file");
                stored.addProperty("message", "No file was uploaded.");
            }
            return stored;
        }
        stored.entrySet().forEach(e -> command.add(e.getKey(), e.getValue()));
        return run(new Call(command, base));
    }

    private static void reply(HttpExchange ex, JsonObject reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}

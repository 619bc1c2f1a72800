/*
 * Stand-in for the app's REST API server (HttpUrl.Host), which cannot be had here. Everything is
 * kept in memory: accounts, tokens, each user's records, uploaded files and SMS codes. No SMS is
 * sent (the code comes back in the reply) and no payment is taken (the shop pages are plain HTML).
 * Health-club articles and their pictures are read from stubs/server/cms/, the shop pages from
 * stubs/server/shop/ (paths relative to the project root, where surefire and exec:java run).
 *
 * Start:    mvn -q test-compile exec:java -Dexec.mainClass=apiserver.ApiServer -Dexec.classpathScope=test [-Dexec.args=8080]
 * In tests: ApiServer server = ApiServer.start(0); ... "http://127.0.0.1:" + server.port() ...; server.stop();
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final File DATA = new File("stubs/server");
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Record types: address under /api/v1/, the server id key, the list key of the sync reply (null: no sync). */
    private static final String[][] TYPES = {
            {"measure/bloodpressure", "bpid", "bloodpressureList"},
            {"measure/bloodsugar", "bsid", "bloodsugarList"},
            {"measure/bloodfat", "bfid", "bloodfatList"},
            {"measure/bodyfigure", "bdid", "bodyfigureList"},
            {"medicalHistory", "medicalHistoryID", "items"},
            {"medicalHistorySymptom", "medicalHistorySymptomID", "items"},
            {"familialDiseaseHistory", "familialDiseaseHistoryID", "items"},
            {"inheritableDeseaseHistory", "inheritableDeseaseHistoryID", "items"},
            {"medicinePlan", "medicinePlanID", "items"},
            {"measure/deepuredosage", "ddid", null},
    };

    private static class Account {
        String password;
        JsonObject profile = new JsonObject();
        /** type address -> server id -> record */
        Map<String, Map<Long, JsonObject>> records = new HashMap<>();
    }

    private static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonArray articles;
    // all state below is guarded by this
    private final Map<String, Account> accounts = new HashMap<>();   // by phone
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String[]> smsSessions = new HashMap<>(); // sessionID -> {phone, code} once sent
    private long lastId;
    private long lastChange;

    private ApiServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(DATA, "cms/articles.json").toPath()),
                StandardCharsets.UTF_8)) {
            articles = GSON.fromJson(in, JsonArray.class);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one (see port()). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at http://127.0.0.1:" + server.port()
                + "  (app: -Dhealthrecord.api.host=http://127.0.0.1:" + server.port() + ")");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                        query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), body);
            }
        } catch (RuntimeException e) { // unreadable JSON, a number that is not one, a missing key
            reply = error(400, "bad request: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, String> query, Headers headers, byte[] body) {
        boolean get = method.equals("GET"), post = method.equals("POST"), put = method.equals("PUT");
        // public endpoints
        if (post && path.equals("/oauth2/token")) {
            return login(query(new String(body, StandardCharsets.UTF_8)));
        }
        if (post && path.equals("/api/v1/user")) {
            return register(json(body));
        }
        if (get && path.equals("/api/v1/untility/sms/sessionID")) {
            String sessionID = randomHex();
            smsSessions.put(sessionID, null);
            return ok(obj("sessionID", sessionID));
        }
        if (post && path.equals("/api/v1/untility/sms")) {
            return sendSmsCode(json(body));
        }
        if (put && path.equals("/api/v1/user/pwd")) {
            return forgetPassword(json(body));
        }
        if (get && path.startsWith("/api/v1/cms/")) {
            return cms(path.substring("/api/v1/cms/".length()), query);
        }
        if (get && path.matches("/shop/[a-z_]+\\.html")) {
            return page(new File(DATA, path.substring(1)));
        }

        // everything else belongs to the token's owner
        String auth = headers.getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim()
                : path.startsWith("/api/v1/file/") ? query.get("access_token") : null;
        Account user = token == null ? null : tokens.get(token);
        if (user == null) {
            return error(401, "missing or unknown token");
        }
        if (path.equals("/api/v1/user") && (get || put)) {
            if (put) {
                user.profile = json(body);
            }
            return ok(user.profile);
        }
        if (put && path.equals("/api/v1/user/resetpwd")) {
            JsonObject req = json(body);
            if (!user.password.equals(string(req, "password")) || string(req, "newPassword") == null) {
                return error(403, "wrong password");
            }
            user.password = string(req, "newPassword");
            return ok(new JsonObject());
        }
        if (post && path.equals("/api/v1/file")) {
            byte[] file = filePart(headers.getFirst("Content-Type"), body);
            if (file == null) {
                return error(400, "no multipart part named \"file\"");
            }
            String id = randomHex();
            files.put(id, file);
            return ok(obj("id", id));
        }
        if (get && path.startsWith("/api/v1/file/")) {
            byte[] file = files.get(path.substring("/api/v1/file/".length()));
            return file == null ? error(404, "no such file") : new Reply(200, "image/png", file);
        }
        if (get && path.equals("/api/v1/measure/deepuredosage/getTodyDeepuredosage")) {
            return ok(todaysDosage(user));
        }
        for (String[] type : TYPES) {
            String address = "/api/v1/" + type[0];
            if ((post || put) && path.equals(address)) {
                return save(user, type, post, json(body));
            }
            if (get && type[2] != null && path.equals(address + "/items")) {
                return sync(user, type, query.get("lastSentTime"));
            }
        }
        return error(404, "no such endpoint: " + method + " " + path);
    }

    // ---- accounts

    private Reply register(JsonObject req) {
        String phone = string(req, "phone"), password = string(req, "password");
        if (phone == null || phone.isEmpty() || password == null) {
            return error(400, "phone and password are required");
        }
        if (accounts.containsKey(phone)) {
            return error(409, "phone already registered");
        }
        Account account = new Account();
        account.password = password;
        accounts.put(phone, account);
        return ok(new JsonObject());
    }

    private Reply login(Map<String, String> form) {
        if (!"password".equals(form.get("grant_type"))) {
            return error(400, "unsupported grant_type");
        }
        Account account = accounts.get(form.get("username"));
        if (account == null || !account.password.equals(form.get("password"))) {
            return error(401, "bad username or password");
        }
        String token = randomHex();
        tokens.put(token, account);
        return ok(obj("accessToken", token));
    }

    private Reply sendSmsCode(JsonObject req) {
        String sessionID = string(req, "sessionID"), phone = string(req, "phone");
        if (!smsSessions.containsKey(sessionID) || phone == null) {
            return error(400, "unknown sessionID or no phone");
        }
        int code = 100000 + RANDOM.nextInt(900000);
        smsSessions.put(sessionID, new String[] {phone, String.valueOf(code)});
        JsonObject reply = obj("sessionID", sessionID);
        reply.addProperty("code", code);
        return ok(reply);
    }

    private Reply forgetPassword(JsonObject req) {
        String[] sent = smsSessions.get(string(req, "sessionID"));
        String phone = string(req, "phone"), password = string(req, "password");
        if (sent == null || !sent[0].equals(phone) || !sent[1].equals(string(req, "code")) || password == null) {
            return error(403, "code does not match the one sent for this session and phone");
        }
        Account account = accounts.get(phone);
        if (account == null) {
            return error(404, "phone not registered");
        }
        account.password = password;
        smsSessions.remove(string(req, "sessionID"));
        return ok(new JsonObject());
    }

    // ---- records

    /** Change times: epoch ms, strictly increasing, so "changed after lastSentTime" never misses a change. */
    private long changeTime() {
        lastChange = Math.max(System.currentTimeMillis(), lastChange + 1);
        return lastChange;
    }

    private Reply save(Account user, String[] type, boolean create, JsonObject record) {
        Map<Long, JsonObject> records = user.records.computeIfAbsent(type[0], k -> new HashMap<>());
        long id;
        JsonElement status;
        if (create) {
            id = ++lastId;
            status = GSON.toJsonTree(0);
        } else {
            JsonElement idKey = record.get(type[1]);
            JsonObject old = idKey == null || idKey.isJsonNull() ? null : records.get(idKey.getAsLong());
            if (old == null) {
                return error(404, "no " + type[1] + " " + idKey + " for this user");
            }
            id = idKey.getAsLong();
            status = old.get("status");
        }
        record.remove("id"); // the client's local row id
        record.addProperty(type[1], id);
        record.add("status", status);
        record.addProperty("updateTime", changeTime());
        records.put(id, record);
        return ok(record);
    }

    private Reply sync(Account user, String[] type, String lastSentTime) {
        long since = lastSentTime == null || lastSentTime.isEmpty() ? 0 : Long.parseLong(lastSentTime);
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject record : user.records.getOrDefault(type[0], new HashMap<>()).values()) {
            if (record.get("updateTime").getAsLong() > since) {
                changed.add(record);
            }
        }
        changed.sort((a, b) -> Long.compare(a.get("updateTime").getAsLong(), b.get("updateTime").getAsLong()));
        JsonObject reply = new JsonObject();
        reply.addProperty("lastSentTime", changeTime());
        reply.add(type[2], GSON.toJsonTree(changed));
        return ok(reply);
    }

    /** The user's latest dosage record taken today (server's time zone), or {} when there is none. */
    private JsonObject todaysDosage(Account user) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        long end = day.getTimeInMillis();
        JsonObject found = new JsonObject();
        long foundTime = Long.MIN_VALUE;
        for (JsonObject record : user.records.getOrDefault("measure/deepuredosage", new HashMap<>()).values()) {
            JsonElement taken = record.get("takeTime");
            if (taken == null || taken.isJsonNull() || record.get("status").getAsInt() == 1) {
                continue;
            }
            long t = taken.getAsLong();
            if (t >= start && t < end && t >= foundTime) {
                found = record;
                foundTime = t;
            }
        }
        return found;
    }

    // ---- health club

    private Reply cms(String rest, Map<String, String> query) {
        if (rest.equals("items")) {
            String author = query.get("author");
            int pageIndex = Integer.parseInt(query.getOrDefault("pageIndex", "1"));
            int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "20"));
            List<JsonObject> matching = new ArrayList<>();
            for (JsonElement e : articles) {
                JsonObject a = e.getAsJsonObject();
                if (author == null || author.isEmpty() || author.equals(string(a, "author"))) {
                    matching.add(a);
                }
            }
            matching.sort((a, b) -> Long.compare(b.get("updateTime").getAsLong(), a.get("updateTime").getAsLong()));
            JsonArray items = new JsonArray();
            for (int i = Math.max(0, (pageIndex - 1) * pageSize); i < matching.size() && i < pageIndex * pageSize; i++) {
                JsonObject item = new JsonObject();
                for (String key : new String[] {"title", "updateTime", "media_id"}) {
                    item.add(key, matching.get(i).get(key));
                }
                items.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.add("items", items);
            return ok(reply);
        }
        boolean image = rest.startsWith("img/");
        JsonObject article = article(image ? rest.substring(4) : rest);
        if (article == null) {
            return error(404, "no such article");
        }
        if (image) {
            return file("image/png", new File(DATA, "cms/" + string(article, "media_id") + ".png"));
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>")
                .append(escape(string(article, "title"))).append("</title></head>\n<body>\n<h1>")
                .append(escape(string(article, "title"))).append("</h1>\n<p><small>")
                .append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(article.get("updateTime").getAsLong())))
                .append("</small></p>\n<img src=\"img/").append(string(article, "media_id"))
                .append("\" style=\"width:100%\">\n");
        for (String paragraph : string(article, "body").split("\n")) {
            html.append("<p>").append(escape(paragraph)).append("</p>\n");
        }
        html.append("</body></html>\n");
        return new Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject article(String mediaId) {
        for (JsonElement e : articles) {
            if (mediaId.equals(string(e.getAsJsonObject(), "media_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- helpers

    private static Reply page(File file) {
        return file("text/html; charset=utf-8", file);
    }

    private static Reply file(String contentType, File file) {
        try {
            return new Reply(200, contentType, Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return error(404, "not found: " + file);
        }
    }

    private static Reply ok(JsonObject json) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        return new Reply(status, "application/json; charset=utf-8",
                GSON.toJson(obj("error", message)).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject json(byte[] body) {
        JsonObject o = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        if (o == null) {
            throw new IllegalArgumentException("empty body");
        }
        return o;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** 32 hex characters: opaque, URL- and file-name-safe, never part of another id. */
    private static String randomHex() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** Parses a query string or a form body (a=b&c=d, URL-encoded). */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    /** The content of the multipart/form-data part named "file", or null. */
    private static byte[] filePart(String contentType, byte[] body) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            return null;
        }
        byte[] dashBoundary = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // --boundary CRLF headers CRLF CRLF content CRLF --boundary ... CRLF --boundary--
        for (int at = indexOf(body, dashBoundary, 0); at >= 0; ) {
            int headStart = at + dashBoundary.length + 2;
            int contentStart = indexOf(body, headEnd, headStart);
            int next = contentStart < 0 ? -1 : indexOf(body, delimiter, contentStart + 4);
            if (next < 0) {
                return null;
            }
            String head = new String(body, headStart, contentStart - headStart, StandardCharsets.ISO_8859_1);
            if (Pattern.compile("(?i)content-disposition:[^\r\n]*[;\\s]name=\"file\"").matcher(head).find()) {
                return Arrays.copyOfRange(body, contentStart + 4, next);
            }
            at = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

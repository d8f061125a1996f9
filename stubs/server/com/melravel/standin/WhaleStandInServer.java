// Stand-in for the app's "Whale" server and the other hosts the app calls (SERVER.md §3 and §7), for tests
// and runs on this machine only; it is not the real service. A small in-memory HTTP server (the JDK's
// com.sun.net.httpserver) on 127.0.0.1 that does the work the app's code relies on: a plain sign-in with
// the one user it was started with, tokens and their renewal, logout, the push address, per-owner
// activities, sortable items and file records with server-assigned revisions, files kept by SHA-1, support
// persons (roles-to), base-data templates, the monitor check, a voices index with its files, a log upload
// and a connectivity check. Its licence endpoint always refuses: it answers that the user has no licence.
// Start (port 0 = a free one), after mvn -q test-compile: mvn -q exec:java -Dexec.classpathScope=test
//   -Dexec.mainClass=com.melravel.standin.WhaleStandInServer -Dexec.args="<port> <user> <password> [voices folder]"
package com.melravel.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WhaleStandInServer {
    public static final long OWNER_ID = 42L;
    public static final String ACTIVITIES = "activities";
    public static final String SORTABLE_ITEMS = "sortableitems";
    public static final String STORAGE = "storage";
    private static final String[] COLLECTIONS = {ACTIVITIES, SORTABLE_ITEMS, STORAGE};
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern DATA = Pattern.compile("/api/v[13]/data/(\\d+)/(activities|sortableitems|storage/items)");
    private static final Pattern STORAGE_PATH = Pattern.compile("/api/v1/data/(\\d+)/storage/(items/latest-revision|files/exist|files|items/\\d+|file/id/[^/]+|file/[^/]+)");
    private static final Pattern ENTITY = Pattern.compile("/api/v1/entity/(\\d+)/(roles-to|apply-base-data/.+)");

    private final String mUser;
    private final String mPassword;
    private HttpServer mServer;
    private final Map<Long, Long> mRevisions = new HashMap<>();
    /** Records by "owner/collection", then by id. */
    private final Map<String, Map<String, ObjectNode>> mItems = new HashMap<>();
    /** File contents by "owner/sha1". */
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<Long, JsonNode> mRolesTo = new HashMap<>();
    private final List<ObjectNode> mTemplates = new ArrayList<>();
    private final Set<String> mRevokedTokens = new HashSet<>();
    private final Set<String> mUsedRenewTokens = new HashSet<>();
    private final List<String> mRequests = new ArrayList<>();
    private final Map<String, ArrayNode> mVoiceIndex = new HashMap<>();
    private final Map<String, byte[]> mVoiceFiles = new HashMap<>();
    private final List<byte[]> mLogUploads = new ArrayList<>();
    private String mPushAddress;

    public WhaleStandInServer(String user, String password) {
        mUser = user;
        mPassword = password;
        reset();
    }

    /** Starts on the given port of 127.0.0.1 (0 = a free one). */
    public WhaleStandInServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "whale-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The root URL, without a trailing slash, to store as the app's whale_server_base. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Forgets all data, tokens, requests, voices and uploads; the base-data templates are the defaults again. */
    public synchronized void reset() {
        mRevisions.clear();
        mItems.clear();
        mFiles.clear();
        mRolesTo.clear();
        mRevokedTokens.clear();
        mUsedRenewTokens.clear();
        mRequests.clear();
        mVoiceIndex.clear();
        mVoiceFiles.clear();
        mLogUploads.clear();
        mPushAddress = null;
        mTemplates.clear();
        for (String language : new String[]{"en", "sv"}) {
            ObjectNode template = JSON.createObjectNode().put("id", language + "-memoplanner-1")
                    .put("name", "memoplanner standard").put("language", language);
            template.putObject("items").putArray(SORTABLE_ITEMS).addObject().put("type", "note").put("group", false)
                    .put("sortOrder", "O").put("visible", true).put("deleted", false)
                    .put("data", "{\"name\":\"Welcome\",\"text\":\"\"}");
            mTemplates.add(template);
        }
    }

    /** Stores a record as another client would have posted it; returns its new revision. */
    public synchronized long putItem(String collection, long owner, String json) throws IOException {
        ObjectNode item = (ObjectNode) JSON.readTree(json);
        long revision = nextRevision(owner);
        items(owner, collection).put(item.path("id").asText(), item.put("revision", revision).put("owner", owner));
        return revision;
    }

    /** Stores a file and its record as another client would have uploaded them; returns the SHA-1. */
    public synchronized String putFile(long owner, String id, String path, String contentType, byte[] bytes) throws IOException {
        String sha1 = hex("SHA-1", bytes);
        mFiles.put(owner + "/" + sha1, bytes);
        putItem(STORAGE, owner, JSON.createObjectNode().put("id", id).put("deleted", false).put("sha1Hex", sha1)
                .put("md5Hex", hex("MD5", bytes)).put("contentType", contentType).put("path", path)
                .put("size", bytes.length).put("revisionTime", System.currentTimeMillis()).toString());
        return sha1;
    }

    public synchronized List<JsonNode> getItems(String collection, long owner) {
        return new ArrayList<>(items(owner, collection).values());
    }

    public synchronized byte[] getFile(long owner, String sha1) {
        return mFiles.get(owner + "/" + sha1);
    }

    /** Makes a token invalid, as when it has expired: requests and renewals with it get a 401. */
    public synchronized void revokeToken(String token) {
        mRevokedTokens.add(token);
    }

    /** The roles-to answer for an owner (SERVER.md §3.6), e.g. [{"role":{"id":6},"entity":{"id":7,"name":"Eva"}}]. */
    public synchronized void setRolesTo(long owner, String json) throws IOException {
        mRolesTo.put(owner, JSON.readTree(json));
    }

    /** Each request seen, as "METHOD /path". */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(mRequests);
    }

    /** The push address last given at login or by PUT address. */
    public synchronized String getPushAddress() {
        return mPushAddress;
    }

    /** Adds a file of a voice (type 1) or setup (type 0) package to the index of a language. */
    public synchronized void addVoiceFile(String lang, String name, int type, String localPath, byte[] bytes) {
        ArrayNode index = mVoiceIndex.computeIfAbsent(lang, l -> JSON.createArrayNode());
        ObjectNode entry = null;
        for (JsonNode candidate : index) {
            if (candidate.path("name").asText().equals(name)) {
                entry = (ObjectNode) candidate;
            }
        }
        if (entry == null) {
            entry = index.addObject().put("name", name).put("type", type).put("lang", lang);
            entry.putArray("files");
        }
        String filePath = "/systemfiles2/files/" + lang + localPath;
        mVoiceFiles.put(filePath, bytes);
        ((ArrayNode) entry.get("files")).addObject().put("downloadUrl", getUrl() + filePath)
                .put("localPath", localPath).put("size", bytes.length).put("md5", hex("MD5", bytes));
    }

    /** The zip files posted as "ufile" to the log upload, oldest first. */
    public synchronized List<byte[]> getLogUploads() {
        return new ArrayList<>(mLogUploads);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Reply reply;
        try {
            synchronized (this) {
                mRequests.add(method + " " + path);
                reply = route(exchange, method, path, query(exchange.getRequestURI().getRawQuery()), body);
            }
        } catch (Exception e) {
            reply = error(500, e.toString());
        }
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        if (reply.mBody == null) {
            exchange.sendResponseHeaders(reply.mStatus, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", reply.mType);
            exchange.sendResponseHeaders(reply.mStatus, reply.mBody.length);
            exchange.getResponseBody().write(reply.mBody);
        }
        exchange.close();
    }

    private Reply route(HttpExchange exchange, String method, String path, Map<String, String> query, byte[] body) throws Exception {
        if (path.equals("/open/v1/monitor/basic")) {
            return new Reply(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/generate_204")) {
            // The app counts only an empty 204 that says so (Content-Length: 0) as internet access.
            exchange.getResponseHeaders().set("Content-Length", "0");
            return new Reply(204, null, null);
        } else if (method.equals("POST") && path.endsWith("/push-upload.php")) {
            byte[] zip = multipart(exchange, body).get("ufile");
            if (zip == null) {
                return error(400, "no ufile");
            }
            mLogUploads.add(zip);
            return json(200, JSON.createObjectNode().put("status", 200));
        } else if (method.equals("GET") && path.startsWith("/systemfiles2/files/")) {
            byte[] file = mVoiceFiles.get(path);
            return file == null ? error(404, "no such file") : new Reply(200, "application/octet-stream", file);
        } else if (method.equals("GET") && path.matches("/systemfiles2/[^/]+/?")) {
            return json(200, mVoiceIndex.getOrDefault(path.split("/")[2], JSON.createArrayNode()));
        } else if (method.equals("POST") && path.equals("/open/v1/token/renew")) {
            String renewToken = JSON.readTree(body).path("renewToken").asText("");
            if (renewToken.isEmpty() || mRevokedTokens.contains(renewToken) || !mUsedRenewTokens.add(renewToken)) {
                return error(401, "Invalid renew token");
            }
            return json(200, newTokens());
        } else if (method.equals("POST") && path.equals("/api/v1/auth/client/me")) {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            String credentials = authorization.startsWith("Basic ")
                    ? new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8) : "";
            if (!credentials.equals(mUser + ":" + mPassword)) {
                return error(401, "Bad credentials");
            }
            mPushAddress = JSON.readTree(body).path("address").asText(null);
            return json(200, newTokens());
        }
        String token = exchange.getRequestHeaders().getFirst("X-Auth-Token");
        if (token == null || token.isEmpty() || mRevokedTokens.contains(token)) {
            return error(401, "Invalid token");
        }
        Matcher data = DATA.matcher(path);
        Matcher storage = STORAGE_PATH.matcher(path);
        Matcher entity = ENTITY.matcher(path);
        if (method.equals("DELETE") && path.equals("/api/v1/auth/client")) {
            mRevokedTokens.add(token);
            return new Reply(204, null, null);
        } else if (method.equals("PUT") && path.equals("/api/v1/auth/client/address")) {
            mPushAddress = JSON.readTree(body).path("address").asText(null);
            return new Reply(204, null, null);
        } else if (method.equals("GET") && path.equals("/api/v1/license/portal/me")) {
            return json(200, JSON.createArrayNode());
        } else if (method.equals("GET") && path.equals("/api/v1/entity/me")) {
            ObjectNode me = JSON.createObjectNode();
            me.putObject("me").put("id", OWNER_ID).put("username", mUser).put("name", mUser).put("type", "user");
            me.putArray("rolesItem");
            me.putArray("parents");
            return json(200, me);
        } else if (method.equals("GET") && path.equals("/api/v1/base-data")) {
            ArrayNode templates = JSON.createArrayNode();
            for (ObjectNode template : mTemplates) {
                templates.add(template.deepCopy().without("items"));
            }
            return json(200, templates);
        } else if (entity.matches()) {
            long owner = Long.parseLong(entity.group(1));
            if (method.equals("GET") && entity.group(2).equals("roles-to")) {
                return json(200, mRolesTo.getOrDefault(owner, JSON.createArrayNode()));
            } else if (method.equals("POST")) {
                return applyTemplate(owner, entity.group(2).substring("apply-base-data/".length()));
            }
        } else if (data.matches()) {
            long owner = Long.parseLong(data.group(1));
            String collection = data.group(2).equals("storage/items") ? STORAGE : data.group(2);
            if (method.equals("GET")) {
                return download(owner, collection, query);
            } else if (method.equals("POST") && !collection.equals(STORAGE)) {
                return update(owner, collection, (ArrayNode) JSON.readTree(body));
            }
        } else if (storage.matches()) {
            return storage(exchange, method, Long.parseLong(storage.group(1)), storage.group(2), body);
        }
        return error(404, "No such endpoint: " + method + " " + path);
    }

    private Reply storage(HttpExchange exchange, String method, long owner, String what, byte[] body) throws Exception {
        if (method.equals("GET") && what.equals("items/latest-revision")) {
            long latest = 0;
            for (ObjectNode record : items(owner, STORAGE).values()) {
                latest = Math.max(latest, record.path("revision").asLong());
            }
            return json(200, JSON.createObjectNode().put("revision", latest));
        } else if (method.equals("POST") && what.equals("files/exist")) {
            ArrayNode answer = JSON.createArrayNode();
            for (JsonNode sha1 : JSON.readTree(body)) {
                answer.addObject().put("sha1Hex", sha1.textValue()).put("exists", mFiles.containsKey(owner + "/" + sha1.textValue()));
            }
            return json(200, answer);
        } else if (method.equals("POST") && what.equals("files")) {
            Map<String, byte[]> parts = multipart(exchange, body);
            byte[] file = parts.get("file");
            if (file == null || parts.get("sha1") == null
                    || !hex("SHA-1", file).equals(new String(parts.get("sha1"), StandardCharsets.UTF_8).trim())) {
                return error(400, "sha1 does not match the file");
            }
            mFiles.put(owner + "/" + hex("SHA-1", file), file);
            return json(200, JSON.createObjectNode());
        } else if (method.equals("POST") && what.startsWith("items/")) {
            ArrayNode answer = JSON.createArrayNode();
            for (JsonNode posted : JSON.readTree(body)) {
                ObjectNode record = ((ObjectNode) posted).without("modified");
                long revision = nextRevision(owner);
                answer.addObject().put("id", record.path("id").asText()).put("oldRevision", record.path("revision").asLong())
                        .put("newRevision", revision);
                items(owner, STORAGE).put(record.path("id").asText(), record.put("revision", revision).put("owner", owner));
            }
            return json(200, answer);
        } else if (method.equals("GET")) {
            String sha1 = what.substring("file/".length());
            if (what.startsWith("file/id/")) {
                ObjectNode record = items(owner, STORAGE).get(what.substring("file/id/".length()));
                sha1 = record == null ? "" : record.path("sha1Hex").asText();
            }
            byte[] file = mFiles.get(owner + "/" + sha1);
            return file == null ? error(404, "No such file") : new Reply(200, "application/octet-stream", file);
        }
        return error(404, "No such endpoint: " + method + " storage/" + what);
    }

    /** Items with a revision above the asked one, oldest first, at most "amount" of them (SERVER.md §4.1). */
    private Reply download(long owner, String collection, Map<String, String> query) {
        long from = Long.parseLong(query.getOrDefault("revision", "0"));
        ArrayNode page = JSON.createArrayNode();
        items(owner, collection).values().stream()
                .filter(item -> item.path("revision").asLong() > from)
                .sorted(Comparator.comparingLong(item -> item.path("revision").asLong()))
                .limit(Long.parseLong(query.getOrDefault("amount", "200")))
                .forEach(page::add);
        return json(200, page);
    }

    /**
     * Every posted id gets a new revision, unless the server holds a newer revision of it than the one
     * posted (another client changed it): then it is a failed update carrying the server's revision.
     */
    private Reply update(long owner, String collection, ArrayNode posted) {
        Map<String, ObjectNode> items = items(owner, collection);
        ObjectNode answer = JSON.createObjectNode().put("previousRevision", mRevisions.getOrDefault(owner, 0L));
        ArrayNode updates = answer.putArray("dataRevisionUpdates");
        ArrayNode failed = answer.putArray("failedUpdates");
        for (JsonNode node : posted) {
            ObjectNode item = (ObjectNode) node;
            // The client also sends its own fields (mName, mLocalTimestamp, ...); they are not stored.
            List<String> clientFields = new ArrayList<>();
            item.fieldNames().forEachRemaining(name -> {
                if (name.matches("m[A-Z].*")) {
                    clientFields.add(name);
                }
            });
            item.remove(clientFields);
            String id = item.path("id").asText();
            ObjectNode current = items.get(id);
            if (current != null && item.path("revision").asLong() < current.path("revision").asLong()) {
                failed.addObject().put("id", id).put("newRevision", current.path("revision").asLong());
            } else {
                long revision = nextRevision(owner);
                items.put(id, item.put("revision", revision).put("owner", owner));
                updates.addObject().put("id", id).put("newRevision", revision);
            }
        }
        return json(200, answer);
    }

    /** 409 when the account holds anything; otherwise copies the template's items into it. */
    private Reply applyTemplate(long owner, String templateId) {
        ObjectNode template = null;
        for (ObjectNode candidate : mTemplates) {
            if (candidate.path("id").asText().equals(templateId)) {
                template = candidate;
            }
        }
        if (template == null) {
            return error(404, "No such base data");
        }
        for (String collection : COLLECTIONS) {
            for (ObjectNode item : items(owner, collection).values()) {
                if (!item.path("deleted").asBoolean()) {
                    return error(409, "The account is not empty");
                }
            }
        }
        template.path("items").fields().forEachRemaining(collection -> {
            for (JsonNode item : collection.getValue()) {
                String id = UUID.randomUUID().toString();
                items(owner, collection.getKey()).put(id, ((ObjectNode) item.deepCopy()).put("id", id)
                        .put("revision", nextRevision(owner)).put("owner", owner)
                        .put("revisionTime", System.currentTimeMillis()));
            }
        });
        return new Reply(204, null, null);
    }

    private ObjectNode newTokens() {
        return JSON.createObjectNode().put("token", "t-" + UUID.randomUUID())
                .put("endDate", System.currentTimeMillis() + 24L * 3600 * 1000).put("renewToken", "r-" + UUID.randomUUID());
    }

    private Map<String, ObjectNode> items(long owner, String collection) {
        return mItems.computeIfAbsent(owner + "/" + collection, key -> new LinkedHashMap<>());
    }

    private long nextRevision(long owner) {
        long revision = mRevisions.getOrDefault(owner, 0L) + 1;
        mRevisions.put(owner, revision);
        return revision;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headersEnd < 0 ? "" : part.substring(0, headersEnd));
            if (name.find()) {
                String content = part.substring(headersEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        return query;
    }

    private static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply json(int status, JsonNode node) {
        return new Reply(status, "application/json;charset=UTF-8", node.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The error body the app's ErrorsHandler reads (SERVER.md §5). */
    private static Reply error(int status, String message) {
        return json(status, JSON.createObjectNode().put("status", status).put("message", message));
    }

    private static class Reply {
        final int mStatus;
        final String mType;
        final byte[] mBody;

        Reply(int status, String type, byte[] body) {
            mStatus = status;
            mType = type;
            mBody = body;
        }
    }

    /** Arguments: port (0 = a free one), user, password, and optionally a folder of voices laid out as
     * lang/package/files..., served as the index of each language with local paths /system/voices/package/... */
    public static void main(String[] args) throws Exception {
        WhaleStandInServer server = new WhaleStandInServer(args[1], args[2]).start(Integer.parseInt(args[0]));
        if (args.length > 3) {
            File[] languages = new File(args[3]).listFiles(File::isDirectory);
            for (File language : languages == null ? new File[0] : languages) {
                File[] packages = language.listFiles(File::isDirectory);
                for (File voicePackage : packages == null ? new File[0] : packages) {
                    for (File file : Files.walk(voicePackage.toPath()).map(p -> p.toFile()).filter(File::isFile)
                            .toArray(File[]::new)) {
                        String relative = voicePackage.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
                        server.addVoiceFile(language.getName(), voicePackage.getName(), 1,
                                "/system/voices/" + voicePackage.getName() + "/" + relative, Files.readAllBytes(file.toPath()));
                    }
                }
            }
        }
        System.out.println("Whale stand-in server at " + server.getUrl() + " (user " + args[1] + ", owner id " + OWNER_ID
                + "); voices index " + server.getUrl() + "/systemfiles2/, log upload " + server.getUrl()
                + "/dev/logging/push-upload.php, connectivity check " + server.getUrl() + "/generate_204");
        Thread.currentThread().join();
    }
}

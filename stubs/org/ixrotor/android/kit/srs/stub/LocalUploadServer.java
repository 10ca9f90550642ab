/*
 * Stand-in for the video platform's upload server (Youku's upload API), which can't be had: a small
 * HTTP server on loopback that speaks just the steps the app's upload runs, in this order:
 *   POST /uploads/create.json   title, file_name, file_size, ...  -> video_id, upload_token, upload_server_uri
 *   POST /gupload/create_file   upload_token, file_size, ext, slice_length (KB)  -> {}
 *   GET  /gupload/new_slice     upload_token  -> slice_task_id, offset, length, transferred, finished
 *   POST /gupload/upload_slice  upload_token, slice_task_id, offset, length, hash (md5 hex); body: the
 *                               slice bytes  -> the next slice (slice_task_id 0 and finished once all is in)
 *   GET  /gupload/check         upload_token  -> status 1, finished, upload_server_ip
 *   POST /uploads/commit.json   upload_token, upload_server_ip  -> video_id
 * Ids and tokens are made per request. The received slices are stored as <folder>/<video_id>.<ext>.
 * A step out of order, an unknown token, an empty file or a slice that doesn't fit (task id, offset,
 * length, hash) is refused: 400 {"error":{"code","type","description"}}. Sign-in is not rebuilt: any
 * client_id / access_token is taken. The app finds it through the setting srs.upload.url (a Java
 * system property) set to base(); the upload server address is the one create.json answers.
 * Standalone: java ... LocalUploadServer <folder> [port]
 */
package org.ixrotor.android.kit.srs.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class LocalUploadServer {
    private final File root;
    private final HttpServer server;
    private final Map<String, Upload> uploads = new HashMap<>();

    /** One upload: step 0 created, 1 file created, 2 checked, 3 committed. */
    private static final class Upload {
        String videoId;
        long size;
        int step;
        File file;
        int sliceLength;
        int task;
        long received;
    }

    public LocalUploadServer(File root, int port) throws IOException {
        this.root = root;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::serve);
    }

    public LocalUploadServer start() {
        root.mkdirs();
        server.start();
        return this;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        try {
            Map<String, Object> answer = new LinkedHashMap<>();
            int status = 200;
            try {
                step(exchange, answer);
            } catch (IllegalStateException e) {
                answer.clear();
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("code", 120010100);
                error.put("type", "UploadsException");
                error.put("description", e.getMessage());
                answer.put("error", error);
                status = 400;
            }
            byte[] body = json(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private void step(HttpExchange exchange, Map<String, Object> out) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
        if (!path.equals("/gupload/upload_slice")) {
            p.putAll(params(new String(body, StandardCharsets.UTF_8)));
        }
        if (path.equals("/uploads/create.json")) {
            require(p.get("title") != null && p.get("file_name") != null && number(p, "file_size") > 0,
                    "title, file_name and a file_size above 0 are required");
            Upload upload = new Upload();
            upload.videoId = "X" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            upload.size = number(p, "file_size");
            String token = UUID.randomUUID().toString().replace("-", "");
            uploads.put(token, upload);
            out.put("video_id", upload.videoId);
            out.put("upload_token", token);
            out.put("upload_server_uri", "127.0.0.1:" + server.getAddress().getPort());
            return;
        }
        Upload u = uploads.get(p.get("upload_token"));
        require(u != null, "unknown upload_token");
        switch (path) {
            case "/gupload/create_file":
                require(u.step == 0, "create_file must follow create");
                require(number(p, "file_size") == u.size && number(p, "slice_length") > 0 && p.get("ext") != null,
                        "file_size must be the created one; slice_length and ext are required");
                u.sliceLength = (int) number(p, "slice_length") * 1024;
                u.file = new File(root, u.videoId + "." + p.get("ext"));
                new FileOutputStream(u.file).close();
                u.step = 1;
                break;
            case "/gupload/new_slice":
                require(u.step == 1 && u.task == 0 && u.received == 0, "new_slice must follow create_file");
                next(u, out);
                break;
            case "/gupload/upload_slice":
                require(u.step == 1 && u.task != 0, "no slice is open");
                long length = Math.min(u.sliceLength, u.size - u.received);
                require(number(p, "slice_task_id") == u.task && number(p, "offset") == u.received
                        && number(p, "length") == length && body.length == length && md5(body).equalsIgnoreCase(p.get("hash")),
                        "the slice does not fit slice task " + u.task + " at " + u.received + " (" + length + " bytes)");
                try (FileOutputStream file = new FileOutputStream(u.file, true)) {
                    file.write(body);
                }
                u.received += body.length;
                next(u, out);
                break;
            case "/gupload/check":
                require(u.step >= 1 && u.received == u.size, "check must follow the last slice");
                u.step = Math.max(u.step, 2);
                out.put("status", 1);
                out.put("finished", true);
                out.put("transferred_percent", 100);
                out.put("confirmed_percent", 100);
                out.put("empty_tasks", 0);
                out.put("upload_server_ip", "127.0.0.1");
                break;
            case "/uploads/commit.json":
                require(u.step == 2, "commit must follow a finished check");
                u.step = 3;
                out.put("video_id", u.videoId);
                break;
            default:
                throw new IllegalStateException("unknown step " + path);
        }
    }

    /** The next slice task, or task 0 and finished once the whole file is in. */
    private static void next(Upload u, Map<String, Object> out) {
        boolean finished = u.received == u.size;
        u.task = finished ? 0 : u.task + 1;
        out.put("slice_task_id", u.task);
        out.put("offset", u.received);
        out.put("length", finished ? 0 : Math.min(u.sliceLength, u.size - u.received));
        out.put("transferred", u.received);
        out.put("finished", finished);
    }

    private static void require(boolean ok, String message) {
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }

    private static long number(Map<String, String> p, String name) {
        try {
            return Long.parseLong(p.get(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> params(String text) {
        Map<String, String> p = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Numbers, booleans, strings (with no quote or backslash) and maps of them. */
    private static String json(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            sb.append(sb.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":")
                    .append(v instanceof Map ? json((Map<String, Object>) v) : v instanceof String ? "\"" + v + "\"" : v);
        }
        return sb.append('}').toString();
    }

    public static void main(String[] args) throws IOException {
        LocalUploadServer server = new LocalUploadServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8766).start();
        System.out.println("upload server at " + server.base() + ", storing into " + args[0]);
    }
}

// Stand-in for the app's back end: an HTTP server on 127.0.0.1 speaking the app's encrypted wire format.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the Backend over HTTP on 127.0.0.1. A POST body is a JSON object whose encrypt field
 * holds Base64 AES/ECB ciphertext of the request JSON; the reply's code, message and data are
 * encrypted the same way and always sent with HTTP status 200. Multipart POSTs are accepted only
 * on the upload path, where success carries code 10069 instead of 0. Any other method serves a
 * file from Backend.files, using only the start of a bytes= Range and always sending to the end.
 * ensureStarted binds once per JVM and, if a bound HttpServer already sits in the system
 * properties, points its root context at a fresh instance. The public getters pass through to
 * Backend so tests can read state.
 */
public final class StandInServer {
    /** The bound HttpServer is kept in the system properties so a test class loader other than ours can take it over. */
    private static final String RUNNING = "standin.httpServer";
    private static final String UPLOAD = "/api/upload/articleimg";
    private static final SecretKeySpec KEY = new SecretKeySpec("ynBlockChain2021".getBytes(StandardCharsets.US_ASCII), "AES");
    private static StandInServer instance;

    private final Backend backend;
    private final int port;

    private StandInServer(int port) {
        this.port = port;
        backend = new Backend("http://127.0.0.1:" + port);
    }

    public static synchronized StandInServer ensureStarted() {
        if (instance != null) return instance;
        int port = URI.create(System.getProperty("blockchain.server", "http://127.0.0.1:18089")).getPort();
        StandInServer server = new StandInServer(port > 0 ? port : 18089);
        HttpServer http;
        if (System.getProperties().get(RUNNING) instanceof HttpServer running) {
            running.removeContext("/");
            http = running;
        } else {
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", server.port), 0);
            } catch (IOException e) {
                throw new UncheckedIOException("stand-in server cannot bind 127.0.0.1:" + server.port, e);
            }
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            Thread starter = new Thread(http::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            System.getProperties().put(RUNNING, http);
        }
        http.createContext("/", server::serve);
        return instance = server;
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("Stand-in server on http://127.0.0.1:" + instance.port);
        new CountDownLatch(1).await();
    }

    public void reset() {
        backend.reset();
    }

    public String smsCode(String mobile) {
        return backend.smsCode(mobile);
    }

    public String captchaCode(String id) {
        return backend.captchaCode(id);
    }

    public List<String[]> notifications() {
        return backend.notifications();
    }

    public Map<String, Object> user(String mobile) {
        return backend.user(mobile);
    }

    private void serve(HttpExchange x) throws IOException {
        try (x) {
            String path = x.getRequestURI().getPath();
            if (!"POST".equals(x.getRequestMethod())) {
                // The file key is the raw URI without its query or fragment and without leading
                // slashes, so a request for /files/a.png?x=1 looks up files/a.png.
                file(x, x.getRequestURI().toString().replaceFirst("[?#].*", "").replaceFirst("^/+", ""));
                return;
            }
            byte[] body = x.getRequestBody().readAllBytes();
            String type = Objects.toString(x.getRequestHeaders().getFirst("Content-Type"), "");
            boolean multipart = type.startsWith("multipart/form-data");
            int code = multipart ? 10069 : 0;
            String message = "成功";
            JsonElement data;
            try {
                if (multipart && !UPLOAD.equals(path)) throw new Backend.Refused(404, "接口不存在：" + path);
                data = multipart ? upload(type, body, x.getRequestURI().getQuery()) : backend.call(path, request(body));
            } catch (Backend.Refused e) {
                code = e.code;
                message = e.getMessage();
                data = JsonNull.INSTANCE;
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 500;
                message = "服务器错误";
                data = JsonNull.INSTANCE;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", code);
            reply.addProperty("message", message);
            reply.add("data", data);
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("encrypt", encrypt(reply.toString()));
            send(x, 200, "application/json; charset=utf-8", wrapper.toString().getBytes(StandardCharsets.UTF_8), 0);
        }
    }

    private static JsonObject request(byte[] body) {
        try {
            JsonObject wrapper = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            return JsonParser.parseString(decrypt(Backend.s(wrapper, "encrypt"))).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Backend.Refused(400, "请求格式错误");
        }
    }

    private void file(HttpExchange x, String name) throws IOException {
        byte[] content = backend.files.get(name);
        if (content == null) {
            send(x, 404, "text/plain; charset=utf-8", ("no such file: " + name).getBytes(StandardCharsets.UTF_8), 0);
            return;
        }
        String type = Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(name),
                name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(Objects.toString(x.getRequestHeaders().getFirst("Range"), ""));
        if (!range.lookingAt()) {
            send(x, 200, type, content, 0);
            return;
        }
        long from = Long.parseLong(range.group(1));
        if (from >= content.length) {
            x.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
            x.sendResponseHeaders(416, -1);
            return;
        }
        x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
        send(x, 206, type, content, (int) from);
    }

    private static void send(HttpExchange x, int status, String type, byte[] content, int from) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(x.getRequestMethod());
        x.sendResponseHeaders(status, head ? -1 : content.length - from);
        if (head) return;
        try (OutputStream out = x.getResponseBody()) {
            out.write(content, from, content.length - from);
        }
    }

    private JsonElement upload(String type, byte[] body, String query) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) throw new Backend.Refused(400, "请求格式错误");
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Matcher q = Pattern.compile("(?:^|&)token=([^&]*)").matcher(Objects.toString(query, ""));
        String token = q.find() ? q.group(1) : null;
        List<Map.Entry<String, byte[]>> files = new ArrayList<>();
        for (int at = indexOf(body, delimiter, 0); at >= 0; ) {
            int start = at + delimiter.length + 2, next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (split > 0 && split < next) {
                String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, split + 4, next - 2);
                String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
                if ("token".equals(name)) token = new String(content, StandardCharsets.UTF_8).trim();
                else if ("file[]".equals(name) && fileName != null) files.add(new AbstractMap.SimpleEntry<>(fileName, content));
            }
            at = next;
        }
        return backend.upload(token, files);
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) if (data[i + j] != target[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

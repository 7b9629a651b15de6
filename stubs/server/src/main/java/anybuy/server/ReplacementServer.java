/*
 * A small replacement for the app's backend server (a stand-in), written from the app's own request
 * and response classes (com.cloud.anybuy.v2.repository.api). It keeps everything in memory and
 * answers every app call with HTTP 200 and {code, msg, data}: "0" success, "401" no or unknown
 * `token` header, other codes with a message. This file: start, stop and the HTTP front.
 *
 *   mvn -q -f stubs/server/pom.xml compile exec:java -Dexec.args=8080
 *
 * In-process (tests): ReplacementServer s = ReplacementServer.start(0); s.baseUrl(); s.smsCode(phone); s.stop();
 */
package anybuy.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReplacementServer {
    private final Store store = new Store();
    private final Http.Router router = new Http.Router();
    private final ExecutorService pool;
    private final HttpServer http;

    private ReplacementServer(int port) throws IOException {
        new UserApi(store).routes(router);
        new GoodsApi(store).routes(router);
        OrderApi orders = new OrderApi(store);
        orders.routes(router);
        new AdminApi(store, orders).routes(router);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "anybuy-replacement-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static ReplacementServer start(int port) {
        try {
            return new ReplacementServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the replacement server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** For instance "http://127.0.0.1:8080/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to the phone, or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    /** args[0] = the port. Prints the base URL and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        final ReplacementServer server = start(port);
        System.out.println("anybuy replacement server listening at " + server.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        try {
            if (path.startsWith("/resource/")) {
                serveFile(ex, Http.decode(path.substring("/resource/".length())));
                return;
            }
            Http.Call c = new Http.Call();
            c.path = path;
            c.query = Http.query(ex.getRequestURI().getRawQuery());
            c.raw = Http.readAll(ex.getRequestBody());
            c.contentType = Http.orEmpty(ex.getRequestHeaders().getFirst("Content-Type"));
            c.token = ex.getRequestHeaders().getFirst("token");
            Http.Route route = router.find(Http.split(path), c);
            String answer;
            String code;
            if (route == null) {
                code = Http.NOT_FOUND;
                answer = Http.envelope(code, "没有这个接口: " + path, null, false);
            } else {
                try {
                    boolean backOffice = path.startsWith("/admin/") || path.startsWith("/dev/");
                    if (!backOffice && !"POST".equals(ex.getRequestMethod())) {
                        throw Http.fail("405", "请使用 POST");
                    }
                    if (!c.contentType.startsWith("multipart/")) {
                        c.body = parse(c.raw);
                    }
                    Object data;
                    synchronized (store) {
                        if (route.auth) {
                            c.user = store.userByToken(c.token);
                            if (c.user == null) {
                                throw Http.fail(Http.TOKEN, "登录已失效，请重新登录");
                            }
                        }
                        data = route.handler.handle(c);
                        // serialized inside the lock, so the answer is one consistent state
                        code = Http.OK;
                        answer = Http.envelope(code, "", route.listData && data == null ? new JsonArray() : data,
                                data != null || route.listData);
                    }
                } catch (Http.ApiError e) {
                    code = e.code;
                    answer = Http.envelope(code, e.getMessage(), new JsonArray(), route.listData);
                } catch (JsonParseException e) {
                    code = Http.BAD;
                    answer = Http.envelope(code, "请求格式错误", new JsonArray(), route.listData);
                }
            }
            System.out.println("[http] " + ex.getRequestMethod() + " " + path + " -> " + code);
            send(ex, 200, "application/json; charset=utf-8", answer.getBytes(Http.UTF8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    Http.envelope("500", "服务器错误: " + e, null, false).getBytes(Http.UTF8));
        }
    }

    private static JsonObject parse(byte[] raw) {
        String text = new String(raw, Http.UTF8).trim();
        if (text.length() == 0) {
            return new JsonObject();
        }
        JsonElement e = Http.GSON.fromJson(text, JsonElement.class);
        if (e == null || e.isJsonNull()) {
            return new JsonObject();
        }
        if (!e.isJsonObject()) {
            throw Http.fail(Http.BAD, "请求体应为 JSON 对象");
        }
        return e.getAsJsonObject();
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (store) {
            bytes = store.files.get(name);
        }
        if (bytes == null) {
            System.out.println("[http] " + ex.getRequestMethod() + " /resource/" + name + " -> 404");
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(Http.UTF8));
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".webp") ? "image/webp" : "image/jpeg";
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        try {
            if (!head) {
                out.write(bytes);
            }
        } finally {
            out.close();
        }
    }
}

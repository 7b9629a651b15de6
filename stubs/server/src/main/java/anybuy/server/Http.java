/*
 * A small replacement for the app's backend server (a stand-in), written from the app's own request
 * and response classes (com.cloud.anybuy.v2.repository.api). This file: the HTTP/JSON plumbing —
 * one call, the {code, msg, data} envelope, routes, paging and the multipart upload.
 */
package anybuy.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Http {
    private Http() {
    }

    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static final String OK = "0";
    static final String BAD = "400";
    static final String TOKEN = "401";
    static final String FORBIDDEN = "403";
    static final String NOT_FOUND = "404";
    static final String CONFLICT = "409";

    /** A failure answered as {code, msg} with HTTP 200. */
    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static ApiError fail(String code, String msg) {
        return new ApiError(code, msg);
    }

    static void failIf(boolean cond, String code, String msg) {
        if (cond) {
            throw new ApiError(code, msg);
        }
    }

    interface Handler {
        /** Returns the envelope's data (null = no data). */
        Object handle(Call c);
    }

    /** One request as a handler sees it. */
    static final class Call {
        String path;
        String[] params = new String[0];   // the path segments matched by '*'
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw = new byte[0];
        String contentType = "";
        String token;
        Models.User user;                  // set on routes that need a user

        String param(int i) {
            return i < params.length ? params[i] : "";
        }

        String str(String key) {
            return Http.str(body, key);
        }

        Models.User user() {
            failIf(user == null, TOKEN, "请先登录");
            return user;
        }
    }

    static final class Route {
        final String[] parts;
        final boolean auth;
        final boolean listData;   // answer data [] on failure (list responses the app reads without a code check)
        final Handler handler;

        Route(String pattern, boolean auth, boolean listData, Handler handler) {
            this.parts = split(pattern);
            this.auth = auth;
            this.listData = listData;
            this.handler = handler;
        }

        String[] match(String[] segs) {
            if (segs.length != parts.length) {
                return null;
            }
            List<String> got = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if ("*".equals(parts[i])) {
                    got.add(segs[i]);
                } else if (!parts[i].equals(segs[i])) {
                    return null;
                }
            }
            return got.toArray(new String[0]);
        }
    }

    static final class Router {
        final List<Route> routes = new ArrayList<>();

        /** A path anyone may call. */
        void open(String pattern, Handler h) {
            routes.add(new Route(pattern, false, false, h));
        }

        /** A path that needs the `token` header of a logged-in user. */
        void user(String pattern, Handler h) {
            routes.add(new Route(pattern, true, false, h));
        }

        /** Like user(), for the list responses that are read without a code check. */
        void userList(String pattern, Handler h) {
            routes.add(new Route(pattern, true, true, h));
        }

        Route find(String[] segs, Call c) {
            for (Route r : routes) {
                String[] got = r.match(segs);
                if (got != null) {
                    c.params = got;
                    return r;
                }
            }
            return null;
        }
    }

    static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.length() > 0) {
                out.add(decode(s));
            }
        }
        return out.toArray(new String[0]);
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        if (q == null) {
            return m;
        }
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            } else if (kv.length() > 0) {
                m.put(decode(kv), "");
            }
        }
        return m;
    }

    static String envelope(String code, String msg, Object data, boolean withData) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg == null ? "" : msg);
        if (withData) {
            o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        return GSON.toJson(o);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- reading JSON fields (missing or null = null) ----

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The trimmed value, or "" when missing. */
    static String text(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? "" : s.trim();
    }

    static boolean empty(String s) {
        return s == null || s.trim().length() == 0;
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    static Integer toInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(new java.math.BigDecimal(s.trim()).intValueExact());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Double toDouble(String s) {
        try {
            return s == null || s.trim().length() == 0 ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int intOf(JsonObject o, String key, int def) {
        Integer i = toInt(str(o, key));
        return i == null ? def : i.intValue();
    }

    static JsonPrimitive json(String s) {
        return new JsonPrimitive(s);
    }

    /** One page of the list: `page` is 1-based, `limit` the page size; past the end an empty list. */
    static <T> List<T> page(List<T> all, JsonObject body) {
        int page = Math.max(1, intOf(body, "page", 1));
        int limit = intOf(body, "limit", 10);
        if (limit <= 0) {
            limit = 10;
        }
        long from = (long) (page - 1) * limit;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + limit)));
    }

    // ---- multipart/form-data ----

    /** The part's file name and bytes, or null when there is no such part. */
    static Object[] multipartPart(String contentType, byte[] body, String name) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        byte[] crlf2 = "\r\n\r\n".getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return null;   // closing delimiter
            }
            int headEnd = indexOf(body, crlf2, start);
            if (headEnd < 0) {
                return null;
            }
            String head = new String(body, start, headEnd - start, UTF8);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(UTF8), headEnd + 4);
            if (next < 0) {
                return null;
            }
            String disposition = "";
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    disposition = line;
                }
            }
            if (name.equals(attribute(disposition, "name"))) {
                byte[] content = new byte[next - (headEnd + 4)];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                return new Object[]{orEmpty(attribute(disposition, "filename")), content};
            }
            pos = next + 2;
        }
        return null;
    }

    private static String attribute(String header, String key) {
        for (String p : header.split(";")) {
            String t = p.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

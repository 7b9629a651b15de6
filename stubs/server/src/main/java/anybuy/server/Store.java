/*
 * A small replacement for the app's backend server (a stand-in), written from the app's own request
 * and response classes (com.cloud.anybuy.v2.repository.api). This file: everything the server keeps,
 * in memory, plus the back-office data read from data.json on the class path.
 */
package anybuy.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static anybuy.server.Http.BAD;
import static anybuy.server.Http.fail;
import static anybuy.server.Http.failIf;

final class Store {
    static final String DATA = "anybuy/server/data.json";
    static final long SMS_VALID_MS = 10 * 60 * 1000L;

    final SecureRandom random = new SecureRandom();
    private final Map<String, Long> counters = new HashMap<>();

    // back-office data (data.json)
    final JsonArray areas;
    final JsonArray goodsTypes;
    final JsonArray goodsFormats;
    final JsonArray carTypes;
    final Map<String, byte[]> files = new HashMap<>();   // served under /resource/

    // users and sessions
    final Map<String, Models.User> users = new LinkedHashMap<>();    // by id
    final Map<String, String> tokens = new HashMap<>();                   // token -> user id
    final Map<String, String[]> pendingSms = new HashMap<>();           // phone -> {code, millis}
    final Map<String, String> lastSms = new HashMap<>();                  // phone -> last code sent
    final Map<String, Models.UserSeller> sellers = new LinkedHashMap<>();  // by user id
    final Map<String, Models.UserDriver> drivers = new LinkedHashMap<>();  // by user id
    final Map<String, Models.UserRider> riders = new LinkedHashMap<>();     // by user id
    final List<Models.Address> addresses = new ArrayList<>();

    // goods and trade
    final Map<String, Models.Good> goods = new LinkedHashMap<>();
    final List<Models.GoodsComment> comments = new ArrayList<>();
    final Map<String, Models.Order> orders = new LinkedHashMap<>();
    final Map<String, Models.LogisticsOrder> logistics = new LinkedHashMap<>();
    final Map<String, Models.JoinUsData> joins = new LinkedHashMap<>();
    final List<Models.Exchange> exchanges = new ArrayList<>();
    final Map<String, Object> payables = new HashMap<>();   // trade number -> Order | JoinUsData | LogisticsOrder
    final Map<String, Integer> prepayChannel = new HashMap<>();  // trade number -> 0 Alipay / 1 WeChat

    Store() {
        JsonObject data = loadData();
        areas = data.getAsJsonArray("areas");
        goodsTypes = data.getAsJsonArray("goodsTypes");
        goodsFormats = data.getAsJsonArray("goodsFormats");
        carTypes = data.getAsJsonArray("carTypes");
        JsonObject icons = data.getAsJsonObject("files");
        if (icons != null) {
            for (Map.Entry<String, JsonElement> e : icons.entrySet()) {
                files.put(e.getKey(), java.util.Base64.getDecoder().decode(e.getValue().getAsString()));
            }
        }
    }

    private static JsonObject loadData() {
        InputStream in = null;
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            in = cl == null ? null : cl.getResourceAsStream(DATA);
            if (in == null) {
                in = Store.class.getResourceAsStream("/" + DATA);
            }
            if (in == null) {   // run from the repository root without the resources on the class path
                File f = new File("stubs/server/src/main/resources/" + DATA);
                if (f.isFile()) {
                    in = new FileInputStream(f);
                }
            }
            if (in == null) {
                throw new IllegalStateException(DATA + " not found on the class path");
            }
            return Http.GSON.fromJson(new InputStreamReader(in, Http.UTF8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
        }
    }

    // ---- ids, times, numbers ----

    String nextId(String kind) {
        Long n = counters.get(kind);
        long v = n == null ? 1 : n + 1;
        counters.put(kind, v);
        return String.valueOf(v);
    }

    static String now() {
        return format(System.currentTimeMillis());
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** A unique all-digit trade number: the time and a running number. */
    String tradeNumber() {
        String seq = "000000" + nextId("trade");
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + seq.substring(seq.length() - 6);
    }

    String newToken(Models.User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    Models.User userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    Models.User userByPhone(String phone) {
        for (Models.User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    // ---- SMS codes ----

    String sendSms(String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        pendingSms.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastSms.put(phone, code);
        System.out.println("[sms] code " + code + " sent to " + phone);
        return code;
    }

    /** Checks the code last sent to the phone; a code is good for 10 minutes and one use. */
    void useSms(String phone, String code) {
        String[] sent = pendingSms.get(phone);
        failIf(Http.empty(code), BAD, "请输入验证码");
        if (sent == null || System.currentTimeMillis() - Long.parseLong(sent[1]) > SMS_VALID_MS) {
            throw fail(BAD, "验证码已失效，请重新获取");
        }
        failIf(!sent[0].equalsIgnoreCase(code.trim()), BAD, "验证码错误");
        pendingSms.remove(phone);
    }

    static void checkPhone(String phone) {
        failIf(phone == null || !phone.matches("\\d{11}"), BAD, "请输入正确的手机号");
    }

    // ---- back-office look-ups ----

    JsonObject goodsType(String id) {
        return byField(goodsTypes, "id", id);
    }

    JsonObject carTypeByDm(String dm) {
        return byField(carTypes, "carTypeDm", dm);
    }

    static JsonObject byField(JsonArray arr, String key, String value) {
        for (JsonElement e : arr) {
            if (value != null && value.equals(Http.str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray filter(JsonArray arr, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr) {
            if (value.equals(Http.str(e.getAsJsonObject(), key))) {
                out.add(e);
            }
        }
        return out;
    }

    /** Great-circle distance in km between two WGS84 points. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0088;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** A record read from a request body: its String fields trimmed, missing ones "". */
    static <T> T fromBody(JsonObject body, Class<T> type) {
        T o = Http.GSON.fromJson(body, type);
        try {
            for (java.lang.reflect.Field f : type.getDeclaredFields()) {
                if (f.getType() == String.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    Object v = f.get(o);
                    f.set(o, v == null ? "" : ((String) v).trim());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** A request naming a record id may only name the caller's own record. */
    static void checkOwn(String given, String own) {
        if (given.length() > 0 && !given.equals(own)) {
            throw fail(Http.FORBIDDEN, "不是您的资料");
        }
    }

    /** A copy through JSON, for answers that must not share the stored object. */
    static <T> T copy(T o, Class<T> type) {
        return Http.GSON.fromJson(Http.GSON.toJson(o), type);
    }
}

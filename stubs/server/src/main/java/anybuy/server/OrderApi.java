/*
 * A small replacement for the app's backend server (a stand-in), written from the app's own request
 * and response classes (com.cloud.anybuy.v2.repository.api). This file: goods orders, payment
 * (prepay answers and the payment notification), drivers, riders and logistics orders.
 */
package anybuy.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static anybuy.server.Http.BAD;
import static anybuy.server.Http.CONFLICT;
import static anybuy.server.Http.FORBIDDEN;
import static anybuy.server.Http.NOT_FOUND;
import static anybuy.server.Http.fail;
import static anybuy.server.Http.failIf;
import static anybuy.server.Http.text;

final class OrderApi {
    static final String RIDER_CAR = "轻骑";

    private final Store s;

    OrderApi(Store s) {
        this.s = s;
    }

    void routes(Http.Router r) {
        r.user("/app/order/new", c -> newOrders(c));
        r.user("/app/order/buyerList", c -> orderList(c, true));
        r.user("/app/order/sellerList", c -> orderList(c, false));
        r.user("/app/order/cancel/*", c -> {
            Models.Order o = s.orders.get(c.param(0));
            failIf(o == null || !o.buyerId.equals(c.user().id), NOT_FOUND, "订单不存在");
            failIf(!"0".equals(o.status), CONFLICT, "只有待付款的订单可以取消");
            o.status = "4";
            o.modifyTime = Store.now();
            return null;
        });
        r.user("/tenPay/prepay/*", c -> wxPrepay(c.user(), c.param(0)));
        r.user("/alipay/prepay/*", c -> alipayPrepay(c.user(), c.param(0)));
        r.user("/app/userDriver/register", c -> registerDriver(c));
        r.user("/app/userRider/register", c -> registerRider(c));
        r.userList("/app/userDriver/list", c -> {
            String dm = text(c.body, "carTypeDm");
            List<Object[]> found = new ArrayList<>();
            for (Models.UserDriver d : s.drivers.values()) {
                if ("1".equals(d.auditStatus) && (dm.length() == 0 || dm.equals(d.carTypeDm))) {
                    found.add(new Object[]{d, d.latitude, d.longitude});
                }
            }
            return Http.page(nearestFirst(found, c.body), c.body);
        });
        r.userList("/app/userRider/list", c -> {
            // every rider rides the "轻骑" car type, so carTypeDm does not narrow the list
            List<Object[]> found = new ArrayList<>();
            for (Models.UserRider d : s.riders.values()) {
                if ("1".equals(d.auditStatus)) {
                    found.add(new Object[]{d, d.latitude, d.longitude});
                }
            }
            return Http.page(nearestFirst(found, c.body), c.body);
        });
        r.user("/app/userDriver/info/*", c -> {
            Models.UserDriver d = driverById(c.param(0));
            failIf(d == null, NOT_FOUND, "司机不存在");
            return d;
        });
        r.user("/app/userRider/info/*", c -> {
            Models.UserRider d = riderById(c.param(0));
            failIf(d == null, NOT_FOUND, "骑手不存在");
            return d;
        });
        r.user("/app/orderLogistics/new", c -> newLogistics(c));
        r.userList("/app/orderLogistics/list", c -> {
            String[] keys = {"driverId", "riderId", "type", "status", "orderId", "model"};
            List<Models.LogisticsOrder> out = new ArrayList<>();
            for (Models.LogisticsOrder lo : s.logistics.values()) {
                JsonObject o = Http.GSON.toJsonTree(lo).getAsJsonObject();
                boolean ok = lo.paid;   // an unpaid delivery is not offered to anybody yet
                for (String k : keys) {
                    String want = text(c.body, k);
                    ok &= want.length() == 0 || want.equals(Http.str(o, k));
                }
                if (ok) {
                    out.add(0, lo);   // newest first
                }
            }
            return Http.page(out, c.body);
        });
        r.user("/app/orderLogistics/accept/*", c -> accept(c.user(), c.param(0)));
        r.user("/app/orderLogistics/confirm/*", c -> confirm(c.user(), c.param(0)));
    }

    // ---- goods orders ----

    private Object newOrders(Http.Call c) {
        Models.User u = c.user();
        JsonElement el = c.body.get("orderList");
        failIf(el == null || !el.isJsonArray() || el.getAsJsonArray().size() == 0, BAD, "订单为空");
        JsonObject first = el.getAsJsonArray().get(0).getAsJsonObject();
        String name = text(first, "addresseeName");
        String phone = text(first, "addresseePhone");
        String address = text(first, "addresseeAddress");
        failIf(name.length() == 0 || phone.length() == 0 || address.length() == 0, BAD, "请选择收货地址");
        Map<String, Models.Order> bySeller = new LinkedHashMap<>();
        Map<String, Integer> wanted = new HashMap<>();   // price id -> quantity
        for (JsonElement oe : el.getAsJsonArray()) {
            JsonObject in = oe.getAsJsonObject();
            JsonElement lines = in.get("orderMxList");
            if (lines == null || !lines.isJsonArray()) {
                continue;
            }
            for (JsonElement le : lines.getAsJsonArray()) {
                JsonObject line = le.getAsJsonObject();
                Models.Good g = s.goods.get(text(line, "goodsId"));
                failIf(g == null, NOT_FOUND, "商品不存在");
                failIf(g.status != 0, CONFLICT, g.name + " 已下架");
                Integer number = Http.toInt(text(line, "number"));
                failIf(number == null || number < 1, BAD, "购买数量错误");
                Models.Price p = chosenPrice(g, text(line, "format"));
                Integer before = wanted.get(p.id);
                int need = (before == null ? 0 : before) + number;
                failIf(p.count < need, CONFLICT, g.name + " 库存不足");
                wanted.put(p.id, need);
                Models.Order o = bySeller.get(g.userId);
                if (o == null) {
                    o = new Models.Order();
                    o.buyerId = u.id;
                    o.sellerId = g.userId;
                    o.addresseeName = name;
                    o.addresseePhone = phone;
                    o.addresseeAddress = address;
                    o.addresseeLongitude = text(first, "addresseeLongitude");
                    o.addresseeLatitude = text(first, "addresseeLatitude");
                    o.remark = text(in, "remark");
                    bySeller.put(g.userId, o);
                }
                Models.OrderMx mx = new Models.OrderMx();
                mx.goodsId = g.id;
                mx.name = g.name;
                mx.title = g.title;
                mx.format = Http.GSON.toJson(p);
                mx.picture0 = g.picture0;
                mx.number = number;
                mx.price = new BigDecimal(p.discountPrice).doubleValue();
                o.orderMxList.add(mx);
            }
        }
        failIf(bySeller.isEmpty(), BAD, "订单为空");
        List<Models.Order> made = new ArrayList<>();
        for (Models.Order o : bySeller.values()) {
            BigDecimal total = BigDecimal.ZERO;
            BigDecimal postage = BigDecimal.ZERO;
            for (Models.OrderMx mx : o.orderMxList) {
                Models.Price p = chosenPrice(s.goods.get(mx.goodsId), mx.format);
                total = total.add(new BigDecimal(p.discountPrice).multiply(new BigDecimal(mx.number)));
                postage = postage.max(new BigDecimal(p.postage));   // the highest postage of the order, once
            }
            o.id = s.nextId("order");
            o.postage = postage.setScale(2, RoundingMode.HALF_UP).doubleValue();
            o.amount = total.add(postage).setScale(2, RoundingMode.HALF_UP).doubleValue();
            o.tradeNumber = s.tradeNumber();
            o.status = "0";
            o.createTime = Store.now();
            o.modifyTime = o.createTime;
            s.orders.put(o.id, o);
            s.payables.put(o.tradeNumber, o);
            made.add(o);
        }
        return made;
    }

    /** The spec the buyer chose: OrderMx.format is the JSON of a Price; without one, the first price. */
    private static Models.Price chosenPrice(Models.Good g, String format) {
        failIf(g.priceList.isEmpty(), CONFLICT, g.name + " 没有价格");
        JsonObject chosen = null;
        try {
            chosen = format.length() == 0 ? null : Http.GSON.fromJson(format, JsonObject.class);
        } catch (RuntimeException e) {
            chosen = null;
        }
        if (chosen != null) {
            for (Models.Price p : g.priceList) {
                if (p.id.equals(Http.str(chosen, "id"))) {
                    return p;
                }
            }
            for (Models.Price p : g.priceList) {
                if (p.formatStr.equals(Http.orEmpty(Http.str(chosen, "formatStr")))) {
                    return p;
                }
            }
            throw fail(CONFLICT, g.name + " 的规格已变更，请重新选择");
        }
        return g.priceList.get(0);
    }

    private Object orderList(Http.Call c, boolean asBuyer) {
        String me = c.user().id;
        String status = text(c.body, "status");
        List<Models.Order> out = new ArrayList<>();
        for (Models.Order o : s.orders.values()) {
            if ((asBuyer ? o.buyerId : o.sellerId).equals(me) && (status.length() == 0 || status.equals(o.status))) {
                out.add(0, o);   // newest first
            }
        }
        return Http.page(out, c.body);
    }

    // ---- payment ----

    /** Checks that the user may pay this trade number now, and gives its amount. */
    private BigDecimal payable(Models.User u, String tn) {
        Object p = s.payables.get(tn);
        if (p instanceof Models.Order) {
            Models.Order o = (Models.Order) p;
            failIf(!o.buyerId.equals(u.id), FORBIDDEN, "不是您的订单");
            failIf(!"0".equals(o.status), CONFLICT, "4".equals(o.status) ? "订单已取消" : "订单已支付");
            return BigDecimal.valueOf(o.amount);
        }
        if (p instanceof Models.JoinUsData) {
            Models.JoinUsData j = (Models.JoinUsData) p;
            failIf(!j.userId.equals(u.id), FORBIDDEN, "不是您的订单");
            failIf(j.status != 0, CONFLICT, "订单已支付");
            return BigDecimal.valueOf(j.amount);
        }
        if (p instanceof Models.LogisticsOrder) {
            Models.LogisticsOrder lo = (Models.LogisticsOrder) p;
            failIf(!lo.sellerId.equals(u.id), FORBIDDEN, "不是您的订单");
            failIf(lo.paid, CONFLICT, "订单已支付");
            return BigDecimal.valueOf(lo.amount);
        }
        throw fail(NOT_FOUND, "交易号不存在");
    }

    private Object wxPrepay(Models.User u, String tn) {
        payable(u, tn);
        s.prepayChannel.put(tn, 1);
        Models.PayOrder p = new Models.PayOrder();
        p.appId = "YOUR_WECHAT_APP_ID";
        p.partnerId = "1900000109";
        // The prepayId is built here from the trade number, while WeChat's APP payment expects a
        // prepay_id that WeChat's unified-order API issued, so the WeChat SDK cannot complete a
        // payment with this answer.
        p.prepayId = "wx" + tn;
        p.nonceStr = Long.toHexString(s.random.nextLong()) + Long.toHexString(s.random.nextLong());
        p.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The string and its upper-cased MD5 follow WeChat's APP-pay signing order (appid,
        // noncestr, package, partnerid, prepayid, timestamp, then key), but the key is a fixed
        // text instead of a merchant's API key, and appId and partnerId are fixed values too.
        p.sign = digest("MD5", "appid=" + p.appId + "&noncestr=" + p.nonceStr + "&package=Sign=WXPay&partnerid="
                + p.partnerId + "&prepayid=" + p.prepayId + "&timestamp=" + p.timeStamp + "&key=stand-in").toUpperCase();
        return p;
    }

    private Object alipayPrepay(Models.User u, String tn) {
        BigDecimal amount = payable(u, tn);
        s.prepayChannel.put(tn, 0);
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", tn);
        biz.addProperty("total_amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        biz.addProperty("subject", "anybuy " + tn);
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        // The app_id is a fixed value, not an application registered with Alipay.
        String content = "app_id=2021000000000000&biz_content=" + enc(Http.GSON.toJson(biz))
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + enc(Store.now()) + "&version=1.0";
        // sign_type=RSA2 tells Alipay to expect an SHA256withRSA signature made with the
        // merchant's private key; this appends only a plain SHA-256 hex digest of the content, so
        // Alipay would not accept the order string.
        return content + "&sign=" + enc(digest("SHA-256", content));
    }

    private static String enc(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(Http.UTF8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What the payment provider's notification does: the goods order becomes paid (stock and monthly
     * sales follow), a membership makes the user a partner, a delivery ships its goods order.
     * channel: 0 Alipay, 1 WeChat, null = the channel last asked for a prepay (else Alipay).
     */
    Object paid(String tn, Integer channel) {
        Object p = s.payables.get(tn);
        failIf(p == null, NOT_FOUND, "交易号不存在");
        if (channel == null) {
            channel = s.prepayChannel.get(tn);
        }
        int ch = channel == null ? 0 : channel;
        failIf(ch != 0 && ch != 1, BAD, "支付渠道错误");
        String now = Store.now();
        if (p instanceof Models.Order) {
            Models.Order o = (Models.Order) p;
            failIf(!"0".equals(o.status), CONFLICT, "4".equals(o.status) ? "订单已取消" : "订单已支付");
            o.status = "1";
            o.payChannel = ch;
            o.payTime = now;
            o.modifyTime = now;
            for (Models.OrderMx mx : o.orderMxList) {
                Models.Good g = s.goods.get(mx.goodsId);
                if (g != null) {
                    g.monthSales = (g.monthSales == null ? 0 : g.monthSales) + mx.number;
                    try {
                        Models.Price price = chosenPrice(g, mx.format);
                        price.count = Math.max(0, price.count - mx.number);
                    } catch (Http.ApiError gone) {
                        // the spec was changed since; nothing to count down
                    }
                }
            }
        } else if (p instanceof Models.JoinUsData) {
            Models.JoinUsData j = (Models.JoinUsData) p;
            failIf(j.status != 0, CONFLICT, "订单已支付");
            j.status = 1;
            j.payChannel = String.valueOf(ch);
            j.modifyTime = now;
            Models.User u = s.users.get(j.userId);
            u.level = 1;
            u.modifyTime = now;
        } else {
            Models.LogisticsOrder lo = (Models.LogisticsOrder) p;
            Models.Order o = s.orders.get(lo.orderId);
            failIf(lo.paid, CONFLICT, "订单已支付");
            failIf(o == null || !"1".equals(o.status), CONFLICT, "该订单已发货或不可发货");
            lo.paid = true;
            lo.payChannel = String.valueOf(ch);
            lo.modifyTime = now;
            o.status = "2";
            o.postTime = now;
            o.modifyTime = now;
        }
        return p;
    }

    // ---- drivers and riders ----

    private Models.UserDriver driverById(String id) {
        for (Models.UserDriver d : s.drivers.values()) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    private Models.UserRider riderById(String id) {
        for (Models.UserRider d : s.riders.values()) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    /** Rows of {record, latitude, longitude}: nearest to the request's point first, unknown places last. */
    private static List<Object> nearestFirst(List<Object[]> rows, JsonObject body) {
        final Double lat = Http.toDouble(Http.str(body, "latitude"));
        final Double lng = Http.toDouble(Http.str(body, "longitude"));
        final Map<Object, Double> dist = new HashMap<>();
        List<Object> out = new ArrayList<>();
        for (Object[] row : rows) {
            Double la = Http.toDouble((String) row[1]);
            Double lo = Http.toDouble((String) row[2]);
            dist.put(row[0], lat == null || lng == null || la == null || lo == null
                    ? Double.MAX_VALUE : Store.distanceKm(lat, lng, la, lo));
            out.add(row[0]);
        }
        Collections.sort(out, (a, b) -> Double.compare(dist.get(a), dist.get(b)));
        return out;
    }

    private void checkApplicant(Http.Call c) {
        Store.checkPhone(text(c.body, "phone"));
        failIf(text(c.body, "name").length() == 0, BAD, "请输入姓名");
        int idLen = text(c.body, "idCard").length();
        failIf(idLen != 15 && idLen != 18, BAD, "请输入正确的身份证号");
    }

    private Object registerDriver(Http.Call c) {
        Models.User u = c.user();
        checkApplicant(c);
        JsonObject car = s.carTypeByDm(text(c.body, "carTypeDm"));
        failIf(car == null || RIDER_CAR.equals(Http.str(car, "carType")), BAD, "请选择车辆类型");
        failIf(text(c.body, "carNumber").length() == 0, BAD, "请输入车牌号");
        Models.UserDriver old = s.drivers.get(u.id);
        Store.checkOwn(text(c.body, "id"), old == null ? null : old.id);
        s.useSms(text(c.body, "phone"), c.str("verifyCode"));
        Models.UserDriver d = Store.fromBody(c.body, Models.UserDriver.class);
        d.id = old == null ? s.nextId("driver") : old.id;
        d.userId = u.id;
        d.createTime = old == null ? Store.now() : old.createTime;
        d.carTypeDm = Http.str(car, "carTypeDm");
        d.carTypeName = Http.str(car, "carType");
        d.latitude = u.latitude.length() > 0 ? u.latitude : d.latitude;   // a reported position wins
        d.longitude = u.longitude.length() > 0 ? u.longitude : d.longitude;
        d.auditStatus = "0";   // waits for the back office
        d.modifyTime = Store.now();
        s.drivers.put(u.id, d);
        return d;
    }

    private Object registerRider(Http.Call c) {
        Models.User u = c.user();
        checkApplicant(c);
        Models.UserRider old = s.riders.get(u.id);
        Store.checkOwn(text(c.body, "id"), old == null ? null : old.id);
        s.useSms(text(c.body, "phone"), c.str("verifyCode"));
        Models.UserRider d = Store.fromBody(c.body, Models.UserRider.class);
        d.id = old == null ? s.nextId("rider") : old.id;
        d.userId = u.id;
        d.createTime = old == null ? Store.now() : old.createTime;
        d.latitude = u.latitude.length() > 0 ? u.latitude : d.latitude;
        d.longitude = u.longitude.length() > 0 ? u.longitude : d.longitude;
        d.auditStatus = "0";
        d.modifyTime = Store.now();
        s.riders.put(u.id, d);
        return d;
    }

    // ---- logistics orders ----

    private Object newLogistics(Http.Call c) {
        Models.User u = c.user();
        Models.Order o = s.orders.get(text(c.body, "orderId"));
        failIf(o == null, NOT_FOUND, "订单信息错误");
        failIf(!o.sellerId.equals(u.id), FORBIDDEN, "只能为自己的订单发货");
        failIf(!"1".equals(o.status), CONFLICT, "只有已付款待发货的订单可以发货");
        String type = text(c.body, "type");
        failIf(!"0".equals(type) && !"1".equals(type), BAD, "请选择车辆类型");
        String model = text(c.body, "model").length() == 0 ? "1" : text(c.body, "model");
        String driverId = text(c.body, "driverId");
        String riderId = text(c.body, "riderId");
        if ("0".equals(model)) {
            if ("0".equals(type)) {
                Models.UserDriver d = driverById(driverId);
                failIf(d == null || !"1".equals(d.auditStatus), BAD, "请选择司机");
            } else {
                Models.UserRider d = riderById(riderId);
                failIf(d == null || !"1".equals(d.auditStatus), BAD, "请选择骑手");
            }
        } else if ("1".equals(model)) {
            driverId = "";
            riderId = "";
        } else {
            throw fail(BAD, "发货方式错误");
        }
        if (text(c.body, "senderAddress").length() == 0 || Http.toDouble(c.str("senderLatitude")) == null
                || Http.toDouble(c.str("senderLongitude")) == null) {
            throw fail(BAD, "请选择发货地址");
        }
        Double amount = Http.toDouble(c.str("amount"));
        failIf(amount == null || amount <= 0, BAD, "物流金额错误");
        Models.LogisticsOrder lo = new Models.LogisticsOrder();
        lo.id = s.nextId("logistics");
        lo.orderId = o.id;
        lo.sellerId = o.sellerId;
        lo.userId = o.buyerId;
        lo.type = type;
        lo.model = model;
        lo.driverId = "0".equals(type) && driverId.length() > 0 ? driverId : null;
        lo.riderId = "1".equals(type) && riderId.length() > 0 ? riderId : null;
        lo.addresseeName = o.addresseeName;
        lo.addresseePhone = o.addresseePhone;
        lo.addresseeAddress = o.addresseeAddress;
        lo.addresseeLatitude = text(c.body, "addresseeLatitude").length() > 0 ? text(c.body, "addresseeLatitude") : o.addresseeLatitude;
        lo.addresseeLongitude = text(c.body, "addresseeLongitude").length() > 0 ? text(c.body, "addresseeLongitude") : o.addresseeLongitude;
        lo.senderName = text(c.body, "senderName");
        lo.senderPhone = text(c.body, "senderPhone");
        lo.senderAddress = text(c.body, "senderAddress");
        lo.senderLatitude = text(c.body, "senderLatitude");
        lo.senderLongitude = text(c.body, "senderLongitude");
        lo.amount = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).doubleValue();
        lo.postNumber = s.tradeNumber();
        lo.status = "0";
        lo.appointmentTime = text(c.body, "appointmentTime").length() > 0 ? text(c.body, "appointmentTime")
                : Store.format(System.currentTimeMillis() + 10 * 60 * 1000L);
        lo.remark = text(c.body, "remark");
        lo.createTime = Store.now();
        lo.modifyTime = lo.createTime;
        s.logistics.put(lo.id, lo);
        s.payables.put(lo.postNumber, lo);
        return lo;
    }

    private Models.LogisticsOrder logisticsOrder(String id) {
        Models.LogisticsOrder lo = s.logistics.get(id);
        failIf(lo == null, NOT_FOUND, "物流订单不存在");
        return lo;
    }

    private Object accept(Models.User u, String id) {
        Models.LogisticsOrder lo = logisticsOrder(id);
        failIf(!lo.paid, CONFLICT, "物流订单未支付");
        failIf(!"0".equals(lo.status), CONFLICT, "该订单已被接单");
        if ("1".equals(lo.type)) {
            Models.UserRider me = s.riders.get(u.id);
            failIf(me == null || !"1".equals(me.auditStatus), FORBIDDEN, "您还不是认证骑手");
            failIf(lo.riderId != null && !lo.riderId.equals(me.id), FORBIDDEN, "该订单已指定其他骑手");
            lo.riderId = me.id;
        } else {
            Models.UserDriver me = s.drivers.get(u.id);
            failIf(me == null || !"1".equals(me.auditStatus), FORBIDDEN, "您还不是认证司机");
            failIf(lo.driverId != null && !lo.driverId.equals(me.id), FORBIDDEN, "该订单已指定其他司机");
            lo.driverId = me.id;
        }
        lo.status = "1";
        lo.modifyTime = Store.now();
        return lo;
    }

    private Object confirm(Models.User u, String id) {
        Models.LogisticsOrder lo = logisticsOrder(id);
        failIf(!"1".equals(lo.status), CONFLICT, "订单当前状态不可签收");
        Models.UserRider rider = s.riders.get(u.id);
        Models.UserDriver driver = s.drivers.get(u.id);
        boolean carrier = "1".equals(lo.type)
                ? rider != null && rider.id.equals(lo.riderId)
                : driver != null && driver.id.equals(lo.driverId);
        failIf(!carrier, FORBIDDEN, "只有承运人可以签收");
        String now = Store.now();
        lo.status = "2";
        lo.confirmTime = now;
        lo.modifyTime = now;
        Models.Order o = s.orders.get(lo.orderId);
        if (o != null && "2".equals(o.status)) {
            o.status = "3";   // signed for: the goods order is received
            o.confirmTime = now;
            o.modifyTime = now;
        }
        return lo;
    }
}

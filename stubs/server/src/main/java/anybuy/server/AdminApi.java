/*
 * A small replacement for the app's backend server (a stand-in), written from the app's own request
 * and response classes (com.cloud.anybuy.v2.repository.api). This file: what a back office or a
 * payment provider does, as plain endpoints the app never calls (GET or POST, no token):
 *   /admin/pending                              seller, driver and rider applications waiting
 *   /admin/{seller|driver|rider}/approve/{id}   approve the record with that id
 *   /admin/{seller|driver|rider}/reject/{id}    reject it
 *   /admin/pay/{tradeNumber}[?payChannel=0|1]   the payment notification for a trade number
 *   /admin/points/{userId}/{count}              credit partner points to a user
 *   /admin/goods/recommend/{goodsId}/{type}     put a good in a home section (1, 2 banner, 3, 4)
 *   /dev/sms/{phone}                            the last SMS code sent to the phone
 */
package anybuy.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static anybuy.server.Http.BAD;
import static anybuy.server.Http.NOT_FOUND;
import static anybuy.server.Http.fail;
import static anybuy.server.Http.failIf;

final class AdminApi {
    private final Store s;
    private final OrderApi orders;

    AdminApi(Store s, OrderApi orders) {
        this.s = s;
        this.orders = orders;
    }

    void routes(Http.Router r) {
        r.open("/admin/pending", c -> {
            List<Object> sellers = new ArrayList<>();
            for (Models.UserSeller x : s.sellers.values()) {
                if (x.auditStatus == 0) {
                    sellers.add(x);
                }
            }
            List<Object> drivers = new ArrayList<>();
            for (Models.UserDriver x : s.drivers.values()) {
                if ("0".equals(x.auditStatus)) {
                    drivers.add(x);
                }
            }
            List<Object> riders = new ArrayList<>();
            for (Models.UserRider x : s.riders.values()) {
                if ("0".equals(x.auditStatus)) {
                    riders.add(x);
                }
            }
            JsonObject o = new JsonObject();
            o.add("sellers", Http.GSON.toJsonTree(sellers));
            o.add("drivers", Http.GSON.toJsonTree(drivers));
            o.add("riders", Http.GSON.toJsonTree(riders));
            return o;
        });
        r.open("/admin/pay/*", c -> {
            String ch = c.query.containsKey("payChannel") ? c.query.get("payChannel") : c.str("payChannel");
            Integer channel = Http.toInt(ch);
            failIf(ch != null && ch.length() > 0 && channel == null, BAD, "支付渠道错误");
            Object paid = orders.paid(c.param(0), channel);
            System.out.println("[pay] trade number " + c.param(0) + " paid");
            return paid;
        });
        r.open("/admin/points/*/*", c -> {
            Models.User u = s.users.get(c.param(0));
            Integer count = Http.toInt(c.param(1));
            failIf(u == null, NOT_FOUND, "用户不存在");
            failIf(count == null || count <= 0, BAD, "积分错误");
            u.score = (u.score == null ? 0 : u.score) + count;
            return u;
        });
        r.open("/admin/goods/recommend/*/*", c -> {
            Models.Good g = s.goods.get(c.param(0));
            Integer type = Http.toInt(c.param(1));
            failIf(g == null, NOT_FOUND, "商品不存在");
            failIf(type == null || type < 1 || type > 4, BAD, "推荐类型错误");
            g.recommendType = type;
            return g;
        });
        r.open("/admin/logistics/*", c -> {
            // the deliveries booked for a goods order, paid or not, with the trade numbers to notify
            List<Object> out = new ArrayList<>();
            for (Models.LogisticsOrder lo : s.logistics.values()) {
                if (lo.orderId.equals(c.param(0))) {
                    out.add(lo);
                }
            }
            return out;
        });
        r.open("/dev/sms/*", c -> {
            String code = s.lastSms.get(c.param(0));
            failIf(code == null, NOT_FOUND, "没有发给该手机号的验证码");
            return code;
        });
        // last, as it matches any /admin/x/y/z
        r.open("/admin/*/*/*", c -> audit(c.param(0), c.param(1), c.param(2)));
    }

    private Object audit(String kind, String action, String id) {
        boolean approve;
        if ("approve".equals(action)) {
            approve = true;
        } else if ("reject".equals(action)) {
            approve = false;
        } else {
            throw fail(NOT_FOUND, "没有这个后台操作");
        }
        String now = Store.now();
        if ("seller".equals(kind)) {
            for (Models.UserSeller x : s.sellers.values()) {
                if (x.id.equals(id)) {
                    x.auditStatus = approve ? 1 : 2;
                    x.modifyTime = now;
                    return x;
                }
            }
        } else if ("driver".equals(kind)) {
            for (Models.UserDriver x : s.drivers.values()) {
                if (x.id.equals(id)) {
                    x.auditStatus = approve ? "1" : "2";
                    x.modifyTime = now;
                    return x;
                }
            }
        } else if ("rider".equals(kind)) {
            for (Models.UserRider x : s.riders.values()) {
                if (x.id.equals(id)) {
                    x.auditStatus = approve ? "1" : "2";
                    x.modifyTime = now;
                    return x;
                }
            }
        } else {
            throw fail(NOT_FOUND, "没有这个后台操作");
        }
        throw fail(NOT_FOUND, "记录不存在");
    }
}

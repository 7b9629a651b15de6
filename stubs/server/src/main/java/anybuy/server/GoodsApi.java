/*
 * A small replacement for the app's backend server (a stand-in), written from the app's own request
 * and response classes (com.cloud.anybuy.v2.repository.api). This file: back-office reference data
 * (regions, car types, goods categories, spec formats), goods browsing, comments, and the seller's
 * side (register, publish, update, pull off, delete, list).
 */
package anybuy.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static anybuy.server.Http.BAD;
import static anybuy.server.Http.CONFLICT;
import static anybuy.server.Http.FORBIDDEN;
import static anybuy.server.Http.NOT_FOUND;
import static anybuy.server.Http.fail;
import static anybuy.server.Http.failIf;
import static anybuy.server.Http.text;

final class GoodsApi {
    private final Store s;

    GoodsApi(Store s) {
        this.s = s;
    }

    void routes(Http.Router r) {
        r.open("/area/list/*", c -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : Store.filter(s.areas, "parentid", c.param(0))) {
                list.add(e);
            }
            Collections.sort(list, (a, b) -> a.getAsJsonObject().get("sort").getAsInt() - b.getAsJsonObject().get("sort").getAsInt());
            return list;
        });
        r.open("/carType/list", c -> s.carTypes);
        r.open("/goodsType/list/*", c -> Store.filter(s.goodsTypes, "parentId", c.param(0)));
        r.open("/goodsFormat/list/*", c -> Store.filter(s.goodsFormats, "typeId", c.param(0)));
        r.open("/goods/index/*", c -> {
            Integer type = Http.toInt(c.param(0));
            List<Models.Good> out = new ArrayList<>();
            for (Models.Good g : newestFirst()) {
                if (g.status == 0 && type != null && type.equals(g.recommendType)) {
                    out.add(g);
                }
            }
            return out.size() > 50 ? new ArrayList<>(out.subList(0, 50)) : out;
        });
        r.open("/goods/list", c -> {
            String keyword = text(c.body, "keyword").toLowerCase();
            String type = text(c.body, "goodsTypeChildren");
            List<Models.Good> out = new ArrayList<>();
            for (Models.Good g : newestFirst()) {
                boolean kw = keyword.length() == 0 || g.name.toLowerCase().contains(keyword)
                        || g.title.toLowerCase().contains(keyword);
                // a first-level category id finds the goods of all its children
                boolean ty = type.length() == 0 || type.equals(g.goodsTypeChildren) || type.equals(g.goodsTypeParent);
                if (g.status == 0 && kw && ty) {
                    out.add(g);
                }
            }
            return Http.page(out, c.body);
        });
        r.open("/shop/sellerInfo/*", c -> {
            Models.Good g = s.goods.get(c.param(0));
            failIf(g == null, NOT_FOUND, "商品不存在");
            Models.UserSeller seller = s.sellers.get(g.userId);
            failIf(seller == null, NOT_FOUND, "商家不存在");
            // what a buyer may see of a shop: no identity papers or private contacts
            Models.UserSeller pub = Store.copy(seller, Models.UserSeller.class);
            pub.idCard = "";
            pub.pic02 = "";
            pub.pic03 = "";
            pub.pic04 = "";
            pub.emergencyContactName = "";
            pub.emergencyContactPhone = "";
            return pub;
        });
        r.user("/app/goodsComment/list", c -> {
            String goodsId = text(c.body, "goodsId");
            List<Models.GoodsComment> out = new ArrayList<>();
            for (Models.GoodsComment m : s.comments) {
                if (m.goodsId.equals(goodsId)) {
                    out.add(0, m);   // newest first
                }
            }
            return Http.page(out, c.body);
        });
        r.user("/app/goodsComment/save", c -> saveComment(c));
        r.user("/app/userSeller/register", c -> registerSeller(c));
        r.userList("/app/userSeller/goodsList", c -> {
            String userId = text(c.body, "userId");
            if (userId.length() == 0) {
                userId = c.user().id;
            }
            String status = text(c.body, "status");
            boolean owner = userId.equals(c.user().id);
            List<Models.Good> out = new ArrayList<>();
            for (Models.Good g : newestFirst()) {
                boolean st = status.length() == 0 || status.equals(String.valueOf(g.status));
                // others see only what is on the shelf
                if (g.userId.equals(userId) && st && (owner || g.status == 0)) {
                    out.add(g);
                }
            }
            return Http.page(out, c.body);
        });
        r.user("/app/userSeller/publish", c -> {
            approvedSeller(c.user());
            Models.Good g = new Models.Good();
            fill(g, c);
            g.id = s.nextId("goods");
            g.goodsNumber = "G" + Store.now().substring(0, 10).replace("-", "") + g.id;
            g.userId = c.user().id;
            g.createTime = Store.now();
            g.modifyTime = g.createTime;
            for (Models.Price p : g.priceList) {
                p.goodsId = g.id;
            }
            s.goods.put(g.id, g);
            return g;
        });
        r.user("/app/userSeller/update", c -> {
            approvedSeller(c.user());
            Models.Good g = ownGood(c.user(), text(c.body, "goodsId"));
            Models.Good changed = Store.copy(g, Models.Good.class);
            fill(changed, c);   // validates everything before the stored good changes
            for (Models.Price p : changed.priceList) {
                p.goodsId = g.id;
            }
            changed.modifyTime = Store.now();
            s.goods.put(g.id, changed);
            return changed;
        });
        r.user("/app/userSeller/pullOffGoods/*/*", c -> {
            Models.Good g = ownGood(c.user(), c.param(0));
            String status = c.param(1);
            failIf(!"0".equals(status) && !"1".equals(status), BAD, "商品状态错误");
            g.status = Integer.valueOf(status);
            g.modifyTime = Store.now();
            return null;
        });
        r.user("/app/userSeller/delete/*", c -> {
            Models.Good g = ownGood(c.user(), c.param(0));
            s.goods.remove(g.id);
            return null;
        });
    }

    private List<Models.Good> newestFirst() {
        List<Models.Good> list = new ArrayList<>(s.goods.values());
        Collections.reverse(list);
        return list;
    }

    private Models.Good ownGood(Models.User u, String id) {
        Models.Good g = s.goods.get(id);
        failIf(g == null, NOT_FOUND, "商品不存在");
        failIf(!g.userId.equals(u.id), FORBIDDEN, "不是您的商品");
        return g;
    }

    private void approvedSeller(Models.User u) {
        Models.UserSeller seller = s.sellers.get(u.id);
        failIf(seller == null || seller.auditStatus != 1, FORBIDDEN, seller == null ? "请先申请成为商家" : "商家资料尚未通过审核");
    }

    /** Copies a UserSellerPublishReq body into the good. */
    private void fill(Models.Good g, Http.Call c) {
        String name = text(c.body, "name");
        String title = text(c.body, "title");
        failIf(name.length() == 0 || title.length() == 0, BAD, "请输入商品名称和标题");
        JsonObject child = s.goodsType(text(c.body, "goodsTypeChildren"));
        failIf(child == null || "0".equals(Http.str(child, "parentId")), BAD, "请选择商品类别");
        JsonObject parent = s.goodsType(Http.str(child, "parentId"));
        JsonElement prices = c.body.get("priceList");
        failIf(prices == null || !prices.isJsonArray() || prices.getAsJsonArray().size() == 0, BAD, "请添加商品规格");
        List<Models.Price> list = new ArrayList<>();
        for (JsonElement e : prices.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            Models.Price p = new Models.Price();
            String id = text(in, "id");
            p.id = id.length() > 0 && priceOf(g, id) != null ? id : s.nextId("price");
            p.formatStr = text(in, "formatStr");
            Integer count = Http.toInt(text(in, "count").length() == 0 ? "0" : text(in, "count"));
            failIf(count == null || count < 0, BAD, "库存错误");
            p.count = count;
            p.price = money(text(in, "price"), "价格");
            p.discountPrice = text(in, "discountPrice").length() == 0 ? p.price : money(text(in, "discountPrice"), "优惠价");
            p.postage = text(in, "postage").length() == 0 ? "0.00" : money(text(in, "postage"), "邮费");
            Models.Price old = priceOf(g, p.id);
            p.createTime = old != null ? old.createTime : Store.now();
            p.modifyTime = Store.now();
            list.add(p);
        }
        g.name = name;
        g.title = title;
        g.goodsTypeChildren = Http.str(child, "id");
        g.goodsTypeChildrenName = Http.str(child, "type");
        g.goodsTypeParent = Http.str(child, "parentId");
        g.goodsTypeParentName = parent == null ? "" : Http.str(parent, "type");
        g.picture0 = text(c.body, "picture0");
        g.picture1 = text(c.body, "picture1");
        g.picture2 = text(c.body, "picture2");
        g.service = text(c.body, "service");
        g.details = text(c.body, "details");
        g.priceList = list;
    }

    private static Models.Price priceOf(Models.Good g, String id) {
        for (Models.Price p : g.priceList) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Money as the app's Price has it: a String with two decimals ("12.50"). */
    static String money(String value, String what) {
        try {
            BigDecimal d = new BigDecimal(value.trim());
            if (d.signum() < 0) {
                throw new NumberFormatException();
            }
            return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            throw fail(BAD, what + "错误");
        }
    }

    private Object saveComment(Http.Call c) {
        Models.User u = c.user();
        String orderId = text(c.body, "orderId");
        String goodsId = text(c.body, "goodsId");
        Models.Order o = s.orders.get(orderId);
        failIf(o == null || !o.buyerId.equals(u.id), NOT_FOUND, "订单不存在");
        failIf(!"3".equals(o.status), CONFLICT, "收货后才能评价");
        boolean inOrder = false;
        for (Models.OrderMx mx : o.orderMxList) {
            inOrder |= mx.goodsId.equals(goodsId);
        }
        failIf(!inOrder, BAD, "订单中没有该商品");
        Integer level = Http.toInt(c.str("level"));
        failIf(level == null || level < 0 || level > 2, BAD, "请选择评价等级");
        failIf(text(c.body, "content").length() == 0, BAD, "请填写评论");
        for (Models.GoodsComment m : s.comments) {
            failIf(m.orderId.equals(orderId) && m.goodsId.equals(goodsId), CONFLICT, "该商品已评价");
        }
        Models.GoodsComment m = new Models.GoodsComment();
        m.id = s.nextId("comment");
        m.userId = Integer.parseInt(u.id);
        m.photo = u.photo;
        m.phone = u.phone;
        m.orderId = orderId;
        m.goodsId = goodsId;
        m.level = level;
        m.content = text(c.body, "content");
        m.details = text(c.body, "details");
        m.createTime = Store.now();
        m.modifyTime = m.createTime;
        s.comments.add(m);
        return m;
    }

    private Object registerSeller(Http.Call c) {
        Models.User u = c.user();
        String phone = text(c.body, "phone");
        Store.checkPhone(phone);
        String idCard = text(c.body, "idCard");
        failIf(text(c.body, "name").length() == 0, BAD, "请输入姓名");
        failIf(idCard.length() != 15 && idCard.length() != 18, BAD, "请输入正确的身份证号");
        failIf(text(c.body, "province").length() == 0 || text(c.body, "city").length() == 0, BAD, "请选择所在地区");
        Models.UserSeller old = s.sellers.get(u.id);
        Store.checkOwn(text(c.body, "id"), old == null ? null : old.id);
        s.useSms(phone, c.str("verifyCode"));
        Models.UserSeller seller = Store.fromBody(c.body, Models.UserSeller.class);
        seller.id = old == null ? s.nextId("seller") : old.id;
        seller.userId = u.id;
        seller.createTime = old == null ? Store.now() : old.createTime;
        if (seller.shopName.length() == 0) {
            seller.shopName = seller.name + "的店铺";
        }
        seller.auditStatus = 0;   // waits for the back office
        seller.modifyTime = Store.now();
        s.sellers.put(u.id, seller);
        return seller;
    }
}

/*
 * A small replacement for the app's backend server (a stand-in), written from the app's own request
 * and response classes (com.cloud.anybuy.v2.repository.api). This file: SMS codes, users and
 * sessions, profile, addresses, partner membership, points withdrawal, position report, messages and
 * file upload.
 */
package anybuy.server;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import static anybuy.server.Http.BAD;
import static anybuy.server.Http.CONFLICT;
import static anybuy.server.Http.FORBIDDEN;
import static anybuy.server.Http.NOT_FOUND;
import static anybuy.server.Http.empty;
import static anybuy.server.Http.fail;
import static anybuy.server.Http.failIf;
import static anybuy.server.Http.text;

final class UserApi {
    private final Store s;

    UserApi(Store s) {
        this.s = s;
    }

    void routes(Http.Router r) {
        r.open("/sms/verifyCode/*", c -> {
            String phone = c.param(0);
            Store.checkPhone(phone);
            s.sendSms(phone);
            return null;
        });
        r.open("/user/register", c -> register(c));
        r.open("/user/loginByPasswd", c -> {
            Models.User u = registered(text(c.body, "phone"));
            failIf(!u.secret.equals(Http.orEmpty(c.str("password"))), BAD, "密码错误");
            return new Models.Token(s.newToken(u));
        });
        r.open("/user/loginVerCode", c -> {
            Models.User u = registered(text(c.body, "phone"));
            s.useSms(u.phone, c.str("verifyCode"));
            return new Models.Token(s.newToken(u));
        });
        r.open("/user/resetPasswd", c -> {
            Models.User u = registered(text(c.body, "phone"));
            String pwd = Http.orEmpty(c.str("password"));
            checkPassword(pwd);
            s.useSms(u.phone, c.str("verifyCode"));
            u.secret = pwd;
            u.modifyTime = Store.now();
            // every session of the user ends with the old password
            s.tokens.values().removeIf(id -> id.equals(u.id));
            return null;
        });
        r.user("/app/user/logout", c -> {
            s.tokens.remove(c.token);
            return null;
        });
        r.user("/app/user/queryUserDetail", c -> detail(c.user()));
        r.user("/app/user/completeInfo", c -> completeInfo(c));
        r.user("/app/user/joinUs", c -> joinUs(c.user()));
        r.user("/app/user/report", c -> report(c));
        r.user("/app/message/list", c -> new JsonArray());   // nothing in the app sends messages
        r.user("/app/userAddress/list", c -> addressesOf(c.user().id));
        r.user("/app/userAddress/saveOrUpdate", c -> saveAddress(c));
        r.user("/app/userAddress/delete/*", c -> {
            Models.Address a = ownAddress(c.user(), c.param(0));
            a.deleted = 1;
            keepOneDefault(c.user().id);
            return null;
        });
        r.user("/app/exchange/save/*", c -> exchange(c));
        r.user("/app/exchange/list", c -> {
            List<Models.Exchange> mine = new ArrayList<>();
            for (Models.Exchange e : s.exchanges) {
                if (e.userId.equals(c.user().id)) {
                    mine.add(0, e);   // newest first
                }
            }
            return Http.page(mine, c.body);
        });
        r.user("/file/upload", c -> {
            Object[] part = Http.multipartPart(c.contentType, c.raw, "file");
            failIf(part == null || ((byte[]) part[1]).length == 0, BAD, "没有上传文件");
            String name = ((String) part[0]).toLowerCase();
            String ext = name.matches(".*\\.(jpg|jpeg|png|gif|webp)$") ? name.substring(name.lastIndexOf('.')) : ".jpg";
            String path = "upload/" + Store.now().substring(0, 10).replace("-", "") + "/" + s.nextId("file") + ext;
            s.files.put(path, (byte[]) part[1]);
            return new Models.FilePath(path);
        });
    }

    // ---- users ----

    private Object register(Http.Call c) {
        String phone = text(c.body, "phone");
        String pwd = Http.orEmpty(c.str("password"));
        Store.checkPhone(phone);
        checkPassword(pwd);
        failIf(s.userByPhone(phone) != null, CONFLICT, "该手机号已注册");
        s.useSms(phone, c.str("verifyCode"));
        Models.User u = new Models.User();
        u.id = s.nextId("user");
        u.phone = phone;
        u.secret = pwd;
        u.nickname = "用户" + phone.substring(7);
        u.invitationCode = text(c.body, "invitationCode");
        u.myInvitationCode = Long.toString(1000000L + Long.parseLong(u.id) * 7919L, 36).toUpperCase();
        u.createTime = Store.now();
        u.modifyTime = u.createTime;
        s.users.put(u.id, u);
        return null;
    }

    private Models.User registered(String phone) {
        Store.checkPhone(phone);
        Models.User u = s.userByPhone(phone);
        failIf(u == null, NOT_FOUND, "该手机号未注册");
        return u;
    }

    private static void checkPassword(String pwd) {
        failIf(pwd.length() < 6, BAD, "密码至少6位");
    }

    Models.UserDetail detail(Models.User u) {
        Models.UserDetail d = new Models.UserDetail();
        d.user = u;
        d.userSeller = s.sellers.get(u.id);
        d.userDriver = s.drivers.get(u.id);
        d.userRider = s.riders.get(u.id);
        return d;
    }

    private Object completeInfo(Http.Call c) {
        Models.User u = c.user();
        String accountId = c.str("accounId");   // sic: the name in CompleteInfoReq
        failIf(!empty(accountId) && !accountId.equals(u.id), FORBIDDEN, "只能修改自己的资料");
        String sex = c.str("sex");
        failIf(sex != null && !sex.equals("") && !sex.equals("0") && !sex.equals("1"), BAD, "性别错误");
        String age = c.str("age");
        failIf(!empty(age) && Http.toInt(age) == null, BAD, "年龄错误");
        if (sex != null) {
            u.sex = sex;
        }
        if (c.str("photo") != null) {
            u.photo = c.str("photo");
        }
        if (age != null) {
            u.age = age.trim();
        }
        if (c.str("favorites") != null) {
            u.favorites = c.str("favorites");
        }
        if (c.str("homeAddress") != null) {
            u.homeAddress = c.str("homeAddress");
        }
        u.modifyTime = Store.now();
        return null;
    }

    private Object joinUs(Models.User u) {
        failIf(u.level != null && u.level == 1, CONFLICT, "您已是合伙人");
        for (Models.JoinUsData j : s.joins.values()) {
            if (j.userId.equals(u.id) && j.status == 0) {
                return j;   // the unpaid one is paid again
            }
        }
        Models.JoinUsData j = new Models.JoinUsData();
        j.id = s.nextId("join");
        j.userId = u.id;
        j.tradeNumber = s.tradeNumber();
        j.createTime = Store.now();
        j.modifyTime = j.createTime;
        s.joins.put(j.id, j);
        s.payables.put(j.tradeNumber, j);
        return j;
    }

    private Object report(Http.Call c) {
        Models.User u = c.user();
        Double lng = Http.toDouble(c.str("longitude"));
        Double lat = Http.toDouble(c.str("latitude"));
        failIf(lng == null || lat == null || Math.abs(lat) > 90 || Math.abs(lng) > 180, BAD, "位置信息错误");
        u.longitude = c.str("longitude").trim();
        u.latitude = c.str("latitude").trim();
        Models.UserDriver d = s.drivers.get(u.id);
        if (d != null) {
            d.longitude = u.longitude;
            d.latitude = u.latitude;
        }
        Models.UserRider r = s.riders.get(u.id);
        if (r != null) {
            r.longitude = u.longitude;
            r.latitude = u.latitude;
        }
        return null;
    }

    private Object exchange(Http.Call c) {
        Models.User u = c.user();
        Integer count = Http.toInt(c.param(0));
        failIf(count == null || count <= 0, BAD, "提现积分错误");
        int score = u.score == null ? 0 : u.score;
        failIf(score < count, CONFLICT, "积分不足");
        u.score = score - count;
        Models.Exchange e = new Models.Exchange();
        e.id = s.nextId("exchange");
        e.userId = u.id;
        e.count = String.valueOf(count);
        e.createTime = Store.now();
        e.modifyTime = e.createTime;
        s.exchanges.add(e);
        return e;
    }

    // ---- addresses ----

    private List<Models.Address> addressesOf(String userId) {
        List<Models.Address> out = new ArrayList<>();
        for (Models.Address a : s.addresses) {
            if (a.userId.equals(userId) && a.deleted == 0) {
                out.add(a);
            }
        }
        return out;
    }

    private Models.Address ownAddress(Models.User u, String id) {
        for (Models.Address a : s.addresses) {
            if (a.id.equals(id) && a.deleted == 0) {
                failIf(!a.userId.equals(u.id), FORBIDDEN, "不是您的地址");
                return a;
            }
        }
        throw fail(NOT_FOUND, "地址不存在");
    }

    private Object saveAddress(Http.Call c) {
        Models.User u = c.user();
        Models.Address in = Http.GSON.fromJson(c.body, Models.Address.class);
        failIf(empty(in.name) || empty(in.phone), BAD, "请填写收货人和电话");
        failIf(empty(in.addressDetail) && empty(in.province), BAD, "请填写地址");
        Models.Address a;
        if (empty(in.id)) {
            a = new Models.Address();
            a.id = s.nextId("address");
            s.addresses.add(a);
        } else {
            a = ownAddress(u, in.id);
        }
        a.userId = u.id;
        a.name = in.name;
        a.phone = in.phone;
        a.province = Http.orEmpty(in.province);
        a.city = Http.orEmpty(in.city);
        a.county = Http.orEmpty(in.county);
        a.addressDetail = Http.orEmpty(in.addressDetail);
        a.longitude = Http.orEmpty(in.longitude);
        a.latitude = Http.orEmpty(in.latitude);
        a.deleted = 0;
        a.isDefault = "Y".equals(in.isDefault) ? "Y" : "N";
        if ("Y".equals(a.isDefault)) {
            for (Models.Address other : addressesOf(u.id)) {
                if (other != a) {
                    other.isDefault = "N";
                }
            }
        }
        keepOneDefault(u.id);
        return a;
    }

    /** A user with addresses has exactly one default: the first one when none is marked. */
    private void keepOneDefault(String userId) {
        List<Models.Address> mine = addressesOf(userId);
        for (Models.Address a : mine) {
            if ("Y".equals(a.isDefault)) {
                return;
            }
        }
        if (!mine.isEmpty()) {
            mine.get(0).isDefault = "Y";
        }
    }
}

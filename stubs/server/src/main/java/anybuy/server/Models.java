/*
 * A small replacement for the app's backend server (a stand-in), written from the app's own request
 * and response classes (com.cloud.anybuy.v2.repository.api). This file: the records it keeps, with
 * the field names and types of the app's model classes. Fields the app declares non-null start as ""
 * or 0; fields whose null means something to the app (Order.payChannel before payment,
 * LogisticsOrder.driverId/riderId when nobody is assigned, Good.format/number) stay null and are left
 * out of the JSON. Transient fields are the server's own and are never sent.
 */
package anybuy.server;

import java.util.ArrayList;
import java.util.List;

final class Models {
    private Models() {
    }

    static final class Token {
        String token;

        Token(String token) {
            this.token = token;
        }
    }

    static final class FilePath {
        String path;

        FilePath(String path) {
            this.path = path;
        }
    }

    static final class User {
        String id = "", phone = "";
        String password = "";          // always sent empty
        Integer score = 0;
        Integer level = 0;             // 1 = partner member
        String sex = "";               // "0" male, "1" female
        String nickname = "", email = "", photo = "", age = "", favorites = "", homeAddress = "";
        Integer auditStatus = 0;
        String invitationCode = "", myInvitationCode = "", createTime = "", modifyTime = "";
        Integer deleted = 0;
        String longitude = "", latitude = "";
        transient String secret = "";  // the real password
    }

    static final class UserSeller {
        String id = "", userId = "", phone = "", name = "", idCard = "", province = "", city = "";
        String county = "", address = "", emergencyContactName = "", emergencyContactPhone = "";
        String pic01 = "", pic02 = "", pic03 = "", pic04 = "", addressBusiness = "";
        String scopeBusiness = "", shopName = "", shopIcon = "";
        Integer auditStatus = 0;       // 0 applying, 1 approved, 2 rejected
        String createTime = "", modifyTime = "";
    }

    static final class UserDriver {
        String id = "", userId = "", phone = "", name = "", idCard = "", province = "", city = "";
        String county = "", driverYears = "", driverLicenseType = "", emergencyContactName = "";
        String emergencyContactPhone = "", carNumber = "", carTypeName = "", carTypeDm = "";
        String picIdCard = "", picDriverLicense = "";
        String auditStatus = "0";      // "0" applying, "1" approved, "2" rejected
        String latitude = "", longitude = "", createTime = "", modifyTime = "";
    }

    static final class UserRider {
        String id = "", userId = "", phone = "", name = "", idCard = "", province = "", city = "";
        String county = "", emergencyContactName = "", emergencyContactPhone = "", carNumber = "";
        String picPath = "", auditStatus = "0", latitude = "", longitude = "", createTime = "";
        String modifyTime = "";
    }

    static final class UserDetail {
        User user;
        UserDriver userDriver;
        UserRider userRider;
        UserSeller userSeller;
    }

    static final class Address {
        String id = "", userId = "", name = "", phone = "", province = "", city = "", county = "";
        String addressDetail = "", isDefault = "N";
        Integer deleted = 0;
        String longitude = "", latitude = "";
    }

    static final class Price {
        String id = "", goodsId = "", formatStr = "";
        Integer count = 0;
        String price = "0.00", createTime = "", modifyTime = "", discountPrice = "0.00";
        String postage = "0.00";
    }

    static final class Good {
        String id = "", goodsNumber = "", userId = "", name = "", goodsTypeParent = "";
        String goodsTypeParentName = "", goodsTypeChildren = "", goodsTypeChildrenName = "";
        String title = "", picture0 = "", picture1 = "", picture2 = "";
        Integer status = 0;            // 0 on shelf, 1 off shelf
        String service = "", createTime = "", modifyTime = "";
        Integer recommendType = 3;     // 1 recommend, 2 banner, 3 new, 4 hot
        List<Price> priceList = new ArrayList<>();
        String details = "";
        Integer monthSales = 0;
        String format;                 // the app's own (chosen spec in the cart)
        Integer number;                // the app's own (quantity in the cart)
    }

    static final class GoodsComment {
        String id = "";
        int userId;
        String photo = "", phone = "", orderId = "", goodsId = "";
        int level;
        String content = "", details = "", createTime = "", modifyTime = "";
    }

    static final class OrderMx {
        String goodsId = "", name = "", title = "", format = "", picture0 = "";
        Integer number = 0;
        Double price = 0.0;
    }

    static final class Order {
        String id = "", buyerId = "", addresseeName = "", addresseePhone = "";
        String addresseeAddress = "", sellerId = "";
        Double amount = 0.0;
        Double postage = 0.0;
        String tradeNumber = "";
        String status = "0";           // 0 unpaid, 1 paid, 2 shipped, 3 received, 4 cancelled
        Integer payChannel;            // 0 Alipay, 1 WeChat; null until paid
        String payTime = "", remark = "", createTime = "", modifyTime = "";
        List<OrderMx> orderMxList = new ArrayList<>();
        String addresseeLongitude = "", addresseeLatitude = "", postTime = "", confirmTime = "";
    }

    static final class LogisticsOrder {
        String id = "", orderId = "", sellerId = "", userId = "";
        String driverId;               // null when no driver is assigned
        String riderId;                // null when no rider is assigned
        String type = "0";             // "0" driver, "1" rider
        String addresseeName = "", addresseePhone = "", addresseeAddress = "", senderName = "";
        String senderPhone = "", senderAddress = "";
        Double amount = 0.0;
        String postNumber = "";        // the trade number paid for the delivery
        String status = "0";           // "0" waiting, "1" accepted, "2" signed
        String payChannel = "", appointmentTime = "", confirmTime = "", createTime = "";
        String modifyTime = "", remark = "", addresseeLongitude = "", addresseeLatitude = "";
        String senderLongitude = "", senderLatitude = "";
        String model = "1";            // "0" appointment, "1" grab
        transient boolean paid;
    }

    static final class Exchange {
        String id = "", userId = "", count = "", createTime = "", modifyTime = "";
    }

    static final class JoinUsData {
        String id = "", userId = "", tradeNumber = "";
        Double amount = 200.0;
        Integer status = 0;            // 0 unpaid, 1 paid
        String payChannel = "", createTime = "", modifyTime = "";
    }

    /** WeChat prepay answer (com.cloud.pay.PayOrder, read through its getters). */
    static final class PayOrder {
        String appId = "", partnerId = "", prepayId = "", packageValue = "Sign=WXPay";
        String nonceStr = "", timeStamp = "", sign = "";
    }
}

package com.cloud.pay;

/**
 * The WeChat prepay order the server answers (WxPayResp.data); PayManager reads it back from JSON
 * with Gson, so the JSON names are these field names.
 */
public class PayOrder {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}

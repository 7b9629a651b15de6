// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android), which no registry serves.
// No payment is made here: an order is answered unpaid ("6001", left without paying; "4000", failed,
// when there is no order info), unless a test has called setPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether the orders that follow are answered paid. */
    public static void setPaid(boolean paid) {
        PayTask.paid = paid;
    }

    /** Answers the "resultStatus", "result" and "memo" of paying the order described by orderInfo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        boolean noOrder = TextUtils.isEmpty(orderInfo);
        answer.put("resultStatus", noOrder ? "4000" : paid ? "9000" : "6001");
        answer.put("result", !noOrder && paid ? orderInfo : "");
        answer.put("memo", "");
        return answer;
    }
}

/*
 * Static entry point for in-app payments. pay stores weak references to the caller's listener and
 * activity. It then either sends a WeChat pay request, whose result later reaches
 * WXPayEntryActivity, or runs the blocking Alipay call on a new thread and posts the result map to
 * a handler that shows a toast and calls the listener. Both fields are shared and replaced on
 * every call, so only the latest payment's listener is notified. A listener with no other strong
 * reference may be collected before its result arrives.
 */
package com.cloud.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PayManager {
    private static final int SDK_PAY_FLAG = 1001;
    private static String TAG = "PayManager";
    public static WeakReference<PayListener> payListener;
    public static WeakReference<Activity> activityRef;
    /**
     * Made with the no-argument constructor at class load, so messages are handled on the looper
     * of the thread that first loads this class.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayListener payListener = PayManager.payListener.get();
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // A null or unknown status matches neither case below and is treated as a
                    // failure.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        showToast("支付成功");
                        if (payListener != null)
                            payListener.onSuccess();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // resultStatus 为6001代表用户取消
                        showToast("取消");
                        if (payListener != null)
                            payListener.onCancel();
                    } else {
                        // 支付失败
                        showToast("支付失败");
                        if (payListener != null)
                            payListener.onFailure();
                    }
                    break;
                }

            }
        }

    };

    /**
     * 支付
     *
     * @param payType 1：微信 2：支付宝
     */
    public static void pay(Activity activity, int payType, String payInfo, PayListener listener) {
        // These references are replaced even when payType is neither 1 nor 2, and in that case
        // nothing else happens.
        payListener = new WeakReference<PayListener>(listener);
        activityRef = new WeakReference<Activity>(activity);
        System.out.println("###pay activity:" + activity + "  listener:" + listener);
        switch (payType) {
            case 1:
                payWithWeChat(payInfo);
                break;
            case 2:
                payWithAlipay(payInfo);
                break;
        }
    }

    /**
     *微信支付
     */

    private static void payWithWeChat(String payInfo) {
         Activity activity=activityRef.get();
        if (activity != null) {
            IWXAPI wxApi = createWxApi(activity);
            if (wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
                // Gson returns null for empty or null JSON, and that shows the failure toast
                // instead of sending a request.
                PayOrder order = new Gson().fromJson(payInfo, PayOrder.class);
                if (order != null) {
                    com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
                    req.appId = order.getAppId();
                    req.partnerId = order.getPartnerId();
                    req.prepayId = order.getPrepayId();
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr = order.getNonceStr();
                    req.timeStamp = order.getTimeStamp();
                    req.sign = order.getSign();
                    // Returns without the result; the outcome arrives later through the entry
                    // activity's onResp.
                    wxApi.sendReq(req);
                    System.out.println("####toWXPay:" + new Gson().toJson(order));
                } else {
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Used both here and by the entry activity, so each call builds a new API object and registers
     * the same app id.
     */
    public static IWXAPI createWxApi(Context context) {

        String appId="YOUR_WECHAT_APP_ID";
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, appId, false);
        msgApi.registerApp(appId);
        return msgApi;

    }


    /**
     * 支付宝支付业务
     */
    private static void payWithAlipay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // Read on the worker thread, so if the activity has been collected by then, no
                // payment starts and no listener is called.
                Activity activity=activityRef.get();
                if (activity != null) {
                    com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(activity);
                    // Blocks this worker thread until the pay flow returns, and the resulting map
                    // then travels to the handler as the message object.
                    Map<String, String> result = alipay.payV2(payInfo, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    handler.sendMessage(msg);
                 	Log.i(TAG, "aliresult--->" + result);
                }

            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    private static void showToast(String content) {
        // Toasts are dropped once the activity has been collected.
        Activity activity=activityRef.get();
        if (activity != null)
            Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
    }


}

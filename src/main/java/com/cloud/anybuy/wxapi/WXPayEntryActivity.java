/*
 * Activity that receives WeChat payment results. Each incoming intent, at creation or on
 * redelivery, goes through the SDK's handleIntent, which calls onResp. The response code is mapped
 * to the listener that PayManager stored for the current payment, and then the activity closes
 * itself.
 */
package com.cloud.anybuy.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.cloud.pay.PayListener;
import com.cloud.pay.PayManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private IWXAPI wxApi;
    private String tag= WXPayEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("#### WXPayEntryActivity");
        wxApi = PayManager.createWxApi(getApplicationContext());
        wxApi.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the redelivered intent before
        // it is handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {
    }

    @Override
    public void onResp(BaseResp baseResp) {

        // The weak reference may already be cleared; then the result is only logged and the
        // activity closes without notifying anyone.
        PayListener payListener= PayManager.payListener.get();
        Log.i(tag,"WX code:------>"+baseResp.errCode+"->"+payListener);

        // 0：成功 -2：用户取消 -1：失败
         switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if(payListener!=null){
                    payListener.onSuccess();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if(payListener!=null){
                    payListener.onCancel();
                }
                break;
            case BaseResp.ErrCode.ERR_COMM:
                 if(payListener!=null){
                     payListener.onFailure();
                 }
                break;
            // Codes other than success, cancel and the general error notify no listener, but the
            // activity still closes.
            default:

                 break;
        }
         finish();
    }
}

package com.cloud.anybuy.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.cloud.pay.PayListener;
import com.cloud.pay.PayManager;
import com.tencent.b.a.g.a_2;
import com.tencent.b.a.g.b_2;

/**
 * Delivers WeChat payment results to the listener held by PayManager.
 */
public class WXPayEntryActivity extends AppCompatActivity implements b_2 {
    private a_2 wxApi;
    private String tag= WXPayEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("#### WXPayEntryActivity");
        wxApi = PayManager.createWxApi(getApplicationContext());
        wxApi.a(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() current, since this activity can be reused.
        setIntent(intent);
        wxApi.a(intent, this);
    }

    /**
     * Left empty; only responses are handled.
     */
    @Override
    public void a(com.tencent.b.a.c.a_2 req) {
    }

    @Override
    public void a(com.tencent.b.a.c.b_2 baseResp) {

        // Held weakly, so it is null if the caller is no longer reachable.
        PayListener payListener= PayManager.payListener.get();
        Log.i(tag,"WX code:------>"+baseResp.a+"->"+payListener);

        // 0：成功 -2：用户取消 -1：失败
         switch (baseResp.a) {
            case 0:
                if(payListener!=null){
                    payListener.onSuccess();
                }
                break;
            case -2:
                if(payListener!=null){
                    payListener.onCancel();
                }
                break;
            case -1:
                 if(payListener!=null){
                     payListener.onFailure();
                 }
                break;
            default:

                 break;
        }
         // The activity always closes, even for codes not listed above.
         finish();
    }
}

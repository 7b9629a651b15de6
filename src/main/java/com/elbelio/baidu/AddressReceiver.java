/*
 * Callback interface that receives one resolved PoiAddress per call.
 */
package com.elbelio.baidu;

public interface AddressReceiver {
    void onReceive(PoiAddress address);
}

// Stand-in for an internal of the Alipay SDK (com.alipay.sdk:alipaysdk-android, which no registry serves),
// kept under the obfuscated name ag.java imports, since its real name is unknown:
// the sender of one RPC call over a transport.
package com.alipay.b.b.a.a;

import java.io.IOException;
import java.lang.reflect.Method;

public final class q {
    private final ae transport;
    private final String operationType;
    private final byte[] request;
    private final boolean oneWay;

    public q(ae transport, Method method, int id, String operationType, byte[] request, boolean oneWay) {
        this.transport = transport;
        this.operationType = operationType;
        this.request = request;
        this.oneWay = oneWay;
    }

    /** Sends the request; answers the response bytes, or null for a one-way call. */
    public Object a() {
        try {
            byte[] response = transport.a(operationType, request);
            return oneWay ? null : response;
        } catch (IOException e) {
            throw new c_2("rpc transport failed", e);
        }
    }
}

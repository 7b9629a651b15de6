/*
 * Turns a reflected method call into an encoded request and decodes the reply. It rejects calls on
 * the Android main thread, requires an a_2 annotation whose a() value becomes the operation type,
 * and numbers each call. The encoded arguments, together with e.a(), go to a q object, and the
 * byte[] that q returns is decoded against the method's generic return type.
 */
package com.alipay.b.b.a.a;

import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ag {

    private static final ThreadLocal<Object> a = new ThreadLocal<Object>();

    private static final ThreadLocal<Map<String, Object>> b = new ThreadLocal<Map<String, Object>>();

    private byte c = 0;

    private AtomicInteger d;

    private ae e;

    public ag(ae transport) {
        this.e = transport;
        this.d = new AtomicInteger();
    }

    public final Object a(Method method, Object[] args) {
        // Threads with no looper make myLooper() return null, so they count as background threads
        // and are allowed.
        boolean isMainThread = Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
        if (isMainThread) {
            throw new IllegalThreadStateException("can't in main thread call rpc .");
        }
        // 是否单向
        com.alipay.d.a.a.a.a_2 rpcOperType = method.getAnnotation(com.alipay.d.a.a.a.a_2.class);
        com.alipay.d.a.a.a.b_2 rpcOneWay = method.getAnnotation(com.alipay.d.a.a.a.b_2.class);
        boolean oneWay = rpcOneWay != null;

        Type retType = method.getGenericReturnType();
        method.getAnnotations();
        a.set(null);
        b.set(null);
        if (rpcOperType == null) {
            throw new IllegalStateException("OperationType must be set.");
        }
        String operationType = rpcOperType.a();
        // Ids start at 1 and rise by one per call on this instance, and AtomicInteger keeps them
        // distinct across threads.
        int id = d.incrementAndGet();

        try {
            if (c == 0) {
                com.alipay.b.b.a.a.a.f req = new com.alipay.b.b.a.a.a.e(id, operationType, args);
                if (b.get() != null) {
                    req.a(b.get());
                }
                byte[] reqBytes = req.a();

                q qSender = new q(e.a(), method, id, operationType,
                        reqBytes, oneWay);
                byte[] resBytes = (byte[]) qSender.a();

                b.set(null);
                com.alipay.b.b.a.a.a.d decoder = new com.alipay.b.b.a.a.a.d(retType, resBytes);
                Object result = decoder.a();
                // For void methods the thread-local stays null, so null is returned.
                if (retType != void.class) {
                    a.set(result);
                }
            }

        } catch (c_2 e_2) {
            // The rethrown exception carries the operation type of the call that failed.
            e_2.setOperationType(operationType);
            throw e_2;
        }
        return a.get();
    }
}

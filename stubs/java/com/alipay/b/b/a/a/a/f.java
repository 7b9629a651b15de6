// Stand-in for an internal of the Alipay SDK (com.alipay.sdk:alipaysdk-android, which no registry serves),
// kept under the obfuscated name ag.java imports, since its real name is unknown:
// an RPC request serializer.
package com.alipay.b.b.a.a.a;

import java.util.Map;

public interface f {
    /** Extra parameters sent with the request. */
    void a(Map<String, Object> extParam);

    /** The request's bytes. */
    byte[] a();
}

// Stand-in for an internal of the Alipay SDK (com.alipay.sdk:alipaysdk-android, which no registry serves),
// kept under the obfuscated name ag.java imports, since its real name is unknown:
// the RPC transport an invoker (ag) is built over.
package com.alipay.b.b.a.a;

import java.io.IOException;

public abstract class ae {
    /** The transport a call is sent through: this one. */
    public ae a() {
        return this;
    }

    /** Sends one call's request bytes and answers the response bytes. */
    public abstract byte[] a(String operationType, byte[] request) throws IOException;
}

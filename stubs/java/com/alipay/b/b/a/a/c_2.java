// Stand-in for an internal of the Alipay SDK (com.alipay.sdk:alipaysdk-android, which no registry serves),
// kept under the obfuscated name ag.java imports, since its real name is unknown:
// the exception an RPC call fails with.
package com.alipay.b.b.a.a;

public class c_2 extends RuntimeException {
    private String operationType;

    public c_2(String message, Throwable cause) {
        super(message, cause);
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }
}

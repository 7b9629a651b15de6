// Stand-in for an internal of the Alipay SDK (com.alipay.sdk:alipaysdk-android, which no registry serves),
// kept under the obfuscated name ag.java imports, since its real name is unknown:
// the JSON request serializer: the call's id, operation type and arguments.
package com.alipay.b.b.a.a.a;

import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

public class e implements f {
    private final Map<String, Object> request = new LinkedHashMap<>();

    public e(int id, String operationType, Object[] args) {
        request.put("id", id);
        request.put("operationType", operationType);
        request.put("requestData", args);
    }

    @Override
    public void a(Map<String, Object> extParam) {
        request.put("extParam", extParam);
    }

    @Override
    public byte[] a() {
        return new Gson().toJson(request).getBytes(Charset.forName("UTF-8"));
    }
}

// Stand-in for an internal of the Alipay SDK (com.alipay.sdk:alipaysdk-android, which no registry serves),
// kept under the obfuscated name ag.java imports, since its real name is unknown:
// the JSON response deserializer: the answer as the method's return type.
package com.alipay.b.b.a.a.a;

import com.alipay.b.b.a.a.c_2;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

public class d {
    private final Type type;
    private final byte[] data;

    public d(Type type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    /** The decoded answer; null for a void method or no answer. */
    public Object a() {
        if (data == null || type == void.class) {
            return null;
        }
        try {
            return new Gson().fromJson(new String(data, Charset.forName("UTF-8")), type);
        } catch (JsonParseException e) {
            throw new c_2("rpc response undecodable", e);
        }
    }
}

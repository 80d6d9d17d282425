// Stand-in for the networking fork's Gson converter factory (com.bytedance.frameworks.baselib.network.http.b.a.a.a,
// not served): bodies are read and written as JSON with the given Gson.
package com.bytedance.frameworks.baselib.network.http.b.a.a;

import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.c.d;
import com.bytedance.retrofit2.c.e;
import com.bytedance.retrofit2.q;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

public final class a extends Converter.Factory {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final Gson gson;

    private a(Gson gson) {
        this.gson = gson;
    }

    public static a a(Gson gson) {
        return new a(gson);
    }

    @Override
    public Converter<e, ?> responseBodyConverter(Type type, Annotation[] annotations, q retrofit) {
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<e, Object>() {
            @Override
            public Object convert(e body) throws IOException {
                try (Reader reader = new InputStreamReader(body.p_(), UTF_8)) {
                    return adapter.read(gson.newJsonReader(reader));
                }
            }
        };
    }

    @Override
    public Converter<?, d> requestBodyConverter(Type type, Annotation[] annotations, q retrofit) {
        return new Converter<Object, d>() {
            @Override
            public d convert(Object value) {
                return new d("application/json; charset=UTF-8", gson.toJson(value).getBytes(UTF_8));
            }
        };
    }
}

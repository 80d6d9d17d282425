// Stand-in for the networking fork's RetrofitUtils (com.bytedance.ttnet.utils, not served): builds Retrofits.
package com.bytedance.ttnet.utils;

import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.c_2;
import com.bytedance.retrofit2.q;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class RetrofitUtils {
    private static final Map<String, q> PLAIN = new ConcurrentHashMap<>();

    private RetrofitUtils() {
    }

    /** A Retrofit with these interceptors, converter and call adapter; executor may be null (shared pool). */
    public static q a(String baseUrl, List<? extends com.bytedance.retrofit2.b.a> interceptors,
                      Converter.Factory converterFactory, c_2.a callAdapterFactory, Executor executor) {
        q.Builder builder = q.a().a(baseUrl);
        if (interceptors != null) {
            for (com.bytedance.retrofit2.b.a interceptor : interceptors) {
                builder.a(interceptor);
            }
        }
        if (converterFactory != null) {
            builder.a(converterFactory);
        }
        if (callAdapterFactory != null) {
            builder.a(callAdapterFactory);
        }
        return builder.a(executor).a();
    }

    /** The service on a plain Retrofit for baseUrl (String and raw bodies only), one Retrofit per base URL. */
    public static <T> T a(String baseUrl, Class<T> service) {
        q retrofit = PLAIN.get(baseUrl);
        if (retrofit == null) {
            retrofit = q.a().a(baseUrl).a();
            PLAIN.put(baseUrl, retrofit);
        }
        return retrofit.a(service);
    }
}

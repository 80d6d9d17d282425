// Stand-in for the networking fork (com.bytedance.retrofit2, not served): reads one API method's annotations and
// turns its arguments into a Request.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.a.b;
import com.bytedance.retrofit2.c.d;
import com.bytedance.retrofit2.c.e;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Header;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okio.Buffer;

public final class ServiceMethod {
    private final q retrofit;
    private final Method method;
    private final String httpMethod;
    private final String relativeUrl;
    private final boolean formEncoded;
    private final Annotation[][] parameterAnnotations;
    private final Type[] parameterTypes;
    /** Null when the method returns a Call (or b_2) itself. */
    private final c_2<?> adapter;
    /** Null when the body stays unread (type com.bytedance.retrofit2.c.e). */
    private final Converter<e, ?> converter;

    ServiceMethod(q retrofit, Method method) {
        this.retrofit = retrofit;
        this.method = method;
        // Only @GET and @POST are read here, so any other HTTP method annotation ends in the error
        // below; Retrofit, which this stub imitates, also takes @PUT, @DELETE, @PATCH, @HEAD and
        // the rest.
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        if (get != null) {
            httpMethod = "GET";
            relativeUrl = get.value();
        } else if (post != null) {
            httpMethod = "POST";
            relativeUrl = post.value();
        } else {
            throw error("HTTP method annotation is required (e.g., @GET, @POST, etc.).");
        }
        formEncoded = method.isAnnotationPresent(FormUrlEncoded.class);
        parameterAnnotations = method.getParameterAnnotations();
        parameterTypes = method.getGenericParameterTypes();

        Type returnType = method.getGenericReturnType();
        Class<?> rawReturnType = c_2.a.b(returnType);
        Type responseType;
        if (rawReturnType == Call.class || rawReturnType == b_2.class) {
            if (!(returnType instanceof ParameterizedType)) {
                throw error("Call return type must be parameterized as Call<Foo>");
            }
            adapter = null;
            responseType = c_2.a.b(0, (ParameterizedType) returnType);
        } else {
            adapter = retrofit.callAdapter(returnType, method.getAnnotations());
            responseType = adapter.a();
        }
        converter = retrofit.responseBodyConverter(responseType, method.getAnnotations());
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + "\n    for method "
                + method.getDeclaringClass().getSimpleName() + "." + method.getName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    Object invoke(Object[] args) {
        SsHttpCall<Object> call = new SsHttpCall<>(retrofit, this, args);
        if (adapter == null) {
            return call;
        }
        return ((c_2) adapter).b(call);
    }

    Converter<e, ?> converter() {
        return converter;
    }

    /** The request that the arguments describe. */
    Request toRequest(Object[] args) throws IOException {
        String url = relativeUrl;
        List<b> headers = new ArrayList<>();
        Map<String, List<String>> query = new java.util.LinkedHashMap<>();
        FormBody.Builder form = formEncoded ? new FormBody.Builder() : null;
        d body = null;
        for (int i = 0; i < args.length; i++) {
            Object value = args[i];
            for (Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof Url) {
                    url = (String) value;
                } else if (annotation instanceof Query) {
                    for (String item : values(value)) {
                        add(query, ((Query) annotation).value(), item);
                    }
                } else if (annotation instanceof QueryMap) {
                    if (value != null) {
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                            add(query, String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                        }
                    }
                } else if (annotation instanceof Field) {
                    for (String item : values(value)) {
                        form.add(((Field) annotation).value(), item);
                    }
                } else if (annotation instanceof FieldMap) {
                    if (value != null) {
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                            form.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                        }
                    }
                } else if (annotation instanceof Header) {
                    if (value != null) {
                        headers.add(new b(((Header) annotation).value(), String.valueOf(value)));
                    }
                } else if (annotation instanceof HeaderList) {
                    if (value != null) {
                        headers.addAll((List<b>) value);
                    }
                } else if (annotation instanceof Body) {
                    body = value instanceof d ? (d) value
                            : retrofit.requestBodyConverter(parameterTypes[i], parameterAnnotations[i]).convert(value);
                } else if (!(annotation instanceof ExtraInfo || annotation instanceof MaxLength
                        || annotation instanceof AddCommonParam)) {
                    throw error("Unknown parameter annotation " + annotation);
                }
            }
        }
        HttpUrl resolved = retrofit.baseUrl.resolve(url);
        if (resolved == null) {
            throw error("Malformed URL. Base: " + retrofit.baseUrl + ", Relative: " + url);
        }
        HttpUrl.Builder urlBuilder = resolved.newBuilder();
        for (Map.Entry<String, List<String>> entry : query.entrySet()) {
            for (String item : entry.getValue()) {
                urlBuilder.addQueryParameter(entry.getKey(), item);
            }
        }
        if (form != null) {
            Buffer buffer = new Buffer();
            FormBody formBody = form.build();
            formBody.writeTo(buffer);
            body = new d(formBody.contentType().toString(), buffer.readByteArray());
        }
        if (body == null && "POST".equals(httpMethod)) {
            body = new d(null, new byte[0]);
        }
        return new Request(httpMethod, urlBuilder.build().toString(), headers, body);
    }

    /** The argument of the parameter that carries annotation type, or null. */
    Object argument(Object[] args, Class<? extends Annotation> type) {
        for (int i = 0; i < args.length; i++) {
            for (Annotation annotation : parameterAnnotations[i]) {
                if (type.isInstance(annotation)) {
                    return args[i];
                }
            }
        }
        return null;
    }

    private static void add(Map<String, List<String>> query, String name, String value) {
        List<String> list = query.get(name);
        if (list == null) {
            list = new ArrayList<>();
            query.put(name, list);
        }
        list.add(value);
    }

    /** Null gives nothing; an Iterable or array gives one value per item. */
    private static List<String> values(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) {
                if (item != null) {
                    result.add(String.valueOf(item));
                }
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                Object item = Array.get(value, i);
                if (item != null) {
                    result.add(String.valueOf(item));
                }
            }
        } else {
            result.add(String.valueOf(value));
        }
        return result;
    }
}

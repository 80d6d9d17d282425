// Stand-in for the networking fork's Retrofit (com.bytedance.retrofit2.q, not served): makes an API interface's
// implementation from its annotations; the requests go out through OkHttp (ServiceMethod, SsHttpCall).
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.c.d;
import com.bytedance.retrofit2.c.e;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class q {
    static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Executor DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    final HttpUrl baseUrl;
    final List<com.bytedance.retrofit2.b.a> interceptors;
    final Executor httpExecutor;
    private final List<Converter.Factory> converterFactories;
    private final List<c_2.a> adapterFactories;
    private final Map<Method, ServiceMethod> serviceMethods = new ConcurrentHashMap<>();

    q(Builder builder) {
        HttpUrl url = HttpUrl.parse(builder.baseUrl);
        if (url == null) {
            throw new IllegalArgumentException("Illegal URL: " + builder.baseUrl);
        }
        baseUrl = url;
        interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        httpExecutor = builder.executor != null ? builder.executor : DEFAULT_EXECUTOR;
        converterFactories = new ArrayList<>(builder.converterFactories);
        adapterFactories = new ArrayList<>(builder.adapterFactories);
    }

    public static Builder a() {
        return new Builder();
    }

    /** The implementation of the API interface service. */
    @SuppressWarnings("unchecked")
    public <T> T a(final Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return loadServiceMethod(method).invoke(args != null ? args : new Object[0]);
            }
        });
    }

    public <T> T create(Class<T> service) {
        return a(service);
    }

    private ServiceMethod loadServiceMethod(Method method) {
        ServiceMethod result = serviceMethods.get(method);
        if (result == null) {
            result = new ServiceMethod(this, method);
            serviceMethods.put(method, result);
        }
        return result;
    }

    c_2<?> callAdapter(Type returnType, Annotation[] annotations) {
        for (c_2.a factory : adapterFactories) {
            c_2<?> adapter = factory.a(returnType, annotations, this);
            if (adapter != null) {
                return adapter;
            }
        }
        throw new IllegalArgumentException("Could not locate call adapter for " + returnType);
    }

    /** Strings and raw bodies are built in; anything else goes to the converter factories. */
    Converter<e, ?> responseBodyConverter(Type type, Annotation[] annotations) {
        if (type == e.class) {
            return null;
        }
        if (type == String.class) {
            return new Converter<e, String>() {
                @Override
                public String convert(e body) throws java.io.IOException {
                    return SsHttpCall.readString(body);
                }
            };
        }
        for (Converter.Factory factory : converterFactories) {
            Converter<e, ?> converter = factory.responseBodyConverter(type, annotations, this);
            if (converter != null) {
                return converter;
            }
        }
        throw new IllegalArgumentException("Could not locate response converter for " + type);
    }

    @SuppressWarnings("unchecked")
    Converter<Object, d> requestBodyConverter(Type type, Annotation[] annotations) {
        for (Converter.Factory factory : converterFactories) {
            Converter<?, d> converter = factory.requestBodyConverter(type, annotations, this);
            if (converter != null) {
                return (Converter<Object, d>) converter;
            }
        }
        throw new IllegalArgumentException("Could not locate request converter for " + type);
    }

    public static final class Builder {
        private String baseUrl;
        private final List<com.bytedance.retrofit2.b.a> interceptors = new ArrayList<>();
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private final List<c_2.a> adapterFactories = new ArrayList<>();
        private Executor executor;

        /** The base URL that relative URLs resolve against. */
        public Builder a(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder a(com.bytedance.retrofit2.b.a interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        /** The executor that runs enqueued calls. */
        public Builder a(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder a(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Builder a(c_2.a factory) {
            adapterFactories.add(factory);
            return this;
        }

        public q a() {
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            return new q(this);
        }
    }
}

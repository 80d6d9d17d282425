// Stand-in for the networking fork's converter (not served): body bytes to objects and objects to body bytes.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.c.d;
import com.bytedance.retrofit2.c.e;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface Converter<F, T> {
    T convert(F value) throws IOException;

    abstract class Factory {
        /** A converter from a response body to type, or null when this factory does not handle it. */
        public Converter<e, ?> responseBodyConverter(Type type, Annotation[] annotations, q retrofit) {
            return null;
        }

        /** A converter from type to a request body, or null when this factory does not handle it. */
        public Converter<?, d> requestBodyConverter(Type type, Annotation[] annotations, q retrofit) {
            return null;
        }
    }
}

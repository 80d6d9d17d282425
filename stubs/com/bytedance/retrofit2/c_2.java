// Stand-in for the networking fork's call adapter (com.bytedance.retrofit2.c_2, not served): turns a call into what
// an API method returns (e.g. an Observable).
package com.bytedance.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

public interface c_2<T> {
    /** The type the body is converted to. */
    Type a();

    <R> T b(b_2<R> call);

    abstract class a {
        /** An adapter for the return type, or null when this factory does not handle it. */
        public abstract c_2<?> a(Type returnType, Annotation[] annotations, q retrofit);

        /** The upper bound of the type argument at index (Foo for List<? extends Foo>). */
        public static Type b(int index, ParameterizedType type) {
            Type argument = type.getActualTypeArguments()[index];
            if (argument instanceof WildcardType) {
                return ((WildcardType) argument).getUpperBounds()[0];
            }
            return argument;
        }

        /** The class of a type (List for List<String>). */
        public static Class<?> b(Type type) {
            if (type instanceof Class<?>) {
                return (Class<?>) type;
            }
            if (type instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) type).getRawType();
            }
            return Object.class;
        }
    }
}

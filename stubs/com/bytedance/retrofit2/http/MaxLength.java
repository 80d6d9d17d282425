// Stand-in for the networking fork's annotation MaxLength (com.bytedance.retrofit2.http, not served): the longest answer the caller wants (-1: no limit); a longer answer fails the call.
package com.bytedance.retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface MaxLength {
}

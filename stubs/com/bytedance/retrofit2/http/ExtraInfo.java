// Stand-in for the networking fork's annotation ExtraInfo (com.bytedance.retrofit2.http, not served): an extra info object (com.bytedance.ttnet.b.e) that the call fills with the remote address.
package com.bytedance.retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExtraInfo {
}

package com.bytedance.sdk.account.a;

import java.util.Map;

/** Stand-in for the account SDK's third-party login API (com.bytedance.sdk.account, not served); see c.b. */
public interface f {
    void a(String platformId, String platform, String accessToken, long expireAt, Map<String, String> params,
            com.bytedance.sdk.account.a.a.a<com.bytedance.sdk.account.a.a.e> callback);
}

package com.bytedance.sdk.account.a.a;

/** Stand-in for the account SDK's logout answer (com.bytedance.sdk.account, not served). */
public class c {
}

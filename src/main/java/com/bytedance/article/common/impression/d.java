package com.bytedance.article.common.impression;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item whose time on screen is recorded as an impression.
 */
public interface d {
    /** Shortest time on screen, in ms, that counts as an impression. */
    long a();

    /** The item's id. */
    String b();

    /** Smallest visible part of the view, from 0 to 1, that counts as on screen. */
    float c();

    /** The item's type. */
    int d();

    /** Shortest time, in ms, between two recorded impressions of the item. */
    long e();

    /** Further fields of the impression record. */
    JSONObject f() throws JSONException;
}

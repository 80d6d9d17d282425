package com.bytedance.article.common.monitor.model;

import org.json.JSONObject;

/**
 * The image requests of one scheme, host and status since the last flush: count and summed
 * duration, with the latest uri, ip, time and extras.
 */
public class ImageRequestRecord {
    public String uri;
    public int status;
    public String ip;
    public long timestamp;
    public long duration;
    public int count = 1;
    public JSONObject extra;

    public ImageRequestRecord(String uri, int status, String ip, long timestamp, long duration, JSONObject extra) {
        this.uri = uri;
        this.status = status;
        this.ip = ip;
        this.timestamp = timestamp;
        this.duration = duration;
        this.extra = extra;
    }
}

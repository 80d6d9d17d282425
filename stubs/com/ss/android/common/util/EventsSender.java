package com.ss.android.common.util;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app-log SDK's EventsSender, the debug sender that forwards events to a test
 * host and checks them for a verification demand. It keeps the settings it is given; nothing is
 * sent.
 */
public class EventsSender {
    private static final EventsSender INSTANCE = new EventsSender();

    private String host = "";
    private boolean senderEnable;
    private Context context;
    private String verifyUrl = "";
    private boolean verifyEnable;
    private String appId = "";
    private String demandId = "";
    private final List<String> interceptedEvents = new ArrayList<>();

    public static EventsSender inst() {
        return INSTANCE;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean isSenderEnable() {
        return senderEnable;
    }

    public void setSenderEnable(boolean enable) {
        senderEnable = enable;
    }

    public void setApplicationContext(Context context) {
        this.context = context;
    }

    public void setVerifyUrl(String url) {
        verifyUrl = url;
    }

    public void setVerifyEnable(boolean enable) {
        verifyEnable = enable;
    }

    public void setTestVerifyDemandItem(String id, String name, List<String> items, List<String> events,
            boolean forceFilter, String userName) {
        demandId = id;
    }

    /** Whether event is one that the verification wants: false while verification is off. */
    public boolean verify(String event, JSONObject params) {
        return verifyEnable && !interceptedEvents.contains(event);
    }

    public void setAppId(String id) {
        appId = id;
    }

    public void interceptEvent(String event) {
        interceptedEvents.add(event);
    }

    public void interceptDemand(String id) {
        if (id != null && id.equals(demandId)) {
            demandId = "";
        }
    }
}

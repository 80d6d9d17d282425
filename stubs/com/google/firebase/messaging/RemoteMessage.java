package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

/** Stand-in for Firebase's push message (com.google.firebase, not on Maven Central): sender, data, notification. */
public class RemoteMessage {
    /** The notification block: a() title, getBody(), c() the link to open. */
    public static class Notification {
        private final String title;
        private final String body;
        private final String link;

        public Notification(String title, String body, String link) {
            this.title = title;
            this.body = body;
            this.link = link;
        }

        public String a() { return title; }

        public String getBody() { return body; }

        public String c() { return link; }
    }

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap() : data;
        this.notification = notification;
    }

    /** The sender. */
    public String a() { return from; }

    public Map<String, String> getData() { return data; }

    public Notification getNotification() { return notification; }
}

/*
 * Stand-in for Firebase's RemoteMessage: built from the message bundle as the service receives it.
 * Keys "gcm.notification.title/body/click_action" make the notification part; every key that does
 * not start with "google." or "gcm." (and is not "from") is a data entry.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Firebase's class, this stub offers no sender, message id, sent time or TTL getters.
 */
public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }

    public Notification getNotification() {
        if (notification == null && (bundle.containsKey("gcm.notification.title") || bundle.containsKey("gcm.notification.body"))) {
            notification = new Notification(bundle);
        }
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + getData();
    }

    /**
     * Firebase's Notification also has icon, sound, tag and color getters; this one lacks them.
     */
    public static class Notification {
        private final String title;
        private final String body;
        private final String clickAction;

        Notification(Bundle bundle) {
            title = bundle.getString("gcm.notification.title");
            body = bundle.getString("gcm.notification.body");
            clickAction = bundle.getString("gcm.notification.click_action");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }

        @Override
        public String toString() {
            return "Notification{" + title + ", " + body + ", " + clickAction + "}";
        }
    }
}

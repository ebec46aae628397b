// Stand-in for the OneSignal 3.x SDK entry point. No push service runs: startInit(..)...init()
// keeps the received/opened handlers in static state (read them back with
// getNotificationReceivedHandler() and getNotificationOpenedHandler()); the other init settings
// and the subscription switch are accepted and not kept. The tags are kept in memory (getTags()).
// A push is delivered by calling a kept handler with an OSNotification / OSNotificationOpenResult.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class OneSignal {

    private static final String TAG = "OneSignal";

    public enum LOG_LEVEL {
        ERROR, VERBOSE
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private NotificationReceivedHandler receivedHandler;
        private NotificationOpenedHandler openedHandler;

        private Builder() {
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
            OneSignal.init(this);
        }
    }

    private static NotificationReceivedHandler notificationReceivedHandler;
    private static NotificationOpenedHandler notificationOpenedHandler;
    private static LOG_LEVEL logCatLevel = LOG_LEVEL.ERROR;
    private static final Map<String, String> tags = new LinkedHashMap<>();

    public static Builder startInit(Context context) {
        return new Builder();
    }

    private static synchronized void init(Builder builder) {
        notificationReceivedHandler = builder.receivedHandler;
        notificationOpenedHandler = builder.openedHandler;
        log("init done");
    }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
        OneSignal.logCatLevel = logCatLevel;
    }

    public static synchronized void setSubscription(boolean enable) {
        log("subscription " + (enable ? "on" : "off"));
    }

    /** Sets each key to the value's string form; an empty string value deletes the key. */
    public static synchronized void sendTags(JSONObject keyValues) {
        Iterator<String> keys = keyValues.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = keyValues.optString(key);
            if (value.isEmpty()) {
                tags.remove(key);
            } else {
                tags.put(key, value);
            }
        }
        log("tags now " + tags);
    }

    public static synchronized void deleteTags(Collection<String> keys) {
        for (String key : keys) {
            tags.remove(key);
        }
        log("tags now " + tags);
    }

    public static synchronized NotificationReceivedHandler getNotificationReceivedHandler() {
        return notificationReceivedHandler;
    }

    public static synchronized NotificationOpenedHandler getNotificationOpenedHandler() {
        return notificationOpenedHandler;
    }

    /** A copy of the tags now set. */
    public static synchronized Map<String, String> getTags() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(tags));
    }

    /** Logs what the stand-in did, when the logcat level is VERBOSE. */
    private static void log(String message) {
        if (logCatLevel == LOG_LEVEL.VERBOSE) {
            Log.v(TAG, message);
        }
    }
}

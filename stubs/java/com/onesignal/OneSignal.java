// Stand-in for the OneSignal 3.x SDK entry point. No push service runs: startInit(..)...init()
// keeps the received/opened handlers and settings in static state (read them back with
// getNotificationReceivedHandler(), getNotificationOpenedHandler(), ...), and the subscription
// switch and the tags are kept in memory (isSubscribed(), getTags()). A push is delivered by
// calling a kept handler with an OSNotification / OSNotificationOpenResult.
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
        NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
    }

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private final Context context;
        private NotificationReceivedHandler receivedHandler;
        private NotificationOpenedHandler openedHandler;
        private OSInFocusDisplayOption inFocusDisplay = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribeWhenDisabled;

        private Builder(Context context) {
            this.context = context;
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
            inFocusDisplay = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenDisabled = set;
            return this;
        }

        public void init() {
            OneSignal.init(this);
        }
    }

    private static Context appContext;
    private static NotificationReceivedHandler notificationReceivedHandler;
    private static NotificationOpenedHandler notificationOpenedHandler;
    private static OSInFocusDisplayOption inFocusDisplayOption = OSInFocusDisplayOption.InAppAlert;
    private static boolean unsubscribeWhenNotificationsAreDisabled;
    private static LOG_LEVEL logCatLevel = LOG_LEVEL.WARN;
    private static LOG_LEVEL visualLogLevel = LOG_LEVEL.NONE;
    private static boolean subscribed = true;
    private static final Map<String, String> tags = new LinkedHashMap<>();

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    private static synchronized void init(Builder builder) {
        appContext = builder.context;
        notificationReceivedHandler = builder.receivedHandler;
        notificationOpenedHandler = builder.openedHandler;
        inFocusDisplayOption = builder.inFocusDisplay;
        unsubscribeWhenNotificationsAreDisabled = builder.unsubscribeWhenDisabled;
        log(LOG_LEVEL.VERBOSE, "init done");
    }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
        OneSignal.logCatLevel = logCatLevel;
        OneSignal.visualLogLevel = visualLevel;
    }

    public static synchronized void setSubscription(boolean enable) {
        subscribed = enable;
        log(LOG_LEVEL.DEBUG, "subscription " + (enable ? "on" : "off"));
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
        log(LOG_LEVEL.DEBUG, "tags now " + tags);
    }

    public static synchronized void deleteTags(Collection<String> keys) {
        for (String key : keys) {
            tags.remove(key);
        }
        log(LOG_LEVEL.DEBUG, "tags now " + tags);
    }

    public static synchronized NotificationReceivedHandler getNotificationReceivedHandler() {
        return notificationReceivedHandler;
    }

    public static synchronized NotificationOpenedHandler getNotificationOpenedHandler() {
        return notificationOpenedHandler;
    }

    public static synchronized OSInFocusDisplayOption getInFocusDisplayOption() {
        return inFocusDisplayOption;
    }

    public static synchronized boolean getUnsubscribeWhenNotificationsAreDisabled() {
        return unsubscribeWhenNotificationsAreDisabled;
    }

    /** The context given to the last startInit(..).init(), or null before it. */
    public static synchronized Context getInitContext() {
        return appContext;
    }

    public static synchronized boolean isSubscribed() {
        return subscribed;
    }

    /** A copy of the tags now set. */
    public static synchronized Map<String, String> getTags() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(tags));
    }

    public static LOG_LEVEL getLogCatLevel() {
        return logCatLevel;
    }

    private static void log(LOG_LEVEL level, String message) {
        if (level.ordinal() <= logCatLevel.ordinal() && level != LOG_LEVEL.NONE) {
            Log.println(level == LOG_LEVEL.VERBOSE ? Log.VERBOSE : Log.DEBUG, TAG, message);
        }
    }
}

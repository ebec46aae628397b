// Stand-in for OneSignal 3.x's OSNotificationOpenResult: the push the user opened.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;

    public OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}

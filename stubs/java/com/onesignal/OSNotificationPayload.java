// Stand-in for OneSignal 3.x's OSNotificationPayload: the content of a push, here only the custom
// key/value data sent with it (additionalData, null when there is none).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public JSONObject additionalData;

    public OSNotificationPayload(JSONObject additionalData) {
        this.additionalData = additionalData;
    }
}

// Stand-in for the Appma SDK's event report, an ad attribution service: it logs under the tag
// "AppmaSDK" what it would report.
package com.appma.action;

import android.content.Context;
import android.util.Log;

public class AppmaEvent {
    public AppmaEvent(Context context, String appId, String name, String value) {
        Log.i("AppmaSDK", "event " + appId + " " + name + "=" + value);
    }
}

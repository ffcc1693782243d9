// Stand-in for the Appma SDK's install report, an ad attribution service: it logs under the tag
// "AppmaSDK" what it would report.
package com.appma.action;

import android.content.Context;
import android.util.Log;

public class AppmaInstall {
    public AppmaInstall(Context context, String appId) {
        Log.i("AppmaSDK", "install " + appId + " for " + context.getPackageName());
    }
}

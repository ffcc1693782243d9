// Stand-in for the KuAD CPA SDK, an ad attribution service: it logs under the tag "KuADCPA" what
// it would report, and calls the init-complete listener once initialised.
package com.kuadcpa;

import android.content.Context;
import android.util.Log;

public class KuADCPA {
    public static final String TAG = "KuADCPA";

    public interface InitCompleteListener {
        void initCompleteListener();
    }

    public static void initialize(Context context, String appId, String apiKey, InitCompleteListener listener) {
        Log.i(TAG, "initialize " + appId + " " + apiKey + " for " + context.getPackageName());
        listener.initCompleteListener();
    }

    public static void startTracking() {
        Log.i(TAG, "startTracking");
    }
}

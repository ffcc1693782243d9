/*
 * Starts KuAD tracking from Unity: InitKuAD logs the app ID, then on the UI thread initializes
 * KuADCPA with the application context. The shared instance comes from Instance(), and
 * chekUnityConnet sends a fixed reply string to a named Unity object and method.
 */
package com.renlalia.KuAD;

import android.util.Log;

import com.kuadcpa.KuADCPA;
import com.unity3d.player.UnityPlayer;

public class Plugin {
    public static final String TAG = "KuAD";

    private static Plugin mInstance = new Plugin();

    public static Plugin Instance() {
        return mInstance;
    }

    String mSendObject;

    public void InitKuAD(String AppID, String APIKey) {
        String Apps_Info = "-> " + TAG + "::" + "InitKuAD()" + " " + AppID;
        Log.i(TAG, Apps_Info); //유니티와 KuAD연결되는지 체크하는 디버그 메세지
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                KuADCPA.initialize(UnityPlayer.currentActivity.getApplicationContext(),
                        AppID, APIKey, new KuADCPA.InitCompleteListener() {
                            @Override
                            public void initCompleteListener() {
                                // Tracking starts only once the SDK reports that initialization is
                                // complete, not right after initialize is called.
                                KuADCPA.startTracking();
                            }
                        });
            }
        });
    }

    protected void chekUnityConnet(String SendObject, String resultFunction) {
        UnityPlayer.UnitySendMessage(SendObject, resultFunction, "KuAD Succ!!!");
    }
}

// Stand-in for UniWebView's AndroidPlugin, itself Unity's player activity: an Activity that makes
// itself UnityPlayer.currentActivity when it is created.
package com.onevcat.uniwebview;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class AndroidPlugin extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}

/*
 * Bridges a Unity game to the Appma library. InitAppma stores the app ID and creates an
 * AppmaInstall on the UI thread, and appEvent creates an AppmaEvent that carries that ID along
 * with a name and a value. The single instance registers itself with CallbackEventManager when it
 * is built, so destroying the activity sends a "Logout" event with value "0". InitAppma should run
 * before any event so that m_AppID is set.
 */
package com.renlalia.appma;

import android.content.Intent;
import android.util.Log;

import com.appma.action.AppmaEvent;
import com.appma.action.AppmaInstall;
import com.renlalia.crazydragon.CallbackEvent;
import com.renlalia.crazydragon.CallbackEventManager;
import com.unity3d.player.UnityPlayer;

public class plugin
{
    public static final String TAG = "Appma";

    private static plugin mInstance = new plugin();
    
    public static plugin Instance(){return mInstance;}

    public String  m_AppID;
    
    plugin()
    {
        Log.i(TAG, " JAVA -- " + "plugin()");
        CallbackEventManager.Instance().register(new CallbackEvent() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onDestroy() {
                plugin.Instance().appEvent("Logout","0");
            }
        });
    }
    public void InitAppma(String AppID)
    {
        String Apps_Info = "->  JAVA -- " + "Appma" + "::" + "InitAppma()" + " " + AppID;
        Log.i(TAG, Apps_Info); //유니티와 Appma연결되는지 체크하는 디버그 메세지
        m_AppID= AppID;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                new AppmaInstall(UnityPlayer.currentActivity.getApplicationContext(),
                        m_AppID);
            }
        });
    }
    public void appEvent(final String EventName, final String EventValue)
    {
        String Event_Info = "-> " + TAG + "::" + "appEvent()" + " " + EventName + EventValue;
        Log.i(TAG, Event_Info); //유니티와 Appma연결되는지 체크하는 디버그 메세지
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // m_AppID is read when the runnable runs, not when it is posted, so each event
                // uses whatever ID is stored at that moment.
                new AppmaEvent(UnityPlayer.currentActivity.getApplicationContext(),
                                m_AppID, EventName , EventValue);
            }
        });
    }

    protected void chekUnityConnet(String SendObject, String resultFunction) {
        // Sends a fixed success string to the named method on the named Unity object.
        UnityPlayer.UnitySendMessage(SendObject, resultFunction, "Appma Succ!!!");
    }
}

/*
 * Wraps the AppsFlyer SDK for a Unity game through a single shared instance. InitAppsflyer takes
 * the activity and developer key, passes deep-link data, starts tracking and registers a listener
 * that only logs conversion and attribution results. Each trackEvent_ method packs its arguments
 * into a fresh HashMap under fixed af_ keys and sends one named event; HashMap does not keep the
 * key order. These methods take their context from UnityPlayer.currentActivity rather than from
 * the activity given to InitAppsflyer, so that Unity activity must be set when they run.
 */
package com.renlalia.appsflyer;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class Plugin {
    public static final String TAG = "Appsflyer";
    private static Plugin mInstance = new Plugin();

    public static Plugin Instance() {
        return mInstance;
    }

    public void InitAppsflyer(Activity mainactivity, String Dev_Key)
    {
        String Apps_Info = "-> " + "appsPlayer" + "::" + "InitAppsflyer()";
        Log.i(TAG, Apps_Info); //유니티와 Appsflyer연결되는지 체크하는 디버그 메세지

        // Passes the activity to the SDK for deep-link handling before tracking starts.
        AppsFlyerLib.getInstance().sendDeepLinkData(mainactivity);

		// Tracking is started on the Application, not the activity, with the developer key
		// supplied by the caller.
		AppsFlyerLib.getInstance().startTracking(mainactivity.getApplication(), Dev_Key);

        // Every callback here only writes to the log under the SDK's tag, and no result is passed
        // back to Unity.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Logs one line per attribute, so a map {a=1} gives "attribute: a = 1".
                for (String attrName : conversionData.keySet()) {
                    Log.d(AppsFlyerLib.LOG_TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d(AppsFlyerLib.LOG_TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                Log.d(AppsFlyerLib.LOG_TAG, "DEEP LINK WORKING");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(AppsFlyerLib.LOG_TAG, "error onAttributionFailure : " + errorMessage);
            }
        };
        // Registration uses the application context, and the listener itself captures nothing from
        // the activity.
        AppsFlyerLib.getInstance().registerConversionListener(mainactivity.getApplicationContext(), conversionListener);

    }


    /**
     * Sends af_level_achieved with the ints boxed to Integer, so trackEvent_level_achieved(3,
     * 1200) sends {af_level=3, af_score=1200}.
     */
    public void trackEvent_level_achieved(int Level, int score)
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", Level);
        eventValue.put("af_score", score);
        AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_level_achieved", eventValue);
    }
    /**
     * Sends af_add_payment_info with the outcome as a Boolean under af_success.
     */
    public void trackEvent_add_payment_info(boolean success)
    {

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_success", success);
        AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_add_payment_info", eventValue);
    }
    /**
     * Sends af_complete_registration with the caller's method string under af_registration_method.
     */
    public void trackEvent_complete_registration(String registration_method)
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_registration_method", registration_method);
        AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_complete_registration", eventValue);
    }
    /**
     * Sends af_purchase with revenue boxed to Float, so 4.99f with "gem", "pack_1", "USD" sends
     * af_revenue=4.99 alongside the three strings under their af_ keys.
     */
    public void trackEvent_purchase( float revenue, String content_type, String content_id, String currency)
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_content_type", content_type);
        eventValue.put("af_content_id", content_id);
        eventValue.put("af_currency", currency);
        AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_purchase", eventValue);
    }
    /**
     * Sends af_tutorial_completion, reusing af_content_id for the tutorial identifier.
     */
    public void trackEvent_tutorialcompletion(boolean success, String tutorial_content_id)
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_success", success);
        eventValue.put("af_content_id", tutorial_content_id);
        AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_tutorial_completion", eventValue);
    }
    /**
     * Sends af_initiated_checkout with six values. prod_cat goes under af_content_type, and price,
     * quantity and the flag are boxed to Float, Integer and Boolean.
     */
    public void trackEvent_initiated_checkout(float price, String prod_cat, String content_id, String currency, int quantity, boolean payment_info_available)
    {

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_price", price);
        eventValue.put("af_content_type", prod_cat);
        eventValue.put("af_content_id", content_id);
        eventValue.put("af_currency", currency);
        eventValue.put("af_quantity", quantity);
        eventValue.put("af_payment_info_available", payment_info_available);
        AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_initiated_checkout", eventValue);
    }
    /**
     * Sends af_search with all seven arguments, including both date pairs and both destination
     * pairs, each under its own af_ key. A HashMap accepts null values, so null strings go into
     * the map as they are.
     */
    public void trackEvent_search(String content_type, String search_string, String date_a, String date_b, String destination_a, String destination_b, boolean success)
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_type", content_type);
        eventValue.put("af_search_string", search_string);
        eventValue.put("af_date_a", date_a);
        eventValue.put("af_date_b", date_b);
        eventValue.put("af_destination_a", destination_a);
        eventValue.put("af_destination_b", destination_b);
        eventValue.put("af_success", success);
        AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_search", eventValue);
    }
    /**
     * Sends af_achievement_unlocked with the text under af_description. The share, invite and
     * re_engage methods below use the same single-key shape.
     */
    public void trackEvent_achievement_unlocked(String description)
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_description", description);
        AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_achievement_unlocked", eventValue);
    }
    /**
     * Uses the same keys as the checkout event, minus quantity and the payment flag, and sends
     * them as af_content_view.
     */
    public void trackEvent_content_view(float price, String prod_cat, String content_id, String currency)
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_price", price);
        eventValue.put("af_content_type", prod_cat);
        eventValue.put("af_content_id", content_id);
        eventValue.put("af_currency", currency);
        AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_content_view", eventValue);
    }
    public void trackEvent_share(String description)
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_description", description);
        AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_share", eventValue);
    }
    public void trackEvent_invite(String description)
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_description", description);
        AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_invite", eventValue);

    }
    /**
     * Sends af_login with an empty map, because this event carries no values.
     */
    public void trackEvent_login()
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_login", eventValue);

    }
    public void trackEvent_re_engage(String description)
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_description", description);
        AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_re_engage", eventValue);
    }
    /**
     * Sends af_update with only the content ID.
     */
    public void trackEvent_update(String content_id)
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_id", content_id);
        AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_update", eventValue);
    }
}

/*
 * Runs two tests against the SDK: a launch with a deep link, and an in-app event sent through
 * Plugin. Both poll with await, because the SDK works on its own threads. The event test reads the
 * SDK's last event back from its "appsflyer-data" preferences.
 */
package com.renlalia.appsflyer;

import static com.renlalia.UnityHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;
import com.renlalia.UnityHost;
import com.renlalia.crazydragon.MainActivity;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The real AppsFlyer SDK, offline. It follows the activities of the process's first Application
 * only, so the start test runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PluginTest
{
	/** Waits for the SDK's own threads. */
	static void await(BooleanSupplier done) throws InterruptedException
	{
		// Polls up to 200 times with a 50 ms sleep, about ten seconds in all. Each round idles the
		// main looper so the SDK's posted work can run.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// If the condition never held, the test fails here.
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void a_startHandsTheDeepLinkToTheConversionListener() throws Exception
	{
		// launch puts the link in the launch intent as ACTION_VIEW data.
		ActivityController<MainActivity> game = launch("https://example.com/open?campaign=winter");
		await(() -> UnityHost.log(AppsFlyerLib.LOG_TAG).contains("DEEP LINK WORKING"));
		game.pause().stop().destroy();
	}

	@Test
	public void b_inAppEventsReachTheSdkWithTheirValues() throws Exception
	{
		launch(null);
		// The arguments are passed as strings, and UnityHost.call converts each one to the
		// method's parameter type.
		UnityHost.call(Plugin.class.getName(), "trackEvent_content_view", "4.99", "pack", "gem", "EUR");
		SharedPreferences sdk = RuntimeEnvironment.getApplication().getSharedPreferences("appsflyer-data", 0);
		// The SDK stores the name and values of its most recent event, so the test waits until the
		// name shows up.
		await(() -> "af_content_view".equals(sdk.getString("prev_event_name", null)));
		JSONObject values = new JSONObject(sdk.getString("prev_event_value", null));
		assertEquals("EUR", values.getString("af_currency"));
		assertEquals("gem", values.getString("af_content_id"));
		assertEquals("pack", values.getString("af_content_type"));
		// The price is compared with a tolerance, because it comes back as a double from the JSON.
		assertEquals(4.99, values.getDouble("af_price"), 1e-6);
	}
}

/*
 * Calls each plugin by class and method name through UnityHost.call, after launching MainActivity.
 * It then checks the lines the plugins log under their SDK tags and the messages Unity received,
 * in order.
 */
package com.renlalia;

import static com.renlalia.UnityHost.call;
import static com.renlalia.UnityHost.launch;
import static com.renlalia.UnityHost.log;
import static org.junit.Assert.assertEquals;

import com.renlalia.crazydragon.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The KuAD and Appma bridges, called by name as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest
{
	static final String KUAD = "com.renlalia.KuAD.Plugin", APPMA = "com.renlalia.appma.plugin";

	@Test
	public void kuadInitialisesThenStartsTracking() throws Exception
	{
		launch(null);
		call(KUAD, "InitKuAD", "app-1", "key-1");
		// Initialising logs the app id, the key and the package name, and tracking starts only
		// after that.
		assertEquals(List.of("initialize app-1 key-1 for com.renlalia.crazydragon", "startTracking"), log("KuADCPA"));
	}

	@Test
	public void appmaReportsTheInstallEventsAndLogoutOnDestroy() throws Exception
	{
		ActivityController<MainActivity> game = launch(null);
		call(APPMA, "InitAppma", "app-2");
		call(APPMA, "appEvent", "Stage", "3");
		// Destroying the activity must add a Logout event with value 0 after the earlier events.
		game.pause().stop().destroy();
		assertEquals(List.of("install app-2 for com.renlalia.crazydragon", "event app-2 Stage=3", "event app-2 Logout=0"),
				log("AppmaSDK"));
	}

	@Test
	public void bridgeChecksAnswerTheNamedObjectAndMethod() throws Exception
	{
		launch(null);
		// The connection check replies to whatever object and method the caller names, so each
		// reply goes to Bridge with the method given here.
		call(KUAD, "chekUnityConnet", "Bridge", "OnKuAD");
		call(APPMA, "chekUnityConnet", "Bridge", "OnAppma");
		assertEquals(List.of("Bridge\tOnKuAD\tKuAD Succ!!!", "Bridge\tOnAppma\tAppma Succ!!!"), UnityHost.unity());
	}
}

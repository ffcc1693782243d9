/*
 * Robolectric tests that start MainActivity through UnityHost.launch and check what it wires up:
 * Unity's current activity, the clipboard given to NativeManager, the AppsFlyer key and a logged
 * AdWords conversion. One test drives the decor view's system UI flags to show the bars are hidden
 * on displays with soft keys, hidden again after a delay, and hidden again on resume and on focus.
 * Another checks how CallbackEventManager forwards activity callbacks to registered listeners.
 */
package com.renlalia.crazydragon;

import static com.renlalia.UnityHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.appsflyer.AppsFlyerProperties;
import com.renlalia.UnityHost;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Assertions mask the visibility with these bits, so other flags set alongside them do not
	 * break the check.
	 */
	static final int HIDDEN = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	@Test
	public void startsTheGameWithClipboardAppsFlyerAndAdWords()
	{
		MainActivity game = launch(null).get();
		assertSame(game, UnityPlayer.currentActivity);
		assertSame(game.getSystemService(Context.CLIPBOARD_SERVICE), NativeManager.Instance().clipboard);
		assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
		assertEquals(List.of("conversion YOUR_CONVERSION_ID YOUR_CONVERSION_LABEL 0.00 once"), UnityHost.log("AdWords"));
		// Without soft keys the bars stay.
		assertEquals(0, game.getWindow().getDecorView().getSystemUiVisibility());
	}

	@Test
	public void keepsTheBarsHiddenOnDevicesWithSoftKeysUntilDestroyed()
	{
		Display display = ShadowDisplay.getDefaultDisplay();
		DisplayMetrics size = new DisplayMetrics();
		display.getMetrics(size);
		// A real height 120 pixels above the app height stands in for on-screen navigation keys,
		// and that gap is what makes the activity hide the bars.
		shadowOf(display).setRealHeight(size.heightPixels + 120);
		ActivityController<MainActivity> game = launch(null);
		View decor = game.get().getWindow().getDecorView();
		assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);

		showBars(decor);
		// Visible at 2499 ms and hidden at 2500 ms, so the re-hide delay is exactly 2500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2499));
		assertEquals(0, decor.getSystemUiVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);

		// Clearing the flags before each step proves that resume and focus gain each set them
		// again.
		decor.setSystemUiVisibility(0);
		game.pause().resume();
		assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);
		decor.setSystemUiVisibility(0);
		game.get().onWindowFocusChanged(true);
		assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);

		showBars(decor);
		game.pause().stop().destroy();
		// Idling for twice the delay after destroy shows that no pending re-hide still runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(0, decor.getSystemUiVisibility());
	}

	/** The user swipes the bars in: the system shows them and tells the decor view. */
	static void showBars(View decor)
	{
		decor.setSystemUiVisibility(0);
		// The dispatch is what reaches the activity's visibility listener and starts the re-hide
		// timer.
		decor.dispatchSystemUiVisibilityChanged(0);
	}

	@Test
	public void forwardsResultsAndDestroyToEachListenerOnceInOrder()
	{
		final List<String> heard = new ArrayList<String>();
		CallbackEvent first = listener("first", heard), second = listener("second", heard);
		CallbackEventManager.Instance().register(first);
		CallbackEventManager.Instance().register(second);
		// The second registration of first adds no extra entries to the expected list, so
		// duplicates are heard once.
		CallbackEventManager.Instance().register(first);
		ActivityController<MainActivity> game = launch(null);
		// RESULT_OK is -1, which is why the expected strings end in -1.
		shadowOf(game.get()).callOnActivityResult(7, Activity.RESULT_OK, null);
		game.pause().stop().destroy();
		assertEquals(List.of("first result 7 -1", "second result 7 -1", "first destroy", "second destroy"), heard);
	}

	static CallbackEvent listener(final String name, final List<String> heard)
	{
		return new CallbackEvent()
		{
			public void onActivityResult(int requestCode, int resultCode, Intent data)
			{
				// Only the request and result codes are recorded, so a null Intent is enough.
				heard.add(name + " result " + requestCode + " " + resultCode);
			}

			public void onDestroy()
			{
				heard.add(name + " destroy");
			}
		};
	}
}

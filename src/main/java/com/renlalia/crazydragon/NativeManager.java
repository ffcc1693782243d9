package com.renlalia.crazydragon;

import android.content.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Native helpers for the game: the clipboard that Unity reads and writes, the soft-key and
 * immersive-mode checks of MainActivity, and the check of the game's managed assembly.
 */
public class NativeManager
{
	public static final String TAG = "NativeManager";
	/** Where Unity packs the game's managed assembly in the APK's assets. */
	static final String ASSEMBLY = "bin/Data/Managed/Assembly-CSharp.dll";

	private static NativeManager mInstance = new NativeManager();
	public static NativeManager Instance(){return mInstance;}

	public ClipboardManager clipboard;

	/** True when the display is larger than the size apps get: on-screen navigation keys. */
	public static boolean hasSoftKeys(WindowManager windowManager)
	{
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics real = new DisplayMetrics();
		DisplayMetrics shown = new DisplayMetrics();
		display.getRealMetrics(real);
		display.getMetrics(shown);
		return real.widthPixels > shown.widthPixels || real.heightPixels > shown.heightPixels;
	}

	/** Sticky immersive full screen: navigation and status bars hidden, the layout stable. */
	public static void hideSystemUI(View view)
	{
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/** Logs the MD5 of the game's managed assembly; when it is absent, logs that and goes on. */
	public void AssemblyChecking()
	{
		try (InputStream in = UnityPlayer.currentActivity.getAssets().open(ASSEMBLY))
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				md5.update(buffer, 0, n);
			Log.i(TAG, "Assembly-CSharp.dll MD5 " + String.format("%032x", new BigInteger(1, md5.digest())));
		}
		catch (IOException | NoSuchAlgorithmException e)
		{
			Log.w(TAG, "Assembly-CSharp.dll not checked: " + e);
		}
	}
}

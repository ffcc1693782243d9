package com.renlalia;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.renlalia.crazydragon.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The example host: it does Unity's and the user's part under Robolectric. It launches
 * MainActivity, with the deep link that the calls file gives, and plays the file's lines:
 * `CLASS METHOD ARGS...` calls METHOD on CLASS.Instance() as Unity's AndroidJavaObject would;
 * `link URL` is the deep link; `product ID TITLE PRICE` puts a product in the billing store, whose
 * public key the argument STORE_KEY stands for; `account EMAIL PERSON VISIBLE` puts a Google
 * account on the device, with its person and the people it sees (JSON); `result CODE` answers the
 * screen last started for result. Fields are tab-separated. At the end the activity is destroyed.
 * Run: mvn -q test -Dtest=UnityHost -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
	static final Intent BILLING = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");

	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		List<String[]> lines = new ArrayList<String[]>();
		String link = null;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls"))))
		{
			String[] f = line.split("\t");
			if (f[0].equals("link")) link = f[1];
			else if (!line.isEmpty() && !line.startsWith("#")) lines.add(f);
		}
		Application app = RuntimeEnvironment.getApplication();
		BillingStore store = bindStore(app);
		ActivityController<MainActivity> game = launch(link);
		ShadowActivity screens = shadowOf(game.get());
		int request = 0;
		for (String[] f : lines)
		{
			System.out.println("> " + String.join(" ", f));
			if (f[0].equals("product")) store.addProduct(f[1], f[2], f[3]);
			else if (f[0].equals("account")) addAccount(f[1], f[2], f[3]);
			else if (f[0].equals("result")) screens.callOnActivityResult(request, Integer.parseInt(f[1]), null);
			else
			{
				for (int i = 2; i < f.length; i++) if (f[i].equals("STORE_KEY")) f[i] = store.publicKey();
				Object returned = call(f[0], f[1], Arrays.copyOfRange(f, 2, f.length));
				if (returned != null) System.out.println("< " + returned);
			}
			settle();
			for (ShadowActivity.IntentForResult s; (s = screens.getNextStartedActivityForResult()) != null; request = s.requestCode)
				System.out.println("screen " + s.requestCode + ": " + s.intent + " " + s.intent.getExtras());
		}
		game.pause().stop().destroy();
		settle();
	}

	/** Binds the billing stand-in as Google Play's billing service. */
	public static BillingStore bindStore(Application app) throws Exception
	{
		BillingStore store = new BillingStore(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BILLING, new ComponentName("com.android.vending", "BillingService"), store);
		return store;
	}

	/** Starts the game's launcher activity as the launcher would, with the deep link if any. */
	public static ActivityController<MainActivity> launch(String link)
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (link != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Puts a Google account on the device, with what Google knows of it. */
	public static void addAccount(String email, String person, String visible)
	{
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = new Account(email, "com.google");
		accounts.addAccountExplicitly(account, null, null);
		accounts.setUserData(account, "person", person);
		accounts.setUserData(account, "visible", visible);
	}

	/** Calls METHOD on CLASS.Instance() as Unity does: by name and argument count, arguments converted. */
	public static Object call(String className, String methodName, String... args) throws Exception
	{
		Class<?> c = Class.forName(className);
		Object instance = c.getMethod("Instance").invoke(null);
		for (Method m : c.getDeclaredMethods())
		{
			if (!m.getName().equals(methodName) || m.getParameterCount() != args.length) continue;
			Object[] values = new Object[args.length];
			Class<?>[] types = m.getParameterTypes();
			for (int i = 0; i < args.length; i++)
			{
				if (types[i] == int.class) values[i] = Integer.parseInt(args[i]);
				else if (types[i] == float.class) values[i] = Float.parseFloat(args[i]);
				else if (types[i] == boolean.class) values[i] = Boolean.parseBoolean(args[i]);
				else if (types[i] == String[].class) values[i] = args[i].split(",");
				else values[i] = args[i];
			}
			m.setAccessible(true);
			return m.invoke(instance, values);
		}
		throw new NoSuchMethodException(className + "." + methodName + " with " + args.length + " arguments");
	}

	/** Runs the main thread's work until no billing thread is left working. */
	public static void settle() throws InterruptedException
	{
		for (boolean busy = true; busy; )
		{
			shadowOf(Looper.getMainLooper()).idle();
			busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet())
			{
				if (t.getName().equals("IabHelper")) { t.join(); busy = true; }
			}
			// A thread that ended before the look left its answer on the main thread.
			busy |= !shadowOf(Looper.getMainLooper()).isIdle();
		}
	}

	/** The messages logged under the tag. */
	public static List<String> log(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	/** The messages that Unity got: "object<TAB>method<TAB>message". */
	public static List<String> unity()
	{
		return log(UnityPlayer.TAG);
	}

	/** The last message that Unity got. */
	public static String lastMessage()
	{
		List<String> messages = unity();
		return messages.get(messages.size() - 1);
	}
}

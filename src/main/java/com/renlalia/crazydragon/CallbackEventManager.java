/*
 * Keeps one shared list of CallbackEvent listeners, each added at most once, and calls them in
 * registration order when MainActivity forwards its events.
 */
package com.renlalia.crazydragon;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CallbackEventManager
{
	private static CallbackEventManager mInstance = new CallbackEventManager();
    public static CallbackEventManager Instance(){return mInstance;}
	
	List<CallbackEvent> mCallbacks = new ArrayList<CallbackEvent>();
	
	
	public void register(CallbackEvent o)
	{
		if(mCallbacks.contains(o)==false)
			mCallbacks.add(o);
	}
	public void unregister(CallbackEvent o)
	{
		if(mCallbacks.contains(o))
			mCallbacks.remove(o);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Listeners must not register or unregister from inside a callback, because changing the
		// ArrayList during this for-each throws ConcurrentModificationException.
		for(CallbackEvent e : mCallbacks)
		{
			e.onActivityResult(requestCode,resultCode,data);
		}
	}
	public void onDestroy()
	{
		for(CallbackEvent e : mCallbacks)
		{
			e.onDestroy();
		}
	}
	
}

/*
 * Callbacks for activity results and destruction, dispatched by CallbackEventManager.
 */
package com.renlalia.crazydragon;

import android.content.Intent;

public interface CallbackEvent
{
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onDestroy();
}

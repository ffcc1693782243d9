/*
 * Callbacks that MainActivity forwards, through CallbackEventManager, from its activity result and
 * destroy events.
 */
package com.renlalia.crazydragon;

import android.content.Intent;

public interface CallbackEvent
{
	public void onActivityResult(int reQuestCode, int resultCode, Intent datas);
	public void onDestroy();
}

/*
 * Runs as the game's activity on top of AndroidPlugin. On devices with soft keys it keeps the
 * system bars hidden, and it passes activity results and destruction to the listeners in
 * CallbackEventManager. onCreate detects soft keys, hides the bars and listens for them to
 * reappear. When they do, a runnable hides them every 2.5 seconds until the full-screen flag is
 * set again. onCreate also starts AppsFlyer tracking and reports an AdWords conversion.
 */
package com.renlalia.crazydragon;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.renlalia.appsflyer.Plugin;
import com.onevcat.uniwebview.AndroidPlugin;

public class MainActivity extends AndroidPlugin
{
    protected View mDecorView = null;
    protected boolean mIsSoftKeys = false;

    /**
     * The handler is created along with the activity, so the runnables it posts run on the thread
     * that built it, which is the activity's main thread.
     */
    private Handler handler = new Handler();
    private boolean mIsSystemUiShow = false;

    /**
     * Hides the bars again and schedules itself again while they are shown. Once mIsSystemUiShow
     * turns false, the chain stops on its next run.
     */
    private final Runnable checkSystemUiRunnable = new Runnable()
    {
        public void run()
        {
            if(mIsSystemUiShow && mIsSoftKeys && mDecorView != null)
            {
                NativeManager.hideSystemUI(mDecorView);
                handler.postDelayed(checkSystemUiRunnable, 2500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        NativeManager.Instance().clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        NativeManager.Instance().AssemblyChecking();

        mIsSoftKeys = NativeManager.hasSoftKeys(getWindowManager());

        mDecorView = getWindow().getDecorView();

        if (mIsSoftKeys && mDecorView != null) {
            mDecorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                // System bars are visible again: keep hiding them periodically.
                                handler.postDelayed(checkSystemUiRunnable, 2500);
                                // This flag is set after posting, but the runnable reads it only
                                // when it runs 2500 ms later on the same thread, so the first run
                                // sees true.
                                mIsSystemUiShow = true;
                            }
                            else
                            {
                                mIsSystemUiShow = false;
                            }
                        }
                    });
        }


        if (mIsSoftKeys && mDecorView != null) {
            NativeManager.hideSystemUI(mDecorView);
        }
        Plugin.Instance().InitAppsflyer(this, "YOUR_APPSFLYER_DEV_KEY");
        AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", false);
    }

    @Override
    protected void onDestroy()
    {
        // Listeners are told first, while the activity is still intact, before mDecorView is
        // dropped and the platform teardown runs.
        CallbackEventManager.Instance().onDestroy();
        mDecorView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        if (mIsSoftKeys && mDecorView != null)
        {
            NativeManager.hideSystemUI(mDecorView);
        }
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (hasFocus && mIsSoftKeys && mDecorView != null)
        {
            NativeManager.hideSystemUI(mDecorView);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result goes to the registered listeners before the base class handles it.
        CallbackEventManager.Instance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}

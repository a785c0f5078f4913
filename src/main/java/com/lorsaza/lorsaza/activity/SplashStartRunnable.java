package com.lorsaza.lorsaza.activity;

import android.os.Looper;

/**
 * Opens the main screen once the splash time is over; from the scheduler's thread it hands itself
 * to the UI thread first.
 */
class SplashStartRunnable implements Runnable
{
    final SplashActivity splashActivity;

    SplashStartRunnable(SplashActivity activity)
    {
        splashActivity = activity;
    }

    @Override
    public void run()
    {
        // On the main thread it navigates now; on any other thread it posts this same runnable,
        // which then passes this check on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper())
            splashActivity.navigateToMain();
        else
            splashActivity.runOnUiThread(this);
    }
}

package com.lorsaza.lorsaza.activity;

import android.app.Activity;
import android.content.Intent;

import com.evlalin.utility.DialogCallback;

/**
 * Closing the success dialog reports the application as done and closes the apply screen.
 */
class SollicitatieSuccessCallback implements DialogCallback
{
    final SollicitatieActivity activity;

    SollicitatieSuccessCallback(SollicitatieActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onConfirm()
    {
        // A new intent, so the caller receives only the applied flag.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(SollicitatieActivity.EXTRA_JOB_APPLIED, true);
        // Set before finish(); a result set after finishing does not reach the caller.
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }
}

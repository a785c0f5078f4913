package com.lorsaza.lorsaza.activity;

import android.app.Activity;

import com.evlalin.utility.DialogCallback;

/**
 * Closing the success dialog reports the application as done and closes the LinkedIn screen.
 */
class LinkedInSuccessCallback implements DialogCallback
{
    final LinkedInActivity activity;

    LinkedInSuccessCallback(LinkedInActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onConfirm()
    {
        // The flag goes into the activity's own result intent, so extras already put there go back
        // as well.
        activity.resultIntent.putExtra(SollicitatieActivity.EXTRA_JOB_APPLIED, true);
        // The result has to be set before finish() to reach the caller.
        activity.setResult(Activity.RESULT_OK, activity.resultIntent);
        activity.finish();
    }
}

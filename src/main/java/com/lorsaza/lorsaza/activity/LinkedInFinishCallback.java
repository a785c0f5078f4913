package com.lorsaza.lorsaza.activity;

import com.evlalin.utility.DialogCallback;

/**
 * Closing the failure dialog closes the LinkedIn screen with its "not applied" result.
 */
class LinkedInFinishCallback implements DialogCallback
{
    final LinkedInActivity activity;

    LinkedInFinishCallback(LinkedInActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onConfirm()
    {
        // No result is set here, so the caller gets whatever result the activity already holds.
        activity.finish();
    }
}

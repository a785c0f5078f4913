package com.lorsaza.lorsaza.activity;

import android.os.AsyncTask;

import com.lorsaza.lorsaza.api.ContentApi;

/**
 * Sends the application form, with the CV in the cache file if one was chosen, to the vacancy's
 * apply URL. Params are first name, last name, phone, email and comments, in that order.
 */
class SubmitApplicationTask extends AsyncTask<String, Void, Boolean>
{
    final SollicitatieActivity activity;

    SubmitApplicationTask(SollicitatieActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        // This runs off the UI thread. It needs exactly the five params in the documented order;
        // fewer throws ArrayIndexOutOfBoundsException.
        return ContentApi.applyForJob("vacatures", activity.vacature.getId(), activity.vacature.getApplyManualUrl(),
                params[0], params[1], params[2], params[3], params[4], activity);
    }

    @Override
    protected void onPostExecute(Boolean successful)
    {
        // onPostExecute runs on the UI thread, so the dialogs can be shown directly from here.
        if (successful)
            activity.showApplySuccess();
        else
            activity.showApplyError();
    }
}

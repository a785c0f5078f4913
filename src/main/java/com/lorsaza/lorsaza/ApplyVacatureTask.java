/*
 * Sends the applicant's profile in the background. Then, on the main thread, it marks the
 * manager's vacature as applied, saves it, records an analytics event and tells the listener. The
 * WebView is hidden whatever the outcome.
 */
package com.lorsaza.lorsaza;

import android.os.AsyncTask;
import android.view.View;

import com.lorsaza.lorsaza.api.ContentApi;
import com.lorsaza.lorsaza.data.VacatureDao;

/**
 * Voert de externe api uit voor de sollicitatie
 */
class ApplyVacatureTask extends AsyncTask<String, Void, Boolean>
{
    /**
     * Reads the manager's fields directly, so vacature and activity must be set before
     * execute.
     */
    final LinkedInManager owner;

    ApplyVacatureTask(LinkedInManager manager) {
        owner = manager;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // params[0] is the apply URL and params[1] the profile JSON, in the order fetchProfile
        // passes them.
        return ContentApi.postJsonFile("vacatures", owner.vacature.getId(), params[0], params[1], owner.activity);
    }

    @Override
    protected void onPostExecute(Boolean successful) {
        super.onPostExecute(successful);

        if (successful) {
            owner.vacature.setAppliedForJob(true);
            VacatureDao dao = VacatureDatabase.getDaoSession(owner.activity).getVacatureDao();
            // Writes the changed applied flag back to the vacature's database row.
            dao.update(owner.vacature);

            // The label joins title and id with a comma, e.g. Kok,42.
            Analytics.trackEvent(owner.activity, "Solliciteren", "LinkedIn", String.format("%1$s,%2$s",  owner.vacature.getTitle(), owner.vacature.getId()), 0L);

            if (owner.listener!=null) {
                owner.listener.onSuccess();
            }
        } else if (owner.listener!=null) {
            owner.listener.onFailure();
        }
        if (owner.webView!=null) {
            owner.webView.setVisibility(View.GONE);
        }
    }
}

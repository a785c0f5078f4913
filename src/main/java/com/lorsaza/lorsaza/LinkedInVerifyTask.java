/*
 * Exchanges the verifier from the redirect for an access token, saves the token pair for later
 * stored logins and fetches the profile, all in the background. Only failure is reported here,
 * since success goes through ApplyVacatureTask.
 */
package com.lorsaza.lorsaza;

import android.os.AsyncTask;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;

class LinkedInVerifyTask extends AsyncTask<String, Void, Boolean>
{
    final LinkedInManager owner;

    LinkedInVerifyTask(LinkedInManager manager) {
        owner = manager;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String oauthVerifier = params[0];
        try {
            // Needs the oAuthService and requestToken that LinkedInAuthUrlTask stored on the
            // manager.
            LinkedInAccessToken accessToken = owner.oAuthService.getOAuthAccessToken(owner.requestToken, oauthVerifier);
            LinkedInApiClientFactory factory = LinkedInApiClientFactory.newInstance("YOUR_LINKEDIN_CONSUMER_KEY", "YOUR_LINKEDIN_CONSUMER_SECRET");
            LinkedInApiClient client = factory.createLinkedInApiClient(accessToken);
            owner.preferences.edit().putString("prefs.linkedInToken", client.getAccessToken().getToken()).commit();
            owner.preferences.edit().putString("prefs.linkedInTokenSecret", client.getAccessToken().getTokenSecret()).commit();
            // fetchProfile runs on this background thread, so its exceptions are caught below.
            owner.fetchProfile(client);
        } catch (Exception e) {
            // A failed exchange or profile fetch is reported as a failed login.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean successful) {
        // A true result means only that ApplyVacatureTask was started; that task reports the
        // outcome itself.
        if (!successful && owner.listener != null) {
            owner.listener.onFailure();
        }
    }
}

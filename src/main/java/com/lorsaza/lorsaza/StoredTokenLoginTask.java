/*
 * Logs in with the token pair saved in SharedPreferences. If both parts exist, it fetches the
 * profile in the background, which leads on to the application. Without a saved pair it clears
 * both keys and calls onNoStoredToken from the background thread.
 */
package com.lorsaza.lorsaza;

import android.os.AsyncTask;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;

class StoredTokenLoginTask extends AsyncTask<String, Void, Boolean>
{
    final LinkedInManager owner;

    StoredTokenLoginTask(LinkedInManager manager) {
        owner = manager;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        String token = owner.preferences.getString("prefs.linkedInToken", null);
        String tokenSecret = owner.preferences.getString("prefs.linkedInTokenSecret", null);

        if (token != null && tokenSecret != null) {
            LinkedInApiClientFactory factory = LinkedInApiClientFactory.newInstance("YOUR_LINKEDIN_CONSUMER_KEY", "YOUR_LINKEDIN_CONSUMER_SECRET");
            LinkedInApiClient client = factory.createLinkedInApiClient(new LinkedInAccessToken(token, tokenSecret));

            // Writes back the pair just read, since the client is built from it.
            owner.preferences.edit().putString("prefs.linkedInToken", client.getAccessToken().getToken()).commit();
            owner.preferences.edit().putString("prefs.linkedInTokenSecret", client.getAccessToken().getTokenSecret()).commit();
            try {
                owner.fetchProfile(client);
            } catch (Exception e) {
                // A failed profile fetch is reported as a failed login.
                e.printStackTrace();
                return false;
            }
        } else if (owner.listener != null) {
            owner.clearStoredToken();
            owner.listener.onNoStoredToken();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean successful) {
        // Only a failed profile fetch reaches onFailure.
        if (!successful && owner.listener != null) {
            owner.listener.onFailure();
        }
    }
}

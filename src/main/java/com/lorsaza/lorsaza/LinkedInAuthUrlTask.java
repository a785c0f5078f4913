/*
 * Creates the OAuth service and request token in the background and stores both on the manager for
 * the later verifier exchange. It then loads the returned authorization URL into the manager's
 * WebView.
 */
package com.lorsaza.lorsaza;

import android.os.AsyncTask;

import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;

class LinkedInAuthUrlTask extends AsyncTask<String, Void, String> {

    final LinkedInManager owner;

    LinkedInAuthUrlTask(LinkedInManager manager) {
        owner = manager;
    }

    @Override
    protected String doInBackground(String... params) {
        String authUrl = null;
        try {
            owner.oAuthService = LinkedInOAuthServiceFactory.getInstance().
                    createLinkedInOAuthService("YOUR_LINKEDIN_CONSUMER_KEY", "YOUR_LINKEDIN_CONSUMER_SECRET");
            // The callback URL starts with the prefix that LinkedInWebViewClient intercepts to
            // catch the verifier.
            owner.requestToken = owner.oAuthService.getOAuthRequestToken("hdlinked://linkedin/oauth");
            authUrl = owner.requestToken.getAuthorizationUrl();

        } catch (Exception e) {
            // Any failure here leaves authUrl null, which loadAuthorizationPage reports as
            // onFailure.
            e.printStackTrace();
        }
        return authUrl;
    }

    @Override
    protected void onPostExecute(String authUrl) {
        loadAuthorizationPage(authUrl);
    }

    protected void loadAuthorizationPage(String authUrl) {
        // Requires a non-null WebView; a null URL after a failure is reported instead.
        if (authUrl != null) {
            owner.webView.loadUrl(authUrl);
        } else if (owner.listener != null) {
            owner.listener.onFailure();
        }
    }
}

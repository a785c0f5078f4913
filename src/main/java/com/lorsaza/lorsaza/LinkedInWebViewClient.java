/*
 * Watches the LinkedIn WebView. It hides the activity's progress indicator when a page finishes
 * and hands the OAuth verifier from the callback redirect to LinkedInVerifyTask. It also reacts to
 * cancel and refusal pages.
 */
package com.lorsaza.lorsaza;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LinkedInWebViewClient extends WebViewClient
{
    final LinkedInManager owner;

    LinkedInWebViewClient(LinkedInManager manager) {
        owner = manager;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        owner.activity.setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url.startsWith("hdlinked") && url.contains("oauth_verifier")) // "hdlinked://linkedin/oauth"
        {
            Uri uri = Uri.parse(url);
            String oauthVerifier = uri.getQueryParameter("oauth_verifier");

            if (oauthVerifier != null) {
                Log.d("Linkedin Verified", "Verified");
                new LinkedInVerifyTask(owner).execute(oauthVerifier);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (url.contains("oath/cancel")) {
            if (owner.listener != null) {
                owner.listener.onCancel();
            }
        } else if (url.contains("user_refused")) {
            owner.activity.setProgressBarIndeterminateVisibility(true);
            Log.e("LinkedIn", "user refused");
        }
    }
}

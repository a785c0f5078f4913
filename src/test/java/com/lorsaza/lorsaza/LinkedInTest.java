/*
 * Drives the LinkedIn apply flow from end to end. It covers a first sign-in through the WebView's
 * OAuth redirect, applying in place with a stored token, forgetting that token, and the failure
 * dialogs for a refused apply, an unreachable sign-in and a rejected verifier. The helpers share
 * one pattern: wait for the UI state that background work brings, then act on it as a user would.
 * The token pair lives in the "Lorsaza" shared preferences, so tests write or clear it directly to
 * choose which path the apply button takes. What reached the CMS is read back from the recorded
 * requests to check the posted profile.
 */
package com.lorsaza.lorsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorsaza.lorsaza.activity.LinkedInActivity;
import com.lorsaza.lorsaza.activity.SollicitatieActivity;
import com.lorsaza.lorsaza.data.Vacature;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import stubs.CmsStub;
import stubs.LinkedInStub;

public class LinkedInTest extends AppTestBase {

    private SharedPreferences prefs() {
        // Mode 0 is private mode. This is the same file in which the sign-in keeps its token pair.
        return context.getSharedPreferences("Lorsaza", 0);
    }

    /** A token pair stored by an earlier LinkedIn sign-in. */
    private void storeToken() {
        // commit writes synchronously, so the token is already readable when the next click checks
        // for it.
        prefs().edit().putString("prefs.linkedInToken", "token-from-earlier").putString("prefs.linkedInTokenSecret", "secret").commit();
    }

    /** Does the browser's part: follows the authorization page to its redirect and hands that to the WebView's client. */
    private static void authorize(LinkedInActivity linkedIn) throws Exception {
        WebView webView = (WebView) linkedIn.findViewById(R.id.webView);
        // The page URL appears only after the activity has fetched a request token in the
        // background, so the helper polls for it.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header can be read directly. Following it
        // would try to open the custom callback scheme.
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith("hdlinked://linkedin/oauth?"));
        // A true return means the client handles the callback itself. That starts the verifier
        // exchange and then the profile post.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
    }

    private static Dialog dialog(String title) {
        // Besides showing, the dialog must carry the custom title view, so a plain progress dialog
        // is not taken for the result dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void firstTimeSignsInPostsTheProfileAndReturnsApplied() throws Exception {
        startMain("2026-11-25T00:00:00");
        SollicitatieActivity apply = apply(125);
        apply.findViewById(R.id.btnUseLinkedIn).performClick();
        // The apply screen starts the sign-in for a result, so the LinkedIn screen's outcome can
        // be passed back to it.
        Intent start = shadowOf(apply).getNextStartedActivityForResult().intent;
        assertEquals(LinkedInActivity.class.getName(), start.getComponent().getClassName());
        LinkedInActivity linkedIn = open(LinkedInActivity.class, start);
        authorize(linkedIn);

        // Waiting for the thank-you dialog also waits until the token is saved and the profile is
        // posted.
        Dialog success = dialog("Bedankt voor je sollicitatie");
        assertNotNull(prefs().getString("prefs.linkedInToken", null));
        // The profile arrives as JSON in the "data" field, while "item" and "path" identify the
        // vacancy it was posted for.
        JsonObject received = JsonParser.parseString(CmsStub.received.get(0).get("data")).getAsJsonObject();
        assertEquals("125", CmsStub.received.get(0).get("item"));
        assertEquals("/api/apply/lorsaza/125/linkedin/", CmsStub.received.get(0).get("path"));
        assertEquals("Sanne", received.get("first_name").getAsString());
        assertEquals("de Vries", received.get("last_name").getAsString());
        assertEquals("Senior Android-ontwikkelaar bij Grachtwerk Digital", received.get("headline").getAsString());
        assertEquals("Oudegracht 112, Utrecht", received.getAsJsonObject("location").get("address").getAsString());
        assertEquals("nl", received.getAsJsonObject("location").get("city").getAsString());
        JsonObject past = received.getAsJsonArray("three_past_positions").get(0).getAsJsonObject();
        assertEquals("Polderdata B.V.", past.get("company_name").getAsString());
        // Position dates in the posted profile use day-month-year order with dashes.
        assertEquals("01-09-2010", past.get("start_date").getAsString());
        assertEquals("29-03-2013", past.get("end_date").getAsString());
        assertTrue(received.getAsJsonArray("three_current_positions").get(0).getAsJsonObject().get("is_current_position").getAsBoolean());

        // Tapping the dialog's main area finishes the LinkedIn screen with its result set.
        success.findViewById(R.id.rlDialogMain).performClick();
        assertTrue(linkedIn.isFinishing());
        // The result is handed to the apply screen by hand, because the test does not run
        // Android's result dispatch.
        shadowOf(apply).receiveResult(start, Activity.RESULT_OK, shadowOf(linkedIn).getResultIntent());
        assertTrue(apply.isFinishing());
        assertTrue(shadowOf(apply).getResultIntent().getBooleanExtra(SollicitatieActivity.EXTRA_JOB_APPLIED, false));
        assertTrue(vacature(125).getAppliedForJob());
    }

    @Test
    public void refusedApplyShowsFailureAndCancelCloses() throws Exception {
        startMain("2026-11-25T00:00:00");
        Vacature vacature = vacature(124);
        // Points the LinkedIn apply URL at an item the CMS refuses, so the post fails even though
        // the sign-in succeeds.
        vacature.setApplyLinkedInUrl("http://content.cms-host.example/api/apply/lorsaza/999/linkedin/");
        vacature.update();
        // Opening the sign-in directly needs only the vacancy id extra.
        Intent start = new Intent(context, LinkedInActivity.class).putExtra("com.lorsaza.lorsaza.service.ExtraItemIdVaca", 124L);
        LinkedInActivity linkedIn = open(LinkedInActivity.class, start);
        authorize(linkedIn);
        dialog("Solliciteren is mislukt").findViewById(R.id.rlDialogMain).performClick();
        assertTrue(linkedIn.isFinishing());
        // The default of true means this assertion passes only if the result explicitly carries
        // false.
        assertFalse(shadowOf(linkedIn).getResultIntent().getBooleanExtra(SollicitatieActivity.EXTRA_JOB_APPLIED, true));
        assertFalse(vacature(124).getAppliedForJob());

        LinkedInActivity cancelled = open(LinkedInActivity.class, start);
        WebView webView = (WebView) cancelled.findViewById(R.id.webView);
        // Starting to load the cancel page counts as the user backing out, and the screen finishes
        // without a dialog.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://www.linkedin.com/uas/oauth/authorize/oath/cancel", null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void failedSignInShowsTheFailure() throws Exception {
        startMain("2026-11-25T00:00:00");
        Intent start = new Intent(context, LinkedInActivity.class).putExtra("com.lorsaza.lorsaza.service.ExtraItemIdVaca", 124L);
        // LinkedIn cannot be reached for the request token.
        LinkedInStub.stop();
        // Because no request token can be fetched, the failure dialog shows and the WebView never
        // loads a page.
        LinkedInActivity offline = open(LinkedInActivity.class, start);
        dialog("Solliciteren is mislukt").findViewById(R.id.rlDialogMain).performClick();
        assertTrue(offline.isFinishing());
        assertNull(shadowOf((WebView) offline.findViewById(R.id.webView)).getLastLoadedUrl());
        // Nor for the profile with a stored token.
        storeToken();
        SollicitatieActivity apply = apply(124);
        apply.findViewById(R.id.btnUseLinkedIn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // With a stored token, the click fetches the profile directly. The progress dialog is
        // captured first so the test can check it closed before the failure showed.
        Dialog failure = dialog("Solliciteren is mislukt");
        assertFalse(progress.isShowing());
        failure.findViewById(R.id.rlDialogMain).performClick();
        // Dismissing this failure keeps the apply screen open for another try.
        assertFalse(apply.isFinishing());
        // Clearing the preferences and starting the LinkedIn service again sets up a fresh sign-in
        // for the next part.
        prefs().edit().clear().commit();
        LinkedInStub.start();

        // LinkedIn rejects the verifier that the redirect brings.
        LinkedInActivity linkedIn = open(LinkedInActivity.class, start);
        WebView webView = (WebView) linkedIn.findViewById(R.id.webView);
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // This token and verifier pair is unknown to the sign-in, so the access-token exchange
        // fails after the redirect.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "hdlinked://linkedin/oauth?oauth_token=unknown&oauth_verifier=wrong"));
        dialog("Solliciteren is mislukt").findViewById(R.id.rlDialogMain).performClick();
        assertTrue(linkedIn.isFinishing());
        // A failed exchange stores no token and posts nothing to the CMS.
        assertFalse(prefs().contains("prefs.linkedInToken"));
        assertTrue(CmsStub.received.isEmpty());
    }

    @Test
    public void storedTokenAppliesInPlaceAndLongPressForgetsIt() throws Exception {
        startMain("2026-11-25T00:00:00");
        storeToken();
        SollicitatieActivity apply = apply(123);
        TextView label = (TextView) apply.findViewById(R.id.btnLinkedInText);
        // The label tells which path a click will take. With a stored token, it applies directly.
        assertEquals("Solliciteer direct met je opgeslagen LinkedIn-login", label.getText().toString());

        apply.findViewById(R.id.btnUseLinkedIn).performClick();
        // A stored token applies in place behind a progress dialog instead of opening the sign-in
        // screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        dialog("Bedankt voor je sollicitatie");
        assertEquals("123", CmsStub.received.get(0).get("item"));
        assertTrue(vacature(123).getAppliedForJob());

        // A long press deletes the stored token and resets the label to the sign-in wording.
        apply.findViewById(R.id.btnUseLinkedIn).performLongClick();
        assertFalse(prefs().contains("prefs.linkedInToken"));
        assertEquals("Solliciteer met je LinkedIn-profiel", label.getText().toString());

        // A token that is gone by the time the login runs: the progress closes and the sign-in opens.
        storeToken();
        CountDownLatch hold = new CountDownLatch(1);
        // Occupies the serial AsyncTask executor with a task that waits on the latch. The login
        // task queued by the click below cannot run until the token has been cleared.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing the interruption.
                Thread.currentThread().interrupt();
            }
        });
        apply.findViewById(R.id.btnUseLinkedIn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Removes the token while the login task is still queued behind the held task.
        prefs().edit().clear().commit();
        hold.countDown();
        // When the login task finally runs and finds no token, it closes the progress dialog and
        // starts the sign-in screen instead.
        waitFor(() -> !progress.isShowing());
        assertEquals(LinkedInActivity.class.getName(), shadowOf(apply).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}

/*
 * Covers the manual application form. The tests go through field validation, prefilling from
 * preferences, picking a CV that is copied into a cache file, sending the form to the CMS, and the
 * resulting dialog. A successful send finishes the form with an applied result, marks the vacancy
 * applied and changes the details button text. A refused send keeps the form open and the cached
 * CV for a retry.
 */
package com.lorsaza.lorsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lorsaza.lorsaza.activity.SollicitatieActivity;
import com.lorsaza.lorsaza.activity.VacatureDetailsActivity;
import com.lorsaza.lorsaza.data.Vacature;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import stubs.CmsStub;

public class SollicitatieTest extends AppTestBase {

    /**
     * Replaces all four fields at once, so one test can step through several inputs in a row.
     */
    private static void fill(SollicitatieActivity apply, String first, String last, String phone, String email) {
        ((TextView) apply.findViewById(R.id.txtFirstName)).setText(first);
        ((TextView) apply.findViewById(R.id.txtLastName)).setText(last);
        ((TextView) apply.findViewById(R.id.txtPhone)).setText(phone);
        ((TextView) apply.findViewById(R.id.txtEmail)).setText(email);
    }

    /**
     * Returns the error text set on a field, or null when the field has none.
     */
    private static String error(SollicitatieActivity apply, int id) {
        CharSequence error = ((TextView) apply.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Taps the dialog that the application's answer brings up and returns its title. */
    private static String confirmDialog() {
        // The dialog appears only once the background send has its answer.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString();
        // Tapping the main area dismisses the dialog and triggers what follows, such as finishing
        // the form after a success.
        dialog.findViewById(R.id.rlDialogMain).performClick();
        return title;
    }

    @Test
    public void validationStopsAtTheFirstBadField() throws Exception {
        startMain("2026-11-25T00:00:00");
        SollicitatieActivity apply = apply(125);
        fill(apply, "", "Bakker", "0612345678", "jan@example.nl");
        // The empty first name is checked first, so only its error is set.
        assertFalse(apply.validateForm());
        assertEquals("Vul je voornaam in", error(apply, R.id.txtFirstName));
        fill(apply, "Jan", "Bakker", "123", "jan@example.nl");
        assertFalse(apply.validateForm());
        // A new validation pass clears the earlier field's error. The three-digit phone number
        // fails next.
        assertNull(error(apply, R.id.txtFirstName));
        assertEquals("Vul een geldig telefoonnummer in", error(apply, R.id.txtPhone));
        // Four digits pass the phone check, so the missing @ in the email is reported next.
        fill(apply, "Jan", "Bakker", "1234", "jan.example.nl");
        assertFalse(apply.validateForm());
        assertEquals("Een e-mailadres bevat een @", error(apply, R.id.txtEmail));
        fill(apply, "Jan", "Bakker", "1234", "jan@example.nl");
        assertTrue(apply.validateForm());
    }

    @Test
    public void formWithCvReachesTheCmsAndMarksTheVacancyApplied() throws Exception {
        startMain("2026-11-25T00:00:00");
        PrefsUtil.saveString("lorsaza.userName", "Jan", context);
        SollicitatieActivity apply = apply(125);
        // The stored user name prefills the first name field.
        assertEquals("Jan", ((TextView) apply.findViewById(R.id.txtFirstName)).getText().toString());
        fill(apply, "Jan", "Bakker", "0612345678", "jan@example.nl");
        // Typing the email stores it in preferences at once, before any submit.
        assertEquals("jan@example.nl", PrefsUtil.loadString("lorsaza.userEmail", null, context));

        // Choosing a CV: a content URI whose type maps to an extension through the app's table.
        apply.findViewById(R.id.btnFileSelect).performClick();
        Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("*/*", pick.getType());
        // The picker accepts any type in general, but EXTRA_MIME_TYPES narrows the choice to
        // images, PDF and Word documents.
        assertTrue(Arrays.asList(pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).containsAll(Arrays.asList("image/*", "application/pdf", "application/msword")));
        Uri cv = Uri.parse("content://documents/cv-jan");
        // Registers content for the URI so the activity can read it through the content resolver.
        shadowOf(context.getContentResolver()).registerInputStream(cv, new ByteArrayInputStream("%PDF cv van Jan".getBytes(StandardCharsets.UTF_8)));
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setDataAndType(cv, "application/pdf"));
        // The shown name is the URI with an extension taken from the returned MIME type:
        // application/pdf gives ".pdf".
        assertEquals("content://documents/cv-jan.pdf", ((TextView) apply.findViewById(R.id.cv_filename)).getText().toString());
        // The picked content is copied into the cache file, which the send later uploads.
        assertEquals("%PDF cv van Jan", new String(Files.readAllBytes(PrefsUtil.getCacheFile(context).toPath()), StandardCharsets.UTF_8));

        apply.findViewById(R.id.btnSolliciteren).performClick();
        assertEquals("Bedankt voor je sollicitatie", confirmDialog());
        Map<String, String> received = CmsStub.received.get(0);
        // The form posts to the vacancy's manual apply path. The cached CV goes along as a file
        // part whose name ends in the mapped extension.
        assertEquals("/api/apply/lorsaza/125/manual/", received.get("path"));
        assertEquals("125", received.get("item"));
        assertEquals("Bakker", received.get("last_name"));
        assertEquals("0612345678", received.get("phone"));
        assertEquals("%PDF cv van Jan", received.get("cv"));
        assertTrue(received.get("cv.filename").endsWith(".pdf"));

        assertTrue(apply.isFinishing());
        assertTrue(shadowOf(apply).getResultIntent().getBooleanExtra(SollicitatieActivity.EXTRA_JOB_APPLIED, false));
        assertTrue(vacature(125).getAppliedForJob());
        // Opening the details again shows the applied state read back from the database.
        VacatureDetailsActivity details = open(VacatureDetailsActivity.class, new Intent(context, VacatureDetailsActivity.class)
                .putExtra("VacatureDetailsActivity.EXTRA_VACATURE_ID", 125L));
        assertEquals("Gesolliciteerd", ((TextView) details.findViewById(R.id.btnSolliciteren)).getText().toString());
    }

    @Test
    public void refusedApplicationShowsTheErrorDialog() throws Exception {
        startMain("2026-11-25T00:00:00");
        Vacature vacature = vacature(124);
        // Points the manual apply URL at an item the CMS refuses.
        vacature.setApplyManualUrl("http://content.cms-host.example/api/apply/lorsaza/999/manual/");
        vacature.update();
        SollicitatieActivity apply = apply(124);
        fill(apply, "Jan", "Bakker", "0612345678", "jan@example.nl");
        // Writes the CV into the cache file directly instead of going through the picker.
        Files.write(PrefsUtil.getCacheFile(context).toPath(), "%PDF cv van Jan".getBytes(StandardCharsets.UTF_8));
        apply.findViewById(R.id.btnSolliciteren).performClick();
        assertEquals("Solliciteren is mislukt", confirmDialog());
        assertFalse(apply.isFinishing());
        assertFalse(vacature(124).getAppliedForJob());
        // The CV stays for the retry.
        assertTrue(PrefsUtil.getCacheFile(context).exists());
    }
}

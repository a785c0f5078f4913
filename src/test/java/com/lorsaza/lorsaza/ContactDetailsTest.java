/*
 * Checks the contact detail screen for two contacts stored by a main-screen sync: one with a
 * photo, function and social links, and one without them. The first test follows each tap to the
 * intent it starts. It then turns on activity checking so that no intent resolves, and checks the
 * clipboard copy and toast shown instead.
 */
package com.lorsaza.lorsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaza.lorsaza.activity.ContactDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContactDetailsTest extends AppTestBase {

    /**
     * Opens the screen for a contact and the vacancy it is shown for; the second test passes 0.
     */
    private ContactDetailsActivity contact(long contactId, long vacatureId) {
        return open(ContactDetailsActivity.class, new Intent(context, ContactDetailsActivity.class)
                .putExtra("ContactDetailsAcitivty.EXTRA_CONTACT_ID", contactId)
                .putExtra("ContactDetailsAcitivty.EXTRA_VACATURE_ID", vacatureId));
    }

    @Test
    public void contactWithPhotoShowsEverythingAndCallsMailsAndLinks() throws Exception {
        // The sync run by the main screen stores the contacts that the lookups below read.
        startMain("2026-11-25T00:00:00");
        ContactDetailsActivity contact = contact(21, 125);
        assertEquals("Sanne de Vries", ((TextView) contact.findViewById(R.id.name)).getText().toString());
        assertEquals("Recruiter", ((TextView) contact.findViewById(R.id.txtFunction)).getText().toString());
        assertEquals("sanne.devries@noordkade.example", ((TextView) contact.findViewById(R.id.email)).getText().toString());
        assertEquals("31201234567", ((TextView) contact.findViewById(R.id.phone)).getText().toString());
        for (int id : new int[] {R.id.social_holder, R.id.btnLinkedIn, R.id.btnTwitter, R.id.btnFacebook}) {
            assertEquals(View.VISIBLE, contact.findViewById(id).getVisibility());
        }
        // The photo comes from the CMS through the image loader.
        ImageView photo = (ImageView) contact.findViewById(R.id.imgProfile);
        // The photo loads in the background, and the width check confirms that a bitmap was
        // actually decoded.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);

        contact.findViewById(R.id.phone_holder).performClick();
        // The displayed number has no plus; the dial intent adds it.
        assertEquals("tel:+31201234567", next(contact).getDataString());
        contact.findViewById(R.id.email_holder).performClick();
        // Mail goes through a chooser whose wrapped intent uses the send-to action.
        assertEquals(Intent.ACTION_SENDTO, ((Intent) next(contact).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        contact.findViewById(R.id.btnTwitter).performClick();
        assertEquals("https://twitter.com/sannedevries", next(contact).getDataString());

        // From here on, intents with no matching activity fail, which sends the screen down its
        // copy-and-toast paths.
        shadowOf(contact.getApplication()).checkActivities(true);
        contact.findViewById(R.id.email_holder).performClick();
        assertEquals("sanne.devries@noordkade.example is gekopieerd naar het klembord", ShadowToast.getTextOfLatestToast());
        contact.findViewById(R.id.phone_holder).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Bellen is niet mogelijk. Het nummer van Sanne de Vries ("));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The phone fallback copies the number as shown, without the plus.
        assertEquals("31201234567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void contactWithoutPhotoFunctionOrLinksHidesThem() throws Exception {
        startMain("2026-11-25T00:00:00");
        ContactDetailsActivity contact = contact(23, 0);
        assertEquals("Fatima el Amrani", ((TextView) contact.findViewById(R.id.name)).getText().toString());
        // Hidden views are GONE, not INVISIBLE, so they take no space.
        for (int id : new int[] {R.id.imgProfile, R.id.txtFunction, R.id.social_holder}) {
            assertEquals(View.GONE, contact.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, contact.findViewById(R.id.phone_holder).getVisibility());
    }
}

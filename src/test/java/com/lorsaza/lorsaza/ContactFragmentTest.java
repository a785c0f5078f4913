/*
 * Tests the third tab of the main screen; selecting navigation item 2 makes the tab listener add
 * its fragment under the tag "2". One test checks the intent each button starts. The other turns
 * on activity checking so that no intent resolves, then checks that each button copies its value
 * to the clipboard and shows a toast.
 */
package com.lorsaza.lorsaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorsaza.lorsaza.activity.LorsazaActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContactFragmentTest extends AppTestBase {

    private View contactTab(LorsazaActivity main) {
        main.getActionBar().setSelectedNavigationItem(2);
        // The fragment is added in a transaction, so the test waits until the manager can find it.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("2") != null);
        return main.getFragmentManager().findFragmentByTag("2").getView();
    }

    /**
     * Returns the next started activity, so each call consumes the intent from its own click.
     */
    private Intent click(LorsazaActivity main, View tab, int id) {
        tab.findViewById(id).performClick();
        return next(main);
    }

    @Test
    public void buttonsOpenBrowserMapsMailAndPhone() throws Exception {
        LorsazaActivity main = startMain("2026-11-25T00:00:00");
        View tab = contactTab(main);
        // Discards one activity started earlier so the first click's intent is the next one read.
        next(main);

        assertEquals("http://www.lorsaza.nl", click(main, tab, R.id.btnSite).getDataString());
        assertEquals("https://www.linkedin.com/company/lorsaza", click(main, tab, R.id.btnLinkedIn).getDataString());
        assertEquals("https://twitter.com/lorsaza", click(main, tab, R.id.btnTwitter).getDataString());
        assertEquals("https://www.facebook.com/lorsaza", click(main, tab, R.id.btnFacebook).getDataString());
        Intent maps = click(main, tab, R.id.btnPostcode);
        assertEquals("geo:52.3731,4.8892", maps.getDataString());
        // The map intent names its package, so only that app is asked to handle it.
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        Intent call = click(main, tab, R.id.btnPhone);
        // The phone button uses the direct call action, not the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+31201234567", call.getDataString());
        Intent mail = click(main, tab, R.id.btnEmail);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The address is the scheme-specific part of the wrapped intent's data URI.
        assertEquals("info@lorsaza.nl", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());
    }

    @Test
    public void withoutAnAppEachButtonCopiesItsValue() throws Exception {
        LorsazaActivity main = startMain("2026-11-25T00:00:00");
        View tab = contactTab(main);
        shadowOf(main.getApplication()).checkActivities(true);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // Parallel arrays pair each button with the text it should copy: the site without its
        // scheme, and phone and fax without the plus.
        int[] ids = {R.id.btnSite, R.id.btnLinkedIn, R.id.btnAdres, R.id.btnEmail, R.id.btnPhone, R.id.btnFax};
        String[] copied = {"www.lorsaza.nl", "https://www.linkedin.com/company/lorsaza", "Keizersgracht 100 1015 AA Amsterdam",
                "info@lorsaza.nl", "31201234567", "31201234568"};
        for (int i = 0; i < ids.length; i++) {
            tab.findViewById(ids[i]).performClick();
            assertEquals(copied[i], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(copied[i] + " is gekopieerd naar het klembord", ShadowToast.getTextOfLatestToast());
        }
    }
}

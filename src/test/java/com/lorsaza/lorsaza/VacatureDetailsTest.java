/*
 * Covers the vacancy details screen and the saved list. Opening details marks a new vacancy as
 * seen and shows its title, subtitle and six content sections. The buttons toggle the saved flag,
 * share the text plus URL through a chooser, open the contact person, and start the apply form,
 * whose result changes the button text. Saved vacancies are listed newer first, and unsaving
 * inside details opened from that list finishes them with a result the list turns into an undo.
 */
package com.lorsaza.lorsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaza.lorsaza.activity.ContactDetailsActivity;
import com.lorsaza.lorsaza.activity.LorsazaActivity;
import com.lorsaza.lorsaza.activity.SollicitatieActivity;
import com.lorsaza.lorsaza.activity.VacatureDetailsActivity;
import com.lorsaza.lorsaza.adapter.VacatureListAdapter;
import com.lorsaza.lorsaza.data.Vacature;
import com.lorsaza.lorsaza.fragment.SavedVacaturesFragment;

import org.junit.Test;

public class VacatureDetailsTest extends AppTestBase {

    private VacatureDetailsActivity details(long id, boolean fromFavorites) {
        return open(VacatureDetailsActivity.class, new Intent(context, VacatureDetailsActivity.class)
                .putExtra("VacatureDetailsActivity.EXTRA_VACATURE_ID", id)
                .putExtra(VacatureDetailsActivity.EXTRA_LAUNCHED_FROM_FAVORITES, fromFavorites));
    }

    @Test
    public void detailsShowSectionsAndSaveShareContactAndApply() throws Exception {
        startMain("2026-11-25T00:00:00");
        assertTrue(vacature(125).getIsNew());
        VacatureDetailsActivity details = details(125, false);

        assertEquals("Mobile developer iOS", ((TextView) details.findViewById(R.id.title)).getText().toString());
        String subtitle = ((TextView) details.findViewById(R.id.subtitle)).getText().toString();
        // The subtitle still ends with " Nieuw " because the vacancy was new when the screen
        // opened, even though opening clears the flag.
        assertTrue(subtitle, subtitle.startsWith("Amsterdam - ") && subtitle.endsWith(" Nieuw "));
        assertEquals(6, ((LinearLayout) details.findViewById(R.id.contentHolder)).getChildCount());
        // Opening the details clears the new flag in the database.
        assertFalse("seen", vacature(125).getIsNew());

        details.findViewById(R.id.btnFavorite).performClick();
        assertTrue(vacature(125).getSaved());
        // The two favorite buttons swap, so only the one matching the saved flag is visible.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnFavoriteSelected).getVisibility());
        details.findViewById(R.id.btnFavoriteSelected).performClick();
        assertFalse(vacature(125).getSaved());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnFavorite).getVisibility());

        details.findViewById(R.id.btnShare).performClick();
        // Sharing starts a chooser, and the actual share intent travels as its EXTRA_INTENT.
        Intent share = (Intent) next(details).getParcelableExtra(Intent.EXTRA_INTENT);
        Vacature vacature = vacature(125);
        assertEquals(vacature.getShareText() + "\n\n" + vacature.getShareUrl(), share.getStringExtra(Intent.EXTRA_TEXT));

        details.findViewById(R.id.btnContactpersoon).performClick();
        Intent contact = next(details);
        assertEquals(ContactDetailsActivity.class.getName(), contact.getComponent().getClassName());
        // The contact screen receives the id of the vacancy's contact person, 21 for vacancy 125.
        assertEquals(21L, contact.getLongExtra("ContactDetailsAcitivty.EXTRA_CONTACT_ID", 0));

        details.findViewById(R.id.btnSolliciteren).performClick();
        Intent apply = next(details);
        assertEquals(SollicitatieActivity.class.getName(), apply.getComponent().getClassName());
        // An applied result sent back to the details changes the button text without reopening the
        // screen.
        shadowOf(details).receiveResult(apply, Activity.RESULT_OK, new Intent().putExtra(SollicitatieActivity.EXTRA_JOB_APPLIED, true));
        assertEquals("Gesolliciteerd", ((Button) details.findViewById(R.id.btnSolliciteren)).getText().toString());
    }

    @Test
    public void favouritesListSavedNewestFirstAndUndoRestoresAnUnsave() throws Exception {
        LorsazaActivity main = startMain("2026-11-25T00:00:00");
        main.getActionBar().setSelectedNavigationItem(1);
        // Selecting tab 1 adds the saved fragment under tag "1" later, so the test waits for it.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("1") != null);
        SavedVacaturesFragment saved = (SavedVacaturesFragment) main.getFragmentManager().findFragmentByTag("1");
        // Nothing is saved yet, so the empty notice shows.
        assertEquals(View.VISIBLE, saved.getView().findViewById(R.id.emptyNotice).getVisibility());

        for (long id : new long[] {110, 120}) {
            Vacature vacature = vacature(id);
            vacature.setSaved(true);
            vacature.update();
        }
        // The list is reloaded by hand because the flags were set directly in the database.
        saved.loadSavedVacatures();
        ListView list = (ListView) saved.getView().findViewById(R.id.savedVacaList);
        VacatureListAdapter adapter = (VacatureListAdapter) list.getAdapter();
        assertEquals(View.GONE, saved.getView().findViewById(R.id.emptyNotice).getVisibility());
        assertEquals(2, adapter.getCount());
        // Vacancy 120 comes before 110, newer first.
        assertEquals(Long.valueOf(120), adapter.getVacature(0).getId());

        // Unsaving on the details opened from here closes them and offers undo.
        shadowOf(list).performItemClick(0);
        VacatureDetailsActivity details = open(VacatureDetailsActivity.class, next(main));
        details.findViewById(R.id.btnFavoriteSelected).performClick();
        // Because the details were opened from the saved list, unsaving closes them right away.
        assertTrue(details.isFinishing());
        // The details result is delivered by hand with request code 100. The fragment then shows
        // the unsave as done and offers undo.
        saved.onActivityResult(100, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        assertFalse(vacature(120).getSaved());
        // Tapping the undo bar's button sets the saved flag again and keeps both vacancies in the
        // list.
        main.findViewById(com.cocosw.undobar.R.id.undobar_button).performClick();
        assertTrue(vacature(120).getSaved());
        assertEquals(2, ((VacatureListAdapter) list.getAdapter()).getCount());
    }
}

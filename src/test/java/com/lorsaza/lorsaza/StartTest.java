/*
 * Checks the main screen after launch: the three tabs, the sector spinner filled by the config
 * request, and the list of the three newest vacancies with its tap into details. It also checks
 * the new-vacancy count the CMS reports for several visit times, and that the sector row hides
 * when no sectors are stored. Views filled by background loading are polled until their content
 * arrives, then read.
 */
package com.lorsaza.lorsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsaza.lorsaza.activity.LorsazaActivity;
import com.lorsaza.lorsaza.activity.VacatureDetailsActivity;
import com.lorsaza.lorsaza.adapter.VacatureListAdapter;
import com.lorsaza.lorsaza.fragment.HomeFragment;

import org.junit.Test;

import stubs.Launch;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensMainScreenWithTabsSectorsAndNewestVacancies() throws Exception {
        // Goes through the splash screen and returns the main activity it opens.
        LorsazaActivity main = Launch.start();
        assertEquals(3, main.getActionBar().getTabCount());
        // The home fragment is tagged with its tab index, "0".
        View home = main.getFragmentManager().findFragmentByTag("0").getView();

        // The config request brings the five sectors, below the prompt.
        Spinner sectors = (Spinner) home.findViewById(R.id.spnSector);
        // Six entries: the "all sectors" prompt at position 0, followed by the five sectors.
        waitFor(() -> sectors.getCount() == 6);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llSector).getVisibility());
        assertEquals("Alle sectoren", sectors.getItemAtPosition(0));
        assertEquals("Financieel", sectors.getItemAtPosition(1));

        // The vacancy sync lists the three newest; a tap opens the first one's details.
        ListView newest = (ListView) home.findViewById(R.id.lvLastVacaList);
        waitFor(() -> newest.getVisibility() == View.VISIBLE);
        VacatureListAdapter adapter = (VacatureListAdapter) newest.getAdapter();
        assertEquals(3, adapter.getCount());
        // Newest first, so 125 is at the top and 123 is third.
        assertEquals(Long.valueOf(125), adapter.getVacature(0).getId());
        assertEquals(Long.valueOf(123), adapter.getVacature(2).getId());
        shadowOf(newest).performItemClick(0);
        Intent details = next(main);
        assertEquals(VacatureDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(125L, details.getLongExtra("VacatureDetailsActivity.EXTRA_VACATURE_ID", 0));
    }

    @Test
    public void newVacancyCountFromTheCmsIsShownSingularOrPluralAndHiddenAtZero() throws Exception {
        // The stand-in's vacancies were published up to 30 November: two after the 25th, one after the 28th.
        String[][] visits = {{"2026-11-25T00:00:00", "2 nieuwe vacatures"}, {"2026-11-28T00:00:00", "1 nieuwe vacature"},
                {"2026-12-01T00:00:00", null}};
        for (String[] visit : visits) {
            // Each visit starts the main screen at its own clock time. The text uses singular for
            // 1 and plural for 2, and the view is gone when nothing is new.
            TextView count = (TextView) startMain(visit[0]).findViewById(R.id.txtVacancyNewCount);
            waitFor(() -> visit[1] == null ? count.getVisibility() == View.GONE : visit[1].equals(count.getText().toString()));
        }
    }

    @Test
    public void sectorRowIsHiddenWithoutSectors() throws Exception {
        LorsazaActivity main = startMain("2026-11-25T00:00:00");
        HomeFragment home = (HomeFragment) main.getFragmentManager().findFragmentByTag("0");
        // Deleting every criterion and reloading hides the row and leaves the spinner with no
        // entries at all, not even the prompt.
        VacatureDatabase.getDaoSession(context).getMatchCriteriaDao().deleteAll();
        home.loadSectors();
        assertEquals(View.GONE, home.getView().findViewById(R.id.llSector).getVisibility());
        assertTrue(((Spinner) home.getView().findViewById(R.id.spnSector)).getCount() == 0);
    }
}

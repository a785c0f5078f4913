/*
 * Covers the search results screen. The tests run a keyword and region search started from the
 * home form, a region and sector search started from an intent, and show-all paging. While more
 * pages may come, the adapter holds one extra loading footer row; scrolling to the end asks for
 * the next page until an empty page stops the paging. On finish the screen returns its criteria,
 * and the home form puts them back into its fields.
 */
package com.lorsaza.lorsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsaza.lorsaza.activity.LorsazaActivity;
import com.lorsaza.lorsaza.activity.ZoekActivity;
import com.lorsaza.lorsaza.adapter.VacatureListAdapter;
import com.lorsaza.lorsaza.fragment.HomeFragment;

import org.junit.Test;

public class ZoekActivityTest extends AppTestBase {

    private static VacatureListAdapter results(ZoekActivity zoek) {
        // Looks the adapter up again on every call rather than keeping a reference.
        return (VacatureListAdapter) ((ListView) zoek.findViewById(R.id.lvZoekResults)).getAdapter();
    }

    /** The vacancies listed once the last page has come (no loading footer left). */
    private static VacatureListAdapter waitForLastPage(ZoekActivity zoek) {
        ListView list = (ListView) zoek.findViewById(R.id.lvZoekResults);
        // Each poll selects the last row, which triggers loading the next page. It stops once the
        // row count equals the vacancy count, meaning no footer is left: 21 rows against 20
        // vacancies keeps waiting, while 25 against 25 ends it.
        waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            return results(zoek).getCount() > 0 && results(zoek).getCount() == results(zoek).getVacatures().size();
        });
        return results(zoek);
    }

    @Test
    public void keywordSearchFromHomeListsMatchesOpensDetailsAndHandsCriteriaBack() throws Exception {
        LorsazaActivity main = startMain("2026-11-25T00:00:00");
        HomeFragment home = (HomeFragment) main.getFragmentManager().findFragmentByTag("0");
        View form = home.getView();
        // Waits for the config answer so the spinners are filled before region 1 is chosen.
        waitFor(() -> ((Spinner) form.findViewById(R.id.spnSector)).getCount() == 6);
        ((TextView) form.findViewById(R.id.editTrefwoord)).setText("developer");
        ((Spinner) form.findViewById(R.id.spnRegio)).setSelection(1);
        // Runs pending main-looper work so the spinner selection takes effect before the click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        form.findViewById(R.id.btnZoek).performClick();

        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        ZoekActivity zoek = open(ZoekActivity.class, search);
        VacatureListAdapter adapter = waitForLastPage(zoek);
        // Three matches, newest first, from 125 down to 101.
        assertEquals(3, adapter.getCount());
        assertEquals(Long.valueOf(125), adapter.getVacature(0).getId());
        assertEquals(Long.valueOf(101), adapter.getVacature(2).getId());

        shadowOf((ListView) zoek.findViewById(R.id.lvZoekResults)).performItemClick(1);
        // Tapping row 1 opens the details of 111, the middle match.
        assertEquals(111L, next(zoek).getLongExtra("VacatureDetailsActivity.EXTRA_VACATURE_ID", 0));

        // Back hands the criteria to the home form.
        zoek.finish();
        Intent result = shadowOf(zoek).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(zoek).getResultCode());
        ((TextView) form.findViewById(R.id.editTrefwoord)).setText("");
        ((Spinner) form.findViewById(R.id.spnRegio)).setSelection(0);
        // The fields were cleared just before this, so the restored values can only come from the
        // returned criteria.
        home.onActivityResult(1, Activity.RESULT_OK, result);
        assertEquals("developer", ((TextView) form.findViewById(R.id.editTrefwoord)).getText().toString());
        assertEquals("Amsterdam", ((Spinner) form.findViewById(R.id.spnRegio)).getSelectedItem());
    }

    @Test
    public void regionAndSectorSearchKeepsOnlyMatches() throws Exception {
        startMain("2026-11-25T00:00:00");
        // Region and sector are passed as CharSequence extras, and the keyword is empty so it does
        // not filter.
        Intent search = new Intent(context, ZoekActivity.class).setAction(ZoekActivity.SEARCH_DATA)
                .putExtra(ZoekActivity.REGIO, (CharSequence) "Rotterdam").putExtra(ZoekActivity.SECTOR, (CharSequence) "Logistiek")
                .putExtra(ZoekActivity.TREFWOORD, "");
        VacatureListAdapter adapter = waitForLastPage(open(ZoekActivity.class, search));
        assertEquals(2, adapter.getCount());
        assertEquals(Long.valueOf(110), adapter.getVacature(0).getId());
        assertEquals(Long.valueOf(105), adapter.getVacature(1).getId());
    }

    @Test
    public void allVacanciesLoadPageByPageUntilTheLastPage() throws Exception {
        startMain("2026-11-25T00:00:00");
        Intent all = new Intent(context, ZoekActivity.class).setAction(ZoekActivity.SEARCH_DATA).putExtra(ZoekActivity.SHOW_ALL, true);
        ZoekActivity zoek = open(ZoekActivity.class, all);
        ListView list = (ListView) zoek.findViewById(R.id.lvZoekResults);

        // The first page: twenty vacancies and the loading footer.
        waitFor(() -> results(zoek).getVacatures().size() == 20);
        // 21 rows: 20 vacancies plus the footer, which has view type 1.
        assertEquals(21, results(zoek).getCount());
        assertTrue(results(zoek).getItemViewType(20) == 1);

        // Reaching the end asks for the next page, then the empty page ends the paging.
        VacatureListAdapter adapter = waitForLastPage(zoek);
        // All 25 vacancies are listed with no footer, the oldest (101) is last, and each one is
        // stored in the database.
        assertEquals(25, adapter.getCount());
        assertEquals(Long.valueOf(101), adapter.getVacature(24).getId());
        assertFalse(adapter.getItemViewType(24) == 1);
        assertEquals(25, vacatures().count());
    }
}

/*
 * Checks the rules the vacancy database keeps once the main screen has started at a fixed clock.
 * The rules cover when result flags are cleared, how new flags follow the last fetch, how a view
 * resync merges with user state, and how a config refresh switches sectors off. Each test starts
 * the main screen first, so the database holds the synced vacancies that the counts below depend
 * on.
 */
package com.lorsaza.lorsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.lorsaza.lorsaza.activity.LorsazaActivity;
import com.lorsaza.lorsaza.api.ContentApi;
import com.lorsaza.lorsaza.data.MatchCriteria;
import com.lorsaza.lorsaza.data.MatchCriteriaDao;
import com.lorsaza.lorsaza.data.Vacature;
import com.lorsaza.lorsaza.data.VacatureDao.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;

public class DataRulesTest extends AppTestBase {

    /**
     * Counts the vacancies whose InResult flag is set, so assertions can compare the count before
     * and after a clear.
     */
    private long inResult() {
        return vacatures().queryBuilder().where(Properties.InResult.eq(true)).count();
    }

    @Test
    public void resultFlagsAreClearedOnlyWhenTheSearchReallyChanges() throws Exception {
        startMain("2026-11-25T00:00:00");
        PrefsUtil.saveString("lorsaza.lastLocation", "Amsterdam", context);
        PrefsUtil.saveString("lorsaza.lastSearch", "developer", context);
        // The location and search differ from the stored values only in letter case, and the
        // sector is null. All 20 flags stay, so the comparison ignores case and does not treat a
        // null sector as a change.
        VacatureDatabase.clearResultsOnSearchChange("amsterdam", null, "DEVELOPER", context);
        assertEquals(20, inResult());
        // Adding a sector is a real change, so every InResult flag drops and the count goes from
        // 20 to 0.
        VacatureDatabase.clearResultsOnSearchChange("Amsterdam", "ICT", "developer", context);
        assertEquals(0, inResult());
    }

    @Test
    public void newFlagsFollowTheLastFetchAndAreClearedOnStart() throws Exception {
        startMain("2026-11-25T00:00:00");
        // Vacancies 125 and 124 are flagged new and 123 is not, which shows the flag follows this
        // visit's last fetch moment.
        assertTrue(vacature(125).getIsNew());
        assertTrue(vacature(124).getIsNew());
        assertFalse(vacature(123).getIsNew());
        // Recreating the main screen (a rotation) keeps the visit's last fetch and its new flags.
        Robolectric.buildActivity(LorsazaActivity.class, new Intent(context, LorsazaActivity.class)).setup(new Bundle());
        assertEquals("2026-11-25", new SimpleDateFormat("yyyy-MM-dd").format(LorsazaActivity.getLastFetchDate()));
        assertTrue(vacature(125).getIsNew());
        // Lets the recreated activity's background work finish first, so it cannot set flags again
        // after they are cleared.
        waitForBackground();
        VacatureDatabase.clearIsNewFlags(context);
        assertEquals(0, vacatures().queryBuilder().where(Properties.IsNew.eq(true)).count());
    }

    @Test
    public void resyncKeepsUserStateAndDropsVacanciesNotInTheAnswer() throws Exception {
        startMain("2026-11-25T00:00:00");
        Vacature vacature = vacature(125);
        vacature.setSaved(true);
        vacature.setAppliedForJob(true);
        vacature.update();

        // A vacancies view request with a search brings a smaller answer. Vacancy 124 is not in it
        // and gets deleted, which leaves 6 rows.
        ContentApi.handleIntent(new Intent("com.lorsaza.lorsaza.service.ActionGetView")
                .putExtra("com.lorsaza.lorsaza.service.ExtraViewName", "vacatures")
                .putExtra("com.lorsaza.lorsaza.service.ExtraSearch", "developer"), context);
        assertEquals(6, vacatures().count());
        assertNull(vacatures().load(124L));
        vacature = vacature(125);
        // Saved and applied are set locally before the resync and survive it, and the new and
        // in-result flags are still set afterwards.
        assertTrue(vacature.getSaved() && vacature.getAppliedForJob() && vacature.getIsNew() && vacature.getInResult());
        // The resync links the company and exactly one match criterion to the vacancy again.
        assertEquals("Noordkade Digital B.V.", vacature.getCompany().getName());
        assertEquals(1, vacature.getMatchCriteria().size());
    }

    @Test
    public void configTurnsOffSectorsThatAreGone() throws Exception {
        startMain("2026-11-25T00:00:00");
        MatchCriteriaDao dao = VacatureDatabase.getDaoSession(context).getMatchCriteriaDao();
        // Adds a sector criterion with its app filter switched on; this sector is not in the
        // config answer.
        dao.insert(new MatchCriteria(99L, "sector-horeca", "Sector", "Horeca", "sector", true));
        ContentApi.handleIntent(new Intent("com.lorsaza.lorsaza.service.ActionGetConfig"), context);
        // After the config request, the unknown sector is off, sector 1 stays on, and five sectors
        // remain enabled in total.
        assertFalse(dao.load(99L).getAppFilter());
        assertTrue(dao.load(1L).getAppFilter());
        assertEquals(5, dao.queryBuilder().where(MatchCriteriaDao.Properties.AppFilter.eq(true)).count());
    }
}

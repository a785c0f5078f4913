package com.lorsaza.lorsaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Spinner;

import com.lorsaza.lorsaza.activity.LorsazaActivity;
import com.lorsaza.lorsaza.activity.SollicitatieActivity;
import com.lorsaza.lorsaza.data.Vacature;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubs.CmsStub;
import stubs.Launch;
import stubs.LinkedInStub;

/**
 * Runs the app under Robolectric with the CMS and LinkedIn stand-ins up; each test starts with a
 * new database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context context;

    @Before
    public void startStandIns() {
        CmsStub.start();
        LinkedInStub.start();
        // Cleared for every test, so each test sees only its own requests.
        CmsStub.received.clear();
        context = RuntimeEnvironment.getApplication();
        Launch.device();
        // The session is kept in a static; the previous test's database is gone.
        android.database.sqlite.SQLiteDatabase database = ReflectionHelpers.getStaticField(VacatureDatabase.class, "database");
        if (database != null) {
            database.close();
        }
        // Cleared so that the next getDaoSession opens a session on this test's database.
        ReflectionHelpers.setStaticField(VacatureDatabase.class, "daoSession", null);
    }

    @AfterClass
    public static void stopStandIns() {
        CmsStub.stop();
        LinkedInStub.stop();
    }

    protected static void waitFor(BooleanSupplier condition) {
        try {
            // A timeout fails the test instead of leaving it hanging.
            if (!Launch.runUntil(condition, 30000)) {
                throw new AssertionError("timed out");
            }
        } catch (InterruptedException e) {
            // An interruption fails the test as well.
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the main screen as if the last fetch was at the given time, and waits until its
     * background work, the config request and the vacancy sync queued one after the other, has
     * ended (so that nothing of it lands in a later visit) and its results are shown.
     */
    protected LorsazaActivity startMain(String lastFetch) throws Exception {
        // lastFetch must match yyyy-MM-dd'T'HH:mm:ss; any other text throws ParseException.
        PrefsUtil.saveLastTodayFetch(context, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(lastFetch));
        LorsazaActivity main = open(LorsazaActivity.class, new Intent(context, LorsazaActivity.class));
        waitForBackground();
        Spinner sectors = (Spinner) main.findViewById(R.id.spnSector);
        // It waits for both the 6 sector entries and the 20 stored vacancies, because either can
        // appear before the other.
        waitFor(() -> sectors.getCount() == 6 && vacatures().count() == 20);
        return main;
    }

    /** Waits until the background tasks queued so far have ended. */
    protected static void waitForBackground() {
        // The serial executor starts this only when the tasks queued before it have ended.
        AtomicBoolean backgroundDone = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> backgroundDone.set(true));
        waitFor(backgroundDone::get);
    }

    protected com.lorsaza.lorsaza.data.VacatureDao vacatures() {
        return VacatureDatabase.getDaoSession(context).getVacatureDao();
    }

    protected Vacature vacature(long id) {
        Vacature vacature = vacatures().load(id);
        // load can hand back a cached entity; refresh reads its columns again.
        vacature.refresh();
        return vacature;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Launch.startBeforeNetwork(type, intent);
    }

    protected SollicitatieActivity apply(long id) {
        return open(SollicitatieActivity.class, new Intent(context, SollicitatieActivity.class)
                .putExtra("SollicitatieActivity.EXTRA_VACATURE_ID", id));
    }

    protected static Intent next(Activity activity) {
        // Each call takes the next started intent off the queue, so a second call does not see it
        // again.
        return shadowOf(activity).getNextStartedActivity();
    }
}

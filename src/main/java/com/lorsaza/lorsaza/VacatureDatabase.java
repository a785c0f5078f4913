/*
 * Keeps one lazily opened greenDAO session shared by all callers. It also offers bulk updates on
 * the vacature table: clearing inResult flags when the saved search criteria change, and clearing
 * isNew flags.
 */
package com.lorsaza.lorsaza;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorsaza.lorsaza.data.DaoMaster;
import com.lorsaza.lorsaza.data.DaoSession;
import com.lorsaza.lorsaza.data.Vacature;
import com.lorsaza.lorsaza.data.VacatureDao;

import java.util.List;

public class VacatureDatabase
{
	private static SQLiteDatabase database;
	private static DaoMaster daoMaster;
	private static DaoSession daoSession;
    public static int pageSize = 20;

    /**
     * The first call opens the database; later calls reuse the session and ignore the Context.
     */
    public static DaoSession getDaoSession(Context context)
    {
        if (daoSession == null) {
            openDatabase(context);
        }
        return daoSession;
    }

    public static void clearResultsOnSearchChange(String lastLocation, String lastSector, String lastSearch, Context activity)
    {
        // Each value is compared with its saved preference, ignoring case and treating two nulls
        // as equal. Any difference, e.g. lastLocation null against a saved Gent, clears the flags.
        if (! (CommonUtils.equalsNullSafe(lastLocation, PrefsUtil.loadString("lorsaza.lastLocation", null, activity)) &&
                CommonUtils.equalsNullSafe(lastSector, PrefsUtil.loadString("lorsaza.lastSector", null, activity)) &&
                CommonUtils.equalsNullSafe(lastSearch, PrefsUtil.loadString("lorsaza.lastSearch", null, activity)) )) {
            clearInResultFlags(activity);
        }
    }

    public static void clearInResultFlags(Context activity)
    {
        VacatureDao vacatureDao = getDaoSession(activity).getVacatureDao();
        // Loads every row but writes only those whose flag is set.
        for (Vacature vacature : vacatureDao.loadAll()) {
            if (vacature.getInResult()) {
                vacature.setInResult(false);
                vacatureDao.update(vacature);
            }
        }

    }

    public static void clearIsNewFlags(Context activity)
    {
        VacatureDao vacatureDao = getDaoSession(activity).getVacatureDao();
        // Every row is visited, so the descending order affects only the order of the updates.
        List<Vacature> vacatures = vacatureDao.queryBuilder().orderDesc(VacatureDao.Properties.PublishStartDate).list();

        for (int j = 0; j < vacatures.size(); j++) {
            Vacature vacature = vacatures.get(j);
            if (vacature.getIsNew()) {
                vacature.setIsNew(false);
                vacatureDao.update(vacature);
            }
        }
    }

	private static void openDatabase(Context context)
	{
		// greenDAO's DevOpenHelper drops and recreates all tables when the schema version changes,
		// so stored rows are lost then.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "lorsaza-vacadb", null);
		database = helper.getWritableDatabase();
		daoMaster = new DaoMaster(database);
		daoSession = daoMaster.newSession();
	}
}

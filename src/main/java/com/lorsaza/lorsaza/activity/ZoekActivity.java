/*
 * Lists job search results that are fetched page by page. onCreate reads the keyword, region and
 * sector, hands them back as the activity result, shows what is already stored and requests page
 * 0. loadPage sends a view request; when the service broadcast arrives, ZoekReceiver calls
 * showResults, which rebuilds the list from the database. The receiver is registered only between
 * onResume and onPause. The page, loading and lastPage fields are shared by onScroll, loadPage and
 * showResults, and they allow one request at a time until the last page.
 */
package com.lorsaza.lorsaza.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorsaza.lorsaza.Analytics;
import com.lorsaza.lorsaza.R;
import com.lorsaza.lorsaza.VacatureDatabase;
import com.lorsaza.lorsaza.adapter.VacatureListAdapter;
import com.lorsaza.lorsaza.api.IntentContext;
import com.lorsaza.lorsaza.api.ViewLoadTask;
import com.lorsaza.lorsaza.data.Vacature;
import com.lorsaza.lorsaza.data.VacatureDao.Properties;

import java.util.ArrayList;

/**
 * Search results: the vacancies the CMS returns for a keyword, region and sector (or all of them),
 * a page at a time as the user reaches the end of the list.
 */
public class ZoekActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener
{
    public static final String SEARCH_DATA = "ZoekActivity.SEARCH_DATA";
    public static final String TREFWOORD = "ZoekActivity.TREFWOORD";
    public static final String REGIO = "ZoekActivity.REGIO";
    public static final String SECTOR = "ZoekActivity.SECTOR";
    /**
     * When true, the criteria extras are ignored and all three fields stay null, so the request
     * carries null criteria.
     */
    public static final String SHOW_ALL = "ZoekActivity.SHOW_ALL";

    private String trefwoord, regio, sector;
    /**
     * Index of the most recently requested page; onScroll asks for the one after it.
     */
    private int page = 0;
    /**
     * True from a request until the receiver reports back, so a list resting at its end does not
     * fire the same request on every scroll callback.
     */
    private boolean loading = false;
    /**
     * Once true, onScroll requests nothing more and the loading footer is removed.
     */
    private boolean lastPage = false;

    private VacatureListAdapter adapter;
    /**
     * Created with the activity but only registered while it is resumed.
     */
    private BroadcastReceiver receiver = new ZoekReceiver(this);

    /**
     * Asks the CMS for one page; the stored results come in through the receiver.
     */
    void loadPage(int page)
    {
        // Recorded before the request so the next scroll asks for the page after this one.
        this.page = page;
        loading = true;

        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.lorsaza.lorsaza.service.ActionGetView");
        serviceIntent.putExtra("com.lorsaza.lorsaza.service.ExtraViewName", "vacatures");
        serviceIntent.putExtra("com.lorsaza.lorsaza.service.ExtraPage", page);
        serviceIntent.putExtra("com.lorsaza.lorsaza.service.ExtraLocation", regio);
        serviceIntent.putExtra("com.lorsaza.lorsaza.service.ExtraSector", sector);
        serviceIntent.putExtra("com.lorsaza.lorsaza.service.ExtraSearch", trefwoord);

        new ViewLoadTask().execute(new IntentContext(serviceIntent, this));
    }

    /**
     * Lists the stored vacancies of the current result, newest first, with the loading footer while
     * more pages may come.
     */
    void showResults(boolean lastPage)
    {
        this.lastPage = lastPage;
        loading = false;

        // Reads every row marked as in the result, not only the new page, so the adapter gets the
        // full set each time instead of appending.
        adapter.setVacatures(new ArrayList<Vacature>(VacatureDatabase.getDaoSession(this).getVacatureDao().queryBuilder()
                .where(Properties.InResult.eq(true)).orderDesc(Properties.PublishStartDate).list()));
        // The footer is an extra row with no vacancy; reaching it is what onScroll's end test
        // detects.
        adapter.setLoadingMore(!lastPage);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Analytics.trackScreen(this, "Zoekresultaten");

        setContentView(R.layout.activity_zoek);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);

        Bundle extras = getIntent().getExtras();
        // Missing extras also leave all three criteria null, the same as SHOW_ALL.
        if (extras != null && !extras.getBoolean(SHOW_ALL, false))
        {
            // The spinners' texts come as CharSequence, the keyword as a String.
            trefwoord = extras.getString(TREFWOORD);
            regio = extras.getCharSequence(REGIO) == null ? null : extras.getCharSequence(REGIO).toString();
            sector = extras.getCharSequence(SECTOR) == null ? null : extras.getCharSequence(SECTOR).toString();
        }

        // The criteria go back to the home form.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(TREFWOORD, trefwoord);
        resultIntent.putExtra(REGIO, regio);
        resultIntent.putExtra(SECTOR, sector);
        // Set up front so that every way of leaving, including Up, returns the criteria.
        setResult(RESULT_OK, resultIntent);

        adapter = new VacatureListAdapter(this, R.layout.list_item_vaca, R.id.txtTitle, new ArrayList<Vacature>(), true);
        ListView list = (ListView) findViewById(R.id.lvZoekResults);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnScrollListener(this);

        // Runs before the first showResults, which reads the stored result rows.
        VacatureDatabase.clearResultsOnSearchChange(regio, sector, trefwoord, this);
        // Shows what is already stored, with the footer, while page 0 loads.
        showResults(false);
        loadPage(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Vacature vaca = adapter.getVacature(position);

        // The loading footer has no vacancy.
        if (vaca != null)
        {
            Intent intent = new Intent(this, VacatureDetailsActivity.class);
            intent.putExtra("VacatureDetailsActivity.EXTRA_VACATURE_ID", vaca.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Reaching the footer asks for the next page, once at a time.
        if (!loading && !lastPage && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
        {
            loadPage(page + 1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The receiver filters this broadcast further by action and view name.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.lorsaza.lorsaza.intent.ServiceFinished"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Paired with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // Up only closes the screen, so the caller gets the result set in onCreate.
                finish();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}

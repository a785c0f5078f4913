/*
 * Drives the home screen: a search form and a short list of the newest vacancies. The form has a
 * region spinner filled from a string-array resource, a sector spinner filled from stored match
 * criteria, and a keyword field. Both search buttons start ZoekActivity with request code 1, and
 * the returned keyword, region and sector are written back into the form. onCreateView builds the
 * widgets, loads sectors, restores spinner positions, shows the locally stored newest vacancies
 * and starts a ViewLoadTask to sync them. While resumed, a HomeReceiver registered with
 * LocalBroadcastManager reacts to finished-service broadcasts by calling loadSectors or
 * loadLastVacatures(false) on this fragment.
 */
package com.lorsaza.lorsaza.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.lorsaza.lorsaza.Analytics;
import com.lorsaza.lorsaza.PrefsUtil;
import com.lorsaza.lorsaza.R;
import com.lorsaza.lorsaza.VacatureDatabase;
import com.lorsaza.lorsaza.adapter.VacatureListAdapter;
import com.lorsaza.lorsaza.activity.BaseActivity;
import com.lorsaza.lorsaza.activity.VacatureDetailsActivity;
import com.lorsaza.lorsaza.activity.ZoekActivity;
import com.lorsaza.lorsaza.api.IntentContext;
import com.lorsaza.lorsaza.api.ViewLoadTask;
import com.lorsaza.lorsaza.data.MatchCriteria;
import com.lorsaza.lorsaza.data.Vacature;
import com.lorsaza.lorsaza.data.VacatureDao;
import com.lorsaza.lorsaza.data.VacatureDao.Properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeFragment extends BaseFragment implements OnClickListener, OnItemClickListener
{
    /**
     * regioAdapter is built once in onCreateView, while sectorAdapter is rebuilt by each
     * loadSectors call; onActivityResult uses both to turn a returned label back into a spinner
     * position.
     */
    private ArrayAdapter<String> regioAdapter, sectorAdapter;

    /**
     * Replaced by each non-empty loadLastVacatures call; onItemClick reads vacancies from it by
     * list position.
     */
    private VacatureListAdapter vacatureAdapter;
    private ListView            lastVacatureList;
    private LinearLayout        regioLayout, sectorLayout, keywordLayout, lastVacatureHolder;
    private ProgressBar         lastVacatureProgress;

    private TextView    newCountText;
    private Spinner     regioSpinner   = null;
    private Spinner     sectorSpinner  = null;
    private TextView    keywordText    = null;

    /**
     * Kept for the fragment's lifetime and registered only between onResume and onPause, so
     * broadcasts reach it only while the fragment is resumed.
     */
    private BroadcastReceiver receiver = new HomeReceiver(HomeFragment.this);

    /**
     * Rebuilds the sector spinner from the stored match criteria and refreshes the new-vacancy
     * message; called from onCreateView and again through ReceiverRefreshRunnable after a config
     * sync.
     */
    public void loadSectors()
    {
        try
        {
            // Load sectors from DB
            List<MatchCriteria> sectors = VacatureDatabase.getDaoSession(getActivity()).getMatchCriteriaDao().loadAll();

            // Only criteria with the app filter flag set become entries, and each contributes its
            // value as the label.
            List<String> sectorList = new ArrayList<String>();

            for (MatchCriteria crit : sectors)
            {
                if (crit.getAppFilter())
                    sectorList.add(crit.getValue());
            }

            // Sorted alphabetically before the prompt is added, so the prompt stays first.
            Collections.sort(sectorList);

            // The adapter wraps sectorList itself, which is why the prompt inserted below still
            // shows as the first entry.
            sectorAdapter = new ArrayAdapter<String>(sectorSpinner.getContext(), android.R.layout.simple_spinner_item, sectorList);
            sectorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // With sectors [B, A] the spinner shows prompt, A, B; with no sectors the whole sector
            // row is hidden and no prompt is added.
            if (!sectorList.isEmpty())
            {
                sectorLayout.setVisibility(View.VISIBLE);
                sectorList.add(0, getString(R.string.spinner_sector_prompt));
            }
            else
                sectorLayout.setVisibility(View.GONE);

            // Bind the adapter on the spinners
            sectorSpinner.setAdapter(sectorAdapter);

            // New vacancy message
            Long newCount = PrefsUtil.getNewVacancyCount(sectorSpinner.getContext());
            // Zero or less hides the message; exactly one uses the singular string and anything
            // larger the plural one, both formatted with the count.
            if (newCount > 0)
            {
                if (newCount == 1)
                    newCountText.setText(String.format(getString(R.string.see_all_vacancies_new_count), newCount));
                else
                    newCountText.setText(String.format(getString(R.string.see_all_vacancies_new_count_multiple), newCount));

                newCountText.setVisibility(View.VISIBLE);
            }
            else
            {
                newCountText.setVisibility(View.GONE);
            }
        }
        catch (JsonSyntaxException e) 
        {
            // Only JsonSyntaxException is caught; it is printed, and the steps after the throw
            // point are skipped for this call.
            e.printStackTrace();
        }
    }

    /**
     * Shows the three vacancies with the latest PublishStartDate and sizes the list to hold them
     * all without scrolling. localReload is true for local reloads and false when called after
     * a sync.
     */
    public void loadLastVacatures(boolean localReload)
    {
        // The session is obtained through the application context.
        VacatureDao vacatureDao = VacatureDatabase.getDaoSession(getActivity().getApplicationContext()).getVacatureDao();
        // At most three rows, newest PublishStartDate first; the list is copied into an ArrayList
        // for the adapter.
        ArrayList<Vacature> lastVacaturesList = new ArrayList<Vacature>(vacatureDao.queryBuilder().limit(3).orderDesc(Properties.PublishStartDate).list());

        // With no rows the holder is hidden only when localReload is false, i.e. after a sync.
        // Before that, the progress bar keeps showing while the sync runs.
        if (lastVacaturesList.size() == 0)
        {
            if (!localReload)
                lastVacatureHolder.setVisibility(View.GONE);
        }
        else
        {
            // Once rows exist the holder and list are shown and the progress bar is hidden.
            lastVacatureHolder.setVisibility(View.VISIBLE);
            lastVacatureList.setVisibility(View.VISIBLE);
            lastVacatureProgress.setVisibility(View.GONE);

            // A new adapter is made on every load instead of updating the previous one.
            vacatureAdapter = new VacatureListAdapter(getActivity(), R.layout.list_item_vaca, R.id.txtTitle, lastVacaturesList, true);
            lastVacatureList.setAdapter(vacatureAdapter);

            // Create dummy elements to get the view height in pixels
            int totalHeight = 0;
            // Each row is built off-screen and measured with no size limit, and the heights are
            // summed.
            for (int i = 0; i < vacatureAdapter.getCount(); i++)
            {
                View listItem = vacatureAdapter.getView(i, null, lastVacatureList);
                listItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }

            // Get list view params
            ViewGroup.LayoutParams params = lastVacatureList.getLayoutParams();
            // Dividers sit only between rows, so count minus one are added: three rows of 120 px
            // with a 2 px divider give 360 + 4 = 364 px.
            params.height = totalHeight + (lastVacatureList.getDividerHeight() * (vacatureAdapter.getCount() - 1));

            // Apply params
            lastVacatureList.setLayoutParams(params);
            // Asks for a new layout pass so the new height takes effect.
            lastVacatureList.requestLayout();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 is used by both ZoekActivity launches; the details launch uses 100 and is
        // ignored here.
        if (requestCode == 1)
        {
            if (data != null)
            {
                // Each returned value is applied only when present, so a missing key leaves that
                // part of the form as it was.
                Bundle extras = data.getExtras();

                String trefwoord = extras.getString("ZoekActivity.TREFWOORD");
                if (trefwoord != null)
                    keywordText.setText(trefwoord);

                String regio = extras.getString("ZoekActivity.REGIO");
                if (regio != null)
                    regioSpinner.setSelection(regioAdapter.getPosition(regio));

                String sector = extras.getString("ZoekActivity.SECTOR");
                if (sector != null)
                    sectorSpinner.setSelection(sectorAdapter.getPosition(sector));
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Sends the labels currently shown by both spinners, read from the text1 view of the
        // selected row, plus the keyword; a spinner with no selected view sends no extra.
        if (v.getId() == R.id.btnZoek)
        {
            Intent i = new Intent(getActivity(), ZoekActivity.class);
            i.setAction("ZoekActivity.SEARCH_DATA");

            if (sectorSpinner.getSelectedView() != null)
                i.putExtra("ZoekActivity.SECTOR", ((TextView)sectorSpinner.getSelectedView().findViewById(android.R.id.text1)).getText());

            if (regioSpinner.getSelectedView() != null)
                i.putExtra("ZoekActivity.REGIO", ((TextView)regioSpinner.getSelectedView().findViewById(android.R.id.text1)).getText());

            i.putExtra("ZoekActivity.TREFWOORD", keywordText.getText().toString());

            // The result comes back to onActivityResult under request code 1.
            startActivityForResult(i, 1);
        }
        else if (v.getId() == R.id.btnVacatureLijst)
        {
            Intent i = new Intent(getActivity(), ZoekActivity.class);
            i.setAction("ZoekActivity.SEARCH_DATA");
            // Sends only the SHOW_ALL flag and none of the form values.
            i.putExtra("ZoekActivity.SHOW_ALL", true);

            startActivityForResult(i, 1);
        }
    }

    /**
     * Builds the whole screen, then shows local data at once and starts a sync that refreshes it
     * later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mainView = inflater.inflate(R.layout.fragment_home, container, false);

        newCountText = (TextView)mainView.findViewById(R.id.txtVacancyNewCount);

        sectorLayout = (LinearLayout)mainView.findViewById(R.id.llSector);
        regioLayout = (LinearLayout)mainView.findViewById(R.id.llRegio);
        keywordLayout = (LinearLayout)mainView.findViewById(R.id.llTrefwoord);
        lastVacatureHolder = (LinearLayout)mainView.findViewById(R.id.llLastVacaHolder);
        lastVacatureProgress = (ProgressBar)mainView.findViewById(R.id.pbLastVacaProgress);
        lastVacatureList = (ListView)mainView.findViewById(R.id.lvLastVacaList);

        keywordText = (TextView)mainView.findViewById(R.id.editTrefwoord);

        sectorSpinner = (Spinner)mainView.findViewById(R.id.spnSector);

        // Load regions
        String [] regionsArray = container.getResources().getStringArray(R.array.region_array);
        // Regions come from a fixed string-array resource, whereas sectors come from the database.
        regioAdapter = new ArrayAdapter<String>(container.getContext(), android.R.layout.simple_spinner_item, regionsArray);
        regioAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Bind adapter with spinner
        regioSpinner = (Spinner)mainView.findViewById(R.id.spnRegio);
        regioSpinner.setAdapter(regioAdapter);

        // Both buttons go to the shared onClick, which tells them apart by id.
        mainView.findViewById(R.id.btnZoek).setOnClickListener(this);
        mainView.findViewById(R.id.btnVacatureLijst).setOnClickListener(this);

        // Taps on the newest-vacancy rows go to onItemClick.
        lastVacatureList.setOnItemClickListener(this);

        // Load sectors from DB
        loadSectors();

        // On restore set the saved spinners state, once both spinners have their adapters
        if (savedInstanceState != null)
        {
            // The restored positions index into the adapters built above, including the sector
            // prompt at position 0.
            regioSpinner.setSelection(savedInstanceState.getInt("bundleSpinnerRegionsSelection"));
            sectorSpinner.setSelection(savedInstanceState.getInt("bundleSpinnerSectorSelection"));
        }

        // Load last 3 vacatures from local DB
        loadLastVacatures(true);

        // Call vacatures for synchronizing
        Intent serviceIntent = new Intent();
        // Requests the vacatures view from page 0; when a finished broadcast later reports
        // ActionGetView for vacatures, HomeReceiver reloads the list with localReload false.
        serviceIntent.setAction("com.lorsaza.lorsaza.service.ActionGetView");
        serviceIntent.putExtra("com.lorsaza.lorsaza.service.ExtraViewName", "vacatures");
        serviceIntent.putExtra("com.lorsaza.lorsaza.service.ExtraPage", 0);

        // Wrap the getview intent with the activity
        IntentContext ict = new IntentContext(serviceIntent, getActivity());

        // Execute task
        new ViewLoadTask().execute(ict);

        // The initial lists are already filled by the time the view is returned; the sync result
        // arrives later.
        return mainView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
        // pos indexes into the adapter built by the latest loadLastVacatures call.
        Vacature vaca = vacatureAdapter.getVacature(pos);

        // Open detail activity
        if (vaca != null)
        {
            Intent intent = new Intent(getActivity(), VacatureDetailsActivity.class);
            intent.putExtra("VacatureDetailsActivity.EXTRA_VACATURE_ID", vaca.getId());

            // Request code 100 is not handled in onActivityResult, so its result is dropped.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Unregisters so that no broadcast calls into this fragment while it is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume()
    {
        // The reload in this method picks up rows written while the fragment was paused and its
        // receiver was unregistered.
        super.onResume();

        // Track pageview
        Analytics.trackScreen((BaseActivity)getActivity(), "Home - Beginscherm");

        // Reload last vacatures
        loadLastVacatures(true);

        // Registered after that local reload, so any sync that finishes from now on triggers a
        // further reload through HomeReceiver.
        IntentFilter serviceFilter = new IntentFilter("com.lorsaza.lorsaza.intent.ServiceFinished");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, serviceFilter);
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle)
    {
        super.onSaveInstanceState(outBundle);

        // Positions, not labels, are saved, so restoring relies on the sector list being rebuilt
        // in the same order.
        outBundle.putInt("bundleSpinnerRegionsSelection", regioSpinner.getSelectedItemPosition());
        outBundle.putInt("bundleSpinnerSectorSelection", sectorSpinner.getSelectedItemPosition());
    }
}

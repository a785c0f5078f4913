/*
 * Lists the vacancies flagged as saved, newest first, and reloads them each time the fragment
 * resumes. Tapping a row opens the detail screen marked as launched from favourites. When that
 * screen returns with the favourite-removed flag, the vacancy is loaded by id, kept in
 * removedVacature and an undo bar is shown. Tapping undo sets Saved back to true, writes it to the
 * database and reloads the list. The list button opens ZoekActivity showing all vacancies.
 */
package com.lorsaza.lorsaza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.cocosw.undobar.UndoBarController.UndoBar;
import com.cocosw.undobar.UndoBarController.UndoListener;
import com.lorsaza.lorsaza.Analytics;
import com.lorsaza.lorsaza.R;
import com.lorsaza.lorsaza.VacatureDatabase;
import com.lorsaza.lorsaza.adapter.VacatureListAdapter;
import com.lorsaza.lorsaza.activity.BaseActivity;
import com.lorsaza.lorsaza.activity.VacatureDetailsActivity;
import com.lorsaza.lorsaza.activity.ZoekActivity;
import com.lorsaza.lorsaza.data.Vacature;
import com.lorsaza.lorsaza.data.VacatureDao;
import com.lorsaza.lorsaza.data.VacatureDao.Properties;

import java.util.ArrayList;

/**
 * Lists the saved (favourite) vacancies and lets the user undo an un-save made on the detail
 * screen. UndoListener supplies the undo callback onUndo.
 */
public class SavedVacaturesFragment extends BaseFragment implements OnClickListener, OnItemClickListener, UndoListener
{

    /**
     * Created on the first load and reused afterwards, with only its data replaced.
     */
    private VacatureListAdapter savedAdapter;
    private ListView savedList;
    /**
     * The last vacancy un-saved on the detail screen; each new removal overwrites it and undo does
     * not clear it, so undo restores only the latest one.
     */
    private Vacature removedVacature = null;

    public void loadSavedVacatures()
    {
        VacatureDao vacatureDao = VacatureDatabase.getDaoSession(getActivity()).getVacatureDao();
        // Only rows with Saved true, ordered by newest PublishStartDate.
        ArrayList<Vacature> savedVacatures = new ArrayList<Vacature>(vacatureDao.queryBuilder().where(Properties.Saved.eq(true)).orderDesc(Properties.PublishStartDate).list());

        // The empty-notice update is skipped when the fragment has no view.
        if (getView() != null)
        {
            if (savedVacatures.size() == 0)
                getView().findViewById(R.id.emptyNotice).setVisibility(View.VISIBLE);
            else
                getView().findViewById(R.id.emptyNotice).setVisibility(View.GONE);
        }

        // The first call builds the adapter from the query result.
        if (savedAdapter == null)
        {
            savedAdapter = new VacatureListAdapter(getActivity(), R.layout.list_item_vaca, R.id.txtTitle, savedVacatures, false);
            savedList.setAdapter(savedAdapter);
        }
        else
        {
            // The adapter is bound again because onCreateView makes a new savedList each time,
            // while savedAdapter outlives it.
            savedList.setAdapter(savedAdapter);
            savedAdapter.setVacatures(savedVacatures);
            savedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the undo bar when the user taps undo; the token is not used.
     */
    @Override
    public void onUndo(Parcelable token)
    {
        // Restore the removed vacature
        if (removedVacature != null)
        {
            // The flag is written back and the list reloaded, so the row reappears in its date
            // position.
            removedVacature.setSaved(true);
            VacatureDatabase.getDaoSession(getActivity()).getVacatureDao().update(removedVacature);

            // Reload saved list
            loadSavedVacatures();

            // Track event
            Analytics.trackEvent((BaseActivity)getActivity(), 
                    "Engagement", 
                        "Vacature opgeslagen", 
                        String.format("%1$s,%2$s", removedVacature.getTitle(), removedVacature.getId()), 
                        0L);
        }
    }

    /**
     * Any request code is accepted, and only the favourite-removed flag decides what happens; this
     * runs before onResume on return, so the reload there already leaves the removed row out.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Came back from VacancyDetail with reason the vacancy is removed from favorites
        if (data != null && data.getBooleanExtra("VacatureDetailsActivity.EXTRA_FAVO_REMOVED", false))
        {
            // -1L is the fallback used when the id extra is missing.
            Long vacaId = data.getLongExtra("VacatureDetailsActivity.EXTRA_VACATURE_ID", -1L);

            // Load from db
            Vacature vaca = VacatureDatabase.getDaoSession(getActivity()).getVacatureDao().load(vacaId);

            if (vaca != null)
            {
                // Remember the removed vacature so it can be restored, then offer undo
                removedVacature = vaca;

                // The undo bar message formats the vacancy title into the string resource, and
                // this fragment receives the undo callback.
                new UndoBar(getActivity())
                    .message(String.format(getResources().getString(R.string.undo_vaca_favorite_deletion), vaca.getTitle()))
                    .listener(this)
                    .show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mainView = inflater.inflate(R.layout.fragment_saved_vaca, container, false);

        // Assigned again each time the view is created; loadSavedVacatures relies on it being set.
        savedList = (ListView)mainView.findViewById(R.id.savedVacaList);
        savedList.setOnItemClickListener(this);

        // Only this button is wired to onClick here.
        mainView.findViewById(R.id.btnVacatureLijst).setOnClickListener(this);

        return mainView;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnVacatureLijst)
        {
            Intent i = new Intent(getActivity(), ZoekActivity.class);
            i.setAction("ZoekActivity.SEARCH_DATA");
            i.putExtra("ZoekActivity.SHOW_ALL", true);

            // Request code 1; the result comes back to onActivityResult and is ignored unless it
            // carries the favourite-removed flag.
            startActivityForResult(i, 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
        // pos indexes into the adapter's current list of saved vacancies.
        Vacature vaca = savedAdapter.getVacature(pos);

        // Open detail activity
        if (vaca != null)
        {
            Intent intent = new Intent(getActivity(), VacatureDetailsActivity.class);
            intent.putExtra("VacatureDetailsActivity.EXTRA_VACATURE_ID", vaca.getId());
            // Marks this launch as coming from the favourites list; a removal is reported back
            // through onActivityResult.
            intent.putExtra("VacatureDetailsActivity.EXTRA_LAUNCHED_FROM_FAVORITES", true);

            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onResume()
    {
        // Reloading on each resume shows changes made on the detail screen or in the search
        // screen.
        super.onResume();

        // Load favorites from DB
        loadSavedVacatures();

        // Track pageview
        Analytics.trackScreen((BaseActivity)getActivity(), "Home - Favorieten lijst");
    }
}

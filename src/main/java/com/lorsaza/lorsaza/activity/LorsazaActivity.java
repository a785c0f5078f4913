/*
 * Main screen with three action-bar tabs hosting HomeFragment, SavedVacaturesFragment and
 * ContactFragment through FragmentTabListener. Once per session it reads the previous fetch time
 * into a static field, stamps the new one and calls VacatureDatabase.clearIsNewFlags; it also
 * records the display size on first run, restores the selected tab and starts a ViewLoadTask for
 * the config action.
 */
package com.lorsaza.lorsaza.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;

import com.lorsaza.lorsaza.Analytics;
import com.lorsaza.lorsaza.PrefsUtil;
import com.lorsaza.lorsaza.R;
import com.lorsaza.lorsaza.VacatureDatabase;
import com.lorsaza.lorsaza.api.IntentContext;
import com.lorsaza.lorsaza.api.ViewLoadTask;
import com.lorsaza.lorsaza.fragment.HomeFragment;
import com.lorsaza.lorsaza.fragment.ContactFragment;
import com.lorsaza.lorsaza.fragment.SavedVacaturesFragment;

import java.text.ParseException;
import java.util.Date;

public class LorsazaActivity extends BaseActivity{
	private ActionBar actionBar;
	/**
	 * Static, so it outlives recreation of this activity; null until the first onCreate, and
	 * exposed through getLastFetchDate.
	 */
	private static Date lastFetchDate = null;
	
	public static Date getLastFetchDate() {
		return lastFetchDate;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the fragment tagged "0" and super isn't called; that fragment must
		// exist when a result arrives.
		Fragment vacatureFragment = getFragmentManager().findFragmentByTag(String.valueOf(0));
		vacatureFragment.onActivityResult(requestCode, resultCode, data);
	}
	
    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Cleared before super.onCreate so BaseActivity skips its slide-in, which the slide-up
    	// below replaces; finish() then also skips the closing transition.
    	this.transitionEnabled = false;
    	super.onCreate(savedInstanceState);
    	this.overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.subtle_zoom_out);
    	Analytics.trackScreen(this, "App open");
    	// A recreation within the session (a rotation) keeps the session's fetch date and new flags.
    	if (savedInstanceState == null || lastFetchDate == null) {
	    	try {
	    		// Returns the stored previous time and overwrites it with now; an unparsable value
	    		// falls back to now.
	    		lastFetchDate = PrefsUtil.getLastTodayFetch(this);
			} catch (ParseException e1) {
				lastFetchDate = new Date();
			}
	    	
	    	VacatureDatabase.clearIsNewFlags(this);
    	}
        setContentView(R.layout.activity_main);
        
	    actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayShowTitleEnabled(true);
        
        ActionBar.Tab tab = actionBar.newTab()
           .setIcon(R.drawable.search_tab)
           .setTabListener(new FragmentTabListener<HomeFragment>
           (this, 0, HomeFragment.class));
        actionBar.addTab(tab);
        
        tab = actionBar.newTab()
           .setIcon(R.drawable.favorites_tab)
           .setTabListener(new FragmentTabListener<SavedVacaturesFragment>
           (this, 1, SavedVacaturesFragment.class));
        actionBar.addTab(tab);
        
        tab = actionBar.newTab()
                .setIcon(R.drawable.contact_tab)
                .setTabListener(new FragmentTabListener<ContactFragment>
                (this, 2, ContactFragment.class));
        actionBar.addTab(tab);

        // Saved only once, on the first launch without a stored size.
        if(!PrefsUtil.hasDisplaySize(getApplicationContext())){
			Display display = getWindowManager().getDefaultDisplay();
			int height = display.getHeight();
			int width = display.getWidth();

			PrefsUtil.saveDisplaySize(width, height, getApplicationContext());
        }
        
        // Restored after all three tabs are added, because the index refers to them.
        if (savedInstanceState != null){  
            getActionBar().setSelectedNavigationItem(  
                    savedInstanceState.getInt("actionBarTabIndex")  
                );  
        }  
        
        Intent configIntent = new Intent();
		configIntent.setAction("com.lorsaza.lorsaza.service.ActionGetConfig");
		IntentContext context = new IntentContext(configIntent, this);
		
		// Runs on each creation, including recreations after rotation.
		new ViewLoadTask().execute(context);
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

        outState.putInt("actionBarTabIndex",getActionBar().getSelectedNavigationIndex());  
    } 
    
}

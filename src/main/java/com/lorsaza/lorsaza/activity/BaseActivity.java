/*
 * Base for the app's activities: it lazily builds one analytics Tracker per activity, wraps the
 * context for Calligraphy fonts, tints the status bar, sets the recent-tasks title, icon and color
 * on API 21 and later, and reports start and stop to analytics. It plays slide transitions on open
 * and close unless a subclass clears transitionEnabled before calling super.onCreate.
 */
package com.lorsaza.lorsaza.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lorsaza.lorsaza.R;
import com.evlalin.utility.WindowUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends Activity {
    /**
     * Read in onCreate and finish; a subclass must clear it before super.onCreate for the opening
     * transition to be skipped.
     */
    protected boolean transitionEnabled = true;
	private Tracker tracker = null;	

	/**
	 * Synchronized so that concurrent first calls create only one tracker for this activity.
	 */
	public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.analytics);
        }
        return tracker;
    }
	
	@Override
	protected void attachBaseContext(Context newBase) {
	    // The Calligraphy wrapper must be in place here, before any view is inflated, for the font
	    // attributes to apply.
	    super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	public void hideKeyboard(){
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() is null when no view has focus; that exception is swallowed like
			// any other, so the call then does nothing.
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.RESULT_UNCHANGED_SHOWN); 
		} catch (Exception e) {
		}
	}
	  
	@Override
	public void finish() {
	    super.finish();
	    if(transitionEnabled)
        	this.overridePendingTransition(R.anim.subtle_zoom_in, R.anim.slide_out_to_right);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(transitionEnabled)
        	overridePendingTransition(R.anim.slide_in_from_right, R.anim.subtle_zoom_out);
        
        WindowUtils.tintStatusBar(this.getWindow(), 
				WindowUtils.toStatusBarColor(getResources().getColor(R.color.main_color)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
	        ActivityManager.TaskDescription desc = new ActivityManager.TaskDescription (getString(R.string.lollipop_task_title),               
	                BitmapFactory.decodeResource(getResources(), R.drawable.p_icon),                               
	                getResources().getColor(R.color.main_color));  
			setTaskDescription(desc);
        }
        CalligraphyConfig.initDefault("fonts/Ubuntu-L.ttf", R.attr.fontPath);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        tracker = getTracker();
        // Sets the local dispatch period for queued hits to 5 seconds.
        GoogleAnalytics.getInstance(this).setLocalDispatchPeriod(5);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}

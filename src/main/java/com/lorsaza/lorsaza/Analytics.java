/*
 * Static helpers that log a screen view or event to logcat and then send it through the calling
 * activity's Tracker from BaseActivity.getTracker.
 */
package com.lorsaza.lorsaza;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorsaza.lorsaza.activity.BaseActivity;

public class Analytics {

	public static void trackScreen(BaseActivity target, String screenName){
    	Log.i("analytics_screenname",screenName);
    	Tracker t = target.getTracker();
    	// The screen name stays set on the tracker, so later hits sent through it carry this name
    	// too.
    	t.setScreenName(screenName);
    	t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	public static void trackEvent(BaseActivity target, String category, String action, String label, Long value){
		Log.i("analytics_event",category + ">" + action+ ">"+label);
    	Tracker t = target.getTracker();
		t.send(new HitBuilders.EventBuilder()
		    .setCategory(category)
		    .setAction(action)
		    .setLabel(label)
		    .setValue(value)
		    .build());
	}
}

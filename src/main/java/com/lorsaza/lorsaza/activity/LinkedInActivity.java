/*
 * Hosts a LinkedIn application for one vacancy: a LinkedInManager gets the web view, this activity
 * as its listener and a preferences store, and authorization starts at the end of onCreate. The
 * manager reports back through the listener methods, which show a success or error dialog or close
 * the screen.
 */
package com.lorsaza.lorsaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;

import com.lorsaza.lorsaza.Analytics;
import com.lorsaza.lorsaza.LinkedInListener;
import com.lorsaza.lorsaza.LinkedInManager;
import com.lorsaza.lorsaza.R;
import com.lorsaza.lorsaza.VacatureDatabase;
import com.lorsaza.lorsaza.data.VacatureDao;
import com.evlalin.utility.DialogHelper;

public class LinkedInActivity extends BaseActivity implements LinkedInListener
{
    private LinkedInManager controller;
    /**
     * Result returned to the caller; onCreate fills it with a job-applied flag of false.
     */
    Intent resultIntent =  new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen(this, "Solliciteren LinkedIn");
        
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_apply_linkedin);
        if(getActionBar() != null){
        	getActionBar().setTitle(R.string.title_solliciteren_linkedin);
        	getActionBar().setIcon(R.drawable.p_icon);
        	getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Preferences are read under the app name, separate from the PrefsUtil
        // file.
        controller = new LinkedInManager(this, (WebView)findViewById(R.id.webView), this, getSharedPreferences(getString(R.string.lorsaza_app_name), MODE_PRIVATE));

        Bundle extras = getIntent().getExtras();
        if(extras != null){
     	   // getLong yields 0 if the key is absent; the vacancy is then loaded by the id the
     	   // manager now holds.
     	   controller.setVacatureId(extras.getLong("com.lorsaza.lorsaza.service.ExtraItemIdVaca"));
     	   VacatureDao vacatureDao = VacatureDatabase.getDaoSession(getApplicationContext()).getVacatureDao();
     	   controller.setVacature(vacatureDao.load(controller.getVacatureId()));
     	   
     	   if(controller.getVacature() == null){
     		   // finish() only schedules the close; onCreate still goes on to start authorization
     		   // below.
     		   finish();
     	   }else{
     		   Analytics.trackEvent(this, "Scherm open", "Sollicitatie LinkedIn", String.format("%1$s,%2$s", controller.getVacature().getTitle(), controller.getVacature().getId()), 0L);
     	   }
        }
        
        setProgressBarIndeterminateVisibility(true);
        controller.startAuthorization();
        // RESULT_OK with the flag false is set before any outcome, so a back press or cancel still
        // returns this result.
        resultIntent.putExtra("SollicitatieActivity.EXTRA_JOB_APPLIED", false);
        this.setResult(RESULT_OK, resultIntent);
    }
    
    
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onSuccess()
    {

    	DialogHelper.showDialog(new LinkedInSuccessCallback(this), this, getString(R.string.apply_success_title) , getString(R.string.apply_success_action), false);
    }

    @Override
    public void onFailure()
    {
    	DialogHelper.showDialog(new LinkedInFinishCallback(this), this, getString(R.string.apply_error_title) , getString(R.string.apply_error_action), true);
    }

    @Override
    public void onCancel()
    {
        // Closing here returns the result set in onCreate.
        finish();
    }

    @Override
    public void onNoStoredToken()
    {

    }



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVar = true;
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			break;
		default:
			returnVar = super.onOptionsItemSelected(item);
			break;
		}
		return returnVar;
	}
}

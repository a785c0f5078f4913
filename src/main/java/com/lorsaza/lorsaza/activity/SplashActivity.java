package com.lorsaza.lorsaza.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lorsaza.lorsaza.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Shows the splash layout for two seconds and then opens the main screen.
 */
public class SplashActivity extends BaseActivity
{

	/**
	 * No transition needed for this Activity.
	 */
	public SplashActivity()
	{
		super();

		transitionEnabled = false;
	}

	public void navigateToMain()
	{
		Intent intent = new Intent(this, LorsazaActivity.class);
		startActivity(intent);

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
		// The runnable runs on the scheduler's thread, not the UI thread; after the shutdown the
		// scheduler still runs it and then ends its thread.
		scheduler.schedule(new SplashStartRunnable(this), 2, TimeUnit.SECONDS);
		scheduler.shutdown();
	}
}

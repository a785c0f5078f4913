/*
 * Runs ContentApi.handleIntent off the UI thread for the first IntentContext given; any further
 * ones are ignored.
 */
package com.lorsaza.lorsaza.api;

import android.os.AsyncTask;

public class ViewLoadTask extends AsyncTask<IntentContext, Void, Void> {

	@Override
	protected Void doInBackground(IntentContext... params) {
		IntentContext context = params[0];
		ContentApi.handleIntent(context.getIntent(), context.getContext());
		return null;
	}

}

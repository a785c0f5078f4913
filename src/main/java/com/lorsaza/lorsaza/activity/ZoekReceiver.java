package com.lorsaza.lorsaza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the search results once the service has stored a page of vacancies.
 */
class ZoekReceiver extends BroadcastReceiver
{
    final ZoekActivity zoekActivity;

    ZoekReceiver(ZoekActivity activity)
    {
        zoekActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts without extras are ignored.
        Bundle b = intent.getExtras();

        // The service's broadcast is shared by all its requests, so only a finished GetView for
        // "vacatures" is taken.
        if (b != null && "com.lorsaza.lorsaza.service.ActionGetView".equals(b.getString("com.lorsaza.lorsaza.service.ExtraAction"))
                && "vacatures".equals(b.getString("com.lorsaza.lorsaza.service.ExtraViewName")))
        {
            // A failed request carries no last-page flag; it ends the paging too.
            zoekActivity.showResults(b.getBoolean("com.lorsaza.lorsaza.intent.extraLastPage", true));
        }
    }
}

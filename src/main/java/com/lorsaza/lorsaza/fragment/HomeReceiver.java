/*
 * Listens for finished-service broadcasts for HomeFragment and refreshes it according to the
 * action extra. A finished config fetch posts a ReceiverRefreshRunnable that reloads the sectors.
 * A finished fetch of the vacatures view reloads the newest list with localReload false, so an
 * empty result hides it.
 */
package com.lorsaza.lorsaza.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

class HomeReceiver extends BroadcastReceiver
{
    /**
     * Kept for the receiver's lifetime; ReceiverRefreshRunnable reaches the fragment through this
     * field.
     */
    final HomeFragment homeFragment;

    HomeReceiver(HomeFragment fragment) 
    {
        homeFragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle b = intent.getExtras();

        // A broadcast without extras is ignored.
        if (b != null)
        {
            String action = b.getString("com.lorsaza.lorsaza.service.ExtraAction");

            if (action.equals("com.lorsaza.lorsaza.service.ActionGetConfig"))
            {
                // Posting defers loadSectors until after onReceive returns, running it on the
                // looper of the thread that delivered the broadcast.
                Handler handler = new Handler();
                handler.post(new ReceiverRefreshRunnable(HomeReceiver.this));
            }
            else if (action.equals("com.lorsaza.lorsaza.service.ActionGetView"))
            {
                String view = b.getString("com.lorsaza.lorsaza.service.ExtraViewName");

                if (view.equals("vacatures"))
                    homeFragment.loadLastVacatures(false);
            }
        }
    }
}

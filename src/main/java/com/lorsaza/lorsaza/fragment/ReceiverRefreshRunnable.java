/*
 * Deferred task that reloads the home fragment's sectors through the receiver that posted it.
 */
package com.lorsaza.lorsaza.fragment;

class ReceiverRefreshRunnable implements Runnable
{
    final HomeReceiver homeReceiver;

    ReceiverRefreshRunnable(HomeReceiver receiver)
    {
        homeReceiver = receiver;
    }

    @Override
    public void run()
    {
        homeReceiver.homeFragment.loadSectors();
    }
}

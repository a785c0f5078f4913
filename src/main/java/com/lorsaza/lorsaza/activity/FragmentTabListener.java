package com.lorsaza.lorsaza.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

/**
 * Shows one tab's fragment: created on first selection under the tag of the tab's index,
 * attached again on later selections and detached when another tab is chosen.
 */
class FragmentTabListener<T extends Fragment> implements ActionBar.TabListener
{
    private final Activity activity;
    private final String tag;
    private final Class<T> fragmentClass;
    /**
     * Kept so that attach and detach act on the same instance.
     */
    private Fragment fragment;

    FragmentTabListener(Activity activity, int index, Class<T> fragmentClass)
    {
        this.activity = activity;
        // Tab 2 gets the tag "2", so the fragment can be found again by its index.
        this.tag = String.valueOf(index);
        this.fragmentClass = fragmentClass;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        // After a recreation the fragment manager already holds the tab's fragment.
        if (fragment == null)
            fragment = activity.getFragmentManager().findFragmentByTag(tag);

        // The fragment is created only once; later selections attach the same instance, which
        // keeps its state.
        if (fragment == null)
        {
            fragment = Fragment.instantiate(activity, fragmentClass.getName());
            ft.add(android.R.id.content, fragment, tag);
        }
        else
            ft.attach(fragment);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        // This is still null when the tab was never selected, and then there is nothing to detach.
        if (fragment != null)
            ft.detach(fragment);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }
}

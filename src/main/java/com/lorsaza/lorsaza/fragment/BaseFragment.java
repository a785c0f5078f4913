/*
 * Empty base class that the fragments below extend from the platform Fragment.
 */
package com.lorsaza.lorsaza.fragment;

import android.app.Fragment;

public class BaseFragment extends Fragment {

}

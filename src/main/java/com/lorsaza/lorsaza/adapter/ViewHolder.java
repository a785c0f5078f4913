/*
 * Caches a vacancy row's title, location and two favorite icon views for recycling.
 */
package com.lorsaza.lorsaza.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    public TextView title;
    public TextView location;
    public ImageView favoriteSelected;
	public ImageView favoriteUnselected;
}

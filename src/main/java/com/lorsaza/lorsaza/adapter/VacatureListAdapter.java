/*
 * Binds a list of vacancies to list rows, with one extra footer row while more items load. The
 * adapter keeps its own list instead of ArrayAdapter's storage and overrides count, item and view
 * lookups to use it. Each row shows the title, a line with the city and relative start date plus
 * colored "new" and "applied" badges, and, when showSaved is set, a selected or unselected
 * favorite icon.
 */
package com.lorsaza.lorsaza.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaza.lorsaza.R;
import com.lorsaza.lorsaza.data.Vacature;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class VacatureListAdapter extends ArrayAdapter{

	/**
	 * Held by reference; setVacatures replaces it without notifying the list, so callers call
	 * notifyDataSetChanged after a change.
	 */
	private ArrayList<Vacature> vacatures;
	private boolean showSaved;
	private boolean loadingMore;
	
	public VacatureListAdapter(Context context, int resource, int textViewResourceId, ArrayList<Vacature> vacatures ,boolean showSaved) {
		super(context, resource, textViewResourceId);
		this.showSaved = showSaved;
		this.vacatures = vacatures;
	}
	
	public Vacature getVacature(int position){
		// Null for out-of-range positions, including the footer position while loading.
		return vacatures.size() > position && position >= 0 ? vacatures.get(position) : null;
	}
	
	public ArrayList<Vacature> getVacatures() {
		return vacatures;
	}

	public void setVacatures(ArrayList<Vacature> vacatures) {
		this.vacatures = vacatures;
	}
	
	public void setLoadingMore(boolean loadingMore){
		this.loadingMore = loadingMore;
	}
	
	@Override
	public int getCount() {
		// Example: 10 vacancies with loadingMore set give 11 rows, the last one being the footer.
		return loadingMore ? vacatures.size() + 1 : vacatures.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getVacature(position);
	}
	
	@Override
	public int getViewTypeCount() {
		// Two types let the ListView recycle footer and vacancy rows separately, so getView only
		// gets a convertView of the matching type.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 1 marks the footer, the last position while loading; type 0 is a vacancy row.
		return (loadingMore && position == getCount() -1) ? 1 : 0;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if(type == 1){
			// The footer text is set once when the view is inflated; a recycled footer keeps it.
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.footer_news, parent, false);
				TextView footer = (TextView) convertView.findViewById(R.id.txtLoadingMore);
				footer.setText("Meer vacatures laden...");
			}
		}else if(type == 0){
			//inflate the row and its view holder only when there is no view to reuse
	        if (convertView == null) {
	            LayoutInflater inflater = LayoutInflater.from(getContext());
	            convertView = inflater.inflate(R.layout.list_item_vaca, parent, false);
	            ViewHolder viewHolder = new ViewHolder();
	            viewHolder.location = (TextView)convertView.findViewById(R.id.txtLocation);
	            viewHolder.title = (TextView)convertView.findViewById(R.id.txtTitle);
	            viewHolder.favoriteSelected = (ImageView) convertView.findViewById(R.id.favoSelected);
	            viewHolder.favoriteUnselected = (ImageView) convertView.findViewById(R.id.favoUnselected);
	            convertView.setTag(viewHolder);
	        }
	        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
	        Vacature vacature = getVacature(position);

	        // Relative to now at day resolution, so a start one day ago reads as "yesterday";
	        // getStartDate must not be null.
	        CharSequence dateSequence = DateUtils.getRelativeTimeSpanString(vacature.getStartDate().getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, 0);
	        // Without a location the "city - " prefix is dropped and only the date shows.
	        String city = (vacature.getLocation() != null ? vacature.getLocation().getCity()+ " - " : "" );
	        CharSequence locationText = city + dateSequence;

	        if(vacature.getIsNew()){
	        	// Spaces pad the label so its background color extends past the text.
	        	SpannableString newText = new SpannableString(" " + getContext().getResources().getString(R.string.vacancy_new) + " ");
		        newText.setSpan(new BackgroundColorSpan(getContext().getResources().getColor(R.color.button_background_color)), 0, newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        newText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.white)), 0, newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        	locationText = TextUtils.concat(locationText, " ", newText);
	        }
	        
	        if(vacature.getAppliedForJob()){
	        	SpannableString appliedText = new SpannableString(" " + getContext().getResources().getString(R.string.vacancy_applied) + " ");
	        	appliedText.setSpan(new BackgroundColorSpan(getContext().getResources().getColor(R.color.main_color)), 0, appliedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        	appliedText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.white)), 0, appliedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        	locationText = TextUtils.concat(locationText, " ", appliedText);
	        }
	        
	        viewHolder.title.setText(vacature.getTitle());
			viewHolder.location.setText(locationText);
			
			// Both icons are hidden first because convertView may be a recycled row still showing
			// the previous item's icon.
			viewHolder.favoriteSelected.setVisibility(View.GONE);
			viewHolder.favoriteUnselected.setVisibility(View.GONE);
			if(showSaved){
				if(vacature.getSaved()){
					viewHolder.favoriteSelected.setVisibility(View.VISIBLE);
				}else{
					viewHolder.favoriteUnselected.setVisibility(View.VISIBLE);
				}
			}
		}

		
		return convertView;
	}
}

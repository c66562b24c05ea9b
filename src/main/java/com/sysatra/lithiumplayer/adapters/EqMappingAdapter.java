/*
 * Turns a list of MediaRef entries into rows with a name label and an optional second label.
 * getView inflates a row once, caches its two text views in an EqMappingViewHolder tag and rebinds
 * them when the row is recycled. Whether the second label shows depends on albumId. resetPresets
 * clears albumId and path on every entry and then asks for a redraw.
 */
package com.sysatra.lithiumplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysatra.lithiumplayer.model.MediaRef;
import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

import java.util.List;

public class EqMappingAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	
	public EqMappingAdapter(Context context, List<MediaRef> items) {
		super(context, 0, items);
		
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Linear scan by id that returns the first match, so duplicate ids resolve to the lowest
	 * position; returns null when nothing matches.
	 */
	public MediaRef findById(long id) {
		for(int i = 0;i < this.getCount();i++) {
			MediaRef m = (MediaRef)this.getItem(i);
			
			if(m.id == id)
				return m;
		}
		
		return null;
	}
	
	public void resetPresets() {
		for(int i = 0;i < this.getCount();i++) {
			MediaRef m = (MediaRef)this.getItem(i);

			// getView treats a negative albumId as unassigned, so after the redraw every second
			// label is hidden.
			m.albumId = -1;
			m.path = "";
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(int position) {
		return getItem(position) == null ? -1 : ((MediaRef)getItem(position)).id;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaRef item = (MediaRef)this.getItem(position);
		EqMappingViewHolder holder;
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.eq_mapping_item, parent, false);
			
			holder = new EqMappingViewHolder();
			holder.genreLabel = (TextView)convertView.findViewById(R.id.textViewGenre);
			holder.presetLabel = (TextView)convertView.findViewById(R.id.textViewPreset);
			
			TextFormatter.applyTypeface(holder.genreLabel, FontFace.ROBOTO_LIGHT);
			TextFormatter.applyTypeface(holder.presetLabel, FontFace.ROBOTO_CONDENSED_LIGHT);
			
			convertView.setTag(holder);
		}
		else {
			holder = (EqMappingViewHolder)convertView.getTag();
		}
		
		holder.genreLabel.setText(item.name);
		
		// Zero or above counts as assigned; GONE rather than INVISIBLE lets the row shrink when
		// nothing is assigned.
		if(item.albumId >= 0) {
			holder.presetLabel.setText(item.path);
			holder.presetLabel.setVisibility(View.VISIBLE);
		}
		else {
			holder.presetLabel.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}

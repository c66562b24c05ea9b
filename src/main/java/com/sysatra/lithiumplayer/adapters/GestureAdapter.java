/*
 * Lists stored gestures, one row each, with a label for the gesture's target, a bitmap preview in
 * the theme's active color and a delete button. Rows are recycled through a GestureViewHolder tag.
 * Each bind attaches a fresh GestureDeleteListener for the item now shown.
 */
package com.sysatra.lithiumplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.ui.gestures.GestureItem;
import com.sysatra.lithiumplayer.util.GestureManager;
import com.sysatra.lithiumplayerlite.R;

import java.util.List;

public class GestureAdapter extends ArrayAdapter {
	private int previewSize;
	
	public GestureAdapter(Context context, List<GestureItem> gestures) {
		super(context, 0, gestures);
		
		// Read once in the constructor; every preview is rendered square at this pixel size.
		previewSize = context.getResources().getDimensionPixelSize(R.dimen.gesture_item_preview_size);
	}
	
	@Override
	public boolean isEnabled(int position) {
		// No row can be selected or clicked as a list item; only the delete button inside a row
		// reacts.
		return false;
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
		GestureItem item = (GestureItem)getItem(position);
		GestureViewHolder holder;
		
		if(convertView == null) {
			holder = new GestureViewHolder(this);
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.gesture, parent, false);
			holder.titleView = (TextView)convertView.findViewById(R.id.textView1);
			holder.deleteButton = (ImageView)convertView.findViewById(R.id.imageButton1);
			holder.preview = (ImageView)convertView.findViewById(R.id.imageView1);
			
			convertView.setTag(holder);
		}
		else {
			holder = (GestureViewHolder)convertView.getTag();
		}
		
		if(item != null) {
			holder.titleView.setText(GestureManager.getLabel(item.target));
			holder.preview.setImageBitmap(item.gesture.toBitmap(previewSize, previewSize, 15, 15, ThemedSettings.getInstance().getActiveColor()));
			// Replaced on every bind because a recycled row may now show a different gesture, and
			// the old listener would delete the wrong one.
			holder.deleteButton.setOnClickListener(new GestureDeleteListener(this, item));
		}
		
		return convertView;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
}

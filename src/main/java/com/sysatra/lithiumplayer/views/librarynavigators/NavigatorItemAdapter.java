/*
 * Supplies one list row per category in the array it is given, showing each category's label in
 * TextFormatter's ROBOTO_CONDENSED_BOLD typeface.
 */
package com.sysatra.lithiumplayer.views.librarynavigators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

/** Adapter that provides views for the navigator.<br>The returned item views are already fully styled. */
class NavigatorItemAdapter extends ArrayAdapter<LibraryCategory> {
	private LayoutInflater inflater;
	final BottomNavigator navigator;
	
	public NavigatorItemAdapter(BottomNavigator nav, Context context, LibraryCategory[] navItems){
		// Resource id 0 is passed because getView inflates its own row layout and never relies on
		// ArrayAdapter's default view creation.
		super(context, 0, navItems);
		navigator = nav;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent){
		// The recycled view argument is ignored, so every call inflates a fresh row.
		View itemView = inflater.inflate(R.layout.listitem_navi, parent, false);
		TextView t = (TextView) itemView.findViewById(R.id.text1);
		t.setTypeface(TextFormatter.getTypeface(FontFace.ROBOTO_CONDENSED_BOLD));
		t.setText(getItem(position).getLabel(inflater.getContext()));
		return itemView;
	}
}

/*
 * Binds the StreamItem objects in an ArrayAdapter's list to rows of the listitem_stream layout.
 * Each inflated row keeps a StreamItemHolder as its tag, so the text view is looked up once per
 * row.
 */
package com.sysatra.lithiumplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysatra.lithiumplayer.model.StreamItem;
import com.sysatra.lithiumplayerlite.R;

import java.util.List;

public class StreamAdapter extends ArrayAdapter {

	public StreamAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StreamItemHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.listitem_stream, parent, false);
			holder = new StreamItemHolder(this);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (StreamItemHolder) convertView.getTag();
		}

		StreamItem data =  (StreamItem) getItem(position);
		holder.text.setText(data.getText().replace("http://", ""));
		return convertView;
	}

}

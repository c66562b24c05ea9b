/*
 * Shows a list of Track objects as rows of a single kind with name, artist and track number. A row
 * inflates track_picker_item once and keeps its child views in a TrackPickerItemHolder tag, so
 * every later bind only sets text.
 */
package com.sysatra.lithiumplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

import java.util.List;

public class TrackPickerAdapter extends ArrayAdapter
{
  private LayoutInflater inflater;

  public TrackPickerAdapter(Context context, List items)
  {
    super(context, 0, items);
    inflater = LayoutInflater.from(context);
  }

  @Override
  public int getItemViewType(int position)
  {
    // Every position reports type 0, below the count of 1, so any recycled row fits any position.
    return 0;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent)
  {
    TrackPickerItemHolder holder;
    Track track = (Track)getItem(position);

    if (view == null)
    {
      view = inflater.inflate(R.layout.track_picker_item, parent, false);

      holder =  new TrackPickerItemHolder();

      holder.name = ((TextView)view.findViewById(R.id.textViewName));
      holder.name.setSelected(false);
      holder.artist = ((TextView)view.findViewById(R.id.textViewArtist));
      holder.position = ((TextView)view.findViewById(R.id.textViewPosition));

      TextFormatter.applyTypeface(holder.name, FontFace.ROBOTO_LIGHT);
      TextFormatter.applyTypeface(holder.artist, FontFace.ROBOTO_CONDENSED_LIGHT);
      TextFormatter.applyTypeface(holder.position, FontFace.ROBOTO_THIN);
      view.setTag(holder);
    }
    else
    {
      holder = (TrackPickerItemHolder)view.getTag();
    }

    holder.name.setText(track.getDisplayName());
    holder.artist.setText(track.getArtist());
    // A track number of 0 shows "-"; others show the plain number, so 12 becomes "12".
    holder.position.setText(track.getTrackNumber() == 0 ? "-" : String.format("%d", track.getTrackNumber()));
    return view;
  }

  @Override
  public int getViewTypeCount()
  {
    // One row kind only, matching the fixed 0 returned by getItemViewType.
    return 1;
  }
}

/*
 * Reads the tags of a list of tracks on a background thread and merges them into one TrackTags
 * that holds only the values all tracks share. Because onStartLoading always forces a load, each
 * start reads the files again.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.MediaTagUtils;
import com.sysatra.lithiumplayer.playback.TrackTags;

import java.util.List;

class TrackInfoLoader extends AsyncTaskLoader {

  private List tracks;

  public TrackInfoLoader(Context context, List tracks) {
    super(context);
    this.tracks = tracks;
  }

  @Override
  public Object loadInBackground() {
    return this.loadCommonInfo();
  }

  // Reads the tags of all tracks; a field that differs between tracks is set to null.
  public TrackTags loadCommonInfo() {
    boolean first = true;
    TrackTags result = null;
    if (this.tracks != null) {
      for (Track t : (List<Track>) this.tracks) {
        // A null read makes the next track's tags the base, so a failed first read does not become
        // the result when a later read succeeds.
        if (first || result == null) {
          result = MediaTagUtils.readTags(this.getContext(), t.getAudioId());
          first = false;
        } else {
          TrackTags tmp = MediaTagUtils.readTags(this.getContext(), t.getAudioId());
          // A track whose tags cannot be read is left out of the comparison. Example: titles A, A,
          // B leave the title null, and once null a field stays null.
          if (tmp != null) {
            if (result.getTitle() != null && !result.getTitle().equals(tmp.getTitle())) {
              result.setTitle(null);
            }
            if (result.getArtist() != null && !result.getArtist().equals(tmp.getArtist())) {
              result.setArtist(null);
            }
            if (result.getAlbum() != null && !result.getAlbum().equals(tmp.getAlbum())) {
              result.setAlbum(null);
            }
          }
        }
      }
    }
    return result;
  }

  @Override
  protected void onStartLoading() {
    this.forceLoad();
  }
}

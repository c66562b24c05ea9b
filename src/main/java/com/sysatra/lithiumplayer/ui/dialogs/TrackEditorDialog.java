/*
 * Edits the title, artist and album of one or more tracks passed in the arguments under
 * KEY_TRACK_LIST. Once the view exists, a TrackInfoLoader reads the tags common to all tracks in
 * the background, and showTrackInfo fills the fields. Only after that do FieldTextWatcher
 * instances record which fields the user changed. Pressing Done on any field runs saveChanges,
 * which writes the changed fields into each file's tags and into the MediaStore rows, then closes
 * the dialog.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.content.ContentValues;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.MediaTagUtils;
import com.sysatra.lithiumplayer.playback.TrackTags;
import com.sysatra.lithiumplayerlite.R;

import java.util.List;

public class TrackEditorDialog extends DialogFragment implements LoaderManager.LoaderCallbacks,
    TextView.OnEditorActionListener {

  public static final String KEY_TRACK_LIST = TrackEditorDialog.class.getSimpleName()
      + ".key_track_list";

  private EditText titleField;
  private EditText artistField;
  private EditText albumField;
  private View contentFrame;
  private View progressBar;
  private View errorView;

  private List tracks;
  /**
   * Tags shared by all tracks as loaded; null until loading succeeds, and reused as the values to
   * write.
   */
  private TrackTags trackInfo;
  /**
   * The three set flags are written by FieldTextWatcher and decide which fields saveChanges
   * writes.
   */
  boolean titleSet = false;
  boolean albumSet = false;
  boolean artistSet = false;
  /**
   * False while the fields are filled from loaded tags, so FieldTextWatcher ignores those changes.
   */
  boolean loaded = false;

  public TrackEditorDialog() {
    this.setRetainInstance(true);
  }

  private void saveChanges() {
    // If no field was edited, nothing is written at all.
    if (this.titleSet || this.artistSet || this.albumSet) {
      // trackInfo is null when loading failed; the tag files are then skipped, but the MediaStore
      // update below still runs.
      if (this.trackInfo != null) {
        this.contentFrame.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);

        // A field marked set takes its text; one not set is null, which keeps the file's value.
        this.trackInfo.setTitle(this.titleSet ? this.titleField.getText().toString() : null);
        this.trackInfo.setArtist(this.artistSet ? this.artistField.getText().toString() : null);
        this.trackInfo.setAlbum(this.albumSet ? this.albumField.getText().toString() : null);

        // The same trackInfo is written to every track, so all selected files get the same values
        // for the fields that are set.
        for (Track t : (List<Track>) this.tracks) {
          MediaTagUtils.writeTags(this.getActivity(), t.getAudioId(), this.trackInfo);
        }
      }


      // Only fields marked set go into the update, matching the tag write.
      ContentValues cv = new ContentValues();
      if (this.titleSet) {
        cv.put(MediaStore.Audio.Media.TITLE, this.titleField.getText().toString());
      }
      if (this.artistSet)

      {
        cv.put(MediaStore.Audio.Media.ARTIST, this.artistField.getText().toString());
      }
      if (this.albumSet) {
        cv.put(MediaStore.Audio.Media.ALBUM, this.albumField.getText().toString());
      }

      // Builds the id list for the IN clause; for audio ids 5 and 9 the loop yields "(5,9)".
      String ids = "(";
      for (int i = 0; i < this.tracks.size(); i++) {
        Track t = (Track) this.tracks.get(i);
        ids += i < this.tracks.size() - 1 ? t.getAudioId() + "," : t.getAudioId() + ")";
      }

      int rows = this.getActivity().getContentResolver()
          .update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, MediaStore.Audio.Media._ID
          + " IN " + ids, null);
      // Observers of the audio table are notified only when at least one row changed.
      if (rows > 0) {
        this.getActivity().getContentResolver()
            .notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
      }
    }
  }

  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    return new TrackInfoLoader(this.getActivity(), tracks);
  }

  @Override
  public void onLoaderReset(Loader loader) {
  }

  public void showTrackInfo(Loader loader, TrackTags t) {
    this.progressBar.setVisibility(View.GONE);
    // Only a non-null result from the loader with this dialog's id fills the fields; anything else
    // shows the error view.
    if (t != null && loader.getId() == 45793) {
      this.trackInfo = t;

      this.titleField.setText(this.trackInfo.getTitle());
      this.artistField.setText(this.trackInfo.getArtist());
      this.albumField.setText(this.trackInfo.getAlbum());
      this.contentFrame.setVisibility(View.VISIBLE);
    } else {
      this.errorView.setVisibility(View.VISIBLE);
    }
    // Set last, so the setText calls above are not taken as edits.
    loaded = true;
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    this.showTrackInfo(loader, (TrackTags) data);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // The fields and their text watchers are rebuilt here, so edits must wait for loading again.
    loaded = false;
    View result = inflater.inflate(R.layout.dialog_edit_track, container, false);
    this.tracks = (List) getArguments().getSerializable(KEY_TRACK_LIST);
    this.titleField = (EditText) result.findViewById(R.id.editText1);
    this.artistField = (EditText) result.findViewById(R.id.editText2);
    this.albumField = (EditText) result.findViewById(R.id.editText3);
    this.progressBar = result.findViewById(R.id.progressBar1);
    this.contentFrame = result.findViewById(R.id.contentFrame);
    this.errorView = result.findViewById(R.id.textView1);

    this.titleField.setOnEditorActionListener(this);
    this.artistField.setOnEditorActionListener(this);
    this.albumField.setOnEditorActionListener(this);

    this.titleField.addTextChangedListener(new FieldTextWatcher(this, R.id.editText1));
    this.artistField.addTextChangedListener(new FieldTextWatcher(this, R.id.editText2));
    this.albumField.addTextChangedListener(new FieldTextWatcher(this, R.id.editText3));

    return result;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Done on any field saves and closes; other actions return false and get the default handling.
    if (EditorInfo.IME_ACTION_DONE == actionId) {
      this.saveChanges();
      this.dismiss();
      return true;
    }
    return false;
  }



  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    this.getDialog().getWindow().setSoftInputMode(
      WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    // More than one track gives the plural title.
    this.getDialog().setTitle(this.tracks.size() > 1 ? R.string.title_edit_tracks_dialog
                              : R.string.title_edit_track_dialog);


    // initLoader reuses a loader that already has this id instead of creating one; the result
    // arrives through onLoadFinished.
    this.getLoaderManager().initLoader(45793, getArguments(), this);

  }

}

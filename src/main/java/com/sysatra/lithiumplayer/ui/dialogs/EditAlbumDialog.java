/*
 * Lets the user replace an album's cover art, using the album id, artist and album name stored in
 * the arguments. It first shows the current art, then lets the user fetch art through
 * ArtworkLoader or pick an image with the system picker. A picked image reaches loadCover, and the
 * chosen image waits in the cover field until the OK listener calls saveCover. saveCover writes it
 * to the media store, drops both cached versions and refreshes the album grid when that grid is
 * attached.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.sysatra.lithiumplayer.AlbumArtCache;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.library.AlbumsFragment;
import com.sysatra.lithiumplayer.playback.MediaStoreQueries;
import com.sysatra.lithiumplayerlite.R;

import java.io.IOException;
import java.io.InputStream;

public class EditAlbumDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    /**
     * Argument keys. The album id is read as a long, and the two names are handed to
     * ArtworkLoader.
     */
    public static final String artistNameKey = EditAlbumDialog.class.getSimpleName() + ".key_artist_name";
    public static final String albumNameKey = EditAlbumDialog.class.getSimpleName() + ".key_album_name";
    public static final String albumIdKey = EditAlbumDialog.class.getSimpleName() + ".key_album_id";
    /**
     * onClick starts a fetch only while this is null, and onDestroy cancels it when it is set.
     */
    ArtworkLoader fetchTask;

    ImageView coverView;
    ProgressBar progressBar;
    TextView progressText;
    Button fetchButton;
    Button pickButton;

    /**
     * Stays null until an image is loaded; saveCover reads it.
     */
    Bitmap cover = null;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the view is handed to the alert builder and not
        // attached here.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_album, null);
        coverView = (ImageView) v.findViewById(R.id.preservingImageView1);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar2);
        fetchButton = (Button) v.findViewById(R.id.button1);
        pickButton = (Button) v.findViewById(R.id.button2);
        progressText = (TextView) v.findViewById(R.id.progressText);

        fetchButton.setOnClickListener(this);
        pickButton.setOnClickListener(this);



        // Starts with the album's current art, looked up by the id in the arguments.
        MainApp.getInstance().getBitmapCache().loadAlbumArt(coverView,
                getArguments().getLong(albumIdKey), null, null);

        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());
        builder.setPositiveButton(getString(android.R.string.ok),
                new EditAlbumOkListener(this)).
                setNegativeButton(getString(android.R.string.cancel), new EditAlbumCancelListener(this)).
                setTitle(getString(R.string.edit_album));

        return builder.setView(v).create();
    }

     /**
      * Saves the chosen cover for the album; it does nothing if no image was fetched or picked.
      */
     final void saveCover() {
        if (cover!=null) {
        if (MediaStoreQueries.saveAlbumArt(getActivity(), cover, getArguments().getLong(albumIdKey))) {
            // The cached entries are dropped only after a successful save, so the next load reads
            // the new art.
            MainApp.getInstance().getBitmapCache().remove(AlbumArtCache.plainCacheKey(getArguments().getLong(albumIdKey)));
            MainApp.getInstance().getBitmapCache().remove(MainApp.getInstance().getBitmapCache().downsampledCacheKey(getArguments().getLong(albumIdKey)));

            // Finds the albums grid by its library tag. If it is not attached, the save still
            // stands and no refresh happens.
            AlbumsFragment fragment = (AlbumsFragment) getFragmentManager().findFragmentByTag(String.format("library_subfragment%d", 62933));
            if (fragment !=null ){
                fragment.refreshGrid(getArguments().getLong(albumIdKey));
            }

        }
        }
    }

    /**
     * Decodes the picked image at full size and shows it as the candidate. A null Uri is ignored,
     * and an IOException leaves the previous cover in place. If BitmapFactory cannot decode the
     * stream, it returns null and cover becomes null.
     */
    public void loadCover(Uri uri) {

        if (uri != null ) {
            try {
                final InputStream imageStream = getActivity().getContentResolver().openInputStream(uri);
                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
               cover = selectedImage;
                coverView.setImageBitmap(selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A cancelled AsyncTask skips onPostExecute, so a running fetch does not touch this dialog's
     * views after it is gone.
     */
    @Override public void onDestroy() {
        if (fetchTask!=null) {
            fetchTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
            // button1 fetches art by artist and album name; button2 opens the image picker.
            if (v.getId() == R.id.button1) {

                if (fetchTask == null) {
                    new ArtworkLoader(this).execute(new String[]{getArguments().getString(artistNameKey), getArguments().getString(albumNameKey)});
                }
            } else {
                if (v.getId() == R.id.button2) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // Started on the activity with request code 1, so the result goes to the
                    // activity's onActivityResult and not to this fragment. That code has to pass
                    // the Uri to loadCover.
                    getActivity().startActivityForResult(intent, 1);
                }
            }
                }
}

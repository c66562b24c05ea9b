/*
 * Fetches cover art for an EditAlbumDialog off the main thread and shows it in that dialog's
 * views. onPreExecute registers the task as the dialog's fetchTask and shows a progress state;
 * doInBackground looks up a cover URL from the first two string parameters and downloads it,
 * publishing one progress update between the two steps; onPostExecute shows the bitmap or a toast
 * and clears fetchTask. The raw AsyncTask overrides only cast their arguments and forward to the
 * typed helpers.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sysatra.lithiumplayer.coverart.CoverArt;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayer.util.NetworkUtil;
import com.sysatra.lithiumplayerlite.R;

class ArtworkLoader extends AsyncTask {
    final EditAlbumDialog fragment;

    ArtworkLoader(EditAlbumDialog fragment) {
        this.fragment = fragment;
    }

    protected Bitmap loadArtwork(String... params) {
        String coverUrl = CoverArt.findCoverUrl(params[0], params[1]);
        Bitmap bitmap;
        if(!TextUtils.isEmpty(coverUrl)) {
            // Fires only when a URL was found, replacing the lookup message with the download
            // message before the slower download starts.
            this.publishProgress(new Void[0]);
            // Passes half the screen width, e.g. 540 for a screen 1080 pixels wide.
            bitmap = NetworkUtil.downloadBitmap(coverUrl, DisplayUtils.getScreenWidth(this.fragment.getActivity()) / 2);
        } else {
            // No URL means no download; the null result makes showArtwork show the no-artwork
            // toast.
            bitmap = null;
        }

        return bitmap;
    }

    protected void showArtwork(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if(bitmap != null) {
            this.fragment.cover = bitmap;
            this.fragment.coverView.setImageBitmap(bitmap);
        } else {
            Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.toast_noartwork_found), Toast.LENGTH_LONG).show();
        }

        this.fragment.fetchButton.setVisibility(View.GONE);
        this.fragment.coverView.setVisibility(View.VISIBLE);
        this.fragment.progressBar.setVisibility(View.GONE);
        this.fragment.pickButton.setEnabled(true);
        this.fragment.progressText.setVisibility(View.GONE);
        // Clearing fetchTask marks that no fetch is running, undoing the assignment made in
        // onPreExecute.
        this.fragment.fetchTask = null;
    }

    protected void showProgress(Void... values) {
        super.onProgressUpdate(values);
        this.fragment.progressText.setText(R.string.downloading_cover);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadArtwork((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.showArtwork((Bitmap)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.fragment.fetchTask = this;
        this.fragment.progressText.setText(R.string.contacting_database);
        this.fragment.progressText.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the cover's space, so the layout does not shift while
        // loading.
        this.fragment.coverView.setVisibility(View.INVISIBLE);
        this.fragment.progressBar.setVisibility(View.VISIBLE);
        this.fragment.fetchButton.setEnabled(false);
        this.fragment.pickButton.setEnabled(false);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        this.showProgress((Void[])values);
    }
}

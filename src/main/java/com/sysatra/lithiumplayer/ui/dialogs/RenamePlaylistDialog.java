/*
 * The dialog is built in onCreateDialog from a view inflated without a parent, and the soft
 * keyboard is requested later in onActivityCreated. On the done action the typed name, or the
 * formatted current time when the field is empty, goes to PlaylistUtils.renamePlaylist with the id
 * from the arguments, each PreservedFragment in the manager is notified, and the dialog dismisses
 * itself.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.sysatra.lithiumplayer.group.LibraryTab;
import com.sysatra.lithiumplayer.group.PreservedFragment;
import com.sysatra.lithiumplayer.playback.PlaylistUtils;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

import java.util.Iterator;

/**
 * Renames a playlist in an AlertDialogWrapper-built dialog, then switches the library to the playlists tab.
 */
public class RenamePlaylistDialog extends DialogFragment implements TextView.OnEditorActionListener {
    public static final String playlistNameKey = RenamePlaylistDialog.class.getSimpleName() + ".key_playlist_name";
    public static final String playlistIdKey = RenamePlaylistDialog.class.getSimpleName() + ".key_playlist_id";
    private EditText nameInput;
    private ProgressBar progressBar;

    public RenamePlaylistDialog() {
        this.setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getDialog() is set once onCreateDialog has run, which happens before onActivityCreated,
        // so the window can be reached here.
        super.onActivityCreated(savedInstanceState);
        // show the soft keyboard
        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No parent is passed because the dialog holding the view does not exist yet; the builder
        // places the view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_new_playlist, null);
        nameInput = (EditText) view.findViewById(R.id.txt_your_name);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        // append inserts the current name into the empty field; a missing argument adds nothing.
        nameInput.append(getArguments().getString(playlistNameKey, ""));
        nameInput.requestFocus();
        nameInput.setOnEditorActionListener(this);
        // The dialog has no buttons, so renaming happens only through the keyboard's done action.
        return new AlertDialogWrapper.Builder(getActivity()).setTitle(R.string.rename_playlist).setView(view).create();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled;
        // IME action "done"
        if(EditorInfo.IME_ACTION_DONE == actionId) {
            String name = this.nameInput.getText().toString();
            if(TextUtils.isEmpty(name)) {
                // An empty field is replaced by the formatted current time, so a playlist is never
                // renamed to an empty string.
                name = TextFormatter.formatDate(System.currentTimeMillis());
            }

            // A missing id argument reads as 0 from getLong.
            PlaylistUtils.renamePlaylist(this.getActivity(), this.getArguments().getLong(playlistIdKey), name);
            FragmentManager fragmentManager = this.getFragmentManager();
            if(fragmentManager != null && fragmentManager.getFragments() != null) {
                Iterator iterator = fragmentManager.getFragments().iterator();

                while(iterator.hasNext()) {
                    Fragment fragment = (Fragment)iterator.next();
                    // BottomBarFragment also passes this check, and its showTab does nothing.
                    if(fragment instanceof PreservedFragment) {
                        ((PreservedFragment)fragment).showTab(LibraryTab.PLAYLISTS);
                    }
                }
            }

            this.progressBar.setVisibility(View.GONE);
            this.dismiss();
            // True consumes done; other editor actions return false and keep their default
            // handling.
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }
}

/*
 * Retained dialog that edits a genre's name, prefilled from its arguments. On the keyboard's done
 * action the typed name, or the current time formatted by TextFormatter.formatDate when the field
 * is empty, goes to MediaStoreQueries.renameGenre for the genre id in the arguments. Each
 * PreservedFragment in the same fragment manager is then told to show the genres tab before the
 * dialog dismisses itself.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysatra.lithiumplayer.group.LibraryTab;
import com.sysatra.lithiumplayer.group.PreservedFragment;
import com.sysatra.lithiumplayer.playback.MediaStoreQueries;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

import java.util.Iterator;

public class RenameGenreDialog extends DialogFragment implements TextView.OnEditorActionListener {
    /**
     * Keys carry the class's simple name as prefix; callers store the current genre name and id in
     * the arguments under them.
     */
    public static final String genreNameKey = RenameGenreDialog.class.getSimpleName() + ".key_genre_name";
    public static final String genreIdKey = RenameGenreDialog.class.getSimpleName() + ".key_genre_id";
    private EditText nameInput;
    private ProgressBar progressBar;
    public RenameGenreDialog() {
        // Keeps the same dialog instance across configuration changes.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shares the playlist dialog layout; the genre text, hint and title are filled in below.
        View view = inflater.inflate(R.layout.dialog_new_playlist, container, false);
        this.nameInput = (EditText) view.findViewById(R.id.txt_your_name);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        // Without a name argument the field starts empty.
        this.nameInput.setText(this.getArguments().getString(genreNameKey,""));
        this.nameInput.setHint(R.string.rename_genre_dialog_hint);
        this.getDialog().setTitle(this.getString(R.string.rename_genre));
        this.nameInput.requestFocus();
        // show the soft keyboard
        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        this.nameInput.setOnEditorActionListener(this);
        return view;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled;
        // IME action "done"
        if(EditorInfo.IME_ACTION_DONE == actionId) {
            String name = this.nameInput.getText().toString();
            if(TextUtils.isEmpty(name)) {
                // Leaving the field empty and pressing done names the genre after the formatted
                // current time rather than storing an empty name.
                name = TextFormatter.formatDate(System.currentTimeMillis());
            }

            // getLong yields 0 when no id was put in the arguments.
            MediaStoreQueries.renameGenre(this.getActivity(), this.getArguments().getLong(genreIdKey), name);
            FragmentManager fragmentManager = this.getFragmentManager();
            if(fragmentManager != null && fragmentManager.getFragments() != null) {
                Iterator iterator = fragmentManager.getFragments().iterator();

                while(iterator.hasNext()) {
                    Fragment fragment = (Fragment)iterator.next();
                    // BottomBarFragment is a PreservedFragment too, but its showTab is empty.
                    if(fragment instanceof PreservedFragment) {
                        ((PreservedFragment)fragment).showTab(LibraryTab.GENRES);
                    }
                }
            }
            this.progressBar.setVisibility(View.GONE);
            this.dismiss();
            // Returning true consumes done; other actions fall through with false.
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
}

/*
 * Shows and edits the equalizer: one slider per band of the current preset, a bass boost bar, a
 * loudness bar, an enable switch, and spinners for built-in and user presets, all read from
 * EqualizerManager. Slider moves, resets and preset picks go straight to the manager and set
 * settingsChanged, which decides whether onDestroy saves state. The fragment is retained and keeps
 * a counter and a last position for each spinner, so callbacks fired by setup or re-creation do
 * not apply a preset. onCreate and onDestroy pair EqMappingManager.incrementSkip with
 * decrementSkip.
 */
package com.sysatra.lithiumplayer.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.activities.BaseMenuActivity;
import com.sysatra.lithiumplayer.model.EqualizerBand;
import com.sysatra.lithiumplayer.model.EqualizerPreset;
import com.sysatra.lithiumplayer.equalizer.EqMappingManager;
import com.sysatra.lithiumplayer.equalizer.EqualizerManager;
import com.sysatra.lithiumplayer.ui.dialogs.ChoiceDialog;
import com.sysatra.lithiumplayer.ui.dialogs.NewPresetDialog;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

public class EqualizerFragment extends Fragment implements
	View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener,
	AdapterView.OnItemSelectedListener {
	private LayoutInflater layoutInflater;
	/**
	 * Each generated band slider takes the next id. onProgressChanged tells the bass boost and
	 * loudness bars apart by id and treats every other slider as a band.
	 */
	private int nextBandId = 12345;
	private ViewGroup eqBandsLayout;
	private boolean settingsChanged;
	private final int version = 1;
	private Spinner systemPresetSpinner;
	private Spinner customPresetSpinner;
	/**
	 * Selection counters for the spinners. A value of zero or below means the next non-zero
	 * selection callback is ignored rather than applying a preset.
	 */
	private int systemSelectionCount = 0;
	private int customSelectionCount = 0;
	/**
	 * The position each spinner last reported. The fragment is retained, so a re-created spinner
	 * (as on rotation) that reports it again only restores it, and applies nothing.
	 */
	private int systemPosition = 0;
	private int customPosition = 0;

	/**
	 * Builds one band row. The band object goes into the slider's tag, so onProgressChanged can
	 * read its band index and minimum level.
	 */
	private View createBandView(EqualizerBand band, ViewGroup containerView) {
		View bandLayout = layoutInflater.inflate(R.layout.eq_band, containerView, false);

		TextView bandLabel = (TextView) bandLayout.findViewById(R.id.textView1);
		bandLabel.setText(band.label);

		// Replace the placeholder seek bar from the layout with one configured for this band
		View placeholder = bandLayout.findViewById(R.id.seekBar1);
		int bandIndex = ((ViewGroup) bandLayout).indexOfChild(placeholder);

		((ViewGroup) bandLayout).removeViewAt(bandIndex);

		SeekBar bandSlider = new SeekBar(layoutInflater.getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
				9.0f);
		bandSlider.setLayoutParams(layoutParams);

		// The range is shifted so that minLevel sits at progress 0: with minLevel -1500, maxLevel
		// 1500 and level 300, max becomes 3000 and progress becomes 1800.
		bandSlider.setMax(band.maxLevel - band.minLevel);
		bandSlider.setProgress(band.level - band.minLevel);
		bandSlider.setTag(band);
		bandSlider.setId(nextBandId++);

		bandSlider.setOnSeekBarChangeListener(this);
		((ViewGroup) bandLayout).addView(bandSlider, bandIndex);

		return bandLayout;
	}

	/**
	 * Inserts the entry into the given list itself and returns that same list. Each real preset
	 * therefore sits at its index plus one, and onItemSelected subtracts 1 to get the preset back.
	 */
	private ArrayList addNoPresetEntry(ArrayList list) {
		list.add(0, "<" + getString(R.string.no_preset) + ">");
		return list;
	}

	/**
	 * Clears the old rows first, so the row count follows the current preset's band count. A null
	 * view, as getView gives when the fragment has no view, does nothing.
	 */
	private void refreshControls(View fragmentView) {
		if (fragmentView != null) {
			eqBandsLayout = (ViewGroup) fragmentView.findViewById(R.id.eq_bands_layout);
			eqBandsLayout.removeAllViews();
			ViewGroup bandLayoutContainer = eqBandsLayout;

			EqualizerPreset currentPreset = EqualizerManager.getInstance().getCurrentPreset();

			for (int i = 0; i < currentPreset.getBandCount(); i++) {
				eqBandsLayout.addView(createBandView(currentPreset.getBand(i), bandLayoutContainer));
			}

			SeekBar bassBoostBar = (SeekBar) fragmentView.findViewById(R.id.seekBarBassboost);
			bassBoostBar.setProgress(currentPreset.getLevelOffset());

			SeekBar loudnessBar = (SeekBar) fragmentView.findViewById(R.id.seekBarLoudness);

			if (loudnessBar != null) {
				loudnessBar.setProgress((int) currentPreset.getGainDb());
			}
		}
	}

	/**
	 * Zeroing customSelectionCount before setAdapter means the selection callback that follows the
	 * new adapter is only counted, not applied. Called from onCreateView and after a preset is
	 * saved.
	 */
	final void populateCustomPresets(View fragmentView) {
		if (fragmentView != null) {
			customPresetSpinner = (Spinner) fragmentView.findViewById(R.id.spinner_custom_presets);
			ArrayAdapter customAdapter = new ArrayAdapter(layoutInflater.getContext(),
					android.R.layout.simple_spinner_item,
					addNoPresetEntry(EqualizerManager.getInstance().getUserPresetNames()));
			customAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			customSelectionCount = 0;
			customPresetSpinner.setAdapter(customAdapter);
			customPresetSpinner.setOnItemSelectedListener(this);
			customPresetSpinner.setEnabled(customAdapter.getCount() > 0);
		}
	}

	/**
	 * Both listeners share one array with a slot per user preset, so choices toggled through the
	 * multi-choice listener are what the confirm listener reads. Boolean objects start as null,
	 * which is why the loop sets each to false.
	 */
	protected void showManagePresetsDialog() {
		Boolean[] selectionState = new Boolean[EqualizerManager.getInstance().getUserPresetCount()];

		for (int i = 0; i < selectionState.length; i++) {
			selectionState[i] = false;
		}

		ChoiceDialog choiceDialog = ChoiceDialog.newMultiChoice(
				EqualizerManager.getInstance().getUserPresetNames(), getString(R.string.dialog_title_manage_eq_presets),
				getString(android.R.string.ok));

		choiceDialog.setButtonListener(new SelectionConfirmListener(this, selectionState));
		choiceDialog.setMultiChoiceListener(new MultiChoiceListener(this, selectionState));
		choiceDialog.show(getChildFragmentManager(), "dialog_manage_eqpresets");
	}

	/**
	 * Passes the current preset in the arguments and makes this fragment the target with request
	 * code 1, which onActivityResult matches.
	 */
	protected void showSavePresetDialog() {
		NewPresetDialog newPresetDialog = new NewPresetDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable(NewPresetDialog.presetKey, EqualizerManager.getInstance().getCurrentPreset());
		newPresetDialog.setArguments(bundle);
		newPresetDialog.setTargetFragment(this, 1);

		newPresetDialog.show(getFragmentManager(), "fragment_dialog_new_eqpreset");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// On RESULT_OK the user list is rebuilt and the menu is invalidated, so
				// onPrepareOptionsMenu runs again and keeps the manage item now that a user preset
				// exists.
				if (resultCode == Activity.RESULT_OK) {
					populateCustomPresets(getView());
					getActivity().invalidateOptionsMenu();
				}
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.switch1:
				EqualizerManager.getInstance().setEnabled(isChecked);
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.buttonReset:
				EqualizerManager.getInstance().reapplyAll();
				refreshControls(getView());
				settingsChanged = true;
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained, so onCreate runs once per instance and these start values hold
		// across rotations.
		systemSelectionCount = 0;
		customSelectionCount = 0;
		settingsChanged = false;
		setHasOptionsMenu(true);
		setRetainInstance(true);
		// Paired with decrementSkip in onDestroy. Retention keeps the pair to once per instance
		// rather than once per rotation.
		EqMappingManager.incrementSkip();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.equalizer, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = inflater;

		View fragmentView = inflater.inflate(R.layout.fragment_equalizer, container, false);

		Button buttonReset = (Button) fragmentView.findViewById(R.id.buttonReset);
		buttonReset.setOnClickListener(this);

		Switch enableSwitch = (Switch) fragmentView.findViewById(R.id.switch1);
		// The state is set before the listener is attached, so this setChecked does not call
		// setEnabled.
		enableSwitch.setChecked(EqualizerManager.getInstance().isEnabled());
		enableSwitch.setOnCheckedChangeListener(this);

		systemPresetSpinner = (Spinner) fragmentView.findViewById(R.id.spinner_system_presets);

		ArrayAdapter adapter = new ArrayAdapter(inflater.getContext(), android.R.layout.simple_spinner_item,
				addNoPresetEntry(EqualizerManager.getInstance().getBuiltInPresetNames()));

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		systemPresetSpinner.setAdapter(adapter);
		systemPresetSpinner.setOnItemSelectedListener(this);

		populateCustomPresets(fragmentView);

		SeekBar bassBoostBar = (SeekBar) fragmentView.findViewById(R.id.seekBarBassboost);
		bassBoostBar.setOnSeekBarChangeListener(this);

		SeekBar loudnessBar = (SeekBar) fragmentView.findViewById(R.id.seekBarLoudness);

		if (loudnessBar != null) {
			loudnessBar.setOnSeekBarChangeListener(this);
		}

		View mainView = fragmentView.findViewById(R.id.scrollView);

		// From KitKat on, the scroll view's bottom padding grows by the status bar height unless
		// navigation is translucent, which adds 0. For example, a bottom padding of 16 with a 24
		// pixel status bar becomes 40.
		if (mainView != null && MainApp.isAtLeastKitKat()) {
			int paddingLeft = mainView.getPaddingLeft();
			int paddingTop = mainView.getPaddingTop();
			int paddingRight = mainView.getPaddingRight();
			int paddingBottom = mainView.getPaddingBottom();
			boolean isTranslucentOrTransparentNav = DisplayUtils
					.isTranslucentNavigation(getActivity());
			int statusBarHeight = isTranslucentOrTransparentNav ? 0 : DisplayUtils.getStatusBarHeight(getActivity());
			mainView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + statusBarHeight);
		}

		// Runs after the listeners are attached. Its setProgress calls arrive with fromUser false,
		// and onProgressChanged ignores them.
		refreshControls(fragmentView);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !EqualizerManager.isLoudnessSupported()) {
			fragmentView.findViewById(R.id.seekBarLoudness).setVisibility(View.GONE);
			fragmentView.findViewById(R.id.textView3).setVisibility(View.GONE);
		}

		return fragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Only user-driven slider moves, preset picks and resets set this flag, so unchanged
		// screens skip the save.
		if (settingsChanged) {
			EqualizerManager.getInstance().saveState();
		}

		EqMappingManager.decrementSkip();
	}

	/**
	 * Positions are recorded at the end of every callback, counted or applied. For the system
	 * spinner: its first callback at 0 raises the counter to 1 while resumed. A later pick at 3
	 * finds the counter above 0 and 3 unlike the stored 0, so built-in preset 2 is applied and the
	 * custom spinner is sent to 0.
	 */
	@Override
	public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
		// Position 0 is the "no preset" entry; the first callback after setup (the spinner's
		// initial entry) is only counted
		if (position == 0) {
			// Only the system branch requires the fragment to be resumed before it counts.
			if (adapterView.getId() == R.id.spinner_system_presets && systemSelectionCount <= 0 && isResumed()) {
				systemSelectionCount++;
			} else if (adapterView.getId() == R.id.spinner_custom_presets && customSelectionCount <= 0) {
				customSelectionCount++;
			}
		}
		if (position > 0) {
			if (adapterView.getId() == R.id.spinner_system_presets) {
				// A system preset selection is counted, not applied, while the counter is at or
				// below zero or when the spinner only restores its position.
				if (systemSelectionCount <= 0 || position == systemPosition) {
					if (isResumed()) {
						systemSelectionCount++;
					}
				} else {
					EqualizerManager.getInstance().applyPreset(
							EqualizerManager.getInstance().getBuiltInPreset((short) (position - 1)));
					refreshControls(getView());
					settingsChanged = true;
				}

				// Sending the other spinner to entry 0 leaves one preset list active. The callback
				// that follows lands on position 0 and applies nothing.
				customPresetSpinner.setSelection(0);
			} else if (adapterView.getId() == R.id.spinner_custom_presets) {
				if (customSelectionCount <= 0 || position == customPosition) {
					customSelectionCount++;
				} else {
					EqualizerManager.getInstance().selectUserPreset((short) (position - 1));
					refreshControls(getView());
					settingsChanged = true;
				}

				systemPresetSpinner.setSelection(0);
			}
		}
		if (adapterView.getId() == R.id.spinner_system_presets) {
			systemPosition = position;
		} else {
			customPosition = position;
		}
	}

	@Override
	public void onNothingSelected(AdapterView adapterView) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_save_preset:
				// The save dialog opens only when maxEqPresets is above 0. Otherwise a long toast
				// is shown instead.
				if (ThemedSettings.getInstance().maxEqPresets > 0) {
					showSavePresetDialog();
				} else {
					Toast.makeText(getActivity(), getString(R.string.toast_only_in_full_version), Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.menu_manage_presets:
				showManagePresetsDialog();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (menu != null) {
			// With no user presets the manage item is removed, so it shows only once one exists.
			if (EqualizerManager.getInstance().getUserPresetCount() == 0) {
				menu.removeItem(R.id.menu_manage_presets);
			}
		}

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user touches reach the manager, since setProgress from refreshControls arrives with
		// fromUser false.
		if (fromUser) {
			if (seekBar.getId() == R.id.seekBarBassboost) {
				EqualizerManager.getInstance().setBassBoostStrength((short) progress);
			} else if (seekBar.getId() == R.id.seekBarLoudness) {
				EqualizerManager.getInstance().setLoudness((short) progress);
			} else {
				EqualizerBand band = (EqualizerBand) seekBar.getTag();
				// Undoes the shift from createBandView when minLevel is at most 0. For example,
				// minLevel -1500 and progress 1800 give level 300.
				EqualizerManager.getInstance().setBandLevel(band.bandIndex, (short) (progress - Math.abs(band.minLevel)));
			}

			settingsChanged = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseMenuActivity) getActivity()).getSupportActionBar().setSubtitle(null);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}

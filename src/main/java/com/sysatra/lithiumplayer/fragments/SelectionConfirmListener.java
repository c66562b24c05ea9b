/*
 * Removes the user equalizer presets whose entries are checked and drops each removed preset's
 * mapping. It then saves the remaining presets and refreshes the custom preset views and the
 * options menu.
 */
package com.sysatra.lithiumplayer.fragments;

import android.view.View;

import com.sysatra.lithiumplayer.model.EqualizerPreset;
import com.sysatra.lithiumplayer.equalizer.EqMappingManager;
import com.sysatra.lithiumplayer.equalizer.EqualizerManager;

import java.util.ArrayList;

class SelectionConfirmListener implements android.view.View.OnClickListener {
	final EqualizerFragment owner;
	
	// Selection state shared with the dialog's MultiChoiceListener.
	final Boolean[] checked;
	
	SelectionConfirmListener(EqualizerFragment owner, Boolean[] checked) {
		this.owner = owner;
		this.checked = checked;
	}

	@Override
	public void onClick(View v) {
		ArrayList<EqualizerPreset> presets = EqualizerManager.getInstance().getUserPresets();
		ArrayList<EqualizerPreset> newUserPresets = new ArrayList<EqualizerPreset>();
		// checked is indexed in step with getUserPresets; for example, {FALSE, TRUE, FALSE} keeps
		// presets 0 and 2 and removes preset 1.
		for (int i = 0; i < checked.length; i++) {
			// An entry is kept only when it equals Boolean.FALSE; any other value, including null,
			// removes the preset.
			if (checked[i] == Boolean.FALSE) {
				newUserPresets.add(presets.get(i));
			} else {
				EqMappingManager.getInstance().removeMappingForPreset(presets.get(i));
			}
		}
		EqualizerManager.getInstance().setUserPresets(newUserPresets);
		// Rebuilds the custom preset list after the saved list has changed, then refreshes the
		// menu.
		owner.populateCustomPresets(owner.getView());
		owner.getActivity().invalidateOptionsMenu();
	}
	
}

package com.sysatra.lithiumplayer.fragments;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final EqualizerFragment owner;
	
	// Link the array and use it to figure out which items were selected.
	final Boolean[] checked;
	
	MultiChoiceListener(EqualizerFragment owner, Boolean[] checked) {
		this.owner = owner;
		this.checked = checked;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// Writes into the shared array that SelectionConfirmListener reads when the choice is
		// confirmed.
		checked[which] = isChecked;
	}
}

/*
 * Lets the parent class handle a menu choice first. Only when it returns false does the go-pro
 * item show a GoProDialog, tagged "dialog_gopro" in the support fragment manager.
 */
package com.sysatra.lithiumplayer.activities;

import android.view.MenuItem;

import com.sysatra.lithiumplayer.ui.dialogs.GoProDialog;
import com.sysatra.lithiumplayerlite.R;

public abstract class BaseMenuActivity extends BaseFragmentActivity {

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean status = super.onOptionsItemSelected(item);

		if (!status) {
			switch (item.getItemId()) {
			case R.id.menu_item_gopro:
				new GoProDialog().show(getSupportFragmentManager(), "dialog_gopro");
				status = true;
				break;
			}
		}
		return status;
	}
}

/*
 * On creation, shows a toast and then disables preferences that the theme's override flags turn
 * off. The preference tree is flattened by recursion, and each leaf's key is checked with
 * `getFlag`; a disabled checkbox is also unchecked and given a `DemoPreferenceClickListener`. When
 * there are no override flags, only `themeColorPreference` is disabled.
 */
package com.sysatra.lithiumplayer.fragments;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.model.prefs.PreferenceFlags;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;
import java.util.Iterator;

public class SettingsFragment extends BaseSettingsFragment {
	/**
	 * Categories and screens are walked into, and only non-group preferences are added, so a leaf
	 * nested two groups deep still lands in `elements`.
	 */
	private ArrayList collectPreferences(final Preference p, ArrayList elements) {
		if ((p instanceof PreferenceCategory) || (p instanceof PreferenceScreen)) {
			PreferenceGroup pGroup = (PreferenceGroup) p;

			int pCount = pGroup.getPreferenceCount();

			for (int i = 0; i < pCount; i++) {
				collectPreferences(pGroup.getPreference(i), elements);
			}
		} else {
			elements.add(p);
		}

		return elements;
	}
	
	protected void disableUnsupportedPreferences()
    {
	    PreferenceFlags flags=ThemedSettings.getInstance().getOverrideSettings();
	    if(flags!=null){
	    ArrayList elements = collectPreferences(this.getPreferenceScreen(), new ArrayList());
	    
	    if ((elements != null) && (elements.size() > 0)) {
	      for (Iterator i = elements.iterator(); i.hasNext();) {
	        Object o = i.next();

	        if (o instanceof Preference) {
	          Preference p = (Preference)o;
	          // The preference's current enabled state is passed as the default for its key. Each
	          // one for which `getFlag` returns false is turned off.
	          if(!flags.getFlag(p.getKey(), p.isEnabled())){
	          
	            p.setEnabled(false);
	            if (p instanceof CheckBoxPreference) {
						((CheckBoxPreference) p).setChecked(false);
						p.setOnPreferenceClickListener(new DemoPreferenceClickListener(this));
					}
	            
	          }
	        }
	      }
	    }
	    }else if (themeColorPreference!=null){
	    	// Without override flags, the theme colour preference is the only one disabled, and
	    	// only when it exists.
	    	themeColorPreference.setEnabled(false);
	    }
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The toast is shown before the flags are checked, on every creation.
		Toast.makeText(getActivity(), R.string.toast_some_items_disabled, Toast.LENGTH_LONG).show();
		disableUnsupportedPreferences();
	}
}

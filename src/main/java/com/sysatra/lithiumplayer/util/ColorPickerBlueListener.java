/*
 * Feeds the blue seek bar of a ColorPickerPreference into it. Every progress change, including
 * ones set from code, becomes the blue channel and refreshes the color at once. The color is
 * persisted, and listeners notified, only when a touch ends.
 */
package com.sysatra.lithiumplayer.util;

import android.widget.SeekBar;

class ColorPickerBlueListener implements SeekBar.OnSeekBarChangeListener {

    final ColorPickerPreference preference;

    ColorPickerBlueListener(ColorPickerPreference colorPicker)
    {
        preference = colorPicker;
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        this.preference.blueValue = progress;
        this.preference.updateColor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        preference.persistInt(preference.color);
        preference.notifyChanged();
    }
}

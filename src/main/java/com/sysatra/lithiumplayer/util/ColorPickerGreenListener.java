/*
 * Feeds the green seek bar of a ColorPickerPreference into it. Every progress change, including
 * ones set from code, becomes the green channel and refreshes the color at once. The color is
 * persisted, and listeners notified, only when a touch ends.
 */
package com.sysatra.lithiumplayer.util;

import android.widget.SeekBar;

class ColorPickerGreenListener implements SeekBar.OnSeekBarChangeListener {

    final ColorPickerPreference preference;

    ColorPickerGreenListener(ColorPickerPreference colorPicker)
    {
        preference = colorPicker;
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        this.preference.greenValue = progress;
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

/*
 * A settings row that edits the theme color with three seek bars and a preview swatch. The red,
 * green and blue values live in package fields that the three listener classes write. updateColor
 * rebuilds the ARGB color from those fields, pushes it to ThemedSettings while enabled and
 * repaints the preview. onSetInitialValue loads the stored color into the channels, onBindView
 * wires the bars and syncs them to those channels, and a finished drag persists the result. When
 * override settings turn theme color adjustment off, the row is disabled and the default theme
 * color is applied instead.
 */
package com.sysatra.lithiumplayer.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayerlite.R;

public class ColorPickerPreference extends Preference {

    private String title;
    private TextView titleView = null;
    private View previewView = null;
    private SeekBar redSeekBar, greenSeekBar, blueSeekBar;

    /**
     * The bar range is maxValue-minValue, which is 255, so progress maps directly onto an 8-bit
     * channel with no offset.
     */
    private int maxValue = 255;
    private int minValue = 0;
    /**
     * A full ARGB value whose alpha comes from the enabled state (255 or 64). Only its RGB part is
     * read back into the channels.
     */
    int color;
    int redValue, greenValue, blueValue;

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    final void updateColor()
    {
        // Alpha drops to 64 while the preference is disabled, so the preview looks dimmed; an
        // enabled picker pushes the theme colour on every change, not only when persisted.
        this.color = Color.argb(isEnabled() ? 255 : 64, redValue, greenValue, blueValue);
        if (isEnabled())
            ThemedSettings.getInstance().setThemeColor(color);

        if (null != previewView)
        {
            previewView.setBackgroundColor(color);
            previewView.invalidate();
        }
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        readTitle(attrs, context);

        // The enabled state follows isThemeColorAdjust only when override settings exist.
        // Disabling here also replaces both the color field and the theme color with the default
        // color resource.
        if (null != ThemedSettings.getInstance().getOverrideSettings())
        {
            setEnabled(ThemedSettings.getInstance().getOverrideSettings().isThemeColorAdjust());

            if (!isEnabled()) {
                color = MainApp.getInstance().getResources().getColor(R.color.default_theme_color);
                ThemedSettings.getInstance().setThemeColor(color);
            }
        }
    }

    /**
     * getAttributeResourceValue returns 0 when android:title is missing or is a literal string.
     * The title then stays null, and onBindView hides the title view.
     */
    private void readTitle(AttributeSet attrs, Context context) {
        int titleId = 0;
        titleId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                "title", 0);

        if (titleId != 0) {
            this.title = context.getString(titleId);
        } else {
            this.title = null;
        }
    }

    /**
     * On a bound bar, setProgress fires its listener when the value changes, so updateColor may
     * already run through the listeners before the direct call. Any exception, for example a null
     * bar before binding, is swallowed and only the invalidate runs.
     */
    protected void syncSeekBars(View view)
    {
        try
        {
            redSeekBar.setProgress(redValue);
            greenSeekBar.setProgress(greenValue);
            blueSeekBar.setProgress(blueValue);
            updateColor();
        }catch(Exception ex) {

        }

        view.invalidate();
    }

    @Override
    public void onBindView(View view)
    {
        super.onBindView(view);

        // set title text
        this.titleView = (TextView) view.findViewById(android.R.id.title);
        // set preview
        this.previewView = view.findViewById(R.id.colour_preview);

        // Listeners are attached before syncSeekBars, so the progress set from code at the end of
        // this method flows through them.
        this.redSeekBar = (SeekBar) view.findViewById(R.id.seekBarRed);
        this.redSeekBar.setMax(maxValue-minValue);
        this.redSeekBar.setOnSeekBarChangeListener(new ColorPickerRedListener(this));

        this.greenSeekBar = (SeekBar) view.findViewById(R.id.seekBarGreen);
        this.greenSeekBar.setMax(maxValue-minValue);
        this.greenSeekBar.setOnSeekBarChangeListener(new ColorPickerGreenListener(this));

        this.blueSeekBar = (SeekBar) view.findViewById(R.id.seekBarBlue);
        this.blueSeekBar.setMax(maxValue-minValue);
        this.blueSeekBar.setOnSeekBarChangeListener(new ColorPickerBlueListener(this));

        if(TextUtils.isEmpty(title))
        {
            if (null != titleView)
            {
                titleView.setVisibility(View.GONE);
            }
        }

        syncSeekBars(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent)
    {
        // If inflation throws, layout stays null and null is returned. The updateColor call runs
        // against whatever preview view was last bound, if any.
        RelativeLayout layout = null;
        try
        {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            layout = (RelativeLayout)mInflater.inflate(R.layout.color_picker_preference, parent, false);
        }catch(Exception ex) {

        }
        updateColor();
        return layout;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        // Uses the default theme color resource when the attribute gives no value.
        return a.getInt(index, MainApp.getInstance().getResources().getColor(R.color.default_theme_color));
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
    {
        if (restorePersistedValue)
        {
            // A disabled row ignores the stored value and takes the default theme color. An
            // enabled row reads the stored value, falling back to the current color field.
            this.color = isEnabled() ? this.getPersistedInt(color) : MainApp.getInstance().getResources().getColor(R.color.default_theme_color);
        }
        else
        {
            // A defaultValue that is not an Integer leaves temp at 0, which is fully transparent
            // black, and that value is persisted as is.
            int temp = 0;
            try
            {
                temp = (Integer) defaultValue;
            }catch(Exception ex)
            {
            }
            persistInt(temp);
            this.color = temp;
        }

        // Alpha is dropped here; updateColor rebuilds it from the enabled state.
        this.redValue = Color.red(color);
        this.greenValue = Color.green(color);
        this.blueValue = Color.blue(color);
    }

    @Override
    public void setEnabled (boolean enabled)
    {
        super.setEnabled(enabled);

        if (null != previewView) {
            // Example: red 200 while disabled gives alpha 64 with the same RGB. Only the preview
            // changes here: the theme color is not pushed, and nothing happens before a preview is
            // bound.
            this.color = Color.argb(enabled ? 255 : 64, this.redValue, this.greenValue, this.blueValue);
            previewView.setBackgroundColor(this.color);
        }
    }

    /**
     * Opened to the seek-bar listeners of this package.
     */
    @Override
    protected boolean persistInt(int value)
    {
        return super.persistInt(value);
    }

    @Override
    protected void notifyChanged()
    {
        super.notifyChanged();
    }
}

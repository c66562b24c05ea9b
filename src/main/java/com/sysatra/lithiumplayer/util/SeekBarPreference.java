/*
 * A settings row holding one integer edited with a seek bar, mapping progress 0 to max-min onto
 * values min to max. The range, step interval and optional marker strings come from XML
 * attributes, and the marker at the current progress index is shown in the left label. Each move
 * persists the raw value; on release the value is rounded to the interval, passed through the
 * change listener, and then either persisted or reverted. When nothing is stored,
 * onSetInitialValue keeps the default and the first onBindView persists it.
 */
package com.sysatra.lithiumplayer.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sysatra.lithiumplayerlite.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener{

    private String title;
    private SeekBar seekBar;
    private TextView titleView = null;
    private TextView leftLabel = null;
    /**
     * Marker strings are indexed by seek bar progress, not by the offset value.
     */
    private String[] markers;

    private int maxValue = 100;
    private int minValue = 0;
    private int interval = 1;
    private int currentValue, defaultValue = 0;
    private boolean pendingDefault = false;


    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    private void updateLabel() {
        // Needs markers, a bound bar and a label. A progress past the end of the array leaves the
        // text unchanged, for example progress 5 with 3 markers.
        if (markers != null && seekBar != null && leftLabel != null)
        {
            if (markers.length > seekBar.getProgress())
                leftLabel.setText(markers[seekBar.getProgress()]);
        }
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        readAttributes(attrs, context);
    }

    private void readAttributes(AttributeSet attrs, Context context)
    {
        // max comes from the android namespace with a default of 100; min, interval and markers
        // come from a custom namespace.
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        minValue = attrs.getAttributeIntValue("http://robobunny.com", "min", 0);
        // defaultValue is still 0 at this point, so this clamps 0 into the range; for example, min
        // 5 gives 5.
        defaultValue = Math.min(maxValue, Math.max(defaultValue, minValue));
        int titleId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                "title", 0);
        if (titleId != 0) {
            this.title = context.getString(titleId);
        } else {
            this.title = null;
        }
        try
        {
            // A value that is not an integer fails to parse, the exception is caught, and the
            // interval stays 1.
            String newInterval = attrs.getAttributeValue("http://robobunny.com", "interval");
            if(newInterval != null)
                interval = Integer.parseInt(newInterval);
        }
        catch(Exception e)
        {
        }
        int markersId = attrs.getAttributeResourceValue("http://robobunny.com", "markers", 0);
        if (markersId != 0)
        {
            markers = context.getResources().getStringArray(markersId);
        }
    }

    public void setDefaultProgress(int value)
    {
        // Updates both the field and the Preference default.
        defaultValue = value;
        super.setDefaultValue(value);
    }

    protected void syncSeekBar(View view)
    {
        try
        {
            // Progress is offset by min; for example, min 10 and value 25 give progress 15.
            // Exceptions, such as a null bar before binding, are swallowed.
            seekBar.setProgress(currentValue-minValue);
            updateLabel();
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

        this.leftLabel = (TextView) view.findViewById(R.id.textLeft);

        this.seekBar = (SeekBar) view.findViewById(R.id.seekBar1);
        this.seekBar.setMax(maxValue-minValue);
        this.seekBar.setOnSeekBarChangeListener(this);

        if(TextUtils.isEmpty(this.title))
        {
            if (null != this.titleView)
            {
                this.titleView.setVisibility(View.GONE);
            }
        }

        // The default chosen in onSetInitialValue is persisted and announced once, on the first
        // bind; syncSeekBar then sets the offset progress.
        if(pendingDefault)
        {
            pendingDefault = false;
            currentValue = defaultValue;
            seekBar.setProgress(currentValue);
            updateLabel();
            persistInt(currentValue);
            notifyChanged();
        }

        syncSeekBar(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent)
    {
        // If inflation fails, null is returned. updateLabel here uses the views from the previous
        // bind, if any.
        RelativeLayout layout = null;
        try
        {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            layout = (RelativeLayout)mInflater.inflate(R.layout.list_preference, parent, false);
        }catch(Exception ex) {

        }
        updateLabel();
        return layout;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        // The XML default; onSetInitialValue takes it when nothing is stored yet.
        return a.getInt(index, defaultValue);
    }

    @Override
    public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch)
    {
        updateLabel();
        // Persists the value (progress plus min) on every move; onStopTrackingTouch later
        // persists the rounded value.
        super.persistInt(newValue + minValue);

    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
        if (restoreValue)
        {
            // Reads the stored value, falling back to currentValue when nothing is stored.
            currentValue = this.getPersistedInt(currentValue);
        }
        else
        {
            // The default is not persisted here; it is flagged for the next onBindView.
            pendingDefault = true;
            currentValue = this.defaultValue = (Integer) defaultValue;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seek)
    {
        // Example with min 0 and interval 5: progress 47 gives 9.4, which rounds to 45, and
        // progress 48 gives 9.6, which rounds to 50.
        int newValue = seek.getProgress()+minValue;
        if (newValue > maxValue)
            newValue = maxValue;
        else if (newValue < minValue)
            newValue = minValue;
        else if (interval != 1 && newValue % interval != 0)
            newValue = Math.round(((float)newValue)/interval)*interval;
        // change rejected, revert to the current value
        if (!callChangeListener(newValue)){
            // When the progress changes, setProgress fires onProgressChanged, which persists
            // currentValue and so overwrites the values written during the drag.
            seek.setProgress(currentValue-minValue);
            updateLabel();
            return;
        }

        // change accepted, store it
        currentValue = newValue;
        updateLabel();
        persistInt(newValue);
        notifyChanged();
    }
}

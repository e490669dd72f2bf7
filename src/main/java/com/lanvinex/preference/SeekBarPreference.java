/*
 * Provides a preference whose value is an integer picked with a slider and stored through the
 * standard preference persistence. The constructor reads minimum, maximum and step from XML
 * attributes, and onCreateView then builds a row of title, summary, slider and value label. The
 * slider works in steps rather than values: progressToValue and valueToProgress convert between
 * them, and every slider move persists the converted value.
 */
package com.lanvinex.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvinex.zebra.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Only positive attribute values replace these defaults, so a configured 0 or negative number
	 * keeps 0, 100 or 1.
	 */
	private int minimum, maximum, interval;
	
	private SeekBar seekBar;
	private TextView seekText;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Default values
		minimum = 0;
		maximum = 100;
		interval = 1;
		
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
        
        int tempMin = typedArray.getInt(R.styleable.SeekBarPreference_minimum, -1);
        if (tempMin > 0) {
            minimum = tempMin;
        }
        
        int tempMax = typedArray.getInt(R.styleable.SeekBarPreference_maximum, -1);
        if (tempMax > 0) {
            maximum = tempMax;
        }
        
        int tempInterval = typedArray.getInt(R.styleable.SeekBarPreference_interval, -1);
        if (tempInterval > 0) {
            interval = tempInterval;
        }
        
        typedArray.recycle();
	}
	
	@Override
	protected View onCreateView(ViewGroup parent)
	{
		// Layouts
		LinearLayout layout = new LinearLayout(getContext());
		
		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT;
		
		LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.WRAP_CONTENT);
		seekBarParams.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams seekTextParams = new LinearLayout.LayoutParams(30, LinearLayout.LayoutParams.WRAP_CONTENT);					
		seekTextParams.gravity = Gravity.CENTER;
		
		layout.setPadding(15, 5, 10, 5);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
	    // Title
	    LinearLayout inner = new LinearLayout(getContext());
	    inner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	    inner.setOrientation(LinearLayout.VERTICAL);
	    
	    TextView titleView = new TextView(getContext(), null, android.R.attr.textAppearanceLarge);
	    titleView.setText(getTitle());
	    titleView.setLayoutParams(params);
	    
	    // Title summary
	    TextView summaryView = new TextView(getContext(),null,android.R.attr.textAppearanceSmall);
	    summaryView.setText(getSummary());
	    summaryView.setLayoutParams(params);

	    // Slider
		seekBar = new SeekBar(getContext());
		// The slider counts steps: with minimum 3, maximum 9 and interval 2 it has 3 steps,
		// covering the values 3, 5, 7 and 9.
		seekBar.setMax((maximum - minimum) / interval);
		// Progress is set before the listener is attached, so this initial position neither
		// persists a value nor touches seekText, which is created only afterwards.
		seekBar.setProgress(valueToProgress(getPersistedInt(0)));
		seekBar.setLayoutParams(seekBarParams);
		seekBar.setOnSeekBarChangeListener(this);

		// Slider value
		seekText = new TextView(getContext());
		seekText.setLayoutParams(seekTextParams);
		seekText.setPadding(2, 5, 0, 0);
		seekText.setText(progressToValue(seekBar.getProgress()) + "");

		// Add everything
		inner.addView(titleView);
		inner.addView(summaryView);
		layout.addView(inner);
		layout.addView(seekBar);
		layout.addView(seekText);
	    layout.setId(android.R.id.widget_frame);

		return layout;
	}
	
	private int progressToValue(int progress) {
		
		return minimum + interval * progress;
		
	}
	
	/**
	 * Integer division drops any remainder, so with minimum 3 and interval 2 a stored 8 maps to
	 * step 2 and shows as 7.
	 */
	private int valueToProgress(int value) {
		
		return (value - minimum) / interval;
		
	}
	
	@Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        // A missing default attribute falls back to the minimum.
        return a.getInteger(index, minimum);
    }
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValueObj) 
	{
		// A restored value falls back to minimum if nothing is stored; otherwise the XML default
		// from onGetDefaultValue is written at once.
		persistInt(restoreValue ? getPersistedInt(minimum) : (Integer)defaultValueObj);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int newValue, boolean fromTouch)
	{
		// The callback fires for touch and programmatic changes alike, and each one persists the
		// converted value.
		newValue = progressToValue(newValue);
		seekText.setText(String.valueOf(newValue));
		persistInt(newValue);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar currentSeekBar)
	{}

	@Override
	public void onStopTrackingTouch(SeekBar currentSeekBar)
	{}
}

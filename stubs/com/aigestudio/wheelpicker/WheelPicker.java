/*
 * Replacement for AigeStudio's WheelPicker, written for this app: a platform NumberPicker that the
 * user turns to pick one item of the list given to setData (each shown as its toString).
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class WheelPicker extends NumberPicker {

    public WheelPicker(Context context) {
        super(context);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An empty list sets the max to -1, which NumberPicker rejects with an
     * IllegalArgumentException.
     */
    public void setData(List<?> data) {
        String[] items = new String[data.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = String.valueOf(data.get(i));
        // The displayed values must cover min..max at every step, so max drops to 0 first.
        setMaxValue(0);
        setDisplayedValues(items);
        setMaxValue(items.length - 1);
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }
}

package com.alvenix.gpsmonitor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view for the speedometer, in a fixed-width face.
 */
public class DigitalTextView extends TextView {

    /**
     * Only the two-argument constructor exists, the one that layout inflation calls.
     */
    public DigitalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.MONOSPACE);
    }
}

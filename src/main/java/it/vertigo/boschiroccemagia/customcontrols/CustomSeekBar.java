/*
 * Adds no behaviour to AppCompatSeekBar: each of its three constructors passes its arguments
 * unchanged to the matching superclass constructor, so the bar can come from code, XML or a style.
 */
package it.vertigo.boschiroccemagia.customcontrols;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The filter panel's seek bar.
 */
public class CustomSeekBar extends AppCompatSeekBar {
    public CustomSeekBar(Context context) {
        super(context);
    }
    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * Text view with the shared regular typeface and its pixel text size multiplied by the
 * text_size_unit factor.
 */
package net.ixmezo.games.musicflash.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import net.ixmezo.games.musicflash.R;

public class FOMTextView extends TextView {

	public FOMTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        
		setTypeface( FOMFont.getTypeFace(context) );
		Float sizeUnit = Float.parseFloat(context.getString(R.string.text_size_unit));
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize() * sizeUnit);
	}
	/**
	 * Returns true at all times, so any isInEditMode check on this view also answers true on a
	 * device.
	 */
	@Override
    public boolean isInEditMode() {
        return true;
    }
}

/*
 * Text view that uses the shared light typeface and multiplies its pixel text size by the factor
 * parsed from the text_size_unit string.
 */
package net.ixmezo.games.musicflash.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import net.ixmezo.games.musicflash.R;

public class FOMLightTextView extends TextView {

	public FOMLightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setTypeface( FOMFont.getTypeFaceLight(context) );
		Float sizeUnit = Float.parseFloat(context.getString(R.string.text_size_unit));
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize() * sizeUnit);
	}

}

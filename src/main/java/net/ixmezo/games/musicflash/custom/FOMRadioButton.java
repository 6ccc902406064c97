/*
 * Radio button using the shared regular typeface, with its pixel text size multiplied by the
 * factor parsed from the text_size_unit string.
 */
package net.ixmezo.games.musicflash.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

import net.ixmezo.games.musicflash.R;

public class FOMRadioButton extends RadioButton {

	public FOMRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setTypeface( FOMFont.getTypeFace(context) );
		// A string that does not parse as a number throws NumberFormatException, which fails
		// inflation of this view.
		Float sizeUnit = Float.parseFloat(context.getString(R.string.text_size_unit));
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize() * sizeUnit);
	}

}

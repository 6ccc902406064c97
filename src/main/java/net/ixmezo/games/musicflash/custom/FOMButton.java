/*
 * Layout-inflated button that uses the shared regular typeface and scales its text size by a
 * configured factor.
 */
package net.ixmezo.games.musicflash.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import net.ixmezo.games.musicflash.R;

public class FOMButton extends Button {

	public FOMButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		setTypeface( FOMFont.getTypeFace(context) );
		Float sizeUnit = Float.parseFloat(context.getString(R.string.text_size_unit));
		// getTextSize is already in pixels, so setting pixels keeps the unit: 20 px times 1.5
		// gives 30 px.
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize() * sizeUnit);
	}

}

/*
 * Layout-inflated edit field that swaps in the shared regular typeface and leaves its XML text
 * size unscaled.
 */
package net.ixmezo.games.musicflash.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FOMEditText extends EditText {

	public FOMEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		setTypeface( FOMFont.getTypeFace(context) );
	}
	
}

/*
 * A full-screen translucent dialog is built entirely in its constructor. It inflates the licence
 * layout, dims the screen behind it, and wires the close button to play the effect sound and
 * dismiss.
 */
package net.ixmezo.games.musicflash;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Shows the licences of the libraries used, in a scrolling text.
 */
public class LicenseDialog extends Dialog {

	public LicenseDialog(final Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_license);

		// Dims the screen behind by 90 percent. The amount only applies because FLAG_DIM_BEHIND is
		// added next.
		getWindow().getAttributes().dimAmount = 0.90f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's window pass to the windows behind
		// it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Button closeButton = (Button) findViewById(R.id.closeButton);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundEffectManager.play();
				dismiss();
			}
		});
	}
}

/*
 * A full-screen translucent dialog whose buttons each play a click sound, and yes also calls
 * MainActivity.removeAds.
 */
package net.ixmezo.games.musicflash;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Offers to remove the ads; yes starts the purchase.
 */
public class DonateDialog extends Dialog {

	public DonateDialog(final Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_donate);

		// The window behind is darkened to 90 percent.
		getWindow().getAttributes().dimAmount = 0.90f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// With NOT_TOUCH_MODAL, touches outside the dialog's window go to the windows behind it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Button yesButton = (Button) findViewById(R.id.yesButton);
		Button noButton = (Button) findViewById(R.id.noButton);

		// The context must be a MainActivity, otherwise the cast inside this click throws
		// ClassCastException.
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundEffectManager.play();
				((MainActivity) context).removeAds();
				dismiss();
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundEffectManager.play();
				dismiss();
			}
		});
	}
}

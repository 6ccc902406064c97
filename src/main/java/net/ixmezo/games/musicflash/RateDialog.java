package net.ixmezo.games.musicflash;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Asks for a rating; rate opens the store page, later closes it until the next time.
 */
public class RateDialog extends Dialog {

	public RateDialog(final Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_rate);

		// dimAmount runs from 0 to 1 and applies only with FLAG_DIM_BEHIND; 0.90 darkens the
		// screen behind almost fully.
		getWindow().getAttributes().dimAmount = 0.90f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Button rateNowButton = (Button) findViewById(R.id.rateNowButton);
		Button laterButton = (Button) findViewById(R.id.laterButton);

		rateNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundEffectManager.play();
				// startRateActivity also saves that the prompt is not to be shown again.
				((MainActivity) context).startRateActivity();
				dismiss();
			}
		});

		laterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundEffectManager.play();
				// Later only closes the dialog and saves nothing, so the prompt can be shown
				// again.
				dismiss();
			}
		});
	}
}

/*
 * Full-screen pause dialog offering continue, retry and exit during a game. Each button plays the
 * click sound, passes its request to GameManager.myRequestHandler and then dismisses the dialog.
 * The retry button is kept in a field so callers can hide or show it with hideRetry and showRetry.
 */
package net.ixmezo.games.musicflash;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class PauseDialog extends Dialog {
    private Button retryButton;

    public PauseDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_pause);
        // Darkens whatever is behind the dialog strongly; dimAmount only takes effect together
        // with FLAG_DIM_BEHIND on the next line.
        getWindow().getAttributes().dimAmount = 0.9f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window pass to the windows behind
        // it instead of being consumed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // The back key cannot dismiss the dialog, so it closes only through one of its three
        // buttons.
        setCancelable(false);

        Button continueButton = (Button) findViewById(R.id.continueButton);
        Button exitButton = (Button) findViewById(R.id.exitButton);
        retryButton = (Button) findViewById(R.id.retryButton);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundEffectManager.play();
                GameManager.myRequestHandler.hidePause();
                dismiss();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundEffectManager.play();
                GameManager.myRequestHandler.retry();
                dismiss();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundEffectManager.play();
                GameManager.myRequestHandler.endGame();
                dismiss();
            }
        });

    }

    public void hideRetry() {
        // GONE removes the button from the layout entirely, so the remaining buttons close up
        // rather than leaving a gap.
        retryButton.setVisibility(View.GONE);
    }

    public void showRetry() {
        retryButton.setVisibility(View.VISIBLE);
    }

}

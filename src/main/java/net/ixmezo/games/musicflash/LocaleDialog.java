/*
 * Shows a full-screen translucent dialog of language buttons; a tap saves the tapped button's tag
 * as the locale through PrefManager, asks MainActivity to refresh its locale and closes the
 * dialog. All fourteen buttons share one listener, so the language picked depends only on the tag
 * each button carries. The context must be a MainActivity, since the listener casts it to one.
 */
package net.ixmezo.games.musicflash;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class LocaleDialog extends Dialog {

	public LocaleDialog(final Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_locale);

		// Sets the dim amount to 0.90 on the 0 to 1 scale; FLAG_DIM_BEHIND, added next, is what
		// applies it to whatever lies behind the dialog.
		getWindow().getAttributes().dimAmount = 0.90f;

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Passing the flag as both value and mask turns it on without touching other flags;
		// not-touch-modal lets touches outside the dialog reach the windows behind it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		View.OnClickListener localeButtonClickListener = 
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					SoundEffectManager.play();
					
					// The locale is whatever tag the tapped button holds; the cast fails if that
					// tag is not a String.
					String locale = (String)view.getTag();
					PrefManager.setLocale(context, locale);
			        
			        ((MainActivity)context).refreshLocale();
					
					// Dismissed after the refresh call, so closing the dialog is the last step.
					dismiss();
				}
			};
		
		Button englishButton = (Button)findViewById(R.id.englishButton);
		Button koreanButton = (Button)findViewById(R.id.koreanButton);
		Button spanishButton = (Button)findViewById(R.id.spanishButton);
		Button portugueseButton = (Button)findViewById(R.id.portugueseButton);
		Button russianButton = (Button)findViewById(R.id.russianButton);
		Button chineseButton = (Button)findViewById(R.id.chineseButton);
		Button franchButton = (Button)findViewById(R.id.franchButton);
		Button italianButton = (Button)findViewById(R.id.italianButton);
		Button germanButton = (Button)findViewById(R.id.germanButton);
		Button dutchButton = (Button)findViewById(R.id.dutchButton);
		Button indonesiaButton = (Button)findViewById(R.id.indonesiaButton);
		Button thaiButton = (Button)findViewById(R.id.thaiButton);
		Button japaneseButton = (Button)findViewById(R.id.japaneseButton);
		Button vietnameseButton = (Button)findViewById(R.id.vietnameseButton);
		
		englishButton.setOnClickListener(localeButtonClickListener);
		koreanButton.setOnClickListener(localeButtonClickListener);
		portugueseButton.setOnClickListener(localeButtonClickListener);
		spanishButton.setOnClickListener(localeButtonClickListener);
		russianButton.setOnClickListener(localeButtonClickListener);
		chineseButton.setOnClickListener(localeButtonClickListener);
		franchButton.setOnClickListener(localeButtonClickListener);
		italianButton.setOnClickListener(localeButtonClickListener);
		germanButton.setOnClickListener(localeButtonClickListener);
		dutchButton.setOnClickListener(localeButtonClickListener);
		indonesiaButton.setOnClickListener(localeButtonClickListener);
		thaiButton.setOnClickListener(localeButtonClickListener);
		japaneseButton.setOnClickListener(localeButtonClickListener);
		vietnameseButton.setOnClickListener(localeButtonClickListener);
	}
}

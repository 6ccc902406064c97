/*
 * Covers the option screen opened from Ready and the setup screen opened from the menu: saved
 * options, music switches, language, sign-in, rating, licences and ad removal. It reuses
 * ReadyFragmentTest's helpers, so each click idles one second of looper time and prefs come from
 * the same "music_line_sp" file. Owned billing items and the default locale are process-wide, so
 * tearDown clears the first and resets the second to US.
 */
package net.ixmezo.games.musicflash;

import static net.ixmezo.games.musicflash.ReadyFragmentTest.click;
import static net.ixmezo.games.musicflash.ReadyFragmentTest.openReady;
import static net.ixmezo.games.musicflash.ReadyFragmentTest.pref;
import static net.ixmezo.games.musicflash.ReadyFragmentTest.start;
import static net.ixmezo.games.musicflash.ReadyFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

import net.ixmezo.games.musicflash.fragment.MainFragment;
import net.ixmezo.games.musicflash.service.BGMService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionSetupTest {

	@After
	public void tearDown() {
		IInAppBillingService.Stub.clearOwned();
		Locale.setDefault(Locale.US);
	}

	private static MainActivity openSetup() {
		MainActivity main = start();
		click(main, R.id.setupButton);
		return main;
	}

	private static boolean hasAd(MainActivity main) {
		// The first child of the content view is the activity's root layout. Only its direct
		// children are checked for an AdView.
		ViewGroup layout = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof AdView) return true;
		}
		return false;
	}

	@Test
	public void optionsAreSavedOnStopAndShownOnReady() {
		MainActivity main = openReady();
		click(main, R.id.optionButton);
		// Speed starts at x 4, difficulty at Normal, theme at the first; the arrows stop at the ends.
		for (int id : new int[] { R.id.speedRight, R.id.speedRight, R.id.speedRight, R.id.difficultyRight,
				R.id.difficultyRight, R.id.difficultyRight, R.id.themeLeft, R.id.themeRight, R.id.portraitRadio,
				R.id.albumArtOffRadio, R.id.vibrationOffRadio, R.id.effectHighRadio, R.id.slideOffRadio }) {
			click(main, id);
		}
		// Back leaves the option fragment, which is when the test expects the options to be
		// written.
		click(main.getSupportFragmentManager().findFragmentByTag(OptionFragment.class.getName()).getView()
				.findViewById(R.id.backButton));

		// Three rights from x 4 give 6. Three difficulty rights from Normal stop at Extreme,
		// stored as level 100. Theme left at the first stays there, and one right gives theme 1.
		assertEquals(6, pref().getInt("sp_speed", 0));
		assertEquals(100, pref().getInt("sp_level", 0));
		assertEquals(1, PrefManager.getThemeId());
		assertFalse(PrefManager.isLandscape() || PrefManager.isAlbumArtOn() || PrefManager.isVibOn()
				|| PrefManager.isSlideNoteOn());
		assertTrue(PrefManager.isHighEffect());
		assertEquals("x 6|" + main.getString(R.string.extreme) + "|Full Contrast",
				texts(main, R.id.speedText, R.id.difficultyText, R.id.themeText));
	}

	@Test
	public void switchesSaveAndDriveTheMusic() {
		MainActivity main = openSetup();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Cleared so the next started service can only come from the click below.
		app.clearStartedServices();
		click(main, R.id.bgmOffButton);
		assertEquals(BGMService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertFalse(pref().getBoolean("sp_bgm", true) || PrefManager.isBgmOn());
		// Turning music off stops the service, stores false and starts nothing.
		assertEquals(null, app.getNextStartedService());

		click(main, R.id.bgmOnButton);
		// Turning music on starts the service with START_PLAY set.
		assertTrue(app.getNextStartedService().getBooleanExtra(BGMService.START_PLAY, false));
		assertTrue(pref().getBoolean("sp_bgm", false));

		click(main, R.id.previewOnButton);
		click(main, R.id.sfOffButton);
		assertTrue(pref().getBoolean("sp_preview", false) && PrefManager.isPreviewOn());
		assertFalse(pref().getBoolean("sp_button_sound", true) || PrefManager.isSfOn());
	}

	@Test
	public void languageIsSavedAppliedAndBackToTheMenu() {
		MainActivity main = openSetup();
		click(main, R.id.languageButton);
		Dialog languages = ShadowDialog.getLatestDialog();
		assertTrue(languages instanceof LocaleDialog);
		click(languages.findViewById(R.id.koreanButton));

		assertEquals("ko", pref().getString("sp_locale", null));
		assertEquals("ko", main.getResources().getConfiguration().locale.getLanguage());
		// Picking a language saves it, applies it to the resources, closes the dialog and returns
		// to the menu.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName()).isVisible());
		assertFalse(languages.isShowing());
	}

	@Test
	public void menuShowsTheTextsOfEachLanguagePicked() {
		MainActivity main = start();
		for (int id : new int[] { R.id.koreanButton, R.id.spanishButton, R.id.portugueseButton, R.id.russianButton,
				R.id.chineseButton, R.id.franchButton, R.id.italianButton, R.id.germanButton, R.id.dutchButton,
				R.id.indonesiaButton, R.id.thaiButton, R.id.japaneseButton, R.id.vietnameseButton }) {
			// Each pass goes menu, setup, language, pick, and then the menu must no longer show
			// the English texts.
			click(main, R.id.setupButton);
			click(main, R.id.languageButton);
			click(ShadowDialog.getLatestDialog().findViewById(id));
			assertNotEquals("Play|Chart|Setup", texts(main, R.id.readyButton, R.id.chartButton, R.id.setupButton));
		}
		// The last pick is the Vietnamese button, so the menu ends in those texts.
		assertEquals("Chơi|Xếp hạng|Cài đặt", texts(main, R.id.readyButton, R.id.chartButton, R.id.setupButton));
	}

	@Test
	public void signInAndOutRateAndLicences() {
		MainActivity main = openSetup();
		View signIn = main.findViewById(R.id.signinButton), signOut = main.findViewById(R.id.signoutButton);
		// Before sign-in only the sign-in button is shown. Each click swaps the two buttons'
		// visibility.
		assertEquals(View.GONE, signOut.getVisibility());
		click(main, R.id.signinButton);
		assertTrue(signIn.getVisibility() == View.GONE && signOut.getVisibility() == View.VISIBLE);
		click(main, R.id.signoutButton);
		assertTrue(signIn.getVisibility() == View.VISIBLE && signOut.getVisibility() == View.GONE);

		click(main, R.id.rateButton);
		// Rate opens the store page for the app's package.
		assertEquals("market://details?id=net.ixmezo.games.musicflash",
				shadowOf(main).getNextStartedActivity().getDataString());
		click(main, R.id.licenseButton);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LicenseDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void removeAdsComesBackUnpaidUnlessOwned() {
		MainActivity main = openSetup();
		assertTrue(hasAd(main));
		click(main, R.id.removeAdsButton);
		Dialog donate = ShadowDialog.getLatestDialog();
		assertTrue(donate instanceof DonateDialog);
		click(donate.findViewById(R.id.yesButton));
		// Yes in the donate dialog sends a purchase request with REQ_BILLING as its request code.
		assertEquals(MainActivity.REQ_BILLING, shadowOf(main).getLastIntentSenderRequest().requestCode);
		main.onActivityResult(MainActivity.REQ_BILLING, Activity.RESULT_CANCELED, new android.content.Intent());
		// A cancelled purchase keeps the ad and leaves the button enabled.
		assertTrue(hasAd(main) && !main.isAdFree() && main.findViewById(R.id.removeAdsButton).isEnabled());

		// Once the item is owned, a fresh setup screen has no ad and a disabled button showing
		// after_donate.
		IInAppBillingService.Stub.markOwned("remove_ads");
		main = openSetup();
		assertFalse(hasAd(main));
		Button removeAds = (Button) main.findViewById(R.id.removeAdsButton);
		assertFalse(removeAds.isEnabled());
		assertEquals(main.getString(R.string.after_donate), removeAds.getText().toString());
	}
}

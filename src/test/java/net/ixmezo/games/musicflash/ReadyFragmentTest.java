/*
 * Checks ReadyFragment, the screen between the menu and a game, and holds the static helpers that
 * OptionSetupTest imports. launch gives every MediaPlayer a 1 s duration, runs AsyncTasks inline,
 * sets up MainActivity and idles the looper. click then lets one second of looper time pass. Song
 * fields, ranks and options are written to "music_line_sp" before the screen opens, so the
 * fragment shows them.
 */
package net.ixmezo.games.musicflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import net.ixmezo.games.musicflash.host.GdxHost;
import net.ixmezo.games.musicflash.service.BGMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadyFragmentTest {
	static {
		GdxHost.loadNatives();
	}

	static SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("music_line_sp", 0);
	}

	static MainActivity start() {
		return launch().get();
	}

	/**
	 * Returns the controller rather than the activity so callers can drive its lifecycle.
	 */
	static ActivityController<MainActivity> launch() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// AsyncTasks run on the calling thread, their results are posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** Clicks a view and lets the looper run its transitions and animations. */
	static void click(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	static MainActivity openReady() {
		MainActivity main = start();
		click(main, R.id.readyButton);
		return main;
	}

	/** The texts of the given views, joined by "|". */
	static String texts(Activity activity, int... ids) {
		StringBuilder joined = new StringBuilder();
		for (int id : ids) {
			// The separator goes only between texts, never before the first.
			joined.append(joined.length() == 0 ? "" : "|").append(((TextView) activity.findViewById(id)).getText());
		}
		return joined.toString();
	}

	/**
	 * Song 5 gets an easy rank of S, a hard rank of SS and a high score of 12345. Its normal and
	 * extreme ranks are left unset.
	 */
	private static void storeSong() {
		pref().edit().putInt("sp_song_id", 5).putString("sp_song_title", "Tide").putString("sp_song_artist", "Moon")
				.putLong("sp_song_duration", 185000).putString("sp_song_data", "/sdcard/Music/tide.flac")
				.putInt("sp_song_easy_rank_5", Rank.S.getValue()).putInt("sp_song_hard_rank_5", Rank.SS.getValue())
				.putLong("sp_song_highscore_5", 12345).commit();
	}

	@Test
	public void storedSongShowsRanksScoreAndOptions() {
		storeSong();
		pref().edit().putInt("sp_level", 150).putInt("sp_speed", 2).putInt("sp_theme", 1)
				.putBoolean("sp_slide_note", false).commit();
		MainActivity main = openReady();

		// 185000 ms is 185 s, shown as 3:05. The .flac data path shows as FLAC. Unset ranks show
		// "-", and 12345 is shown as 12,345.
		assertEquals("Tide|Moon|3:05|FLAC|S|-|SS|-|12,345", texts(main, R.id.songTitleText, R.id.songArtistText,
				R.id.durationText, R.id.songFormatText, R.id.easyRank, R.id.normalRank, R.id.hardRank,
				R.id.extremeRank, R.id.songHighScore));
		// Level 150 shows as Hard, speed 2 as "x 2", and theme 1 as Full Contrast.
		assertEquals(main.getString(R.string.hard) + "|x 2|Full Contrast",
				texts(main, R.id.difficultyText, R.id.speedText, R.id.themeText));
		// Slide notes, stored off, are drawn in dark gray. Vibration, not set here, is drawn in
		// staticWhite.
		assertEquals(main.getResources().getColor(R.color.darkGray),
				((TextView) main.findViewById(R.id.slideNoteText)).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.staticWhite),
				((TextView) main.findViewById(R.id.vibrationText)).getCurrentTextColor());
	}

	@Test
	public void playWithoutSongShowsTheGuide() {
		MainActivity main = openReady();
		assertEquals(main.getString(R.string.select_guide), texts(main, R.id.songTitleText));

		click(main, R.id.playButton);
		assertEquals(main.getString(R.string.select_guide), ShadowToast.getTextOfLatestToast());
		// With no stored song, play only shows the guide toast and starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void playStartsTheGameWithTheSongAndStopsTheMusic() {
		storeSong();
		MainActivity main = openReady();
		click(main, R.id.playButton);

		ShadowActivity.IntentForResult game = shadowOf(main).getNextStartedActivityForResult();
		// The game is started for a result with REQ_GAME and carries the song under song_budle.
		// The music service is stopped at the same time.
		assertEquals(MainActivity.REQ_GAME, game.requestCode);
		assertEquals(GameActivity.class.getName(), game.intent.getComponent().getClassName());
		assertEquals("Tide", ((Song) game.intent.getSerializableExtra("song_budle")).title);
		assertEquals(BGMService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void ratePromptAfterSevenSongsOpensTheStore() {
		// A count of seven played songs makes the rate dialog appear when Ready opens.
		pref().edit().putInt("sp_played_song_count", 7).commit();
		MainActivity main = openReady();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate instanceof RateDialog && rate.isShowing());

		rate.findViewById(R.id.rateNowButton).performClick();
		assertEquals("market://details?id=net.ixmezo.games.musicflash",
				shadowOf(main).getNextStartedActivity().getDataString());
		// Rate now opens the store and records that the app was rated.
		assertTrue(pref().getBoolean("sp_is_rated", false));
	}
}

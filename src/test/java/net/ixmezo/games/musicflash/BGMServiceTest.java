/*
 * Robolectric tests of BGMService. Each test starts the service with an intent, idles the main
 * looper until the player is prepared, and then checks what it broadcast or how its player ended.
 * Helpers from ReadyFragmentTest and SelectMusicTest drive the Ready screen to get the intent the
 * UI really sends.
 */
package net.ixmezo.games.musicflash;

import static net.ixmezo.games.musicflash.ReadyFragmentTest.click;
import static net.ixmezo.games.musicflash.ReadyFragmentTest.openReady;
import static net.ixmezo.games.musicflash.ReadyFragmentTest.pref;
import static net.ixmezo.games.musicflash.SelectMusicTest.page;
import static net.ixmezo.games.musicflash.SelectMusicTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.ixmezo.games.musicflash.host.MediaStoreProvider;
import net.ixmezo.games.musicflash.model.BGM;
import net.ixmezo.games.musicflash.service.BGMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BGMServiceTest {

	/** Runs the service with the intent until its track is prepared; the title it broadcast. */
	private static String play(Intent intent) {
		// Gives every data source a 60000 ms length and no preparation delay, so the player
		// prepares as soon as the looper idles.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Counting broadcasts first makes get(before) the first one sent by this run, not by an
		// earlier call.
		int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		ServiceController<BGMService> service = Robolectric.buildService(BGMService.class, intent).create()
				.startCommand(0, 1);
		// Runs the main looper's pending tasks, the preparation included, before the broadcast
		// list is read.
		ShadowLooper.idleMainLooper();
		Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(before);
		service.destroy();
		assertEquals(MainActivity.REFRESH_BGM, refresh.getAction());
		return refresh.getStringExtra("title");
	}

	@Test
	public void startPlayPicksARandomTrackNeverTwiceRunning() {
		List<String> random = Arrays.asList("Alone", "Faded", "New Life", "Happy Digital Anthem", "Big Room",
				"Beautiful Moments");
		String last = null;
		// Ten runs in a row check that each pick is one of the six listed titles and differs from
		// the pick just before it.
		for (int i = 0; i < 10; i++) {
			String title = play(new Intent().putExtra(BGMService.START_PLAY, true));
			assertTrue(title, random.contains(title));
			assertNotEquals(last, title);
			last = title;
		}
	}

	@Test
	public void previewPlaysThePickedSampleOrFile() {
		pref().edit().putBoolean("sp_preview", true).commit();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		MainActivity main = openReady();
		click(main, R.id.selectButton);
		pick(page(main, R.id.sampleRadio, 0).findViewById(R.id.songListView), 3);
		Intent started;
		// Skips services the activity started earlier, stopping at the first intent that carries
		// START_SELECTED_PLAY.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!started.hasExtra(BGMService.START_SELECTED_PLAY));
		assertEquals("Rock Star", play(started));

		// A positive id with a file path takes the device-file branch rather than a bundled
		// sample.
		Intent file = new Intent().putExtra(BGMService.START_SELECTED_PLAY, true)
				.putExtra("selectedBgm", new BGM(21, "/sdcard/Music/tide.mp3", "Tide"));
		assertEquals("Tide", play(file));
	}

	@Test
	public void pickedTrackEndsWithoutHoldingTheAppAndItsPlayerIsReleased() {
		pref().edit().putBoolean("sp_bgm", false).commit();
		PrefManager.init(RuntimeEnvironment.getApplication());
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ServiceController<BGMService> service = Robolectric.buildService(BGMService.class, new Intent()
				.putExtra(BGMService.START_SELECTED_PLAY, true).putExtra("selectedBgm", new BGM(-3, null, "Rock Star")))
				.create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		MediaPlayer player = ReflectionHelpers.getField(service.get(), "mediaPlayer");
		// The completion listener must return within a second, so it does not hold the main
		// thread.
		long start = System.nanoTime();
		shadowOf(player).invokeCompletionListener();
		assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(1));
		// Advances the looper two seconds so any delayed release has run before the player state
		// is checked.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		service.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}

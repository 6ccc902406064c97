/*
 * Checks MainActivity's menu: fragment navigation, background frames, the background-music title
 * broadcast, the dialog shown after a game, and the quit dialog. start gives every MediaPlayer a
 * 10 s duration, sets up the activity and idles the looper so start-up posts are done before any
 * assert. Fragments are looked up by a tag equal to their class name.
 */
package net.ixmezo.games.musicflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.util.concurrent.TimeUnit;

import net.ixmezo.games.musicflash.custom.LoadingDialog;
import net.ixmezo.games.musicflash.fragment.MainFragment;
import net.ixmezo.games.musicflash.host.GdxHost;
import net.ixmezo.games.musicflash.host.StubGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static {
		// Natives are loaded once, when the class is first loaded, before any test builds an
		// activity.
		GdxHost.loadNatives();
	}

	private MainActivity start() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	private static Fragment shown(MainActivity main, Class<?> type) {
		return main.getSupportFragmentManager().findFragmentByTag(type.getName());
	}

	@Test
	public void menuOpensReadyAndSetup() {
		MainActivity main = start();
		assertTrue(shown(main, MainFragment.class).isVisible());

		main.findViewById(R.id.readyButton).performClick();
		// One second of looper time lets the fragment transition finish before visibility is
		// checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(shown(main, ReadyFragment.class).isVisible());

		// Back returns to the menu, where the setup button lives.
		main.onBackPressed();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		main.findViewById(R.id.setupButton).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(shown(main, SetupFragment.class).isVisible());
	}

	@Test
	public void backgroundDrawsFrames() {
		start();
		AndroidGraphics graphics = GdxHost.startRenderer(720, 1280);
		GdxHost.drawFrames(graphics, 1);
		long drawn = StubGL.gl20Calls.get();
		long frame = graphics.getFrameId();
		// Five more frames must raise the frame id by exactly five, and the GL call count must
		// grow past the count after the first frame.
		GdxHost.drawFrames(graphics, 5);
		assertEquals(frame + 5, graphics.getFrameId());
		assertTrue("each frame draws", StubGL.gl20Calls.get() > drawn);
	}

	@Test
	public void bgmBroadcastShowsItsTitle() {
		MainActivity main = start();
		// The title arrives as the "title" extra of a REFRESH_BGM broadcast.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MainActivity.REFRESH_BGM).putExtra("title", "New Life"));
		ShadowLooper.idleMainLooper();
		assertEquals("New Life", ((TextView) main.findViewById(R.id.bgmInfoText)).getText().toString());
	}

	@Test
	public void gameResultShowsInterstitialAndResetsNotes() {
		MainActivity main = start();
		// One perfect note is recorded so that the reset below can be seen.
		NoteManager.add(TouchResult.PERFECT, 0);
		main.onActivityResult(MainActivity.REQ_GAME, Activity.RESULT_OK, null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		// The notes are reset inside onActivityResult itself, before the looper runs.
		assertEquals(0, NoteManager.getPerfectCount());
		ShadowLooper.idleMainLooper();
		assertFalse("the interstitial's answer closes the loading", loading.isShowing());
	}

	@Test
	public void backOnMenuAsksToQuit() {
		MainActivity main = start();
		main.onBackPressed();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit instanceof QuitDialog && quit.isShowing());
		quit.findViewById(R.id.yesButton).performClick();
		// Yes in the quit dialog finishes the activity.
		assertTrue(main.isFinishing());
	}
}

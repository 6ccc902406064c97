/*
 * Drives GameActivity through whole games: loading a bundled sample, note judging, pause and
 * continue, retry, the preload cache, bad local files and the delay-adjust run. start builds the
 * activity and takes its private gdxGame field. It also starts a thread that creates a renderer
 * and draws a frame roughly every 8 ms until stopGl is set, so the game advances off the main
 * thread. waitFor polls a condition for up to 20 s and idles the main looper between polls, so UI
 * work posted from the render thread gets done. Any running render thread is joined by tearDown or
 * by the next start.
 */
package net.ixmezo.games.musicflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import net.ixmezo.games.musicflash.host.GdxHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * GameActivity started as ReadyFragment starts it, the test standing in for the phone's GL
 * thread with a render thread of its own. The bundled samples are 9 s tracks with a beat every
 * 441 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private Context context;
	private GameActivity activity;
	private GameMain game;
	private Thread glThread;
	/**
	 * Volatile because the test thread writes it while the render loop reads it.
	 */
	private volatile boolean stopGl;

	@Before
	public void setUp() {
		GdxHost.loadNatives();
		// Every MediaPlayer reports a 9000 ms duration, matching the 9 s samples.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(9000, 0));
		context = RuntimeEnvironment.getApplication();
		PrefManager.init(context);
	}

	@After
	public void tearDown() throws Exception {
		stopGl();
	}

	private void stopGl() throws InterruptedException {
		// The flag is set before the join, because the loop exits only once it sees the flag.
		// Clearing glThread lets a later call skip the join.
		stopGl = true;
		if (glThread != null) glThread.join();
		glThread = null;
	}

	private static Song sample(int id) {
		Song song = new Song();
		song.id = id;
		song.title = "Sample " + id;
		song.artist = "";
		return song;
	}

	private static Intent intent(Song song) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		intent.putExtra("song_budle", song);
		return intent;
	}

	/** Starts the activity and a render thread that creates the game and draws its frames. */
	private void start(Intent intent) throws InterruptedException {
		// The previous render thread is stopped first, so only one thread ever draws.
		stopGl();
		activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		game = ReflectionHelpers.getField(activity, "gdxGame");
		// stopGl() just set the flag to true, so it must be reset or the new loop would exit at
		// once.
		stopGl = false;
		glThread = new Thread(() -> {
			AndroidGraphics graphics = GdxHost.startRenderer(720, 1280);
			while (!stopGl) {
				GdxHost.drawFrames(graphics, 1);
				// The 8 ms pause paces the loop at roughly one frame per 8 ms plus drawing time.
				sleep(8);
			}
		}, "test-gl");
		glThread.start();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Runnable and BooleanSupplier bodies cannot throw the checked exception, so it is
			// wrapped.
			throw new RuntimeException(e);
		}
	}

	private void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while (!condition.getAsBoolean()) {
			// Fails the test once 20 s pass without the condition holding.
			assertTrue("timed out", System.nanoTime() < end);
			ShadowLooper.idleMainLooper();
			sleep(2);
		}
		// A last idle runs whatever the frame that met the condition posted, before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	/** Loads the song, runs the intro on the looper's clock and waits for play to start. */
	private void startPlay(Intent intent) throws InterruptedException {
		start(intent);
		waitFor(() -> game.loaded);
		// Moves the looper's clock 6 s forward so the intro's posted steps run, then waits for the
		// game to record its start time.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		waitFor(() -> game.getStartTime() != 0);
	}

	/** A touch on the stage point (x, y), handled at the next frame. */
	private void tap(float x, float y) {
		// The view takes screen pixels, so the stage point is converted first.
		Vector2 screen = game.stage.stageToScreenCoordinates(new Vector2(x, y));
		View view = ReflectionHelpers.getField(activity, "gameView");
		long now = SystemClock.uptimeMillis();
		// A down and an up with the same time stamp make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screen.x, screen.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, screen.x, screen.y, 0));
	}

	private void tapLane(int lane) {
		// Taps the centre of one of four lanes, a sixth of the view height up. For lane 2, x is
		// 2.5 * WIDTH / 4.
		tap((lane + 0.5f) * GameManager.WIDTH / 4f, GameManager.VIEW_HEIGHT / 6f);
	}

	private void tapActor(Class<? extends Actor> type) {
		for (Actor actor : game.stage.getActors()) {
			if (type.isInstance(actor)) {
				// Taps the centre of the first actor of that type found on the stage.
				tap(actor.getX() + actor.getWidth() / 2, actor.getY() + actor.getHeight() / 2);
				return;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private void pauseByBack() {
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		// Back during play must open the pause dialog. This is checked here so the later clicks
		// have a dialog to act on.
		assertTrue(((PauseDialog) ReflectionHelpers.getField(activity, "pauseDialog")).isShowing());
	}

	private void clickPause(int id) {
		PauseDialog dialog = ReflectionHelpers.getField(activity, "pauseDialog");
		dialog.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void samplePlayedOnTimeScoresAndShowsResult() throws Exception {
		startPlay(intent(sample(-4)));
		Set<Note> touched = new HashSet<Note>();
		while (!GameManager.isEnd) {
			long songTime = game.getSongTime();
			for (Note note : game.notes) {
				// Each note is tapped once, 10 ms before its time plus the note delay. For
				// example, a note at 882 ms with a 100 ms delay is tapped once song time reaches
				// 972.
				if (!touched.contains(note) && songTime >= note.time + NoteManager.noteDelayTime - 10) {
					touched.add(note);
					tapLane(note.lane);
				}
			}
			ShadowLooper.idleMainLooper();
			sleep(2);
		}
		SharedPreferences pref = context.getSharedPreferences("music_line_sp", 0);
		// Results are saved after the game ends, so the test waits for the play-count key before
		// reading the scores.
		waitFor(() -> pref.contains("sp_song_playtimes_-4"));

		long score = NoteManager.getFinalScore();
		assertTrue(score > 0);
		assertTrue(NoteManager.getPerfectCount() > 0);
		assertEquals(1, pref.getInt("sp_song_playtimes_-4", 0));
		assertEquals(score, pref.getLong("sp_song_highscore_-4", 0));
		assertNotEquals(0, pref.getInt("sp_song_normal_rank_-4", 0));

		// The result's share button: the main thread waits for the render thread's screenshot.
		File screenshot = new File(PrefManager.getTempPath() + "/screenshot.png");
		// The old file is deleted so that exists() can only succeed on the new screenshot.
		screenshot.delete();
		tapActor(ShareButton.class);
		waitFor(() -> screenshot.exists());
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void touchOffTimeIsJudgedLowerAndUnhitNoteIsMiss() throws Exception {
		startPlay(intent(sample(-4)));
		Note late = game.notes.get(2);
		Note unhit = game.notes.get(3);
		// The tap comes 120 ms after the note's time, so the judgement may only be GOOD or BAD.
		waitFor(() -> game.getSongTime() >= late.time + 120);
		tapLane(late.lane);
		waitFor(() -> late.result != TouchResult.NONE);
		assertTrue(late.result == TouchResult.GOOD || late.result == TouchResult.BAD);
		waitFor(() -> unhit.result != TouchResult.NONE);
		assertEquals(TouchResult.MISS, unhit.result);
		// The missed note that follows leaves the combo at zero.
		assertEquals(0, NoteManager.getComboCount());
	}

	@Test
	public void pauseThenContinueKeepsSongTime() throws Exception {
		startPlay(intent(sample(-4)));
		waitFor(() -> game.getSongTime() > 300);
		pauseByBack();
		long paused = game.getSongTime();
		sleep(500);
		// Song time must not move during the 500 ms the game is paused.
		assertEquals(paused, game.getSongTime());
		long before = System.nanoTime();
		clickPause(R.id.continueButton);
		long played = game.getSongTime() - paused;
		// The time gained after continuing may not exceed the wall time since the click plus 2 ms,
		// so the paused span is not counted.
		assertTrue(played <= (System.nanoTime() - before) / 1000000 + 2);
	}

	@Test
	public void retryStartsSongAgainWithoutIntro() throws Exception {
		startPlay(intent(sample(-4)));
		waitFor(() -> game.getSongTime() > 1500);
		pauseByBack();
		clickPause(R.id.retryButton);
		assertTrue(activity.isFinishing());
		Intent retry = shadowOf(activity).getNextStartedActivity();
		// Retry finishes this activity and starts another with the retry_budle extra set.
		assertTrue(retry.getBooleanExtra("retry_budle", false));

		start(retry);
		assertEquals(activity.getString(R.string.restarting),
			((TextView) ReflectionHelpers.getField(activity, "progressInfo")).getText().toString());
		waitFor(() -> game.getStartTime() != 0);
		// Play starts again near the beginning, under a second into the song.
		assertTrue(game.getSongTime() < 1000);
	}

	@Test
	public void secondPlayReadsPreloadFile() throws Exception {
		start(intent(sample(-2)));
		waitFor(() -> game.loaded);
		// The first load leaves the analysis at the temp path under preload, named by song id.
		File preload = new File(PrefManager.getTempPath() + "/preload/-2.dat");
		assertTrue(preload.exists());
		// The cache is overwritten with two note candidates, at 1000 and 2000 ms. The second load
		// must build its notes from this file.
		PreloadData data = new PreloadData();
		data.sampleRate = 1000;
		data.channels = 1;
		data.sampleSize = 5000;
		data.noteCandidateArray = new ArrayList<NoteCandidate>();
		data.noteCandidateArray.add(new NoteCandidate(1000, 1f));
		data.noteCandidateArray.add(new NoteCandidate(2000, 1f));
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(preload));
		out.writeObject(data);
		out.close();

		start(intent(sample(-2)));
		waitFor(() -> game.loaded);
		assertEquals(2, game.notes.size());
		assertEquals(2000, game.notes.get(1).time);
		// The two notes take ids 1 and 2, so the next id handed out is 3.
		assertEquals(3, NoteManager.getNextId());
	}

	@Test
	public void localFileThatIsNotMp3AudioGivesBadFileMessage() throws Exception {
		// Plain text saved under an .mp3 name.
		File text = new File(context.getCacheDir(), "notes.mp3");
		FileWriter writer = new FileWriter(text);
		for (int i = 0; i < 100; i++) writer.write("This is a text file, not audio.\n");
		writer.close();
		// JLayer finds frames in both: one in the WAV's beep, a short song with no onset in the
		// image's pale yellow pixels (bytes FF F2 90).
		File wav = new File(context.getCacheDir(), "beep.wav");
		Files.copy(context.getAssets().open("sound/beep29.wav"), wav.toPath());
		File image = new File(context.getCacheDir(), "cover-art.mp3");
		BufferedImage pixels = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 32 * 32; i++) pixels.setRGB(i % 32, i / 32, 0x90F2FF);
		ImageIO.write(pixels, "bmp", image);

		SharedPreferences pref = context.getSharedPreferences("music_line_sp", 0);
		File[] files = { text, wav, image };
		for (int id = 0; id < files.length; id++) {
			// The songs get ids 7, 8 and 9, and data points at each bad file in turn.
			Song song = sample(id + 7);
			song.data = files[id].getPath();
			start(intent(song));
			waitFor(() -> activity.isFinishing());
			assertEquals(activity.getString(R.string.bad_file), ShadowToast.getTextOfLatestToast());
			// Each file must end the activity with the bad_file toast and never count as a play.
			assertFalse(pref.contains("sp_song_playtimes_" + song.id));
		}
	}

	@Test
	public void requestQueuedWhenTheGameIsDestroyedIsDropped() {
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent(sample(-4))).setup();
		// showPause runs and the activity is destroyed before the looper is idled. The test passes
		// as long as running what was posted does not throw.
		game.get().showPause();
		game.destroy();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void adjustRunSavesDelayForNextGame() throws Exception {
		SharedPreferences pref = context.getSharedPreferences("music_line_sp", 0);
		pref.edit().putLong("sp_note_delay_time", 100).commit();
		Song song = new Song();
		song.id = -99;
		Intent intent = intent(song);
		// With screen_budle false and id -99, the activity opens the screen with the Delay buttons
		// instead of a game.
		intent.putExtra("screen_budle", false);

		start(intent);
		waitFor(() -> game.loaded);
		tapActor(DelayPlusButton.class);
		tapActor(DelayPlusButton.class);
		tapActor(DelayMinusButton.class);
		// Two pluses and one minus take the delay from 100 to 150, so each step is 50 ms.
		waitFor(() -> NoteManager.noteDelayTime == 150);
		tapActor(DelaySaveButton.class);
		waitFor(() -> activity.isFinishing());
		assertEquals(150, pref.getLong("sp_note_delay_time", 0));

		start(intent(sample(-4)));
		// The next game starts with the saved delay.
		assertEquals(150, NoteManager.noteDelayTime);
	}
}

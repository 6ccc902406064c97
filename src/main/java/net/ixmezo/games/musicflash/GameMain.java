/*
 * Runs one play of a song on two threads. create builds the resources and input, then starts a
 * loading thread. That thread reads or analyses the song, builds notes, duration and the
 * NoteManager totals, then sets the volatile loaded flag. The render thread only reads that data
 * after seeing loaded. Each frame, render starts the music once loaded and the intro has ended,
 * turns overdue notes into misses, and draws. Touches arrive through the input callbacks and judge
 * notes against the same song clock. The pause state and clock are guarded by this object's
 * monitor. The constructor resets the NoteManager and GameManager statics that score, judging and
 * drawing read.
 */
package net.ixmezo.games.musicflash;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.EnumMap;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import net.ixmezo.games.musicflash.service.BGMService;

/**
 * The game GameActivity hosts. A loading thread decodes the song (JLayer), finds its onsets and
 * keeps them in a PreloadData file, then builds the notes; once loaded and past the intro the
 * music starts and the notes fall for gameSpeed ms to the hit line, where touches are judged.
 * The ADJUST run loops a bundled track with the delay buttons instead of a result.
 */
public class GameMain extends ApplicationAdapter {

	/**
	 * SAMPLE plays a bundled track, LOCAL a file on the device, ADJUST the delay calibration loop.
	 */
	public enum PlayType { SAMPLE, LOCAL, ADJUST }

	// The adjust run plays bundled track 4, a steady beat, at the easy interval and mid speed.
	private static final int ADJUST_BGM_ID = 4;
	/**
	 * The minimum gap between notes in ms, and the time in ms a note takes to fall from the top to
	 * the hit line.
	 */
	private static final int ADJUST_INTERVAL = 300;
	private static final int ADJUST_SPEED = 1600;

	private static final int LANES = 4;
	/**
	 * Drawn height of a note in stage units.
	 */
	private static final float NOTE_HEIGHT = 40f;
	// Samples summed into one energy value for the onset analysis.
	private static final int HOP = 1024;

	// Background, lane and text colours of themes 0 (dark), 1 (light) and 2 (blue).
	private static final Color[] BACK_COLORS = {
		new Color(0.06f, 0.06f, 0.1f, 1f), new Color(0.93f, 0.93f, 0.9f, 1f), new Color(0.1f, 0.2f, 0.42f, 1f)
	};
	/**
	 * These arrays are indexed by themeId, so it must be 0, 1 or 2.
	 */
	private static final Color[] LANE_COLORS = {
		new Color(0.3f, 0.3f, 0.4f, 1f), new Color(0.7f, 0.7f, 0.7f, 1f), new Color(0.4f, 0.55f, 0.8f, 1f)
	};
	private static final Color[] TEXT_COLORS = { Color.WHITE, Color.BLACK, Color.WHITE };

	private final PlayType playType;
	private final Song song;
	private final int songId;
	private final int themeId;
	private final int levelInterval;
	private final int gameSpeed;
	private final boolean isAlbumArt;
	private final boolean isSlideNote;
	private final long highScore;
	private final boolean isHighEffect;
	private final boolean isRetry;

	// Built by the loading thread and read by the render thread once loaded is set.
	ArrayList<Note> notes = new ArrayList<Note>();
	/**
	 * Written by the loading thread after notes and duration are complete. Its volatile write
	 * makes that data visible to the render thread once it reads true.
	 */
	volatile boolean loaded = false;
	/**
	 * Song length in ms, derived from the sample count in load.
	 */
	private long duration;
	/**
	 * Set by clear; it stops the loading thread and render from starting or calling back into the
	 * activity.
	 */
	private volatile boolean cleared = false;

	// Clock times (ms): when play started (0 before), when the pause began (0 when not paused),
	// and the paused time left out of the song time.
	private volatile long startTime = 0;
	private volatile long pauseTime = 0;
	private volatile long pausedTotal = 0;
	/**
	 * Set from another thread by takeScreenshot and cleared by the render thread when it saves the
	 * image.
	 */
	private volatile boolean isScreenshotRequested = false;

	Stage stage;
	private SpriteBatch batch;
	private FreeTypeFontGenerator generator;
	private BitmapFont font;
	private BitmapFont bigFont;
	private Texture pixel, noteTexture, slideTexture, lineTexture, hitTexture, failTexture, albumTexture;
	/**
	 * The sprite and animator maps share the same EffectType keys; addEffect always fills both.
	 */
	private EnumMap<EffectType, Sprite> effectSprites = new EnumMap<EffectType, Sprite>(EffectType.class);
	private EnumMap<EffectType, SpriteAlphaAnimator> effects = new EnumMap<EffectType, SpriteAlphaAnimator>(EffectType.class);
	private Sound touchSound;
	private volatile Music music;
	/**
	 * The last judgement is shown for 500 ms of song time from lastResultTime.
	 */
	private TouchResult lastResult = TouchResult.NONE;
	private long lastResultTime;
	/**
	 * The last lane each pointer touched, indexed by pointer id, so only pointers 0 to 19 fit.
	 */
	private final int[] pointerLanes = new int[20];
	private final Vector2 touchPoint = new Vector2();

	public GameMain(long noteDelayTime) {
		// song is null here; isAlbumArt is false and the ADJUST checks keep every use of song from
		// running.
		this(PlayType.ADJUST, null, 0, ADJUST_INTERVAL, ADJUST_SPEED, false, false, 0L, noteDelayTime, false, false);
	}

	public GameMain(PlayType playType, Song song, int themeId, int levelInterval, int gameSpeed,
			boolean isAlbumArt, boolean isSlideNote, long highScore, long noteDelayTime,
			boolean isHighEffect, boolean isRetry) {
		this.playType = playType;
		this.song = song;
		this.themeId = themeId;
		this.levelInterval = levelInterval;
		this.gameSpeed = gameSpeed;
		this.isAlbumArt = isAlbumArt;
		this.isSlideNote = isSlideNote;
		this.highScore = highScore;
		this.isHighEffect = isHighEffect;
		this.isRetry = isRetry;

		// ADJUST uses -4, so its cache file is -4.dat and songFile looks up bundled entry 4.
		songId = playType == PlayType.ADJUST ? -ADJUST_BGM_ID : song.id;

		// The scoring and end flags are static, so each game clears what the previous one left.
		NoteManager.reset();
		NoteManager.noteDelayTime = noteDelayTime;
		GameManager.isIntroEnd = false;
		GameManager.isEnd = false;
	}

	public PlayType getPlayType() {
		return playType;
	}

	/**
	 * 0 until play starts, then the clock time it started.
	 */
	public synchronized long getStartTime() {
		return startTime;
	}

	/**
	 * Song time in ms: the clock since play started, the paused time left out.
	 */
	synchronized long getSongTime() {
		if (startTime == 0) return 0;
		// While paused the time stays frozen at pauseTime. For example, start 10000, now 25000 and
		// 3000 ms paused in total give 12000.
		return (pauseTime != 0 ? pauseTime : System.currentTimeMillis()) - startTime - pausedTotal;
	}

	public synchronized void performPause() {
		// A second pause is ignored, so the first pause's start time stays.
		if (pauseTime != 0) return;
		pauseTime = System.currentTimeMillis();
		if (music != null) music.pause();
	}

	public synchronized void performResume() {
		if (pauseTime == 0) return;
		// A pause before play starts adds nothing, because startTime is set fresh when the music
		// begins.
		if (startTime != 0) pausedTotal += System.currentTimeMillis() - pauseTime;
		pauseTime = 0;
		// After the game has ended, resuming does not restart the music.
		if (music != null && !GameManager.isEnd) music.play();
	}

	/**
	 * Called as the activity goes: stops the music and the loading thread's requests.
	 */
	public void clear() {
		cleared = true;
		// music is null if play never started.
		if (music != null) music.stop();
	}

	/**
	 * The screenshot is written at the render thread's next frame.
	 */
	public void takeScreenshot() {
		isScreenshotRequested = true;
	}

	/**
	 * The song's audio: the local file, or the bundled sample BGMService's table names under the
	 * negated id.
	 */
	private FileHandle songFile() {
		if (playType == PlayType.LOCAL) return Gdx.files.absolute(song.data);
		return Gdx.files.internal("sample/" + BGMService.getBgmMap().get(-songId).getFileName());
	}

	private IActivityRequestHandler handler() {
		// Returns null after clear, so callbacks from the loading thread stop once the activity
		// has gone.
		return cleared ? null : GameManager.myRequestHandler;
	}

	@Override
	public void create() {
		// The stage works in a fixed virtual size stretched to the screen; all drawing below uses
		// these units.
		stage = new Stage(new StretchViewport(GameManager.WIDTH, GameManager.VIEW_HEIGHT));
		batch = new SpriteBatch();
		generator = new FreeTypeFontGenerator(Gdx.files.internal("font/TitilliumWeb-Regular.ttf"));
		font = makeFont(34);
		bigFont = makeFont(72);
		pixel = new Texture(Gdx.files.internal("game/pixel.png"));
		noteTexture = new Texture(Gdx.files.internal("game/note.png"));
		slideTexture = new Texture(Gdx.files.internal("game/slide.png"));
		lineTexture = new Texture(Gdx.files.internal("game/line.png"));
		hitTexture = new Texture(Gdx.files.internal("game/hit.png"));
		failTexture = new Texture(Gdx.files.internal("game/fail.png"));
		touchSound = Gdx.audio.newSound(Gdx.files.internal("sound/beep29.wav"));

		float laneWidth = GameManager.WIDTH / (float) LANES;
		// TOUCH is a full-height column one lane wide, tinted with the theme's lane colour.
		addEffect(EffectType.TOUCH, pixel, laneWidth, GameManager.VIEW_HEIGHT, LANE_COLORS[themeId]);
		addEffect(EffectType.HIT, hitTexture, laneWidth, laneWidth, Color.WHITE);
		addEffect(EffectType.PERFECT, hitTexture, laneWidth * 2, laneWidth * 2, Color.GOLD);
		addEffect(EffectType.FAIL, failTexture, laneWidth, laneWidth, Color.WHITE);

		// Album art is loaded only when asked for and the file is really present.
		if (isAlbumArt && song.album != null && song.album.path != null && new File(song.album.path).exists()) {
			albumTexture = new Texture(Gdx.files.absolute(song.album.path));
		}

		if (playType == PlayType.ADJUST) {
			stage.addActor(new DelayMinusButton(touchSound, generator));
			stage.addActor(new DelayPlusButton(touchSound, generator));
			stage.addActor(new DelaySaveButton(touchSound, generator));
		}

		// The stage sees a touch first, so its buttons can take it; the adapter then treats each
		// press and drag as play input and consumes it.
		Gdx.input.setInputProcessor(new InputMultiplexer(stage, new InputAdapter() {
			@Override
			public boolean touchDown(int screenX, int screenY, int pointer, int button) {
				touch(screenX, screenY, pointer, false);
				return true;
			}

			@Override
			public boolean touchDragged(int screenX, int screenY, int pointer) {
				touch(screenX, screenY, pointer, true);
				return true;
			}
		}));

		// Decoding can take long, so it runs off the render thread, which keeps drawing meanwhile.
		new Thread(new Runnable() {
			@Override
			public void run() {
				load();
			}
		}).start();
	}

	private BitmapFont makeFont(int size) {
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = size;
		return generator.generateFont(parameter);
	}

	private void addEffect(EffectType type, Texture texture, float width, float height, Color color) {
		Sprite sprite = new Sprite(texture);
		sprite.setSize(width, height);
		sprite.setColor(color);
		effectSprites.put(type, sprite);
		effects.put(type, new SpriteAlphaAnimator());
	}

	private void effect(EffectType type, long time, float centerX, float centerY) {
		Sprite sprite = effectSprites.get(type);
		// The sprite is placed so that its centre lands on the given point.
		effects.get(type).add(time, 1f, 0f, centerX - sprite.getWidth() / 2, centerY - sprite.getHeight() / 2);
	}

	/**
	 * Runs on the loading thread: the song's PreloadData from its file, or from decoding, then
	 * the notes.
	 */
	private void load() {
		// The handler is fetched again before each callback, since clear may run at any point
		// while loading.
		IActivityRequestHandler handler = handler();
		// A retry skips the loading-step messages.
		if (handler != null && !isRetry) handler.loadingStep1();

		// The cache is keyed by songId, so each song is decoded and analysed only once.
		File preloadFile = new File(PrefManager.getTempPath() + "/preload/" + songId + ".dat");
		PreloadData data = readPreload(preloadFile);
		if (data == null) {
			data = analyze();
			// When analysis fails, loaded stays false, so the music never starts and the bad-file
			// message is the result.
			if (data == null) {
				handler = handler();
				if (handler != null) handler.showBadFileMessage();
				return;
			}
			writePreload(preloadFile, data);
		}
		if (cleared) return;

		handler = handler();
		if (handler != null && !isRetry) handler.loadingStep2();

		// Example: 1,323,000 samples at 44100 Hz give 30000 ms, and totalMinute becomes 0.5.
		duration = data.sampleSize * 1000L / data.sampleRate;
		NoteManager.totalMinute = duration / 60000f;
		buildNotes(data.noteCandidateArray);
		loaded = true;

		handler = handler();
		if (handler != null) handler.hideLoading();
	}

	private static PreloadData readPreload(File file) {
		if (!file.exists()) return null;
		// Any read or cast failure returns null, so a damaged cache file is simply analysed again.
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return (PreloadData) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void writePreload(File file, PreloadData data) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A failed write is only printed; the next play analyses the song again.
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the song with JLayer, summing the energy of every HOP samples, and finds the
	 * onsets. Returns null for a local file that is not MP3, or when no note can be found.
	 */
	private PreloadData analyze() {
		// A local file is accepted only by its extension; a non-MP3 extension fails before
		// anything is read.
		if (playType == PlayType.LOCAL && !AudioFormat.getFileNameExtension(song.data).equalsIgnoreCase("mp3")) return null;
		InputStream in = null;
		try {
			in = new BufferedInputStream(songFile().read(), 8192);
			Bitstream bitstream = new Bitstream(in);
			Decoder decoder = new Decoder();
			PreloadData data = new PreloadData();
			data.samplePosition = -1;
			FloatArray energies = new FloatArray();
			float energy = 0f;
			int count = 0;
			Header header;
			while ((header = bitstream.readFrame()) != null) {
				SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				// These are overwritten on each frame, so the last decoded frame's rate and
				// channel count are kept.
				data.sampleRate = buffer.getSampleFrequency();
				data.channels = buffer.getChannelCount();
				short[] samples = buffer.getBuffer();
				// Stepping by the channel count reads only the first channel of each sample frame,
				// so sampleSize counts frames; for example 2304 stereo values make 1152.
				for (int i = 0; i < buffer.getBufferLength(); i += data.channels) {
					// The 16-bit sample is scaled into the range -1 to 1.
					float sample = samples[i] / 32768f;
					// samplePosition: the first sample that is not silence
					if (data.samplePosition == -1 && Math.abs(sample) > 0.01f) {
						data.samplePosition = (int) data.sampleSize;
					}
					data.sampleSize++;
					energy += sample * sample;
					// Every HOP samples yield one energy value; the tail after the last full HOP
					// is dropped.
					if (++count == HOP) {
						energies.add(energy);
						energy = 0f;
						count = 0;
					}
				}
				bitstream.closeFrame();
			}
			if (data.sampleSize == 0) return null;
			// The time per energy value in ms: 1024 × 1000 / 44100 is about 23.2.
			data.noteCandidateArray = findOnsets(energies, HOP * 1000f / data.sampleRate);
			// A song without a single onset counts as unusable.
			return data.noteCandidateArray.isEmpty() ? null : data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Energy flux onsets: a rise in energy that peaks and stands out from the flux around it
	 * (about a second either side) and from the song's quiet parts.
	 */
	private static ArrayList<NoteCandidate> findOnsets(FloatArray energies, float hopTime) {
		int size = energies.size;
		float[] flux = new float[size];
		float total = 0f;
		for (int i = 1; i < size; i++) {
			// Flux keeps only rises in energy; flux[0] stays 0.
			flux[i] = Math.max(0f, energies.get(i) - energies.get(i - 1));
			total += flux[i];
		}
		// The floor is 30 percent of the mean flux; Math.max keeps an empty array from dividing by
		// zero.
		float floor = 0.3f * total / Math.max(1, size);
		ArrayList<NoteCandidate> candidates = new ArrayList<NoteCandidate>();
		for (int i = 1; i < size - 1; i++) {
			// A peak must clear the floor, beat the value before it and be at least the value
			// after it; on a flat run of equal values only the first one is kept.
			if (flux[i] <= floor || flux[i] <= flux[i - 1] || flux[i] < flux[i + 1]) continue;
			int from = Math.max(0, i - 40);
			// The window covers up to 40 values on each side, about 0.93 s at a 23.2 ms hop, and
			// is cut short at either end of the song.
			int to = Math.min(size, i + 41);
			float sum = 0f;
			for (int j = from; j < to; j++) sum += flux[j];
			// The peak must be more than 1.5 times the mean flux in its window.
			if (flux[i] > 1.5f * sum / (to - from)) {
				// The time in ms is the index times hopTime, so index 100 gives 2321.
				candidates.add(new NoteCandidate((long) (i * hopTime), flux[i]));
			}
		}
		return candidates;
	}

	/**
	 * A note for each candidate at least levelInterval ms after the last note. With slide notes
	 * on, a note less than two intervals after the last becomes a slide into the next lane.
	 */
	private void buildNotes(ArrayList<NoteCandidate> candidates) {
		// Starting one interval before zero lets a candidate at time 0 pass.
		long lastTime = -levelInterval;
		int lane = 0;
		for (NoteCandidate candidate : candidates) {
			if (candidate.time - lastTime < levelInterval) continue;
			// With a 300 ms interval, gaps from 300 to 599 ms make slides and longer ones make
			// taps; the first note is never a slide.
			boolean isSlide = isSlideNote && !notes.isEmpty() && candidate.time - lastTime < levelInterval * 2;
			if (isSlide) {
				// A slide moves one lane to the right, or back to the left from the last lane.
				lane = lane == LANES - 1 ? lane - 1 : lane + 1;
			} else {
				// A tap's lane comes from its time: 2321 ms gives 232 % 4 = lane 0.
				lane = (int) ((candidate.time / 10) % LANES);
			}
			notes.add(new Note(NoteManager.takeId(), candidate.time, lane, isSlide));
			lastTime = candidate.time;
		}
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void render() {
		// Read once, so the logic and drawing in this frame use the same time.
		long songTime = getSongTime();
		if (getStartTime() == 0) {
			// Play waits for both the loading thread and the intro; a cleared game never starts.
			if (loaded && GameManager.isIntroEnd && !cleared) startMusic();
		} else if (pauseTime == 0 && !GameManager.isEnd) {
			update(songTime);
		}

		Color back = BACK_COLORS[themeId];
		Gdx.gl.glClearColor(back.r, back.g, back.b, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The batch draws with the stage camera, so both use the same virtual units.
		batch.setProjectionMatrix(stage.getCamera().combined);
		batch.begin();
		drawField(songTime);
		if (GameManager.isEnd) drawResult();
		batch.end();
		stage.act();
		stage.draw();

		if (isScreenshotRequested) {
			isScreenshotRequested = false;
			// The save runs after the whole frame is drawn, so the image holds the field, the
			// result and the buttons.
			saveScreenshot();
		}
	}

	private synchronized void startMusic() {
		// While paused, music is not started; render tries again on a later frame.
		if (pauseTime != 0) return;
		music = Gdx.audio.newMusic(songFile());
		// Only the ADJUST track loops.
		music.setLooping(playType == PlayType.ADJUST);
		music.play();
		startTime = System.currentTimeMillis();
	}

	private void update(long songTime) {
		// The adjust run starts its notes over each time the looping track does.
		if (playType == PlayType.ADJUST && songTime > duration) {
			synchronized (this) {
				// Moving the start forward by one duration sets the clock back to the loop's
				// beginning; 30500 becomes 500 for a 30000 ms song.
				startTime += duration;
			}
			for (Note note : notes) note.result = TouchResult.NONE;
			return;
		}
		for (Note note : notes) {
			if (note.result == TouchResult.NONE
					&& songTime - note.time - NoteManager.noteDelayTime > NoteManager.BAD_TIME) {
				judge(note, TouchResult.MISS, songTime);
			}
		}
		// Notes are in time order, so once the last one has a result every note has one, and the
		// song must also be past its end.
		if (playType != PlayType.ADJUST && songTime > duration
				&& (notes.isEmpty() || notes.get(notes.size() - 1).result != TouchResult.NONE)) {
			finish();
		}
	}

	private void finish() {
		GameManager.isEnd = true;
		music.stop();
		// The share button appears only on the result screen.
		stage.addActor(new ShareButton(touchSound, generator));
		IActivityRequestHandler handler = handler();
		if (handler != null) handler.checkAchievements();
	}

	/**
	 * A touch judges the nearest open note in its lane; a slide judges the nearest open slide
	 * note in a lane it moves into.
	 */
	private void touch(int screenX, int screenY, int pointer, boolean isSlide) {
		// Touches count only while playing: after start, not paused, not ended.
		if (getStartTime() == 0 || pauseTime != 0 || GameManager.isEnd) return;
		stage.screenToStageCoordinates(touchPoint.set(screenX, screenY));
		float laneWidth = GameManager.WIDTH / (float) LANES;
		int lane = MathUtils.clamp((int) (touchPoint.x / laneWidth), 0, LANES - 1);
		// A drag acts only when it enters a new lane; moving within one lane is ignored.
		if (isSlide && pointerLanes[pointer] == lane) return;
		pointerLanes[pointer] = lane;

		long songTime = getSongTime();
		// The touch flash shows for presses only, not for drags.
		if (isHighEffect && !isSlide) effect(EffectType.TOUCH, 200, (lane + 0.5f) * laneWidth, GameManager.VIEW_HEIGHT / 2f);

		Note nearest = null;
		long nearestDiff = Long.MAX_VALUE;
		for (Note note : notes) {
			if (note.result != TouchResult.NONE || note.lane != lane || (isSlide && !note.isSlide)) continue;
			// A negative difference means the touch came early, a positive one late.
			long diff = songTime - note.time - NoteManager.noteDelayTime;
			if (Math.abs(diff) < Math.abs(nearestDiff)) {
				nearest = note;
				nearestDiff = diff;
			}
		}
		if (nearest != null) {
			TouchResult result = NoteManager.judge(nearestDiff);
			// NONE means the nearest note is too far away in time, so it stays open.
			if (result != TouchResult.NONE) judge(nearest, result, songTime);
		}
	}

	private void judge(Note note, TouchResult result, long songTime) {
		note.result = result;
		lastResult = result;
		lastResultTime = songTime;
		// The ADJUST run gives feedback but does not score.
		if (playType != PlayType.ADJUST) NoteManager.add(result, songTime);

		float laneWidth = GameManager.WIDTH / (float) LANES;
		float x = (note.lane + 0.5f) * laneWidth;
		float y = hitLineY();
		IActivityRequestHandler handler = handler();
		if (result == TouchResult.MISS) {
			effect(EffectType.FAIL, 400, x, y);
			if (handler != null) handler.vibrateLong();
		} else {
			effect(EffectType.HIT, 300, x, y);
			if (isHighEffect && result == TouchResult.PERFECT) effect(EffectType.PERFECT, 500, x, y);
			if (handler != null) handler.vibrateShort();
		}
	}

	private static float hitLineY() {
		// The hit line sits one sixth of the way up the view.
		return GameManager.VIEW_HEIGHT / 6f;
	}

	private void drawField(long songTime) {
		float width = GameManager.WIDTH;
		float height = GameManager.VIEW_HEIGHT;
		float laneWidth = width / LANES;
		float lineY = hitLineY();

		if (albumTexture != null) {
			batch.setColor(1f, 1f, 1f, 0.35f);
			batch.draw(albumTexture, 0, 0, width, height);
		}
		batch.setColor(LANE_COLORS[themeId]);
		for (int i = 1; i < LANES; i++) batch.draw(pixel, i * laneWidth - 1, 0, 2, height);
		batch.setColor(Color.WHITE);
		batch.draw(lineTexture, 0, lineY - 4, width, 8);

		if (loaded) {
			for (Note note : notes) {
				if (note.result != TouchResult.NONE) continue;
				// A note is on the line at songTime = time + delay and at the top gameSpeed ms
				// earlier; with speed 1600, a note 800 ms early is halfway up.
				float y = lineY + (note.time + NoteManager.noteDelayTime - songTime) * (height - lineY) / gameSpeed;
				// The notes are in time order, so once one is above the top every later one is
				// too.
				if (y > height) break;
				batch.draw(note.isSlide ? slideTexture : noteTexture, note.lane * laneWidth + 10,
					y - NOTE_HEIGHT / 2, laneWidth - 20, NOTE_HEIGHT);
			}
		}

		float delta = Gdx.graphics.getDeltaTime();
		for (EffectType type : effects.keySet()) effects.get(type).step(delta, batch, effectSprites.get(type));

		font.setColor(TEXT_COLORS[themeId]);
		// The last judgement shows for 500 ms of song time.
		if (lastResult != TouchResult.NONE && songTime - lastResultTime < 500) {
			font.draw(batch, lastResult.name(), 0, lineY + 120, width, Align.center, false);
		}
		if (playType == PlayType.ADJUST) {
			font.draw(batch, "Delay " + NoteManager.noteDelayTime + " ms", 0, height - 240, width, Align.center, false);
			// ADJUST shows only the delay: no score, combo or progress bar.
			return;
		}
		font.draw(batch, String.valueOf(NoteManager.getFinalScore()), 0, height - 40, width - 20, Align.right, false);
		if (NoteManager.getComboCount() > 1) {
			font.draw(batch, NoteManager.getComboCount() + " COMBO", 0, height / 2, width, Align.center, false);
		}
		if (duration > 0) {
			batch.setColor(LANE_COLORS[themeId]);
			// The progress bar fills with the song time and is capped at full width.
			batch.draw(pixel, 0, height - 8, width * Math.min(1f, songTime / (float) duration), 8);
			batch.setColor(Color.WHITE);
		}
	}

	private void drawResult() {
		float width = GameManager.WIDTH;
		float height = GameManager.VIEW_HEIGHT;
		// An 80 percent black layer dims the field under the results.
		batch.setColor(0f, 0f, 0f, 0.8f);
		batch.draw(pixel, 0, 0, width, height);
		batch.setColor(Color.WHITE);

		long score = NoteManager.getFinalScore();
		bigFont.draw(batch, String.valueOf(score), 0, height * 0.85f, width, Align.center, false);
		font.setColor(Color.WHITE);
		// New High Score shows only when the score is strictly higher; the larger of the two is
		// printed.
		String[] lines = {
			"Max Combo  " + NoteManager.getMaxComboCount(),
			"Perfect  " + NoteManager.getPerfectCount(),
			"Great  " + NoteManager.getGreatCount(),
			"Good  " + NoteManager.getGoodCount(),
			"Bad  " + NoteManager.getBadCount(),
			"Miss  " + NoteManager.getMissCount(),
			(score > highScore ? "New High Score  " : "High Score  ") + Math.max(score, highScore)
		};
		for (int i = 0; i < lines.length; i++) {
			font.draw(batch, lines[i], 0, height * 0.7f - i * 60, width, Align.center, false);
		}
	}

	/**
	 * Writes the frame just drawn, flipped upright and opaque, to the temp folder's
	 * screenshot.png. It is written under another name and then renamed, since GameActivity
	 * shares the file as soon as it shows up.
	 */
	private void saveScreenshot() {
		int width = Gdx.graphics.getBackBufferWidth();
		int height = Gdx.graphics.getBackBufferHeight();
		// The true argument flips the rows, since the framebuffer is read from the bottom up.
		byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, width, height, true);
		// Every fourth byte is alpha and is set to 255, making every pixel opaque.
		for (int i = 3; i < pixels.length; i += 4) pixels[i] = (byte) 255;
		Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
		FileHandle file = Gdx.files.absolute(PrefManager.getTempPath() + "/screenshot.tmp");
		PixmapIO.writePNG(file, pixmap);
		pixmap.dispose();
		// The rename makes the finished PNG appear in one step.
		file.moveTo(Gdx.files.absolute(PrefManager.getTempPath() + "/screenshot.png"));
	}

	@Override
	public void dispose() {
		// music exists only if play started.
		if (music != null) music.dispose();
		touchSound.dispose();
		stage.dispose();
		batch.dispose();
		font.dispose();
		bigFont.dispose();
		generator.dispose();
		pixel.dispose();
		noteTexture.dispose();
		slideTexture.dispose();
		lineTexture.dispose();
		hitTexture.dispose();
		failTexture.dispose();
		if (albumTexture != null) albumTexture.dispose();
	}
}

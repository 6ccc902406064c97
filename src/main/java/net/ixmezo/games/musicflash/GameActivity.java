/*
 * Embeds the libGDX game (GameMain) in an Android activity, configures orientation, fullscreen and
 * overlays from preferences, and carries every request from the game back to the main thread. The
 * game reaches the activity through GameManager.myRequestHandler; each request method posts one
 * message code, and GameHandler acts on it by touching views, saving stats to the "music_line_sp"
 * preferences, reporting to Play Games, sharing a screenshot or finishing. State is shared through
 * static GameManager flags (isIntroEnd, isEnd) and NoteManager's counters. onCreate must set
 * myRequestHandler before the loading request; the finishing paths null it again so no later
 * request reaches a dying activity.
 */
package net.ixmezo.games.musicflash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import net.ixmezo.games.musicflash.util.HttpClient;

public class GameActivity extends AndroidActivity implements IActivityRequestHandler {
	
	/**
	 * Message codes posted to GameHandler; each request method further down sends exactly one of
	 * them.
	 */
	private static final int SHORT_VIB = 1;
	private static final int LONG_VIB = 2;
	private static final int SHOW_LOADING = 3;
	/**
	 * Theme preference value meaning "pick at random"; it is only compared with themeId in
	 * onCreate and is never posted as a message, so sharing the value 3 with SHOW_LOADING does not
	 * collide.
	 */
	private static final int RANDOM_THEME_ID = 3;
	private static final int LOADING_1 = 4;
	private static final int LOADING_2 = 5;
	private static final int HIDE_LOADING = 6;
	private static final int SHOW_PAUSE = 7;
	private static final int HIDE_PAUSE = 8;
	private static final int SHOW_SHARE = 9;
	private static final int HIDE_SHARE = 10;
	private static final int IS_BAD_FILE = 11;
	private static final int FINISH = 12;
	private static final int CHECK_ACHIEVEMENTS = 13;
	private static final int SAVE_DELAY_TIME = 14;
	private static final int RETRY = 15;
	private static final int SHOW_RETRYING = 16;
	
	private GameHandler gameHandler;
	/**
	 * After onCreate this is 0, 1 or 2 whenever the random choice applied, and it indexes
	 * themeSongInfoColor, so it must stay within that array's three entries.
	 */
	public int themeId = 0;
	
	private RelativeLayout gameLayout;
	
	private LinearLayout introTab;
	private LinearLayout introSlide;
	private AnimationSet introTabAnimation;
	private AnimationSet introSlideAnimation;
	private TextView songInfo;
	private View gameView;
	private PauseDialog pauseDialog;
	private LinearLayout progressLayer;
	private ProgressWheel progressWheel;
	private TextView progressInfo;
		
	private String analyzingString; 
	private String doneString;
	private String adjustString;
	private String badFileString;
	private String restartingString;
	
	private Song song;
	/**
	 * Loaded per song id in onCreate and bumped by CHECK_ACHIEVEMENTS, which uses the new value to
	 * detect a song's first play.
	 */
	private int songPlayTime = 0;
	private long songHighScore = 0L;

	/**
	 * Song-info text colour per theme, indexed by themeId.
	 */
	private static int[] themeSongInfoColor = {
		R.color.staticWhite,
		R.color.black,
		R.color.white
	};
	
	/**
	 * Static so the static GameHandler can vibrate without going through the activity reference.
	 */
	private static Vibrator vibe;
	/**
	 * Read back in CHECK_ACHIEVEMENTS, where the values 300, 220, 150 and 100 pick which
	 * difficulty's rank key is updated.
	 */
	private int levelInterval;
	/**
	 * Indexed by PrefManager.getNoteSpeed(), so that value must be 0 to 6; index 0 gives 2700,
	 * which is passed to GameMain as gameSpeed.
	 */
	final int[] speedValueArray = new int[]{2700, 2500, 2100, 1600, 1300, 1000, 700};

	private GameMain gdxGame;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate( Bundle savedInstanceState ) {
	    int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;	
		
	    SharedPreferences pref = getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);

	    boolean isLandscapeMode = PrefManager.isLandscape();
		boolean isAlbumArt = PrefManager.isAlbumArtOn();
		boolean isSlideNote =  PrefManager.isSlideNoteOn();
		
		// An id of -99 marks the note-delay adjustment session, which gets its own GameMain
		// constructor, an "adjust" caption and always runs in portrait.
		song = (Song) getIntent().getSerializableExtra("song_budle");

		if (isLandscapeMode && song.id != -99) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			GameManager.setLandscapeMode();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
			GameManager.setPortraitMode();
		}
				
		// Window features must be requested before any content is set, which is why window setup
		// comes ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(flags, flags);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Low-profile mode dims the system bars; the flag only exists from Ice Cream Sandwich on,
		// hence the version check.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
			decorView.setSystemUiVisibility(uiOptions);
		};
		
		super.onCreate(savedInstanceState);
		
		GATracker.hit(getApplicationContext(), "In Game");
		
		PrefManager.applyLocale(this, PrefManager.getLocale());
		
		gameLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.activity_game, null);
   		setContentView(gameLayout);
   		
		progressLayer = (LinearLayout)findViewById(R.id.progressLayer);		
		progressWheel = (ProgressWheel)findViewById(R.id.pw_spinner);
		progressInfo = (TextView)findViewById(R.id.pw_text);
		introTab = (LinearLayout)findViewById(R.id.introTab);
		introSlide = (LinearLayout)findViewById(R.id.introSlide);
		songInfo = (TextView)findViewById(R.id.songInfo);
		
		// The overlays are detached right after inflation so the handler can add them later;
		// addView would throw for a view that still has a parent, and views added after the game
		// view draw on top of it.
		gameLayout.removeView(progressLayer);
		gameLayout.removeView(songInfo);
		gameLayout.removeView(introTab);
		gameLayout.removeView(introSlide);
		
		// Both sets share this fade-in (starts at 100 ms, lasts 500 ms) and the fade-out below
		// (starts at 1500 ms, lasts 1300 ms), so each intro shows for about 2.8 s.
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setStartOffset(100);
		fadeIn.setDuration(500);
		
		Animation longFadeOut = new AlphaAnimation(1.0f, 0.0f);
		longFadeOut.setInterpolator(new AccelerateInterpolator());
		longFadeOut.setStartOffset(1500);
		longFadeOut.setDuration(1300);
		
		// Passing false lets each child keep its own interpolator instead of one shared by the
		// set.
		introTabAnimation = new AnimationSet(false);
		introTabAnimation.addAnimation(fadeIn);
		introTabAnimation.addAnimation(longFadeOut);
		introTabAnimation.setRepeatMode(0);
		introTabAnimation.setRepeatCount(0);
		
		introSlideAnimation = new AnimationSet(false);
		introSlideAnimation.addAnimation(fadeIn);
		introSlideAnimation.addAnimation(longFadeOut);
		introSlideAnimation.setRepeatMode(0);
		introSlideAnimation.setRepeatCount(0);
		
		// The tab intro fades in and out first, then hands over to the slide intro
		introTabAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart( Animation animation ) {}
			
			@Override
			public void onAnimationRepeat( Animation animation ) {}
			
			@Override
			public void onAnimationEnd( Animation animation ) {
				introTab.clearAnimation();
				introSlide.startAnimation(introSlideAnimation);
			}
		});
		
		introSlideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart( Animation animation ) {}
			
			@Override
			public void onAnimationRepeat( Animation animation ) {}
			
			@Override
			public void onAnimationEnd( Animation animation ) {
				// Marks the end of the tab-then-slide chain; a retry skips the intro and sets this
				// flag directly in onCreate.
				GameManager.isIntroEnd = true;
			}
		});
				
		// Play count and high score are stored under keys suffixed with the song id, so each song
		// keeps its own stats.
		songPlayTime = pref.getInt("sp_song_playtimes_" + song.id, 0);
		songHighScore = pref.getLong("sp_song_highscore_" + song.id, 0);

		// One delay shared by every song, written by the SAVE_DELAY_TIME message after an
		// adjustment session.
		long noteDelayTime = pref.getLong("sp_note_delay_time", 0);
		
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		levelInterval = PrefManager.getLevelInterval();
		int gameSpeed = speedValueArray[PrefManager.getNoteSpeed()];

		themeId = PrefManager.getThemeId();

		boolean isRetry = getIntent().getBooleanExtra("retry_budle", false);
		
		// Math.random() is below 1, so the cast gives 0, 1 or 2; for example 0.7 * 3 = 2.1 becomes
		// theme 2.
		if( themeId == RANDOM_THEME_ID) {
			themeId = (int)(Math.random() * 3);
		}
		
		gameHandler = new GameHandler(this);
		
		// Delay adjustment gets the calibration constructor; otherwise a song without data plays
		// as a bundled SAMPLE and one with data as LOCAL.
		if (song.id == -99) {
			gdxGame = new GameMain(noteDelayTime);
		} else {
			gdxGame = new GameMain(song.data == null ? GameMain.PlayType.SAMPLE : GameMain.PlayType.LOCAL,
				song, themeId, levelInterval, gameSpeed, isAlbumArt, isSlideNote, 
			    songHighScore, noteDelayTime, PrefManager.isHighEffect(), isRetry);
		}
		gameView = initializeForView(gdxGame);
		gameLayout.addView(gameView);
				
		pauseDialog = new PauseDialog(this);
		
		restartingString = getString(R.string.restarting);
		analyzingString = getString(R.string.analyzing);
		doneString = getString(R.string.done);
		adjustString = getString(R.string.adjust_note_delay);
		badFileString = getString(R.string.bad_file);
		
   		// Must be set before the calls below, which go through this static reference just as the
   		// game loop does.
   		GameManager.myRequestHandler = this;
   		
   		// A retry skips the intro animations and shows only the "restarting" progress layer.
   		if (isRetry) {
   			GameManager.isIntroEnd = true;
   			GameManager.myRequestHandler.showRetrying();
   		} else {
	   		GameManager.myRequestHandler.showLoading();   
   		}
	}
	
	/**
	 * Prefers the app's external music directory and falls back to internal cache storage when
	 * external storage is unavailable, creating the directory if it does not exist yet.
	 */
	public File getTempDir() {
		File tempDir;
        if (getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC) != null) {
              tempDir = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        } else {
              tempDir = getApplicationContext().getCacheDir();
        }
         
        if (!tempDir.exists()) {
              tempDir.mkdirs();
        }
         
        return tempDir;
	}
	
	@Override
	protected void onPause() {
		// A finished game is left alone; otherwise game logic is paused before libGDX's own pause
		// handling runs in super.
		if (!GameManager.isEnd) {
			gdxGame.performPause();
		}
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		// While the pause dialog is open the game stays paused; it resumes only through HIDE_PAUSE
		// when the player leaves the dialog.
		if (!pauseDialog.isShowing()) {
			gdxGame.performResume();
		}			
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the handler's weak reference makes any still-queued message a no-op once the
		// activity is gone.
		gameHandler.clear();
		gameHandler = null;
		gdxGame.clear();
		gdxGame = null;
		gameLayout.removeAllViews();
		gameView = null;
		gameLayout = null;
	}
	
	@Override
	public void onBackPressed() {
		SoundEffectManager.play();
		if (GameManager.isEnd) {
			endGame();
		} else {
			if (gdxGame.getPlayType() == GameMain.PlayType.ADJUST) {
				saveNoteDelayTime();
			} else {
				if (GameManager.myRequestHandler != null) {
					showPause();
				}
			}
		}
	}
	
	/**
	 * Runs every request from the game loop on the main thread, since the views, dialogs, toasts
	 * and finish() used here must be touched from there. The activity is held weakly so a queued
	 * message cannot keep a destroyed activity alive; after clear() the reference is empty and any
	 * later message is dropped.
	 */
	static class GameHandler extends Handler {
		private final WeakReference<GameActivity> gameActivity;
		
		GameHandler(GameActivity activity) {
			gameActivity = new WeakReference<GameActivity>(activity);
		}

		public void clear() {
			gameActivity.clear();
		}

		@SuppressLint("NewApi")
		@Override
		public void handleMessage( Message msg ) {
			GameActivity ga = gameActivity.get();
			if (ga == null) return;
			
			switch( msg.what ) {
				case SHORT_VIB:
					vibe.vibrate(50);
					break;
				case LONG_VIB:
					vibe.vibrate(80);
					break;
				// Relies on onCreate having detached these views; sending this a second time would
				// try to add views that already have a parent.
				case SHOW_LOADING:
					ga.gameLayout.addView(ga.introTab);
					ga.gameLayout.addView(ga.introSlide);
					ga.introTab.startAnimation(ga.introTabAnimation);
					ga.gameLayout.addView(ga.progressLayer);
					ga.progressWheel.spin();
					break;
				case LOADING_1:
					ga.progressInfo.setText(ga.analyzingString); 
					ga.progressInfo.invalidate();
					break;
				case LOADING_2:
					ga.progressInfo.setText(ga.doneString);
					ga.progressInfo.invalidate();
					break;
				case HIDE_LOADING:
					ga.progressWheel.stopSpinning();
					ga.gameLayout.removeView(ga.progressLayer);
					
					// Removing before re-adding puts the caption on top of everything else, and
					// removeView does nothing if it was not attached.
					ga.gameLayout.removeView(ga.songInfo);
					
					if (ga.song.id == -99) {
						ga.songInfo.setText(ga.adjustString);
					} else {
						String songInfoText = ga.song.title;
						// An artist that is empty or contains "unknown" is dropped, so the caption
						// is "Title" rather than "Title - Artist".
						if (!ga.song.artist.isEmpty() && !ga.song.artist.contains("unknown")) {
							songInfoText += " - " + ga.song.artist;			
						}
						ga.songInfo.setText(songInfoText);
						ga.songInfo.setTextColor(ga.getResources().getColor(themeSongInfoColor[ga.themeId]));
					}
					
					ga.gameLayout.addView(ga.songInfo);
					
					break;
				case SHOW_PAUSE:
					// The isShowing check keeps a second request from stacking dialogs; retry is
					// offered only once the game reports a non-zero start time.
					if (ga.pauseDialog != null && !ga.pauseDialog.isShowing()) {
						if (ga.gdxGame.getStartTime() == 0) {
							ga.pauseDialog.hideRetry();
						} else {
							ga.pauseDialog.showRetry();
						}

						ga.pauseDialog.show();
						
						ga.gdxGame.performPause();
					}
					break;
				case HIDE_PAUSE:
					ga.gdxGame.performResume();
					break;
				case SHOW_SHARE:
					// Polls on the main thread for a screenshot written after this moment, so an
					// older file from a previous share is ignored; with 10 tries of 500 ms it
					// gives up after at most 5 seconds.
					long captureTime = System.currentTimeMillis();
					ga.gdxGame.takeScreenshot();
					
					int sleepCount = 10;
					boolean isCaptureFailed = false;
					File file = new File(PrefManager.getTempPath() + "/screenshot.png");
					while(true) {
						if (file.exists() && file.lastModified() >= captureTime) break;
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (--sleepCount == 0) {
							isCaptureFailed = true;
							break;
						}
					}									
					
					if (isCaptureFailed) {
						Toast.makeText(ga.getApplicationContext(), "Taking screenshot failed.. Try again please.",
								Toast.LENGTH_SHORT).show();
					} else {
						ga.startShareTask();
					}
					
					break;
				case IS_BAD_FILE:
					// Nulling the handler reference stops further requests from the game and makes
					// back-press skip the pause request.
					GameManager.myRequestHandler = null;

					Toast.makeText(ga.getApplicationContext(), ga.badFileString, 
							Toast.LENGTH_SHORT).show();
					
					ga.progressWheel.stopSpinning();

					Gdx.app.exit();
					
			        ga.finish();
			        break;
				case FINISH:
					GameManager.myRequestHandler = null;
					
					if (ga.pauseDialog != null) {
						ga.pauseDialog.dismiss();
						ga.pauseDialog = null;
					}
					
					ga.progressWheel.stopSpinning();

					Gdx.app.exit();
					
			        ga.finish();
					break;
				// Local stats are committed first and Play Games reporting follows, so stats are
				// saved even without a connection.
				case CHECK_ACHIEVEMENTS:
					SharedPreferences pref = ga.getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();

					ga.songPlayTime++;
					editor.putInt("sp_song_playtimes_" + ga.song.id, ga.songPlayTime);
					
					int playedSongCount = pref.getInt("sp_played_song_count", 0);
					// A first play of this song counts it once toward the number of distinct songs
					// played.
					if (ga.songPlayTime == 1) {
						playedSongCount++;
						editor.putInt("sp_played_song_count", playedSongCount);
					}
					
					long gameScore = NoteManager.getFinalScore();
					if (gameScore > ga.songHighScore) {
						editor.putLong("sp_song_highscore_" + ga.song.id, gameScore);
					}
					
					if (ga.song.id < 0) {
						editor.putBoolean("sp_song_sample_" + ga.song.id, true);
					}
					
					// The zero-score counter is read and incremented only for zero-score games;
					// otherwise score0Count stays 0, so the achievement check below never fires on
					// a scoring game.
					int score0Count = 0;
					if (gameScore == 0) {
						score0Count = pref.getInt("sp_0_score_count", 0) + 1;
						editor.putInt("sp_0_score_count", score0Count);
					}
					
					int maxCombo = NoteManager.getMaxComboCount();
					
					String rankPrefix = null;
					
					if (ga.levelInterval == 300) { // easy
						rankPrefix = "sp_song_easy_rank_";
					} else if (ga.levelInterval == 220) { // normal
						rankPrefix = "sp_song_normal_rank_";
					} else if (ga.levelInterval == 150) { // hard
						rankPrefix = "sp_song_hard_rank_";
					} else if (ga.levelInterval == 100) { // extreme
						rankPrefix = "sp_song_extreme_rank_";
					}
					
					// A stored value of 0 means no rank yet; lower values are better, since an
					// existing rank is replaced only by a smaller one and S or better is tested
					// with <=.
					int prevRankValue = pref.getInt(rankPrefix + ga.song.id, 0);
					int rankValue;
					
					// SS needs no misses and a combo above 200. Example: 8 misses over 4 minutes
					// is 2 per minute; with a combo of 120 that fails S (not below 1) and A (not
					// below 2) but gives B, since 2 is below 3. B and C need only one of their two
					// conditions.
					if (NoteManager.getMissCount() == 0 && maxCombo > 200) {
						rankValue = Rank.SS.getValue();
					} else {
						if (NoteManager.getMissCount() / NoteManager.totalMinute < 1 && maxCombo > 150) {
							rankValue = Rank.S.getValue();
						} else if (NoteManager.getMissCount() / NoteManager.totalMinute < 2 && maxCombo > 100) {
							rankValue = Rank.A.getValue();
						} else if (NoteManager.getMissCount() / NoteManager.totalMinute < 3 || maxCombo > 50) {
							rankValue = Rank.B.getValue();
						} else if (NoteManager.getMissCount() / NoteManager.totalMinute < 4 || maxCombo > 30) {
							rankValue = Rank.C.getValue();
						} else {
							rankValue = Rank.D.getValue();
						}
					}
					
					if (prevRankValue == 0 || rankValue < prevRankValue) {
						editor.putInt(rankPrefix + ga.song.id, rankValue);
					}
					
					editor.commit();

					if (ga.getApiClient().isConnected()) {
						if (ga.song.id < 0) {
							boolean sample1Played = pref.getBoolean("sp_song_sample_-1", false);
							boolean sample2Played = pref.getBoolean("sp_song_sample_-2", false);
							boolean sample3Played = pref.getBoolean("sp_song_sample_-3", false);
							
							if (sample1Played && sample2Played && sample3Played) {
								Games.Achievements.unlock(ga.getApiClient(), 
										ga.getResources().getString(R.string.achievement_appetizer));
							}
						}
						
						if (gameScore > 1000000) {
							Games.Achievements.unlock(ga.getApiClient(), 
									ga.getResources().getString(R.string.achievement_megahit));
						}
						
						// score0Count is the running total including this game, so the ninth
						// zero-score game unlocks it.
						if (gameScore == 0 && score0Count >= 9) {
							Games.Achievements.unlock(ga.getApiClient(), 
									ga.getResources().getString(R.string.achievement_era_0));
						}
						
						if (gameScore == 7770) {
							Games.Achievements.unlock(ga.getApiClient(), 
									ga.getResources().getString(R.string.achievement_o777o));
						}
						
						// Counts perfect, great and good hits against getNextId() - 1 notes and
						// truncates; 199 of 200 gives 99, not 100.
						int hitRate = (int)(((float)(NoteManager.getPerfectCount() 
								+ NoteManager.getGreatCount() + NoteManager.getGoodCount()) /
							        (NoteManager.getNextId() - 1)) * 100);
						if (hitRate == 100) {
							// hitRate100Count is static, so the streak survives across games in
							// the process; the third consecutive 100% game increments the
							// achievement, and each further one does too.
							NoteManager.hitRate100Count++;
							
							if (NoteManager.hitRate100Count >= 3) {
								Games.Achievements.increment(ga.getApiClient(), 
										ga.getResources().getString(R.string.achievement_sniper), 1);
							}
						} else {
							NoteManager.hitRate100Count = 0;
						}
						
						if (rankValue <= Rank.S.getValue()) {
							Games.Achievements.increment(ga.getApiClient(), 
									ga.getResources().getString(R.string.achievement_superb_player), 1);
						}
						
						if (NoteManager.getPerfectCount() == NoteManager.getNextId() - 1) {
							Games.Achievements.increment(ga.getApiClient(), 
									ga.getResources().getString(R.string.achievement_perfect_game), 1);
						}
						
						if (ga.songPlayTime > 100) {
							Games.Achievements.unlock(ga.getApiClient(), 
									ga.getResources().getString(R.string.achievement_everlasting));
						}
						
						if (ga.songPlayTime == 1) {
							Games.Achievements.increment(ga.getApiClient(), 
									ga.getResources().getString(R.string.achievement_collectomania), 1);
						}
						
						// Re-read after the commit above, so it equals the value just stored.
						playedSongCount = pref.getInt("sp_played_song_count", 0);
						if (playedSongCount >= 100) {
							Games.Achievements.unlock(ga.getApiClient(), 
									ga.getResources().getString(R.string.achievement_collectomania));
						}
						
						if (NoteManager.getBadCount() >= 100) {
							Games.Achievements.unlock(ga.getApiClient(), 
									ga.getResources().getString(R.string.achievement_bad_guy));
						}
						
						if (NoteManager.doublePerfect) {
							Games.Achievements.unlock(ga.getApiClient(), 
									ga.getResources().getString(R.string.achievement_2_x_2));
						}
						
						// A zero score is never submitted to the top-scorer board, while max combo
						// is always submitted.
						if (gameScore > 0) {
							Games.Leaderboards.submitScore(ga.getApiClient(), 
									ga.getResources().getString(R.string.leaderboard_top_scorer), 
									gameScore);
						}
						
						Games.Leaderboards.submitScore(ga.getApiClient(), 
								ga.getResources().getString(R.string.leaderboard_max_combo), 
								maxCombo);

						ga.sendSongInfo();
					}
					
					break;
				case SAVE_DELAY_TIME:
					SharedPreferences pref2 = ga.getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor2 = pref2.edit();
					
					// This value becomes the noteDelayTime that onCreate reads for every later
					// game.
					editor2.putLong("sp_note_delay_time", NoteManager.noteDelayTime);
					editor2.commit();
					
					GameManager.myRequestHandler = null;
					
					if (ga.pauseDialog != null) {
						ga.pauseDialog.dismiss();
						ga.pauseDialog = null;
					}
					
					Gdx.app.exit();
					
					// Runs after the exit request so the calibration's note state does not carry
					// into the next session.
					NoteManager.reset();
					
			        ga.finish();
					break;
				case RETRY:
					GameManager.myRequestHandler = null;
					
					if (ga.pauseDialog != null) {
						ga.pauseDialog.dismiss();
						ga.pauseDialog = null;
					}
					
					ga.progressWheel.stopSpinning();

					Gdx.app.exit();
					
			        ga.finish();
			        
			        // Reuses the original intent with the retry flag set, so the new activity gets
			        // the same song, skips the intro and shows the restarting message.
			        Intent retry = ga.getIntent();
			        retry.putExtra("retry_budle", true);
			        ga.startActivity(retry);
					break;
				case SHOW_RETRYING:
					ga.progressInfo.setText(ga.restartingString);
					// The progress layer is detached in onCreate and SHOW_LOADING is not sent on a
					// retry, so this add does not collide with it.
					ga.gameLayout.addView(ga.progressLayer);
					ga.progressWheel.spin();
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public void vibrateShort() {
		if (PrefManager.isVibOn()) {
			gameHandler.sendEmptyMessage(SHORT_VIB);
		}
	}
	
	@Override
	public void vibrateLong() {
		if (PrefManager.isVibOn()) {
			gameHandler.sendEmptyMessage(LONG_VIB);
		}
	}
	
	@Override
	public void showLoading() {
		gameHandler.sendEmptyMessage(SHOW_LOADING);
	}
	
	@Override
	public void hideLoading() {
		gameHandler.sendEmptyMessage(HIDE_LOADING);
	}
	
	@Override
	public void loadingStep1() {
		gameHandler.sendEmptyMessage(LOADING_1);
	}
	
	@Override
	public void loadingStep2() {
		gameHandler.sendEmptyMessage(LOADING_2);
	}
	
	@Override
	public void showBadFileMessage() {
		gameHandler.sendEmptyMessage(IS_BAD_FILE);
	}
	
	@Override
	public void endGame() {
		gameHandler.sendEmptyMessage(FINISH);
	}
	
	@Override
	public void showPause() {
		gameHandler.sendEmptyMessage(SHOW_PAUSE);
	}
	
	@Override
	public void hidePause() {
		gameHandler.sendEmptyMessage(HIDE_PAUSE);
	}
	
	@Override
	public void showShare() {
		gameHandler.sendEmptyMessage(SHOW_SHARE);
	}
	
	@Override
	public void hideShare() {
		gameHandler.sendEmptyMessage(HIDE_SHARE);
	}
	
	@Override
	public void checkAchievements() {
		gameHandler.sendEmptyMessage(CHECK_ACHIEVEMENTS);
	}
	
	@Override
	public void saveNoteDelayTime() {
		gameHandler.sendEmptyMessage(SAVE_DELAY_TIME);
	}
	
	@Override
	public void retry() {
		gameHandler.sendEmptyMessage(RETRY);
	}
	
	@Override
	public void showRetrying() {
		gameHandler.sendEmptyMessage(SHOW_RETRYING);
	}
	
	@Override
	public GoogleApiClient getApiClient() {
		return super.getApiClient();
	}
	
	public void startShareTask() {
		new ShareTask().execute();
	}

	/**
	 * Decodes the screenshot off the main thread, inserts it into the MediaStore image gallery
	 * titled "Music Flash", then opens a share chooser with its content URI and the song title and
	 * artist.
	 */
	private class ShareTask extends AsyncTask<Boolean, Boolean, Boolean> {

		private Intent shareIntent;
		private String path = null;

		@Override
		protected Boolean doInBackground( Boolean... params ) {
			shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			Bitmap bitmap = BitmapFactory.decodeFile(PrefManager.getTempPath() + "/screenshot.png", options);

			// insertImage returns the new image's URI string, or null when the insert fails;
			// onPostExecute branches on that.
			path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Music Flash", null);
			
			return true;
		}

		@Override
		protected void onPostExecute( Boolean result ) {
			if ( path == null ) {
				Toast.makeText(getApplicationContext(), "Screen capture failed. Please try again later.", Toast.LENGTH_SHORT).show();				
			} else {
				Uri screenshotUri = Uri.parse(path);
				shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
				shareIntent.putExtra(Intent.EXTRA_TEXT, song.title + " - " + song.artist);
	
				Intent openInChooser = Intent.createChooser(shareIntent, "Share");
				startActivity(openInChooser);
			}
			
			super.onPostExecute(result);
		}

	}
	
	public void sendSongInfo() {
		// Only positive ids are reported, so bundled samples (negative ids) and the delay-adjust
		// session (-99) never are.
		if (song.id > 0) {
			new HttpSongInfoTask().execute();
		}
	}
	
	private class HttpSongInfoTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// The chart counts the play under the phone's country.
			try {
				// An IOException is treated as a failed send and returns false.
				return HttpClient.INSTANCE.sendSongInfo(getApplicationContext(),
						song.title, song.artist, PrefManager.getOriginCountry());
			} catch (IOException e) {
				return false;
			}
		}
	}
}

/*
 * Service that plays bundled or user-chosen music through one reused MediaPlayer, driven by start
 * intents whose boolean extras choose random play or a chosen track. Random play draws from a
 * fixed key list without repeating the last pick, and a finished track schedules another random
 * one after two seconds. Each prepared track broadcasts its title as refresh_bgm before it starts.
 * While a track is loaded, isPlaying turns start requests into no-ops, and destroying the service
 * releases the player.
 */
package net.ixmezo.games.musicflash.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.ixmezo.games.musicflash.PrefManager;
import net.ixmezo.games.musicflash.model.BGM;

public class BGMService extends Service {
	
	/**
	 * Extra names read by onStartCommand; START_PLAY is tested first, so an intent carrying both
	 * starts random play.
	 */
	public static String START_PLAY = "START_PLAY";
	public static String START_SELECTED_PLAY = "START_SELECTED_PLAY";
	/**
	 * Index into bgmIdArray of the last random pick; static, so it lasts across service instances
	 * in one process, and -1 means no pick yet.
	 */
	private static int prevBgmIndex = -1;
	private static Map<Integer, BGM> bgmMap = new HashMap<Integer, BGM>();
	/**
	 * Keys open to random play; keys 3 and 4 are never drawn, though a chosen track with id -3 or
	 * -4 still plays.
	 */
	private static int[] bgmIdArray = {1,2,5,6,7,8};
    static {
    	// Key k holds a BGM with id -k, which playSelectedMusic maps back with -getId(): id -6
    	// gives key 6, big-room.mp3.
    	bgmMap.put(8, new BGM(-8, "Alone.mp3", "Alone"));
    	bgmMap.put(1, new BGM(-1, "ocean-motion.mp3", "Faded"));
    	bgmMap.put(2, new BGM(-2, "new-life.mp3", "New Life"));
    	bgmMap.put(3, new BGM(-3, "rock-star.mp3", "Rock Star"));
    	bgmMap.put(4, new BGM(-4, "go-for-it.mp3", "Go for It"));
    	bgmMap.put(5, new BGM(-5, "happy-digital-anthem.mp3", "Happy Digital Anthem"));
    	bgmMap.put(6, new BGM(-6, "big-room.mp3", "Big Room"));
    	bgmMap.put(7, new BGM(-7, "beautiful-moments.mp3", "Beautiful Moments"));
    }

	/**
	 * The bundled tracks by key (a sample song's negated id); the game decodes and plays them.
	 */
	public static Map<Integer, BGM> getBgmMap() {
		// Returns the static map itself, so a caller that changes it changes what the service
		// plays.
		return bgmMap;
	}
	
	private MediaPlayer mediaPlayer = null;
	/**
	 * While true, both start paths ignore requests, so a new selection does not replace the loaded
	 * track.
	 */
	private boolean isPlaying = false;
	private BGM bgm = null;
	private int bgmIndex = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getBooleanExtra(START_PLAY, false)) {
        	play();
		} else if (intent != null && intent.getBooleanExtra(START_SELECTED_PLAY, false)) {
        	// The extra must be present; without it selectedBgm is null and playSelectedMusic
        	// fails at getId.
        	BGM selectedBgm = (BGM)intent.getSerializableExtra("selectedBgm");
        	playSelectedMusic(selectedBgm);
        }
		// If the process is killed, the system does not recreate the service, so music stays off
		// until a new start intent.
		return START_NOT_STICKY;
	}
	
	

	private void playSelectedMusic(final BGM selectedBgm) {
		if(!isPlaying) {
			// A reused player is reset, which returns it to the idle state that setDataSource
			// requires.
			if(this.mediaPlayer == null) {
				this.mediaPlayer = new MediaPlayer();
				this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {
				this.mediaPlayer.reset();
			}
			try {
				boolean isBgmReady = false;
				// Id 0 and above take the path branch below.
				if(selectedBgm.getId() < 0) { // bundled asset bgm
					BGM bgm = bgmMap.get(-selectedBgm.getId());
					AssetFileDescriptor afd ;
					// An unknown negative id leaves isBgmReady false, so nothing plays and
					// isPlaying stays false.
					if(bgm != null) {
						afd = getAssets().openFd("sample/" + bgm.getFileName());
						this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			        	// Once setDataSource returns, the player no longer needs the caller's
			        	// descriptor, so it can be closed.
			        	afd.close();
			        	isBgmReady = true;
					}
		        } else if(selectedBgm.getFileName() != null) { // bgm from file path
		        	this.mediaPlayer.setDataSource(selectedBgm.getFileName());
		        	isBgmReady = true;
		        }
				if(isBgmReady) {
			        // use async preparing
			        mediaPlayer.setLooping(false);
			        mediaPlayer.prepareAsync();
			        // Both channels play at 40 percent of the stream volume.
			        mediaPlayer.setVolume(0.4f, 0.4f);
			        mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			            @Override
			            public void onPrepared(MediaPlayer mp) {
			    			Intent intent = new Intent("refresh_bgm");
			    			intent.putExtra("title", selectedBgm.getTitle());
			    			sendBroadcast(intent);
			                mediaPlayer.start();
			            }
			        });
			        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Waits two seconds without blocking the callback thread before the
							// next random track.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									isPlaying = false;
									// After a chosen track ends, playback continues with random
									// tracks only if the preference allows it and stop has not
									// released the player during the delay.
									if(mediaPlayer != null && PrefManager.isBgmOn()) {
										play();
									}
								}
							}, 2000);
						}
					});
					// Reached only after a source was set; an exception skips it, so a later
					// request can retry.
					isPlaying = true;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void play() {
		if(!isPlaying) {
			if(mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {
				mediaPlayer.reset();
			}
	        AssetFileDescriptor afd ;
			try {
				// pick a random track that differs from the previous one
				do{
					// Math.random() is below 1, so the index runs 0 to 5; 0.7 times 6 is 4.2,
					// which gives index 4 and key 7.
					bgmIndex = (int)(Math.random() * 6);
				}while(bgmIndex == prevBgmIndex);
				prevBgmIndex = bgmIndex;
				// Every key in bgmIdArray is in the map, so this lookup finds a track.
				bgm = bgmMap.get(bgmIdArray[bgmIndex]);
				if(bgm != null) {
					afd = getAssets().openFd("sample/" + bgm.getFileName());
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		        	afd.close();
		        	
			        // use async preparing
			        mediaPlayer.setLooping(false);
			        mediaPlayer.prepareAsync();
			        mediaPlayer.setVolume(0.4f, 0.4f);
			        mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			            @Override
			            public void onPrepared(MediaPlayer mp) {
			    			Intent intent = new Intent("refresh_bgm");
			    			// Reads the field when preparing ends; isPlaying is set before then,
			    			// so it still holds this pick.
			    			intent.putExtra("title", bgm.getTitle());
			    			sendBroadcast(intent);
			                mediaPlayer.start();
			            }
			        });
			        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// new Handler() binds to the looper of the thread delivering the
							// completion callback.
							new Handler().postDelayed(new Runnable ()  {

							     @Override
							     public void run () {
										isPlaying = false;
										// Random play continues without checking the preference; a
										// null player means stop ran during the delay.
										if(mediaPlayer != null) {
											play();
										}
							        }
							}, 2000);
							
						}
					});
					isPlaying = true;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onDestroy() {
		// A delayed restart still pending after this finds the player null and does nothing.
		stop();
	}
	private void stop() {
		// A player left after a failure or a finished pick is released too.
		if(isPlaying || mediaPlayer != null) {
			isPlaying = false;
			if(mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// Leaves the foreground state and removes its notification if one was shown.
			stopForeground(true);
		}
	}
}

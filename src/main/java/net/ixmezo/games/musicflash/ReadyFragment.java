/*
 * Shows the chosen song with its rank for each difficulty and its high score, plus a summary of
 * the play options, and starts either a game or a delay-adjust run. The chosen song is kept in the
 * shared "music_line_sp" preferences: onCreateView rebuilds it from those keys and setSong
 * replaces it and writes the keys back, so the choice survives the fragment being recreated.
 * Option values come from PrefManager's in-memory state, which must already be initialised.
 * showHighScore refreshes the ranks and option labels both from setSong and on every resume, so
 * changes made in a game or on the option screen show up on return.
 */
package net.ixmezo.games.musicflash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.NumberFormat;

import net.ixmezo.games.musicflash.custom.ResourceHolder;
import net.ixmezo.games.musicflash.model.BGM;
import net.ixmezo.games.musicflash.service.BGMService;
import net.ixmezo.games.musicflash.util.DateUtil;

public class ReadyFragment extends Fragment{

	/**
	 * Marker id meaning no song has been chosen yet. It is the default when "sp_song_id" is
	 * missing; the view then shows the selection guide, and the play button shows a toast instead
	 * of starting a game.
	 */
	private static final int EMPTY_SONG_ID = -100;
	
	private ImageView songAlbumImage;
	private TextView titleText;
	private TextView artistText;
	private TextView durationText;
	private TextView easyRank;
	private TextView normalRank;
	private TextView hardRank;
	private TextView extremeRank;
	private TextView highScoreText;
	
	private ImageView screenIcon;
	private TextView themeText;
	private TextView albumArtText;
	private TextView effectText;
	private TextView difficultyText;
	private TextView speedText;
	private TextView slideNoteText;
	private TextView vibrationText;
	private TextView formatText;
	
	/**
	 * Never null once onCreateView has run: a placeholder carrying EMPTY_SONG_ID is built when
	 * nothing is saved, and setSong ignores null.
	 */
	private Song song = null;

	private int levelInterval = 220;
	private int noteSpeed = 2100;
	private int themeId = 0;
	private boolean isLandscape = false;
	
	private LinearLayout playButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View v = inflater.inflate(R.layout.fragment_ready, container, false);
		final Context context = getActivity().getApplicationContext();
		
		GATracker.hit(context, "Ready");
		
		LinearLayout selectButton = (LinearLayout) v.findViewById(R.id.selectButton);
		LinearLayout optionButton = (LinearLayout) v.findViewById(R.id.optionButton);
		playButton = (LinearLayout) v.findViewById(R.id.playButton);
		
		songAlbumImage = (ImageView) v.findViewById(R.id.songAlbumImage);
		titleText = (TextView) v.findViewById(R.id.songTitleText);
		artistText = (TextView) v.findViewById(R.id.songArtistText);
		durationText = (TextView) v.findViewById(R.id.durationText);
		easyRank = (TextView) v.findViewById(R.id.easyRank);
		normalRank = (TextView) v.findViewById(R.id.normalRank);
		hardRank = (TextView) v.findViewById(R.id.hardRank);
		extremeRank = (TextView) v.findViewById(R.id.extremeRank);
		formatText = (TextView) v.findViewById(R.id.songFormatText);
		highScoreText = (TextView) v.findViewById(R.id.songHighScore);
		
		screenIcon = (ImageView) v.findViewById(R.id.screenIcon);
		themeText = (TextView) v.findViewById(R.id.themeText);
		albumArtText = (TextView) v.findViewById(R.id.albumArtText);
		effectText = (TextView) v.findViewById(R.id.effectText);
		difficultyText = (TextView) v.findViewById(R.id.difficultyText);
		speedText = (TextView) v.findViewById(R.id.speedText);
		slideNoteText = (TextView) v.findViewById(R.id.slideNoteText);
		vibrationText = (TextView) v.findViewById(R.id.vibrationText);
		
		// This is the same file PrefManager uses; keys starting with "sp_song_" hold the last
		// chosen song and its scores.
		SharedPreferences pref = getActivity().getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);

		// Rebuilds the last chosen song from the keys setSong writes. data defaults to null, which
		// later makes the format label read "MP3".
		Song aSong = new Song();
		aSong.id = pref.getInt("sp_song_id", EMPTY_SONG_ID);
		aSong.title = pref.getString("sp_song_title", "");
		aSong.artist = pref.getString("sp_song_artist", "");
		aSong.duration = pref.getLong("sp_song_duration", 0);
		aSong.data = pref.getString("sp_song_data", null);
		
		aSong.album = new Album();
		aSong.album.id = pref.getInt("sp_song_album_id", 0);
		aSong.album.path = pref.getString("sp_song_album_path", "");
		
		song = aSong;
		
		isLandscape = PrefManager.isLandscape();
		levelInterval = PrefManager.getLevelInterval();
		noteSpeed = PrefManager.getNoteSpeed();
		themeId = PrefManager.getThemeId();
		
		// Empty state: every rank and the score show "-" and the format label is hidden; setSong
		// makes the label visible again.
		if (song.id == EMPTY_SONG_ID) {
			songAlbumImage.setImageResource(R.drawable.select_music);
			titleText.setText(getActivity().getString(R.string.select_guide));
			artistText.setText("");
			durationText.setText("");
			formatText.setVisibility(View.INVISIBLE);
			easyRank.setText("-");
			normalRank.setText("-");
			hardRank.setText("-");
			extremeRank.setText("-");
			highScoreText.setText("-");
		} else {
			// Negative ids other than the marker get the bundled-music artwork. For non-negative
			// ids, an album id of 0 means no album art was saved.
			if (song.id < 0) {
				songAlbumImage.setImageBitmap(ResourceHolder.getBundleMusicArt(getActivity()));
			} else {
				if (song.album.id == 0) {
					songAlbumImage.setImageBitmap(ResourceHolder.getEmptyAlbumArt(getActivity()));
				} else {
					// Picasso loads the image file in the background, scales it to 196 by 196
					// pixels cropped from the centre, and sets it on the view when ready.
					Picasso.with(getActivity()).load(new File(song.album.path)).resize(196, 196).centerCrop().into(songAlbumImage);
				}
			}
			titleText.setText(song.title);
			// A null data path falls back to "MP3"; otherwise the label is the upper-cased result
			// of AudioFormat.getFileNameExtension on the path.
			if (song.data == null) {
				formatText.setText("MP3");
			} else {
				formatText.setText(AudioFormat.getFileNameExtension(song.data).toUpperCase());
			}
			artistText.setText(song.artist);
			durationText.setText(DateUtil.longToTimeText(song.duration));
		}
		
		// The cast means the host activity must be MainActivity, or this click throws
		// ClassCastException.
		selectButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SoundEffectManager.play();
				((MainActivity) getActivity()).showFileList();
			}
		});
		
		optionButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SoundEffectManager.play();
				((MainActivity) getActivity()).replaceFragment(new OptionFragment());
			}
		});
		
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.play();
				
				// The placeholder song is refused with a toast. Any other song goes to
				// GameActivity under "song_budle", and the background music service is stopped so
				// it does not play over the game.
				if (song.id == EMPTY_SONG_ID) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.select_guide), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getActivity(), GameActivity.class);
					intent.putExtra("song_budle", song);
					// REQ_GAME identifies a normal play result in the activity's result handling.
					getActivity().startActivityForResult(intent, MainActivity.REQ_GAME);

					Intent bgmIntent = new Intent(getActivity().getApplicationContext(), BGMService.class);
					getActivity().stopService(bgmIntent);
				}
			}
		});
		
		LinearLayout adjustDelayButton = (LinearLayout) v.findViewById(R.id.adjustButton);
		adjustDelayButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This run starts even when no song has been chosen, because it sends its own song
				// object instead of the selected one.
				Intent intent = new Intent(getActivity(), GameActivity.class);
				Song s = new Song();
				// Id -99 is passed in place of a real song for the delay-adjust run, started with
				// request code REQ_ADJUST.
				s.id = -99;
				intent.putExtra("song_budle", s);
				
				intent.putExtra("screen_budle", false);
				
				getActivity().startActivityForResult(intent, MainActivity.REQ_ADJUST);
				
				// Unlike the play button, this stops the background music service only when BGM is
				// enabled.
				if (PrefManager.isBgmOn()) {
					Intent bgmIntent = new Intent(getActivity().getApplicationContext(), BGMService.class);
					getActivity().stopService(bgmIntent);
				}
			}
		});
		
		LinearLayout backButton = (LinearLayout) v.findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// isAdded guards against a click that arrives after the fragment is detached, when
				// getActivity would return null.
				if (isAdded()) {
					getActivity().onBackPressed();
				}
			}
		});
		
		// The rate dialog appears every time this view is created once the play count reaches 7,
		// until "sp_is_rated" is true; neither key is written in this class.
		boolean isRated = pref.getBoolean("sp_is_rated", false);
		int playSongCount = pref.getInt("sp_played_song_count", 0);
		if (playSongCount >= 7 && !isRated) {
			RateDialog dialog = new RateDialog(getActivity());
			dialog.show();
		}
		
		return v;
	}
	
	/**
	 * Ignores null songs and calls made while the fragment is detached, since both the views and
	 * getActivity are needed. Otherwise it stores the song, saves it, refreshes the display and,
	 * if enabled, starts a preview.
	 */
	public void setSong(Song song) {
		if (song != null && isAdded()) {
			
			this.song = song;
			SharedPreferences pref = getActivity().getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
			// All keys go through one editor and are committed together at the end, after the
			// album keys are added below.
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("sp_song_id", song.id);
			editor.putString("sp_song_title", song.title);
			editor.putString("sp_song_artist", song.artist);
			editor.putLong("sp_song_duration", song.duration);
			editor.putString("sp_song_data", song.data);

			titleText.setText(song.title);
			if (song.data == null) {
				formatText.setText("MP3");
			} else {
				formatText.setText(AudioFormat.getFileNameExtension(song.data).toUpperCase());
			}
			// Undoes the INVISIBLE set by the empty state in onCreateView.
			formatText.setVisibility(View.VISIBLE);
			artistText.setText(song.artist);
			durationText.setText(DateUtil.longToTimeText(song.duration));
			
			if (song.id < 0) {
				songAlbumImage.setImageBitmap(ResourceHolder.getBundleMusicArt(getActivity()));
			} else {
				// A null album saves id 0 and an empty path, which onCreateView later treats as no
				// album art.
				if (song.album != null) {
					Picasso.with(getActivity()).load(new File(song.album.path)).resize(196, 196).centerCrop().into(songAlbumImage);
					editor.putInt("sp_song_album_id", song.album.id);
					editor.putString("sp_song_album_path", song.album.path);
				} else {
					songAlbumImage.setImageBitmap(ResourceHolder.getEmptyAlbumArt(getActivity()));
					editor.putInt("sp_song_album_id", 0);
					editor.putString("sp_song_album_path", "");
				}
			}
			editor.commit();
			
			if (song.id != EMPTY_SONG_ID) {
				long highScore = pref.getLong("sp_song_highscore_" + song.id, 0);
				highScoreText.setText(NumberFormat.getInstance().format(highScore));
			}
			
			showHighScore();
			
			// With preview on, the service is stopped and then started again with the selected
			// song and the START_SELECTED_PLAY flag. The same intent is reused for both calls,
			// since stopping matches on the component.
			if (PrefManager.isPreviewOn()) {
				Intent intent = new Intent(getActivity().getApplicationContext(), BGMService.class);
				getActivity().stopService(intent);
				intent.putExtra("selectedBgm", new BGM(song.id, song.data, song.title));
				intent.putExtra(BGMService.START_SELECTED_PLAY, true);
				getActivity().startService(intent);
			}
		}
	}
	
	/**
	 * Refreshing here picks up ranks, scores and options that changed while a game or the option
	 * screen was showing.
	 */
	@Override
	public void onResume() {
		
		showHighScore();
		
		super.onResume();
	}
	
	/**
	 * song must not be null here. Rank keys are stored per difficulty and per song id, and a
	 * missing key falls back to Rank.NONE, so it shows "-".
	 */
	private void showHighScore() {
		SharedPreferences pref = getActivity().getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
		if (song.id != EMPTY_SONG_ID) {
			int easyRankValue = pref.getInt("sp_song_easy_rank_" + song.id, Rank.NONE.getValue());
			int normalRankValue = pref.getInt("sp_song_normal_rank_" + song.id, Rank.NONE.getValue());
			int hardRankValue = pref.getInt("sp_song_hard_rank_" + song.id, Rank.NONE.getValue());
			int extremeRankValue = pref.getInt("sp_song_extreme_rank_" + song.id, Rank.NONE.getValue());
			long highScore = pref.getLong("sp_song_highscore_" + song.id, 0);
			easyRank.setText(Rank.getStrFromValue(easyRankValue));
			normalRank.setText(Rank.getStrFromValue(normalRankValue));
			hardRank.setText(Rank.getStrFromValue(hardRankValue));
			extremeRank.setText(Rank.getStrFromValue(extremeRankValue));
			highScoreText.setText(NumberFormat.getInstance().format(highScore));
		}
		
		if (PrefManager.isLandscape()) {
			Picasso.with(getActivity()).load(R.drawable.screen_horizontal).resize(48, 48).centerCrop().into(screenIcon);
		} else {
			Picasso.with(getActivity()).load(R.drawable.screen_vertical).resize(48, 48).centerCrop().into(screenIcon);
		}
		
		// The theme id is used directly as an index into OptionFragment.themeArray.
		themeText.setText(OptionFragment.themeArray[PrefManager.getThemeId()]);
		
		// On/off options are shown by colour: white when on, dark gray when off.
		if (PrefManager.isAlbumArtOn()) {
			albumArtText.setTextColor(getResources().getColor(R.color.staticWhite));
		} else {
			albumArtText.setTextColor(getResources().getColor(R.color.darkGray));
		}
		
		if (PrefManager.isHighEffect()) {
			effectText.setTextColor(getResources().getColor(R.color.staticWhite));
		} else {
			effectText.setTextColor(getResources().getColor(R.color.darkGray));
		}
		
		// Only the intervals 300, 220, 150 and 100 have labels; any other value leaves the label
		// as it was.
		if (PrefManager.getLevelInterval() == 300) {
			difficultyText.setText(getString(R.string.easy));
		} else if (PrefManager.getLevelInterval() == 220) {
			difficultyText.setText(getString(R.string.normal));
		} else if (PrefManager.getLevelInterval() == 150) {
			difficultyText.setText(getString(R.string.hard));
		} else if (PrefManager.getLevelInterval() == 100) {
			difficultyText.setText(getString(R.string.extreme));
		}
		
		// getNoteSpeed turns any value above 7 into 4, so the stored default of 1600 shows the
		// label at index 4.
		speedText.setText(OptionFragment.speedArray[PrefManager.getNoteSpeed()]);
		
		if (PrefManager.isSlideNoteOn()) {
			slideNoteText.setTextColor(getResources().getColor(R.color.staticWhite));
		} else {
			slideNoteText.setTextColor(getResources().getColor(R.color.darkGray));
		}
		
		if (PrefManager.isVibOn()) {
			vibrationText.setTextColor(getResources().getColor(R.color.staticWhite));
		} else {
			vibrationText.setTextColor(getResources().getColor(R.color.darkGray));
		}
	}
}

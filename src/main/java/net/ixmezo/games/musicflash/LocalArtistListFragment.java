/*
 * Shows the device's artists from the media store as a grid and, when one is tapped, that artist's
 * songs as a list that slides up over it; tapping a song hands it to the hosting MainActivity.
 * onStart runs ShowArtistList to fill the grid, which ends by sliding any open list away. A grid
 * tap runs ShowAudioFileList, which fills the song list and calls showFileList. Both lists are
 * shared with their adapters and change only in the tasks' UI-thread steps, while isDetailList
 * follows the end of each slide animation.
 */
package net.ixmezo.games.musicflash;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixmezo.games.musicflash.custom.LoadingDialog;

public class LocalArtistListFragment extends Fragment {
	private Button backButton;
	private SongListAdapter songListAdapter;
	private List<Song> songs = new ArrayList<Song>();
	/**
	 * Each artist is held as a Song whose id is the artist id, title is the artist name, and
	 * artist field is the track count followed by the songs string resource.
	 */
	private List<Song> artists = new ArrayList<Song>();
	private ListView songListView;
	private GridView artistGridView;
	private GridItemAdapter artistGridAdapter;
	private Animation slideUpAnimation, slideDownAnimation;
	/**
	 * Becomes true when the slide-up ends and false when the slide-down ends, not when the buttons
	 * are tapped.
	 */
	private boolean isDetailList = false;

	/**
	 * onDestroy nulls this, and ShowArtistList takes that null as the sign the fragment is gone.
	 */
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Loads the AsyncTask class from onCreate, which runs on the UI thread; any failure is
			// ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}

		// Both adapters hold the lists this fragment fills, so the tasks change them in place and
		// then notify.
		songListAdapter = new SongListAdapter(getActivity(), songs);
		artistGridAdapter = new GridItemAdapter(getActivity(), artists, GridItemAdapter.Type.ARTIST);

		slideUpAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_up);
		slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				isDetailList = true;
			}
		});

		slideDownAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_down);
		slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Views are swapped only after the slide-down ends, so the list animates out while
				// still visible.
				songListView.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				artistGridView.setVisibility(View.VISIBLE);
				isDetailList = false;
			}
		});

		loadingDialog = new LoadingDialog(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_artist_list, container, false);

		songListView = (ListView) v.findViewById(R.id.songListView);
		songListView.setAdapter(songListAdapter);
		backButton = (Button) v.findViewById(R.id.backButton);
		
		// The artist grid is looked up under the albumGridView id inside fragment_artist_list.
		artistGridView = (GridView) v.findViewById(R.id.albumGridView);
		artistGridView.setAdapter(artistGridAdapter);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideFileList();
			}
		});
		
		songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				SoundEffectManager.play();

				// Stores 2 as the last tab index, where the album fragment stores 1, before
				// passing the song to MainActivity.
				SharedPreferences pref = getActivity()
						.getSharedPreferences(
								"music_line_sp", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("sp_last_tab_index", 2);
				editor.commit();
				
				// position maps straight into songs, the list the song adapter shows.
				Song song = songs.get(position);
				
				((MainActivity)getActivity()).setSong(song);
				((MainActivity)getActivity()).hideFileList();
			}
		});
		
		artistGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				SoundEffectManager.play();
				
				Song artist = artists.get(position);
				// The tapped artist's id becomes the ARTIST_ID filter of the song query; artist 3
				// lists only songs with ARTIST_ID = 3.
				new ShowAudioFileList(artist.id).execute();
			}
		});

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, reloading the artists and closing any open song list.
		new ShowArtistList().execute();
	}

	/**
	 * The grid is hidden at once, but isDetailList waits for the slide-up to end.
	 */
	public void showFileList() {
		artistGridView.setVisibility(View.GONE);
		songListView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		songListView.startAnimation(slideUpAnimation);
	}

	/**
	 * The click sound plays on every call, including the one made at the end of each artist load.
	 */
	public void hideFileList() {
		SoundEffectManager.play();
		songListView.startAnimation(slideDownAnimation);
	}

	public boolean isDetailList() {
		return isDetailList;
	}
	
	@Override
	public void onStop() {
		loadingDialog.dismiss();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		songListAdapter.dispose();
		artistGridAdapter.dispose();
		loadingDialog.dismiss();
		// This null tells a pending ShowArtistList to close its cursor and drop its result.
		loadingDialog = null;
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private class ShowArtistList extends AsyncTask<String, String, Boolean> {
		private Cursor cursor = null;
		// Taken while the fragment is attached; the query may run after it has been destroyed.
		private ContentResolver resolver = getActivity().getContentResolver();

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
			// Emptied before the query starts and refilled only in onPostExecute.
			artists.clear();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String[] artistProjection = { MediaStore.Audio.Artists._ID,
					MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS, };
			// Artists are sorted by name ascending.
			String sortOrder = MediaStore.Audio.Artists.ARTIST + " ASC";

			cursor = resolver.query(
					MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, artistProjection, null, null,
					sortOrder);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The fragment was destroyed while the query ran, so there is nothing left to show.
			if (loadingDialog == null) {
				if (cursor != null) cursor.close();
				return;
			}
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Song song = new Song();
					
					Album album = new Album();
					song.id = cursor.getInt(0);

					song.title = cursor.getString(1);

					// Joins the NUMBER_OF_TRACKS column read as text with the songs string; 12
					// tracks gives "12 " followed by that string.
					song.artist = cursor.getString(2) + " " + getString(R.string.songs);
					
					// An empty Album is attached, so song.album is set for every grid item.
					song.album = album;
					artists.add(song);
				}
				cursor.close();
			}

			artistGridAdapter.notifyDataSetChanged();
			hideFileList();

			super.onPostExecute(result);
			
			loadingDialog.dismiss();
		}
	}
	
	@SuppressWarnings("deprecation")
	private class ShowAudioFileList extends AsyncTask<String, String, Boolean> {
		private int artistId = 0;

		private Cursor cursor = null;
		/**
		 * Album id to Album with art path, built from every album rather than only this artist's,
		 * because each song's album is found by its own ALBUM_ID below.
		 */
		private Map<Integer, Album> albumMap = new HashMap<Integer, Album>();
		// Taken while the fragment is attached; the query may run after it has been destroyed.
		private ContentResolver resolver = getActivity().getContentResolver();

		public ShowAudioFileList(int artistId) {
			super();
			this.artistId = artistId;
		}

		@Override
		protected void onPreExecute() {
			artistGridAdapter.cancelLoading();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// An id of 0 or less skips the art map and leaves the selection null, so every song is
			// listed with a null album.
			if (artistId > 0) {
				String[] albumProjection = { 
						MediaStore.Audio.Albums._ID, 
						MediaStore.Audio.Albums.ALBUM_ART,};

				cursor = resolver.query(
						MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumProjection, null, null,
						null);
				
				while (cursor != null && cursor.moveToNext()) {
					Album album = new Album();
					album.id = cursor.getInt(0);
					album.path = cursor.getString(1);
					
					// Albums without art are kept out of the map, so their songs get a null album.
					if (album.path != null) {
						albumMap.put(album.id, album);
					}
				}
				// Closed before the field is reused for the song cursor.
				if (cursor != null) {
					cursor.close();
				}
			}
			
			
			String selection = null;
			
			if (artistId > 0) {
				selection = android.provider.MediaStore.Audio.Media.ARTIST_ID + " = "  + artistId;
			}
			
            String[] mediaProjection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.ALBUM_ID,};
            // Songs are ordered by ARTIST_KEY in the provider's default direction.
            String sortOrder = android.provider.MediaStore.Audio.Media.ARTIST_KEY;
                    
            // Left open here; onPostExecute reads and closes it on the UI thread.
            cursor = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaProjection, selection,
                            null, sortOrder);
            
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Cleared here, not before the query, so of two quick taps the later list replaces the
			// earlier one.
			songs.clear();
			while (cursor != null && cursor.moveToNext()) {
				Song song = new Song();
				song.id = cursor.getInt(0);
				
				song.artist = cursor.getString(1);
				
				// A null artist, or any name containing "unknown", becomes "Unknown Artist".
				if (song.artist == null || song.artist.contains("unknown")) {
					song.artist = "Unknown Artist";
				}
				
				song.title = cursor.getString(2);
				song.data = cursor.getString(3);
				song.displayName = cursor.getString(4);
				song.duration = cursor.getLong(5);
				
				int albumId = cursor.getInt(6);
				
				// Null when the album has no art or the map was skipped.
				song.album = albumMap.get(albumId);
				
				songs.add(song);
			}
			if (cursor != null) {
				cursor.close();
			}
			
			songListAdapter.notifyDataSetChanged();
			// Resets the scroll to the top for the newly chosen artist.
			songListView.setSelection(0);
			
			showFileList();
			super.onPostExecute(result);
		}
	}
}

/*
 * Shows the device's albums from the media store as a grid and, when one is tapped, that album's
 * songs as a list that slides up over the grid; tapping a song hands it to the hosting
 * MainActivity. onStart runs ShowAlbumList, which fills albums in the background and ends by
 * sliding any open song list away. A grid tap runs ShowAudioFileList, which fills songs and then
 * calls showFileList. The two lists are shared with their adapters and change only in the tasks'
 * UI-thread steps, onPreExecute and onPostExecute.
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

public class LocalAlbumListFragment extends Fragment {
	private Button backButton;
	private SongListAdapter songListAdapter;
	private List<Song> songs = new ArrayList<Song>();
	/**
	 * Each album is held as a Song whose id is the album id, title is the album name, artist is
	 * the album artist and album.path is the album art path.
	 */
	private List<Song> albums = new ArrayList<Song>();
	private ListView songListView;
	private GridView albumGridView;
	private GridItemAdapter albumGridAdapter;
	private Animation slideUpAnimation, slideDownAnimation;
	/**
	 * True only from the end of the slide-up animation to the end of the slide-down one, so it
	 * stays false while the song list is still sliding in.
	 */
	private boolean isDetailList = false;

	/**
	 * Shown while the album query runs; onDestroy sets it to null, and ShowAlbumList reads that
	 * null as the sign the fragment is gone.
	 */
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Loads the AsyncTask class here, on the UI thread that runs onCreate; any failure is
			// ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}

		// The adapters wrap the same list objects the tasks fill, so the tasks only mutate those
		// lists and call notifyDataSetChanged, never replace them.
		songListAdapter = new SongListAdapter(getActivity(), songs);
		albumGridAdapter = new GridItemAdapter(getActivity(), albums, GridItemAdapter.Type.ALBUM);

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
				// The song list is hidden only once the slide-down has finished, so the animation
				// plays on a visible view; the grid comes back at the same moment.
				songListView.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				albumGridView.setVisibility(View.VISIBLE);
				isDetailList = false;
			}
		});

		loadingDialog = new LoadingDialog(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_album_list, container, false);

		songListView = (ListView) v.findViewById(R.id.songListView);
		songListView.setAdapter(songListAdapter);
		backButton = (Button) v.findViewById(R.id.backButton);
		
		albumGridView = (GridView) v.findViewById(R.id.albumGridView);
		albumGridView.setAdapter(albumGridAdapter);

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

				// Stores 1 under sp_last_tab_index in the music_line_sp preferences before handing
				// over the song; the artist fragment stores 2 there. commit() writes synchronously
				// on the UI thread.
				SharedPreferences pref = getActivity()
						.getSharedPreferences(
								"music_line_sp", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("sp_last_tab_index", 1);
				editor.commit();
				
				// position indexes songs directly, which matches the rows because the song adapter
				// was built on this same list.
				Song song = songs.get(position);
				
				((MainActivity)getActivity()).setSong(song);
				((MainActivity)getActivity()).hideFileList();
			}
		});
		
		albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				SoundEffectManager.play();
				
				Song album = albums.get(position);
				// A new task runs for every tap, using the tapped album's id as the filter; album
				// 7, for example, limits the song query to ALBUM_ID = 7.
				new ShowAudioFileList(album.id).execute();
			}
		});

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so returning to the fragment reloads the albums and, through
		// hideFileList, closes any open song list.
		new ShowAlbumList().execute();
	}

	/**
	 * Swaps the grid for the song list at once and then plays the slide-up; isDetailList turns
	 * true only when that animation ends.
	 */
	public void showFileList() {
		albumGridView.setVisibility(View.GONE);
		songListView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		songListView.startAnimation(slideUpAnimation);
	}

	/**
	 * Plays the click sound and starts the slide-down; the views are swapped back in that
	 * animation's end listener, not here.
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
		// Dismissed on stop so the dialog is not left up while the fragment is not visible; a
		// running task still finishes.
		loadingDialog.dismiss();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		songListAdapter.dispose();
		albumGridAdapter.dispose();
		loadingDialog.dismiss();
		// This null is what a pending ShowAlbumList checks in onPostExecute to close its cursor
		// and drop its result.
		loadingDialog = null;
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private class ShowAlbumList extends AsyncTask<String, String, Boolean> {
		private Cursor cursor = null;
		// Taken while the fragment is attached; the query may run after it has been destroyed.
		private ContentResolver resolver = getActivity().getContentResolver();

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
			// Emptied on the UI thread before the query starts; the grid is refilled only in
			// onPostExecute.
			albums.clear();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String[] albumProjection = { MediaStore.Audio.Albums._ID,
					MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
					MediaStore.Audio.Albums.ALBUM_ART,};
			// Albums are sorted by artist name ascending, so one artist's albums sit together.
			String sortOrder = MediaStore.Audio.AudioColumns.ARTIST + " ASC";

			// Only the query runs off the UI thread; the rows are read in onPostExecute. A null
			// cursor leaves the list empty but still notifies the grid.
			cursor = resolver.query(
					MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumProjection, null, null,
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

					if (cursor.getString(2) != null) {
						song.artist = cursor.getString(2);
					
						// Only a non-null artist is checked; any artist containing the lowercase
						// text "unknown" is shown as "Unknown Artist", while a null artist stays
						// null.
						if (song.artist.contains("unknown")) {
							song.artist = "Unknown Artist";
						}
					}
					
					album.path = cursor.getString(3);
					song.album = album;
					albums.add(song);
				}
				
				cursor.close();
			}

			albumGridAdapter.notifyDataSetChanged();
			// Ends each load by sliding the song list away and showing the grid, which also plays
			// the click sound.
			hideFileList();

			super.onPostExecute(result);
			
			loadingDialog.dismiss();
		}
	}
	
	@SuppressWarnings("deprecation")
	private class ShowAudioFileList extends AsyncTask<String, String, Boolean> {
		private int albumId = 0;

		private Cursor cursor = null;
		/**
		 * Maps album id to an Album holding its art path, so each song row can be given its album
		 * art.
		 */
		private Map<Integer, Album> albumMap = new HashMap<Integer, Album>();
		// Taken while the fragment is attached; the query may run after it has been destroyed.
		private ContentResolver resolver = getActivity().getContentResolver();

		public ShowAudioFileList(int albumId) {
			super();
			this.albumId = albumId;
		}

		@Override
		protected void onPreExecute() {
			albumGridAdapter.cancelLoading();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// With an id of 0 or less no art map is built and the selection below stays null, so
			// the query returns every song on external storage, each with a null album.
			if (albumId > 0) {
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
					
					// Albums with no art path are left out of the map, so songs from them get a
					// null album.
					if (album.path != null) {
						albumMap.put(album.id, album);
					}
				}
				// The album cursor is closed before the same field is reused for the song cursor
				// below.
				if (cursor != null) {
					cursor.close();
				}
			}
			
			
			String selection = null;
			
			if (albumId > 0) {
				// The int id is put straight into the selection text; album 7 gives "album_id =
				// 7".
				selection = android.provider.MediaStore.Audio.Media.ALBUM_ID + " = "  + albumId;
			}
			
            String[] mediaProjection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.ALBUM_ID,};
                    
            // Left open here; onPostExecute reads and closes it.
            cursor = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaProjection, selection,
                            null, null);
            
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Reads the cursor on the UI thread. The cursor is a field, so it must still hold the
			// song query set at the end of `doInBackground`. The list is cleared here, not before
			// the query, so of two quick taps the later list replaces the earlier one.
			songs.clear();
			while (cursor != null && cursor.moveToNext()) {
				Song song = new Song();
				song.id = cursor.getInt(0);
				
				song.artist = cursor.getString(1);
				
				// Here a null artist is also turned into "Unknown Artist", unlike in the album
				// grid.
				if (song.artist == null || song.artist.contains("unknown")) {
					song.artist = "Unknown Artist";
				}
				
				song.title = cursor.getString(2);
				song.data = cursor.getString(3);
				song.displayName = cursor.getString(4);
				song.duration = cursor.getLong(5);
				
				int albumId = cursor.getInt(6);
				
				// Null when the song's album had no art path or when the map was not built.
				song.album = albumMap.get(albumId);
				
				songs.add(song);
			}
			if (cursor != null) {
				cursor.close();
			}
			
			songListAdapter.notifyDataSetChanged();
			// Scrolls back to the top so a newly opened album does not start at the previous
			// list's position.
			songListView.setSelection(0);
			
			showFileList();
			super.onPostExecute(result);
		}
	}
}

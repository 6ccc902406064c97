/*
 * Lets the user search the device's music library by title or artist and pick a result to play.
 * The keyboard's search action and the search button both go through performSearch, which needs at
 * least two characters before it starts ShowSearchResultList. That task's onPreExecute shows a
 * loading dialog and empties the songs list. doInBackground collects album art paths and queries
 * matching audio. onPostExecute fills songs from the cursor, switches between the list and the
 * empty text, and refreshes the adapter. The adapter shares the same songs list, and a null
 * loadingDialog after onDestroy tells a running task the fragment is gone.
 */
package net.ixmezo.games.musicflash;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixmezo.games.musicflash.custom.LoadingDialog;

public class SearchResultFragment extends Fragment {

	private ListView searchResultView;

	private TextView searchEmptyText;

	private EditText keywordEdit;
	
	/**
	 * This is the same list object the adapter reads, so it must be changed only on the UI thread,
	 * followed by notifyDataSetChanged.
	 */
	private List<Song> songs = new ArrayList<Song>();

	private SearchListAdapter songListAdapter;

	/**
	 * onDestroy sets this to null, and the search task checks for that null.
	 */
	private LoadingDialog loadingDialog;

	public SearchResultFragment() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		songListAdapter = new SearchListAdapter(getActivity(), songs);

		loadingDialog = new LoadingDialog(getActivity());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_search_result, container, false);

		searchEmptyText = (TextView) v.findViewById(R.id.searchEmptyText);

		searchResultView = (ListView) v.findViewById(R.id.searchResultView);
		searchResultView.setAdapter(songListAdapter);

		Button searchButton = (Button) v.findViewById(R.id.searchButton);

		keywordEdit = (EditText) v.findViewById(R.id.keywordEdit);
		keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isHandled = false;
				// Only the search action is consumed. Returning false for other actions leaves
				// them to the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					isHandled = true;
				}
				return isHandled;
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				performSearch();
			}
		});

		searchResultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				SoundEffectManager.play();

				// save app state
				SharedPreferences pref = getActivity().getSharedPreferences(
						"music_line_sp", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				// Index 3 marks the search tab as the last used; the preset list stores 0 under
				// the same key.
				editor.putInt("sp_last_tab_index", 3);
				editor.commit();

				Song song = songs.get(position);
				((MainActivity) getActivity()).setSong(song);
				
				((MainActivity) getActivity()).hideFileList();
			}
		});

		// When the view is recreated, the list or the empty text is shown according to the results
		// already in songs.
		if (songs.size() == 0) {
			searchResultView.setVisibility(View.GONE);
			searchEmptyText.setVisibility(View.VISIBLE);
		} else {
			searchEmptyText.setVisibility(View.GONE);
			searchResultView.setVisibility(View.VISIBLE);
		}

		return v;
	}

	private void performSearch() {

		SoundEffectManager.play();

		String keyword = keywordEdit.getText().toString();
		keywordEdit.clearFocus();

		// The keyword needs at least two characters. A single letter like "a" only shows the
		// search_guide toast.
		if (keyword.length() > 1) {

			startSearch(keyword);

			// The keyboard is hidden only once a search has actually started.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);

		} else {

			Toast.makeText(getActivity(), getString(R.string.search_guide), Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {

		songListAdapter.dispose();
		songs.clear();

		// Clearing loadingDialog is the signal a pending task's onPostExecute checks before
		// touching any views.
		if (loadingDialog != null) {
			loadingDialog = null;
		}

		super.onDestroy();
	}

	public void startSearch(String keyword) {
		// Each call starts a new task. The keyword goes in through the constructor rather than as
		// an execute parameter.
		new ShowSearchResultList(keyword).execute();
	}

	/**
	 * The class that retrieve song list and show on the list view via the
	 * song-list-adapter
	 */
	private class ShowSearchResultList extends AsyncTask<String, String, Boolean> {

		/**
		 * One field holds both queries. The album cursor is closed in the background, and the song
		 * cursor is left open for onPostExecute to read and close.
		 */
		private Cursor cursor = null;

		/**
		 * Maps album id to Album, holding only albums whose art path is non-null.
		 */
		private Map<Integer, Album> albumMap = new HashMap<Integer, Album>();

		private String keyword;

		// Taken while the fragment is attached; the query may run after it has been destroyed.
		private ContentResolver resolver = getActivity().getContentResolver();

		/**
		 * Constructs the object with the keyword to search for
		 */
		public ShowSearchResultList(String keyword) {
			// The keyword is lowercased so it matches the LOWER(...) columns in the query and the
			// adapter's lowercase comparisons.
			this.keyword = keyword.toLowerCase();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {

			// This runs on the UI thread before the query. Clearing and notifying removes the old
			// results while the new query runs.
			loadingDialog.show();

			songs.clear();
			songListAdapter.notifyDataSetChanged();

			super.onPreExecute();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(String... params) {

			String[] albumProjection = new String[] { 
					MediaStore.Audio.Albums._ID,
					MediaStore.Audio.AlbumColumns.ALBUM_ART};

			cursor = resolver.query(
					MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumProjection, null, null, null);

			if (cursor != null) {

				while (cursor.moveToNext()) {

					Album album = new Album();
					album.id = cursor.getInt(0);
					album.path = cursor.getString(1);
					
					// Albums with no art path are skipped, so their songs end up with a null album
					// and the placeholder image.
					if ( album.path != null ){
						albumMap.put(album.id, album);
					}
				}
				cursor.close();
			}

			// Single quotes are stripped because the keyword is pasted into quoted SQL literals,
			// so "don't" becomes "dont". The stripped keyword is also the one later passed to the
			// adapter for highlighting.
			this.keyword = this.keyword.replaceAll("'", "");

			// Only music rows are selected, with a substring match on title or artist. For
			// example, the keyword "walk" produces LIKE '%walk%' on both columns.
			String selection = "is_music != 0 AND (LOWER(title) LIKE '%"+ keyword + "%' OR LOWER(artist) LIKE '%" + keyword + "%')";

			String[] projection = new String[] { 
					MediaStore.Audio.Media._ID, 
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.TITLE, 
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DISPLAY_NAME, 
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.ALBUM_ID};

			// Results are sorted by title in ascending order.
			String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";

			// The cursor is returned unread. Its rows are turned into Song objects on the UI
			// thread in onPostExecute.
			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					projection, selection, null, sortOrder);

			return true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 */
		@Override
		protected void onPostExecute(Boolean result) {

			// The fragment was destroyed while the query ran, so there is nothing left to show.
			if (loadingDialog == null) {
				// On this early return the open song cursor is still closed.
				if (cursor != null) cursor.close();
				return;
			}

			// The keyword is set before the rows are rebuilt, so the redraw triggered below
			// highlights it.
			songListAdapter.setKeyword(this.keyword);
			
			if (cursor != null) {

				while (cursor.moveToNext()) {

					Song song = new Song();
					song.id = cursor.getInt(0);
					song.artist = cursor.getString(1);
					// Any artist string containing "unknown" is shown as "Unknown Artist".
					if ( song.artist.contains("unknown")){
						song.artist = "Unknown Artist";
					}
					song.title = cursor.getString(2);
					song.data = cursor.getString(3);
					song.displayName = cursor.getString(4);
					song.duration = cursor.getLong(5);					

					int albumId = cursor.getInt(6);
					// This is null when the album was missing from the map or had no art path.
					song.album = albumMap.get(albumId);

					songs.add(song);
				}
				cursor.close();
			}

			if (songs.size() == 0) {
				searchResultView.setVisibility(View.GONE);
				searchEmptyText.setVisibility(View.VISIBLE);
			} else {
				searchEmptyText.setVisibility(View.GONE);
				searchResultView.setVisibility(View.VISIBLE);
			}

			songListAdapter.notifyDataSetChanged();
			// The list jumps back to the first result after each search.
			searchResultView.setSelection(0);

			loadingDialog.dismiss();

			super.onPostExecute(result);
		}
	}
}

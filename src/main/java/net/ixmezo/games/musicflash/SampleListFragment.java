/*
 * Shows a fixed list of eight built-in preset songs and hands the tapped one to MainActivity.
 * onCreate builds the Song objects into the songs list and wraps that list in a SongListAdapter.
 * onCreateView binds the adapter to the list view and installs a click handler. The handler
 * records the last tab in shared preferences, then calls setSong and hideFileList. onDestroy
 * disposes the adapter and empties the list, so the list only has content again after a new
 * onCreate.
 */
package net.ixmezo.games.musicflash;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SampleListFragment extends Fragment {

	private ListView songListView;

	private List<Song> songs = new ArrayList<Song>();

	private SongListAdapter songListAdapter;

	public SampleListFragment() {
		super();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every preset shares this artist, while the reused title variable supplies both the title
		// and the displayName of each preset.
		String artist = "Alan Walker";
		String title;

		// Each preset gets a negative id from -1 to -8 and no data path or album. This one, -8, is
		// added first, so it sits at list position 0.
		Song preset8 = new Song();
		preset8.id = -8;
		preset8.artist = artist;
		title = "Alone";
		preset8.title = title;
		preset8.data = null;
		preset8.displayName = title;
		// Durations are in milliseconds, so 60 * 2 * 1000 = 120000, which is two minutes.
		preset8.duration = 60 * 2 * 1000;
		preset8.album = null;

		songs.add(preset8);

		Song preset1 = new Song();
		preset1.id = -1;
		preset1.artist = artist;
		title = "Faded";
		preset1.title = title;
		preset1.data = null;
		preset1.displayName = title;
		// 60 * 1 * 1000 = 60000 ms, which is one minute.
		preset1.duration = 60 * 1 * 1000;
		preset1.album = null;

		songs.add(preset1);

		Song preset2 = new Song();
		preset2.id = -2;
		preset2.artist = artist;
		title = "New Life";
		preset2.title = title;
		preset2.data = null;
		preset2.displayName = title;
		preset2.duration = 60 * 1 * 1000;
		preset2.album = null;

		songs.add(preset2);

		Song preset3 = new Song();
		preset3.id = -3;
		preset3.artist = artist;
		title = "Rock Star";
		preset3.title = title;
		preset3.data = null;
		preset3.displayName = title;
		preset3.duration = 60 * 1 * 1000 + 15000; // 1:15
		preset3.album = null;

		songs.add(preset3);

		Song preset4 = new Song();
		preset4.id = -4;
		preset4.artist = artist;
		title = "Go for It";
		preset4.title = title;
		preset4.data = null;
		preset4.displayName = title;
		preset4.duration = 60 * 1 * 1000 + 14000; // 1:14
		preset4.album = null;

		songs.add(preset4);

		Song preset5 = new Song();
		preset5.id = -5;
		preset5.artist = artist;
		title = "Happy Digital Anthem";
		preset5.title = title;
		preset5.data = null;
		preset5.displayName = title;
		preset5.duration = 60 * 1 * 1000 + 4000; // 1:04
		preset5.album = null;

		songs.add(preset5);

		Song preset6 = new Song();
		preset6.id = -6;
		preset6.artist = artist;
		title = "Big Room";
		preset6.title = title;
		preset6.data = null;
		preset6.displayName = title;
		preset6.duration = 60 * 1 * 1000 + 21000; // 1:21
		preset6.album = null;

		songs.add(preset6);

		Song preset7 = new Song();
		preset7.id = -7;
		preset7.artist = artist;
		title = "Beautiful Moments";
		preset7.title = title;
		preset7.data = null;
		preset7.displayName = title;
		preset7.duration = 60 * 1 * 1000 + 36000; // 1:36
		preset7.album = null;

		songs.add(preset7);

		// The songs are built before the superclass call and the adapter after it. getActivity()
		// is already non-null here because onCreate runs after the fragment is attached.
		super.onCreate(savedInstanceState);

		// The adapter is given the songs list itself, so clearing songs later affects what it was
		// handed.
		songListAdapter = new SongListAdapter(getActivity(), songs);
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

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_album_list, container, false);

		songListView = (ListView) v.findViewById(R.id.songListView);
		songListView.setVisibility(View.VISIBLE);
		songListView.setAdapter(songListAdapter);
		songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				SoundEffectManager.play();

				// save app state
				SharedPreferences pref = getActivity().getSharedPreferences("music_line_sp", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				// Index 0 marks this preset list as the last tab; the search screen stores 3 under
				// the same key.
				editor.putInt("sp_last_tab_index", 0);
				// commit writes the preference synchronously, before the activity switches songs.
				editor.commit();

				// The click position is used directly as an index into songs, which relies on the
				// adapter presenting songs in list order.
				Song song = songs.get(position);
				((MainActivity) getActivity()).setSong(song);

				((MainActivity) getActivity()).hideFileList();

			}
		});

		return v;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {

		// The adapter is disposed before the list is cleared and before the superclass teardown.
		songListAdapter.dispose();
		songs.clear();

		super.onDestroy();
	}
}

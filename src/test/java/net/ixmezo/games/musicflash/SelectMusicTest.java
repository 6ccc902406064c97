/*
 * Drives the song-selection screen under Robolectric against a fake media store that setUp fills
 * with one album, one artist and three songs. Each test opens the Ready screen, taps its select
 * button and reaches a tab's page through a radio button and the pager's adapter. It then picks a
 * row with pick, and assertPicked checks that the shown title, the saved song id and tab index,
 * the removed pager and the visible ReadyFragment all agree. Other tests queue background tasks or
 * reuse a row to check loads that finish late.
 */
package net.ixmezo.games.musicflash;

import static net.ixmezo.games.musicflash.ReadyFragmentTest.click;
import static net.ixmezo.games.musicflash.ReadyFragmentTest.launch;
import static net.ixmezo.games.musicflash.ReadyFragmentTest.openReady;
import static net.ixmezo.games.musicflash.ReadyFragmentTest.pref;
import static net.ixmezo.games.musicflash.ReadyFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.ixmezo.games.musicflash.custom.ResourceHolder;
import net.ixmezo.games.musicflash.host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectMusicTest {

	/** Adds a row to the phone's media store: column, value, column, value, ... */
	private static void insert(Uri uri, Object... columnValues) {
		ContentValues values = new ContentValues();
		// Every value is stored as a string through String.valueOf, so 7 becomes "7". Arguments
		// must come in pairs with a String column first, or the loop throws on the cast or on
		// columnValues[i + 1].
		for (int i = 0; i < columnValues.length; i += 2) {
			values.put((String) columnValues[i], String.valueOf(columnValues[i + 1]));
		}
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
	}

	@Before
	public void setUp() {
		// Registering under the "media" authority sends MediaStore URIs to MediaStoreProvider, so
		// these rows are all the music the tests see.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "_id", 7, "album", "Blue", "artist", "Moon");
		insert(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "_id", 4, "artist", "Moon", "number_of_tracks", 1);
		// Tide is the only song in album 7 and by artist 4. Moonlight and Rain point at album 8
		// and artist 5, which have no rows, so the album and artist grids each lead to Tide alone.
		insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", 21, "title", "Tide", "artist", "Moon",
				"album_id", 7, "artist_id", 4, "_data", "/sdcard/Music/tide.flac", "duration", 185000);
		insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", 22, "title", "Moonlight", "artist", "Sun",
				"album_id", 8, "artist_id", 5, "_data", "/sdcard/Music/moonlight.mp3", "duration", 60000);
		insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", 23, "title", "Rain", "artist", "Cloud",
				"album_id", 8, "artist_id", 5, "_data", "/sdcard/Music/rain.mp3", "duration", 60000);
	}

	private static MainActivity openSelect() {
		MainActivity main = openReady();
		click(main, R.id.selectButton);
		return main;
	}

	/** The view of the pager's page, with the tab of the given radio button chosen. */
	static View page(MainActivity main, int radio, int index) {
		click(main, radio);
		return ((PagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(index).getView();
	}

	/** Taps the row or grid cell at the position. */
	static void pick(View list, int position) {
		AbsListView view = (AbsListView) list;
		// The adapter makes the row fresh, and the position doubles as the id. The one-second idle
		// runs what the click posted to the main looper.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static void assertPicked(MainActivity main, String title, int id, int tab) {
		assertEquals(title, texts(main, R.id.songTitleText));
		// The defaults 0 and -1 differ from every expected id and tab in these tests, so a value
		// that was never saved fails.
		assertEquals(id, pref().getInt("sp_song_id", 0));
		assertEquals(tab, pref().getInt("sp_last_tab_index", -1));
		assertNull("list hidden", main.findViewById(R.id.pager));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(ReadyFragment.class.getName()).isVisible());
	}

	@Test
	public void fourTabsAndASamplePicked() {
		MainActivity main = openSelect();
		assertEquals(4, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());

		// Position 1 of the sample list is "Faded", saved with song id -1 from tab 0.
		pick(page(main, R.id.sampleRadio, 0).findViewById(R.id.songListView), 1);
		assertPicked(main, "Faded", -1, 0);
		assertEquals("MP3", texts(main, R.id.songFormatText));
	}

	@Test
	public void albumAndArtistGridsOpenTheirSongs() {
		MainActivity main = openSelect();
		View albums = page(main, R.id.localAlbumRadio, 1);
		pick(albums.findViewById(R.id.albumGridView), 0);
		// After album Blue is tapped, the same page lists its songs, and there is only Tide.
		assertEquals(1, ((AbsListView) albums.findViewById(R.id.songListView)).getCount());
		pick(albums.findViewById(R.id.songListView), 0);
		assertPicked(main, "Tide", 21, 1);
		// FLAC matches the .flac ending of Tide's _data path.
		assertEquals("FLAC", texts(main, R.id.songFormatText));

		click(main, R.id.selectButton);
		View artists = page(main, R.id.localArtistRadio, 2);
		pick(artists.findViewById(R.id.albumGridView), 0);
		assertEquals(1, ((AbsListView) artists.findViewById(R.id.songListView)).getCount());
		pick(artists.findViewById(R.id.songListView), 0);
		assertPicked(main, "Tide", 21, 2);
	}

	@Test
	public void searchFindsTitlesAndArtistsAndIsTheNextTab() {
		MainActivity main = openSelect();
		View search = page(main, R.id.searchRadio, 3);
		EditText keyword = (EditText) search.findViewById(R.id.keywordEdit);
		// A one-letter keyword gives the search guide toast.
		keyword.setText("m");
		search.findViewById(R.id.searchButton).performClick();
		assertEquals(main.getString(R.string.search_guide), ShadowToast.getTextOfLatestToast());

		// Upper-case "MOON" still finds Moonlight by title and Tide by its artist "Moon". Rain by
		// Cloud is left out.
		keyword.setText("MOON");
		search.findViewById(R.id.searchButton).performClick();
		ShadowLooper.idleMainLooper();
		AbsListView results = (AbsListView) search.findViewById(R.id.searchResultView);
		assertEquals(2, results.getAdapter().getCount());
		View moonlight = results.getAdapter().getView(0, null, results);
		View tide = results.getAdapter().getView(1, null, results);
		// highlighted gives the coloured part: "Moon" in Moonlight's title and in Tide's artist.
		assertEquals("Moon", highlighted(moonlight.findViewById(R.id.titleText)));
		assertEquals("Moon", highlighted(tide.findViewById(R.id.artistText)));
		// The same search again, the list laid out anew before its result comes.
		search.findViewById(R.id.searchButton).performClick();
		// The list is laid out again, one pixel taller, while the repeated search is pending. The
		// later pick must still work.
		results.layout(0, 0, results.getWidth(), results.getHeight() + 1);
		ShadowLooper.idleMainLooper();

		pick(results, 1);
		assertPicked(main, "Tide", 21, 3);
		// A fresh open starts on the search tab because sp_last_tab_index was saved as 3.
		MainActivity next = openSelect();
		assertEquals(3, ((ViewPager) next.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void listsStillLoadingWhenTheScreenIsDestroyedShowNothing() {
		ActivityController<MainActivity> controller = launch();
		MainActivity main = controller.get();
		click(main, R.id.readyButton);
		click(main, R.id.selectButton);
		View search = page(main, R.id.localArtistRadio, 3);
		((EditText) search.findViewById(R.id.keywordEdit)).setText("moon");
		List<Runnable> queued = new ArrayList<Runnable>();
		// From here each AsyncTask is queued instead of run, so the loads can be finished after
		// the activity is gone.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		// The album and artist lists load again at each start.
		controller.pause().stop().restart().resume();
		search.findViewById(R.id.searchButton).performClick();
		controller.pause().stop().destroy();
		// The three tasks are the album and artist loads from the restart, plus the search.
		assertEquals(3, queued.size());
		// Running them after destroy and idling delivers results to a destroyed screen, and the
		// test passes if nothing throws.
		for (Runnable task : queued) task.run();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void reusedRowKeepsTheArtOfItsNewSong() throws Exception {
		MainActivity main = openSelect();
		Song withArt = new Song();
		withArt.album = new Album();
		withArt.album.path = main.getCacheDir() + "/art.png";
		// An 8 by 8 PNG in the cache gives song 0 a real art file to load.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(withArt.album.path));
		SongListAdapter adapter = new SongListAdapter(main, Arrays.asList(withArt, new Song()));
		// Row 0's view is passed as convertView for position 1, so the row that began loading that
		// art now shows a plain new Song.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		// A hundred rounds of 10 ms idle plus 10 ms sleep give background art loading about a
		// second to post its result.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		ImageView art = (ImageView) row.findViewById(R.id.songAlbumImage);
		// assertSame needs the exact ResourceHolder bitmap, so art that arrives late for song 0
		// must not replace it.
		assertSame(ResourceHolder.getEmptyAlbumArt(main), ((BitmapDrawable) art.getDrawable()).getBitmap());
	}

	private static String highlighted(View text) {
		Spanned shown = (Spanned) ((TextView) text).getText();
		// Only the first ForegroundColorSpan counts, and a text without one throws
		// ArrayIndexOutOfBoundsException.
		ForegroundColorSpan span = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
		return shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span)).toString();
	}
}

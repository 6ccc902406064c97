/*
 * Checks the song chart end to end. Games played under a device locale are sent to a local
 * ChartServer, and MainActivity's chart screen later lists them ranked for the chosen country.
 * setCountry changes the default locale and re-runs PrefManager.init, so later plays and views use
 * that country. play drives a GameActivity up to its achievement check, and chart reads the list
 * adapter back as text rows. The executor override in setUp runs AsyncTask work inline, so each
 * idle of the main looper delivers its results.
 */
package net.ixmezo.games.musicflash;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import net.ixmezo.games.musicflash.host.ChartServer;
import net.ixmezo.games.musicflash.host.GdxHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

	private ChartServer server;

	@Before
	public void setUp() {
		GdxHost.loadNatives();
		// AsyncTasks run on the calling thread, their results are posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// Only the first test starts a server, so the field is still null after the second.
		if (server != null) server.stop();
		// The default locale is shared by the whole JVM, so it is put back to US for the tests
		// that follow.
		Locale.setDefault(Locale.US);
	}

	@Test
	public void playedSongsRankPerCountry() throws Exception {
		server = new ChartServer();
		// The server has to be listening before the plays below, or their submissions have nowhere
		// to go.
		server.start(ChartServer.DEFAULT_PORT);

		setCountry("ko", "KR");
		// Under KR, Beta is played twice and Alpha once, so Beta ranks first. Gamma is played only
		// under GB, so it must not appear in the KR chart.
		play(song(1, "Alpha", "A"));
		play(song(2, "Beta", "Bee & Sea"));
		play(song(2, "Beta", "Bee & Sea"));
		setCountry("en", "GB");
		play(song(3, "Gamma", "C"));

		setCountry("ko", "KR");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs the posts left by activity start-up before the chart button is clicked.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.chartButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1 Beta - Bee & Sea\n2 Alpha - A\n", chart(main));

		Spinner countries = (Spinner) main.findViewById(R.id.countrySpinner);
		// The country spinner opens on the device country, compared by its display name.
		assertEquals(new Locale("", "KR").getDisplayCountry(), countries.getSelectedItem());
		// The test assumes the spinner positions follow the order of Locale.getISOCountries, so
		// GB's index in that list selects GB.
		countries.setSelection(Arrays.asList(Locale.getISOCountries()).indexOf("GB"));
		ShadowLooper.idleMainLooper();
		assertEquals("1 Gamma - C\n", chart(main));
		assertEquals(main.getString(R.string.chart_title, new Locale("", "GB").getDisplayCountry()),
				((TextView) main.findViewById(R.id.chartTitleText)).getText().toString());
	}

	@Test
	public void serverNotAnsweringLeavesChartEmptyWithMessage() {
		// No ChartServer is started in this test, so the chart request gets no answer and the list
		// stays empty.
		setCountry("ko", "KR");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.replaceFragment(new ChartFragment());
		ShadowLooper.idleMainLooper();

		assertEquals("", chart(main));
		TextView emptyText = (TextView) main.findViewById(R.id.chartEmptyText);
		assertEquals(View.VISIBLE, emptyText.getVisibility());
		assertEquals(main.getString(R.string.chart_error), emptyText.getText().toString());
	}

	/** The phone's country, read by PrefManager.init from the device locale. */
	private static void setCountry(String language, String country) {
		Locale.setDefault(new Locale(language, country));
		// PrefManager reads the country from the locale when it initialises, so it is
		// re-initialised after each change.
		PrefManager.init(RuntimeEnvironment.getApplication());
	}

	private static Song song(int id, String title, String artist) {
		Song song = new Song();
		song.id = id;
		song.title = title;
		song.artist = artist;
		return song;
	}

	/** A game of the song ends while signed in: its results are checked and the song is sent. */
	private static void play(Song song) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		intent.putExtra("song_budle", song);
		// The activity is only created, not resumed. Connecting the API client stands in for being
		// signed in before the achievement check sends the song.
		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).create().get();
		game.getApiClient().connect();
		game.checkAchievements();
		ShadowLooper.idleMainLooper();
	}

	private static String chart(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.chartListView);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Ranking ranking = (Ranking) list.getAdapter().getItem(i);
			// One row per adapter item, in the form "rank title - artist", matching the expected
			// strings above.
			rows.append(ranking.ranking).append(' ').append(ranking.title).append(" - ").append(ranking.artist).append('\n');
		}
		return rows.toString();
	}
}

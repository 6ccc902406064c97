/*
 * Fetches one country's song ranking over the network and shows it in a list. onCreate picks the
 * starting country from the preferences and creates one adapter over the shared rankings list.
 * Each later fetch refills that same list. A ShowRanking task starts from onStart and from
 * refreshChart. It clears the list and sets the title on the UI thread, calls HttpClient in the
 * background, then fills the list and switches between the list and the message text. Choosing a
 * country in the spinner only notifies MainActivity, which is expected to call refreshChart.
 */
package net.ixmezo.games.musicflash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.ixmezo.games.musicflash.util.HttpClient;

/**
 * Shows the song ranking of one country from the chart server, first the phone's own country.
 * Choosing another country in the spinner loads its ranking through refreshChart. When the
 * server does not answer, the list stays empty and a short message shows in its place.
 */
public class ChartFragment extends Fragment {

	private ListView chartListView;
	private TextView chartEmptyText;
	private TextView chartTitleText;

	/**
	 * The adapter is built over this very list, so it is changed only on the UI thread and each
	 * change is followed by notifyDataSetChanged.
	 */
	private List<Ranking> rankings = new ArrayList<Ranking>();

	private ChartListAdapter chartListAdapter;

	/**
	 * The country last asked for; the spinner listener compares against it so that picking the
	 * current country again does nothing.
	 */
	private String country;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		country = PrefManager.getOriginCountry();
		// Made once in onCreate, so a recreated view reattaches to the same adapter and list.
		chartListAdapter = new ChartListAdapter(getActivity(), rankings);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_chart, container, false);

		chartTitleText = (TextView) v.findViewById(R.id.chartTitleText);
		chartEmptyText = (TextView) v.findViewById(R.id.chartEmptyText);

		chartListView = (ListView) v.findViewById(R.id.chartListView);
		chartListView.setAdapter(chartListAdapter);

		// The names are built in the same order as the codes, so a spinner position indexes both
		// arrays.
		final String[] countries = Locale.getISOCountries();
		String[] countryNames = new String[countries.length];
		for (int i = 0; i < countries.length; i++) {
			countryNames[i] = new Locale("", countries[i]).getDisplayCountry();
		}
		Spinner countrySpinner = (Spinner) v.findViewById(R.id.countrySpinner);
		countrySpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, countryNames));
		countrySpinner.setSelection(Arrays.asList(countries).indexOf(country));
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner also reports the country selected when the screen opens.
				if (!countries[position].equals(country)) {
					((MainActivity) getActivity()).requestRanking(countries[position]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Every start reloads the chart, including a return to this screen.
		new ShowRanking(country).execute();
	}

	/**
	 * Before the view exists only the country is kept; onStart loads it then.
	 */
	public void refreshChart(String country) {
		this.country = country;
		// Without a view there are no widgets for the task to update, so only the country is
		// stored.
		if (getView() != null) {
			new ShowRanking(country).execute();
		}
	}

	@SuppressWarnings("deprecation")
	private class ShowRanking extends AsyncTask<String, String, Boolean> {

		private String country;
		private Context context;
		private List<Ranking> loaded;

		public ShowRanking(String country) {
			this.country = country;
		}

		@Override
		protected void onPreExecute() {
			// The application context is taken here on the UI thread, so the background step never
			// calls getActivity.
			context = getActivity().getApplicationContext();

			chartTitleText.setText(getString(R.string.chart_title,
					new Locale("", country).getDisplayCountry()));
			// Clearing before the fetch keeps the previous country's rows from showing under the
			// new title.
			rankings.clear();
			chartListAdapter.notifyDataSetChanged();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Only IOException counts as a failure; anything else thrown here is not caught.
				loaded = HttpClient.INSTANCE.getRanking(context, country);
			} catch (IOException e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the message text is set to the empty-chart string, so a server reply with
			// no rows still explains the blank list.
			if (result) {
				rankings.addAll(loaded);
				chartEmptyText.setText(R.string.chart_empty);
			} else {
				chartEmptyText.setText(R.string.chart_error);
			}

			// An empty list, whether from a failure or from no rows, hides the list and shows the
			// message instead.
			if (rankings.size() == 0) {
				chartListView.setVisibility(View.GONE);
				chartEmptyText.setVisibility(View.VISIBLE);
			} else {
				chartEmptyText.setVisibility(View.GONE);
				chartListView.setVisibility(View.VISIBLE);
			}

			chartListAdapter.notifyDataSetChanged();
			// Scrolls back to the top for the new country.
			chartListView.setSelection(0);

			super.onPostExecute(result);
		}
	}

	private static class ChartListAdapter extends ArrayAdapter<Ranking> {

		public ChartListAdapter(Context context, List<Ranking> rankings) {
			// A resource id of 0 is passed because getView inflates the row layout itself.
			super(context, 0, rankings);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only a missing row is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_chart_item, parent, false);
			}

			Ranking ranking = getItem(position);
			((TextView) convertView.findViewById(R.id.chartRankText)).setText(String.valueOf(ranking.ranking));
			((TextView) convertView.findViewById(R.id.chartSongText)).setText(ranking.title);
			((TextView) convertView.findViewById(R.id.chartArtistText)).setText(ranking.artist);

			return convertView;
		}
	}
}

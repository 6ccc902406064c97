package net.ixmezo.games.musicflash.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.ixmezo.games.musicflash.R;
import net.ixmezo.games.musicflash.Ranking;

/**
 * Single-element enum, giving one instance that the runtime creates once.
 * Talks to the chart server named by the string resource chart_server_url: GET /ranking?country=
 * answers one line per entry, "ranking\ttitle\tartist", and POST /song takes a form-encoded
 * title, artist and country for one played song.
 */
public enum HttpClient {
	INSTANCE;

	private static final int TIMEOUT = 5000;

	public List<Ranking> getRanking(Context context, String country) throws IOException {
		URL url = new URL(context.getString(R.string.chart_server_url) + "/ranking?country="
				+ URLEncoder.encode(country, "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		
		List<Ranking> rankings = new ArrayList<Ranking>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t", 3);
				Ranking ranking = new Ranking();
				ranking.ranking = Integer.parseInt(fields[0]);
				ranking.title = fields[1];
				ranking.artist = fields[2];
				rankings.add(ranking);
			}
			reader.close();
		} finally {
			conn.disconnect();
		}
		return rankings;
	}
	
	/**
	 * Returns whether the server took the song.
	 */
	public boolean sendSongInfo(Context context, String title, String artist, String country) throws IOException {
		byte[] body = ("title=" + URLEncoder.encode(title, "UTF-8")
				+ "&artist=" + URLEncoder.encode(artist, "UTF-8")
				+ "&country=" + URLEncoder.encode(country, "UTF-8")).getBytes("UTF-8");
		URL url = new URL(context.getString(R.string.chart_server_url) + "/song");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		
		try {
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			conn.disconnect();
		}
	}
}

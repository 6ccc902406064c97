// Stands in for the game's chart server: counts the songs played per country and answers a country's
// ranking by plays. The app finds it at the string resource chart_server_url (strings_chart.xml).
// GET /ranking?country=KR answers one UTF-8 line per entry, "ranking\ttitle\tartist", most played first
// (ties by title, then artist); POST /song with a form-encoded title, artist and country counts one play.
// Start: java -cp target/test-classes net.ixmezo.games.musicflash.host.ChartServer [port]
package net.ixmezo.games.musicflash.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartServer {

	/** The port in chart_server_url. */
	public static final int DEFAULT_PORT = 8642;

	// country -> [title, artist] -> plays
	private final Map<String, Map<List<String>, Integer>> plays = new HashMap<String, Map<List<String>, Integer>>();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		new ChartServer().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ranking", this::ranking);
		server.createContext("/song", this::song);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void ranking(HttpExchange exchange) throws IOException {
		String country = form(exchange.getRequestURI().getRawQuery()).get("country");
		Map<List<String>, Integer> counts = plays.getOrDefault(country, new HashMap<List<String>, Integer>());
		List<List<String>> songs = new ArrayList<List<String>>(counts.keySet());
		songs.sort(Comparator.<List<String>>comparingInt(s -> -counts.get(s))
				.thenComparing(s -> s.get(0)).thenComparing(s -> s.get(1)));

		StringBuilder body = new StringBuilder();
		for (int i = 0; i < songs.size(); i++) {
			body.append(i + 1).append('\t').append(songs.get(i).get(0)).append('\t').append(songs.get(i).get(1)).append('\n');
		}
		answer(exchange, 200, body.toString());
	}

	private synchronized void song(HttpExchange exchange) throws IOException {
		Map<String, String> song = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (!"POST".equals(exchange.getRequestMethod()) || song.get("title") == null || song.get("artist") == null
				|| song.get("country") == null) {
			answer(exchange, 400, "");
			return;
		}
		plays.computeIfAbsent(song.get("country"), c -> new HashMap<List<String>, Integer>())
				.merge(Arrays.asList(song.get("title"), song.get("artist")), 1, Integer::sum);
		answer(exchange, 200, "");
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<String, String>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
		}
		return fields;
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}

// Stand-in for the game's server (/login, /upload, /score), JDK only: it keeps the weekly
// devil-battle scores in memory and computes ids, ranks and weekly results from what is posted.
// An empty id gets a new one; a given id keeps its own.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameServer {
	static final int TOP = 100;

	/** index (week) -> id -> latest score posted. */
	private final Map<Integer, Map<String, Integer>> scores = new HashMap<Integer, Map<String, Integer>>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9030;
		start(port);
		System.out.println("GameServer listening on http://127.0.0.1:" + port + "/");
	}

	public static HttpServer start(int port) throws IOException {
		final GameServer game = new GameServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String reply = game.answer(ex.getRequestURI().getPath(), parseForm(ex.getRequestBody()));
				byte[] body = reply.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	static Map<String, String> parseForm(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : buf.toString("UTF-8").split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	static int currentWeek() {
		return (int) ((new Date().getTime() / 86400000L + 3) / 7);
	}

	synchronized String answer(String path, Map<String, String> form) {
		String id = form.get("id");
		if (id == null || id.trim().length() == 0) id = UUID.randomUUID().toString().replace("-", "");
		int index = number(form, "index");
		if (path.equals("/login")) {
			int win = -1;
			if (index < currentWeek()) {
				Map<String, Integer> week = scores.get(index);
				win = week != null && week.containsKey(id) && rank(week, week.get(id)) <= TOP ? 1 : 0;
			}
			return id + ",0," + win;
		}
		int score = number(form, "score");
		Map<String, Integer> week = scores.get(index);
		if (week == null) scores.put(index, week = new HashMap<String, Integer>());
		week.put(id, score);
		if (path.equals("/upload")) return id;
		int rank = rank(week, score);
		int winsNeeded = 0;
		if (rank > TOP) {
			List<Integer> sorted = new ArrayList<Integer>(week.values());
			Collections.sort(sorted, Collections.reverseOrder());
			winsNeeded = sorted.get(TOP - 1) - score + 1;
		}
		return id + "," + rank + "," + winsNeeded;
	}

	static int number(Map<String, String> form, String key) {
		return Integer.parseInt(form.get(key));
	}

	/** 1 + the number of ids with a strictly higher score in that week. */
	static int rank(Map<String, Integer> week, int score) {
		int higher = 0;
		for (int s : week.values()) if (s > score) higher++;
		return 1 + higher;
	}
}

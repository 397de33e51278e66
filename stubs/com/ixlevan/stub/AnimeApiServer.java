// Replacement for the anime API server: answers pages, categories, recommendations and the start data from a JSON data file.
package com.ixlevan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET /anime?page=&count=[&cid=] (newest first) and /recommend?count=[&cid=] (under "anime"),
 * /start?anime=&recommend= (newest, recommendations, adverts, categories with their counts), each
 * as {"data":{"list":{...}}}.
 */
public class AnimeApiServer implements HttpHandler {
	private final List<JSONObject> animes = new ArrayList<JSONObject>();
	private final JSONObject data;

	public AnimeApiServer(JSONObject data) throws JSONException {
		this.data = data;
		JSONArray array = data.getJSONArray("anime");
		for (int i = 0; i < array.length(); i++) {
			animes.add(array.getJSONObject(i));
		}
		Collections.sort(animes, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("Id") - a.optInt("Id");
			}
		});
	}

	/** Serves the data file on 127.0.0.1 at the port (0: a free one). */
	public static HttpServer start(int port, String dataFile) throws IOException, JSONException {
		String json = new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8");
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new AnimeApiServer(new JSONObject(json)));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("anime API at http://localhost:" + server.getAddress().getPort() + "/");
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, Integer> q = new HashMap<String, Integer>();
		String query = exchange.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			try {
				q.put(kv[0], Integer.valueOf(kv.length > 1 ? kv[1] : ""));
			} catch (NumberFormatException e) {
				// Not a number: left out, as if not given.
			}
		}
		String path = exchange.getRequestURI().getPath();
		int code = 200;
		JSONObject list = new JSONObject();
		try {
			int cid = get(q, "cid", -1);
			if (path.equals("/anime")) {
				int count = get(q, "count", 10);
				list.put("anime", select(cid, false, (get(q, "page", 1) - 1) * count, count));
			} else if (path.equals("/recommend")) {
				list.put("anime", select(cid, true, 0, get(q, "count", 4)));
			} else if (path.equals("/start")) {
				list.put("anime", select(-1, false, 0, get(q, "anime", 20)));
				list.put("recommend", select(-1, true, 0, get(q, "recommend", 4)));
				list.put("advert", data.getJSONArray("advert"));
				JSONArray categories = data.getJSONArray("category");
				for (int i = 0; i < categories.length(); i++) {
					JSONObject category = categories.getJSONObject(i);
					category.put("Count", select(category.getInt("cid"), false, 0,
							animes.size()).length());
				}
				list.put("category", categories);
			} else {
				code = 404;
			}
		} catch (JSONException e) {
			code = 500;
		}
		byte[] body = ("{\"data\":{\"list\":" + list + "}}").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static int get(Map<String, Integer> q, String key, int def) {
		return q.containsKey(key) ? q.get(key) : def;
	}

	/** Newest first: the animations of category cid (-1: all), only recommended ones if asked. */
	private JSONArray select(int cid, boolean recommended, int from, int count) {
		JSONArray result = new JSONArray();
		int skipped = 0;
		for (JSONObject anime : animes) {
			if ((cid == -1 || anime.optInt("cid") == cid)
					&& (!recommended || anime.optBoolean("Recommend"))
					&& skipped++ >= from && result.length() < count) {
				result.put(anime);
			}
		}
		return result;
	}
}

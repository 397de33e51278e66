// Replacement of the music API server: billboards, song details with a playable file, recommendations and search over a catalogue file.
package musicapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Serves, under http://localhost:PORT/ : billboard?type&size&offset, song?songid, recommend?songid&num,
 * search?query, file/ID.wav (a short generated tone) and pic/NAME.png (a generated solid picture).
 * Start it with {@code java musicapi.MusicServer PORT stubs/musicapi/catalogue.json}.
 */
public class MusicServer implements HttpHandler {
	static class Catalogue {
		List<Board> billboards;
		List<Song> songs;
	}

	static class Board {
		int type;
		String name;
	}

	static class Song {
		String id, title, author, album, bitrate;
		List<Integer> boards;
	}

	private final Catalogue catalogue;

	MusicServer(String dataFile) throws IOException {
		Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), "UTF-8");
		try {
			catalogue = new Gson().fromJson(reader, Catalogue.class);
		} finally {
			reader.close();
		}
	}

	/** Starts the server on 127.0.0.1 (port 0: a free one). */
	public static HttpServer start(int port, String dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new MusicServer(dataFile));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("music API on http://localhost:" + server.getAddress().getPort() + "/");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		int status = 200;
		byte[] body = null;
		String type = "application/json; charset=UTF-8";
		try {
			JsonObject json = null;
			if (path.equals("/billboard")) {
				json = billboard(Integer.parseInt(query.get("type")), Integer.parseInt(query.get("size")),
						Integer.parseInt(query.get("offset")), base);
			} else if (path.equals("/song")) {
				json = song(query.get("songid"), base);
			} else if (path.equals("/recommend")) {
				json = recommend(query.get("songid"), Integer.parseInt(query.get("num")), base);
			} else if (path.equals("/search")) {
				json = search(query.get("query"));
			} else if (path.startsWith("/file/") && path.endsWith(".wav")) {
				Song song = find(path.substring(6, path.length() - 4));
				body = song == null || song.bitrate.isEmpty() ? null : tone();
				type = "audio/wav";
			} else if (path.startsWith("/pic/") && path.endsWith(".png")) {
				body = picture(path.hashCode());
				type = "image/png";
			}
			if (json != null) {
				body = json.toString().getBytes("UTF-8");
			}
		} catch (RuntimeException e) {
			status = 400;
		}
		if (body == null) {
			exchange.sendResponseHeaders(status == 200 ? 404 : status, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private Song find(String id) {
		for (Song song : catalogue.songs) {
			if (song.id.equals(id)) {
				return song;
			}
		}
		return null;
	}

	/** The songs of the billboard in catalogue order, size of them from offset. */
	private JsonObject billboard(int type, int size, int offset, String base) {
		for (Board board : catalogue.billboards) {
			if (board.type == type) {
				JsonArray list = new JsonArray();
				int index = 0;
				for (Song song : catalogue.songs) {
					if (song.boards.contains(type) && index++ >= offset && list.size() < size) {
						list.add(item(song, base));
					}
				}
				JsonObject info = new JsonObject();
				info.addProperty("name", board.name);
				info.addProperty("pic_s260", base + "pic/board" + type + ".png");
				JsonObject json = new JsonObject();
				json.add("billboard", info);
				json.add("song_list", list);
				return json;
			}
		}
		return null;
	}

	private JsonObject item(Song song, String base) {
		JsonObject json = new JsonObject();
		json.addProperty("song_id", song.id);
		json.addProperty("title", song.title);
		json.addProperty("author", song.author);
		json.addProperty("album_title", song.album);
		json.addProperty("pic_small", base + "pic/" + song.id + ".png");
		return json;
	}

	/** Details; a song without a bitrate has no file. */
	private JsonObject song(String id, String base) {
		Song song = find(id);
		if (song == null) {
			return null;
		}
		JsonObject json = item(song, base);
		json.addProperty("pic_big", base + "pic/" + song.id + ".png");
		json.addProperty("bitrate", song.bitrate);
		json.addProperty("file_link", song.bitrate.isEmpty() ? "" : base + "file/" + song.id + ".wav");
		return json;
	}

	/** Other songs ranked by what they share with the song: 2 for the same artist, 1 a billboard. */
	private JsonObject recommend(String id, int num, String base) {
		final Song song = find(id);
		if (song == null) {
			return null;
		}
		final Map<Song, Integer> scores = new HashMap<Song, Integer>();
		for (Song other : catalogue.songs) {
			int score = other.author.equals(song.author) ? 2 : 0;
			for (Integer board : other.boards) {
				score += song.boards.contains(board) ? 1 : 0;
			}
			if (other != song && score > 0) {
				scores.put(other, score);
			}
		}
		List<Song> ranked = new ArrayList<Song>(catalogue.songs);
		ranked.retainAll(scores.keySet());
		Collections.sort(ranked, new Comparator<Song>() {
			@Override
			public int compare(Song a, Song b) {
				return scores.get(b) - scores.get(a);
			}
		});
		JsonArray list = new JsonArray();
		for (Song other : ranked.subList(0, Math.min(num, ranked.size()))) {
			list.add(item(other, base));
		}
		JsonObject result = new JsonObject();
		result.add("list", list);
		JsonObject json = new JsonObject();
		json.add("result", result);
		return json;
	}

	/** Songs whose title, artist or album holds the key, ignoring case. */
	private JsonObject search(String key) {
		String needle = key.trim().toLowerCase(Locale.ROOT);
		JsonArray list = new JsonArray();
		for (Song song : catalogue.songs) {
			if ((song.title + "\n" + song.author + "\n" + song.album).toLowerCase(Locale.ROOT).contains(needle)) {
				JsonObject json = new JsonObject();
				json.addProperty("songid", song.id);
				json.addProperty("songname", song.title);
				json.addProperty("artistname", song.author);
				list.add(json);
			}
		}
		JsonObject json = new JsonObject();
		json.add("song", list);
		return json;
	}

	/** Half a second of a 440 Hz tone: 8 kHz, 8-bit mono WAV. */
	private static byte[] tone() {
		int samples = 4000;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('R'); out.write('I'); out.write('F'); out.write('F');
		int32(out, 36 + samples);
		out.write('W'); out.write('A'); out.write('V'); out.write('E');
		out.write('f'); out.write('m'); out.write('t'); out.write(' ');
		int32(out, 16);
		int32(out, 1 | 1 << 16); // PCM, mono
		int32(out, 8000);
		int32(out, 8000);
		int32(out, 1 | 8 << 16); // block align 1, 8 bits
		out.write('d'); out.write('a'); out.write('t'); out.write('a');
		int32(out, samples);
		for (int i = 0; i < samples; i++) {
			out.write((int) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000)));
		}
		return out.toByteArray();
	}

	private static void int32(ByteArrayOutputStream out, int value) {
		for (int i = 0; i < 4; i++) {
			out.write(value >> 8 * i);
		}
	}

	/** A 64x64 picture of one colour, picked from the name. */
	private static byte[] picture(int hash) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, hash & 0x7f7f7f | 0x404040);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}

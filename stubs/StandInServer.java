/*
 * Stand-in, not the real services: a plain local server for the push API and the ad server, which this
 * project cannot reach. The tests and the example start it on 127.0.0.1 and point the SDKs at it.
 * Push API: POST /push answers {"notifications_id": ...}, new for an unknown id and the same for a known
 * registration or notifications id; POST /event accepts an event. Ad server: GET /api/v1/ads/<show id>
 * answers the ad list that addShow gave for it, /ad/<show>/<ad>/<file> serves the PNG file of this folder,
 * /api/v1/click/<ad id> is the click URL. It prints and keeps what it receives.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
	private static final Path FILES = Paths.get("stubs");
	private final HttpServer server;
	private final Map<String, String> notificationsIds = new ConcurrentHashMap<>();
	private final Map<String, String> shows = new ConcurrentHashMap<>();
	/** What it received: the path, then the query or the body. */
	public final List<String> received = new CopyOnWriteArrayList<>();

	public StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The ad list of a show id: ads of the type at the position, one per image file name of this folder. */
	public void addShow(int showId, String type, String position, String... images) {
		JSONArray ads = new JSONArray();
		for (int i = 0; i < images.length; i++) {
			int adId = showId * 100 + i;
			ads.put(new JSONObject(Map.of("id", adId, "image_url", url() + "/ad/" + showId + "/" + adId + "/" + images[i])));
		}
		shows.put(String.valueOf(showId), new JSONObject(Map.of("type", type, "position", position, "ads", ads)).toString());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String got = path + " " + (query != null ? query : body);
		received.add(got);
		String[] parts = path.split("/");
		byte[] answer = null;
		try {
			if (path.equals("/push")) {
				answer = register(new JSONObject(body).getString("id")).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/event") || path.startsWith("/api/v1/click/")) {
				answer = "{}".getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/api/v1/ads/") && shows.containsKey(parts[4])) {
				answer = shows.get(parts[4]).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/ad/") && parts.length == 5 && Files.isRegularFile(FILES.resolve(parts[4]))) {
				answer = Files.readAllBytes(FILES.resolve(parts[4]));
			}
		} catch (Exception e) {
			answer = null;
		}
		System.out.println("stand-in received: " + got + " -> "
				+ (answer == null ? "404" : path.startsWith("/ad/") ? "image" : new String(answer, StandardCharsets.UTF_8)));
		exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
		if (answer != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		}
		exchange.close();
	}

	private synchronized String register(String id) {
		String notificationsId = notificationsIds.get(id);
		if (notificationsId == null) {
			notificationsId = "n" + (notificationsIds.size() / 2 + 1);
			notificationsIds.put(id, notificationsId);
			notificationsIds.put(notificationsId, notificationsId);
		}
		return new JSONObject(Map.of("notifications_id", notificationsId)).toString();
	}
}

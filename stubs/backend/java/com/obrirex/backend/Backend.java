/*
 * Backend replacement: stands in for the app's own servers (api.example, newsfeed.example,
 * favourites.example, backend.example) and for the YouTube Data API v3 (www.googleapis.com) with its
 * thumbnail host (i.ytimg.com), none of which can be reached here. It does the real work on the data
 * files in stubs/backend/data: each new Backend() loads them afresh and then keeps its state in memory.
 *
 * Plain HTTP on 127.0.0.1:80 answers the app's servers whatever the Host header says, but for the
 * requests that carry a user or device (favourites, gcmdevice), which it refuses with 403; HTTPS on
 * 127.0.0.1:443 answers the YouTube API and the thumbnails, and the app's servers on every other
 * path. System properties: backend.data (the data directory) and backend.keystore (PKCS12, password
 * "changeit", alias "server", SAN www.googleapis.com, i.ytimg.com, api.example, favourites.example
 * and backend.example). The host names resolve to 127.0.0.1 through stubs/backend/hosts.
 *
 * Handlers run on the server's own threads and hold the Backend's lock; a test that changes the
 * public store while the app may be asking should do so inside synchronized (backend).
 */
package com.obrirex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend implements AutoCloseable {

	private static final String JSON = "application/json; charset=utf-8";
	private static final char[] PASSWORD = "changeit".toCharArray();

	/** username -> favourite video ids, in the order they were added. */
	public final Map<String, List<String>> favourites = new LinkedHashMap<>();
	/** The posted JSON bodies of gcmdevice registrations, oldest first. */
	public final List<JSONObject> devices = new ArrayList<>();
	/** The configs answer ("CustomePlayer", "YoutubePlayer", "Browser"); tests may change it. */
	public final JSONObject configs;
	/** The channel answer ("Allchannels"); tests may change it. */
	public final JSONObject channels;

	private final JSONArray notifications;
	private final List<JSONObject> videos = new ArrayList<>();
	private final byte[] thumb;
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "backend");
		t.setDaemon(true);
		return t;
	});
	private HttpServer http;
	private HttpsServer https;

	/** Loads the data files and starts both servers; throws IllegalStateException if it cannot. */
	public Backend() {
		try {
			Path dir = Paths.get(property("backend.data"));
			channels = new JSONObject(read(dir, "channels.json"));
			configs = new JSONObject(read(dir, "configs.json"));
			notifications = new JSONArray(read(dir, "notifications.json"));
			JSONArray all = new JSONArray(read(dir, "videos.json"));
			for (int i = 0; i < all.length(); i++) videos.add(all.getJSONObject(i));
			JSONObject favs = new JSONObject(read(dir, "favourites.json"));
			for (Iterator<String> users = favs.keys(); users.hasNext(); ) {
				String user = users.next();
				JSONArray ids = favs.getJSONArray(user);
				List<String> list = new ArrayList<>();
				for (int i = 0; i < ids.length(); i++) list.add(ids.getString(i));
				favourites.put(user, list);
			}
			thumb = Files.readAllBytes(dir.resolve("thumb.png"));

			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", ex -> serve(ex, false));
			http.setExecutor(executor);
			http.start();
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls(property("backend.keystore"))));
			https.createContext("/", ex -> serve(ex, true));
			https.setExecutor(executor);
			https.start();
		} catch (Exception e) {
			close();
			throw new IllegalStateException("backend replacement could not start: " + e, e);
		}
	}

	/** Stops both servers at once; the ports are free when this returns. */
	@Override
	public void close() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		http = null;
		https = null;
		executor.shutdownNow();
	}

	/*
	 * The server side of TLS is pinned to SunJSSE. Inside Robolectric, Conscrypt is security provider
	 * number one, and if the JDK's TLS classes are first set up while it is installed every server
	 * handshake fails; so it is taken out while the context is built and one engine is made, then put
	 * back where it was. Even so SunJSSE looks up its key exchange at handshake time and would get
	 * Conscrypt's X25519 generator, which refuses the JDK's parameters; so the pom's argLine sets
	 * jdk.tls.namedGroups to the NIST curves and finite-field groups.
	 */
	private static SSLContext tls(String keystore) throws Exception {
		Provider conscrypt = Security.getProvider("Conscrypt");
		int position = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
		if (conscrypt != null) Security.removeProvider("Conscrypt");
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(Paths.get(keystore))) {
				store.load(in, PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(store, PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
			context.init(kmf.getKeyManagers(), null, null);
			context.createSSLEngine();
			return context;
		} finally {
			if (conscrypt != null) Security.insertProviderAt(conscrypt, position);
		}
	}

	private void serve(HttpExchange ex, boolean secure) {
		Reply reply;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (this) {
				boolean youtube = path.startsWith("/youtube/") || path.startsWith("/vi/");
				reply = secure && youtube ? google(path, query) : app(path, query, body, secure);
			}
		} catch (Exception e) {
			reply = new Reply(500, JSON, ("{\"status\":\"500\",\"message\":" + JSONObject.quote(e.toString()) + "}").getBytes(StandardCharsets.UTF_8));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.getResponseHeaders().set("Connection", "close");
			ex.sendResponseHeaders(reply.code, reply.body.length);
			ex.getResponseBody().write(reply.body);
		} catch (Exception ignored) {
			// the client went away; nothing to tell it
		} finally {
			ex.close();
		}
	}

	// The app's own servers (port 80)

	private Reply app(String path, Map<String, String> query, String body, boolean secure) throws JSONException {
		String cmd = String.valueOf(query.get("cmd"));
		if (!secure && (cmd.startsWith("favourite_") || path.endsWith("/gcmdevice"))) {
			return json(403, status("403", "https is required"));
		}
		if (path.startsWith("/studioN/api")) {
			switch (cmd) {
				case "channel": return json(200, channels);
				case "configs": return json(200, configs);
				case "favourite_videos_req":
				case "favourite_videos_saving":
				case "favourite_videos_delete": return favourite(cmd, object(body));
				default: return json(404, status("404", "unknown cmd"));
			}
		}
		if (path.equals("/studionapp/studion/latest_push_videos")) return json(200, notifications);
		if (path.equals("/studionapp/studion/gcmdevice")) {
			JSONObject device = object(body);
			if (device == null) return json(400, status("400", "body must be a JSON object"));
			if (device.optString("registration_id").isEmpty()) return json(400, status("400", "registration_id is required"));
			devices.add(device);
			return json(200, status("200", "Device registered"));
		}
		return json(404, status("404", "not found"));
	}

	private Reply favourite(String cmd, JSONObject body) throws JSONException {
		String user = body == null ? "" : body.optString("username");
		String video = body == null ? "" : body.optString("videoid");
		List<String> list = favourites.get(user);
		if (cmd.equals("favourite_videos_req")) {
			return json(200, new JSONObject().put("videos", new JSONArray(list == null ? List.of() : list)));
		}
		if (user.isEmpty() || video.isEmpty()) return json(200, status("400", "username and videoid are required"));
		if (cmd.equals("favourite_videos_saving")) {
			list = favourites.computeIfAbsent(user, u -> new ArrayList<>());
			if (!list.contains(video)) list.add(video);
			return json(200, status("200", "Video added to favourites"));
		}
		if (list == null || !list.remove(video)) return json(200, status("404", "No such favourite"));
		return json(200, status("200", "Video removed from favourites"));
	}

	// The YouTube Data API v3 and its thumbnails (port 443)

	private Reply google(String path, Map<String, String> query) throws JSONException {
		// Neither key nor part is read, though the real Data API refuses a request missing either.
		if (path.equals("/youtube/v3/search")) return search(query);
		if (path.equals("/youtube/v3/videos")) return videos(query);
		// Every thumbnail path gives the same PNG bytes as image/png, where the real host serves a
		// JPEG per video and size.
		if (path.matches("/vi/[^/]+/[^/]+\\.jpg")) return new Reply(200, "image/png", thumb);
		return apiError(404, "Not Found");
	}

	private Reply search(Map<String, String> query) throws JSONException {
		String order = query.getOrDefault("order", "date");
		// The real search defaults to relevance and also takes title, viewCount and videoCount.
		// Here the default is date and only date and rating pass.
		if (!order.equals("date") && !order.equals("rating")) return apiError(400, "order must be date or rating");
		int max = number(query.getOrDefault("maxResults", "5"));
		if (max < 0 || max > 50) return apiError(400, "maxResults must be between 0 and 50");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject v : videos) {
			// A request without channelId finds nothing here, where the real API searches all
			// channels.
			if (v.optString("channelId").equals(query.get("channelId"))) found.add(v);
		}
		Comparator<JSONObject> byDate = Comparator.comparing((JSONObject v) -> v.optString("publishedAt"));
		Comparator<JSONObject> byRating = Comparator.comparingDouble((JSONObject v) -> v.optDouble("rating", 0));
		found.sort((order.equals("rating") ? byRating.thenComparing(byDate) : byDate).reversed());

		// Page tokens are "P" followed by the offset of the page's first result.
		String token = query.getOrDefault("pageToken", "");
		// Tokens here are built from the offset, while the real API's are opaque.
		int from = token.isEmpty() ? 0 : token.matches("P\\d{1,6}") ? number(token.substring(1)) : -1;
		if (from < 0 || from > 0 && from >= found.size()) return apiError(400, "invalid pageToken");
		int to = Math.min(found.size(), from + max);

		JSONObject out = new JSONObject().put("kind", "youtube#searchListResponse");
		if (to < found.size() && to > from) out.put("nextPageToken", "P" + to);
		if (from > 0) out.put("prevPageToken", "P" + Math.max(0, from - max));
		out.put("regionCode", "IN");
		out.put("pageInfo", new JSONObject().put("totalResults", found.size()).put("resultsPerPage", max));
		JSONArray items = new JSONArray();
		for (JSONObject v : found.subList(from, to)) {
			JSONObject id = new JSONObject().put("kind", "youtube#video").put("videoId", v.getString("videoId"));
			items.put(new JSONObject().put("kind", "youtube#searchResult").put("id", id).put("snippet", snippet(v)));
		}
		return json(200, out.put("items", items));
	}

	private Reply videos(Map<String, String> query) throws JSONException {
		String ids = query.get("id");
		if (ids == null || ids.trim().isEmpty()) return apiError(400, "the id parameter is required");
		JSONArray items = new JSONArray();
		for (String id : new LinkedHashSet<>(Arrays.asList(ids.split(",")))) {
			for (JSONObject v : videos) {
				if (v.optString("videoId").equals(id.trim())) {
					items.put(new JSONObject().put("kind", "youtube#video").put("id", id.trim()).put("snippet", snippet(v)));
					break;
				}
			}
		}
		JSONObject page = new JSONObject().put("totalResults", items.length()).put("resultsPerPage", items.length());
		return json(200, new JSONObject().put("kind", "youtube#videoListResponse").put("pageInfo", page).put("items", items));
	}

	/** The snippet as the API gives it; thumbnail URLs come from the id, the rating stays inside. */
	private static JSONObject snippet(JSONObject v) throws JSONException {
		String id = v.getString("videoId");
		JSONObject thumbnails = new JSONObject()
				.put("default", thumbnail(id, "default", 120, 90))
				.put("medium", thumbnail(id, "mqdefault", 320, 180))
				.put("high", thumbnail(id, "hqdefault", 480, 360));
		return new JSONObject()
				.put("publishedAt", v.getString("publishedAt"))
				.put("channelId", v.getString("channelId"))
				.put("title", v.getString("title"))
				.put("description", v.optString("description"))
				.put("thumbnails", thumbnails)
				.put("channelTitle", v.optString("channelTitle"))
				.put("liveBroadcastContent", "none");
	}

	private static JSONObject thumbnail(String id, String name, int width, int height) throws JSONException {
		return new JSONObject().put("url", "https://i.ytimg.com/vi/" + id + "/" + name + ".jpg")
				.put("width", width).put("height", height);
	}

	// Small helpers

	private static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private static Reply json(int code, Object value) {
		return new Reply(code, JSON, value.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject status(String status, String message) throws JSONException {
		return new JSONObject().put("status", status).put("message", message);
	}

	private static Reply apiError(int code, String message) throws JSONException {
		return json(code, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
	}

	private static JSONObject object(String body) {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			return null;
		}
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null) return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static String read(Path dir, String name) throws Exception {
		return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
	}

	private static String property(String name) {
		String value = System.getProperty(name);
		if (value == null || value.isEmpty()) throw new IllegalStateException("system property " + name + " is not set");
		return value;
	}
}

// Stands in for Facebook's Graph API (https://graph.facebook.com): the signed-in user, their albums
// and the photos posted into them (kept in memory, the pictures served by URL from the store's
// files). Tokens are minted by the app's stand-in Facebook SDK, so any token stands for the
// stand-in user of users.properties.
package server;

import static server.Server.STORE;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Server.Call;

final class Facebook {
	/** Album of the photos posted to me/photos. */
	private static final String UPLOADS_ALBUM = "Mobile Uploads";
	private static final int PAGE_SIZE = 25;

	private static final class Album {
		final String id;
		final String name;
		/** Newest first. */
		final List<String> photoIds = new ArrayList<>();

		Album(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	private static final List<Album> ALBUMS = new ArrayList<>();
	/** The photos as the Graph API shows them, by id. */
	private static final Map<String, Map<String, Object>> PHOTOS = new HashMap<>();

	private Facebook() {
	}

	static void routes() {
		Server.route("GET", "graph\\.facebook\\.com/me", false, Facebook::me);
		Server.route("GET", "graph\\.facebook\\.com/me/albums", false, Facebook::albums);
		Server.route("GET", "graph\\.facebook\\.com/(\\d+)/photos", false, Facebook::photos);
		Server.route("POST", "graph\\.facebook\\.com/(me|\\d+)/photos", false, Facebook::post);
		Server.route("GET", "graph\\.facebook\\.com/(?:\\d+_)?(\\d+)", false, Facebook::photo);
	}

	private static void error(Call c, int status, String message, String type, int code) throws IOException {
		c.json(status, Json.obj("error", Json.obj("message", message, "type", type, "code", code)));
	}

	private static void notFound(Call c, String id) throws IOException {
		error(c, 400, "Unsupported request. Object with ID '" + id + "' does not exist.", "GraphMethodException", 100);
	}

	/** Answers a Graph-style error and false when the call has no access token. */
	static boolean hasToken(Call c) throws IOException {
		String token = c.param("access_token");
		if (token == null || token.isEmpty()) {
			error(c, 400, "An active access token must be used to query information about the current user.", "OAuthException", 190);
			return false;
		}
		return true;
	}

	private static void me(Call c) throws IOException {
		if (hasToken(c)) {
			c.json(200, Json.obj("id", STORE.accounts.getProperty("facebook.id"), "name", STORE.accounts.getProperty("facebook.name")));
		}
	}

	private static Album album(String id) {
		for (Album a : ALBUMS) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	private static String newId() {
		return String.valueOf(1000000 + ALBUMS.size() + PHOTOS.size());
	}

	private static void albums(Call c) throws IOException {
		if (hasToken(c)) {
			List<Object> data = new ArrayList<>();
			for (Album a : ALBUMS) {
				data.add(Json.obj("id", a.id, "name", a.name, "count", a.photoIds.size(),
						"cover_photo", a.photoIds.isEmpty() ? null : Json.obj("id", a.photoIds.get(0))));
			}
			// All albums go in one answer with no paging object, while the Graph API adds paging
			// to the lists it returns.
			c.json(200, Json.obj("data", data));
		}
	}

	/** One page of an album's photos: limit of them from offset on, and the next page's link. */
	private static void photos(Call c) throws IOException {
		Album a = album(c.group(1));
		if (!hasToken(c)) {
			return;
		} else if (a == null) {
			notFound(c, c.group(1));
			return;
		}
		int limit = c.param("limit") == null ? PAGE_SIZE : Integer.parseInt(c.param("limit"));
		int offset = c.param("offset") == null ? 0 : Integer.parseInt(c.param("offset"));
		int end = Math.min(offset + limit, a.photoIds.size());
		List<Object> data = new ArrayList<>();
		for (int i = offset; i < end; i++) {
			data.add(PHOTOS.get(a.photoIds.get(i)));
		}
		String next = end < a.photoIds.size() ? "https://graph.facebook.com/" + a.id + "/photos?access_token="
				+ URLEncoder.encode(c.param("access_token"), StandardCharsets.UTF_8) + "&limit=" + limit + "&offset=" + end : null;
		c.json(200, Json.obj("data", data, "paging", next == null ? null : Json.obj("next", next)));
	}

	/** Posts the multipart source picture into the album, me/photos into UPLOADS_ALBUM. */
	private static void post(Call c) throws IOException {
		Multipart.Part source = c.part("source");
		if (!hasToken(c)) {
			return;
		} else if (source == null) {
			error(c, 400, "(#324) Requires upload file", "OAuthException", 324);
			return;
		}
		Album a = album(c.group(1));
		for (Album each : ALBUMS) {
			a = c.group(1).equals("me") && each.name.equals(UPLOADS_ALBUM) ? each : a;
		}
		if (a == null && c.group(1).equals("me")) {
			a = new Album(newId(), UPLOADS_ALBUM);
			ALBUMS.add(a);
		} else if (a == null) {
			notFound(c, c.group(1));
			return;
		}
		String id = newId();
		String url = STORE.saveFile(source.data);
		PHOTOS.put(id, Json.obj("id", id, "name", c.text("message"), "picture", url, "source", url));
		a.photoIds.add(0, id);
		c.json(200, Json.obj("id", id, "post_id", STORE.accounts.getProperty("facebook.id") + "_" + id));
	}

	/** A photo by its id, or by the id of the post that made it. */
	private static void photo(Call c) throws IOException {
		if (hasToken(c)) {
			if (PHOTOS.containsKey(c.group(1))) {
				c.json(200, PHOTOS.get(c.group(1)));
			} else {
				notFound(c, c.group(1));
			}
		}
	}
}

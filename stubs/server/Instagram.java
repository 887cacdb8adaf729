// Stands in for Instagram's API (https://api.instagram.com): the OAuth authorize step, which the
// stand-in user of users.properties passes at once with a new access token in the redirect's
// fragment, and that user's recent media. Instagram has no upload API, so the media are what was
// put there through this replacement's own route, POST /v1/users/self/media with a multipart
// "photo"; the pictures are served by URL from the store's files.
package server;

import static server.Server.STORE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Server.Call;

final class Instagram {
	private static final Set<String> TOKENS = new HashSet<>();
	/** Newest first. */
	private static final List<Map<String, Object>> MEDIA = new ArrayList<>();

	private Instagram() {
	}

	static void routes() {
		Server.route("GET", "api\\.instagram\\.com/oauth/authorize/?", false, Instagram::authorize);
		Server.route("GET", "api\\.instagram\\.com/v1/users/self/media/recent/?", false, Instagram::recent);
		Server.route("POST", "api\\.instagram\\.com/v1/users/self/media/?", false, Instagram::upload);
	}

	private static void error(Call c, String type, String message) throws IOException {
		c.json(400, Json.obj("meta", Json.obj("error_type", type, "code", 400, "error_message", message)));
	}

	/** Redirects to redirect_uri with a new token, as for a user who allowed the app. */
	private static void authorize(Call c) throws IOException {
		String redirect = c.param("redirect_uri");
		// Instagram's authorize step also needs a client_id and refuses a call without one; here
		// client_id is never read.
		if (redirect == null || redirect.isEmpty() || !"token".equals(c.param("response_type"))) {
			error(c, "OAuthException", "A redirect_uri and response_type=token are needed");
			return;
		}
		String token = STORE.accounts.getProperty("instagram.id") + "." + Store.newToken();
		TOKENS.add(token);
		c.redirect(redirect + "#access_token=" + token);
	}

	private static boolean signedIn(Call c) throws IOException {
		if (TOKENS.contains(c.param("access_token"))) {
			return true;
		}
		error(c, "OAuthAccessTokenException", "The access_token provided is invalid.");
		return false;
	}

	private static void recent(Call c) throws IOException {
		if (signedIn(c)) {
			// All media are sent in one page with an empty pagination, while Instagram's API pages
			// recent media by count and gives a next_url when more remain.
			c.json(200, Json.obj("pagination", Json.obj(), "meta", Json.obj("code", 200), "data", MEDIA));
		}
	}

	private static void upload(Call c) throws IOException {
		Multipart.Part photo = c.part("photo");
		if (!signedIn(c)) {
			return;
		} else if (photo == null) {
			error(c, "APIInvalidParametersError", "A photo is needed");
			return;
		}
		String url = STORE.saveFile(photo.data);
		Map<String, Object> media = Json.obj("id", (MEDIA.size() + 1) + "_" + STORE.accounts.getProperty("instagram.id"), "type", "image",
				"images", Json.obj("thumbnail", Json.obj("url", url), "standard_resolution", Json.obj("url", url)));
		MEDIA.add(0, media);
		c.json(200, Json.obj("meta", Json.obj("code", 200), "data", media));
	}
}

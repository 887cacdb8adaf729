// Stands in for the app's own API (https://photoapp.example/api/v3): sign-in through a service,
// users and their profiles, followings, share-link uploads; and for the public files it serves
// (uploaded avatars at https://photoapp.example/files/, shared pictures at http://share.example/i/).
package server;

import static server.Server.API;
import static server.Server.STORE;

import java.io.IOException;

import server.Server.Call;

final class AppApi {
	private AppApi() {
	}

	static void routes() {
		Server.route("POST", API + "/service/(facebook|ok|instagram|device)/login/([^/]+)", false, AppApi::login);
		Server.route("GET", API + "/users/(\\d+)", true, AppApi::getUser);
		Server.route("POST", API + "/users/(\\d+)", true, AppApi::updateUser);
		Server.route("GET", API + "/users/(\\d+)/followings", true, AppApi::followings);
		Server.route("POST", API + "/links", true, AppApi::createLink);
		Server.route("GET|HEAD", "photoapp\\.example/files/([^/]+)", false, c -> image(c, STORE.files.get(c.group(1))));
		Server.route("GET|HEAD", "share\\.example/i/([^/]+)", false, c -> image(c, STORE.links.get(c.group(1))));
	}

	/**
	 * Signs in with a service token and opens a session. Facebook and Instagram tokens are minted
	 * by the app's stand-in SDKs, so any token stands for that service's stand-in user; an
	 * Odnoklassniki token must come from the token endpoint; a device token is a new device id.
	 */
	private static void login(Call c) throws IOException {
		String service = c.group(1);
		String token = c.group(2);
		if (service.equals("ok") && !STORE.okAccessTokens.contains(token)) {
			c.error(401, "Unknown Odnoklassniki access token");
			return;
		}
		boolean device = service.equals("device");
		String serviceUserId = device ? token : STORE.accounts.getProperty(service + ".id");
		int before = STORE.users.size();
		Store.User user = STORE.user(service, serviceUserId,
				device ? "Anonymous" : STORE.accounts.getProperty(service + ".name"));
		boolean created = STORE.users.size() > before;
		updateProfile(c, user);
		c.header("Set-Cookie", "PHPSESSID=" + STORE.newSession(user.id) + "; Path=/");
		c.envelope(Json.obj("id", user.id, "status", created ? "created" : "signed_in"));
	}

	private static void getUser(Call c) throws IOException {
		Store.User user = STORE.users.get(Long.parseLong(c.group(1)));
		if (user == null) {
			c.error(404, "No such user");
		} else {
			// a bare user object, without the envelope
			c.json(200, STORE.json(user, c.userId()));
		}
	}

	private static void updateUser(Call c) throws IOException {
		long id = Long.parseLong(c.group(1));
		if (id != c.userId()) {
			c.error(403, "Only the signed-in user's own profile can be changed");
			return;
		}
		Store.User user = STORE.users.get(id);
		updateProfile(c, user);
		c.envelope(STORE.json(user, id));
	}

	/** Takes the name and avatar parts, where sent. */
	private static void updateProfile(Call c, Store.User user) {
		String name = c.text("name");
		if (name != null) {
			user.name = name;
		}
		Multipart.Part avatar = c.part("avatar");
		if (avatar != null) {
			user.avatar = STORE.saveFile(avatar.data);
		}
	}

	private static void followings(Call c) throws IOException {
		Store.User user = STORE.users.get(Long.parseLong(c.group(1)));
		if (user == null) {
			c.error(404, "No such user");
		} else {
			c.envelope(STORE.json(user.followings, c.userId()));
		}
	}

	/** Keeps the photo part under the link id that the app chose. */
	private static void createLink(Call c) throws IOException {
		String linkId = c.text("link_id");
		Multipart.Part photo = c.part("photo");
		if (linkId == null || !linkId.matches("[\\w.-]+") || photo == null) {
			c.error(400, "A link_id of letters, digits, '-', '_' or '.' and a photo are needed");
			return;
		}
		STORE.links.put(linkId, photo.data);
		c.envelope(Json.obj("link_id", linkId, "url", "http://share.example/i/" + linkId));
	}

	private static void image(Call c, byte[] bytes) throws IOException {
		if (bytes == null) {
			c.error(404, "No such file");
		} else {
			c.send(200, "image/jpeg", bytes);
		}
	}
}

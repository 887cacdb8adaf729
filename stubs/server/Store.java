// Stands in for the remote hosts' storage: users, sessions, uploaded files, share links and the
// Odnoklassniki codes and tokens, kept in memory; the social services' own users come from
// users.properties beside this file.
package server;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

final class Store {
	/** Folder of the data files, relative to the project folder the server runs in. */
	static final String DIR = "stubs/server/";

	static final class User {
		final long id;
		final String service;
		final String serviceUserId;
		String name;
		String avatar;
		final Set<Long> followings = new LinkedHashSet<>();

		User(long id, String service, String serviceUserId, String name) {
			this.id = id;
			this.service = service;
			this.serviceUserId = serviceUserId;
			this.name = name;
		}
	}

	final Properties accounts = load("users.properties");
	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<String, Long> sessions = new HashMap<>();
	/** Uploaded files by name, served at https://photoapp.example/files/<name>. */
	final Map<String, byte[]> files = new HashMap<>();
	/** Shared pictures by link id, served at http://share.example/i/<link id>. */
	final Map<String, byte[]> links = new HashMap<>();
	final Set<String> okCodes = new HashSet<>();
	final Set<String> okRefreshTokens = new HashSet<>();
	final Set<String> okAccessTokens = new HashSet<>();

	private static Properties load(String name) {
		Properties p = new Properties();
		try (Reader in = Files.newBufferedReader(Paths.get(DIR + name), StandardCharsets.UTF_8)) {
			p.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return p;
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The user of that service account; a new one, named name, if there is none yet. */
	User user(String service, String serviceUserId, String name) {
		for (User u : users.values()) {
			if (u.service.equals(service) && u.serviceUserId.equals(serviceUserId)) {
				return u;
			}
		}
		User u = new User(users.size() + 1, service, serviceUserId, name);
		users.put(u.id, u);
		return u;
	}

	String newSession(long userId) {
		String id = newToken();
		sessions.put(id, userId);
		return id;
	}

	/** Keeps an uploaded JPEG and answers the URL that serves it. */
	String saveFile(byte[] bytes) {
		String name = newToken() + ".jpg";
		files.put(name, bytes);
		return "https://photoapp.example/files/" + name;
	}

	/** The user as the app's API shows it to the viewer (null when nobody is signed in). */
	Map<String, Object> json(User u, Long viewer) {
		int followers = 0;
		for (User other : users.values()) {
			if (other.followings.contains(u.id)) {
				followers++;
			}
		}
		Map<String, Object> relationship = null;
		if (viewer != null && viewer != u.id) {
			relationship = Json.obj("to", users.get(viewer).followings.contains(u.id) ? "follows" : "none",
					"from", u.followings.contains(viewer) ? "follows" : "none");
		}
		return Json.obj("id", u.id, "name", u.name, "is_active", true, "avatar", u.avatar, "avatar_full", u.avatar,
				"service", u.service, "service_user_id", u.serviceUserId,
				"followers_count", followers, "followings_count", u.followings.size(), "relationship", relationship);
	}

	List<Map<String, Object>> json(Iterable<Long> ids, Long viewer) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Long id : ids) {
			list.add(json(users.get(id), viewer));
		}
		return list;
	}
}

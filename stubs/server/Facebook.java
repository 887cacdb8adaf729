// Stands in for Facebook's Graph API (https://graph.facebook.com): the signed-in user. Tokens are
// minted by the app's stand-in Facebook SDK, so any token stands for the stand-in user of
// users.properties.
package server;

import static server.Server.STORE;

import java.io.IOException;

import server.Server.Call;

final class Facebook {
	private Facebook() {
	}

	static void routes() {
		Server.route("GET", "graph\\.facebook\\.com/me", false, Facebook::me);
	}

	/** Answers a Graph-style error and false when the call has no access token. */
	static boolean hasToken(Call c) throws IOException {
		String token = c.param("access_token");
		if (token == null || token.isEmpty()) {
			c.json(400, Json.obj("error", Json.obj("message", "An active access token must be used to query information about the current user.",
					"type", "OAuthException", "code", 190)));
			return false;
		}
		return true;
	}

	private static void me(Call c) throws IOException {
		if (hasToken(c)) {
			c.json(200, Json.obj("id", STORE.accounts.getProperty("facebook.id"), "name", STORE.accounts.getProperty("facebook.name")));
		}
	}
}

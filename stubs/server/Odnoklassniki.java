// Stands in for Odnoklassniki's OAuth (https://api.odnoklassniki.ru/oauth/): the authorize step a
// signed-in stand-in user passes at once, and the token endpoint, which only honours the codes and
// refresh tokens it issued itself.
package server;

import static server.Server.STORE;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import server.Server.Call;

final class Odnoklassniki {
	private Odnoklassniki() {
	}

	static void routes() {
		Server.route("GET", "api\\.odnoklassniki\\.ru/oauth/authorize", false, Odnoklassniki::authorize);
		Server.route("POST", "api\\.odnoklassniki\\.ru/oauth/token\\.do", false, Odnoklassniki::token);
	}

	/** Redirects to redirect_uri with a new code, as for a user who allowed the app. */
	private static void authorize(Call c) throws IOException {
		String redirect = c.param("redirect_uri");
		if (redirect == null || redirect.isEmpty()) {
			c.json(400, Json.obj("error", "invalid_request", "error_description", "redirect_uri is missing"));
			return;
		}
		String code = Store.newToken();
		STORE.okCodes.add(code);
		// The redirect happens at once, and client_id, scope and response_type are ignored,
		// whereas the real authorize step first checks client_id against a registered app and its
		// allowed redirect_uri.
		c.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + URLEncoder.encode(code, StandardCharsets.UTF_8));
	}

	private static void token(Call c) throws IOException {
		String grant = c.param("grant_type");
		// Only the code or refresh token is checked here, and client_id, client_secret and
		// redirect_uri are ignored, whereas the real token endpoint requires and verifies them.
		if ("authorization_code".equals(grant) && STORE.okCodes.remove(c.param("code"))) {
			String refreshToken = Store.newToken();
			STORE.okRefreshTokens.add(refreshToken);
			c.json(200, Json.obj("access_token", accessToken(), "token_type", "session", "refresh_token", refreshToken));
		} else if ("refresh_token".equals(grant) && STORE.okRefreshTokens.contains(c.param("refresh_token"))) {
			c.json(200, Json.obj("access_token", accessToken(), "token_type", "session"));
		} else if ("authorization_code".equals(grant) || "refresh_token".equals(grant)) {
			c.json(400, Json.obj("error", "invalid_grant", "error_description", "authorization_code".equals(grant)
					? "code unknown or already used" : "refresh_token unknown"));
		} else {
			c.json(400, Json.obj("error", "unsupported_grant_type", "error_description", "grant_type " + grant + " is not supported"));
		}
	}

	private static String accessToken() {
		String token = Store.newToken();
		STORE.okAccessTokens.add(token);
		return token;
	}
}

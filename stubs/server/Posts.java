// Stands in for where the post service sends cards in the app API: POST
// https://photoapp.example/api/v3/cards with the card[file], card[message] and card[tags] parts,
// and a user's cards at /users/<id>/cards. Its Facebook post goes to the Graph replacement
// (Facebook.java).
package server;

import static server.Server.API;
import static server.Server.STORE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Server.Call;

final class Posts {
	private static final List<Map<String, Object>> CARDS = new ArrayList<>();

	private Posts() {
	}

	static void routes() {
		Server.route("POST", API + "/cards", true, Posts::postCard);
		Server.route("GET", API + "/users/(\\d+)/cards", true, Posts::cards);
	}

	private static void postCard(Call c) throws IOException {
		Multipart.Part file = c.part("card[file]");
		if (file == null) {
			c.error(400, "A card[file] part is needed");
			return;
		}
		Map<String, Object> card = Json.obj("id", CARDS.size() + 1, "user_id", c.userId(), "url", STORE.saveFile(file.data),
				"message", c.text("card[message]"), "tags", c.text("card[tags]"));
		CARDS.add(card);
		c.envelope(card);
	}

	private static void cards(Call c) throws IOException {
		long userId = Long.parseLong(c.group(1));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> card : CARDS) {
			if (card.get("user_id").equals(userId)) {
				list.add(card);
			}
		}
		c.envelope(list);
	}
}

// Stands in for the conversations of the app's API (https://photoapp.example/api/v3/conversations):
// conversations with their people and invites, their messages and the pictures (cards) sent in
// them, each paged; and for Facebook Graph's friends of the stand-in user and their pictures.
package server;

import static server.Server.API;
import static server.Server.STORE;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import server.Server.Call;

final class Conversations {
	private static final int PAGE = 10;
	private static final int CARDS_PAGE = 4;

	private Conversations() {
	}

	private static final class Conversation {
		final long id;
		final long creator;
		String title;
		String updatedOn;
		/** The members but the creator. */
		final Set<Long> users = new LinkedHashSet<>();
		/** E-mail addresses and "fb:<id>" of people who are not users yet. */
		final Set<String> invites = new LinkedHashSet<>();
		final List<Message> messages = new ArrayList<>();
		/** How many messages each member has loaded. */
		final Map<Long, Integer> read = new HashMap<>();

		Conversation(long id, long creator) {
			this.id = id;
			this.creator = creator;
		}

		boolean hasMember(Long userId) {
			return userId != null && (creator == userId || users.contains(userId));
		}
	}

	private static final class Message {
		final long id;
		final long user;
		final String text;
		final String photo;
		final String createdAt = now();

		Message(long id, long user, String text, String photo) {
			this.id = id;
			this.user = user;
			this.text = text;
			this.photo = photo;
		}
	}

	private static final Map<Long, Conversation> CONVERSATIONS = new LinkedHashMap<>();
	private static long lastId;

	static void routes() {
		Server.route("GET", API + "/conversations", true, Conversations::list);
		Server.route("POST", API + "/conversations", true, Conversations::create);
		Server.route("GET", API + "/conversations/(\\d+)", true, c -> reply(c, member(c)));
		Server.route("POST", API + "/conversations/(\\d+)", true, Conversations::update);
		Server.route("DELETE", API + "/conversations/(\\d+)", true, Conversations::delete);
		Server.route("POST", API + "/conversations/(\\d+)/leave", true, Conversations::leave);
		Server.route("GET", API + "/conversations/(\\d+)/messages", true, Conversations::messages);
		Server.route("POST", API + "/conversations/(\\d+)/messages", true, Conversations::post);
		Server.route("GET", API + "/conversations/(\\d+)/cards", true, Conversations::cards);
		Server.route("GET", "graph\\.facebook\\.com/me/friends", false, Conversations::friends);
		Server.route("GET", "graph\\.facebook\\.com/(\\d+)/picture", false, Conversations::picture);
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/** Newest first: by update time, then by id. */
	private static int newerFirst(Conversation a, Conversation b) {
		int byTime = b.updatedOn.compareTo(a.updatedOn);
		return byTime != 0 ? byTime : Long.compare(b.id, a.id);
	}

	/** The signed-in user's conversations, newest first, a page after the one given, if any. */
	private static void list(Call c) throws IOException {
		Long viewer = c.userId();
		Conversation after = null;
		if ("older_than".equals(c.param("type")) && c.param("conversation_id") != null && c.param("timestamp") != null) {
			after = new Conversation(Long.parseLong(c.param("conversation_id")), 0);
			after.updatedOn = c.param("timestamp");
		}
		List<Conversation> found = new ArrayList<>();
		for (Conversation conversation : CONVERSATIONS.values()) {
			if (conversation.hasMember(viewer) && (after == null || newerFirst(after, conversation) < 0)) {
				found.add(conversation);
			}
		}
		found.sort(Conversations::newerFirst);
		List<Object> page = new ArrayList<>();
		for (Conversation conversation : found.subList(0, Math.min(PAGE, found.size()))) {
			page.add(json(conversation, viewer));
		}
		c.envelope(page);
	}

	private static void create(Call c) throws IOException {
		Conversation conversation = new Conversation(++lastId, c.userId());
		conversation.title = c.text("title");
		if (!setPeople(c, conversation)) {
			return;
		}
		Multipart.Part card = c.part("card[file]");
		if (card != null) {
			conversation.messages.add(new Message(++lastId, conversation.creator, null, STORE.saveFile(card.data)));
		}
		conversation.updatedOn = now();
		CONVERSATIONS.put(conversation.id, conversation);
		c.envelope(Json.obj("conversation_id", String.valueOf(conversation.id)));
	}

	/** Sets the title, where sent, and the people to the users[] parts. */
	private static void update(Call c) throws IOException {
		Conversation conversation = member(c);
		if (conversation != null && setPeople(c, conversation)) {
			if (c.text("title") != null) {
				conversation.title = c.text("title");
			}
			conversation.updatedOn = now();
			reply(c, conversation);
		}
	}

	/**
	 * Reads the users[] parts: an app user's id, "fb:<id>" or "fb:<id>:<request id>" (an app user
	 * when one signed in with that Facebook account, else an invite), or an e-mail address (an
	 * invite). Answers 400 and false for an unknown user id.
	 */
	private static boolean setPeople(Call c, Conversation conversation) throws IOException {
		Set<Long> users = new LinkedHashSet<>();
		Set<String> invites = new LinkedHashSet<>();
		for (Multipart.Part p = c.part("users[]"); p != null; p = p.next) {
			String person = p.text().trim();
			if (person.startsWith("fb:")) {
				String facebookId = person.split(":")[1];
				Store.User user = null;
				for (Store.User u : STORE.users.values()) {
					if (u.service.equals("facebook") && u.serviceUserId.equals(facebookId)) {
						user = u;
					}
				}
				if (user != null) {
					users.add(user.id);
				} else {
					invites.add("fb:" + facebookId);
				}
			} else if (person.matches("\\d+")) {
				if (!STORE.users.containsKey(Long.parseLong(person))) {
					c.error(400, "No such user: " + person);
					return false;
				}
				users.add(Long.parseLong(person));
			} else {
				invites.add(person);
			}
		}
		users.remove(conversation.creator);
		conversation.users.clear();
		conversation.users.addAll(users);
		conversation.invites.clear();
		conversation.invites.addAll(invites);
		return true;
	}

	private static void leave(Call c) throws IOException {
		Conversation conversation = member(c);
		if (conversation == null) {
			return;
		}
		if (conversation.creator == c.userId()) {
			c.error(400, "The creator deletes the conversation instead");
			return;
		}
		conversation.users.remove(c.userId());
		c.envelope(Json.obj("id", conversation.id));
	}

	private static void delete(Call c) throws IOException {
		Conversation conversation = member(c);
		if (conversation == null) {
			return;
		}
		if (conversation.creator != c.userId()) {
			c.error(403, "Only the creator deletes the conversation");
			return;
		}
		CONVERSATIONS.remove(conversation.id);
		c.envelope(Json.obj("id", conversation.id));
	}

	/** The last page of messages, or the page before message_id; oldest first. */
	private static void messages(Call c) throws IOException {
		Conversation conversation = member(c);
		if (conversation == null) {
			return;
		}
		List<Message> messages = conversation.messages;
		int end = messages.size();
		if ("older_than".equals(c.param("type")) && c.param("message_id") != null) {
			long before = Long.parseLong(c.param("message_id"));
			end = 0;
			while (end < messages.size() && messages.get(end).id < before) {
				end++;
			}
		} else {
			conversation.read.put(c.userId(), messages.size());
		}
		List<Object> page = new ArrayList<>();
		for (Message message : messages.subList(Math.max(0, end - PAGE), end)) {
			page.add(json(message, c.userId()));
		}
		c.envelope(page);
	}

	/** Adds a message of the "message" part and the "card[file]" picture; one of them is needed. */
	private static void post(Call c) throws IOException {
		Conversation conversation = member(c);
		if (conversation == null) {
			return;
		}
		String text = c.text("message");
		Multipart.Part card = c.part("card[file]");
		if ((text == null || text.isEmpty()) && card == null) {
			c.error(400, "A message or a card[file] is needed");
			return;
		}
		Message message = new Message(++lastId, c.userId(), text, card == null ? null : STORE.saveFile(card.data));
		conversation.messages.add(message);
		conversation.updatedOn = now();
		c.envelope(json(message, c.userId()));
	}

	/**
	 * The conversation's pictures, newest first, as a bare array: around card_id (type medium,
	 * the card itself included), or the nearest ones newer_than or older_than it.
	 */
	private static void cards(Call c) throws IOException {
		Conversation conversation = member(c);
		if (conversation == null) {
			return;
		}
		List<Message> cards = new ArrayList<>();
		int anchor = -1;
		for (int i = conversation.messages.size() - 1; i >= 0; i--) {
			Message message = conversation.messages.get(i);
			if (message.photo != null) {
				if (String.valueOf(message.id).equals(c.param("card_id"))) {
					anchor = cards.size();
				}
				cards.add(message);
			}
		}
		String type = String.valueOf(c.param("type"));
		if (anchor < 0 || !type.matches("medium|newer_than|older_than")) {
			c.error(404, "No such card, or a type other than medium, newer_than and older_than");
			return;
		}
		int from = type.equals("older_than") ? anchor + 1 : Math.max(0, anchor - (type.equals("medium") ? CARDS_PAGE / 2 : CARDS_PAGE));
		int to = type.equals("newer_than") ? anchor : Math.min(cards.size(), type.equals("medium") ? anchor + 1 + CARDS_PAGE / 2 : from + CARDS_PAGE);
		List<Object> page = new ArrayList<>();
		for (Message message : cards.subList(from, to)) {
			page.add(card(message, c.userId()));
		}
		c.json(200, page);
	}

	/** The conversation of the path for a member; else answers 404 or 403 and null. */
	private static Conversation member(Call c) throws IOException {
		Conversation conversation = CONVERSATIONS.get(Long.parseLong(c.group(1)));
		if (conversation == null) {
			c.error(404, "No such conversation");
		} else if (!conversation.hasMember(c.userId())) {
			c.error(403, "Not a member of the conversation");
			return null;
		}
		return conversation;
	}

	private static void reply(Call c, Conversation conversation) throws IOException {
		if (conversation != null) {
			c.envelope(json(conversation, c.userId()));
		}
	}

	private static Map<String, Object> json(Conversation conversation, Long viewer) {
		List<Object> invites = new ArrayList<>();
		for (String account : conversation.invites) {
			invites.add(Json.obj("account", account));
		}
		String cover = null;
		int unread = 0;
		List<Message> messages = conversation.messages;
		for (int i = 0; i < messages.size(); i++) {
			cover = messages.get(i).photo != null ? messages.get(i).photo : cover;
			if (i >= conversation.read.getOrDefault(viewer, 0) && messages.get(i).user != viewer) {
				unread++;
			}
		}
		return Json.obj("id", conversation.id, "title", conversation.title,
				"creator", STORE.json(STORE.users.get(conversation.creator), viewer),
				"users", STORE.json(conversation.users, viewer), "users_count", conversation.users.size() + 1,
				"invites", invites, "new_messages_count", unread, "background_url", cover,
				"updated_on", conversation.updatedOn);
	}

	private static Map<String, Object> json(Message message, Long viewer) {
		return Json.obj("id", message.id, "message", message.text, "user", STORE.json(STORE.users.get(message.user), viewer),
				"card", message.photo == null ? null : card(message, viewer), "created_at", message.createdAt);
	}

	private static Map<String, Object> card(Message message, Long viewer) {
		return Json.obj("id", message.id, "url_absolute", message.photo, "url_medium_absolute", message.photo,
				"created_at", message.createdAt, "user", STORE.json(STORE.users.get(message.user), viewer),
				"message", message.text);
	}

	/** The friends of users.properties, for a call with an access token. */
	private static void friends(Call c) throws IOException {
		if (Facebook.hasToken(c)) {
			List<Object> friends = new ArrayList<>();
			for (String friend : STORE.accounts.getProperty("facebook.friends", "").split(",")) {
				String[] idAndName = friend.split(":", 2);
				friends.add(Json.obj("id", idAndName[0], "name", idAndName[1]));
			}
			c.json(200, Json.obj("data", friends));
		}
	}

	/** A square of a colour of the Facebook user's own, for the stand-in user and the friends. */
	private static void picture(Call c) throws IOException {
		String id = c.group(1);
		if (!id.equals(STORE.accounts.getProperty("facebook.id"))
				&& !("," + STORE.accounts.getProperty("facebook.friends", "")).contains("," + id + ":")) {
			c.error(404, "No such Facebook user");
			return;
		}
		// By default the Graph API answers /{id}/picture with a redirect to the picture; here the
		// answer is a 50 by 50 PNG of one colour, sent at once, with the colour taken from the
		// id's hash.
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < 50; x++) {
			for (int y = 0; y < 50; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		c.send(200, "image/png", png.toByteArray());
	}
}

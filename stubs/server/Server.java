// Stands in for every remote host the app calls (its own API, the share links, Facebook Graph,
// Odnoklassniki's OAuth, Instagram): HTTPS on port 443 and HTTP on port 80 of this machine's
// loopback address, where stubs/hosts points those names. The areas register their routes in the
// static block below; a route matches "METHOD host/path" against a regular expression.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server {
	/** Host and path prefix of the app's API. */
	static final String API = "photoapp\\.example/api/v3";

	static final Store STORE = new Store();

	private static final List<Object[]> ROUTES = new ArrayList<>();
	private static boolean running;

	static {
		AppApi.routes();
		Facebook.routes();
		Odnoklassniki.routes();
		Decorations.routes();
		Instagram.routes();
		Conversations.routes();
		Posts.routes();
	}

	private Server() {
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Server replacement running on ports 80 and 443");
	}

	/**
	 * Starts both listeners once. A port already taken (an earlier start in this JVM through
	 * another class loader, or the start command) counts as the server running.
	 */
	public static synchronized void start() throws IOException {
		if (running) {
			return;
		}
		HttpServer http;
		HttpsServer https;
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		} catch (BindException e) {
			running = alreadyInUse(e);
			return;
		}
		try {
			https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		} catch (IOException e) {
			http.stop(0);
			if (e instanceof BindException) {
				running = alreadyInUse((BindException) e);
				return;
			}
			throw e;
		}
		for (HttpServer s : new HttpServer[] {http, https}) {
			s.createContext("/", Server::dispatch);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		running = true;
	}

	private static boolean alreadyInUse(BindException e) throws BindException {
		if (e.getMessage() == null || !e.getMessage().contains("in use")) {
			throw e;
		}
		return true;
	}

	private static SSLContext sslContext() throws IOException {
		char[] password = System.getProperty("server.storepass", "stubserver").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("server.keystore", "target/server.p12"))) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			Provider conscrypt = conscrypt();
			SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Conscrypt when it is on the class path. Robolectric makes it the first security provider
	 * while a test runs, and the JDK's own TLS engine fails from then on (it cannot take
	 * Conscrypt's EC parameters), so under tests the server uses Conscrypt whenever it starts.
	 */
	private static Provider conscrypt() {
		try {
			return (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			return null;
		}
	}

	/** Adds a route; with session set, callers without a valid PHPSESSID get 401. */
	static void route(String method, String hostAndPath, boolean session, Handler handler) {
		ROUTES.add(new Object[] {Pattern.compile("(?:" + method + ") " + hostAndPath), session, handler});
	}

	private static void dispatch(HttpExchange exchange) {
		Call call = null;
		try {
			call = new Call(exchange);
			String key = exchange.getRequestMethod() + " " + call.host + exchange.getRequestURI().getPath();
			for (Object[] route : ROUTES) {
				Matcher m = ((Pattern) route[0]).matcher(key);
				if (m.matches()) {
					call.match = m;
					synchronized (STORE) {
						if ((Boolean) route[1] && call.userId() == null) {
							call.error(401, "Not signed in");
						} else {
							((Handler) route[2]).handle(call);
						}
					}
					return;
				}
			}
			call.error(404, "No route for " + key);
		} catch (Exception e) {
			e.printStackTrace();
			if (call != null && !call.replied) {
				try {
					call.error(500, e.toString());
				} catch (IOException ignored) {
					// the connection is gone
				}
			}
		} finally {
			exchange.close();
		}
	}

	interface Handler {
		void handle(Call call) throws IOException;
	}

	/** One request: its host, route match, parameters and parts, and the ways to answer it. */
	static final class Call {
		final HttpExchange exchange;
		final String host;
		final byte[] body;
		Matcher match;
		boolean replied;
		private static final Pattern SESSION = Pattern.compile("(?:^|[;,])\\s*PHPSESSID=\"?([^\";,\\s]+)");
		private final Map<String, String> params = new HashMap<>();
		private Map<String, Multipart.Part> parts;

		Call(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			String h = exchange.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
			body = exchange.getRequestBody().readAllBytes();
			decodeForm(exchange.getRequestURI().getRawQuery());
			if (contentType().startsWith("application/x-www-form-urlencoded")) {
				decodeForm(new String(body, StandardCharsets.ISO_8859_1));
			}
		}

		private String contentType() {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			return type == null ? "" : type;
		}

		private void decodeForm(String form) {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}

		String group(int i) {
			return match.group(i);
		}

		/** A query or url-encoded form parameter, or null. */
		String param(String name) {
			return params.get(name);
		}

		/** A multipart/form-data part, or null. */
		Multipart.Part part(String name) {
			if (parts == null) {
				parts = Multipart.parse(contentType(), body);
			}
			return parts.get(name);
		}

		String text(String name) {
			Multipart.Part p = part(name);
			return p == null ? null : p.text();
		}

		/** The signed-in user's id from the PHPSESSID cookie, or null. */
		Long userId() {
			List<String> cookies = exchange.getRequestHeaders().get("Cookie");
			if (cookies != null) {
				for (String header : cookies) {
					Matcher m = SESSION.matcher(header);
					if (m.find()) {
						return STORE.sessions.get(m.group(1));
					}
				}
			}
			return null;
		}

		void header(String name, String value) {
			exchange.getResponseHeaders().add(name, value);
		}

		void json(int status, Object value) throws IOException {
			send(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
		}

		/** The app API's reply: {"data": data, "error_code": 0}. */
		void envelope(Object data) throws IOException {
			json(200, Json.obj("data", data, "error_code", 0));
		}

		/** The app API's error reply: {"error_code": status, "error": message}. */
		void error(int status, String message) throws IOException {
			json(status, Json.obj("error_code", status, "error", message));
		}

		void redirect(String location) throws IOException {
			header("Location", location);
			send(302, null, null);
		}

		void send(int status, String type, byte[] bytes) throws IOException {
			replied = true;
			if (type != null) {
				header("Content-Type", type);
			}
			boolean empty = bytes == null || bytes.length == 0 || exchange.getRequestMethod().equals("HEAD");
			exchange.sendResponseHeaders(status, empty ? -1 : bytes.length);
			if (!empty) {
				exchange.getResponseBody().write(bytes);
			}
		}
	}
}

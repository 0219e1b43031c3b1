// Stand-in for the app's backend, which can't be had here: a small HTTP server (JDK com.sun.net.httpserver)
// on 127.0.0.1 and the port of the fitness.url system property, answering every path the app posts to
// from in-memory state seeded from stubserver/seed.json. Used by the tests and by the start command.
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubserver.Model.*;

/** The stub backend: lifecycle, HTTP plumbing, and read access to its state for tests. */
public final class StubServer {
	private static StubServer running;

	private final HttpServer http;
	private final ExecutorService pool;
	private final Api api;
	private final int port;
	private final Gson gson = new Gson();

	private StubServer(String baseUrl) throws IOException {
		URI uri = URI.create(baseUrl);
		port = uri.getPort() > 0 ? uri.getPort() : 18423;
		api = new Api(baseUrl.replaceAll("/+$", ""));
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::exchange);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts the server once on 127.0.0.1 and the port of {@code fitness.url}; later calls return the running one. */
	public static synchronized StubServer start() {
		if (running == null) {
			try {
				running = new StubServer(System.getProperty("fitness.url", "http://127.0.0.1:18423"));
			} catch (IOException e) {
				throw new IllegalStateException("stub server could not start", e);
			}
		}
		return running;
	}

	/** Runs the server standalone until the process is killed. */
	public static void main(String[] args) throws InterruptedException {
		StubServer s = start();
		System.out.println("stub server on " + s.baseUrl());
		Thread.currentThread().join();
	}

	/** Reloads the seed state: forgets sessions, codes, devices, usage records, uploads and the request log. */
	public void reset() { synchronized (api) { api.reset(); } }

	/** Stops the server; a later {@link #start()} starts a fresh one. */
	public void stop() {
		synchronized (StubServer.class) {
			http.stop(0);
			pool.shutdownNow();
			if (running == this) running = null;
		}
	}

	/** The base URL replies build picture URLs on, e.g. http://127.0.0.1:18423. */
	public String baseUrl() { return api.base; }

	// ---------------------------------------------------------------- state for tests (copies)

	/** The member with this phone, or null. */
	public Member member(String phone) { synchronized (api) { return copy(api.byPhone(phone), Member.class); } }

	/** The order with this id, or null. */
	public Order order(String orderId) {
		synchronized (api) { return copy(Api.find(api.st.orders, o -> o.order_id.equals(orderId)), Order.class); }
	}

	/** The cards of an order, by card id. */
	public List<Card> cards(String orderId) {
		synchronized (api) {
			Order o = Api.find(api.st.orders, x -> x.order_id.equals(orderId));
			return o == null ? new ArrayList<>() : copy(api.cards(o), new TypeToken<List<Card>>() {}.getType());
		}
	}

	/** The staff cards of a member (by user id). */
	public List<StaffCard> staffCards(String userId) {
		synchronized (api) {
			List<StaffCard> l = new ArrayList<>();
			for (StaffCard s : api.st.staffcards) if (s.user_id.equals(userId)) l.add(s);
			return copy(l, new TypeToken<List<StaffCard>>() {}.getType());
		}
	}

	/** The favourite gym ids of a member (by user id); empty for an unknown member. */
	public List<String> favourites(String userId) {
		synchronized (api) {
			Member m = Api.find(api.st.members, x -> x.id.equals(userId));
			return m == null ? new ArrayList<>() : new ArrayList<>(m.favourites);
		}
	}

	/** The devices registered by adddevice / addUser. */
	public List<Device> devices() { synchronized (api) { return copy(api.st.devices, new TypeToken<List<Device>>() {}.getType()); } }

	/** The usage records posted to /api/stat/addaction, oldest first. */
	public List<Action> actions() { synchronized (api) { return copy(api.st.actions, new TypeToken<List<Action>>() {}.getType()); } }

	/** Every request answered since the last reset (path, form keys, Cookie header), oldest first. */
	public List<Request> requests() { synchronized (api) { return copy(api.requests, new TypeToken<List<Request>>() {}.getType()); } }

	/** The last verification code made for a phone, or null. */
	public String lastCode(String phone) {
		synchronized (api) { Code c = Api.find(api.st.codes, x -> x.phone.equals(phone)); return c == null ? null : c.code; }
	}

	/** The bytes of a member's uploaded photo (by user id), or null when the photo is not an upload. */
	public byte[] photo(String userId) {
		synchronized (api) {
			Member m = Api.find(api.st.members, x -> x.id.equals(userId));
			return m == null || m.photo == null ? null : api.uploads.get(m.photo.replaceFirst("^/img/", ""));
		}
	}

	/** Acts as the payment provider's notice: an unpaid order becomes paid and gets its valid cards. */
	public void completePayment(String orderId) {
		synchronized (api) {
			Order o = Api.find(api.st.orders, x -> x.order_id.equals(orderId));
			if (o == null || !"1".equals(o.status)) throw new IllegalStateException("order not unpaid: " + orderId);
			o.status = "2";
			int n = Integer.parseInt(o.total_count);
			long nextId = api.st.cards.stream().mapToLong(c -> Long.parseLong(c.id)).max().orElse(3000);
			for (int i = 1; i <= n; i++) {
				Card c = new Card();
				c.id = String.valueOf(nextId + i);
				c.order_id = o.order_id;
				c.card_number = String.format("88%06d%04d", Long.parseLong(o.order_id) % 1_000_000, i);
				c.each_price = Api.money(Double.parseDouble(o.total_price) / n);
				c.status = "3";
				c.update_time = api.time(System.currentTimeMillis() + 180L * 24 * 3600 * 1000);
				api.st.cards.add(c);
			}
		}
	}

	/** Sets the app version the config names as the latest (seeded "2"; the app's version code is 1). */
	public void latestVersion(String version) { synchronized (api) { api.st.latestversion = version; } }

	/** Adds copies of an order under new ids (9001, 9002, ...), as if the member had placed it again. */
	public void copyOrder(String orderId, int copies) {
		synchronized (api) {
			Order o = Api.find(api.st.orders, x -> x.order_id.equals(orderId));
			for (int i = 1; i <= copies; i++) {
				Order c = copy(o, Order.class);
				c.order_id = String.valueOf(9000 + i);
				api.st.orders.add(c);
			}
		}
	}

	/** Drops the recommended products: the gyms tab's banner reply comes back empty. */
	public void noRecommendedProducts() { synchronized (api) { api.st.recommend_products.clear(); } }

	/** A deep copy (callers hold the lock), so tests never share the server's objects. */
	private <T> T copy(Object o, Type t) { return o == null ? null : gson.fromJson(gson.toJson(o), t); }

	// ---------------------------------------------------------------- HTTP

	private void exchange(HttpExchange ex) throws IOException {
		Api.Reply y;
		try {
			Api.Req r = parse(ex);
			synchronized (api) { y = api.handle(r); }
		} catch (RuntimeException e) {
			e.printStackTrace();
			synchronized (api) { y = api.fail("500", "服务器错误: " + e); }
			y.status = 500;
		}
		ex.getResponseHeaders().set("Content-Type", y.type);
		for (String c : y.cookies) ex.getResponseHeaders().add("Set-Cookie", c);
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(y.status, head || y.body.length == 0 ? -1 : y.body.length);
		if (!head && y.body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(y.body); }
		ex.close();
	}

	private static Api.Req parse(HttpExchange ex) throws IOException {
		Api.Req r = new Api.Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath();
		form(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
		Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
		if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") && b.find()) multipart(body, b.group(1), r);
		else form(new String(body, UTF_8), r.params);
		List<String> cookies = ex.getRequestHeaders().getOrDefault("Cookie", List.of());
		r.cookieHeader = String.join("; ", cookies);
		for (String part : r.cookieHeader.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0) r.cookies.putIfAbsent(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
		}
		return r;
	}

	/** Adds the pairs of an x-www-form-urlencoded string (UTF-8). */
	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
		}
	}

	/** Splits a multipart/form-data body: text parts become params, file parts files (bytes kept as sent). */
	private static void multipart(byte[] body, String boundary, Api.Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
			int next = indexOf(body, delim, start);
			int head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head > next) break;
			String headers = new String(body, start, head - start, UTF_8);
			int end = Math.max(head + 4, next - 2); // the CRLF before the next delimiter is not content
			byte[] content = Arrays.copyOfRange(body, head + 4, end);
			Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				if (file.find()) {
					r.files.put(name.group(1), content);
					r.fileNames.put(name.group(1), file.group(1));
					r.params.put(name.group(1), file.group(1));
				} else {
					r.params.put(name.group(1), new String(content, UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}
}

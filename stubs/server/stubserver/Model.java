// Stand-in for the app's backend, which can't be had here: the records the stub server keeps.
// Field names are the JSON keys of seed.json; every value is a String, as the app reads them.
package stubserver;

import java.util.ArrayList;
import java.util.List;

/** The stub server's state records (plain mutable beans; the server hands tests copies). */
public final class Model {
	private Model() {}

	/** An id/name pair: a project, a sort order. */
	public static class Named { public String id, name; }

	/** A city; {@code open} marks the cities listed in getsearchconfig's citysopen. */
	public static class City { public String id, name; public boolean open; }

	/** A gym (venue) with its coordinates. */
	public static class Gym {
		public String id, name, fourshortname, city_id, address, latitude, longitude, star, picture;
	}

	/** A product (gym card) sold for a gym under a project. */
	public static class Product {
		public String id, name, gym_id, project, price, saled_count, picture;
	}

	/** A recommended product ({@code type} as sent by getRecommend). */
	public static class Recommend { public String product_id, type; }

	/** An article. */
	public static class Article { public String id, title, summary, small_picture, picture; }

	/** An enterprise, its redeem codes and the gyms its staff may use. */
	public static class Enterprise {
		public String id, name, shortname, firstword, contract_endtime_date, contract_desc;
		public List<String> codes = new ArrayList<>();
		public List<String> gyms = new ArrayList<>();
	}

	/** A member; {@code password} is the lowercase hex md5 of the password. */
	public static class Member {
		public String id, phone, password, name, photo, version;
		/** Gym ids the member has marked as favourites. */
		public List<String> favourites = new ArrayList<>();
	}

	/** An order. Status: 1 unpaid, 2 paid, 3 cancelled, 6 every card refunded. */
	public static class Order {
		public String order_id, user_id, product_id, total_count, total_price, status, submit_time;
	}

	/** A card of a paid order. Status: 3 valid, 4 refund applied, 5 refund checked, 6 refunded, 7 used; update_time is shown as its expiry. */
	public static class Card {
		public String id, order_id, card_number, each_price, status, update_time;
	}

	/** A coupon. Status: 1 usable, 2 used. */
	public static class Discount {
		public String id, user_id, price_cut, price_reach, expire_date, status;
	}

	/** A staff card of a member; {@code code} is the enterprise code it was redeemed with. */
	public static class StaffCard {
		public String staff_id, user_id, ent_id, staff_cardnumber, code;
	}

	/** A registered device (adddevice, addUser). */
	public static class Device { public String os_type, device_token, device_id, app_version; }

	/** A usage record posted by UserAction. */
	public static class Action {
		public String user_id, page_id, action_id, action_count, os_type, soft_version;
	}

	/** A login session: the cookie values it was issued with. */
	public static class Session { public String phpsessid, skey, user_id; }

	/** A verification code sent to a phone, with the server time (ms) it was sent at. */
	public static class Code { public String phone, code; public long sentAt; }

	/** One request the server answered (path, form keys, Cookie header) — for tests. */
	public static class Request {
		public String method, path, cookie;
		public java.util.Map<String, String> params = new java.util.LinkedHashMap<>();
	}

	/** The whole state; seed.json has this shape (sessions, codes, devices etc. start empty). */
	public static class State {
		public String latestversion;
		public List<City> cities = new ArrayList<>();
		public List<Named> projects = new ArrayList<>(), orderbys = new ArrayList<>();
		public List<Gym> gyms = new ArrayList<>();
		public List<Product> products = new ArrayList<>();
		public List<Recommend> recommend_products = new ArrayList<>();
		public List<Article> articles = new ArrayList<>();
		public List<String> recommend_articles = new ArrayList<>();
		public List<Enterprise> enterprises = new ArrayList<>();
		public List<Member> members = new ArrayList<>();
		public List<Order> orders = new ArrayList<>();
		public List<Card> cards = new ArrayList<>();
		public List<Discount> discounts = new ArrayList<>();
		public List<StaffCard> staffcards = new ArrayList<>();
		public List<Device> devices = new ArrayList<>();
		public List<Action> actions = new ArrayList<>();
		public List<Session> sessions = new ArrayList<>();
		public List<Code> codes = new ArrayList<>();
	}
}

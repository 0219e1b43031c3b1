// Stand-in for the app's backend, which can't be had here: what each path does with the state.
// Every reply is {"ret": "0" | non-zero, "info": Chinese message, "data": ...} as model/AnalysisJson parses it.
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import stubserver.Model.*;

/** The endpoints. Not thread-safe: StubServer calls it under a lock. */
final class Api {

	/** A parsed request: form/query keys, cookies, uploaded files. */
	static final class Req {
		String method, path, cookieHeader = "";
		final Map<String, String> params = new LinkedHashMap<>(), cookies = new LinkedHashMap<>(), fileNames = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();

		/** The trimmed value of a form key, "" when absent. */
		String p(String key) { String v = params.get(key); return v == null ? "" : v.trim(); }
	}

	/** A reply: status, content type, body and Set-Cookie values. */
	static final class Reply {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body = new byte[0];
		final List<String> cookies = new ArrayList<>();
	}

	static final String TIME = "yyyy-MM-dd HH:mm:ss";
	/** Paths whose data belongs to the logged-in member. */
	static final Set<String> MEMBER_PATHS = Set.of("/api/user/getuserorder", "/api/user/getdiscounttotype",
			"/api/enterprise/getstaffcardlist", "/api/user/getordertocarddetail", "/api/user/getrefundmoney",
			"/api/order/cancleorder", "/api/refund/addrefund", "/api/refund/cancelrefund", "/api/order/payorder",
			"/api/collect/addcollect", "/api/enterprise/getusercodecard", "/api/user/updateuserinfo",
			"/api/user/updatephone", "/api/user/uploadphoto");

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final String base;
	final SecureRandom random = new SecureRandom();
	State st;
	/** What a failure carries as data for the current request: "" / {} / [] to fit the class the app parses into. */
	Object emptyData = List.of();
	Map<String, byte[]> uploads;
	List<Request> requests;
	int seq;

	Api(String base) { this.base = base; reset(); }

	void reset() {
		try (InputStream in = Api.class.getResourceAsStream("/stubserver/seed.json")) {
			if (in == null) throw new IllegalStateException("resource /stubserver/seed.json missing");
			st = gson.fromJson(new InputStreamReader(in, UTF_8), State.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		uploads = new HashMap<>();
		requests = new ArrayList<>();
		seq = 100;
	}

	// ---------------------------------------------------------------- dispatch

	Reply handle(Req r) {
		Request log = new Request();
		log.method = r.method; log.path = r.path; log.cookie = r.cookieHeader; log.params.putAll(r.params);
		requests.add(log);

		String path = r.path.toLowerCase(Locale.ROOT);
		emptyData = path.endsWith("/getvercode") || path.endsWith("/getgymscountformapbysearchword") ? ""
				: path.endsWith("/payorder") || path.endsWith("/getrefundmoney") ? Map.of() : List.of();
		if (path.startsWith("/img/")) return image(r.path.substring(5));
		if (path.equals("/apptest.apk")) return apk();
		Member m = member(r);
		if (MEMBER_PATHS.contains(path) && m == null) return fail("-1", "未登录");
		switch (path) {
			case "/api/appdevice/adddevice": return addDevice(r);
			case "/api/gym/getsearchconfig": return searchConfig();
			case "/api/gym/getallcitysconfig": return ok("", list(st.cities, c -> true, c -> obj("id", c.id, "name", c.name)));
			case "/api/gym/getrecommend": return recommend(r);
			case "/api/gym/getproducts": return products(r);
			case "/api/gym/getgymsformapbydistance": return mapByDistance(r);
			case "/api/gym/getgymsformapbysearchword": return ok("", page(searchGyms(r), r).stream().map(g -> mapgym(g, r)).collect(Collectors.toList()));
			case "/api/gym/getgymscountformapbysearchword": return ok("", String.valueOf(searchGyms(r).size()));
			case "/api/article/getarticlelist": return articles(r);
			case "/api/article/getrecommendarticle": return recommendArticles(r);
			case "/api/enterprise/getentgymslist": return entGyms(r);
			case "/api/stat/addaction": return addAction(r);
			case "/api/user/getvercode": return verCode(r);
			case "/api/user/adduser": return addUser(r);
			case "/api/user/checkregist": return byPhone(r.p("phone")) != null ? ok("手机号已注册", List.of()) : fail("1", "手机号未注册");
			case "/api/user/login": return login(r);
			case "/api/user/resetpassword": return resetPassword(r);
			case "/api/user/updateuserinfo": return updateUserInfo(r, m);
			case "/api/user/updatephone": return updatePhone(r, m);
			case "/api/user/uploadphoto": return uploadPhoto(r, m);
			case "/api/user/getuserorder": return orders(r, m);
			case "/api/user/getdiscounttotype": return discounts(r, m);
			case "/api/enterprise/getstaffcardlist": return staffCards(r, m);
			case "/api/user/getordertocarddetail": return cardsOf(r, m);
			case "/api/user/getrefundmoney": return refundMoney(r, m);
			case "/api/order/cancleorder": return cancelOrder(r, m);
			case "/api/refund/addrefund": return addRefund(r, m);
			case "/api/refund/cancelrefund": return cancelRefund(r, m);
			case "/api/order/payorder": return payOrder(r, m);
			case "/api/collect/addcollect": return addCollect(r, m);
			case "/api/enterprise/getusercodecard": return userCodeCard(r, m);
			default:
				Reply y = fail("404", "接口不存在");
				y.status = 404;
				return y;
		}
	}

	// ---------------------------------------------------------------- catalogue

	Reply searchConfig() {
		return ok("", obj("projects", list(st.projects, p -> true, p -> obj("id", p.id, "name", p.name)),
				"orderbys", list(st.orderbys, p -> true, p -> obj("id", p.id, "name", p.name)),
				"latestversion", st.latestversion,
				"citysopen", list(st.cities, c -> c.open, c -> obj("id", c.id, "name", c.name))));
	}

	Reply recommend(Req r) {
		String type = r.p("type").isEmpty() ? "1" : r.p("type");
		List<Object> out = new ArrayList<>();
		for (Recommend rc : st.recommend_products) {
			Product p = product(rc.product_id);
			if (p != null && type.equals(rc.type) && out.size() < num(r.p("count"), 3))
				out.add(obj("product_id", p.id, "product_name", p.name, "picture", url(p.picture), "gym_id", p.gym_id));
		}
		return ok("", out);
	}

	/** Products of a city (and project, keyword), sorted by orderby, with the distance to the sent point. */
	Reply products(Req r) {
		String city = r.p("city_id"), project = r.p("project"), word = r.p("keyword");
		double[] at = coords(r);
		List<Product> ps = new ArrayList<>();
		for (Product p : st.products) {
			Gym g = gym(p.gym_id);
			if (g == null || (!city.isEmpty() && !city.equals(g.city_id))) continue;
			if (!project.isEmpty() && !"0".equals(project) && !project.equals(p.project)) continue;
			if (!word.isEmpty() && !(p.name.contains(word) || g.address.contains(word))) continue;
			ps.add(p);
		}
		Comparator<Product> byDistance = Comparator.comparingLong(p -> distance(gym(p.gym_id), at));
		Comparator<Product> order;
		switch (r.p("orderby")) {
			case "2": order = byDistance; break;                                                   // 离我最近
			case "3": order = Comparator.comparingLong(p -> -Long.parseLong(p.saled_count)); break; // 人气最高
			case "4": order = Comparator.comparingDouble(p -> Double.parseDouble(p.price)); break;  // 价格最低
			case "5": order = Comparator.comparingDouble(p -> -Double.parseDouble(p.price)); break; // 价格最高
			default: // 1 智能排序, the app's default list: nearer first, then more sold
				order = byDistance.thenComparingLong(p -> -Long.parseLong(p.saled_count));
		}
		ps.sort(order.thenComparingLong(p -> Long.parseLong(p.id)));
		List<Object> out = new ArrayList<>();
		for (Product p : page(ps, r)) {
			Gym g = gym(p.gym_id);
			out.add(obj("product_id", p.id, "product_name", p.name, "picture", url(p.picture),
					"distance", String.valueOf(distance(g, at)), "address", g.address, "price", p.price,
					"saled_count", p.saled_count, "gym_id", g.id, "project", p.project));
		}
		return ok("", out);
	}

	Reply mapByDistance(Req r) {
		double[] at = coords(r);
		if (at == null) return fail("1", "缺少经纬度");
		long near = num(r.p("near_by"), 2000);
		List<Gym> gs = st.gyms.stream().filter(g -> distance(g, at) <= near)
				.sorted(Comparator.comparingLong(g -> distance(g, at))).collect(Collectors.toList());
		return ok("", list(gs, g -> true, g -> mapgym(g, r)));
	}

	/** Gyms of the city whose name, short name or address holds the search word (all when empty). */
	List<Gym> searchGyms(Req r) {
		String city = r.p("city_id"), word = r.p("searchword");
		double[] at = coords(r);
		return st.gyms.stream()
				.filter(g -> city.isEmpty() || city.equals(g.city_id))
				.filter(g -> g.name.contains(word) || g.fourshortname.contains(word) || g.address.contains(word))
				.sorted(Comparator.comparingLong((Gym g) -> distance(g, at)).thenComparingLong(g -> Long.parseLong(g.id)))
				.collect(Collectors.toList());
	}

	Map<String, Object> mapgym(Gym g, Req r) {
		return obj("id", g.id, "name", g.name, "fourshortname", g.fourshortname, "latitude", g.latitude,
				"longitude", g.longitude, "distance", String.valueOf(distance(g, coords(r))), "picture", url(g.picture),
				"star", g.star, "address", g.address);
	}

	Reply articles(Req r) {
		List<Article> as = new ArrayList<>(st.articles);
		as.sort(Comparator.comparingLong((Article a) -> Long.parseLong(a.id)).reversed()); // newest first
		return ok("", list(page(as, r), a -> true,
				a -> obj("id", a.id, "title", a.title, "small_picture", url(a.small_picture), "summary", a.summary)));
	}

	Reply recommendArticles(Req r) {
		List<Object> out = new ArrayList<>();
		for (String id : st.recommend_articles)
			for (Article a : st.articles)
				if (a.id.equals(id) && out.size() < num(r.p("count"), 3))
					out.add(obj("id", a.id, "title", a.title, "picture", url(a.picture)));
		return ok("", out);
	}

	Reply entGyms(Req r) {
		Enterprise e = find(st.enterprises, x -> x.id.equals(r.p("ent_id")));
		if (e == null) return fail("1", "企业不存在");
		double[] at = coords(r);
		List<Gym> gs = e.gyms.stream().map(this::gym).filter(Objects::nonNull)
				.sorted(Comparator.comparingLong(g -> distance(g, at))).collect(Collectors.toList());
		return ok("", list(page(gs, r), g -> true, g -> obj("id", g.id, "shortname", g.name, "address", g.address,
				"distance", String.valueOf(distance(g, at)), "latitude", g.latitude, "longitude", g.longitude)));
	}

	Reply addDevice(Req r) {
		Device d = new Device();
		d.os_type = r.p("os_type"); d.device_token = r.p("device_token"); d.device_id = r.p("device_id"); d.app_version = r.p("app_version");
		if (d.device_id.isEmpty() && d.device_token.isEmpty()) return fail("1", "缺少设备号");
		st.devices.removeIf(x -> x.device_id.equals(d.device_id));
		st.devices.add(d);
		return ok("设备已登记", List.of());
	}

	Reply addAction(Req r) {
		Action a = new Action();
		a.user_id = r.p("user_id"); a.page_id = r.p("page_id"); a.action_id = r.p("action_id");
		a.action_count = r.p("action_count"); a.os_type = r.p("os_type"); a.soft_version = r.p("soft_version");
		if (a.page_id.isEmpty() || a.action_id.isEmpty()) return fail("1", "参数错误");
		st.actions.add(a);
		return ok("记录成功", List.of());
	}

	// ---------------------------------------------------------------- account

	Reply verCode(Req r) {
		String phone = r.p("phone");
		if (!phone.matches("1\\d{10}")) return fail("1", "手机号格式不正确");
		if ("1".equals(r.p("is_register")) && byPhone(phone) != null) return fail("3", "手机号已注册");
		Code last = find(st.codes, c -> c.phone.equals(phone));
		if (last != null && System.currentTimeMillis() - last.sentAt < 60_000) return fail("2", "验证码60s发送一次，请稍后");
		st.codes.remove(last);
		Code c = new Code();
		c.phone = phone; c.code = String.format("%04d", random.nextInt(10000)); c.sentAt = System.currentTimeMillis();
		st.codes.add(c);
		return ok("验证码已发送", c.code);
	}

	Reply addUser(Req r) {
		String phone = r.p("phone"), p1 = r.p("password1"), p2 = r.p("password2");
		if (!phone.matches("1\\d{10}")) return fail("1", "手机号格式不正确");
		if (byPhone(phone) != null) return fail("2", "手机号已注册");
		if (p1.isEmpty()) return fail("3", "密码不能为空");
		if (!p1.equalsIgnoreCase(p2)) return fail("4", "两次密码不一致");
		Member m = new Member();
		m.id = String.valueOf(st.members.stream().mapToLong(x -> Long.parseLong(x.id)).max().orElse(10000) + 1);
		m.phone = phone; m.password = p1.toLowerCase(Locale.ROOT); m.name = "乐卡用户" + phone.substring(7);
		m.photo = "/img/avatar.png"; m.version = r.p("app_version").isEmpty() ? "1.1" : r.p("app_version");
		st.members.add(m);
		if (!r.p("device_id").isEmpty()) addDevice(r);
		return ok("注册成功", List.of(user(m)));
	}

	Reply login(Req r) {
		Member m = byPhone(r.p("phone"));
		if (m == null) return fail("1", "手机号未注册");
		if (!m.password.equalsIgnoreCase(r.p("password"))) return fail("2", "密码错误");
		Reply y = ok("登录成功", List.of(user(m)));
		setCookies(y, newSession(m));
		return y;
	}

	/** Sets a new password for a phone (the app checked the SMS code itself) and logs the member in. */
	Reply resetPassword(Req r) {
		Member m = byPhone(r.p("phone"));
		if (m == null) return fail("1", "手机号未注册");
		if (r.p("password").isEmpty()) return fail("2", "密码不能为空");
		m.password = r.p("password").toLowerCase(Locale.ROOT);
		Reply y = ok("重置密码成功", List.of(user(m)));
		setCookies(y, newSession(m));
		return y;
	}

	/** Nickname ({@code name}) or password ({@code password_old} + {@code password}) of the logged-in member. */
	Reply updateUserInfo(Req r, Member m) {
		if (!r.p("phone").isEmpty() && !r.p("phone").equals(m.phone)) return fail("3", "手机号与登录用户不符");
		boolean name = r.params.containsKey("name"), pwd = r.params.containsKey("password");
		if (!name && !pwd) return fail("1", "参数错误");
		if (name && r.p("name").isEmpty()) return fail("1", "昵称不能为空");
		if (pwd && (r.p("password").isEmpty() || !m.password.equalsIgnoreCase(r.p("password_old"))))
			return fail("2", "原密码错误");
		if (name) m.name = r.p("name");
		if (pwd) m.password = r.p("password").toLowerCase(Locale.ROOT);
		Reply y = ok("修改成功", List.of(user(m)));
		setCookies(y, session(r));
		return y;
	}

	/** Both forms: phone=old + newphone (BindPhoneActivity), or phone=new + oldphone (UpdatephoneActivity). */
	Reply updatePhone(Req r, Member m) {
		boolean bindForm = r.params.containsKey("newphone");
		String oldPhone = bindForm ? r.p("phone") : r.p("oldphone"), newPhone = bindForm ? r.p("newphone") : r.p("phone");
		if (!oldPhone.equals(m.phone)) return fail("1", "原手机号不正确");
		if (!newPhone.matches("1\\d{10}")) return fail("2", "手机号格式不正确");
		if (newPhone.equals(oldPhone)) return fail("3", "手机号没有变化");
		if (byPhone(newPhone) != null) return fail("4", "该手机号已被注册");
		m.phone = newPhone;
		Reply y = ok("绑定手机号成功", List.of(user(m)));
		setCookies(y, session(r));
		return y;
	}

	/** Multipart upload of {@code upfile}: kept in memory and served under /img/. */
	Reply uploadPhoto(Req r, Member m) {
		byte[] bytes = r.files.get("upfile");
		if (bytes == null || bytes.length == 0) return fail("1", "请选择图片");
		if (!r.p("phone").isEmpty() && !r.p("phone").equals(m.phone)) return fail("2", "手机号与登录用户不符");
		String fn = r.fileNames.getOrDefault("upfile", ""), ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "jpg";
		String name = "u" + m.id + "_" + (++seq) + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : "jpg");
		uploads.put(name, bytes);
		m.photo = "/img/" + name;
		return ok("上传成功", List.of(user(m)));
	}

	// ---------------------------------------------------------------- member data

	Reply orders(Req r, Member m) {
		String type = r.p("type");
		List<Order> os = st.orders.stream().filter(o -> o.user_id.equals(m.id)).filter(o -> {
			switch (type) {
				case "1": return "1".equals(o.status);                                    // 待支付
				case "2": return "2".equals(o.status) || "6".equals(o.status);            // 已支付 (乐卡)
				case "3": return cards(o).stream().anyMatch(c -> c.status.matches("[456]")); // 退款
				default: return !"3".equals(o.status);                                   // 全部 (4)
			}
		}).sorted(Comparator.comparing((Order o) -> o.submit_time).thenComparing(o -> o.order_id).reversed())
				.collect(Collectors.toList());
		return ok("", list(page(os, r), o -> true, this::order));
	}

	Reply discounts(Req r, Member m) {
		String status = "2".equals(r.p("type")) ? "2" : "1";
		List<Discount> ds = st.discounts.stream().filter(d -> d.user_id.equals(m.id) && d.status.equals(status))
				.sorted(Comparator.comparing((Discount d) -> d.expire_date)).collect(Collectors.toList());
		return ok("", list(page(ds, r), d -> true, d -> obj("id", d.id, "price_cut", d.price_cut,
				"price_reach", d.price_reach, "expire_date", d.expire_date, "status", d.status)));
	}

	Reply staffCards(Req r, Member m) {
		List<StaffCard> cs = st.staffcards.stream().filter(s -> s.user_id.equals(m.id)).collect(Collectors.toList());
		return ok("", list(page(cs, r), s -> true, s -> {
			Enterprise e = find(st.enterprises, x -> x.id.equals(s.ent_id));
			return obj("staff_cardnumber", s.staff_cardnumber, "staff_id", s.staff_id, "ent_id", s.ent_id,
					"shortname", e.shortname, "contract_endtime_date", e.contract_endtime_date,
					"contract_desc", e.contract_desc, "ent_firstword", e.firstword, "staffcard_title", e.shortname + "员工卡");
		}));
	}

	Reply cardsOf(Req r, Member m) {
		Order o = orderOf(r, m);
		if (o == null) return fail("1", "订单不存在");
		String name = product(o.product_id).name;
		return ok("", list(page(cards(o), r), c -> true, c -> obj("id", c.id, "order_id", c.order_id,
				"card_number", c.card_number, "each_price", c.each_price, "status", c.status, "name", name,
				"update_time", c.update_time)));
	}

	/** max_price: what the order's valid (unused) cards are worth; already_price: cards applied for or refunded. */
	Reply refundMoney(Req r, Member m) {
		Order o = orderOf(r, m);
		if (o == null) return fail("1", "订单不存在");
		return ok("", obj("max_price", money(sum(cards(o), c -> "3".equals(c.status))),
				"already_price", money(sum(cards(o), c -> c.status.matches("[456]")))));
	}

	Reply cancelOrder(Req r, Member m) {
		Order o = orderOf(r, m);
		if (o == null) return fail("1", "订单不存在");
		if (!"1".equals(o.status)) return fail("2", "只能取消未支付的订单");
		o.status = "3";
		return ok("取消订单成功", List.of());
	}

	/** Marks the chosen valid cards ({@code ids}) of a paid order as refund applied (status 4). */
	Reply addRefund(Req r, Member m) {
		Order o = orderOf(r, m);
		if (o == null) return fail("1", "订单不存在");
		List<Card> cs = chosenCards(o, r.p("ids"));
		if (cs == null || cs.isEmpty() || !cs.stream().allMatch(c -> "3".equals(c.status))) return fail("2", "申请退款失败");
		cs.forEach(c -> c.status = "4"); // update_time is what the app shows as the expiry: left alone
		return ok("申请退款成功", obj("order_id", o.order_id, "ids", r.p("ids"), "refund_price", money(sum(cs, c -> true))));
	}

	/** Puts refund-applied cards ({@code card_ids}) back to valid (status 3). */
	Reply cancelRefund(Req r, Member m) {
		Order o = orderOf(r, m);
		if (o == null) return fail("1", "订单不存在");
		List<Card> cs = chosenCards(o, r.p("card_ids"));
		if (cs == null || cs.isEmpty() || !cs.stream().allMatch(c -> "4".equals(c.status))) return fail("2", "取消退款失败");
		cs.forEach(c -> c.status = "3");
		return ok("取消退款成功", List.of());
	}

	/** payment 1: an Alipay order string in data.data; payment 2: the WeChat PayReq fields. The order stays unpaid. */
	Reply payOrder(Req r, Member m) {
		Order o = orderOf(r, m);
		if (o == null) return fail("1", "订单不存在");
		if (!"1".equals(o.status)) return fail("2", "订单不是待支付状态");
		Product p = product(o.product_id);
		if ("1".equals(r.p("payment"))) {
			// The partner and seller ids are fixed, and the sign is a bare MD5 of the order string
			// with no merchant key appended, so Alipay's own checks would reject it; the string
			// only has the shape the app hands on to its payment call.
			String s = "partner=\"2088000000000000\"&seller_id=\"pay@fitness.example\"&out_trade_no=\"" + o.order_id
					+ "\"&subject=\"" + p.name + "\"&body=\"" + p.name + " x" + o.total_count + "\"&total_fee=\"" + o.total_price
					+ "\"&notify_url=\"" + base + "/api/order/notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
					+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
			return ok("", obj("data", s + "&sign=\"" + md5(s) + "\"&sign_type=\"MD5\""));
		}
		if ("2".equals(r.p("payment"))) {
			Map<String, Object> w = new TreeMap<>();
			// The appid, partnerid and signing key are fixed, and the prepayid is built here from
			// the clock and the order id instead of being issued by WeChat Pay, so a real WeChat
			// client would refuse these fields; only their names and the sorted-key MD5 signing
			// pattern follow the PayReq form.
			w.put("appid", "wxstubappid0000000"); w.put("partnerid", "1900000109");
			w.put("prepayid", "wx" + (System.currentTimeMillis() / 1000) + o.order_id); w.put("package", "Sign=WXPay");
			w.put("noncestr", hex(16)); w.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			String signed = w.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
			w.put("sign", md5(signed + "&key=stubserverkey").toUpperCase(Locale.ROOT));
			return ok("", w);
		}
		return fail("3", "不支持的支付方式");
	}

	/** Adds the gym to the member's favourites, or removes it when already there. */
	Reply addCollect(Req r, Member m) {
		String id = r.p("gym_id");
		if (gym(id) == null) return fail("1", "场馆不存在");
		boolean had = m.favourites.remove(id);
		if (!had) m.favourites.add(id);
		return ok(had ? "取消收藏成功" : "收藏成功", obj("gym_id", id, "collected", had ? "0" : "1"));
	}

	/** A seeded, unused enterprise code gives the member a staff card of that enterprise. */
	Reply userCodeCard(Req r, Member m) {
		String code = r.p("code");
		Enterprise e = find(st.enterprises, x -> x.codes.stream().anyMatch(c -> c.equalsIgnoreCase(code)));
		if (code.isEmpty() || e == null) return fail("1", "无效优惠码");
		if (find(st.staffcards, s -> code.equalsIgnoreCase(s.code)) != null) return fail("2", "该优惠码已被使用");
		if (find(st.staffcards, s -> s.user_id.equals(m.id) && s.ent_id.equals(e.id)) != null) return fail("3", "您已领取过该企业的员工卡");
		StaffCard s = new StaffCard();
		s.staff_id = String.valueOf(st.staffcards.stream().mapToLong(x -> Long.parseLong(x.staff_id)).max().orElse(6000) + 1);
		s.user_id = m.id; s.ent_id = e.id; s.code = code.toUpperCase(Locale.ROOT);
		s.staff_cardnumber = s.code.replaceAll("[^A-Z]", "") + String.format("%010d", Long.parseLong(s.staff_id));
		st.staffcards.add(s);
		return ok("领取成功", obj("staff_cardnumber", s.staff_cardnumber, "ent_id", e.id, "shortname", e.shortname));
	}

	// ---------------------------------------------------------------- files

	/** /img/NAME: an upload, else the shipped PNG (a "_WxH" size suffix and trailing digits are dropped to find it). */
	Reply image(String name) {
		Reply y = new Reply();
		String plain = name.replaceFirst("_\\d+x\\d+(?=\\.[A-Za-z]+$)", "");
		boolean safe = plain.matches("[A-Za-z0-9_.-]+") && !plain.contains("..");
		byte[] b = safe ? uploads.get(plain) : null;
		if (b == null && safe) b = resource("/stubserver/img/" + plain);
		if (b == null && safe) b = resource("/stubserver/img/" + plain.replaceFirst("\\d+(?=\\.[A-Za-z]+$)", ""));
		if (b == null) {
			y.status = 404; y.type = "text/plain; charset=UTF-8"; y.body = "not found".getBytes(UTF_8);
			return y;
		}
		String ext = plain.substring(plain.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		y.type = ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg" : ext.equals("gif") ? "image/gif" : "application/octet-stream";
		y.body = b;
		return y;
	}

	/** The update file for the My tab: a small zip naming the latest version. */
	Reply apk() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("package=com.altevan.Fitness\nversionCode=" + st.latestversion + "\n").getBytes(UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Reply y = new Reply();
		y.type = "application/vnd.android.package-archive";
		y.body = bytes.toByteArray();
		return y;
	}

	/** A file shipped with the server (its images), or null. WebViews under Robolectric load no page, so it serves none. */
	byte[] resource(String name) {
		try (InputStream in = Api.class.getResourceAsStream(name)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- helpers

	Member member(Req r) {
		Session s = session(r);
		return s == null ? null : find(st.members, m -> m.id.equals(s.user_id));
	}

	/** The session named by the skey cookie (or form key skey); PHPSESSID is issued with it but not required to match. */
	Session session(Req r) {
		String skey = r.cookies.getOrDefault("skey", r.p("skey"));
		return skey.isEmpty() ? null : find(st.sessions, s -> s.skey.equals(skey));
	}

	Session newSession(Member m) {
		Session s = new Session();
		s.phpsessid = hex(13); s.skey = hex(16); s.user_id = m.id;
		st.sessions.add(s);
		return s;
	}

	void setCookies(Reply y, Session s) {
		if (s == null) return;
		y.cookies.add("PHPSESSID=" + s.phpsessid + "; Path=/");
		y.cookies.add("skey=" + s.skey + "; Path=/");
		y.cookies.add("leka_userinfo=" + s.user_id + "; Path=/");
	}

	Map<String, Object> user(Member m) {
		return obj("id", m.id, "name", m.name, "photo", url(m.photo), "phone", m.phone, "password", m.password, "version", m.version);
	}

	Map<String, Object> order(Order o) {
		Product p = product(o.product_id);
		return obj("order_id", o.order_id, "product_id", o.product_id, "product_name", p.name, "picture", url(p.picture),
				"submit_time", o.submit_time, "total_count", o.total_count, "total_price", o.total_price,
				"status", o.status, "status_desc", statusDesc(o));
	}

	String statusDesc(Order o) {
		switch (o.status) {
			case "1": return "待支付";
			case "3": return "已取消";
			case "6": return "已退款";
			default:
				List<Card> cs = cards(o);
				if (cs.stream().anyMatch(c -> "4".equals(c.status))) return "退款中";
				if (cs.stream().anyMatch(c -> "5".equals(c.status))) return "退款审核中";
				if (!cs.isEmpty() && cs.stream().allMatch(c -> "7".equals(c.status))) return "已消费";
				return "已支付";
		}
	}

	Order orderOf(Req r, Member m) { return find(st.orders, o -> o.order_id.equals(r.p("order_id")) && o.user_id.equals(m.id)); }

	List<Card> cards(Order o) {
		return st.cards.stream().filter(c -> c.order_id.equals(o.order_id))
				.sorted(Comparator.comparingLong(c -> Long.parseLong(c.id))).collect(Collectors.toList());
	}

	/** The order's cards named in a comma list, or null when one of the ids is not a card of the order. */
	List<Card> chosenCards(Order o, String ids) {
		List<Card> out = new ArrayList<>();
		for (String id : ids.split(",")) {
			if (id.trim().isEmpty()) continue;
			Card c = find(cards(o), x -> x.id.equals(id.trim()));
			if (c == null) return null;
			if (!out.contains(c)) out.add(c);
		}
		return out;
	}

	Member byPhone(String phone) { return find(st.members, m -> m.phone.equals(phone)); }
	Gym gym(String id) { return find(st.gyms, g -> g.id.equals(id)); }
	Product product(String id) { return find(st.products, p -> p.id.equals(id)); }

	static <T> T find(List<T> l, Predicate<T> p) {
		for (T t : l) if (p.test(t)) return t;
		return null;
	}

	static <T> List<Object> list(List<T> l, Predicate<T> keep, java.util.function.Function<T, Object> f) {
		return l.stream().filter(keep).map(f).collect(Collectors.toCollection(ArrayList::new));
	}

	/** One page: {@code page} from 1, {@code count} per page (10 when absent). */
	static <T> List<T> page(List<T> l, Req r) {
		int page = Math.max(1, num(r.p("page"), 1)), count = Math.max(1, num(r.p("count"), 10));
		long from = (long) (page - 1) * count;
		return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList((int) from, (int) Math.min(l.size(), from + count)));
	}

	static int num(String s, int def) {
		try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
	}

	static double sum(List<Card> cs, Predicate<Card> p) {
		return cs.stream().filter(p).mapToDouble(c -> Double.parseDouble(c.each_price)).sum();
	}

	static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

	/** {latitude, longitude} from the form keys, else from the cookies; null when absent. */
	static double[] coords(Req r) {
		try {
			String lat = r.p("latitude").isEmpty() ? r.cookies.getOrDefault("latitude", "") : r.p("latitude");
			String lng = r.p("longitude").isEmpty() ? r.cookies.getOrDefault("longitude", "") : r.p("longitude");
			return new double[] {Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim())};
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Great-circle distance in whole metres (haversine, earth radius 6371000 m); 0 without a point. */
	static long distance(Gym g, double[] at) {
		if (at == null) return 0;
		double la1 = Math.toRadians(at[0]), la2 = Math.toRadians(Double.parseDouble(g.latitude));
		double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(g.longitude) - at[1]);
		double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	String url(String path) {
		return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : base + path;
	}

	String time(long ms) { return new SimpleDateFormat(TIME).format(new Date(ms)); }

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	static String md5(String s) {
		try {
			StringBuilder out = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) out.append(String.format("%02x", x));
			return out.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	Reply ok(String info, Object data) { return json(obj("ret", "0", "info", info, "data", data)); }

	Reply fail(String ret, String info) { return json(obj("ret", ret, "info", info, "data", emptyData)); }

	Reply json(Object o) {
		Reply y = new Reply();
		y.body = gson.toJson(o).getBytes(UTF_8);
		return y;
	}
}

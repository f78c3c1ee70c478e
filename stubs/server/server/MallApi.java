package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.State.User;

import static server.State.num;
import static server.State.str;

/**
 * /mall/*: the store. Products and gold packs come from the seed (State.products, State.goldPacks); a user's gold
 * (User.gold) comes from the seed's "gold" key or a test's own setup: an order made by /mall/pay stays unpaid, since
 * the payment gateway's stand-in (PayGateway) takes no payment, and nothing here credits gold for it.
 * Idol medals and name colours are a two-level catalogue: a group per idol (parent_id "") and its buyable variants.
 */
public final class MallApi {

	private MallApi() {
	}

	/** A prop a user owns: one per group for idol medals and name colours, one per props type otherwise. */
	public static final class Owned {
		public String userId, productId, props, type, mallMedal, nameColors;
		public int status = 1, quantity, remain;
		public LocalDate expired;
		long updated;

		boolean isExpired() {
			return "time".equals(type) && expired != null && expired.isBefore(LocalDate.now());
		}
	}

	/** An order for a gold pack; its status stays "unpaid" (no payment completes here). */
	static final class Order {
		String id, userId, packId, status = "unpaid";
		double totalFee;
	}

	/** The store's part of the state. */
	public static final class Mall {
		public final List<Owned> owned = new ArrayList<Owned>();
		final List<Order> orders = new ArrayList<Order>();
		/** The payment gateway stand-in's trades: request_token -> the merchant's call-back URL for the order. */
		final Map<String, String> trades = new HashMap<String, String>();
		long seq;
	}

	static void install(Routes r) {
		r.on("mall/get_product", MallApi::getProduct);
		r.on("mall/buy", MallApi::buy);
		r.on("mall/super_post_remain", c -> remain(c, "super_post"));
		r.on("mall/super_sofa_remain", c -> remain(c, "super_sofa"));
		r.on("mall/get_currency", MallApi::getCurrency);
		r.on("mall/pay", MallApi::pay);
		r.on("mall/my", MallApi::my);
		r.on("mall/install", c -> setStatus(c, 2));
		r.on("mall/uninstall", c -> setStatus(c, 1));
		r.on("mall/delete", MallApi::delete);
		// a super post (send_type=1 of /content/add) takes one super_post prop
		SquareApi.onAdd("store", (c, author, post, feed) -> {
			if (post != null && post.isSuper) use(c.state, author, "super_post");
		});
	}

	/** The seed's "gold" (user id -> balance); a group's medal_color becomes its medal image, which its variants share. */
	static void seed(State s, Map<String, Object> seed) throws java.io.IOException {
		Object gold = seed.get("gold");
		if (gold instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) gold).entrySet()) {
				s.users.get(e.getKey().toString()).gold = ((Number) e.getValue()).intValue();
			}
		}
		for (Map<String, Object> p : s.products) {
			if (!str(p, "medal_color").isEmpty()) p.put("mall_medal", s.placeholder(str(p, "_id"), str(p, "medal_color")));
		}
		for (Map<String, Object> p : s.products) {
			Map<String, Object> group = product(s, str(p, "parent_id"));
			if (group != null) p.put("mall_medal", group.get("mall_medal"));
		}
	}

	/**
	 * parent_id "": the props type's top level (for idol medals and name colours the groups, those of idols the
	 * caller follows in "idols", the others in "products"); a group's id: its variants; a variant's id (buy again of
	 * a simple prop): the variants beside it.
	 */
	static Object getProduct(Call c) throws ApiError {
		State s = c.state;
		User u = c.user();
		String props = c.require("props");
		String parent = c.param("parent_id").trim();
		Map<String, Object> named = product(s, parent);
		if (named != null && children(s, parent).isEmpty()) parent = str(named, "parent_id");
		List<Map<String, Object>> level = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : s.products) {
			if (str(p, "props").equals(props) && str(p, "parent_id").equals(parent)) level.add(p);
		}
		List<String> followed = s.followedIds(u, c.param("idol_ids"));
		List<Map<String, Object>> idols = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : c.slice(level, 20)) {
			boolean mine = parent.isEmpty() && followed.contains(str(p, "idol_id"));
			(mine ? idols : others).add(p);
		}
		String unitPrice = "";
		if (!level.isEmpty()) {
			List<Map<String, Object>> first = children(s, str(level.get(0), "_id"));
			Map<String, Object> p = first.isEmpty() ? level.get(0) : first.get(0);
			unitPrice = str(p, "gold") + "个号外币/" + str(p, "desc");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("gold", u == null ? 0 : u.gold);
		m.put("unit_price", unitPrice);
		m.put("products", others);
		m.put("idols", idols);
		return m;
	}

	/** Pays a variant's price from the caller's gold and adds it to the owned prop of its group or type. */
	static Object buy(Call c) throws ApiError {
		State s = c.state;
		User u = c.requireUser();
		Map<String, Object> p = product(s, c.require("product_id"));
		if (p == null || !children(s, str(p, "_id")).isEmpty()) throw ApiError.badParam("product_id");
		int price = (int) num(p, "gold");
		if (u.gold < price) throw new ApiError("20220", "号外币不足");
		u.gold -= price;
		String group = str(p, "parent_id");
		Owned o = null;
		for (Owned x : s.mall.owned) {
			if (x.userId.equals(u.id) && x.props.equals(str(p, "props")) && (group.isEmpty() || x.productId.equals(group))) o = x;
		}
		if (o == null) {
			o = new Owned();
			o.userId = u.id;
			o.productId = group.isEmpty() ? str(p, "_id") : group;
			o.props = str(p, "props");
			o.type = str(p, "type");
			o.mallMedal = str(p, "mall_medal");
			o.nameColors = str(p, "name_colors");
			s.mall.owned.add(o);
		}
		int amount = (int) num(p, "amount");
		if ("number".equals(str(p, "type"))) {
			o.quantity += amount;
			o.remain += amount;
		} else if ("forever".equals(str(p, "type"))) {
			o.type = "forever";
		} else if ("time".equals(o.type)) {
			LocalDate from = o.expired == null || o.isExpired() ? LocalDate.now() : o.expired;
			o.expired = from.plusDays(amount);
		}
		o.updated = ++s.mall.seq;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("gold", u.gold);
		return m;
	}

	/** How many of a counted prop the caller has left. */
	static Object remain(Call c, String props) throws ApiError {
		User u = c.requireUser();
		int remain = 0;
		for (Owned o : c.state.mall.owned) {
			if (o.userId.equals(u.id) && o.props.equals(props)) remain += o.remain;
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("remain", remain);
		return m;
	}

	/** Uses up one super_post or super_sofa (send_type=1 of /content/add and /comment/add); 20221 when none is left. */
	static void use(State s, User u, String props) throws ApiError {
		for (Owned o : s.mall.owned) {
			if (o.userId.equals(u.id) && o.props.equals(props) && o.remain > 0) {
				o.remain--;
				o.updated = ++s.mall.seq;
				return;
			}
		}
		throw new ApiError("20221", "您的道具不足,请先购买");
	}

	static Object getCurrency(Call c) throws ApiError {
		User u = c.user();
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("currencys", c.state.goldPacks);
		m.put("gold", u == null ? 0 : u.gold);
		return m;
	}

	/** Creates an unpaid order for a gold pack; the app then goes to the payment gateway with it. */
	static Object pay(Call c) throws ApiError {
		State s = c.state;
		User u = c.requireUser();
		Map<String, Object> pack = null;
		for (Map<String, Object> p : s.goldPacks) {
			if (str(p, "_id").equals(c.param("currency_id"))) pack = p;
		}
		if (pack == null) throw ApiError.badParam("currency_id");
		Order o = new Order();
		o.id = s.newId();
		o.userId = u.id;
		o.packId = str(pack, "_id");
		o.totalFee = num(pack, "total_fee");
		s.mall.orders.add(o);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("_id", o.id);
		m.put("total_fee", String.format("%.2f", o.totalFee));
		return m;
	}

	/** The page the gateway sends the buyer back to: it tells the app's bridge the order's status and the gold held. */
	static String callBackPage(State s, String orderId) {
		for (Order o : s.mall.orders) {
			if (o.id.equals(orderId)) {
				return "<html><body><script>window.app.callback(\"" + o.status + "\", " + s.users.get(o.userId).gold
						+ ");</script></body></html>";
			}
		}
		return "<html><body>no such order</body></html>";
	}

	/** The caller's props, most recently changed first, with the gold balance. */
	static Object my(Call c) throws ApiError {
		State s = c.state;
		User u = c.requireUser();
		List<Owned> mine = new ArrayList<Owned>();
		for (Owned o : s.mall.owned) {
			if (o.userId.equals(u.id)) mine.add(o);
		}
		mine.sort((a, b) -> Long.compare(b.updated, a.updated));
		List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
		for (Owned o : c.slice(mine, 20)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("product_id", o.productId);
			m.put("props", o.props);
			m.put("type", o.type);
			m.put("status", o.status);
			m.put("expired", o.expired == null ? "" : o.expired.toString());
			m.put("is_expired", o.isExpired());
			m.put("quantity", o.quantity);
			m.put("remain", o.remain);
			m.put("mall_medal", o.mallMedal);
			products.add(m);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("total", mine.size());
		m.put("gold", u.gold);
		m.put("products", products);
		return m;
	}

	/**
	 * Puts an idol medal or name colour in use (2: the user's idol_medal / name_colors show it, any other of its
	 * type is taken off) or takes it off (1); see {@link #worn}.
	 */
	static Object setStatus(Call c, int status) throws ApiError {
		User u = c.requireUser();
		Owned found = null;
		for (Owned o : c.state.mall.owned) {
			if (o.userId.equals(u.id) && o.productId.equals(c.param("product_id"))) found = o;
		}
		if (found == null || found.isExpired()) throw ApiError.badParam("product_id");
		for (Owned o : c.state.mall.owned) {
			if (o.userId.equals(u.id) && o.props.equals(found.props) && o.status == 2) o.status = 1;
		}
		found.status = status;
		found.updated = ++c.state.mall.seq;
		return new LinkedHashMap<String, Object>();
	}

	/**
	 * The user's idol_medal or name_colors (props): those of the prop of that type in use, while it is owned and
	 * not expired, else the user's default.
	 */
	static String worn(State s, User u, String props) {
		for (Owned o : s.mall.owned) {
			if (o.userId.equals(u.id) && o.props.equals(props) && o.status == 2 && !o.isExpired()) {
				return "idol_medal".equals(props) ? o.mallMedal : o.nameColors;
			}
		}
		return "idol_medal".equals(props) ? u.idolMedal : u.nameColors;
	}

	/** Clears the caller's expired and used-up props. */
	static Object delete(Call c) throws ApiError {
		User u = c.requireUser();
		c.state.mall.owned.removeIf(o -> o.userId.equals(u.id)
				&& (o.isExpired() || "number".equals(o.type) && o.remain <= 0));
		return new LinkedHashMap<String, Object>();
	}

	private static Map<String, Object> product(State s, String id) {
		for (Map<String, Object> p : s.products) {
			if (str(p, "_id").equals(id)) return p;
		}
		return null;
	}

	private static List<Map<String, Object>> children(State s, String id) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : s.products) {
			if (!id.isEmpty() && str(p, "parent_id").equals(id)) list.add(p);
		}
		return list;
	}
}

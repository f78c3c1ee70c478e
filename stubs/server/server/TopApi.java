package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.State.Follow;
import server.State.User;

/**
 * /top/*: the fan leaderboards, ranked by days online (all time) and minutes online today;
 * /user/search_byname: fans by nickname. Its seed part: the fans' follow edges and the idols' fan-club names.
 */
final class TopApi {

	private TopApi() {
	}

	static void install(Routes r) {
		r.on("top/total_top", TopApi::totalTop);
		r.on("top/fans_top", TopApi::fansTop);
		r.on("top/tatol_top_list", c -> rankList(c, fans(c.state, null), c.state.users.get(c.param("user_id").trim())));
		r.on("top/fans_top_list", c -> rankList(c, fans(c.state, c.require("idol_id")), c.user()));
		r.on("user/search_byname", TopApi::searchByName);
	}

	/** Minutes online are added to today's count (a new day starts again from 0). */
	static void online(User u, int minutes) {
		if (!LocalDate.now().equals(u.onlineDate)) {
			u.onlineDate = LocalDate.now();
			u.minutesToday = 0;
		}
		u.minutesToday += minutes;
	}

	/** The fan accounts (the followers of idolId, when given), most days online first. */
	static List<User> fans(State s, String idolId) {
		List<User> fans = new ArrayList<User>();
		for (User u : s.users.values()) {
			if (!u.isIdol() && (idolId == null || s.follow(u.id, idolId) != null)) fans.add(u);
		}
		fans.sort(Comparator.comparingDouble((User u) -> u.onlineDay).reversed());
		return fans;
	}

	/** data.today_star: the fans most online today; data.total_top: the eight fans most days online. */
	static Object totalTop(Call c) {
		List<User> today = new ArrayList<User>();
		for (User u : fans(c.state, null)) {
			if (LocalDate.now().equals(u.onlineDate) && u.minutesToday > 0) today.add(u);
		}
		today.sort(Comparator.comparingInt((User u) -> u.minutesToday).reversed());
		List<Object> stars = new ArrayList<Object>(), top = new ArrayList<Object>();
		for (User u : today.subList(0, Math.min(5, today.size()))) {
			Map<String, Object> m = rankItem(u);
			m.put("picture", m.remove("head_url"));
			stars.add(m);
		}
		List<User> all = fans(c.state, null);
		for (User u : all.subList(0, Math.min(8, all.size()))) top.add(rankItem(u));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("today_star", stars);
		data.put("total_top", top);
		return data;
	}

	/** data.fans_top: per idol the caller follows (newest first), its fans' number, club name and three top fans. */
	static Object fansTop(Call c) throws ApiError {
		User me = c.requireUser();
		State s = c.state;
		List<User> idols = new ArrayList<User>();
		for (Follow f : s.follows) {
			User to = s.users.get(f.to);
			if (f.from.equals(me.id) && to.isIdol()) idols.add(0, to);
		}
		List<Object> out = new ArrayList<Object>();
		for (User idol : c.slice(idols, 20)) {
			List<User> fans = fans(s, idol.id);
			Map<String, Object> head = new LinkedHashMap<String, Object>();
			head.put("_id", idol.id);
			head.put("idol_top_num", fans.size());
			head.put("fans_nickname", idol.fansNickname.isEmpty() ? idol.nickname + "的粉丝" : idol.fansNickname);
			List<Object> top = new ArrayList<Object>();
			for (User u : fans.subList(0, Math.min(3, fans.size()))) top.add(rankItem(u));
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("idol", head);
			item.put("top", top);
			out.add(item);
		}
		return data("fans_top", out, idols.size());
	}

	/** data.users: one page of the ranked fans; data.top_num: me's rank among them (ties share one), 0 if not among them. */
	static Object rankList(Call c, List<User> ranked, User me) throws ApiError {
		int rank = 0;
		if (me != null && ranked.contains(me)) {
			rank = 1;
			for (User u : ranked) {
				if (u.onlineDay > me.onlineDay) rank++;
			}
		}
		List<Object> users = new ArrayList<Object>();
		for (User u : c.slice(ranked, 20)) {
			Map<String, Object> m = rankItem(u);
			m.put("nickname", u.nickname);
			m.put("online_day", u.onlineDay);
			m.put("idol_medal", MallApi.worn(c.state, u, "idol_medal"));
			m.put("name_colors", MallApi.worn(c.state, u, "name_colors"));
			users.add(m);
		}
		Map<String, Object> data = data("users", users, ranked.size());
		data.put("top_num", rank);
		return data;
	}

	/** data.userlist: the fans whose nickname holds name_filter, newest account first, after max_id. */
	static Object searchByName(Call c) throws ApiError {
		String name = c.require("name_filter").toLowerCase();
		List<User> found = new ArrayList<User>();
		for (User u : c.state.users.values()) {
			if (!u.isIdol() && u.nickname.toLowerCase().contains(name)) found.add(u);
		}
		found.sort(Comparator.comparing((User u) -> u.id).reversed());
		List<Object> list = new ArrayList<Object>();
		for (User u : c.page(found, u -> u.id, 20)) list.add(c.state.userInfo(u));
		return data("userlist", list, found.size());
	}

	/** A reply's data: one page of a list under key, and the whole list's size. */
	private static Map<String, Object> data(String key, List<Object> page, int total) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put(key, page);
		data.put("total", total);
		return data;
	}

	private static Map<String, Object> rankItem(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("_id", u.id);
		m.put("head_url", u.headUrl);
		m.put("grade", u.grade());
		return m;
	}

	/** Seed: fan_follows [{from, to}] as follow edges, fan_clubs {idol id: club name}, users' today_minutes. */
	@SuppressWarnings("unchecked")
	static void seed(State s, Map<String, Object> seed) {
		Object follows = seed.get("fan_follows");
		if (follows != null) {
			for (Map<String, Object> o : (List<Map<String, Object>>) follows) {
				Follow f = new Follow();
				f.id = s.newId();
				f.from = o.get("from").toString();
				f.to = o.get("to").toString();
				s.follows.add(f);
			}
		}
		Object clubs = seed.get("fan_clubs");
		if (clubs != null) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) clubs).entrySet()) {
				s.users.get(e.getKey()).fansNickname = e.getValue().toString();
			}
		}
		for (Map<String, Object> o : (List<Map<String, Object>>) seed.get("users")) {
			if (o.get("today_minutes") instanceof Number) {
				online(s.users.get(o.get("_id").toString()), ((Number) o.get("today_minutes")).intValue());
			}
		}
	}
}

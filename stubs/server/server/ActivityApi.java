package server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.State.User;

/**
 * /activity/*: the activities (events) with their interested and joined members, offline sign-ups
 * (phone and remark), two-candidate votes, quizzes, topics and web pages; the activity counts of
 * the user JSON; the "activities" part of the seed.
 */
final class ActivityApi {

	static final int OFFLINE = 1, ANNOUNCE = 2, COLLECT = 3, VOTE = 4, ANSWER = 5, WEB = 8;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** One activity; pid is its own id (there are no child activities). */
	static final class Activity {
		String id, userId, theme, rule = "", picture = "", city = "", location = "";
		String permission = "", limit = "", cost = "", topic = "", url = "";
		int type, publishType, winningType, usePlugin;
		LocalDateTime start, end;
		/** Where an offline activity takes place; NaN when not known (the offline tab sorts nearest first). */
		double latitude = Double.NaN, longitude = Double.NaN;
		/** Related idols; a vote activity's two candidates. */
		final List<String> idols = new ArrayList<String>();
		final List<String> winners = new ArrayList<String>();
		final List<Member> joins = new ArrayList<Member>();
		final List<Member> interests = new ArrayList<Member>();
		/** A quiz: {question, options[3], answer A|B|C}. */
		final List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();

		int status() {
			LocalDateTime now = LocalDateTime.now();
			return now.isBefore(start) ? 1 : now.isAfter(end) ? 3 : 2;
		}

		Member member(List<Member> list, String user) {
			for (Member m : list) {
				if (m.userId.equals(user)) return m;
			}
			return null;
		}
	}

	/** A user's interest in or joining of an activity; its id is the member lists' cursor. */
	static final class Member {
		String id, userId, phone = "", remark = "", vote = "", answers = "";
		int score;
	}

	private ActivityApi() {
	}

	static void install(Routes r) {
		r.on("activity/list", ActivityApi::list);
		r.on("activity/search", ActivityApi::search);
		r.on("activity/activity_info", c -> json(c.state, find(c), c.user()));
		r.on("activity/list_join", c -> ofUser(c, (a, u) -> a.member(a.joins, u.id) != null));
		r.on("activity/list_interested", c -> ofUser(c, (a, u) -> a.member(a.interests, u.id) != null));
		r.on("activity/list_publish", c -> ofUser(c, (a, u) -> a.userId.equals(u.id)));
		r.on("activity/get_interested", c -> members(c, find(c).interests, "interesteds"));
		r.on("activity/get_join", c -> members(c, find(c).joins, "joins"));
		r.on("activity/interested", ActivityApi::interested);
		r.on("activity/join", ActivityApi::join);
		r.on("activity/join_meet", ActivityApi::joinMeet);
		r.on("activity/get_join_meet", ActivityApi::getJoinMeet);
		r.on("activity/update_remark", ActivityApi::updateRemark);
		r.on("activity/join_vote", ActivityApi::joinVote);
		r.on("activity/get_vote_result", ActivityApi::voteResult);
		r.on("activity/get_question", ActivityApi::questions);
		r.on("activity/join_answer", ActivityApi::joinAnswer);
		r.on("activity/get_topic", ActivityApi::topic);
		r.on("activity/get_url", ActivityApi::url);
		r.on("activity/add", ActivityApi::add);
		// a fan's post on an activity's topic (activity_id) joins its author to the activity
		SquareApi.onAdd("events", (c, author, post, feed) -> {
			if (post == null || post.activityId.isEmpty()) return;
			Activity a = byId(c.state, post.activityId);
			if (a == null) throw new ApiError("20301", "活动不存在");
			if (a.member(a.joins, author.id) == null) joined(c.state, a, author);
		});
	}

	// ---------------------------------------------------------------- lists

	/**
	 * The activities tab: a_type 1 the online ones (every type but offline), 2 the offline ones
	 * (nearest first when latitude and longitude are given), none all (the hot tab); sorted by
	 * sort_field.
	 */
	static Object list(Call c) throws ApiError {
		String aType = c.param("a_type").trim();
		List<Activity> found = new ArrayList<Activity>();
		for (Activity a : c.state.activities) {
			if (aType.isEmpty() || "2".equals(aType) == (a.type == OFFLINE)) found.add(a);
		}
		sort(c, found);
		double lat = number(c, "latitude"), lon = number(c, "longitude");
		if ("2".equals(aType) && (lat != 0 || lon != 0)) {
			found.sort(Comparator.comparingDouble(a -> Double.isNaN(a.latitude) ? Double.MAX_VALUE
					: Math.pow(a.latitude - lat, 2) + Math.pow((a.longitude - lon) * Math.cos(Math.toRadians(lat)), 2)));
		}
		return page(c, found);
	}

	/** Activities whose theme or rule holds the keyword; a blank keyword finds none. */
	static Object search(Call c) throws ApiError {
		String keyword = c.param("keyword").trim().toLowerCase();
		List<Activity> found = new ArrayList<Activity>();
		for (Activity a : c.state.activities) {
			if (!keyword.isEmpty() && (a.theme + "\n" + a.rule).toLowerCase().contains(keyword)) found.add(a);
		}
		sort(c, found);
		return page(c, found);
	}

	interface Relation {
		boolean holds(Activity a, User u);
	}

	/** The activities user_id joined, is interested in or published. */
	static Object ofUser(Call c, Relation relation) throws ApiError {
		User u = c.state.users.get(c.require("user_id"));
		if (u == null) throw new ApiError("20105", "用户不存在");
		List<Activity> found = new ArrayList<Activity>();
		for (Activity a : c.state.activities) {
			if (relation.holds(a, u)) found.add(a);
		}
		sort(c, found);
		return page(c, found);
	}

	/** sort_field _id, join_count or end_time; sort=1 ascending, else descending. */
	static void sort(Call c, List<Activity> list) {
		String field = c.param("sort_field").trim();
		Comparator<Activity> order = "join_count".equals(field) ? Comparator.comparingInt(a -> a.joins.size())
				: "end_time".equals(field) ? Comparator.comparing((Activity a) -> a.end)
						: Comparator.comparing((Activity a) -> a.id);
		list.sort("1".equals(c.param("sort").trim()) ? order : order.reversed());
	}

	static double number(Call c, String name) throws ApiError {
		try {
			String v = c.param(name).trim();
			return v.isEmpty() ? 0 : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw ApiError.badParam(name);
		}
	}

	/** data.activitys (sic): one page (page, count) of the list. */
	static Object page(Call c, List<Activity> list) throws ApiError {
		User viewer = c.user();
		List<Object> out = new ArrayList<Object>();
		for (Activity a : c.slice(list, 20)) out.add(json(c.state, a, viewer));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("activitys", out);
		data.put("total", list.size());
		return data;
	}

	/** data.interesteds or data.joins: members of the role asked (idol or fans), newest first, paged by max_id. */
	static Object members(Call c, List<Member> members, String key) throws ApiError {
		String role = c.param("role").trim();
		List<Member> picked = new ArrayList<Member>();
		for (Member m : members) {
			if (role.isEmpty() || role.equals(c.state.users.get(m.userId).role)) picked.add(0, m);
		}
		List<Object> out = new ArrayList<Object>();
		for (Member m : c.page(picked, m -> m.id, 40)) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("_id", m.id);
			item.put("user_info", c.state.userInfo(c.state.users.get(m.userId)));
			out.add(item);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put(key, out);
		data.put("total", picked.size());
		return data;
	}

	// ---------------------------------------------------------------- taking part

	/** Marks or unmarks the caller's interest: data.is_interested, the new state. */
	static Object interested(Call c) throws ApiError {
		User me = c.requireUser();
		Activity a = find(c);
		boolean now = toggle(c.state, a.interests, a.member(a.interests, me.id), me);
		return flag("is_interested", now);
	}

	/** Joins or leaves an announce activity: data.is_join, the new state. */
	static Object join(Call c) throws ApiError {
		User me = c.requireUser();
		Activity a = find(c);
		Member m = a.member(a.joins, me.id);
		if (m == null) joined(c.state, a, me);
		else a.joins.remove(m);
		return flag("is_join", m == null);
	}

	static boolean toggle(State s, List<Member> list, Member m, User me) {
		if (m != null) return !list.remove(m);
		add(s, list, me.id);
		return true;
	}

	/** A new member at the end of the list. */
	static Member add(State s, List<Member> list, String userId) {
		Member m = new Member();
		m.id = s.newId();
		m.userId = userId;
		list.add(m);
		return m;
	}

	/** user as a new member of a; the activity's publisher gets a join message (MessageApi.gathered). */
	static Member joined(State s, Activity a, User user) {
		MessageApi.gathered(s, user, a.userId, "join", "activity", a.id);
		return add(s, a.joins, user.id);
	}

	/** The caller as a new member of the running activity; 20302 once joined, 20306 when not running. */
	static Member joinOnce(Call c, Activity a) throws ApiError {
		User me = c.requireUser();
		if (a.member(a.joins, me.id) != null) throw new ApiError("20302", "您已经参加过了");
		if (a.status() != 2) throw new ApiError("20306", a.status() == 1 ? "活动还没有开始" : "活动已经结束");
		return joined(c.state, a, me);
	}

	/** Signs the caller up for an offline activity with a phone number and a remark. */
	static Object joinMeet(Call c) throws ApiError {
		Activity a = find(c);
		String phone = c.require("phone");
		Member m = joinOnce(c, a);
		m.phone = phone;
		m.remark = c.param("remark");
		return UserApi.ok();
	}

	/** The sign-ups of an offline activity, for its publisher: data.joins [{_id, phone, remark, user_info}]. */
	static Object getJoinMeet(Call c) throws ApiError {
		Activity a = own(c);
		List<Member> newestFirst = new ArrayList<Member>(a.joins);
		Collections.reverse(newestFirst);
		List<Object> out = new ArrayList<Object>();
		for (Member m : c.page(newestFirst, m -> m.id, 21)) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("_id", m.id);
			item.put("phone", m.phone);
			item.put("remark", m.remark);
			item.put("user_info", c.state.userJson(c.state.users.get(m.userId), null));
			out.add(item);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("joins", out);
		return data;
	}

	/** The publisher changes the remark of user_id's sign-up. */
	static Object updateRemark(Call c) throws ApiError {
		Activity a = own(c);
		Member m = a.member(a.joins, c.require("user_id"));
		if (m == null) throw new ApiError("20307", "该用户没有报名");
		m.remark = c.param("remark");
		return UserApi.ok();
	}

	/** One vote for idol_id, one of the two candidates. */
	static Object joinVote(Call c) throws ApiError {
		Activity a = find(c);
		String idol = c.require("idol_id");
		if (!a.idols.contains(idol)) throw ApiError.badParam("idol_id");
		joinOnce(c, a).vote = idol;
		return UserApi.ok();
	}

	/** data: the two candidates with the votes cast for each. */
	static Object voteResult(Call c) throws ApiError {
		Activity a = find(c);
		List<Object> out = new ArrayList<Object>();
		for (String id : a.idols) {
			User u = c.state.users.get(id);
			int votes = 0;
			for (Member m : a.joins) {
				if (id.equals(m.vote)) votes++;
			}
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("_id", u.id);
			item.put("nickname", u.nickname);
			item.put("head_url", u.headUrl);
			item.put("role", u.role);
			item.put("vote_count", votes);
			out.add(item);
		}
		return out;
	}

	/** data: the quiz's questions, with the caller's own answers once given. */
	static Object questions(Call c) throws ApiError {
		Activity a = find(c);
		User me = c.user();
		Member m = me == null ? null : a.member(a.joins, me.id);
		String[] answers = m == null ? new String[0] : m.answers.split(",");
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < a.questions.size(); i++) {
			Map<String, Object> q = new LinkedHashMap<String, Object>(a.questions.get(i));
			if (m != null) q.put("user_answer", i < answers.length ? answers[i] : "NULL");
			out.add(q);
		}
		return out;
	}

	/** Records the caller's answers (A,C,NULL,...) and the score the app counted; the caller has joined. */
	static Object joinAnswer(Call c) throws ApiError {
		Activity a = find(c);
		String answers = c.require("user_answer");
		int score = c.intParam("score", 0);
		Member m = joinOnce(c, a);
		m.answers = answers;
		m.score = score;
		return flag("is_join", true);
	}

	/** data: the collect activity's topic (its theme when it has none). */
	static Object topic(Call c) throws ApiError {
		Activity a = find(c);
		return a.topic.isEmpty() ? a.theme : a.topic;
	}

	/** data: the web activity's address; opening it joins the caller. */
	static Object url(Call c) throws ApiError {
		User me = c.requireUser();
		Activity a = find(c);
		if (a.member(a.joins, me.id) == null) joined(c.state, a, me);
		return a.url;
	}

	/** Publishes an activity by the caller (grade 2 or more) for idol_id, between start_time and end_time. */
	static Object add(Call c) throws ApiError {
		User me = c.requireUser();
		if (me.grade() < 2) throw new ApiError("20305", "等级2以上才可以发活动");
		Activity a = new Activity();
		a.theme = c.require("theme");
		a.picture = c.require("picture");
		a.start = time(c, "start_time");
		a.end = time(c, "end_time");
		if (a.start.isAfter(a.end)) throw ApiError.badParam("end_time");
		a.type = c.intParam("activity_type", OFFLINE);
		String idol = c.require("idol_id");
		if (c.state.users.containsKey(idol)) a.idols.add(idol);
		a.id = c.state.newId();
		a.userId = me.id;
		a.rule = c.param("rule");
		a.city = c.param("city");
		a.location = c.param("location");
		a.usePlugin = c.intParam("is_use_plugin", 0);
		a.limit = c.param("limit");
		a.cost = c.param("cost");
		a.topic = c.param("topic");
		c.state.activities.add(a);
		return UserApi.ok();
	}

	static LocalDateTime time(Call c, String name) throws ApiError {
		try {
			return LocalDateTime.parse(c.require(name), TIME);
		} catch (DateTimeParseException e) {
			throw ApiError.badParam(name);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The activity of activity_id (else pid); 20301 when there is none. */
	static Activity find(Call c) throws ApiError {
		String id = c.param("activity_id").trim();
		Activity a = byId(c.state, id.isEmpty() ? c.require("pid") : id);
		if (a == null) throw new ApiError("20301", "活动不存在");
		return a;
	}

	static Activity byId(State s, String id) {
		for (Activity a : s.activities) {
			if (a.id.equals(id)) return a;
		}
		return null;
	}

	/** The activity, where the caller must be its publisher (20303 otherwise). */
	static Activity own(Call c) throws ApiError {
		User me = c.requireUser();
		Activity a = find(c);
		if (!a.userId.equals(me.id)) throw new ApiError("20303", "只有活动发起人可以管理报名");
		return a;
	}

	/** The data of a toggle's answer: the one flag, its new state. */
	static Map<String, Object> flag(String key, boolean value) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put(key, value);
		return data;
	}

	/** The activity as ActiveBean reads it; is_join and is_interested relative to the viewer. */
	static Map<String, Object> json(State s, Activity a, User viewer) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("_id", a.id);
		m.put("pid", a.id);
		m.put("theme", a.theme);
		m.put("activity_status", a.status());
		m.put("activity_type", a.type);
		m.put("picture", a.picture);
		m.put("rule", a.rule);
		m.put("user_info", s.userInfo(s.users.get(a.userId)));
		m.put("start_time", TIME.format(a.start));
		m.put("end_time", TIME.format(a.end));
		m.put("publish_type", a.publishType);
		m.put("city", a.city);
		m.put("location", a.location);
		m.put("join_count", a.joins.size());
		List<Object> thumbs = new ArrayList<Object>();
		for (int i = a.joins.size() - 1; i >= 0 && thumbs.size() < 6; i--) {
			User u = s.users.get(a.joins.get(i).userId);
			Map<String, Object> t = new LinkedHashMap<String, Object>();
			t.put("_id", u.id);
			t.put("head_url", u.headUrl);
			thumbs.add(t);
		}
		m.put("join", thumbs);
		m.put("is_join", viewer != null && a.member(a.joins, viewer.id) != null);
		m.put("is_interested", viewer != null && a.member(a.interests, viewer.id) != null);
		m.put("interested_count", a.interests.size());
		m.put("comment_count", CommentApi.count(s, "activity", a.id));
		m.put("comments", CommentApi.preview(s, "activity", a.id, 3, false));
		m.put("weights", 0);
		m.put("permission", a.permission);
		m.put("limit", a.limit);
		m.put("cost", a.cost);
		m.put("short_url", s.base + "/share/activity/" + a.id);
		m.put("idols", users(s, a.idols));
		m.put("winning_type", a.winningType);
		m.put("is_use_plugin", a.usePlugin);
		m.put("winning", users(s, a.winners));
		return m;
	}

	static List<Object> users(State s, List<String> ids) {
		List<Object> out = new ArrayList<Object>();
		for (String id : ids) out.add(s.userInfo(s.users.get(id)));
		return out;
	}

	/** The user JSON's activity counts: joined, interested in, published. */
	static void counts(State s, User u, Map<String, Object> m) {
		int joined = 0, interested = 0, published = 0;
		for (Activity a : s.activities) {
			if (a.member(a.joins, u.id) != null) joined++;
			if (a.member(a.interests, u.id) != null) interested++;
			if (a.userId.equals(u.id)) published++;
		}
		m.put("activity_count", joined);
		m.put("interested_activity_count", interested);
		m.put("publish_activity_count", published);
	}

	// ---------------------------------------------------------------- seed

	/**
	 * Loads the seed's activities (ids given in seed order): times are days from now
	 * (start_days, end_days); interested members are user ids, joined ones {user} with a sign-up's
	 * phone and remark, a vote's idol or a quiz's user_answer and score; posts on a collect
	 * activity's topic and comments are {user, text, hours_ago}.
	 */
	@SuppressWarnings("unchecked")
	static void seed(State s, List<Map<String, Object>> seed) throws java.io.IOException {
		LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
		for (Map<String, Object> o : seed) {
			Activity a = new Activity();
			a.id = s.newId();
			a.userId = State.str(o, "user_id");
			a.theme = State.str(o, "theme");
			a.type = (int) State.num(o, "activity_type");
			a.publishType = (int) State.num(o, "publish_type");
			a.rule = State.str(o, "rule");
			a.picture = s.placeholder("poster_" + a.id, State.str(o, "poster_color"));
			a.city = State.str(o, "city");
			a.location = State.str(o, "location");
			if (o.containsKey("latitude")) {
				a.latitude = State.num(o, "latitude");
				a.longitude = State.num(o, "longitude");
			}
			a.limit = State.str(o, "limit");
			a.cost = State.str(o, "cost");
			a.topic = State.str(o, "topic");
			if (!State.str(o, "url").isEmpty()) a.url = s.base + State.str(o, "url");
			a.usePlugin = (int) State.num(o, "is_use_plugin");
			a.winningType = (int) State.num(o, "winning_type");
			a.start = now.plusDays((long) State.num(o, "start_days"));
			a.end = now.plusDays((long) State.num(o, "end_days"));
			a.idols.addAll((List<String>) o.getOrDefault("idols", new ArrayList<String>()));
			a.winners.addAll((List<String>) o.getOrDefault("winners", new ArrayList<String>()));
			for (String u : (List<String>) o.getOrDefault("interested", new ArrayList<String>())) add(s, a.interests, u);
			for (Map<String, Object> j : State.list(o, "joins")) {
				Member m = add(s, a.joins, State.str(j, "user"));
				m.phone = State.str(j, "phone");
				m.remark = State.str(j, "remark");
				m.vote = State.str(j, "idol");
				m.answers = State.str(j, "user_answer");
				m.score = (int) State.num(j, "score");
			}
			a.questions.addAll(State.list(o, "questions"));
			for (Map<String, Object> p : State.list(o, "posts")) topicPost(s, a, p, now.minusHours((long) State.num(p, "hours_ago")));
			List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> x : State.list(o, "comments")) {
				Map<String, Object> comment = new LinkedHashMap<String, Object>();
				comment.put("_id", s.newId());
				comment.put("parent_type", "activity");
				comment.put("parent_id", a.id);
				comment.put("user_id", State.str(x, "user"));
				comment.put("text", State.str(x, "text"));
				comment.put("create_time", TIME.format(now.minusHours((long) State.num(x, "hours_ago"))));
				comments.add(comment);
			}
			CommentApi.seed(s, comments);
			s.activities.add(a);
		}
	}

	/** A seeded post on a collect activity's topic ({user, text, hours_ago}); its author has joined. */
	static void topicPost(State s, Activity a, Map<String, Object> o, LocalDateTime at) {
		SquareApi.Post p = new SquareApi.Post();
		p.id = s.newId();
		p.userId = State.str(o, "user");
		p.idolId = a.idols.get(0);
		p.createTime = TIME.format(at);
		p.activityId = p.pid = a.id;
		p.topic = a.topic;
		Map<String, Object> given = new LinkedHashMap<String, Object>();
		given.put("text", "#" + a.topic + "#" + State.str(o, "text"));
		given.put("pid", a.id);
		p.body = State.contentBody(given);
		p.body.put("idol_info", SquareApi.idolInfo(s, p.idolId));
		s.fanPosts.add(p);
		if (a.member(a.joins, p.userId) == null) add(s, a.joins, p.userId);
	}
}

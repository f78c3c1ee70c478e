package server;

import java.util.LinkedHashMap;

import server.State.User;

/** /user/*: accounts, tokens and profiles. */
final class UserApi {

	private UserApi() {
	}

	static void install(Routes r) {
		r.open("user/register", UserApi::register);
		r.open("user/login", UserApi::login);
		r.on("user/logout", UserApi::logout);
		r.on("user/update_info", UserApi::updateInfo);
		r.on("user/update_pwd", UserApi::updatePwd);
		r.on("user/info", UserApi::info);
		r.on("user/online_time", UserApi::onlineTime);
	}

	/** A new fan account named after the e-mail's local part, signed in at once; 20102 if the name is taken. */
	static Object register(Call c) throws ApiError {
		State s = c.state;
		String username = c.require("username");
		String password = c.require("password");
		if (s.byName(username) != null) throw new ApiError("20102", "该用户名已经存在");
		User u = new User();
		u.id = s.newId();
		u.username = username;
		u.password = password;
		u.nickname = username.contains("@") ? username.substring(0, username.indexOf('@')) : username;
		s.users.put(u.id, u);
		return signIn(s, u);
	}

	static Object login(Call c) throws ApiError {
		State s = c.state;
		User u = s.byName(c.require("username"));
		if (u == null) throw new ApiError("20101", "用户不存在");
		if (!u.password.equals(c.param("password"))) throw new ApiError("20103", "密码错误");
		return signIn(s, u);
	}

	private static Object signIn(State s, User u) {
		String token = s.newToken();
		s.tokens.put(token, u.id);
		return s.ownJson(u, token);
	}

	static Object logout(Call c) throws ApiError {
		c.requireUser();
		c.state.tokens.remove(c.token());
		return ok();
	}

	/** Sets the profile fields the call carries (an empty value clears one); nickname is required. */
	static Object updateInfo(Call c) throws ApiError {
		User u = c.requireUser();
		u.nickname = c.require("nickname");
		if (c.has("head_url")) u.headUrl = c.param("head_url");
		if (c.has("sex")) u.sex = c.intParam("sex", 0);
		if (c.has("birth")) u.birth = c.param("birth");
		if (c.has("city")) u.city = c.param("city");
		if (c.has("wechat")) u.wechat = c.param("wechat");
		if (c.has("qq")) u.qq = c.param("qq");
		if (c.has("profile")) u.profile = c.param("profile");
		return c.state.ownJson(u, c.token());
	}

	static Object updatePwd(Call c) throws ApiError {
		User u = c.requireUser();
		String password = c.require("password");
		if (!u.password.equals(c.param("old_password"))) throw new ApiError("20104", "原密码错误");
		u.password = password;
		return ok();
	}

	/** A profile (Idol and Fans parsers); without user_id, the caller's own. */
	static Object info(Call c) throws ApiError {
		User viewer = c.user();
		String id = c.param("user_id").trim();
		User u = id.isEmpty() ? c.requireUser() : c.state.users.get(id);
		if (u == null) throw new ApiError("20105", "用户不存在");
		return c.state.userJson(u, viewer);
	}

	/** Adds minutes online to the caller's online days (the level follows them). */
	static Object onlineTime(Call c) throws ApiError {
		User u = c.requireUser();
		int minutes = c.intParam("online_time", -1);
		if (minutes < 0) throw ApiError.badParam("online_time");
		u.onlineDay += minutes / 1440.0;
		TopApi.online(u, minutes);
		return ok();
	}

	static Object ok() {
		return new LinkedHashMap<String, Object>();
	}
}

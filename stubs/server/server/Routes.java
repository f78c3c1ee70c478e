package server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The route table: one small handler per "module/action" (the path after /api/). */
public final class Routes {

	/** One endpoint. It returns the reply's "data" (Map, List or String), or throws ApiError. */
	public interface Api {
		Object handle(Call call) throws ApiError;
	}

	final Map<String, Api> map = new HashMap<String, Api>();
	final Set<String> open = new HashSet<String>();

	/** An endpoint that acts as the access_token's user: an unknown token is answered with 10004. */
	public void on(String path, Api api) {
		map.put(path, api);
	}

	/** An endpoint that ignores the access_token the app sends along (login and register). */
	public void open(String path, Api api) {
		map.put(path, api);
		open.add(path);
	}

	/** Every module's endpoints. */
	static Routes all() {
		Routes r = new Routes();
		UserApi.install(r);
		IdolApi.install(r);
		FriendApi.install(r);
		MessageApi.install(r);
		PrivateApi.install(r);
		UploadApi.install(r);
		SquareApi.install(r);
		CommentApi.install(r);
		ActivityApi.install(r);
		MallApi.install(r);
		PostApi.install(r);
		TopApi.install(r);
		SettingApi.install(r);
		return r;
	}
}

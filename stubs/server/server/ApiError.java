package server;

/** A logical error: answered as {"status":"error","msg":{"code":...,"desc":...}} with HTTP 200. */
public class ApiError extends Exception {
	private static final long serialVersionUID = 1L;

	public final String code;
	public final String desc;

	public ApiError(String code, String desc) {
		super(code + " " + desc);
		this.code = code;
		this.desc = desc;
	}

	/** 10004: the access_token is unknown (or missing where a user is needed); the app opens its login screen. */
	public static ApiError badToken() {
		return new ApiError("10004", "access_token无效");
	}

	/** 10001: a required parameter is missing or unreadable. */
	public static ApiError badParam(String name) {
		return new ApiError("10001", "参数错误: " + name);
	}
}

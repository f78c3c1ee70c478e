package server;

import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * /upload/file (request/UploadRequest): stores the uploaded file (the first file part of a multipart
 * body, or a raw body) and returns data.url, where the server then serves it (also with a _WxH
 * size suffix). Query: type=head|picture|audio|activity, file_name, file_bytes.
 */
final class UploadApi {

	private UploadApi() {
	}

	static void install(Routes r) {
		r.on("upload/file", UploadApi::upload);
	}

	static Object upload(Call c) throws ApiError {
		c.requireUser();
		if (c.files.isEmpty() || c.files.get(0).bytes.length == 0) throw ApiError.badParam("file");
		Call.Part part = c.files.get(0);
		String ext = "audio".equals(c.param("type")) ? "amr" : "jpg";
		int dot = part.fileName.lastIndexOf('.');
		if (dot >= 0 && part.fileName.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
			ext = part.fileName.substring(dot + 1).toLowerCase();
		}
		String type = part.contentType;
		if (type.isEmpty() || type.startsWith("application/octet-stream")) {
			String guessed = URLConnection.guessContentTypeFromName("f." + ext);
			type = guessed != null ? guessed : "amr".equals(ext) ? "audio/amr" : "application/octet-stream";
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("url", c.state.storeFile(ext, type, part.bytes));
		return data;
	}
}

/*
 * Builds JSON text by walking nested maps, lists and values recursively, with map keys turned to
 * text through String.valueOf and control characters escaped. Parsing moves one cursor through the
 * text, skipping whitespace before each token. read throws IllegalArgumentException if any text is
 * left after the first value.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tiny JSON writer (maps, lists, strings, numbers, booleans to text) and a small reader for the
 * seed file. The server runs both inside Robolectric and from a plain main, where Android's
 * org.json is not at hand, so it carries its own.
 */
public final class JsonText {

	private JsonText() {
	}

	/** Writes a value as JSON text. A null is written as "" so that no reply carries JSON null. */
	public static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private static void write(Object v, StringBuilder out) {
		if (v == null) {
			quote("", out);
		} else if (v instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) out.append(',');
				first = false;
				quote(String.valueOf(e.getKey()), out);
				out.append(':');
				write(e.getValue(), out);
			}
			out.append('}');
		} else if (v instanceof List) {
			out.append('[');
			boolean first = true;
			for (Object o : (List<?>) v) {
				if (!first) out.append(',');
				first = false;
				write(o, out);
			}
			out.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			out.append(v);
		} else {
			quote(v.toString(), out);
		}
	}

	private static void quote(String s, StringBuilder out) {
		out.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': out.append("\\\""); break;
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			default:
				if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
				else out.append(c);
			}
		}
		out.append('"');
	}

	/**
	 * Reads JSON text into LinkedHashMap, ArrayList, String, Long, Double and Boolean values
	 * (null for JSON null).
	 */
	public static Object read(String text) {
		Reader r = new Reader(text);
		Object v = r.value();
		r.space();
		if (r.pos != text.length()) throw r.error("trailing text");
		return v;
	}

	private static final class Reader {
		final String s;
		int pos;

		Reader(String s) {
			this.s = s;
		}

		IllegalArgumentException error(String what) {
			return new IllegalArgumentException("JSON: " + what + " at " + pos);
		}

		void space() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
		}

		char next() {
			space();
			if (pos >= s.length()) throw error("unexpected end");
			return s.charAt(pos);
		}

		void expect(char c) {
			if (next() != c) throw error("expected '" + c + "'");
			pos++;
		}

		Object value() {
			char c = next();
			if (c == '{') {
				pos++;
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				if (next() == '}') {
					pos++;
					return map;
				}
				do {
					String key = string();
					expect(':');
					map.put(key, value());
				} while (comma('}'));
				return map;
			}
			if (c == '[') {
				pos++;
				List<Object> list = new ArrayList<Object>();
				if (next() == ']') {
					pos++;
					return list;
				}
				do {
					list.add(value());
				} while (comma(']'));
				return list;
			}
			if (c == '"') return string();
			for (String word : new String[] { "true", "false", "null" }) {
				if (s.startsWith(word, pos)) {
					pos += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = pos;
			while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) pos++;
			String num = s.substring(start, pos);
			if (num.isEmpty()) throw error("unexpected '" + c + "'");
			if (num.contains(".") || num.contains("e") || num.contains("E")) return Double.valueOf(num);
			return Long.valueOf(num);
		}

		/** After an item: true on ',', false on the closing character. */
		boolean comma(char close) {
			char c = next();
			pos++;
			if (c == ',') return true;
			if (c == close) return false;
			throw error("expected ',' or '" + close + "'");
		}

		String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			while (true) {
				if (pos >= s.length()) throw error("unterminated string");
				char c = s.charAt(pos++);
				if (c == '"') return b.toString();
				if (c != '\\') {
					b.append(c);
					continue;
				}
				char e = s.charAt(pos++);
				switch (e) {
				case 'n': b.append('\n'); break;
				case 'r': b.append('\r'); break;
				case 't': b.append('\t'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u':
					b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default: b.append(e);
				}
			}
		}
	}
}

/*
 * Fixes how Json reads loosely typed JSON: absent or null keys give null, zero or false, numeric
 * strings and nested objects are converted, and input that is not a JSON object reads as empty. It
 * also checks that ErrorMsg turns known codes into distinct, stable messages and passes any other
 * text through.
 */
package com.sybeno.superidol.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Json 的宽松读取和 ErrorMsg 的错误码表 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonErrorMsgTest {

	@Test
	public void absentKeysGiveDefaultsAndBadInputIsAnEmptyObject() {
		Json json = new Json("{\"a\":\"\",\"n\":\"12\",\"z\":null,\"o\":{\"k\":1},\"arr\":[{\"x\":\"y\"},3]}");
		assertNull(json.getString("missing"));
		assertNull(json.getString("z"));
		assertNull(json.getJson("missing"));
		// A string value is not an object, so getJson gives null and does not parse it.
		assertNull(json.getJson("a"));
		assertNull(json.getJsonArray("missing"));
		assertEquals(0, json.getInt("missing"));
		assertEquals(0, json.getLong("missing"));
		assertEquals(0.0, json.getDouble("missing"), 0);
		assertFalse(json.getBoolean("missing"));
		// 默认值: 没有的键和空值都给默认值
		assertEquals("848484", json.getString("missing", "848484"));
		assertEquals("848484", json.getString("a", "848484"));
		// 类型转换
		assertEquals(12, json.getInt("n"));
		// A number inside a nested object reads back as a string: the int 1 comes out as "1".
		assertEquals("1", json.getJson("o").getString("k"));
		Json[] arr = json.getJsonArray("arr");
		assertEquals(2, arr.length);
		assertEquals("y", arr[0].getString("x"));
		// The bare number 3 in the array becomes an empty Json, and the rest of the array is still
		// read.
		assertEquals(0, arr[1].getLength());
		// hasKey is true even though the value is null, while getString gave null for the same key
		// above.
		assertTrue(json.hasKey("z"));

		// A top-level JSON array counts as bad input, just like null and text that is not JSON.
		for (String bad : new String[] { null, "", "not json", "[1,2]" }) {
			Json empty = new Json(bad);
			assertEquals(0, empty.getLength());
			assertNull(empty.getString("status"));
			assertEquals("{}", empty.toString());
		}
	}

	@Test
	public void toStringRoundTrips() {
		String text = "{\"_id\":\"5\",\"nickname\":\"小明\",\"grade\":3,\"info\":{\"tags\":[\"a\",\"b\"]}}";
		Json again = new Json(new Json(text).toString());
		assertEquals("5", again.getString("_id"));
		assertEquals("小明", again.getString("nickname"));
		assertEquals(3, again.getInt("grade"));
		// An array inside an object reads through getString as its compact JSON text.
		assertEquals("[\"a\",\"b\"]", again.getJson("info").getString("tags"));
	}

	@Test
	public void errorCodesBecomeMessagesAndOtherTextPassesThrough() {
		// BaseAsyncTask 比较的就是这段文字
		assertEquals("亲,您还没有登录哦！", new ErrorMsg("10003").toString());
		String[] codes = { "10004", "10005", "20102", "20221", "50000", "network", "json.exception" };
		for (String code : codes) {
			String message = new ErrorMsg(code).toString();
			// Each known code must map to something other than itself, and to the same message
			// every time.
			assertFalse(code, message.equals(code));
			assertEquals(message, new ErrorMsg(code).toString());
		}
		assertFalse(new ErrorMsg("10004").toString().equals(new ErrorMsg("10005").toString()));
		assertEquals("99999", new ErrorMsg("99999").toString());
		assertEquals("评论内容太长", new ErrorMsg("评论内容太长").toString());
		// Even a null code gives a non-null message.
		assertNotNull(new ErrorMsg(null).toString());

		assertTrue(new ErrorMsg("network").isNetWorkError());
		assertFalse(new ErrorMsg("10004").isNetWorkError());
		assertFalse(new ErrorMsg(null).isNetWorkError());
	}
}

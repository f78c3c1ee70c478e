/*
 * Models one quiz question with up to three lettered choices, and parses a list of them from a
 * JSON response whose "data" array holds one object per question. parseJsons builds each item
 * through parseActiveJson, which fills the question, the options, the correct answer and an
 * optional user answer. isRight then compares the two answers.
 */
package com.sybeno.superidol.metadata;

import com.sybeno.superidol.R;
import com.sybeno.superidol.api.IJsonAnalysis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestItem implements IJsonAnalysis {

	public enum Option {
		A, B, C, NULL;

		/**
		 * Option.valueOf is case-sensitive and throws for an unknown name or null, so "D", "a" or
		 * a missing value all map to NULL.
		 */
		public static Option toOption(String op) {
			Option option = null;
			try {
				option = Option.valueOf(op);
			} catch (Exception e) {
				option = NULL;
			}
			return option;
		}

		/**
		 * Maps a choice to its view id; NULL falls to the default branch and yields -1.
		 */
		public int getPosition() {
			int id = -1;
			switch (this) {
			case A:
				id = R.id.choice_a;
				break;
			case B:
				id = R.id.choice_b;
				break;
			case C:
				id = R.id.choice_c;
				break;
			default:
				break;
			}
			return id;
		}

	}

	public String question;
	public String id;
	public Option answer;
	/**
	 * Stays NULL when the JSON has no "user_answer".
	 */
	public Option result = Option.NULL;

	public String[] options;

	@Override
	public IJsonAnalysis parseJson(String json) {
		return null;
	}

	@Override
	public List<? extends IJsonAnalysis> parseJsons(String jsons) {
		List<TestItem> retList = new ArrayList<TestItem>();
		try {
			JSONObject retJson = new JSONObject(jsons);
			JSONArray testArray = retJson.getJSONArray("data");
			// Each element has its own try, so one malformed question is skipped and the rest are
			// still added. A missing or malformed "data" array lands in the outer catch and
			// returns the items collected so far.
			for (int i = 0; i < testArray.length(); i++) {
				try {
					JSONObject obj = testArray.getJSONObject(i);
					TestItem testItem = new TestItem();
					parseActiveJson(obj, testItem);
					retList.add(testItem);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retList;
	}

	private void parseActiveJson(JSONObject obj, TestItem testItem)
			throws JSONException {
		testItem.question = obj.getString("question");
		JSONArray options = obj.getJSONArray("options");
		testItem.options = new String[options.length()];
		for (int j = 0; j < options.length(); j++) {
			testItem.options[j] = options.getString(j);
		}
		testItem.answer = Option.toOption(obj.getString("answer"));
		// "user_answer" is optional; a missing key leaves result at its NULL default.
		try {
			testItem.result = Option.toOption(obj.getString("user_answer"));
		} catch (JSONException e) {
		}
	}

	/**
	 * Needs answer to be set, as parsing does; an item built with new TestItem() has a null
	 * answer.
	 */
	public boolean isRight() {
		return answer.equals(result);
	}

}

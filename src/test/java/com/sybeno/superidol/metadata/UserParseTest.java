/*
 * Checks that User and Idol build their fields from server JSON read through Json. It covers
 * defaults for missing push flags, a user rebuilt from a Json's own string form, and an idol's
 * count sent as a string.
 */
package com.sybeno.superidol.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sybeno.superidol.base.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The user and idol objects read through Json as the server sends them, and the stored user read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserParseTest {

	@Test
	public void absentPushFlagsMeanOnAndStoredUserReadsBack() {
		// comment_flag is absent from this JSON yet reads 1, while letter_flag sent as 0 stays 0,
		// so a missing flag counts as on.
		User user = new User(new Json("{\"_id\":\"7\",\"nickname\":\"小鱼\",\"access_token\":\"t\",\"grade\":3,\"letter_flag\":0}"));
		assertEquals(1, user.comment_flag);
		assertEquals(0, user.letter_flag);
		// The Json is turned back into a string and parsed again before User reads it, as a stored
		// user would be.
		User again = new User(new Json(new Json("{\"_id\":\"7\",\"nickname\":\"小鱼\",\"grade\":3}").toString()));
		assertEquals("小鱼", again.nickName);
		assertEquals(3, again.grade);
	}

	@Test
	public void idolReadsItsCountsAndFollowFlag() {
		Idol idol = new Idol(new Json("{\"_id\":\"101\",\"hot\":\"1520\",\"is_follow\":true,\"head_url\":\"http://h/a\"}"));
		assertEquals(1520, idol.hotCount);
		assertTrue(idol.isFollowing);
		// The head URL comes back with a _114x114 suffix added.
		assertEquals("http://h/a_114x114", idol.getHeadUrl());
	}
}

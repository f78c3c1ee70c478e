/*
 * Drives the app's store screens end to end under Robolectric against the test server. Each test
 * either stays logged out or signs in, then seeds gold or owned props straight into the server's
 * State. It clicks through activities with AppTest's click, next and waitFor, and checks both the
 * screens' text and the server's mall endpoints. Helpers confirm dialogs by their message, find
 * backpack rows by prop name, rebuild the gateway address from an auto-submitting form and call
 * the WebView's JavaScript bridge by reflection. The field me carries the current account to the
 * helpers; setGold and expire change the server's State only while holding its lock.
 */
package com.sybeno.superidol.jobs;

import static com.sybeno.superidol.jobs.FansJobTest.text;
import static com.sybeno.superidol.jobs.SquareJobTest.openSquare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.CommentActivity;
import com.sybeno.superidol.activity.FansRankingActivity;
import com.sybeno.superidol.activity.FansRankingListActivity;
import com.sybeno.superidol.activity.FansSearchActivity;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.activity.SquarePublishActivity;
import com.sybeno.superidol.activity.SquarePublishTextActivity;
import com.sybeno.superidol.activity.StoreActivity;
import com.sybeno.superidol.activity.StoreMyRepositoryActivity;
import com.sybeno.superidol.activity.StorePublishMsgActivity;
import com.sybeno.superidol.activity.StorePurchaseActivity;
import com.sybeno.superidol.activity.StorePurchaseCountIdolRelatedActivity;
import com.sybeno.superidol.activity.StorePurchaseGoldActivity;
import com.sybeno.superidol.activity.StorePurchaseIdolRelatedActivity;
import com.sybeno.superidol.api.HttpClientConnector;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.pay.alipay.WapPayActivity;
import com.sybeno.superidol.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.MallApi;
import server.State;
import server.StubServer;

/** The store (tab 8): browse it, buy props with gold, the backpack, buying gold through the payment gateway's stand-in. */
public class StoreJobTest extends AppTest {

	/**
	 * The signed-in account's JSON; its access_token and _id feed the direct API calls and the
	 * State edits. Tests set it themselves or through storeWithGold, and the logged-out test never
	 * sets it.
	 */
	private JSONObject me;

	@Test
	public void theStoreShowsItsSectionsLoggedOutAndAsksToRegisterToBuy() throws Exception {
		// No signedIn call first, so every buy button and the backpack entry are expected to lead
		// to LgRegesterActivity.
		StoreActivity store = openStore(startApp());
		// The three arrays are matched by index, so they must keep the same length and order as
		// the section ids.
		int[] sections = { R.id.layoutSpecailMedal, R.id.layoutPublishPriMsg, R.id.layoutPriMsgTop, R.id.layoutSuperPublish,
				R.id.layoutSuperComment };
		String[] tags = { "特色勋章", "发私信", "私信置顶", "超级发帖", "无敌沙发" };
		String[] prices = { "30个号外币/7天", "20个号外币/7天", "15个号外币/5个", "10个号外币/1个", "5个号外币/1个" };
		for (int i = 0; i < sections.length; i++) {
			click(store, sections[i]);
			StorePublishMsgActivity detail = next(store, StorePublishMsgActivity.class);
			// The price arrives after a fetch; waiting for non-empty text keeps the asserts off
			// the blank layout.
			waitFor(() -> text(detail, R.id.tvPrice).length() > 0);
			assertEquals(tags[i], text(detail, R.id.tvTag));
			assertEquals(prices[i], text(detail, R.id.tvPrice));
			click(detail, R.id.btnBuy);
			next(detail, LgRegesterActivity.class);
		}
		click(store, R.id.layoutSpecailName);
		StorePurchaseIdolRelatedActivity colours = next(store, StorePurchaseIdolRelatedActivity.class);
		// Two entries in mIdolOthers mark the list as loaded; logged out, the followed-idols
		// region must stay hidden.
		waitFor(() -> colours.mIdolOthers.size() == 2);
		assertEquals("昵称变色", text(colours, R.id.tvIdolMetalTag));
		assertEquals(View.GONE, colours.idolAttentionRegion.getVisibility());
		click(colours, R.id.btnBuy);
		next(colours, LgRegesterActivity.class);
		click(store, R.id.repo);
		next(store, LgRegesterActivity.class);
	}

	@Test
	public void buyingAPropPackagePaysItsPriceAndPutsItInTheBackpack() throws Exception {
		// 12 gold covers the 10-gold single but not the 45-gold pack of five, so both outcomes of
		// a package click are exercised.
		StoreActivity store = storeWithGold(12);
		click(store, R.id.layoutSuperPublish);
		StorePublishMsgActivity detail = next(store, StorePublishMsgActivity.class);
		waitFor(() -> text(detail, R.id.tvPrice).length() > 0);
		click(detail, R.id.btnBuy);
		StorePurchaseActivity purchase = next(detail, StorePurchaseActivity.class);
		ListView list = purchase.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() == 2);
		// 45 gold for five: too little gold, the code offers to buy gold
		assertEquals("45个", ((TextView) list.getChildAt(1).findViewById(R.id.btnGoldCount)).getText().toString());
		list.getChildAt(1).findViewById(R.id.btnGoldCount).performClick();
		confirm("亲,您的号外币不够哦,要去充值吗?");
		next(purchase, StorePurchaseGoldActivity.class);
		// 10 gold for one
		list.getChildAt(0).findViewById(R.id.btnGoldCount).performClick();
		confirm("确认购买吗?");
		waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful purchase finishes both the purchase screen and the detail screen behind it,
		// and the backpack opens from the purchase screen.
		assertTrue(purchase.isFinishing() && detail.isFinishing());
		StoreMyRepositoryActivity repo = next(purchase, StoreMyRepositoryActivity.class);
		// Worked balance: 12 − 10 = 2 gold left.
		waitFor(() -> text(repo, R.id.my_account).equals("2"));
		View row = row(repo, "无敌发帖");
		assertEquals("剩余1/1", ((TextView) row.findViewById(R.id.prop_attr)).getText().toString());
		// The server's count must agree with the backpack's 剩余1/1.
		assertEquals(1, api("mall/super_post_remain", "access_token", me.getString("access_token")).getInt("remain"));
	}

	@Test
	public void aFanClubMedalIsBoughtForAChosenIdol() throws Exception {
		me = signedIn();
		setGold(me, 100);
		// Following this idol is what makes the medal screen list it among mIdolAttentions.
		api("friend/add", "access_token", me.getString("access_token"), "friend_ids", "000000000000000000000103");
		StoreActivity store = openStore(startApp());
		click(store, R.id.layoutIdolMedal);
		StorePurchaseIdolRelatedActivity idols = next(store, StorePurchaseIdolRelatedActivity.class);
		waitFor(() -> idols.mIdolOthers.size() == 2);
		assertEquals("粉丝会勋章", text(idols, R.id.tvIdolMetalTag));
		// the followed idol's medal, preselected
		assertEquals(1, idols.mIdolAttentions.size());
		assertEquals("陈星勋章", idols.mIdolAttentions.get(0).desc);
		click(idols, R.id.btnBuy);
		StorePurchaseCountIdolRelatedActivity count = next(idols, StorePurchaseCountIdolRelatedActivity.class);
		assertEquals("00000000000000000000040d", count.getIntent().getStringExtra("parentId"));
		ListView list = ((PullToRefreshListView) count.findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("30天", ((TextView) list.getChildAt(0).findViewById(R.id.tvCount)).getText().toString());
		list.getChildAt(0).findViewById(R.id.btnGoldCount).performClick();
		confirm("确认购买吗?");
		waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
		StoreMyRepositoryActivity repo = next(count, StoreMyRepositoryActivity.class);
		// 100 − 70 = 30, so the first package (30天) costs 30 gold.
		waitFor(() -> text(repo, R.id.my_account).equals("70"));
		// LocalDate.toString gives yyyy-MM-dd, so the app must print the expiry date in that form
		// after 有效期至.
		assertEquals("有效期至" + LocalDate.now().plusDays(30), ((TextView) row(repo, "粉丝会勋章").findViewById(R.id.prop_attr))
				.getText().toString());
	}

	@Test
	public void theBackpackPutsANameColourOnAndOffClearsExpiredPropsAndBuysAgain() throws Exception {
		// a fan long online, so on the first page of the overall ranking
		me = FansJobTest.signedInFan(1000, "");
		String token = me.getString("access_token");
		setGold(me, 100);
		// The three purchases go straight to the API so the backpack starts with three props. One
		// of them is then marked expired.
		for (String product : new String[] { "00000000000000000000040c", "000000000000000000000405", "000000000000000000000403" }) {
			api("mall/buy", "access_token", token, "product_id", product);
		}
		expire(me, "featured_medal");
		MainActivity main = startApp();
		StoreActivity store = openStore(main);
		click(store, R.id.repo);
		StoreMyRepositoryActivity repo = next(store, StoreMyRepositoryActivity.class);
		// The count still includes the expired prop, and 100 − 40 = 60 gold was spent on the
		// three.
		waitFor(() -> text(repo, R.id.my_props).equals("我的道具（3）"));
		assertEquals("40", text(repo, R.id.my_account));
		assertEquals("已过期", ((TextView) row(repo, "特色勋章").findViewById(R.id.prop_attr)).getText().toString());

		// The operate button toggles wearing; its label becomes 卸下 while worn, and the server
		// stores the colour as hex without a leading '#'.
		row(repo, "昵称变色").findViewById(R.id.operate).performClick();
		waitFor(() -> "卸下".equals(((TextView) row(repo, "昵称变色").findViewById(R.id.operate)).getText().toString()));
		assertEquals("e91e63", api("user/info", "access_token", token).getString("name_colors"));
		// the colour shows in the overall ranking and in the fan search
		FansRankingActivity ranking = FansJobTest.openRanking(main);
		click(ranking, R.id.more);
		FansRankingListActivity total = next(ranking, FansRankingListActivity.class);
		ListView ranked = ((PullToRefreshListView) total.findViewById(R.id.ranking)).getRefreshableView();
		// Adapter positions include the list's header views, so the header count is added to the
		// index in rankedIds. getView then builds that row even if it isn't laid out.
		int mine = FansJobTest.rankedIds(total).indexOf(me.getString("_id")) + ranked.getHeaderViewsCount();
		// 0xffe91e63 is the stored e91e63 with full alpha ff in front.
		assertEquals(0xffe91e63, ((TextView) ranked.getAdapter().getView(mine, null, ranked).findViewById(R.id.name)).getCurrentTextColor());
		click(ranking, R.id.search);
		FansSearchActivity search = next(ranking, FansSearchActivity.class);
		FansJobTest.results(search, me.getString("nickname"));
		assertEquals(0xffe91e63, ((TextView) FansJobTest.row(search, 0).findViewById(R.id.tvNickName)).getCurrentTextColor());
		row(repo, "昵称变色").findViewById(R.id.operate).performClick();
		waitFor(() -> "使用".equals(((TextView) row(repo, "昵称变色").findViewById(R.id.operate)).getText().toString()));
		// Taking the colour off restores 848484, the same grey the search row shows for an expired
		// colour in the next test.
		assertEquals("848484", api("user/info", "access_token", token).getString("name_colors"));

		// Clearing removes only the expired medal, so the count drops from 3 to 2 and row() finds
		// no 特色勋章 any more.
		click(repo, R.id.clear);
		confirm("确定清除所有过期物品吗?");
		waitFor(() -> text(repo, R.id.my_props).equals("我的道具（2）"));
		assertNull(row(repo, "特色勋章"));

		// buy again: the packages of the colour's idol, and those beside a simple prop's
		String[][] again = { { "昵称变色", "1" }, { "无敌沙发", "2" } };
		// a[1] is how many packages the count screen must list for that prop.
		for (String[] a : again) {
			row(repo, a[0]).findViewById(R.id.go_pay).performClick();
			StorePurchaseCountIdolRelatedActivity count = next(repo, StorePurchaseCountIdolRelatedActivity.class);
			ListView list = ((PullToRefreshListView) count.findViewById(R.id.list)).getRefreshableView();
			waitFor(() -> list.getChildCount() == Integer.parseInt(a[1]));
		}
	}

	@Test
	public void anExpiredNameColourAndMedalAreNoLongerWorn() throws Exception {
		me = FansJobTest.signedInFan(1000, "");
		String token = me.getString("access_token");
		setGold(me, 100);
		// Each pair is bought with its first id and then installed with its second, so both a
		// colour and a medal are worn before they expire.
		for (String[] bought : new String[][] { { "00000000000000000000040c", "00000000000000000000040b" },
				{ "000000000000000000000409", "000000000000000000000408" } }) {
			api("mall/buy", "access_token", token, "product_id", bought[0]);
			api("mall/install", "access_token", token, "product_id", bought[1]);
		}
		// Both worn props are dated to yesterday; the asserts below expect the default grey in
		// search and an empty idol_medal from user/info.
		expire(me, "name_colors", "idol_medal");
		FansRankingActivity ranking = FansJobTest.openRanking(startApp());
		click(ranking, R.id.search);
		FansSearchActivity search = next(ranking, FansSearchActivity.class);
		FansJobTest.results(search, me.getString("nickname"));
		assertEquals(0xff848484, ((TextView) FansJobTest.row(search, 0).findViewById(R.id.tvNickName)).getCurrentTextColor());
		assertEquals("", api("user/info", "access_token", token).getString("idol_medal"));
	}

	@Test
	public void buyingGoldGoesToTheGatewayWhichLeavesTheOrderUnpaid() throws Exception {
		StoreActivity store = storeWithGold(5);
		click(store, R.id.repo);
		StoreMyRepositoryActivity repo = next(store, StoreMyRepositoryActivity.class);
		click(repo, R.id.buy);
		StorePurchaseGoldActivity gold = next(repo, StorePurchaseGoldActivity.class);
		ListView packs = gold.findViewById(R.id.list);
		// The screen lists three gold packs, and the balance shown is the seeded 5.
		waitFor(() -> packs.getChildCount() == 3);
		assertEquals("5", text(gold, R.id.my_account));
		assertEquals("66个号外币", ((TextView) packs.getChildAt(1).findViewById(R.id.tvCount)).getText().toString());
		packs.getChildAt(1).findViewById(R.id.btnGoldCount).performClick();
		WapPayActivity pay = next(gold, WapPayActivity.class);
		WebView web = pay.findViewById(R.id.web);
		// The pay screen loads an HTML form through loadData; the test waits until that data is
		// there.
		waitFor(() -> shadowOf(web).getLastLoadData() != null);

		// the WebView's part: the form goes to the gateway; a page that is not the call-back page can't use the bridge
		String cashier = cashierUrl(shadowOf(web).getLastLoadData().data);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client now believes the gateway page is showing, so a bridge call must neither toast
		// nor finish the screen.
		client.onPageStarted(web, cashier, null);
		int toasts = ShadowToast.shownToastCount();
		bridge(web, "success", 1000);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(pay.isFinishing());

		HttpURLConnection c = (HttpURLConnection) new URL(cashier).openConnection();
		// Redirects aren't followed, so the Location header yields the call-back address the
		// gateway sends the browser to.
		c.setInstanceFollowRedirects(false);
		String back = c.getHeaderField("Location");
		client.shouldOverrideUrlLoading(web, back);
		// Starting the page with the address the client actually loaded makes the bridge treat it
		// as the call-back page.
		client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		String page;
		// The Location address is passed through HttpClientConnector.rewrite before the test
		// fetches the call-back page.
		try (InputStream in = new URL(HttpClientConnector.rewrite(back)).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Extracts the status word and the gold number from the page's app.callback("…", n) call,
		// so the bridge gets exactly what the page would send.
		Matcher call = Pattern.compile("app\\.callback\\(\"(\\w*)\", (\\d+)\\)").matcher(page);
		assertTrue(page, call.find());
		bridge(web, call.group(1), Integer.parseInt(call.group(2)));
		// The gateway leaves the order unpaid: a failure toast, the screen finishes, the server
		// still holds 5 gold and the cached currency stays 0.
		assertEquals("亲,支付失败了,再试试吧!", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		assertEquals(5, api("mall/get_currency", "access_token", me.getString("access_token")).getInt("gold"));
		assertEquals(0, Constant.currentUser.currency);
	}

	@Test
	public void aSuperPostTakesOnePropAndIsPinned() throws Exception {
		me = signedIn();
		String token = me.getString("access_token");
		MainActivity main = startApp();
		Activity square = openSquare(main);
		click(square, R.id.options_btn);
		click(square, R.id.publish_text);
		SquarePublishTextActivity text = next(square, SquarePublishTextActivity.class);
		((EditText) text.findViewById(R.id.etContent)).setText("置顶看我");
		click(text, R.id.btnConfirm);
		SquarePublishActivity publish = next(text, SquarePublishActivity.class);
		// none left: the code offers the store
		click(publish, R.id.btnSuperPublish);
		confirm("您尚未购买超级发帖道具，现在购买?");
		assertEquals("super_post", next(publish, StorePublishMsgActivity.class).getIntent().getStringExtra("props_type"));

		// 20 gold is enough for this single prop package.
		setGold(me, 20);
		api("mall/buy", "access_token", token, "product_id", "000000000000000000000401");
		// the reminder to pick an idol shows once, then the default idol is kept
		click(publish, R.id.btnPublish);
		click(publish, R.id.btnSuperPublish);
		waitFor(() -> "确定使用超级发帖道具么?".equals(dialogMessage()));
		// the prop is used up from another phone before the user confirms: the server's 20221 offers the store
		api("content/add", "access_token", token, "content_type", "text", "text", "另一台手机", "send_type", "1",
				"idol_id", "000000000000000000000102");
		confirm("确定使用超级发帖道具么?");
		confirm("您尚未购买超级发帖道具，现在购买?");
		next(publish, StorePublishMsgActivity.class);

		// one left: the post is pinned and the count goes down
		api("mall/buy", "access_token", token, "product_id", "000000000000000000000401");
		click(publish, R.id.btnSuperPublish);
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// Publishing spent the only prop, so the remaining count is 0.
		assertEquals(0, api("mall/super_post_remain", "access_token", token).getInt("remain"));
		assertTrue(api("fans/feed_super", "access_token", token).toString().contains("置顶看我"));
	}

	@Test
	public void aSuperSofaCommentTakesOnePropAndComesFirstAmongTheHot() throws Exception {
		me = signedIn();
		String token = me.getString("access_token");
		api("friend/add", "access_token", token, "friend_ids", CommentJobTest.LIN);
		CommentActivity thread = CommentJobTest.openThread(startApp(), CommentJobTest.ALBUM);
		// The thread has to show comments before the super-sofa sign is tapped.
		waitFor(() -> thread.commentView.mAllAdapter.getCount() > 0);
		// none left: the code offers the store
		click(thread, R.id.imgSuperCommentSign);
		confirm("您尚未购买无敌沙发道具，现在购买?");
		assertEquals("super_sofa", next(thread, StorePublishMsgActivity.class).getIntent().getStringExtra("props_type"));

		setGold(me, 20);
		api("mall/buy", "access_token", token, "product_id", "000000000000000000000403");
		EditText input = thread.findViewById(R.id.etComment);
		click(thread, R.id.imgSuperCommentSign);
		// sendType 1 is the super mode, which the sign only switches on when a prop is owned.
		waitFor(() -> sendType(thread) == 1);
		input.setText("沙发!");
		click(thread, R.id.imgSendComment);
		waitFor(() -> "发表评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// Sending resets the mode to ordinary (0).
		assertEquals(0, sendType(thread));
		assertEquals(0, api("mall/super_sofa_remain", "access_token", token).getInt("remain"));
		// The first comment in sorted order must be the super one, with send_type 1.
		JSONObject first = api("comment/get_comments_sort_by", "parent_id", CommentJobTest.ALBUM, "parent_type", "idol_feed")
				.getJSONArray("comments").getJSONObject(0);
		assertEquals("沙发!", first.getString("text"));
		assertEquals(1, first.getInt("send_type"));

		// the last one is used from another phone after the user switched to super: the server's 20221 offers the store
		api("mall/buy", "access_token", token, "product_id", "000000000000000000000403");
		click(thread, R.id.imgSuperCommentSign);
		waitFor(() -> sendType(thread) == 1);
		api("comment/add", "access_token", token, "parent_id", CommentJobTest.ALBUM, "parent_type", "idol_feed",
				"comment_type", "text", "text", "别处", "send_type", "1");
		input.setText("晚了一步");
		click(thread, R.id.imgSendComment);
		waitFor(() -> "您尚未购买无敌沙发道具，现在购买?".equals(dialogMessage()));
	}

	/**
	 * sendType is read by reflection from the comment view's field; a rename there breaks these
	 * waits.
	 */
	private static int sendType(CommentActivity thread) {
		return ReflectionHelpers.getField(thread.commentView, "sendType");
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no dialog exists yet, so the waits keep polling instead of failing.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** The address the auto-submitting form loaded into the WebView goes to (a GET form: its fields make the query). */
	private static String cashierUrl(String form) throws Exception {
		// The address stops at a quote or '?', so any query already in the action is dropped and
		// rebuilt from the fields.
		Matcher action = Pattern.compile("action=\"([^\"?]+)").matcher(form);
		assertTrue(form, action.find());
		StringBuilder url = new StringBuilder(action.group(1)).append('?');
		// Only matches name="…" directly followed by value="…"; fields written in another order
		// are skipped.
		Matcher field = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(form);
		while (field.find()) {
			// &amp; is decoded last so that text like "&amp;lt;" becomes "&lt;", not "<".
			String value = field.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
			// Every field adds a trailing '&', so the finished address ends with '&' (or '?' when
			// there are no fields).
			url.append(field.group(1)).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
		}
		return url.toString();
	}

	/** A page's call of window.app.callback, on the object the screen gave its WebView. */
	private static void bridge(WebView web, String status, int gold) throws Exception {
		// The object the pay screen registered under "app" with addJavascriptInterface.
		Object app = shadowOf(web).getJavascriptInterface("app");
		Method callback = app.getClass().getMethod("callback", String.class, int.class);
		// setAccessible lets the reflective invoke work even when the bridge's class isn't public.
		callback.setAccessible(true);
		callback.invoke(app, status, gold);
	}

	/** A new account logged in with that much gold: the store tab. */
	private StoreActivity storeWithGold(int gold) throws Exception {
		me = signedIn();
		setGold(me, gold);
		return openStore(startApp());
	}

	static StoreActivity openStore(MainActivity main) {
		// Selecting the store tab through its menu item and casting the current tab assumes the
		// tab switch happens synchronously.
		main.findViewById(R.id.menu_store).performClick();
		return (StoreActivity) currentTab(main);
	}

	/** The backpack's row of the prop with that name, or null. */
	static View row(StoreMyRepositoryActivity repo, String name) {
		// Only rows currently laid out are searched, so a prop scrolled off screen yields null
		// too.
		ListView list = ((PullToRefreshListView) repo.findViewById(R.id.props_list)).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.prop_name)).getText().toString())) return row;
		}
		return null;
	}

	/** Waits for the dialog with that message and confirms it. */
	static void confirm(String message) {
		waitFor(() -> message.equals(dialogMessage()));
		// Taps the positive button, then idles the main looper so the click's work runs before the
		// caller goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The test's own setup of the replacement server: the account's gold balance (no payment completes here). */
	static void setGold(JSONObject user, int gold) throws Exception {
		// The running server's State, where accounts and owned props are kept.
		State s = StubServer.started;
		synchronized (s) {
			s.users.get(user.getString("_id")).gold = gold;
		}
	}

	/** The test's own setup: the user's props of these types ran out yesterday. */
	private static void expire(JSONObject user, String... props) throws Exception {
		State s = StubServer.started;
		synchronized (s) {
			for (MallApi.Owned o : s.mall.owned) {
				// Only props of this user and of the named types are dated to yesterday; others
				// keep their expiry.
				if (o.userId.equals(user.getString("_id")) && Arrays.asList(props).contains(o.props)) o.expired = LocalDate.now().minusDays(1);
			}
		}
	}
}

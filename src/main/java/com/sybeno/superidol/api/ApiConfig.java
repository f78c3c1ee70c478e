/*
 * Holds the two server base addresses, the query suffix carrying app key, platform and channel,
 * and a path plus parameter-name array for each API call: activities, idol and fan feeds, user
 * info, rankings, reports and the store. Each *_MODEL string is a path beginning with a slash with
 * no host, and its *_PARAMS array names that call's parameters in a fixed order. The arrays differ
 * in how they page: some take page and count with sort fields, others since_id or max_id cursors.
 */
package com.sybeno.superidol.api;

import com.sybeno.superidol.BaseApplication;

public class ApiConfig
{
	/**
	 * Two base addresses, the second a separate search host; the paths below carry no host of
	 * their own.
	 */
	public static final String SERVER_URL = "http://hw.server.example/api";
	public static final String SEARCH_SERVER_URL="http://search.server.example/api";
	/**
	 * Not final and built once when the class is initialized, so it captures
	 * BaseApplication.app_channel as it is then; a later channel change shows up only if this
	 * field is reassigned. The result has the form app_key=...&os=android&channel=<channel>.
	 */
	public static String URL_POSTFIX = "app_key=" + "YOUR_APP_KEY" + "&" + "os=android"
			+ "&" + "channel=" + BaseApplication.app_channel ;

	/** 活动-热门列表 */
	public static final String ACTIVITY_HOT_MODEL = "/activity/list";
	/**
	 * Eleven names: besides paging and sorting it carries latitude and longitude, plus pid and
	 * a_type.
	 */
	public static final String[] ACTIVITY_HOT_PARAMS = { "idol_ids",
			"access_token", "activity_type", "page", "count", "sort_field", "sort", "latitude","longitude","pid","a_type"};
	/** 活动-热门列表-模糊匹配搜索 */
	public static final String ACTIVITY_SEARCH_MODEL = "/activity/search";
	/**
	 * Search pages by page number and takes no access_token.
	 */
	public static final String[] ACTIVITY_SEARCH_PARAMS = { "keyword", "page",
			"count", "sort_field", "sort" };
	/** 活动-热门列表-单条活动详情信息 */
	public static final String ACTIVITY_DETAIL_MODEL = "/activity/activity_info";
	public static final String[] ACTIVITY_DETAIL_PARAMS = { "activity_id","pid", "access_token" };
	/** 活动-热门列表-个人信息-参加的活动列表 */
	public static final String ACTIVITY_SOMEONE_JOIN_MODEL = "/activity/list_join";
	/**
	 * The join, interest and publish lists of one user share the same seven names, with user_id
	 * selecting whose list.
	 */
	public static final String[] ACTIVITY_SOMEONE_JOIN_PARAMS = {
			"access_token", "page", "count", "sort_field", "sort","pid","user_id" };
	/** 活动-热门列表-个人信息-关注的活动列表 */
	public static final String ACTIVITY_SOMEONE_INTEREST_MODEL = "/activity/list_interested";
	public static final String[] ACTIVITY_SOMEONE_INTEREST_PARAMS = {
			"access_token", "page", "count", "sort_field", "sort" ,"pid","user_id"};
	/** 活动-热门列表-个人信息-创建的活动列表 */
	public static final String ACTIVITY_SOMEONE_PUBLISH_MODEL = "/activity/list_publish";
	public static final String[] ACTIVITY_SOMEONE_PUBLISH_PARAMS = {
			"access_token", "page", "count", "sort_field", "sort" ,"pid","user_id"};
	/** 活动-热门列表-单条活动详情信息-关注和取消关注 */
	public static final String ACTIVITY_INTERESTED_MODEL = "/activity/get_interested";
	/**
	 * Interest and join member lists page by since_id and max_id cursors instead of a page number,
	 * and role is part of the query.
	 */
	public static final String[] ACTIVITY_INTERESTED_PARAMS = {
			"activity_id","role","since_id","max_id", "count","pid" };
	/** 活动-热门列表-单条活动详情信息-参加和取消参加 */
	public static final String ACTIVITY_JOIN_MODEL = "/activity/get_join";
	public static final String[] ACTIVITY_JOIN_PARAMS = { "activity_id","role","since_id","max_id",
			"count","pid"};
	
	/** 答题 */
	public static final String ACTIVITY_ANSWER_MODEL = "/activity/get_question";
	public static final String[] ACTIVITY_ANSWER_PARAMS = { "activity_id", "pid","access_token"};	
	
	/** 答题-结束后的提交 */
	public static final String ACTIVITY_ANSWER_SUBMINT_MODEL = "/activity/join_answer";
	/**
	 * Submitting answers adds user_answer and score to the names used to fetch the questions.
	 */
	public static final String[] ACTIVITY_ANSWER_SUBMIT_PARAMS = { "activity_id", "pid","access_token" ,"user_answer","score"};	
	
	/** 明星-支持 */
	public static final String SUPPORT_IDOL_MODEL = "/idol/get_support";
	/**
	 * Support and vote lists take a feed id, a role and the same cursor trio as the activity
	 * member lists.
	 */
	public static final String[] SUPPORT_IDOL_PARAMS = { "idol_feed_id","role", "since_id",
			"max_id", "count" };
	
	/** 粉丝-喊话 */
	public static final String VOTE_FANS_MODEL = "/fans/get_vote";
	public static final String[] VOTE_FANS_PARAMS = { "fans_feed_id","role", "since_id", "max_id","count" };

	/** 明星-认证-最新动态 */
	public static final String IDOL_FEED_MODEL = "/idol/feed";
	/**
	 * Latest-feed calls page by max_id cursor, while the hot feed below pages by page number with
	 * sort fields.
	 */
	public static final String[] IDOL_FEED_PARAMS = { "idol_ids",
			"access_token", "max_id", "count" };

	/** 明星--认证最新动态-支持 */
	public static final String IDOL_SUPPORT_MODEL = "/idol/support";
	public static final String[] IDOL_SUPPORT_PARAMS = { "idol_feed_id",
			"access_token" };

	/** 明星-认证-热门动态---单条详情信息 */
	public static final String IDOL_DETAIL_MODEL = "/idol/feed_info";
	/**
	 * Detail lookups take only feed_id and no access_token.
	 */
	public static final String[] IDOL_DETAIL_PARAMS = { "feed_id" };

	/** 明星-认证-热门动态---是否有未读 */
	public static final String IDOL_UNREAD_FEED_MODEL = "/idol/unread_count";
	/**
	 * Unread counting uses since_id to count entries newer than a known one.
	 */
	public static final String[] IDOL_UNREAD_FEED_PARAMS = { "idol_ids",
			"access_token", "since_id" };

	/** 粉丝-喊话最新动态 */
	public static final String FANS_FEED_MODEL = "/fans/feed_all";
	public static final String[] FANS_FEED_PARAMS = { "idol_ids",
			"access_token", "max_id", "count" };
	/** 我的喊话 */
	public static final String FANS_MY_FEED_MODEL = "/fans/feed";
	public static final String[] FANS_MY_FEED_PARAMS = { "access_token",
			"since_id", "max_id", "count" };
	/** 粉丝-喊话热门动态 */
	public static final String FANS_HOT_FEED_MODEL = "/fans/feed_hot";
	public static final String[] FANS_HOT_FEED_PARAMS = { "idol_ids",
			"access_token", "page", "count", "sort_field", "sort" };

	/** 粉丝-喊话热门动态-话题 */
	public static final String ACTIVE_FORUM_MODEL = "/fans/feed_topic";
	public static final String[] ACTIVE_FORUM_PARAMS = { "idol_ids",
			"access_token", "pid","count","max_id"};
	
	
	/** 粉丝-喊话最新动态-超级喊话 */
	public static final String FANS_SUPER_MODEL = "/fans/feed_super";
	/**
	 * Super feed takes no paging parameters at all.
	 */
	public static final String[] FANS_SUPER_PARAMS = { "idol_ids",
			"access_token" };

	/** 粉丝-喊话动态-超级喊话--支持 */
	public static final String FANS_VOTE_MODEL = "/fans/vote";
	public static final String[] FANS_VOTE_PARAMS = { "fans_feed_id",
			"access_token" };

	/** 粉丝-喊话动态-单条详情信息 */
	public static final String FANS_DETAIL_MODEL = "/fans/feed_info";
	public static final String[] FANS_DETAIL_PARAMS = { "feed_id" };
	/** 删除 */
	public static final String DELETE_FEED_MODEL = "/other/delete";
	/**
	 * Delete, report and share statistics each take feed_id plus feed_type, so one path serves
	 * several feed kinds.
	 */
	public static final String[] DELETE_FEED_PARAMS = { "feed_id","feed_type" ,"access_token" };

	/** 举报 */
	public static final String FANS_REPORT_MODEL = "/other/report";
	public static final String[] FANS_REPORT_PARAMS = { "feed_id", "feed_type",
			"access_token" };

	/** 分享的统计 */
	public static final String SHARE_STATISTICS_MODEL = "/other/forward";
	public static final String[] SHARE_STATISTICS_PARAMS = { "feed_id",
			"feed_type", "access_token" };

	/** 明星-认证-最新动态--用户信息 */
	public static final String LOAD_USERINFO_MODEL = "/user/info";
	public static final String[] LOAD_USERINFO_PARAMS = { "user_id",
			"access_token" };
	/** 明星-认证-最新动态--用户个人信息列表 */
	public static final String IDOL_USER_MODEL = "/idol/feed_user";
	/**
	 * Per-user feed lists are keyed by idol_id or fans_id and page by max_id.
	 */
	public static final String[] IDOL_USER_PARAMS = { "idol_id", "max_id",
			"count" };
	/** 明星-喊话-最新动态--用户个人信息列表 */
	public static final String FANS_USER_MODEL = "/fans/feed_user";
	public static final String[] FANS_USER_PARAMS = { "fans_id", "max_id",
			"count" };

	/** 粉丝总排名 */
	public static final String FANS_RANKING_TOTAL_MODEL = "/top/total_top";
	/**
	 * An empty array: the total ranking sends no parameters.
	 */
	public static final String[] FANS_RANKING_TOTAL_PARAMS = {  };
	/** 粉丝排名 */
	public static final String FANS_RANKING_FANS_MODEL = "/top/fans_top";
	public static final String[] FANS_RANKING_FANS_PARAMS = {  "page","count","access_token"};
	
	
	/** 粉丝总排名-列表 */
	public static final String FANS_RANKING_TOTAL_LIST_MODEL = "/top/tatol_top_list";
	public static final String[] FANS_RANKING_TOTOAL_LIST_PARAMS = { "user_id","page", "count" };	
	
	/** 我的粉排行-列表 */
	public static final String FANS_RANKING_FANS_LIST_MODEL = "/top/fans_top_list";
	public static final String[] FANS_RANKING_FANS_LIST_PARAMS = { "access_token","idol_id", "page", "count" };
	/** 粉丝-搜索 */
	public static final String FANS_SEARCH_MODEL = "/user/search_byname";
	/**
	 * Name search pages by max_id cursor with a count limit.
	 */
	public static final String[] FANS_SEARCH_PARAMS = { "name_filter", "count", "max_id" };

	/** 商店-货币 */
	public static final String STORE_CURRENCY_MODEL = "/mall/get_currency";
	/**
	 * Every store call starts with access_token; install and uninstall name the item by
	 * product_id, and delete lists only the token.
	 */
	public static final String[] STORE_CURRENCY_PARAMS = {"access_token"};
	/** 商店-支付 */
	public static final String STORE_PAY_MODEL = "/mall/pay";
	public static final String[] STORE_PAY_PARAMS = { "access_token", "currency_id" };
	/** 商店-我的仓库 */
	public static final String STORE_MY_REPOSITORY_MODEL = "/mall/my";
	public static final String[] STORE_MY_REPOSITORY_PARAMS = { "access_token", "page", "count","sort_field","sort" };
	/** 商店-我的仓库-安装 */
	public static final String STORE_INSTALL_MODEL = "/mall/install";
	public static final String[] STORE_INSTALL_PARAMS = { "access_token", "product_id"};
	/** 商店-我的仓库-卸载 */
	public static final String STORE_UNINSTALL_MODEL = "/mall/uninstall";
	public static final String[] STORE_UNINSTALL_PARAMS = { "access_token", "product_id" };
	/** 商店-我的仓库-删除 */
	public static final String STORE_DELETE_MODEL = "/mall/delete";
	public static final String[] STORE_DELETE_PARAMS = { "access_token" };
	

	
}

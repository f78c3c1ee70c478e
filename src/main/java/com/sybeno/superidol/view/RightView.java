/*
 * Builds a ranking panel with two switchable pull-to-refresh lists: the idols the user follows,
 * and a paged list of all idols. The constructor inflates the layout, wires the tab buttons and
 * refresh listeners, then calls loadData, which sends one attention request and one page-1
 * all-idols request through HttpAsyncTask. Each OnUICallback.onGetResult changes the public lists
 * mAttentionIdols or mAllIdols in place and notifies the adapter that holds that same list. A
 * page-1 all-idols result chains a recommended/news request whose entries are placed above a
 * synthetic header row. The fields page and isFirstLoad are shared by the listeners and callbacks
 * and decide between replacing and appending.
 */
package com.sybeno.superidol.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.BaseApplication;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.SearchIdolActivity;
import com.sybeno.superidol.activity.module.IdolAllRankingAdapter;
import com.sybeno.superidol.activity.module.IdolAllRankingNewAdapter;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.metadata.Idol;
import com.sybeno.superidol.request.AttentionListRequest;
import com.sybeno.superidol.request.IdolAllListRequest;
import com.sybeno.superidol.request.IdolRecommendNewsListRequest;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;
import com.sybeno.superidol.widget.SlidingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RightView {
	private Activity mContext;
	private BaseApplication application;

	private View rightView;
	private PullToRefreshListView mListAllIdols, mListAttentionIdols;
	private IdolAllRankingAdapter mAttentionAdapter;
	private IdolAllRankingNewAdapter mAllAdapter;
	private TextView tvSearch;

	public ArrayList<FriendBean> mAttentionIdols = new ArrayList<FriendBean>(); //关注的偶像
	public ArrayList<FriendBean> mAllIdols = new ArrayList<FriendBean>(); //所有的偶像
	/**
	 * Holds only the latest recommended/news response, which is copied to the front of mAllIdols.
	 */
	public ArrayList<FriendBean> mAllRecomNesIdols = new ArrayList<FriendBean>();

	private FrameLayout frameLayout;
	private ImageView imgNewSign;
	private View layoutAll, layoutAttention;
	private Button btnAll;
	private Button btnAttentionMe;

	// for request
	private AttentionListRequest attentionRequest;
	/**
	 * Next all-idols page to request: reset to 1 by loadData and by a pull-down, and advanced only
	 * after a non-empty page.
	 */
	private int page;
	/**
	 * True for the automatic first load and for refreshFromSearch, false once the user pulls
	 * either list; the result callbacks pass its negation to onRefreshComplete.
	 */
	private boolean isFirstLoad;
	private IdolAllListRequest allRequest;
	private IdolRecommendNewsListRequest idolRecommendNewsListRequest;

	// for sliding
	private SlidingView slidingView;

	/**
	 * The Activity's Application must be a BaseApplication or the cast throws, and network loading
	 * starts as soon as this returns.
	 */
	public RightView(Activity context) {
		this.mContext = context;
		application = (BaseApplication) mContext.getApplication();
		initRightView();
	}

	public void initRightView() {
		initView();
	}

	public void initView() {
		// Inflated without a parent; the caller attaches it through getView.
		rightView = LayoutInflater.from(mContext).inflate(R.layout.idol_ranking, null);
		frameLayout = (FrameLayout) rightView.findViewById(R.id.frameRank);

		imgNewSign = (ImageView) rightView.findViewById(R.id.imgNewSign);

		layoutAttention = rightView.findViewById(R.id.layoutAttention);
		layoutAll = rightView.findViewById(R.id.layoutAll);

		// Fresh lists are created before the adapters receive them, and this class never reassigns
		// them afterwards, only clears and refills them, so the adapters keep seeing the current
		// contents.
		mAttentionIdols = new ArrayList<FriendBean>();
		mAllIdols = new ArrayList<FriendBean>();

		tvSearch = (TextView) rightView.findViewById(R.id.tvSearch);
		tvSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchIdolActivity.class);
				// Started with request code 100, so the hosting Activity receives the search
				// outcome in its own onActivityResult.
				mContext.startActivityForResult(intent, 100);
			}
		});

		mListAttentionIdols = (PullToRefreshListView) rightView.findViewById(R.id.listAttenionIdols);
		mAttentionAdapter = new IdolAllRankingAdapter(mAttentionIdols, mContext, 1);
		mListAttentionIdols.getRefreshableView().setAdapter(mAttentionAdapter);
		mListAttentionIdols.setMode(1);

		mListAllIdols = (PullToRefreshListView) rightView.findViewById(R.id.listAllIdols);
		mAllAdapter = new IdolAllRankingNewAdapter(mAllIdols, mContext, 0);
		mListAllIdols.getRefreshableView().setAdapter(mAllAdapter);

		btnAttentionMe = (Button) rightView.findViewById(R.id.btnAttentionMe);
		btnAll = (Button) rightView.findViewById(R.id.btnAttentionAll);

		btnAttentionMe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected tab gets its normal drawable and the other button its pressed
				// drawable.
				layoutAttention.setVisibility(View.VISIBLE);
				layoutAll.setVisibility(View.INVISIBLE);
				btnAttentionMe.setBackgroundResource(R.drawable.attention_me_normal);
				btnAll.setBackgroundResource(R.drawable.attention_all_pressed);
			}
		});
		btnAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutAttention.setVisibility(View.INVISIBLE);
				layoutAll.setVisibility(View.VISIBLE);
				btnAttentionMe.setBackgroundResource(R.drawable.attention_me_pressed);
				btnAll.setBackgroundResource(R.drawable.attention_all_normal);
			}
		});

		mListAttentionIdols.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				isFirstLoad = false;
				String sinceId = "";
				String maxId = "";
				if (mAttentionIdols.size() != 0) {
					sinceId = mAttentionIdols.get(0).id;
					maxId = mAttentionIdols.get(mAttentionIdols.size() - 1).id;
				}
				// A pull from the top reloads with empty ids so the callback replaces the list. A
				// pull from the bottom sends the last item's id as maxId so the callback appends;
				// for ids [a..k] it sends maxId k. Without an access token both directions send a
				// non-forced full reload, so nothing is appended.
				if (mListAttentionIdols.hasPullFromTop()) { // 下拉
					if (Constant.currentUser != null && !StringUtils.isEmpty(Constant.currentUser.accessToken)) {
						netGetMyAttentionList(true, "idol", "", "");
					} else {
						netGetMyAttentionList(false, "idol", "", "");
					}
				} else {// 上拉
					if (Constant.currentUser != null && !StringUtils.isEmpty(Constant.currentUser.accessToken)) {
						netGetMyAttentionList(true, "idol", "", maxId);
					} else {
						netGetMyAttentionList(false, "idol", "", "");
					}
				}
			}

		});
		mListAllIdols.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				isFirstLoad = false;
				// A pull-down resets page to 1 so the callback replaces the list; pulling up keeps
				// the next unseen page number. Both force the request.
				if (mListAllIdols.hasPullFromTop()) { // 下拉
					page = 1;
					netGetAllIdols(true);
				} else {// 刷新更多
					netGetAllIdols(true);
				}
			}
		});

		isFirstLoad = true;
		loadData();
	}

	/**
	 * Empties both lists and repeats the initial load, again counted as a first load.
	 */
	public void refreshFromSearch() {
		isFirstLoad = true;
		mAttentionIdols.clear();
		mAllIdols.clear();
		loadData();
	}

	/**
	 * Reuses the tab click handler so visibility and button drawables stay consistent; it does
	 * nothing if the button was not found.
	 */
	public void switchAllPage() {
		if (btnAll != null) {
			btnAll.performClick();
		}
	}

	/**
	 * Both requests are non-forced, and page is reset so the all-idols result replaces the list.
	 */
	public void loadData() {
		mListAttentionIdols.showHeadView();
		netGetMyAttentionList(false, "idol", "", "");

		mListAllIdols.showHeadView();
		page = 1;
		netGetAllIdols(false);
	}

	/**
	 * The callback reads the field page when the result arrives, to choose between replacing and
	 * appending.
	 */
	private void netGetAllIdols(boolean isForceUpdate) {
		allRequest = new IdolAllListRequest(mContext, page);
		allRequest.isForceUpdate = isForceUpdate;
		HttpAsyncTask asyncTask = new HttpAsyncTask(mContext, new BaseActivity.OnUICallback() {

			@Override
			public void onProgress(int progress, String msg) {
				// Ends the spinner and shows the message as a toast through the static
				// BaseActivity._activity.
				mListAllIdols.onRefreshComplete();
				BaseActivity._activity.showToast(msg);
			}

			@Override
			public void onGetResult(BaseRequest result) {

				if (isFirstLoad) {
					mListAllIdols.onRefreshComplete(false);
				} else {
					mListAllIdols.onRefreshComplete(true);
				}
				IdolAllListRequest request = (IdolAllListRequest) result;
				if (request.mFriends != null) {
					// Page-1 path: clear the list, and stop if it is empty (page stays 1).
					// Otherwise advance page, add the items, insert a header bean with idolType 1
					// at index 0, then fetch recommended entries. For 20 friends the list holds 21
					// rows and page becomes 2.
					if (page == 1) {
						mAllIdols.clear();
						if (request.mFriends.size() == 0) {
							BaseActivity._activity.showToast("暂无偶像相关信息");
							mAllAdapter.notifyDataSetChanged();
							return;
						}
						page++;
						mAllIdols.addAll(request.mFriends);

						// header entry for the "all" section
						FriendBean friend = new FriendBean();
						Idol idol = new Idol();
						idol.idolType = 1;
						idol.idolTypeTitle = "所有";
						friend.idol = idol;
						mAllIdols.add(0, friend);

						netGetRecomNewsIdols(true);
					} else {
						// An empty later page leaves page unchanged, so the next pull asks for the
						// same number again.
						if (request.mFriends.size() == 0) {
							BaseActivity._activity.showToast("没有更多偶像了");
							return;
						}
						page++;
						mAllIdols.addAll(request.mFriends);
					}
					// The list is filtered through the application before the adapter is notified.
					application.removeNotshowIdols(mAllIdols);
					mAllAdapter.notifyDataSetChanged();
				}
			}
		});
		asyncTask.execute(allRequest);
	}

	/**
	 * Called only after a non-empty page-1 result, so its entries land on a freshly rebuilt list.
	 */
	private void netGetRecomNewsIdols(boolean isForceUpdate) {
		idolRecommendNewsListRequest = new IdolRecommendNewsListRequest(mContext);
		idolRecommendNewsListRequest.isForceUpdate = isForceUpdate;
		HttpAsyncTask asyncTask = new HttpAsyncTask(mContext, new BaseActivity.OnUICallback() {

			@Override
			public void onProgress(int progress, String msg) {
				// Passes the same count the result path uses when no recommended entries come
				// back.
				mAllAdapter.addSign(1);
			}

			@Override
			public void onGetResult(BaseRequest result) {
				// Recommended entries go in at index 0, ahead of the header row. With 3 entries,
				// rows 0 to 2 are recommended, row 3 is the header, and addSign receives 4.
				mAllRecomNesIdols.clear();
				IdolRecommendNewsListRequest request = (IdolRecommendNewsListRequest) result;

				if (!AndroidUtils.isEmpty(request.mAllRecomNewsFriends)) {
					mAllRecomNesIdols.addAll(request.mAllRecomNewsFriends);
				}
				mAllIdols.addAll(0, mAllRecomNesIdols);
				mAllAdapter.addSign(mAllRecomNesIdols.size() + 1);
				mAllAdapter.notifyDataSetChanged();

				// The new-sign image reflects only whether the news list is non-empty.
				if (!AndroidUtils.isEmpty(request.mNewsFriends)) {
					imgNewSign.setVisibility(View.VISIBLE);
				} else {
					imgNewSign.setVisibility(View.GONE);
				}
			}
		});
		asyncTask.execute(idolRecommendNewsListRequest);
	}

	/**
	 * The ids are captured as final so the callback can tell a full reload from an append.
	 */
	public void netGetMyAttentionList(boolean isForceUpdate, final String role, final String sinceId, final String maxId) {
		attentionRequest = new AttentionListRequest(mContext, role, sinceId, maxId);
		attentionRequest.isForceUpdate = isForceUpdate;
		HttpAsyncTask asyncTask = new HttpAsyncTask(mContext, new BaseActivity.OnUICallback() {

			@Override
			public void onProgress(int progress, String msg) {
				mListAttentionIdols.onRefreshComplete();
			}

			@Override
			public void onGetResult(BaseRequest result) {
				if (isFirstLoad) {
					mListAttentionIdols.onRefreshComplete(false);
				} else {
					mListAttentionIdols.onRefreshComplete(true);
				}

				AttentionListRequest request = (AttentionListRequest) result;
				if (request.mFriends != null) {
					// Both ids empty means the list is replaced, and maxId alone means an append.
					// With sinceId alone the contents stay as they were, but they are still
					// filtered, sorted and de-duplicated.
					if (StringUtils.isEmpty(sinceId) && StringUtils.isEmpty(maxId)) {
						if (request.mFriends.size() == 0) {
							BaseActivity._activity.showToast("您还没有关注的偶像,赶紧去关注哦！");
						}
						mAttentionIdols.clear();
						mAttentionIdols.addAll(request.mFriends);
					} else if (!StringUtils.isEmpty(maxId)) {
						if (request.mFriends.size() == 0) {
							BaseActivity._activity.showToast("没有更多关注的偶像");
						}
						mAttentionIdols.addAll(request.mFriends);
					}
					application.removeNotshowIdols(mAttentionIdols);
					// Sort by descending activeCount, then drop repeats while keeping the first
					// occurrence, which matters when appended pages overlap.
					Collections.sort(mAttentionIdols, new ActiveCountComparator());
					removeDuplicateWithOrder(mAttentionIdols);
					mAttentionAdapter.notifyDataSetChanged();
				}
			}
		});
		asyncTask.execute(attentionRequest);
	}

	public View getView() {
		return rightView;
	}

	public void setSlidingView(SlidingView slidingView) {
		this.slidingView = slidingView;
	}

	/**
	 * Toggles membership by equals: an entry already present is removed, otherwise it is inserted
	 * at the front. The list is then re-sorted, so the final position comes from the sort. A null
	 * friend is ignored, and no filtering or de-duplication happens here.
	 */
	public void synchronousMyAttention(FriendBean friend) {// 同步关注的偶像列表
		if (friend != null) {
			if (mAttentionIdols.contains(friend)) {
				mAttentionIdols.remove(friend);
			} else {
				mAttentionIdols.add(0, friend);
			}
			Collections.sort(mAttentionIdols, new ActiveCountComparator());
			mAttentionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Uses a HashSet, so duplicates follow FriendBean's equals and hashCode. The list is rebuilt
	 * in place so adapters holding it see the result; for example, [A,B,A,C] becomes [A,B,C].
	 */
	public void removeDuplicateWithOrder(ArrayList<FriendBean> objs) {
		if (objs == null || objs.size() == 0)
			return;

		Set<FriendBean> set = new HashSet<FriendBean>();
		ArrayList<FriendBean> newList = new ArrayList<FriendBean>();
		for (Iterator<FriendBean> iter = objs.iterator(); iter.hasNext();) {
			FriendBean element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		objs.clear();
		objs.addAll(newList);
	}

	/**
	 * Returns o2 minus o1, narrowed to int, so a larger activeCount comes first: 10 against 4
	 * gives -6, putting o1 first. Every entry needs a non-null idol and a non-null activeCount for
	 * the unboxing to work.
	 */
	private class ActiveCountComparator implements Comparator<FriendBean> { // 按照活跃状态降序排列
		@Override
		public int compare(FriendBean o1, FriendBean o2) {
			Long activeCount1 = o1.idol.activeCount;
			Long activeCount2 = o2.idol.activeCount;
			return (int) (activeCount2 - activeCount1);
		}
	}

	/**
	 * Same scheme as the active-count ordering, applied to hotCount.
	 */
	private class HotCountComparator implements Comparator<FriendBean> { // 按照热度降序排列

		@Override
		public int compare(FriendBean o1, FriendBean o2) {
			Long hotCount1 = o1.idol.hotCount;
			Long hotCount2 = o2.idol.hotCount;
			return (int) (hotCount2 - hotCount1);
		}
	}
}

/*
 * Profile page for one idol, with a header holding the avatar, the name, attention and liveness
 * counts, and a bio that can be expanded. Below it is a pull-to-refresh list of the idol's feed
 * items, read from a local database cursor. Network results are never shown directly: they are
 * written to mApplication.mDb, and adapter.refresh re-reads the cursor. When the intent carries no
 * userId, the page shows the current user's own profile (mineUser), and the back and add buttons
 * switch to navigation and settings. Three HttpTasks (info, refresh, load more) are each skipped
 * while already running and are cancelled in onDestroy, where the cursor is also closed.
 */
package com.sybeno.superidol.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.BaseApplication;
import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.IdolTrendsAdapter;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.Idol;
import com.sybeno.superidol.metadata.IdolTrends;
import com.sybeno.superidol.request.IdolAddOrCancelAttentionRequest;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdolDetailActivity extends BaseActivity {
    private ImageView back, add;
    private ImageView idolImg;
    private TextView idolName, attentions, liveness, idolInfo, infoMore;
    private PullToRefreshListView listView;
    private TaskRequest<Idol> request;
    private HttpTask loadIdolInfoTask = null;
    private String idolId = "";
    private IdolAddOrCancelAttentionRequest addOrCancelAttention;
    private IdolTrendsAdapter adapter;
    private TaskRequest<IdolTrends> mainRequest;
    private HttpTask refreshTask;
    private Idol idol;
    private HttpTask loadMoreTask;
    private boolean mineUser = false;
    private BaseApplication mApplication;

    /**
     * If idolId is the logged-in user's own id, no page is opened; instead MainActivity switches
     * to the TABS[6] tab. With cancelCurrent set, fromAct is cast to Activity and finished, so
     * callers passing true must pass an Activity. idolId must be non-null because equals is called
     * on it.
     */
    public static final void actionShow(Context fromAct, String idolId, boolean cancelCurrent) {
        if (Constant.currentUser != null && idolId.equals(Constant.currentUser.id)) {
            MainActivity.tabHost.setCurrentTabByTag(MainActivity.TABS[6]);
            if (cancelCurrent) {
                ((Activity) fromAct).finish();
            }
        } else {
            Intent intent = new Intent(fromAct, IdolDetailActivity.class);
            intent.putExtra("userId", idolId);
            fromAct.startActivity(intent);
        }
    }
    
    /**
     * Always opens a new detail page, even for the user's own id, unlike the three-argument
     * overload.
     */
    public static final void actionShow(Context fromAct, String idolId) {
        Intent intent = new Intent(fromAct, IdolDetailActivity.class);
        intent.putExtra("userId", idolId);
        fromAct.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idol_detail);
        mApplication = (BaseApplication) getApplication();
        findView();
        // Both requests are built once per activity, and their parameter maps are reused and
        // overwritten on each call. refresh and loadMore write into the same mainRequest map.
        request = new TaskRequest<Idol>(new ApiInfo("http://service.example/api", "/user/info",
                ApiConfig.LOAD_USERINFO_PARAMS, 1), Idol.class,
                TaskResult.TYPE_SINGLE);
        mainRequest = new TaskRequest<IdolTrends>(new ApiInfo("http://service.example/api", "/idol/feed_user",
                ApiConfig.IDOL_USER_PARAMS, 1), IdolTrends.class,
                TaskResult.TYPE_COLLECTION);

        // A missing extra means the page shows the current user's own profile.
        idolId = getIntent().getStringExtra("userId");
        if (idolId == null) {
            if (Constant.currentUser == null) {
                // Without a logged-in user, the method opens the login/register screen and returns
                // early, leaving adapter null and no listeners set. The adapter null check in
                // onDestroy covers this path.
                Intent intent = new Intent(this, LgRegesterActivity.class);
                startActivity(intent);
                return;
            }
            idolId = Constant.currentUser.id;
            mineUser = true;
            back.setImageResource(R.drawable.navigation);
            add.setImageResource(R.drawable.personal_setting);
        } else if (IOUtils.isAttention(getApplicationContext(), idolId)) {
            add.setImageResource(R.drawable.btn_cancel);
        }
        // The adapter owns this cursor, which is closed in onDestroy through adapter.getCursor().
        Cursor cursor = mApplication.mDb.fetchAllTweets(idolId);
        adapter = new IdolTrendsAdapter(this, cursor, false);

        // The header is inflated before loadInfo and setListener run, so idolInfo and infoMore
        // exist both when the result arrives and when the click listener is attached.
        View header = LayoutInflater.from(this).inflate(R.layout.idol_detail_header, null);
        idolInfo = (TextView) header.findViewById(R.id.idol_info);
        infoMore = (TextView) header.findViewById(R.id.info_more);
        loadInfo(idolId);
        // The header is added before setAdapter, which older ListView versions require; passing
        // false makes the header row non-selectable.
        listView.getRefreshableView().addHeaderView(header, null, false);
        listView.getRefreshableView().setAdapter(adapter);

        // The network is hit automatically only when nothing is cached for this idol; otherwise
        // cached rows stay until the user pulls.
        if (cursor.getCount() < 1) {
            refresh();
        }

        setListener();
    }

    private void loadInfo(String idId) {
        // A call made while the previous load is still running is dropped, not queued.
        if (loadIdolInfoTask != null && AsyncTask.Status.RUNNING == loadIdolInfoTask.getStatus()) {
            return;
        }

        Map<String, Object> params = request.getApiInfo().getParams();
        if (params == null) {
            params = new HashMap<String, Object>();
            request.getApiInfo().setParams(params);
        }
        params.put(ApiConfig.LOAD_USERINFO_PARAMS[0], idId);
        // Anonymous viewers send an empty access token.
        params.put(ApiConfig.LOAD_USERINFO_PARAMS[1],
                Constant.currentUser != null ? Constant.currentUser.accessToken : "");
        loadIdolInfoTask = new HttpTask(this, new BaseTask.TaskListener() {

            @Override
            public void onPostResult(TaskResult result) {
                // This listener treats status 1 as success. On any other status, or on error, idol
                // stays null, which disables the add and avatar click handlers.
                if (1 == result.status) {
                    idol = (Idol) result.singleData;
                    setIdolInfo(idol);

                }
            }

            @Override
            public void onError(int errorCode, String msg) {

            }
        });
        loadIdolInfoTask.execute(request);

    }

    private void setListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pulling from the top reloads the first page. Pulling from the bottom pages
                // backwards, using the smallest stored tweet id for this idol as the cursor.
                if (listView.hasPullFromTop()) {
                    refresh();
                } else {
                    String maxId = mApplication.mDb.fetchMinTweetId(idolId);
                    loadMore(maxId);
                }
            }

        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mineUser) {
                	MainActivity.slidingView.showLeftOrMain();
                } else {
                    finish();
                }
            }
        });
        infoMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting 100 lines effectively lifts the clamp on the bio, and the "more" link is
                // hidden because it is no longer needed.
                idolInfo.setMaxLines(100);
                infoMore.setVisibility(View.GONE);
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mineUser) {
                    if(idol != null) {
                         // On the own profile, the settings icon opens tab 7 of the left view, but
                         // only after the info has loaded.
                         application.getLeftView().showCurrentTab(7);
                    }
                } else {
                    // Without a login, attention is kept only locally through IOUtils, and the
                    // icon toggles immediately with no network call.
                    if (Constant.currentUser == null) {
                        if (idol != null) {
                            if (IOUtils.isAttention(getApplicationContext(), idolId)) {
                                IOUtils.cancelAttention(_activity, idol);
                                add.setImageResource(R.drawable.btn_add);
                            } else {
                                IOUtils.addAttention(_activity, idol);
                                add.setImageResource(R.drawable.btn_cancel);
                            }
                        }
                    } else {
                        if (idol != null) {
                            // Following oneself is blocked by comparing names rather than ids.
                            if (idol.name.equals(Constant.currentUser.name)) {
                                BaseActivity._activity.showToast("亲,不能关注自己哦!");
                            } else {
                                _activity.showProgress("加载中...");
                                netAddOrCancelAttention();

                            }
                        }
                    }
                }
            }
        });
        idolImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (idol != null) {
                    GalleryUrlActivity.actionShow(_activity, idol.headUrl,0);
                }
            }
        });
    }

    /**
     * The toggle direction comes from idol.isFollowing, so idol must be non-null, which the click
     * handler checks. On success, the local flag and icon are flipped without reading the
     * response. onProgress dismisses the dialog and shows the supplied message.
     */
    protected void netAddOrCancelAttention() {
        addOrCancelAttention = new IdolAddOrCancelAttentionRequest(this, idol.id, !idol.isFollowing);
        new HttpAsyncTask(this, new BaseActivity.OnUICallback() {

            @Override
            public void onProgress(int code, String msg) {
                BaseActivity._activity.dismisProgress();
                BaseActivity._activity.showToast(msg);
            }

            @Override
            public void onGetResult(BaseRequest request) {
                BaseActivity._activity.dismisProgress();
                IdolAddOrCancelAttentionRequest attentionRequest = (IdolAddOrCancelAttentionRequest) request;
                if (idol.isFollowing) {
                    BaseActivity._activity.showToast(R.string.cancel_attention);
                    add.setImageResource(R.drawable.btn_add);
                    idol.isFollowing = false;
                } else {
                    BaseActivity._activity.showToast(R.string.add_attention);
                    add.setImageResource(R.drawable.btn_cancel);
                    idol.isFollowing = true;
                }
            }
        }).execute(addOrCancelAttention);
    }

    /**
     * Unlike netAddOrCancelAttention, the direction comes from the argument and the target is
     * idolId. The only visible effect is a toast; neither the icon nor idol.isFollowing is
     * updated.
     */
    public void netAttention(final boolean isAddFollowing) {
        BaseActivity._activity.showProgress("提交中...");
        IdolAddOrCancelAttentionRequest addOrCancelAttention = new IdolAddOrCancelAttentionRequest(
                this, idolId, isAddFollowing);
        new HttpAsyncTask(this, new BaseActivity.OnUICallback() {
            @Override
            public void onProgress(int code, String msg) {
                BaseActivity._activity.dismisProgress();
                BaseActivity._activity.showToast(msg);
            }

            @Override
            public void onGetResult(BaseRequest request) {
                BaseActivity._activity.dismisProgress();
                if (isAddFollowing) {
                    BaseActivity._activity.showToast(R.string.add_attention);
                } else {
                    BaseActivity._activity.showToast(R.string.cancel_attention);
                }
            }
        }).execute(addOrCancelAttention);
    }

    private void findView() {
        back = (ImageView) findViewById(R.id.btn_back);
        add = (ImageView) findViewById(R.id.btn_add);
        idolImg = (ImageView) findViewById(R.id.idol_img);
        idolName = (TextView) findViewById(R.id.idol_name);
        attentions = (TextView) findViewById(R.id.attention);
        liveness = (TextView) findViewById(R.id.liveness);
        listView = (PullToRefreshListView) findViewById(R.id.idol_news);

    }

    private void setIdolInfo(Idol idolDetailInfo) {
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.default_head);
        // The default head image shows while the avatar URL loads, with no fade-in.
        mImageWorker.loadImage(idolDetailInfo.getHeadUrl(), idolImg);

        idolName.setText(idolDetailInfo.nickName);
        String attentionStr = getString(R.string.attention,
                ConvertUtils.num2String(idolDetailInfo.hotCount));
        SpannableString ss = new SpannableString(attentionStr);
        // The colour span runs from index 4 to the end, so the first four characters keep the
        // default colour. A formatted string shorter than 4 characters would make setSpan throw.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), 4,
                attentionStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        attentions.setText(ss);
        String liveStr = getString(R.string.liveness,
                ConvertUtils.num2String(idolDetailInfo.activeCount));
        ss = new SpannableString(liveStr);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), 4,
                liveStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        liveness.setText(ss);
        idolInfo.setText(idolDetailInfo.info);
        // Posting defers the check until after layout, because getLineCount returns 0 before the
        // text has been laid out. With a bio of 5 wrapped lines, for example, the "more" link
        // appears.
        idolInfo.post(new Runnable() {
            @Override
            public void run() {
                if (idolInfo.getLineCount() > 3) {
                    infoMore.setVisibility(View.VISIBLE);
                }
            }
        });
        // For an anonymous viewer, the icon is left as set in onCreate or by the local attention
        // toggle.
        if (mineUser) {
            add.setImageResource(R.drawable.personal_setting);
        } else {
            if (Constant.currentUser != null) {
                if (idolDetailInfo.isFollowing) {
                    add.setImageResource(R.drawable.btn_cancel);
                } else {
                    add.setImageResource(R.drawable.btn_add);
                }
            }
        }
    }

    @Override
    protected void bindMediaService() {
        super.bindMediaService();
        Intent i = new Intent(this, MediaService.class);
        // This binds the base class's conn field, not a page-specific connection.
        getApplicationContext().bindService(i, conn, this.BIND_AUTO_CREATE);
    }

    @Override
    protected void unbindMediaService() {
        super.unbindMediaService();
        getApplicationContext().unbindService(conn);
    }

    /**
     * A refresh asks for the newest 20 items by sending an empty cursor.
     */
    private void refresh() {
        if (refreshTask != null && AsyncTask.Status.RUNNING == refreshTask.getStatus()) {
            return;
        }
        Map<String, Object> params = mainRequest.getApiInfo().getParams();
        if (params == null) {
            params = new HashMap<String, Object>();
            mainRequest.getApiInfo().setParams(params);
        }
        params.put(ApiConfig.IDOL_USER_PARAMS[0], idolId);
        params.put(ApiConfig.IDOL_USER_PARAMS[1], "");
        params.put(ApiConfig.IDOL_USER_PARAMS[2], 20);

        refreshTask = new HttpTask(this, refreshListener);
        refreshTask.execute(mainRequest);
    }

    private BaseTask.TaskListener refreshListener = new BaseTask.TaskListener() {

        @Override
        public void onPostResult(TaskResult result) {
            listView.onRefreshComplete(true);
            if (1 == result.status) {
                // The idol's cached rows are deleted before the fresh page is inserted, so items
                // no longer returned by the server disappear from the list.
                mApplication.mDb.deleteTweetByIdol(idolId);
                mApplication.mDb.putTweets((List<IdolTrends>) result.collectionData, true);
                adapter.refresh();
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            listView.onRefreshComplete();
        }
    };

    /**
     * This shares mainRequest's parameter map with refresh and overwrites the cursor with maxId,
     * again 20 items per page.
     */
    private void loadMore(String maxId) {
        if (loadMoreTask != null && AsyncTask.Status.RUNNING == loadMoreTask.getStatus()) {
            return;
        }
        Map<String, Object> params = mainRequest.getApiInfo().getParams();
        if (params == null) {
            params = new HashMap<String, Object>();
            mainRequest.getApiInfo().setParams(params);
        }
        params.put(ApiConfig.IDOL_USER_PARAMS[0], idolId);
        params.put(ApiConfig.IDOL_USER_PARAMS[1], maxId);
        params.put(ApiConfig.IDOL_USER_PARAMS[2], 20);
        loadMoreTask = new HttpTask(this, loadListener);
        loadMoreTask.execute(mainRequest);

    }

    private BaseTask.TaskListener loadListener = new BaseTask.TaskListener() {

        @Override
        public void onPostResult(TaskResult result) {
            listView.onRefreshComplete();
            if (1 == result.status) {
                // New rows are appended to the cache without deleting existing ones.
                mApplication.mDb.putTweets((List<IdolTrends>) result.collectionData, true);
                adapter.refresh();
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            listView.onRefreshComplete();
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // On the own profile, back toggles the sliding menu and consumes the key; elsewhere
            // the default handling closes the page.
            if(mineUser) {
                MainActivity.slidingView.showLeftOrMain();
                handle = true;
            }
            break;
        default:
            break;
        }
        if (!handle) {
            return super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    protected void onPause() {
        // The Umeng analytics pause and resume calls are paired so that time spent on this page is
        // tracked.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Running tasks are cancelled so their listeners do not update views or the adapter after
        // destruction.
        if (refreshTask != null && AsyncTask.Status.RUNNING == refreshTask.getStatus()) {
            refreshTask.cancel(true);
        }
        if (loadIdolInfoTask != null && AsyncTask.Status.RUNNING == loadIdolInfoTask.getStatus()) {
            loadIdolInfoTask.cancel(true);
        }
        if (loadMoreTask != null && AsyncTask.Status.RUNNING == loadMoreTask.getStatus()) {
            loadMoreTask.cancel(true);
        }
        // This closes the cursor opened in onCreate; the adapter is null if onCreate returned
        // early for login.
        if (adapter != null && adapter.getCursor() != null) {
            adapter.getCursor().close();
        }
        super.onDestroy();
    }

}

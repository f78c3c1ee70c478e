/*
 * Shows a feed of square posts in a list, merging an in-memory list of posts, shown first, with
 * rows from a database cursor that follow them. Both sources are turned into a SquareTrend and
 * drawn by one private bindView, which also stores on each clickable view the data its click
 * handler needs. Clicks go through onClick, which opens comments or a profile, shows tag
 * explanations, or starts a vote. The per-item menu leads to share, report or delete. Vote, report
 * and delete each run as a background request, and a repeat request is ignored while the previous
 * one of the same kind is still running.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.widget.CursorAdapter;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybeno.superidol.BaseApplication;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.CommentActivity;
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.activity.LgLoginActivity;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.activity.ShareEditActivity;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.db.SquareTable;
import com.sybeno.superidol.metadata.MediaUnit;
import com.sybeno.superidol.metadata.SquareTrend;
import com.sybeno.superidol.metadata.TrendContent;
import com.sybeno.superidol.share.WechatEntity;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.HttpUtils;
import com.sybeno.superidol.widget.IdolCommentsView;
import com.sybeno.superidol.widget.MMAlert;
import com.sybeno.superidol.widget.MediaView;
import com.sybeno.superidol.widget.SupportView;
import com.sybeno.superidol.widget.TrendContentView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场adapter
 */
public class SquareAdapter extends CursorAdapter implements View.OnClickListener {

    private static final String TAG = "SquareAdapter";

    /**
     * Kept for its database, which delete uses to remove a post locally once the server confirms.
     */
    private BaseApplication mApplication;
    private LayoutInflater mInflater;
    /**
     * Extra posts shown above the cursor rows; null means the list shows only cursor rows.
     */
    private List<SquareTrend> data;
    /**
     * Each task field holds the last task of its kind so a new request can be skipped while that
     * task's status is RUNNING.
     */
    private AsyncTask<Object, Object, Boolean> supportTask = null;
    private AsyncTask<Object, Object, Boolean> reportTask = null;
    private AsyncTask<Object, Object, Boolean> deleteTask = null;
    /**
     * When false, the user name and avatar get no click listener, so they do not open the profile
     * screen.
     */
    private boolean isClick = true;

    public SquareAdapter(Context context, Cursor c) {
        super(context, c);
        init(context, c);
    }

    /**
     * Same as the two-argument constructor, but lets the caller turn off profile opening from
     * names and avatars.
     */
    public SquareAdapter(Context context, Cursor c, boolean isClick) {
        super(context, c);
        this.isClick = isClick;
        init(context, c);
    }

    /**
     * Replaces the extra list rather than appending to it, and does not call notifyDataSetChanged,
     * so the caller must trigger a redraw.
     */
    public void addSuperData(List<SquareTrend> items) {
        data = items;
    }

    private void init(Context context, Cursor c) {
        mContext = context;
        mApplication = (BaseApplication) context.getApplicationContext();
        if (context != null)
            mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Extra posts come before cursor rows. For example, 3 extra posts plus 5 cursor rows give
        // 8.
        return data != null ? super.getCount() + data.size() : super.getCount();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Builds the row layout once and caches its child views in a ViewHolder. The adapter
        // itself is the click listener, and it tells clicks apart by view id.
        View view = mInflater.inflate(R.layout.item_square, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tweetUserText = (TextView) view.findViewById(R.id.user_name);
        holder.medal = (ImageView) view.findViewById(R.id.medal);
        holder.profileImage = (ImageView) view.findViewById(R.id.user_img);
        if (isClick) {
            holder.tweetUserText.setOnClickListener(this);
            holder.profileImage.setOnClickListener(this);
        }
        holder.argueTag = (ImageView) view.findViewById(R.id.argue_tag);
        holder.featuredTag = (ImageView) view.findViewById(R.id.featured_tag);
        holder.superTag = (ImageView) view.findViewById(R.id.super_tag);
        holder.voteTag = (ImageView) view.findViewById(R.id.vote_tag);
        holder.argueTag.setOnClickListener(this);
        holder.superTag.setOnClickListener(this);
        holder.voteTag.setOnClickListener(this);
        holder.trend = (TrendContentView) view.findViewById(R.id.content);
        holder.createTime = (TextView) view.findViewById(R.id.create_time);
        holder.contentFor = (TextView) view.findViewById(R.id.content_for);
        holder.support = (TextView) view.findViewById(R.id.support);
        holder.support.setOnClickListener(this);
        holder.comment = (TextView) view.findViewById(R.id.comment);
        holder.comment.setOnClickListener(this);
        holder.more = (ImageView) view.findViewById(R.id.more);
        holder.supportView = (SupportView) view.findViewById(R.id.supports);
        holder.comments = (IdolCommentsView) view.findViewById(R.id.comments);
        holder.media = (MediaView) view.findViewById(R.id.media);
        view.setTag(holder);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Positions below data.size() are drawn from the extra list. Later positions are shifted
        // down by that size before reaching the cursor, so with 3 extra posts, position 4 becomes
        // cursor row 1.
        if (data != null && position < data.size()) {
            if (convertView == null) {
                // A row built for an extra post is never tied to a cursor row, so passing the
                // adapter's cursor here only satisfies newView's signature.
                convertView = newView(mContext, mCursor, parent);
            }
            SquareTrend superTrend = data.get(position);
            // The false flag marks this post as not backed by the database, which decides how a
            // later vote result is applied.
            bindView(convertView, mContext, superTrend, false);
            view = convertView;
        } else {
            view = super.getView(data != null ? position - data.size() : position, convertView, parent);
        }
        return view;
    }

    /**
     * Fills a recycled row from one post and stores what the click handlers need as view tags.
     * dbable is true for cursor rows and false for extra posts.
     */
    private void bindView(View view, Context context, final SquareTrend squareTrend, final boolean dbable) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.tweetUserText.setText(squareTrend.screenName);
        // nameColor is expected to be a hex color without the leading '#'. Color.parseColor throws
        // for a malformed value.
        holder.tweetUserText.setTextColor(Color.parseColor("#" + squareTrend.nameColor));
        holder.tweetUserText.setTag(squareTrend.userId);
        // Chooses the level icon from the grade: grade 3 gives index 2, and a grade larger than
        // the icon array uses the last icon.
        holder.tweetUserText.setCompoundDrawablesWithIntrinsicBounds(0, 0, SquareTrend.LEVEL_ICONS[squareTrend.grade > SquareTrend.LEVEL_ICONS.length ? SquareTrend.LEVEL_ICONS.length - 1 : squareTrend.grade - 1], 0);
        if (TextUtils.isEmpty(squareTrend.medal)) {
            holder.medal.setVisibility(View.GONE);
        } else {
            holder.medal.setVisibility(View.VISIBLE);
            // The image worker is shared, so the loading image and fade settings are reset before
            // each load. The avatar below sets its own loading image.
            BaseActivity.mImageWorker.setLoadingImage(null);
            BaseActivity.mImageWorker.setImageFadeIn(false);
            BaseActivity.mImageWorker.loadImage(squareTrend.medal, holder.medal);
        }
        String profileImageUrl = squareTrend.profileImageUrl;
        BaseActivity.mImageWorker.setLoadingImage(R.drawable.default_head);
        // Requests a 60x60 variant by appending a size suffix to the stored URL.
        BaseActivity.mImageWorker.loadImage(profileImageUrl + "_60x60", holder.profileImage);
        holder.profileImage.setTag(squareTrend.userId);

        holder.contentFor.setText("\"" + squareTrend.contentFor + "\"");
        // These fields already hold View visibility constants, so they are passed straight
        // through.
        holder.argueTag.setVisibility(squareTrend.isArgue);
        holder.superTag.setVisibility(squareTrend.isSuper);
        holder.featuredTag.setVisibility(squareTrend.isRecommend);
        holder.voteTag.setVisibility(squareTrend.isVote);

        holder.createTime.setText(ConvertUtils.getTimePassed(squareTrend.createdAt));
        TrendContent trend = new TrendContent(squareTrend.contentType, squareTrend.content, squareTrend.pid);
        holder.trend.setContent(trend);
        MediaUnit media = new MediaUnit(BaseActivity.mImageWorker, squareTrend.contentType, squareTrend.mediaName, squareTrend.mediaAlbum, squareTrend.mediaSource, squareTrend.mediaThumb, squareTrend.mediaUrl);
        LogInfo.i(TAG, "media :" + media);
        holder.media.setMediaUnit(media);

        // support 赞
        LogInfo.i(TAG, "setSupportCount");
        holder.supportView.setVoteCount(squareTrend.supportCount);
        LogInfo.i(TAG, "setSupportView");
        String supportJson = squareTrend.supportThumbs;
        holder.supportView.setSupports(supportJson, BaseActivity.mImageWorker, 2, squareTrend.id);
        holder.support.setText(ConvertUtils.num2String(squareTrend.supportCount));
        // onClick and the vote task read these three tags: the post, its SupportView, and whether
        // it came from the database.
        holder.support.setTag(R.id.tag_id1, squareTrend);
        holder.support.setTag(R.id.tag_id2, holder.supportView);
        holder.support.setTag(R.id.tag_id3, dbable);
        // comment 评论
        LogInfo.i(TAG, "setComments");
        holder.comments.setComments(squareTrend.comments);
        holder.comment.setText(ConvertUtils.num2String(squareTrend.commentCount));
        //长度 和支持数量
        holder.comment.setTag(R.id.tag_count, squareTrend.commentCount);
        holder.comment.setTag(R.id.tag_vote_count, squareTrend.supportCount);
        holder.comment.setTag(R.id.tag_id1, squareTrend.id);
        holder.comment.setTag(R.id.tag_id2, squareTrend.userId);
        holder.comment.setTag(R.id.tag_nickname, squareTrend.screenName);
        // Decides once per bind whether the menu offers delete (own post) or report (someone
        // else's).
        final boolean isMine = Constant.currentUser != null && Constant.currentUser.id.equals(squareTrend.userId);
        holder.more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same menu indices mean different things: index 1 deletes for the author and
                // reports for everyone else.
                MMAlert.showAlert(mContext, "",
                        isMine ? mContext.getResources().getStringArray(R.array.square_my_more_item) : mContext.getResources().getStringArray(R.array.square_more_item),
                        null,
                        new MMAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                switch (whichButton) {
                                    case 0:
                                        share(squareTrend);
                                        break;
                                    case 1:
                                        if (isMine) {
                                            delete(squareTrend);
                                        } else {
                                            report(squareTrend);
                                        }
                                        break;
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Cursor rows are parsed into a SquareTrend so both data sources share one binding path,
        // with dbable true.
        SquareTrend squareTrend = SquareTable.parseCursor(cursor);
        bindView(view, context, squareTrend, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.support:
                // Users may not vote on their own post. The owner id comes from the SquareTrend
                // stored on the support view.
                if (Constant.currentUser != null && Constant.currentUser.id.equals(((SquareTrend) v.getTag(R.id.tag_id1)).userId)) {
                    Toast.makeText(mContext, R.string.not_allow, Toast.LENGTH_SHORT).show();
                } else {
                    support(v);
                }
                break;
            case R.id.comment:
                // The second id tag, the post author's user id, is passed in two argument
                // positions.
                CommentActivity.actionShow(mContext, v.getTag(R.id.tag_id1).toString(), "fans_feed", v.getTag(R.id.tag_id2).toString(), "".toString(),
                        "comment", true, (Long) v.getTag(R.id.tag_count), (Long) v.getTag(R.id.tag_vote_count), v.getTag(R.id.tag_id2).toString());
                break;
            case R.id.user_img:
            case R.id.user_name:
                // Both the name and the avatar carry the author's user id as their plain tag.
                FansDetailActivity.actionShow(mContext, v.getTag().toString(), false);
                break;
            case R.id.vote_tag:
                Toast.makeText(mContext, "赞：被赞次数较多的贴将会被标注热门赞贴", Toast.LENGTH_SHORT).show();
                break;
            case R.id.super_tag:
                Toast.makeText(mContext, "超：发布内容时通过超级发帖道具发布并置顶，将会标注超级贴", Toast.LENGTH_SHORT).show();
                break;
            case R.id.argue_tag:
                Toast.makeText(mContext, "议：被评论次数较多的贴将会被标注热门议贴", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    private void report(final SquareTrend trend) {
        // A report is ignored while a previous report is still running.
        if (reportTask == null || reportTask.getStatus() != AsyncTask.Status.RUNNING) {
            reportTask = new AsyncTask<Object, Object, Boolean>() {

                @Override
                protected Boolean doInBackground(Object... params) {
                    // Stays null unless the server answers with status "ok", so a non-ok answer
                    // and an ErrorMsg both end in the failure toast.
                    Boolean b = null;
                    try {
                        ApiInfo api = new ApiInfo("https://api.square.example/api", "/other/report", ApiConfig.FANS_REPORT_PARAMS, 101);
                        Map<String, Object> p = api.getParams();
                        if (p == null) {
                            p = new HashMap<String, Object>();
                            api.setParams(p);
                        }
                        p.put(ApiConfig.FANS_REPORT_PARAMS[0], trend.id);
                        p.put(ApiConfig.FANS_REPORT_PARAMS[1], "fans_feed");
                        // An empty token is sent when no user is signed in.
                        p.put(ApiConfig.FANS_REPORT_PARAMS[2], Constant.currentUser == null ? "" : Constant.currentUser.accessToken);
                        String result = HttpUtils.getInst().getString(mContext, 1, api.getSignatruedUrl(mContext), null);
                        Json j = new Json(result);
                        if ("ok".equals(j.getString("status"))) {
                            b = true;
                        }
                    } catch (ErrorMsg e) {
                        e.printStackTrace();
                    }
                    return b;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Only null counts as failure. A non-null result here is always true.
                    if (result != null) {
                        Toast.makeText(mContext, "举报成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "举报不成功,请重试", Toast.LENGTH_SHORT).show();
                    }
                    super.onPostExecute(result);
                }
            };
            reportTask.execute();
        }
    }

    private void delete(final SquareTrend trend) {
        // A delete is ignored while a previous delete is still running.
        if (deleteTask == null || deleteTask.getStatus() != AsyncTask.Status.RUNNING) {
            deleteTask = new AsyncTask<Object, Object, Boolean>() {

                @Override
                protected Boolean doInBackground(Object... params) {
                    try {
                        ApiInfo api = new ApiInfo("https://api.square.example/api", "/other/delete", ApiConfig.DELETE_FEED_PARAMS, 101);
                        Map<String, Object> p = api.getParams();
                        if (p == null) {
                            p = new HashMap<String, Object>();
                            api.setParams(p);
                        }
                        p.put(ApiConfig.DELETE_FEED_PARAMS[0], trend.id);
                        // The content type is built from the current user's role, for example
                        // "fans" becomes "fans_feed". This path needs a signed-in user, which the
                        // menu provides by showing delete only to the post's author.
                        p.put(ApiConfig.DELETE_FEED_PARAMS[1], Constant.currentUser.role + "_feed");
                        p.put(ApiConfig.DELETE_FEED_PARAMS[2], Constant.currentUser.accessToken);
                        String result = HttpUtils.getInst().getString(mContext, 1, api.getSignatruedUrl(mContext), null);
                        Json j = new Json(result);
                        if ("ok".equals(j.getString("status"))) {
                            // The local row is removed only after the server confirms, so the
                            // later requery no longer returns the post.
                            mApplication.mDb.deleteSquareTrends(trend.id);
                            return true;
                        }
                        return false;
                    } catch (ErrorMsg e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Failures return false rather than null, so this check is never given a null
                    // Boolean.
                    if (result) {
                        refresh();
                    }
                    super.onPostExecute(result);
                }
            };
            deleteTask.execute();
        }
    }

    private void share(final SquareTrend trend) {
        // Share menu indices: 0 opens the share editor, 1 and 2 send to WeChat with the flag true
        // or false, 3 copies the share URL.
        MMAlert.showAlert(mContext, mContext.getString(R.string.share), mContext.getResources().getStringArray(R.array.share_item), null, new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        Intent i = new Intent(mContext, ShareEditActivity.class);
                        i.putExtra("username", trend.screenName);
                        i.putExtra("trendId", trend.id);
                        i.putExtra("img", trend.getMediaThumb());
                        i.putExtra("trendType", "fans_feed");
                        i.putExtra("trendContent", trend.content);
                        i.putExtra("shareUrl", trend.shareUrl);
                        mContext.startActivity(i);
                        break;
                    case 1:
                        MainActivity.weChat.sendMessageToWx(WechatEntity.parse(mContext, trend, true));
                        break;
                    case 2:
                        MainActivity.weChat.sendMessageToWx(WechatEntity.parse(mContext, trend, false));
                        break;
                    case 3:
                        // 得到剪贴板管理器
                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Uses the text-only clipboard API from android.text.
                        cm.setText(trend.shareUrl);
                        break;

                }
            }
        });

    }

    // support 赞
    public void support(final View supportView) {
        // Without a signed-in user, the vote is replaced by a jump to the registration screen.
        if (Constant.currentUser == null) {
            Intent intent = new Intent(mContext, LgRegesterActivity.class);
            mContext.startActivity(intent);
            return;
        }
        if (supportTask == null || supportTask.getStatus() != AsyncTask.Status.RUNNING) {
            ((BaseActivity) mContext).showProgress("");
            supportTask = new AsyncTask<Object, Object, Boolean>() {

                // Set only when an ErrorMsg is thrown, so a plain non-ok server answer shows no
                // error toast.
                private String errorMessage = null;

                @Override
                protected Boolean doInBackground(Object... params) {
                    try {
                        ApiInfo api = new ApiInfo("https://api.square.example/api", "/fans/vote", ApiConfig.FANS_VOTE_PARAMS, 101);
                        Map<String, Object> p = api.getParams();
                        if (p == null) {
                            p = new HashMap<String, Object>();
                            api.setParams(p);
                        }
                        p.put(ApiConfig.FANS_VOTE_PARAMS[0], ((SquareTrend) supportView.getTag(R.id.tag_id1)).id);
                        p.put(ApiConfig.FANS_VOTE_PARAMS[1], Constant.currentUser.accessToken);
                        String result = HttpUtils.getInst().getString(mContext, 1, api.getSignatruedUrl(mContext), null);
                        Json j = new Json(result);
                        if ("ok".equals(j.getString("status"))) {
                            if (j.getJson("data") != null) {
                                // The server reports the new state: true means the vote was added,
                                // false means it was withdrawn. A missing data object falls
                                // through to null.
                                return j.getJson("data").getBoolean("is_vote");
                            }
                        } else {
                            String errorCode = j.getJson("msg").getString("code");
                            // For error code 10005 or 10004, the login screen is opened, and the
                            // task still returns null.
                            if (errorCode.equals("10005") || errorCode.equals("10004")) {
                                Intent intent = new Intent(mContext, LgLoginActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                    } catch (ErrorMsg e) {
                        e.printStackTrace();
                        errorMessage = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    ((BaseActivity) mContext).dismisProgress();
                    // A null result means nothing changed, so the counts and thumbnails are left
                    // as they were.
                    if (result == null && errorMessage != null) {
                        Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    if (result != null) {
                        SupportView supportContentView = (SupportView) supportView.getTag(R.id.tag_id2);
                        SquareTrend trend = (SquareTrend) supportView.getTag(R.id.tag_id1);
                        Boolean isDbable = (Boolean) supportView.getTag(R.id.tag_id3);
                        // Extra posts are changed in memory and redrawn. Cursor posts are changed
                        // through their SupportView, saved to the database, and then re-read.
                        if (result) {
                            if (!isDbable) {
                                // For example, a post with 12 supports becomes 13 here, and
                                // becomes 11 on the withdraw branch below.
                                trend.supportCount += 1;
                                addSupportViewItem(trend);
                            } else {
                                supportContentView.addSupportCount();
                                supportContentView.addSupportViewItem(Constant.currentUser.id, Constant.currentUser.headUrl);
                                supportContentView.saveToDb(((SquareTrend) supportView.getTag(R.id.tag_id1)).id, false);
                            }
                            Toast.makeText(mContext, R.string.vote_success, Toast.LENGTH_SHORT).show();
                        } else {
                            if (!isDbable) {
                                trend.supportCount -= 1;
                                subSupportViewItem(trend);
                            } else {
                                supportContentView.subSupportCount();
                                supportContentView.subSupportViewItem(Constant.currentUser.id);
                                supportContentView.saveToDb(((SquareTrend) supportView.getTag(R.id.tag_id1)).id, false);
                            }
                            Toast.makeText(mContext, R.string.unvote_success, Toast.LENGTH_SHORT).show();
                        }
                        if (!isDbable) {
                            // A requery would not reflect in-memory posts, so only a redraw is
                            // needed for them.
                            notifyDataSetChanged();
                        } else {
                            refresh();
                        }
                    }
                    super.onPostExecute(result);
                }
            };
            supportTask.execute();
        }
    }

    /**
     * add supportThumbs data
     */
    public void addSupportViewItem(SquareTrend trend) {
        // Adds the current user's id and avatar to the thumbnail JSON, but only while fewer than 6
        // thumbnails are stored. The count still changes when the cap is reached. If the JSON
        // cannot be parsed, supportThumbs is left unchanged.
        try {
            JSONArray ja = new JSONArray(trend.supportThumbs);
            if (ja.length() < 6) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("_id", Constant.currentUser.id);
                    obj.put("head_url", Constant.currentUser.headUrl);
                    if (ja != null) {
                        ja.put(ja.length(), obj);
                    }
                    trend.supportThumbs = ja.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public void subSupportViewItem(SquareTrend trend) {
        try {
            // Rebuilds the thumbnail array without every entry whose _id matches the current user,
            // so duplicates are removed too. An empty or unparsable array is left as it was.
            JSONArray ja = new JSONArray(trend.supportThumbs);
            if (ja.length() > 0) {
                JSONArray destArray;
                try {
                    destArray = new JSONArray();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject obj = ja.getJSONObject(i);
                        // getString throws when an entry lacks _id, which stops the rebuild and
                        // keeps the old value.
                        if (!Constant.currentUser.id.equals(obj.getString("_id"))) {
                            destArray.put(ja.get(i));
                        }
                    }
                    trend.supportThumbs = destArray.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public void refresh() {
        // Re-running the cursor's query reloads the rows from the database, so deletions and saved
        // vote changes appear in the list.
        getCursor().requery();
    }

    /**
     * Views looked up once in newView and reused on every rebind of a recycled row.
     */
    static class ViewHolder {
        ImageView medal;
        ImageView profileImage;
        TextView tweetUserText;
        TrendContentView trend;
        TextView createTime;
        TextView contentFor;

        TextView support;
        TextView comment;
        ImageView more;
        SupportView supportView;
        IdolCommentsView comments;
        MediaView media;

        ImageView featuredTag;
        ImageView superTag;
        ImageView argueTag;
        ImageView voteTag;
    }
}

/*
 * Feeds a list view with square trend posts, filling each recycled row and reacting to taps on its
 * parts. getView inflates or reuses a row, and bindView copies one SquareTrend into the holder's
 * views and stores the trend, its id, user id, counts and position as view tags. The single
 * onClick handler reads those tags back to vote, open comments or a profile, or show a menu
 * leading to share, delete or report. Vote, delete and report each run as one background request
 * at a time; on success they change the shared data list or the trend in place and call
 * notifyDataSetChanged so rows are bound again. The context must be a BaseActivity, since progress
 * dialogs and the image worker are reached through that cast.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.sybeno.superidol.metadata.MediaUnit;
import com.sybeno.superidol.metadata.SquareTrend;
import com.sybeno.superidol.metadata.TrendContent;
import com.sybeno.superidol.share.WechatEntity;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.HttpUtils;
import com.sybeno.superidol.utils.ImageFetcher;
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

public class SquareOtherAdapter extends BaseAdapter implements View.OnClickListener {
    private final static String TAG = "SquareOtherAdapter";
    private Context mContext;
    private List<SquareTrend> data;
    /**
     * Each task field holds the last task of its kind, so a new request of that kind starts only
     * when the previous one is not RUNNING.
     */
    private AsyncTask<Object, Object, Boolean> supportTask = null;
    private AsyncTask<Object, Object, Boolean> reportTask = null;
    private AsyncTask<Object, Object, Boolean> deleteTask = null;
    /**
     * When false, rows are built without the trend's pid, so TrendContent gets null for it; the
     * one-argument constructor keeps it true.
     */
    private boolean isFollowTopic = true;
    
    public SquareOtherAdapter(Context c) {
        mContext = c;
    }
    public SquareOtherAdapter(Context c,boolean isFollowTopic) {
        mContext = c;
        this.isFollowTopic=isFollowTopic;
    }
    
    public void setData(List<SquareTrend> data) {
        this.data = data;
    }
    
    /**
     * Appends after the current last item; setData must already have supplied a list that supports
     * addAll, or this throws.
     */
    public void addData(List<SquareTrend> data) {
        this.data.addAll(this.data.size(), data);
    }
    
    /**
     * Inserts the new trends before the item now at position, shifting later items down; position
     * 0 puts them at the top.
     */
    public void addData(List<SquareTrend> data, int position) {
        this.data.addAll(position, data);
    }
    
    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }
    
    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Reuses convertView when the list offers one, so the holder stored as its tag by newView is
     * still present; only new rows are inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if (convertView == null) {
            v = newView();
        }
        else {
            v = convertView;
        }
        SquareTrend squareTrend = data.get(position);
        bindView(v, squareTrend, position);
        return v;
        
    }
    
    /**
     * Every field is set on each call, because a reused row still shows the previous trend's
     * values until overwritten.
     */
    private void bindView(View v, SquareTrend squareTrend, int position) {
        SquareAdapter.ViewHolder holder = ((SquareAdapter.ViewHolder) v.getTag());
        holder.tweetUserText.setText(squareTrend.screenName);
        // nameColor is expected as hex digits without the leading '#'; Color.parseColor throws on
        // any other form.
        holder.tweetUserText.setTextColor(Color.parseColor("#"+ squareTrend.nameColor));  
        holder.tweetUserText.setTag(squareTrend.userId);
        // Grades run from 1, so grade g uses icon g-1, and grades above the table length use the
        // last icon; with 10 icons, grade 3 uses index 2 and grade 12 uses index 9.
        holder.tweetUserText.setCompoundDrawablesWithIntrinsicBounds(0, 0, SquareTrend.LEVEL_ICONS[squareTrend.grade >SquareTrend.LEVEL_ICONS.length ? SquareTrend.LEVEL_ICONS.length -1: squareTrend.grade -1], 0);
        if (TextUtils.isEmpty(squareTrend.medal)) {
            holder.medal.setVisibility(View.GONE);
        }
        else {
            holder.medal.setVisibility(View.VISIBLE);
            // The image worker is shared static state, so the loading image and fade setting must
            // be set before each loadImage call that relies on them.
            BaseActivity.mImageWorker.setLoadingImage(null);
            BaseActivity.mImageWorker.setImageFadeIn(false);
            BaseActivity.mImageWorker.loadImage(squareTrend.medal, holder.medal);
        }
        
        String profileImageUrl = squareTrend.profileImageUrl;
        Log.w(TAG, "profileImage url:" + profileImageUrl);
        // Resets the placeholder that the medal branch cleared, so avatars show the default head
        // while loading.
        BaseActivity.mImageWorker.setLoadingImage(R.drawable.default_head);
        // The avatar is requested at a sized variant by appending "_60x60" to the stored URL.
        BaseActivity.mImageWorker.loadImage(new StringBuilder(String.valueOf(profileImageUrl)).append("_60x60")
                .toString(), holder.profileImage);
        // The user id tag is what onClick passes to FansDetailActivity when the avatar or name is
        // tapped.
        holder.profileImage.setTag(squareTrend.userId);
        // Wraps the text in double quotes, so "abc" is shown as "\"abc\"".
        holder.contentFor.setText(new StringBuilder().append("\"").append(squareTrend.contentFor).append("").append("\"")
                .toString());
        
        // These four fields are used directly as visibility constants, so they must hold
        // View.VISIBLE, INVISIBLE or GONE values.
        holder.argueTag.setVisibility(squareTrend.isArgue);
        holder.superTag.setVisibility(squareTrend.isSuper);
        holder.featuredTag.setVisibility(squareTrend.isRecommend);
        holder.voteTag.setVisibility(squareTrend.isVote);
        
        holder.createTime.setText(ConvertUtils.getTimePassed(squareTrend.createdAt));
        String contentType = squareTrend.contentType;
        String content = squareTrend.content;
        String pid=isFollowTopic?squareTrend.pid:null;
        TrendContent trendContent = new TrendContent(contentType, content,pid);
        holder.trend.setContent(trendContent);
        
        // The menu handler needs both the trend and its list index; the index is what delete
        // removes from data on success.
        holder.more.setTag(R.id.tag_id1, squareTrend);
        holder.more.setTag(R.id.tag_id2, position);
        
        // The same static image worker as above, reached through the activity instance; the cast
        // requires mContext to be a BaseActivity.
        ImageFetcher mImageWorker = ((BaseActivity) mContext).mImageWorker;
        MediaUnit mediaUnit = new MediaUnit(mImageWorker, squareTrend.contentType, squareTrend.mediaName, squareTrend.mediaAlbum,
                squareTrend.mediaSource, squareTrend.mediaThumb, squareTrend.mediaUrl);
        Log.w(TAG, "media :" + mediaUnit);
        holder.media.setMediaUnit(mediaUnit);
        holder.supportView.setVoteCount(squareTrend.supportCount);
        String supports =squareTrend.supportThumbs;
        holder.supportView.setSupports(supports, ((BaseActivity) mContext).mImageWorker, 2, squareTrend.id);
        holder.support.setText(ConvertUtils.num2String(squareTrend.supportCount));
        // The support button carries the whole trend so the vote task can send its id and update
        // its counts in place.
        holder.support.setTag(squareTrend);
        holder.comments.setComments(squareTrend.comments);
        holder.comment.setText(ConvertUtils.num2String(squareTrend.commentCount));
        // Four separate tags hand CommentActivity the trend id, author id and both counts without
        // looking the trend up again.
        holder.comment.setTag(R.id.tag_id1, squareTrend.id);
        holder.comment.setTag(R.id.tag_id2, squareTrend.userId);
        holder.comment.setTag(R.id.tag_count, squareTrend.commentCount);
        holder.comment.setTag(R.id.tag_vote_count, squareTrend.supportCount);
    
    }
    
    /**
     * Builds a row from item_square, caches its child views in a holder set as the row's tag, and
     * points every clickable child at this adapter.
     */
    private View newView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_square, null);
        SquareAdapter.ViewHolder holder = new SquareAdapter.ViewHolder();
        holder.medal = (ImageView) v.findViewById(R.id.medal);
        holder.tweetUserText = (TextView) v.findViewById(R.id.user_name);
        holder.tweetUserText.setOnClickListener(this);
        holder.trend = (TrendContentView) v.findViewById(R.id.content);
        holder.profileImage = (ImageView) v.findViewById(R.id.user_img);
        holder.profileImage.setOnClickListener(this);
        holder.createTime = (TextView) v.findViewById(R.id.create_time);
        holder.contentFor = (TextView) v.findViewById(R.id.content_for);
        holder.support = (TextView) v.findViewById(R.id.support);
        holder.support.setOnClickListener(this);
        holder.comment = (TextView) v.findViewById(R.id.comment);
        holder.comment.setOnClickListener(this);
        holder.more = (ImageView) v.findViewById(R.id.more);
        holder.more.setOnClickListener(this);
        holder.supportView = (SupportView) v.findViewById(R.id.supports);
        holder.comments = (IdolCommentsView) v.findViewById(R.id.comments);
        holder.media = (MediaView) v.findViewById(R.id.media);
        
        holder.argueTag = (ImageView) v.findViewById(R.id.argue_tag);
        holder.featuredTag = (ImageView) v.findViewById(R.id.featured_tag);
        holder.superTag = (ImageView) v.findViewById(R.id.super_tag);
        holder.voteTag = (ImageView) v.findViewById(R.id.vote_tag);
        
        holder.argueTag.setOnClickListener(this);
        holder.superTag.setOnClickListener(this);
        holder.voteTag.setOnClickListener(this);
        v.setTag(holder);
        return v;
    }
    
    /**
     * Dispatches on the clicked view's id and reads only the tags that bindView stored on that
     * same view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.support:
                
                // Users cannot vote on their own trend; the check needs a logged-in user, and
                // otherwise support sends guests to registration.
                if (Constant.currentUser != null && Constant.currentUser.id.equals(((SquareTrend) v.getTag()).userId)) {
                    Toast.makeText(mContext, R.string.not_allow, Toast.LENGTH_SHORT).show();
                }
                else {
                    support(v);
                }
                
                break;
            case R.id.comment:
            
                // Passes the trend id, type "fans_feed", author id, an empty string, mode
                // "comment", the comment and vote counts, and the author id again.
                CommentActivity.actionShow(mContext, v.getTag(R.id.tag_id1).toString(), "fans_feed", v.getTag(R.id.tag_id2)
                        .toString(), "".toString(), "comment", true, (Long) v.getTag(R.id.tag_count), (Long) v
                        .getTag(R.id.tag_vote_count),v.getTag(R.id.tag_id2).toString());
                break;
            case R.id.more:
                SquareTrend trend = (SquareTrend) v.getTag(R.id.tag_id1);
                // The menu items differ by ownership: for the author's own trend item 1 deletes,
                // for others it reports; item 0 shares in both.
                boolean isMine = Constant.currentUser != null && Constant.currentUser.id.equals(trend.userId);
                final boolean mine = isMine;
                MMAlert.showAlert(mContext, "", isMine ? mContext.getResources().getStringArray(R.array.square_my_more_item)
                        : mContext.getResources().getStringArray(R.array.square_more_item), null, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                        
                            case 0:
                                share(trend);
                                break;
                            case 1:
                                if (mine) {
                                    delete(trend, (Integer) v.getTag(R.id.tag_id2));
                                }
                                else {
                                    report(trend);
                                }
                                break;
                        }
                        
                    }
                });
                
                break;
            case R.id.user_img:
            case R.id.user_name:
                // The tag here is the user id set in bindView for both the avatar and the name.
                FansDetailActivity.actionShow(mContext, v.getTag().toString(), false);
                break;
            case R.id.vote_tag:
                
                // The three tag badges only show a fixed explanation toast; nothing else happens.
                Toast.makeText(mContext, "赞：被赞次数较多的贴将会被标注热门赞贴", Toast.LENGTH_SHORT).show();
                break;
            case R.id.super_tag:
                
                Toast.makeText(mContext, "超：发布内容时通过超级发帖道具发布并置顶，将会标注超级贴", Toast.LENGTH_SHORT).show();
                break;
            case R.id.argue_tag:
                Toast.makeText(mContext, "议：被评论次数较多的贴将会被标注热门议贴", Toast.LENGTH_SHORT).show();
                break;
        }
        
    }
    
    /**
     * Sends a vote toggle for the trend tagged on v: the server answers with the new state, and
     * the local count and avatar list are moved up or down to match.
     */
    public void support(final View v) {
        if (Constant.currentUser == null) {
            Intent i = new Intent(mContext, LgRegesterActivity.class);
            mContext.startActivity(i);
        }
        else {
            if (supportTask == null || supportTask.getStatus() != AsyncTask.Status.RUNNING) {
                ((BaseActivity) mContext).showProgress("");
                supportTask = new AsyncTask<Object, Object, Boolean>() {

                    private String errorMessage = null;

                    @Override
                    protected Boolean doInBackground(Object... params) {
                        // Result stays null unless the server answers "ok", so null means failure
                        // and onPostExecute leaves the trend unchanged.
                        Boolean result = null;
                        try {
                            ApiInfo api = new ApiInfo("http://api.fanclub.example/api", "/fans/vote", ApiConfig.FANS_VOTE_PARAMS,
                                    101);
                            Map<String, Object> kv = api.getParams();
                            if (kv == null) {
                                kv = new HashMap<String, Object>();
                                api.setParams(kv);
                            }
                            // The first two FANS_VOTE_PARAMS names carry the trend id and the
                            // user's access token; the map is filled before the signed URL is
                            // built from it.
                            kv.put(ApiConfig.FANS_VOTE_PARAMS[0], ((SquareTrend) v.getTag()).id);
                            kv.put(ApiConfig.FANS_VOTE_PARAMS[1], Constant.currentUser.accessToken);
                            String response = HttpUtils.getInst().getString(mContext, 1,
                                    api.getSignatruedUrl(mContext), null);
                            Json json = new Json(response);
                            if ("ok".equals(json.getString("status"))) {
                                json = json.getJson("data");
                                // is_vote true means the user now supports the trend, false means
                                // the vote was withdrawn.
                                result = json.getBoolean("is_vote");
                            }
                            else {
                                json = json.getJson("msg");
                                String code = json.getString("code");
                                // these error codes require the user to log in again
                                if (code.equals("10005") || code.equals("10004")) {
                                    Intent i = new Intent(mContext, LgLoginActivity.class);
                                    mContext.startActivity(i);
                                }
                            }
                        } catch (ErrorMsg e) {
                            e.printStackTrace();
                            // Only ErrorMsg failures set a message; a non-"ok" status gives a null
                            // result with no toast.
                            errorMessage = e.toString();
                        }
                        return result;
                    }
                    
                    @Override
                    protected void onPostExecute(Boolean result) {
                        LogInfo.d(TAG, "support result?" + result);
                        
                        ((BaseActivity) mContext).dismisProgress();
                        if (result == null && errorMessage != null) {
                            Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                        if (result != null) {
                            SquareTrend trend = (SquareTrend) v.getTag();
                            // Votes and unvotes change the count by one and edit the cached avatar
                            // JSON, so the list redraws without refetching.
                            if (result) {
                                trend.supportCount++;
                                addSupportViewItem(trend);
                                Toast.makeText(mContext, R.string.vote_success, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                trend.supportCount--;
                                subSupportViewItem(trend);
                                Toast.makeText(mContext, R.string.unvote_success, Toast.LENGTH_SHORT).show();
                            }
                            notifyDataSetChanged();
                            
                        }
                        super.onPostExecute(result);
                    }
                };
                supportTask.execute();
            }
            
        }
    }
    
    /**
     * Adds the current user's {_id, head_url} entry to the trend's cached supporter JSON, keeping
     * at most six entries: with 5 entries it becomes 6, with 6 it stays as is while supportCount
     * still rises.
     */
    public void addSupportViewItem(SquareTrend trend) {
        try {
            JSONArray ja=new JSONArray(trend.supportThumbs);
            if(ja.length() < 6) {
                JSONObject jo=new JSONObject();
                try {
                    jo.put("_id", Constant.currentUser.id);
                    jo.put("head_url", Constant.currentUser.headUrl);
                    
                    if(ja != null){
                        ja.put(ja.length(), jo);//把jo追加到jarry
                    }
                    trend.supportThumbs=ja.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                } 
                
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
    }
    
    /**
     * Rebuilds the supporter array without any entry whose _id is the current user's, so each
     * matching entry is dropped; a malformed array is left as it was.
     */
    public void subSupportViewItem(SquareTrend trend) {
        try {
            JSONArray ja=new JSONArray(trend.supportThumbs);
            if(ja.length() > 0) {
                try { 
                    JSONArray destArray=new JSONArray();
                    for(int i=0; i < ja.length(); i++){
                        JSONObject jo=ja.getJSONObject(i);
                        if(!Constant.currentUser.id.equals(jo.getString("_id"))){
                            destArray.put(ja.get(i));
                        }
                    }
                   
                    trend.supportThumbs=destArray.toString();
                  
                } catch (JSONException e) {
                    e.printStackTrace();
                } 
                
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
    }
    /**
     * Share menu: item 0 opens ShareEditActivity with the trend's name, id, thumbnail, type,
     * content and share URL; items 1 and 2 send through WeChat with true or false; item 3 copies
     * the share URL.
     */
    private void share(final SquareTrend trend) {
        MMAlert.showAlert(mContext, mContext.getString(R.string.share), mContext.getResources().getStringArray(
                R.array.share_item), null, new MMAlert.OnAlertSelectId() {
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
                        // Uses the older android.text.ClipboardManager, whose setText takes plain
                        // text.
                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(trend.shareUrl);
                        break;
                }
            }
        });
    }
    
    /**
     * Asks the server to delete the trend and, on an "ok" status, removes the entry at the stored
     * position from the list.
     */
    private void delete(final SquareTrend trend, final int position) {
        if (deleteTask == null || deleteTask.getStatus() != AsyncTask.Status.RUNNING) {
            deleteTask = new AsyncTask<Object, Object, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... params) {
                    // Starts false, so any failure, including a caught ErrorMsg, keeps the row in
                    // the list.
                    Boolean result = false;
                    try {
                        ApiInfo api = new ApiInfo("http://api.fanclub.example/api", "/other/delete", ApiConfig.DELETE_FEED_PARAMS,
                                101);
                        Map<String, Object> kv = api.getParams();
                        if (kv == null) {
                            kv = new HashMap<String, Object>();
                            api.setParams(kv);
                        }
                        kv.put(ApiConfig.DELETE_FEED_PARAMS[0], trend.id);
                        // The feed type is the user's role followed by "_feed", so a role "fans"
                        // sends "fans_feed".
                        kv.put(ApiConfig.DELETE_FEED_PARAMS[1], Constant.currentUser.role + "_feed");
                        kv.put(ApiConfig.DELETE_FEED_PARAMS[2], Constant.currentUser.accessToken);
                        String response = HttpUtils.getInst().getString(mContext, 1,
                                api.getSignatruedUrl(mContext), null);
                        Json json = new Json(response);
                        if ("ok".equals(json.getString("status"))) {
                            
                            result = true;
                        }
                    } catch (ErrorMsg e) {
                        e.printStackTrace();
                    }
                    return result;
                }
                
                @Override
                protected void onPostExecute(Boolean result) {
                    if (result == true) {
                        // The position is the index saved in the menu view's tag when the row was
                        // bound.
                        data.remove(position);
                        notifyDataSetChanged();
                    }
                    super.onPostExecute(result);
                }
            };
            deleteTask.execute();
        }
    }
    
    /**
     * Reports someone else's trend as type "fans_feed"; a guest sends an empty token in place of
     * the access token.
     */
    private void report(final SquareTrend trend) {
        if (reportTask == null || reportTask.getStatus() != AsyncTask.Status.RUNNING) {
            reportTask = new AsyncTask<Object, Object, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... params) {
                    // Null unless the status is "ok", which decides between the success and retry
                    // toasts below.
                    Boolean result = null;
                    try {
                        ApiInfo api = new ApiInfo("http://api.fanclub.example/api", "/other/report", ApiConfig.FANS_REPORT_PARAMS,
                                101);
                        Map<String, Object> kv = api.getParams();
                        if (kv == null) {
                            kv = new HashMap<String, Object>();
                            api.setParams(kv);
                        }
                        kv.put(ApiConfig.FANS_REPORT_PARAMS[0], trend.id);
                        kv.put(ApiConfig.FANS_REPORT_PARAMS[1], "fans_feed");
                        kv.put(ApiConfig.FANS_REPORT_PARAMS[2], Constant.currentUser == null ? "" : Constant.currentUser.accessToken);
                        String response = HttpUtils.getInst().getString(mContext, 1,
                                api.getSignatruedUrl(mContext), null);
                        Json json = new Json(response);
                        if ("ok".equals(json.getString("status"))) {
                            
                            result = true;
                        }
                    } catch (ErrorMsg e) {
                        e.printStackTrace();
                    }
                    return result;
                }
                
                @Override
                protected void onPostExecute(Boolean result) {
                    if (result != null) {
                        Toast.makeText(mContext, "举报成功", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(mContext, "举报不成功,请重试", Toast.LENGTH_SHORT).show();
                    }
                    super.onPostExecute(result);
                }
            };
            reportTask.execute();
        }
    }
    
    /**
     * Returns the id of the last loaded trend, or an empty string when there is no data.
     */
    public String getMaxId() {
        return data == null || data.isEmpty() ? "" : data.get(data.size() - 1).id;
    }
    
}

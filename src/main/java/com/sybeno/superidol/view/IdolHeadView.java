/*
 * Builds the header of a trend detail screen: it inflates a layout, binds its widgets, shows an
 * optional fan comment and idol reply read from a JSON string, and then loads the trend by id over
 * HTTP to fill the name, avatar, content, reference, media and share actions. The HTTP callback
 * stores the loaded trend in idolTrends, and the click handlers and the support toggle read it
 * from there. The support toggle runs its own background request and adjusts the shown count from
 * the server's answer. The context is cast to BaseActivity throughout, and to CommentActivity when
 * the comment button is tapped.
 */
package com.sybeno.superidol.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.CommentActivity;
import com.sybeno.superidol.activity.IdolDetailActivity;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.ShareEditActivity;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.Comment;
import com.sybeno.superidol.metadata.ContentType;
import com.sybeno.superidol.metadata.IdolTrends;
import com.sybeno.superidol.metadata.MediaUnit;
import com.sybeno.superidol.metadata.ReferenceTrends;
import com.sybeno.superidol.metadata.TrendContent;
import com.sybeno.superidol.share.WeChat;
import com.sybeno.superidol.share.WechatEntity;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.ExpressionUtil;
import com.sybeno.superidol.utils.HttpUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.MMAlert;
import com.sybeno.superidol.widget.MediaView;
import com.sybeno.superidol.widget.ReferenceView;
import com.sybeno.superidol.widget.TrendContentView;

import java.util.HashMap;
import java.util.Map;

/**
 * One listener instance handles taps on the idol name, avatar, support and comment views; share
 * gets its own listener once the data has loaded.
 */
public class IdolHeadView implements android.view.View.OnClickListener {

    private Context mContext;
    private View headerView;
    ImageView profileImage;
    View colorTag;
    TrendContentView trendContentView;
    ReferenceView referenceView;
    TextView tweetUserText;
    TextView createTime;
    TextView support;
    TextView share;
    TextView comment;
    MediaView mediaView;
    /**
     * Trend id sent both in the detail request and in the support request.
     */
    private String mId;
    private CommentView mCommentView;
    /**
     * JSON text that may hold "idol_reply" and "comment" objects; when it is empty, the talk
     * section is left untouched.
     */
    private String mRefrence;

    /**
     * Construction does all the work: it inflates with no parent, binds the views and starts the
     * network load at once through initView.
     */
    public IdolHeadView(CommentView commentView, String id , String refrence) {
        mContext = commentView.context;
        mCommentView = commentView;
        mId = id;
        mRefrence = refrence;
        headerView = LayoutInflater.from(this.mContext).inflate(R.layout.idol_trend_detail_header,
                null);
        initView();
    }

    public View getView() {
        return headerView;
    }

    /**
     * Kept so that refresh can skip a new load while one is still running.
     */
    private HttpTask refreshTask;

    private void initView() {
        colorTag = headerView.findViewById(R.id.item_color_tag);
        // The color tag, and below it the vote image, are always hidden in this header.
        colorTag.setVisibility(View.GONE);
        tweetUserText = (TextView) headerView.findViewById(R.id.idol_name);
        tweetUserText.setOnClickListener(this);
        trendContentView = (TrendContentView) headerView.findViewById(R.id.content);
        profileImage = (ImageView) headerView.findViewById(R.id.idol_img);
        profileImage.setOnClickListener(this);
        createTime = (TextView) headerView.findViewById(R.id.create_time);
        share = (TextView) headerView.findViewById(R.id.share);
        support = (TextView) headerView.findViewById(R.id.support);
        comment = (TextView) headerView.findViewById(R.id.comment);
        comment.setOnClickListener(this);
        support.setOnClickListener(this);
        
       
        mediaView = (MediaView) headerView.findViewById(R.id.media);
        referenceView = (ReferenceView) headerView.findViewById(R.id.ref);
        imgVote = (ImageView)headerView.findViewById(R.id.imgVote);
        imgVote.setVisibility(View.GONE);
        // The talk views are bound and filled before loadData so that every widget exists before
        // the asynchronous result arrives.
        initIdolAndFansTalkView();
        loadData();
    }
    
    /**
	 * 初始化爱豆与粉丝聊天记录界面
	 */
	private VoiceView voiceViewFans;
	private VoiceView voiceViewIdol;
	private ImageView imgFansHead;
	private ImageView imgIdolHead;
	private TextView tvFansName;
	private TextView tvIdolName;
	private TextView tvFansTime;
	private TextView tvIdolTime;
	private TextView tvFansContent;
	private TextView tvIdolContent;
	private View layoutTalk;
	private ImageView imgVote;
	/**
	 * Binds the talk widgets before revoleTalkData runs, because that method writes into them. The
	 * fan's time and voice views use the ids tvTime and voiceView.
	 */
	private void initIdolAndFansTalkView(){
		layoutTalk = headerView.findViewById(R.id.layoutTalk);
		imgFansHead = (ImageView)headerView.findViewById(R.id.imgFansHead);
		tvFansName = (TextView)headerView.findViewById(R.id.tvFansName);
		tvFansTime = (TextView)headerView.findViewById(R.id.tvTime);
		tvFansContent = (TextView)headerView.findViewById(R.id.tvFansContent);
		voiceViewFans = (VoiceView)headerView.findViewById(R.id.voiceView);
		imgIdolHead = (ImageView)headerView.findViewById(R.id.imgIdolHead);
		tvIdolName = (TextView)headerView.findViewById(R.id.tvIdolName);
		tvIdolTime = (TextView)headerView.findViewById(R.id.tvIdolTime);
		tvIdolContent = (TextView)headerView.findViewById(R.id.tvIdolContent);
		voiceViewIdol = (VoiceView)headerView.findViewById(R.id.idolVoiceView);
		revoleTalkData();
	}
	
	/**
	 * The talk section is shown only when an idol reply exists, and the fan comment is filled
	 * alongside it; without a reply the whole section is hidden.
	 */
	private void revoleTalkData(){
	 	if(StringUtils.isEmpty(mRefrence)){
	 		return;
	 	}
		Json json = new Json(mRefrence);
		if (json != null) {
			Json jsonIdolReply = json.getJson("idol_reply");
			Json jsonFansComment =  json.getJson("comment");
			if(jsonIdolReply != null){
				layoutTalk.setVisibility(View.VISIBLE);
				Comment cmtIdolReply = new Comment(jsonIdolReply);
				Comment cmtFansComment = new Comment(jsonFansComment);
				setDataForIdolReplyView(cmtIdolReply);
				setDataForFansCommentView(cmtFansComment);
			}else{
				layoutTalk.setVisibility(View.GONE);
			}
		}		
	}

	/**
	 * A type of exactly "text" shows the text with expressions rendered. Any other type, null
	 * included, hides the text and shows the voice view with its length. For example, the type
	 * "voice" makes voiceViewFans visible and tvFansContent gone. The voice URL is set in every
	 * case.
	 */
	private void setDataForFansCommentView(Comment cmtFansComment) {
		String type = cmtFansComment.type;
		String content = cmtFansComment.text;
		if("text".equals(type)){
			voiceViewFans.setVisibility(View.GONE);
			tvFansContent.setVisibility(View.VISIBLE);
			tvFansContent.setText(ExpressionUtil.getExpressionString(mContext, content));
		}else{
			voiceViewFans.setVisibility(View.VISIBLE);
			tvFansContent.setVisibility(View.GONE);
			voiceViewFans.setVoiceLength(cmtFansComment.voiceLength);
		}
		String headUrl = cmtFansComment.commentUser.getHeadUrl();
		// The placeholder is set on the shared static image worker before each load, so it also
		// applies to later loads by other callers.
		BaseActivity.mImageWorker.setLoadingImage(R.drawable.default_head);
		BaseActivity.mImageWorker.loadImage(headUrl, imgFansHead);
		String name = cmtFansComment.commentUser.nickName;
		tvFansName.setText(name);
		String time = ConvertUtils.getTimePassed(cmtFansComment.createTime);
		tvFansTime.setText(time);
		voiceViewFans.setVoiceUrl(cmtFansComment.voiceUrl);
	}

	/**
	 * Mirrors the fan method for the idol's reply, writing to the idol-side widgets.
	 */
	private void setDataForIdolReplyView(Comment cmtIdolReply) {
		String type = cmtIdolReply.type;
		String content = cmtIdolReply.text;
		if("text".equals(type)){
			voiceViewIdol.setVisibility(View.GONE);
			tvIdolContent.setVisibility(View.VISIBLE);
			tvIdolContent.setText(ExpressionUtil.getExpressionString(mContext, content));
		}else{
			voiceViewIdol.setVisibility(View.VISIBLE);
			tvIdolContent.setVisibility(View.GONE);
			voiceViewIdol.setVoiceLength(cmtIdolReply.voiceLength);
		}
		String headUrl = cmtIdolReply.commentUser.getHeadUrl();
		BaseActivity.mImageWorker.setLoadingImage(R.drawable.default_head);
		BaseActivity.mImageWorker.loadImage(headUrl, imgIdolHead);
		String name = cmtIdolReply.commentUser.nickName;
		tvIdolName.setText(name);
		String time = ConvertUtils.getTimePassed(cmtIdolReply.createTime);
		tvIdolTime.setText(time);
		voiceViewIdol.setVoiceUrl(cmtIdolReply.voiceUrl);
	}
	
    /**
     * Each call builds a fresh request for the feed_info endpoint that expects a single IdolTrends
     * object, replacing mainRequest, and then starts the load.
     */
    public void loadData() {
        mainRequest = new TaskRequest<IdolTrends>(new ApiInfo("http://app-server.example/api",
                "/idol/feed_info", ApiConfig.IDOL_DETAIL_PARAMS, 1), IdolTrends.class,
                TaskResult.TYPE_SINGLE);

        refresh();
    }

    private void refresh() {
        // A call made while the previous load is running is dropped, not queued.
        if (refreshTask == null || refreshTask.getStatus() != AsyncTask.Status.RUNNING) {
            Map<String, Object> params = mainRequest.getApiInfo().getParams();
            // The ApiInfo may start without a parameter map, so one is created and attached;
            // otherwise the id put below would never reach the request.
            if (params == null) {
                params = new HashMap<String, Object>();
                mainRequest.getApiInfo().setParams(params);
            }
            // The first name in IDOL_DETAIL_PARAMS is the key under which the trend id is sent.
            params.put(ApiConfig.IDOL_DETAIL_PARAMS[0], mId);
            refreshTask = new HttpTask(mContext, new BaseTask.TaskListener() {

                @Override
                public void onPostResult(TaskResult result) {
                    // A null result leaves the header unfilled. The error callback is empty, so a
                    // failed load also leaves it unfilled and idolTrends null.
                    idolTrends = (IdolTrends) result.singleData;
                    if (idolTrends != null) {
                        setDataForView();
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                }
            });
            refreshTask.execute(mainRequest);
        }

    }
    
    protected IdolTrends idolTrends;
    /**
     * Requires a loaded idolTrends and a BaseActivity context. The avatar URL gets "_60x60"
     * appended, so a profileImageUrl of "p" is loaded as "p_60x60".
     */
    protected void setDataForView() {
        tweetUserText.setText(idolTrends.screenName);
        String profileImageUrl = idolTrends.profileImageUrl;
        ((BaseActivity) mContext).mImageWorker.loadImage(profileImageUrl + "_60x60",
                profileImage);
        createTime.setText(ConvertUtils.getTimePassed(idolTrends.createdAt));
        String contentType = idolTrends.contentType;
        String content = idolTrends.content;
        String contentFor = idolTrends.contentFor;
        String replyType = idolTrends.replyType;
        TrendContent trend = new TrendContent(contentType, content, contentFor, replyType);
        trendContentView.setContent(trend);
        
        // Maps the trend's ref fields, plus pid, onto the reference widget in the order that
        // ReferenceTrends takes them.
        referenceView.setReference(new ReferenceTrends(idolTrends.refId, idolTrends.refActionType,
                idolTrends.refUserImg, idolTrends.refUserId, idolTrends.refUser,
                idolTrends.refStyleType, idolTrends.refContent, idolTrends.refContentFor,
                idolTrends.refVoiceLength, idolTrends.refMediathumb, idolTrends.pid,
                idolTrends.refSourceStr));
        MediaUnit media = new MediaUnit(((BaseActivity) mContext).mImageWorker,
                idolTrends.contentType, idolTrends.mediaName, idolTrends.mediaAlbum,
                idolTrends.mediaSource, idolTrends.mediaThumb, idolTrends.mediaUrl);
        mediaView.setMediaUnit(media);

        // The share listener is attached only here, so tapping share before the trend loads does
        // nothing, and each reload replaces the listener.
        share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MMAlert.showAlert(mContext, mContext.getString(R.string.share), mContext
                            .getResources()
                            .getStringArray(R.array.share_item), null, new MMAlert.OnAlertSelectId() {

                        @Override
                        public void onClick(int whichButton) {

                            // The menu index picks the action: 0 opens the share editor, 1 and 2
                            // send to WeChat with true and false, and 3 copies shareUrl to the
                            // clipboard. Indexes the switch does not list are ignored.
                            switch (whichButton) {
                                case MMAlertSelect1:
                                    Intent i = new Intent(mContext, ShareEditActivity.class);
                                    i.putExtra("username", idolTrends.screenName);
                                    i.putExtra("trendId", idolTrends.id);
                                    i.putExtra("img", idolTrends.mediaThumb);
                                    // The isPic extra is true only when contentType parses to
                                    // picture or text_picture.
                                    i.putExtra("isPic", 
                                            ContentType.parse(idolTrends.contentType) == ContentType.picture                                                    
                                            || ContentType.parse(idolTrends.contentType) == ContentType.text_picture)
                                            ;
                                    i.putExtra("trendType", "idol_feed");
                                    i.putExtra("trendContent", idolTrends.content);
                                    i.putExtra("shareUrl", idolTrends.shareUrl);
                                    mContext.startActivity(i);
                                    break;
                                case MMAlertSelect2:
                                    WeChat weChat = ((BaseActivity) mContext).weChat;
                                    weChat.sendMessageToWx(WechatEntity.parse(mContext,
                                            idolTrends,true));
                                    break;
                                case MMAlertSelect3:
                                    WeChat w = ((BaseActivity) mContext).weChat;
                                    w.sendMessageToWx(WechatEntity.parse(mContext,
                                            idolTrends,false));
                                    break;
                                case MMAlertSelect4:
                                    ClipboardManager cm = (ClipboardManager) mContext
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    cm.setText(idolTrends.shareUrl);
                                    break;
                            }

                        }
                    });
                }
            });
        // Passes the loaded support and comment counts to the owning comment view.
        mCommentView.setCommentAndSupportCount(idolTrends.supportCount, idolTrends.commentCount);
    }
    
    public void refreshCommentCount(long commentCount) {
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.idol_img:
            case R.id.idol_name:
                // Opens the idol's detail screen only when the trend has loaded and has a
                // non-empty userId; taps before that do nothing.
                if (idolTrends != null && !StringUtils.isEmpty(idolTrends.userId)) {
                    String id = idolTrends.userId;
                    Intent in = new Intent(mContext, IdolDetailActivity.class);
                    in.putExtra("userId", id);
                    mContext.startActivity(in);
                }
                break;
            case R.id.support:
                // The same guard applies to support, because support reads idolTrends.userId.
                if (idolTrends != null && !StringUtils.isEmpty(idolTrends.userId)) {
                    support(v);
                }
                break;
            // Calls startRegisterActivity and then opens the input box; the cast requires the
            // hosting context to be a CommentActivity.
            case R.id.comment:
            	((BaseActivity)mContext).startRegisterActivity();
            	((CommentActivity)mContext).commentView.bottomView.showInputMethod();
            	break;
            
        }

    }

    /**
     * Indexes of the share menu items, 0 to 3 in the order of R.array.share_item, matched in the
     * share switch.
     */
    private static final int MMAlertSelect2 = 1;
    private static final int MMAlertSelect3 = 2;
    private static final int MMAlertSelect4 = 3;
    private static final int MMAlertSelect1 = 0;
    /**
     * Kept so that a new support request starts only when none is running.
     */
    private AsyncTask<Object, Object, Boolean> supportTask = null;
    private TaskRequest<IdolTrends> mainRequest;

    /**
     * A logged-out user is sent to the login screen, and a user tapping their own trend gets a
     * toast saying they cannot support themselves. Otherwise a progress dialog is shown and one
     * background request is started.
     */
    public void support(View v) {
        if (Constant.currentUser == null) {
            Intent i = new Intent(mContext,
                    LgRegesterActivity.class);
            mContext.startActivity(i);
        } else {
            if (Constant.currentUser.id.equals(idolTrends.userId)) {
                BaseActivity._activity.showToast("亲，自己不能赞自己哦");
            } else {
                if (supportTask == null || supportTask.getStatus() != AsyncTask.Status.RUNNING) {
                    BaseActivity._activity.showProgress("提交中...");
                    supportTask = new AsyncTask<Object, Object, Boolean>() {

                        @Override
                        protected Boolean doInBackground(Object... args) {
                            Boolean res = null;
                            try {
                                // Sends the trend id and the user's access token to the support
                                // endpoint as the first two IDOL_SUPPORT_PARAMS names, and reads
                                // data.is_support from the reply.
                                ApiInfo api = new ApiInfo("http://app-server.example/api",
                                        "/idol/support",
                                        ApiConfig.IDOL_SUPPORT_PARAMS, 101);
                                Map<String, Object> p = api.getParams();
                                if (p == null) {
                                    p = new HashMap<String, Object>();
                                    api.setParams(p);
                                }
                                p.put(ApiConfig.IDOL_SUPPORT_PARAMS[0], mId);
                                p.put(ApiConfig.IDOL_SUPPORT_PARAMS[1],
                                        Constant.currentUser.accessToken);

                                String result = HttpUtils.getInst().getString(mContext,
                                        1, api.getSignatruedUrl(mContext),
                                        null);
                                Json j = new Json(result);
                                // Any status other than "ok", or a caught ErrorMsg, leaves res
                                // null, which onPostExecute treats as a network failure.
                                if ("ok".equals(j.getString("status"))) {
                                    boolean isSupport = j.getJson("data").getBoolean(
                                            "is_support");
                                    res = isSupport;
                                }
                            } catch (ErrorMsg e) {
                                e.printStackTrace();
                            }
                            return res;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // The server reports the new support state, so true adds one and false
                            // removes one. With supportCount 5, true shows 6 and false shows 4. A
                            // null result shows a network toast and leaves the count unchanged.
                            BaseActivity._activity.dismisProgress();
                            if (result != null) {
                                if (result) {
                                    idolTrends.supportCount += 1;
                                } else {
                                    idolTrends.supportCount -= 1;
                                }
                                // Adding an empty string turns the count into text, so setText
                                // receives a CharSequence and does not treat the number as a
                                // resource id.
                                support.setText(idolTrends.supportCount + "");
                            } else {
                                BaseActivity._activity.showToast("亲，网络好像不给力哦");

                            }
                        }

                    };
                    supportTask.execute();
                }
            }
        }

    }

}

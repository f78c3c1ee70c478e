/*
 * Global application object that runs once on process start: it reads the channel name from
 * manifest meta-data, sets up error messages, the database and default preferences, then builds
 * the emoticon tables and the list of idols hidden from friend lists. The emoticon list and
 * meaning map are filled together by initQQExpressData and handed out through getters. Screens
 * register their side menus, message views and unread-count badges here so other code can reach
 * them through this shared instance. removeNotshowIdols depends on mNotShowIdols, which onCreate
 * fills first and which it refills if empty.
 */
package com.sybeno.superidol;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.db.AppDatabase;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.metadata.Idol;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.HttpUtils;
import com.sybeno.superidol.utils.ResourceUtil;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.view.LeftView;
import com.sybeno.superidol.view.MsgFansReplyView;
import com.sybeno.superidol.view.MsgIdolsReplyView;
import com.sybeno.superidol.view.MsgPriMsgView;
import com.sybeno.superidol.view.RightView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {

    /**
     * 全局的开关
     */
    public static final boolean DEBUG = true;

    /**
     * Drawable resource ids of the emoticons, in order f001 upward; index i holds image number
     * i+1.
     */
    private List<Integer> qqExpress = new ArrayList<Integer>();


    public String[] mQQExpressMead;
    /**
     * Maps each emoticon meaning string to its drawable id; stays null until initQQExpressData
     * runs.
     */
    private HashMap<String, Integer> qqMapExpressMean;
    public ArrayList<String> mListQQExpressMead;

    /**
     * Static so code without a Context can reach the application context and preferences once
     * onCreate has set them.
     */
    public static Context mContext;
    public static SharedPreferences mPref;

    //列表中不显示的idols
    public ArrayList<FriendBean> mNotShowIdols = new ArrayList<>();
    //选中的偶像集合
    public ArrayList<FriendBean> mAttentinoIdols = new ArrayList<>();

    public boolean isPublishActive = false;

    //渠道号
    public static String app_channel = "";

    /**
     * Unread badges registered by a screen through the TextView overload of setMessageView; null
     * until then.
     */
    public TextView imgUnreadReplyCount;//支持评论 消息红点
    public TextView imgUnreadIdolReplyCount;//偶像评论 消息红点
    public TextView imgUnreadLetterCount;//私信 消息红点

    public boolean isPush;

    // 数据库的操作
    public AppDatabase mDb;

    @Override
    public void onCreate() {
        mContext = getApplicationContext();
        try {
            // Meta-data must be requested with GET_META_DATA, otherwise appInfo.metaData is not
            // populated.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // get channel id
            app_channel = appInfo.metaData.get("UMENG_CHANNEL")
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ErrorMsg.init(this);
        // The database handle is created before anything else that might query it.
        mDb = AppDatabase.getInstance(getApplicationContext());
        mPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Emoticon data is built here so the getters already return filled collections when the
        // first screen opens.
        initQQExpressData();
        //配置不显示列表
        if (AndroidUtils.isEmpty(mNotShowIdols)) {
            collectNotShowIdols();
        }
        super.onCreate();
    }

    private void initQQExpressData() {
        // The guard means the tables are built only once, while the list is still empty.
        if (AndroidUtils.isEmpty(qqExpress)) {
            qqExpress = new ArrayList<>();
            qqMapExpressMean = new HashMap<>();
            //qq表情含义
            mQQExpressMead = this.getResources().getStringArray(R.array.expression_item);
            mListQQExpressMead = new ArrayList<>(Arrays.asList(mQQExpressMead));
            String expressionName = "";
            // 表情图片资源名为 f001 ~ f073
            for (int i = 1; i <= 73; i++) {
                // Pads the number to three digits, e.g. 7 gives "f007" and 42 gives "f042".
                if (i < 10) {
                    expressionName = "f00" + i;
                } else if (i < 100) {
                    expressionName = "f0" + i;
                } else {
                    expressionName = "f" + i;
                }
                // Each id is appended in loop order, so the list position matches the image number
                // minus one.
                int id = ResourceUtil.getDrawableId(this,expressionName);
                qqExpress.add(id);
            }

            // Pairs meaning i with drawable i by position, so the expression_item array must hold
            // at least 72 entries or this throws.
            for (int i = 0; i < 72; i++) {
                qqMapExpressMean.put(mQQExpressMead[i], qqExpress.get(i));
            }
        }
    }

    protected void collectNotShowIdols() {
        // Each configured id becomes a FriendBean holding only an Idol id, which is enough to
        // match entries for removal.
        String[] str_ids = getResources().getStringArray(R.array.super_idols_id);
        if (str_ids != null) {
            for (int i = 0; i < str_ids.length; i++) {
                FriendBean friendBean = new FriendBean();
                Idol idol = new Idol();
                idol.id = str_ids[i];
                friendBean.idol = idol;
                mNotShowIdols.add(friendBean);
            }
        }
    }

    /**
     * 暴露出去的QQ表情
     */
    public List<Integer> getListQQExpress() {
        // The live list is returned, so changes made by callers affect every other user of it.
        return qqExpress;
    }

    /**
     * 暴露出去的QQ的表情对应的含义
     */
    public HashMap<String, Integer> getQQExpressMap() {
        return qqMapExpressMean;
    }


    public void inform() {

    }

    private LeftView leftView;
    private RightView rightView;

    public void setLeftView(LeftView menu) {
        leftView = menu;
    }

    public LeftView getLeftView() {
        return leftView;
    }

    public void setRightView(RightView rightView) {
        this.rightView = rightView;
    }

    public RightView getRightView() {
        return rightView;
    }


    /**
     * 分享内容
     */
    public void shareForward(String contentId, String contentType) {
        // 获取 URL
        ApiInfo info = new ApiInfo("https://api.example/api",
                "/other/forward", ApiConfig.SHARE_STATISTICS_PARAMS);
        // ApiInfo may not create a parameter map, so one is attached before values are put into
        // it.
        Map<String, Object> params = info.getParams();
        if (params == null) {
            params = new HashMap<String, Object>();
            info.setParams(params);
        }
        // Keys are taken by position from SHARE_STATISTICS_PARAMS: 0 is the content id, 1 the
        // content type, 2 the access token.
        params.put(ApiConfig.SHARE_STATISTICS_PARAMS[0], contentId);
        params.put(ApiConfig.SHARE_STATISTICS_PARAMS[1], contentType);
        // Without a logged-in user the token is sent as an empty string instead of skipping the
        // request.
        params.put(ApiConfig.SHARE_STATISTICS_PARAMS[2],
                Constant.currentUser != null ? Constant.currentUser.accessToken : "");
        try {
            // Only the signed request URL matters here; the response is not read, and errors are
            // just printed.
            HttpUtils.getInst().getString(BaseApplication.this, info.getSignatruedUrl(BaseApplication.this), null);
        } catch (ErrorMsg e) {
            e.printStackTrace();
        }


    }

    /**
     * 移除 添加到我的列表里面不显示的idol
     */
    public void removeNotshowIdols(List<FriendBean> friendBeen) {
        // An empty or null list is left untouched.
        if (!AndroidUtils.isEmpty(friendBeen)) {
            // Builds a bean from the current user's id and name so that list removal, which
            // compares with equals, drops the user's own entry.
            if (Constant.currentUser != null) {//从朋友圈移除自己
                FriendBean currentBean = new FriendBean();
                Idol idol = new Idol();
                currentBean.idol = idol;
                currentBean.idol.id = Constant.currentUser.id;
                currentBean.idol.name = Constant.currentUser.name;
                friendBeen.remove(currentBean);
            }
            if (!AndroidUtils.isEmpty(mNotShowIdols)) {
                friendBeen.removeAll(mNotShowIdols);
            } else {
                // If the hidden list was emptied, it is rebuilt from resources before filtering,
                // so hidden idols are still removed.
                collectNotShowIdols();
                friendBeen.removeAll(mNotShowIdols);
            }
        }

    }

    /**
     * 收集被选择的偶像
     */
    public void collectAttentionIdol(FriendBean friendBean) {
        if (null != friendBean && null != friendBean.idol) {
            // Follow state decides the direction: following adds the bean, otherwise it is
            // removed; add does not check for duplicates, so repeated calls can add the same bean
            // again.
            if (friendBean.idol.isFollowing) {
                mAttentinoIdols.add(friendBean);
            } else {
                mAttentinoIdols.remove(friendBean);
            }

        }
    }


    // 消息view
    public MsgFansReplyView messageComments;
    public MsgIdolsReplyView messageStarComments;
    public MsgPriMsgView messagePrivateLetter;

    /**
     * Stores the three message views so they can be reached later through the public fields.
     */
    public void setMessageView(MsgFansReplyView messageComments,
                               MsgIdolsReplyView messageStarComments,
                               MsgPriMsgView messagePrivateLetter) {
        this.messageComments = messageComments;
        this.messageStarComments = messageStarComments;
        this.messagePrivateLetter = messagePrivateLetter;
    }

    /**
     * 消息红点View
     */
    public void setMessageView(TextView imgUnreadReplyCount,
                               TextView imgUnreadIdolReplyCount,
                               TextView imgUnreadLetterCount) {
        // Stores the badges for other code to update.
        this.imgUnreadReplyCount = imgUnreadReplyCount;
        this.imgUnreadIdolReplyCount = imgUnreadIdolReplyCount;
        this.imgUnreadLetterCount = imgUnreadLetterCount;
    }

    /**
     * 是否是最开始安装app  第一次
     */
    public boolean isFirstInstall() {
        //先获取保存的本地标示
        String isFirstInstall = Constant.getSharedPreferences(this, "IS_FIRST_INSTALL");
        // An empty stored flag means nothing has been saved yet, which is treated as a first
        // install.
        return StringUtils.isEmpty(isFirstInstall);
    }


}

/*
 * Builds share payloads from app content: each static parse overload creates a WechatEntity,
 * copies the timeline flag and fills type, text, media link and thumbnail from an ActiveBean or a
 * Trend. For the timeline, the content text becomes the title; otherwise a fixed default title is
 * kept and the text goes into the description. The public fields start at non-null defaults, so
 * any field a parse path leaves untouched reads as an empty string or zero.
 */
package com.sybeno.superidol.share;

import android.content.Context;

import com.sybeno.superidol.R;
import com.sybeno.superidol.metadata.ActiveBean;
import com.sybeno.superidol.metadata.ContentType;
import com.sybeno.superidol.metadata.IdolTrends;
import com.sybeno.superidol.metadata.Trend;
import com.sybeno.superidol.utils.IOUtils;

public class WechatEntity {
    /**
     * Numeric kind code; both parse paths set 5, while initEntity picks 1 to 4 by content type.
     */
    public int type;
    public String title = "";
    public String description = "";
    public String mediaUri = "";
    public String thumb = "";
    /**
     * Drawable resource used as the thumbnail by both parse paths, which leave thumb empty.
     */
    public int thumbResId = 0;
    public boolean toTimeLine = false;

    /**
     * Callers should treat the result as a fresh object; nothing is cached or shared between
     * calls.
     */
    public static WechatEntity parse(Context context, ActiveBean bean, boolean toTimeLine) {
        WechatEntity entity = new WechatEntity();
        entity.toTimeLine = toTimeLine;

        entity.type = 5;
        entity.title = "号外_超级偶像";
        // Only one of title or description receives the subject: the timeline case overwrites the
        // default title and leaves description empty.
        if (toTimeLine) {
            entity.title = bean.subject;
        } else {
            entity.description = bean.subject;
        }

        entity.mediaUri = bean.shareUrl;
        entity.thumbResId = R.drawable.ic_launcher;

        return entity;
    }

    /**
     * Delegates all field filling to initLinkEntity, so Trend shares always get type 5 and the
     * launcher icon regardless of contentType.
     */
    public static WechatEntity parse(Context context, Trend bean, boolean toTimeLine) {
        WechatEntity entity = new WechatEntity();
        entity.toTimeLine = toTimeLine;
        initLinkEntity(context, bean, entity, toTimeLine);

        return entity;
    }

    private static void initLinkEntity(Context context, Trend bean, WechatEntity entity, boolean toTimeLine) {
        entity.type = 5;
        entity.title = "号外_超级偶像";
        // The subclass check runs before the timeline check, so IdolTrends never uses
        // bean.content; the text is built from screenName instead.
        if (bean instanceof IdolTrends) {
            if (toTimeLine) {
                // The positional placeholder %1$s is filled with screenName, so a null name prints
                // as "null".
                entity.title = String.format("号外里的%1$s发声啦~", bean.screenName);
            } else {
                entity.description = String.format("号外里的%1$s发声啦~", bean.screenName);
            }
        } else {
            if (toTimeLine) {
                entity.title = bean.content;
            } else {
                entity.description = bean.content;
            }
        }

        entity.mediaUri = bean.shareUrl;
        entity.thumbResId = R.drawable.ic_launcher;
    }

    /**
     * Maps the parsed contentType to a type code and fields; reply, vote, support and join build
     * the description from screenName plus contentFor.
     */
    private static void initEntity(Context context, Trend bean, WechatEntity entity) {
        ContentType type = ContentType.parse(bean.contentType);
        switch (type) {
            case text:
            case text_audio:
                entity.type = 1;
                entity.description = bean.content;
                break;

            case picture:
            case text_picture:
                entity.type = 2;
                entity.description = bean.content;
                entity.title = bean.content;
                entity.mediaUri = bean.mediaThumb;
                // The cache key is mediaThumb plus a size suffix: mediaThumb "abc" looks up
                // "abc_450x180", and the absolute path of that local file is stored.
                entity.thumb = IOUtils.getCacheImageFile(context, bean.mediaThumb + "_450x180").getAbsolutePath();
                break;

            case audio:
                entity.type = 1;
                entity.description = bean.screenName + "在号外里发表里一段语音";
                break;

            case video:
            case text_video:
                entity.type = 3;
                entity.description = bean.content;
                entity.mediaUri = bean.mediaUrl;
                entity.thumb = IOUtils.getCacheImageFile(context, bean.mediaThumb + "_210x150").getAbsolutePath();
                break;

            case music:
            case text_music:
                entity.type = 4;
                entity.description = bean.content;
                entity.mediaUri = bean.mediaUrl;
                entity.thumb = IOUtils.getCacheImageFile(context, bean.mediaThumb + "_210x150").getAbsolutePath();
                break;

            case link:
            case text_link:
                entity.type = 5;
                entity.description = bean.content;
                entity.mediaUri = bean.mediaUrl;
                // Unlike the other media cases, thumb keeps the raw mediaThumb value instead of a
                // cached file path.
                entity.thumb = bean.mediaThumb;
                break;

            case reply_text:
            case reply_voice:
                entity.type = 1;
                entity.description = bean.screenName + "在号外里评论了" + bean.contentFor;
                break;

            case vote:
                entity.type = 1;
                entity.description = bean.screenName + "在号外里赞了" + bean.contentFor;
                break;

            case support:
                entity.type = 1;
                entity.description = bean.screenName + "在号外里支持了" + bean.contentFor;
                break;

            case join:
                entity.type = 1;
                entity.description = bean.screenName + "在号外里参加了" + bean.contentFor;
                break;

            // Unmatched types change nothing, leaving type 0 and the empty-string defaults.
            default:
                break;
        }
    }

    /**
     * Leaves out thumbResId, so two entities differing only in icon print the same.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("type=").append(type).append(",");
        sb.append("title=").append(title).append(",");
        sb.append("description=").append(description).append(",");
        sb.append("mediaUri=").append(mediaUri).append(",");
        sb.append("thumb=").append(thumb).append(",");
        sb.append("istoTimeLine=").append(toTimeLine);
        return sb.toString();
    }
}

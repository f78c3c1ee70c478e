package com.sybeno.superidol.metadata;

/** 引用类型 */
public enum ReferenceType {
    /** 文本 */
    text,
    /** 语音 */
    audio,
    /** 带图文 */
    text_picture,
    /** 图片 */
    picture,
    /** 音乐 */
    music,
    /** 视频 */
    video,
    /** 投票 */
    vote,
    /** 支持 */
    support,
    /** 回复文本 */
    reply_text,
    /** 回复音频 */
    reply_audio,
    /** 活动 */
    activity,
    /** 参与 */
    join,

    none;
    
    /**
     * Only exact lower-case constant names match. Anything else, including null, becomes none
     * rather than throwing.
     */
    public static ReferenceType parse(String type) {
        ReferenceType n;
        try {
            n = ReferenceType.valueOf(type);
        } catch (Exception e) {
            n = ReferenceType.none;
        }
        return n;
    }
}

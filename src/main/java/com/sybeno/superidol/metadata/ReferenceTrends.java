/*
 * Holds one quoted trend's display data as strings set once through the constructor. actionType
 * tells which feed the quote comes from, while styleType tells the kind of quoted content.
 */
package com.sybeno.superidol.metadata;

public class ReferenceTrends {

    /** 引用的trend id */
    public String id;
    /** 引用类型 */
    public String actionType;// 注意和styleType的区别（引用类型即在观星台还是星之间)
    public String imgUrl;
    /** 引用人name */
    public String user;
    /** 引用人id */
    public String userId;
    /** 引用的类型 */
    public String styleType;// trend 引用的内容的类型(text,audio,picture,video,music,text_picture)
    /** 内容 */
    public String contents;
    /** 内容来自 */
    public String contentFor;
    /** 语音 */
    public String voiceLength;
    /** 视频图片 */
    public String mediaThumb;
    /** 被引用的id */
    public String pid;

    public String sourceStr;// 引用的来源

    /**
     * Argument order differs from field order: userId comes before user here, so swapping them at
     * a call site would store the name as the id.
     */
    public ReferenceTrends(String id, String actionType, String imgUrl,
            String userId, String user, String styleType, String contents,
            String contentFor, String voiceLength, String mediaThumb,
            String pid, String sourceStr) {
        super();
        this.id = id;
        this.actionType = actionType;
        this.imgUrl = imgUrl;
        this.user = user;
        this.userId = userId;
        this.styleType = styleType;
        this.contents = contents;
        this.contentFor = contentFor;
        this.voiceLength = voiceLength;
        this.mediaThumb = mediaThumb;
        this.pid = pid;
        this.sourceStr = sourceStr;
    }
}

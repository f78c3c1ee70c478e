/*
 * Shows a preview of up to three comments, parsed from a JSON array, in the three fixed rows of
 * comments_content, plus a "more comments" link showing the total count. setComments parses the
 * array and stores the trend, user, vote and type values used by the click handlers. It then fills
 * each row as text or voice. Voice rows play through the hosting BaseActivity's media service and
 * drive that row's progress bar and frame animation. setCommentCount stores the total passed to
 * CommentActivity and formats the link. The arrays built in init are parallel, with index 0–2
 * meaning the same row in each.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.CommentActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.Comment;
import com.sybeno.superidol.utils.ConvertUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsView extends LinearLayout {
    private static final String TAG = "CommentsView";
    /**
     * This and the other view arrays hold one slot per row, and all are indexed by the same row
     * number.
     */
    private TextView[] commentContents;
    private TextView[] voiceLengths;
    private RelativeLayout[] commentRows;
    private RelativeLayout[] voiceLayouts;
    private AnimationDrawable[] voiceAnimations;
    private ImageView commentTag;
    private TextView commentMore;
    private ProgressBar[] loadVoiceProgress;
    /**
     * trendId, userId, type and voteCount are written by a successful setComments and read by the
     * click listeners when the click happens.
     */
    private String trendId;
    private String userId;
    private String type;
    /**
     * Set only by setCommentCount and 0 until it is called. Row clicks read the current value.
     */
    private long commentCount;
    private long voteCount;

    public CommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentsView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflated with this view as root, so the layout's three rows become children of this
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.comments_content, this);
        commentContents = new TextView[3];
        voiceLengths = new TextView[3];
        commentRows = new RelativeLayout[3];
        voiceLayouts = new RelativeLayout[3];
        voiceAnimations = new AnimationDrawable[3];
        loadVoiceProgress = new ProgressBar[3];
        commentRows[0] = (RelativeLayout) findViewById(R.id.row1);
        commentRows[1] = (RelativeLayout) findViewById(R.id.row2);
        commentRows[2] = (RelativeLayout) findViewById(R.id.row3);
        commentContents[0] = (TextView) findViewById(R.id.comment1_content);
        commentContents[1] = (TextView) findViewById(R.id.comment2_content);
        commentContents[2] = (TextView) findViewById(R.id.comment3_content);
        voiceLengths[0] = (TextView) findViewById(R.id.voice_length1);
        voiceLengths[1] = (TextView) findViewById(R.id.voice_length2);
        voiceLengths[2] = (TextView) findViewById(R.id.voice_length3);
        voiceLayouts[0] = (RelativeLayout) findViewById(R.id.voice_layout1);
        voiceLayouts[1] = (RelativeLayout) findViewById(R.id.voice_layout2);
        voiceLayouts[2] = (RelativeLayout) findViewById(R.id.voice_layout3);
        ImageView voiceStates1 = (ImageView) findViewById(R.id.voice_state1);
        ImageView voiceStates2 = (ImageView) findViewById(R.id.voice_state2);
        ImageView voiceStates3 = (ImageView) findViewById(R.id.voice_state3);
        // The casts require each voice_state image to carry an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        voiceAnimations[0] = (AnimationDrawable) voiceStates1.getDrawable();
        voiceAnimations[1] = (AnimationDrawable) voiceStates2.getDrawable();
        voiceAnimations[2] = (AnimationDrawable) voiceStates3.getDrawable();
        // Each progress bar is looked up inside its own voice layout.
        loadVoiceProgress[0] = (ProgressBar) voiceLayouts[0].findViewById(R.id.load_voice_progress1);
        loadVoiceProgress[1] = (ProgressBar) voiceLayouts[1].findViewById(R.id.load_voice_progress2);
        loadVoiceProgress[2] = (ProgressBar) voiceLayouts[2].findViewById(R.id.load_voice_progress3);
        commentTag = (ImageView) findViewById(R.id.comment_tag);
        commentMore = (TextView) findViewById(R.id.more_comments);
    }

    public void setComments(String json, String trendId, String userId, long voteCount, String type) {
        // Null or empty JSON hides every row and the tag, and returns without changing the stored
        // context fields.
        if (json == null || json.length() == 0) {
            for (int i = 0; i < 3; i++) {
                commentRows[i].setVisibility(View.GONE);
            }
            commentTag.setVisibility(View.GONE);
            return;
        }
        JSONArray array = null;
        try {
            array = new JSONArray(json);
            // The tag shows only for a non-empty array. An empty array still goes through the loop
            // below, where every row fails and is hidden.
            if (array.length() > 0) {
                commentTag.setVisibility(View.VISIBLE);
            } else {
                commentTag.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            for (int i = 0; i < 3; i++) {
                commentRows[i].setVisibility(View.GONE);
            }
            commentTag.setVisibility(View.GONE);
            return;
        }
        // Stored only after a successful parse, so the listeners below see values from the last
        // valid call.
        this.trendId = trendId;
        this.userId = userId;
        this.voteCount = voteCount;
        this.type = type;
        // Always visits three slots. For a two-element array, getJSONObject(2) throws
        // JSONException and row 2 is hidden, as is any slot whose element is not an object or
        // fails Comment parsing.
        for (int i = 0; i < 3; i++) {
            final Comment comment;
            try {
                JSONObject object = array.getJSONObject(i);
                comment = new Comment(object.toString());
                Log.i(TAG, comment.toString());
            } catch (JSONException e) {
                commentRows[i].setVisibility(View.GONE);
                continue;
            }

            commentRows[i].setVisibility(View.VISIBLE);
            // Opens CommentActivity in "reply" mode, addressed to this comment's author. type and
            // userId are this call's parameters, while trendId, commentCount and voteCount are
            // read from the fields at click time.
            commentRows[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentActivity.actionShow(getContext(), CommentsView.this.trendId, type, comment.commentUser.id, comment.commentUser.nickName, "reply", true, commentCount, CommentsView.this.voteCount, userId);
                }
            });
            // Any type other than "text" is treated as a voice comment.
            if ("text".equals(comment.type)) {
                commentContents[i].setText(comment.getCommentString(getContext()));
                voiceLayouts[i].setVisibility(View.GONE);
                voiceLengths[i].setVisibility(View.GONE);
                voiceLengths[i].setClickable(false);
            } else {
                commentContents[i].setText(comment.getNickName(getContext()));
                // A length of "12" is shown as 12 followed by a double quote; a missing length
                // shows an empty label.
                String length = TextUtils.isEmpty(comment.voiceLength) ? "" : comment.voiceLength + "\"";
                voiceLayouts[i].setVisibility(View.VISIBLE);
                voiceLengths[i].setVisibility(View.VISIBLE);
                voiceLengths[i].setText(length);
                // Copy of the loop index that the listener and callbacks can capture.
                final int position = i;
                voiceLayouts[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The spinner shows from the tap until onPrepared or playCompletion hides
                        // it.
                        if (loadVoiceProgress[position] != null) {
                            loadVoiceProgress[position].setVisibility(View.VISIBLE);
                        }
                        ((BaseActivity) getContext()).getMediaService().playVoice(comment.voiceUrl, new MediaService.MediaStateCallback() {
                            @Override
                            public void progressUpdate(long duration, long progress) {
                            }

                            @Override
                            public void playCompletion() {
                                // Completion hides a spinner still showing, then stops the
                                // animation and rewinds it to its first frame.
                                if (loadVoiceProgress[position].getVisibility() == View.VISIBLE) {
                                    loadVoiceProgress[position].setVisibility(View.GONE);
                                }
                                voiceAnimations[position].stop();
                                voiceAnimations[position].selectDrawable(0);
                            }

                            @Override
                            public void onPrepared() {
                                // Playback is ready: swap the spinner for the playing animation.
                                loadVoiceProgress[position].setVisibility(View.GONE);
                                voiceAnimations[position].start();
                            }

                        });
                    }
                });
                // Each rebind matches the animation to the media service's state, so a row bound
                // while its clip plays keeps animating; otherwise it rests on frame 0.
                if (MediaService.isPlaying(comment.voiceUrl)) {
                    voiceAnimations[position].start();
                } else {
                    voiceAnimations[position].stop();
                    voiceAnimations[position].selectDrawable(0);
                }
            }
        }
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
        // A count of zero hides the link.
        if(commentCount == 0){
            commentMore.setVisibility(View.GONE);
        }else{
            commentMore.setVisibility(View.VISIBLE);
            // The count is passed through ConvertUtils.num2String before being placed into the
            // tweet_comment_count template.
            String commentCountText = String.format(getContext().getResources().getString(R.string.tweet_comment_count),
                    ConvertUtils.num2String(commentCount));
            SpannableStringBuilder commentCountSSB = new SpannableStringBuilder(commentCountText);

            // Red and bold cover the text from index 4 to length−2. This assumes the template puts
            // exactly four characters before the number and two after; for a 10-character result
            // the span covers indices 4–8.
            commentCountSSB.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.main_red)), 4, commentCountText.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            commentCountSSB.setSpan(new StyleSpan(Typeface.BOLD), 4, commentCountText.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            commentMore.setText(commentCountSSB);
            commentMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens CommentActivity in "comment" mode, passing userId for both user
                    // arguments. It reads trendId, type, userId and voteCount from the fields, so
                    // setComments must already have run.
                    CommentActivity.actionShow(getContext(), trendId, type, userId, userId, "comment", true, CommentsView.this.commentCount, voteCount, userId);
                }
            });
        }
    }
}

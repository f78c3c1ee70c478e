/*
 * Shows two candidates passed in the launching intent and casts a vote for whichever avatar is
 * tapped. Each avatar tap calls submitVote with the matching user and swaps the avatar for a
 * checked mark. submitVote starts a new HttpAsyncTask only when the previous one is not running,
 * so taps made while a vote is in flight send nothing. Both outcomes close the screen, but only
 * success sets RESULT_OK, so on failure or cancel the caller gets the platform default,
 * RESULT_CANCELED.
 */
package com.sybeno.superidol.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.User;
import com.sybeno.superidol.request.ActiveVoteRequest;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.widget.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ActiveVoteActivity extends BaseActivity {

    private RoundedImageView roundImageLeft;
    private RoundedImageView roundImageRight;
    private TextView tvNickNameLeft;
    private TextView tvNickNameRight;
    /**
     * The left slot reads index 0 of this list and the right slot reads index 1.
     */
    private ArrayList<User> mVoteUsers;
    /**
     * Holds the last vote task so that a second tap while it runs does not send another vote.
     */
    private AsyncTask<Object, Object, BaseRequest> task;
    private String mId;
    private String mPID;
    private ImageView ImageCheckedLeft;
    private ImageView ImageCheckedRight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_vote);
        mId = getIntent().getStringExtra("activeId");
        mPID = getIntent().getStringExtra("pid");
        // The cast is unchecked, so the extra must hold a serialized ArrayList of User.
        mVoteUsers = (ArrayList<User>)getIntent().getSerializableExtra("users");
        // A missing or empty list closes the screen before any view is bound.
        if (AndroidUtils.isEmpty(mVoteUsers)) {
            finish();
            return;
        }
        roundImageLeft = (RoundedImageView)findViewById(R.id.roundImageLeft);
        roundImageRight = (RoundedImageView)findViewById(R.id.roundImageRight);
        tvNickNameLeft = (TextView)findViewById(R.id.tvNickNameLeft);
        tvNickNameRight = (TextView)findViewById(R.id.tvNickNameRight);
        ImageCheckedLeft = (ImageView)findViewById(R.id.ImageCheckedLeft);
        ImageCheckedRight = (ImageView)findViewById(R.id.ImageCheckedRight);
        // Both loads use the worker's placeholder and fade settings: the default head is shown
        // while loading and there is no fade-in.
        mImageWorker.setLoadingImage(R.drawable.default_head);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.loadImage(mVoteUsers.get(0).headUrl, roundImageLeft);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.default_head);
        mImageWorker.loadImage(mVoteUsers.get(1).headUrl, roundImageRight);
        tvNickNameLeft.setText(mVoteUsers.get(0).nickName);
        tvNickNameRight.setText(mVoteUsers.get(1).nickName);

        findViewById(R.id.btnVoteCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        roundImageLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The request starts before the avatar is hidden, and the checked mark replaces
                // the avatar at once, without waiting for the result.
                submitVote(mVoteUsers.get(0));
                roundImageLeft.setVisibility(View.GONE);
                ImageCheckedLeft.setVisibility(View.VISIBLE);
            }
        });

        roundImageRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitVote(mVoteUsers.get(1));
                roundImageRight.setVisibility(View.GONE);
                ImageCheckedRight.setVisibility(View.VISIBLE);
            }
        });

    }

    public void submitVote(User user) {
        // A null task, or one that is PENDING or FINISHED rather than RUNNING, lets a new vote
        // start; otherwise the call does nothing.
        if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
            task = new HttpAsyncTask(this, new OnUICallback() {

                @Override
                public void onProgress(int state, String message) {
                    _activity.showToast("投票失败");
                    finish();
                }

                @Override
                public void onGetResult(BaseRequest request) {
                    _activity.showToast("投票成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                }

            }).execute(new ActiveVoteRequest(_activity, mId, mPID, user.id));
        }
    }

    @Override
    protected void onPause() {
        // The analytics agent's pause and resume calls are paired with the lifecycle so that time
        // on this screen is counted.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

}

/*
 * Shows an activity's quiz questions, lets the user answer them, and reports the outcome back to
 * the screen that opened it. actionShow starts the screen for a result, passing the activity id,
 * the pid and the isJoin flag. onCreate shows a progress dialog, then runs findView, setListeners
 * and loadQuestions in that order, because the listeners attach to the views and the adapter that
 * findView creates. The question request's listener fills the adapter. The adapter's finish
 * callback enables the submit button. submit posts the answers and score, and submitListener sets
 * the result and switches the list to read-only.
 */
package com.sybeno.superidol.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.AnswerAdapter;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.metadata.TestItem;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveAnswerActivity extends BaseActivity {
    private ListView questionList;
    private HttpTask task = null;
    private TextView submit;
    private HttpTask submitTask;
    private String activeId;
    private String pid;
    private TaskRequest<TestItem> request;
    private AnswerAdapter adapter;
    private ImageButton btnBack;
    /**
     * When true, the screen opens read-only: the submit button is hidden and the adapter is built
     * with false.
     */
    private boolean isJoin;
    private TextView title;
    /**
     * Request code that actionShow passes to startActivityForResult; the caller matches
     * onActivityResult against it.
     */
    public static final int REQUESTCODE = 53559;

    /**
     * Started for a result so that the caller receives the is_join extra set after a successful
     * submit.
     */
    public static void actionShow(Activity fromAct, String activeId, String pid,boolean isJoin) {
        Intent intent = new Intent(fromAct, ActiveAnswerActivity.class);
        intent.putExtra("activeId", activeId);
        intent.putExtra("pid", pid);
        intent.putExtra("isJoin",isJoin);
        fromAct.startActivityForResult(intent, REQUESTCODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_answer_question);
        // Both callbacks of listener dismiss this dialog, so it closes on success and on error
        // alike.
        showProgress("正在获取题目...");
        findView();
        setListeners();
        loadQuestions();
    }

    /**
     * Reads the ids from the intent and requests a TestItem collection. Parameters are filled by
     * position in ACTIVITY_ANSWER_PARAMS: slot 0 is the activity id, slot 1 the pid, and slot 2
     * the access token, or "" when no user is logged in.
     */
    private void loadQuestions() {
        Intent intent = getIntent();
        this.activeId = intent.getStringExtra("activeId");
        this.pid = intent.getStringExtra("pid");
        request = new TaskRequest<TestItem>(new ApiInfo(
                "https://app.example/api", "/activity/get_question",
                ApiConfig.ACTIVITY_ANSWER_PARAMS, 0),
                TestItem.class,
                TaskResult.TYPE_COLLECTION);
        Map<String, Object> params = request.getApiInfo().getParams();
        // ApiInfo may hold no map; a new one is attached to the request so the puts below reach
        // it.
        if (params == null) {
            params = new HashMap<String, Object>();
            request.getApiInfo().setParams(params);
        }
        params.put(ApiConfig.ACTIVITY_ANSWER_PARAMS[0], this.activeId);
        params.put(ApiConfig.ACTIVITY_ANSWER_PARAMS[1], this.pid);
        params.put(ApiConfig.ACTIVITY_ANSWER_PARAMS[2],
                Constant.currentUser == null ? "" : Constant.currentUser.accessToken);
        task = new HttpTask(_activity, listener);
        task.execute(request);
    }

    private void setListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // The adapter reports whether the answers are complete; the submit button is enabled with
        // the finish text only then.
        adapter.setFinishListener(new AnswerAdapter.AnswerListener() {
            @Override
            public void onFinish(boolean isFinish) {
                if (isFinish) {
                    submit.setText(R.string.active_answer_finish);
                    submit.setEnabled(true);
                } else {
                    submit.setText(R.string.active_answer);
                    submit.setEnabled(false);
                }
            }
        });
    }

    private void findView() {
        // isJoin is read here, not in loadQuestions, because the adapter's constructor argument
        // depends on it before setAdapter.
        isJoin = getIntent().getBooleanExtra("isJoin",false);
        questionList = (ListView) findViewById(R.id.question_list);
        submit = (TextView) findViewById(R.id.submit);
        btnBack = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        if(isJoin){
            title.setVisibility(View.VISIBLE);
            submit.setVisibility(View.GONE);
            btnBack.setImageResource(R.drawable.btn_shut);
            adapter = new AnswerAdapter(this,false);
        }else{
            adapter = new AnswerAdapter(this,true);
        }
        questionList.setAdapter(adapter);
    }

    /**
     * On STATUS_OK the collection is cast to List<TestItem>, matching the TYPE_COLLECTION and
     * TestItem.class given in the request. Any other status only closes the progress dialog and
     * leaves the list empty.
     */
    private BaseTask.TaskListener listener = new BaseTask.TaskListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onPostResult(TaskResult result) {
            dismisProgress();
            if (result.status == TaskResult.STATUS_OK) {
                adapter.setData((List<TestItem>) result.collectionData);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            LogInfo.w(TAG, "error:" + errorCode + ",msg:" + msg);
            dismisProgress();
        }
    };

    /**
     * Puts the screen into the isJoin layout (title shown, submit hidden) without changing the
     * back icon, and stops further answer changes.
     */
    private void showAnswer() {
        title.setVisibility(View.VISIBLE);
        submit.setVisibility(View.GONE);
        adapter.setCheckable(false);
    }

    private void submit() {
        // Ignores taps while an earlier submit is still running; once that task has finished, a
        // new submit is allowed.
        if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING)     return;
        TaskRequest<TestItem> request = new TaskRequest<TestItem>(new ApiInfo(
                "https://app.example/api", "/activity/join_answer",
                ApiConfig.ACTIVITY_ANSWER_SUBMIT_PARAMS, 1),
                TestItem.class,
                TaskResult.TYPE_RAW);
        Map<String, Object> params = request.getApiInfo().getParams();
        if (params == null) {
            params = new HashMap<String, Object>();
            request.getApiInfo().setParams(params);
        }
        params.put(ApiConfig.ACTIVITY_ANSWER_SUBMIT_PARAMS[0], this.activeId);
        params.put(ApiConfig.ACTIVITY_ANSWER_SUBMIT_PARAMS[1], this.pid);
        params.put(ApiConfig.ACTIVITY_ANSWER_SUBMIT_PARAMS[2],
                Constant.currentUser == null ? "" : Constant.currentUser.accessToken);
        // Answers and score are read from the adapter at the moment of the tap, so later changes
        // are not sent.
        params.put(ApiConfig.ACTIVITY_ANSWER_SUBMIT_PARAMS[3], adapter.getAnswers());
        params.put(ApiConfig.ACTIVITY_ANSWER_SUBMIT_PARAMS[4], adapter.getScore());
        submitTask = new HttpTask(_activity, submitListener);
        submitTask.execute(request);
    }

    /**
     * The toast compares the question count with the score. With 5 questions, a score of 5 gives
     * the all-correct message and a score of 3 gives the try-again one. The result is set and the
     * list locked only when the raw JSON also has status "ok"; otherwise the screen stays editable
     * for resubmission.
     */
    private BaseTask.TaskListener submitListener = new BaseTask.TaskListener() {
        @Override
        public void onPostResult(TaskResult result) {
            if (result.status == TaskResult.STATUS_OK) {
                Toast.makeText(_activity,
                        adapter.getCount() == adapter.getScore() ? "亲,恭喜全部答对了"
                                : "亲,有错误哦,再接再厉啊", Toast.LENGTH_SHORT).show();
                Json json = new Json(result.rawData);
                if ("ok".equals(json.getString("status"))) {
                    Intent in = new Intent();
                    in.putExtra("is_join", json.getJson("data").getBoolean("is_join"));
                    setResult(RESULT_OK, in);
                    showAnswer();
                }
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            // Asks the user to submit again; the submit button stays visible, so a retry is
            // possible.
            Toast.makeText(_activity, "提交异常,请重新提交", Toast.LENGTH_SHORT).show();
        }
    };

    private static final String TAG = "ActiveAnswerActivity";

    @Override
    protected void onPause() {
        // Umeng analytics session tracking, paired with onResume.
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
        // Cancels only the question load; after cancel(true), AsyncTask skips onPostExecute, so
        // the list is not updated on a destroyed screen.
        if (this.task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            this.task.cancel(true);
        }
        super.onDestroy();
    }
}

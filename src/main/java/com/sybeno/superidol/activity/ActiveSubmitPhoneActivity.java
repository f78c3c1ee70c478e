/*
 * Collects a phone number and a remark for an activity, checks both when confirm is tapped, and
 * posts them with the activity id and pid taken from the launching intent. The confirm handler
 * fills strPhone and strRemark first, and postSubmit builds its request from those fields, so they
 * must be set before postSubmit runs. On success the screen returns RESULT_OK to its caller and
 * closes; on a progress callback it shows the message and stays open.
 */
package com.sybeno.superidol.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.request.ActiveSubmitPhoneRequest;
import com.sybeno.superidol.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class ActiveSubmitPhoneActivity extends BaseActivity {

    private String activeId;
    private String mPID;
    private EditText etPhoneNumber;
    private EditText etRemark;
    protected String strRemark;

    private ActiveSubmitPhoneRequest activeSubmitPhoneRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_offline_phone);
        // Either extra may be absent; each is passed on to the request as it is, possibly null.
        activeId = getIntent().getStringExtra("activeId");
        mPID = getIntent().getStringExtra("pid");
        etPhoneNumber = (EditText)findViewById(R.id.etPhoneNumber);
        etRemark = (EditText)findViewById(R.id.etRemark);
        showEditInputMethod(etPhoneNumber);
        findViewById(R.id.navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                strPhone = etPhoneNumber.getText().toString();
                strRemark = etRemark.getText().toString();
                // The checks run in order and stop at the first failure: empty phone, then a phone
                // whose length is not exactly 11 characters, then an empty remark. Only the
                // character count is checked, not whether the characters are digits.
                if (StringUtils.isEmpty(strPhone)) {
                    _activity.showToast("亲，您还没有填写手机号哦");
                } else if (strPhone.length() != 11) {
                    _activity.showToast("亲，您填写的好像不是手机号吧");
                } else if (StringUtils.isEmpty(strRemark)){
                    _activity.showToast("亲，您还没有填写备注哦");
                } else {
                    postSubmit();
                }
            }
        });
    }

    protected String strPhone;

    protected void postSubmit() {
        showProgress("提交中...");
        // Built from the values captured on the latest confirm tap and kept in a field so that it
        // outlives this call.
        activeSubmitPhoneRequest = new ActiveSubmitPhoneRequest(this, activeId, mPID, strPhone, strRemark);
        new HttpAsyncTask(this, new OnUICallback() {

            @Override
            public void onProgress(int state, String message) {
                _activity.showToast(message);
                dismisProgress();
            }

            @Override
            public void onGetResult(BaseRequest request) {
                dismisProgress();
                _activity.showToast("提交成功");
                // RESULT_OK tells a caller that started this screen for a result that the phone
                // was submitted.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }).execute(activeSubmitPhoneRequest);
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

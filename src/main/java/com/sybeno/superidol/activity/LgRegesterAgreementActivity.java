/*
 * Shows one of three bundled HTML asset pages in a WebView, chosen by the int "type" extra: 0 or
 * no extra gives the registration agreement, 1 the FAQ, and 2 the ranking rules. The title text
 * changes for 1 and 2, and any other value loads no page. getFromAssets separately reads an asset
 * file into a single string.
 */
package com.sybeno.superidol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 注册协议界面
 */
public class LgRegesterAgreementActivity extends BaseActivity{

	/**
	 * Callers pass 0, 1 or 2. LgRegesterActivity starts this screen without the extra, so it gets
	 * type 0.
	 */
	public static void actionShow(Context fromAct,int type){
		Intent intent=new Intent(fromAct, LgRegesterAgreementActivity.class);
		intent.putExtra("type", type);
		fromAct.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lg_regester_agreement);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		WebView tvContent=(WebView) findViewById(R.id.webContent);
		// Stays 0 when the intent is null or has no "type" extra, so the agreement page loads.
		int type=0;
		Intent intent=getIntent();
		if(intent!=null){
			type=intent.getIntExtra("type", 0);
		}

		if(type==0){
			//注册协议
			tvContent.loadUrl("file:///android_asset/hw_register.html");
		}else if(type==1){
			//常见问题
			((TextView)findViewById(R.id.title)).setText("常见问题");
			tvContent.loadUrl("file:///android_asset/FAQ.html");	
		}else if(type==2){
			//排行榜使用说明
			((TextView)findViewById(R.id.title)).setText("排行榜规则说明");
			tvContent.loadUrl("file:///android_asset/Rankrole.html");
		}
	}

	/**
	 * 获取用户的使用协议
	 * @return
	 */
	public String getFromAssets(String fileName){
		// The lines are joined without separators, so a file holding "a\nb" returns "ab". Any
		// exception is printed and "" is returned.
		InputStreamReader inputReader=null;
		BufferedReader bufReader=null;
		try {
			inputReader=new InputStreamReader(getResources().getAssets().open(fileName));
			bufReader=new BufferedReader(inputReader);
			String line="";
			String Result="";
			while((line=bufReader.readLine())!=null){
				Result+=line;
			}
			return Result;
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			try {	
				// Both readers are closed in finally, on the success path and the failure path
				// alike.
				if(inputReader!=null){
					inputReader.close();
				}
				if(bufReader!=null){
					bufReader.close();
				}
			} catch (IOException e){
				e.printStackTrace();
			}
		}
		return "";
	}

	@Override
	protected void onPause(){
		// Analytics session tracking follows pause and resume.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume(){
		MobclickAgent.onResume(this);
		super.onResume();
	}
}

/*
 * Shows the store menu: a repository entry that needs a signed-in user, plus seven item tiles that
 * each open a purchase screen with a props_type extra. Five tiles go to StorePublishMsgActivity
 * and two, idol_medal and name_colors, go to StorePurchaseIdolRelatedActivity.
 */
package com.sybeno.superidol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;

/**
 * 商店首页
 */
public class StoreActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);
		
		findViewById(R.id.navigation).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Calls showLeftOrMain on MainActivity's static slidingView instead of finishing
				// this screen.
				MainActivity.slidingView.showLeftOrMain();
			}
		});
		
		findViewById(R.id.repo).setOnClickListener(new View.OnClickListener() {//仓库
			public void onClick(View v) {
				// When Constant holds no current user, the inherited register flow starts in place
				// of the repository screen.
				if(Constant.currentUser == null){
					startRegisterActivity();
				}else{
					Intent intent = new Intent(_activity, StoreMyRepositoryActivity.class);
	    			startActivity(intent);	
				}
				
			}
		});
		
		findViewById(R.id.layoutSpecailMedal).setOnClickListener(new View.OnClickListener() {//专属勋章
			public void onClick(View v) {
				Intent intent = new Intent(_activity, StorePublishMsgActivity.class);
				// The props_type string is the only thing that differs between tiles sharing the
				// same target screen.
				intent.putExtra("props_type", "featured_medal");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.layoutPublishPriMsg).setOnClickListener(new View.OnClickListener() {//发送私信
			public void onClick(View v) {
				Intent intent = new Intent(_activity, StorePublishMsgActivity.class);
				intent.putExtra("props_type", "private_message");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.layoutPriMsgTop).setOnClickListener(new View.OnClickListener() {//私信置顶
			public void onClick(View v) {
				Intent intent = new Intent(_activity, StorePublishMsgActivity.class);
				intent.putExtra("props_type", "top_private");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.layoutIdolMedal).setOnClickListener(new View.OnClickListener() {//偶像专属徽章
			public void onClick(View v) {
				// Idol-related items use a separate purchase screen but the same props_type extra.
				Intent intent = new Intent(_activity, StorePurchaseIdolRelatedActivity.class);
				intent.putExtra("props_type", "idol_medal");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.layoutSpecailName).setOnClickListener(new View.OnClickListener() {//专属昵称色
			public void onClick(View v) {
				Intent intent = new Intent(_activity, StorePurchaseIdolRelatedActivity.class);
				intent.putExtra("props_type", "name_colors");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.layoutSuperPublish).setOnClickListener(new View.OnClickListener() {//超级发布
			public void onClick(View v) {
				Intent intent = new Intent(_activity, StorePublishMsgActivity.class);
				intent.putExtra("props_type", "super_post");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.layoutSuperComment).setOnClickListener(new View.OnClickListener() {//超级评论
			public void onClick(View v) {
				Intent intent = new Intent(_activity, StorePublishMsgActivity.class);
				intent.putExtra("props_type", "super_sofa");
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Returns false for the back key without calling the superclass, so the back key is never
	 * passed to super.onKeyDown here. Every other key is.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

}

/*
 * Keeps every live store page in a static list so the whole group can be finished at once.
 * onCreate adds the new page to the list and makes it the current page. onDestroy removes it, and
 * if it was the current page, the last page left in the list becomes current.
 * switchMyRepositoryPage closes the group through the current page and then opens the repository
 * page.
 */
package com.sybeno.superidol.activity;

import android.os.Bundle;

import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseStoreActivity extends BaseActivity {

	public static List<BaseStoreActivity>  storeActivitys   =  null;
	public static BaseStoreActivity _storeActivity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_storeActivity = this;
		collectStoreActivitys();
	}
	/**
	 * 把店铺页面存起来
	 * 
	 */
	public void collectStoreActivitys() {
		if (storeActivitys == null) {
			storeActivitys = new ArrayList<BaseStoreActivity>();
		}
		storeActivitys.add(this);
	}

	@Override
	protected void onDestroy() {
		if (storeActivitys != null) {
			storeActivitys.remove(this);
		}
		// The last entry is the page created most recently among those still alive. If the list is
		// now empty, the field keeps its old value.
		if (_storeActivity == this && !AndroidUtils.isEmpty(storeActivitys)) {
			_storeActivity = storeActivitys.get(storeActivitys.size() - 1);
		}
		super.onDestroy();
	}
	/**
	 * 关闭店铺中所有的页面
	 * 
	 */
	public void closeStoreActivitys() {

		if (!AndroidUtils.isEmpty(storeActivitys)) {
			for (int i = 0; i < storeActivitys.size(); i++) {
				storeActivitys.get(i).finish();
			}
			storeActivitys.clear();
			// Setting the list to null lets the next collectStoreActivitys call start a fresh one.
			storeActivitys = null;
		}
	}
	/**
	 * 显示我的店铺页面
	 */
	public void switchMyRepositoryPage() {
		_storeActivity.closeStoreActivitys();
		StoreMyRepositoryActivity.actionShow(this);
	}
	
}

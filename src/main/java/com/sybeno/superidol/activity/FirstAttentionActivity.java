/*
 * First-attention screen where the user browses idols in a grid, searches them by name, and then
 * continues to the main screen with the idols they picked. Two lists and two adapters share one
 * GridView: the all-idols list is paged by page and the search list by searchPage. A non-null
 * mSearchAdapter marks search mode, which decides what a pull loads. Clearing the search box
 * returns to the all-idols list and restores its page from allPage. Every load marks each idol's
 * isFollowing against application.mAttentinoIdols, and continuing writes that selection to the
 * database before opening MainActivity.
 */
package com.sybeno.superidol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.FirstAttentionAdapter;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.request.IdolAllListRequest;
import com.sybeno.superidol.request.IdolSearchRequest;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshScrollView;

import java.util.ArrayList;

public class FirstAttentionActivity extends BaseActivity {

	private GridView mGridView;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private View mScollerContentView;
	/**
	 * Next all-idols page to request, starting at 1.
	 */
	private int page ;
	/**
	 * Holds the all-idols page while a search has reset page to 1.
	 */
	private int allPage;
	private int searchPage;
	private FirstAttentionAdapter mAllAdapter,mSearchAdapter;
	private ArrayList<FriendBean> mAllIdols;
	private ArrayList<FriendBean> mSearchIdols;
	private IdolAllListRequest allRequest;
	private Button btnDyanamic;
	private IdolSearchRequest idolSearchRequest;
	private ScrollView scroll;
	private EditText tvSearchIdol;
	private ImageView imgDelEdit;
	/**
	 * Last trimmed search keyword; pulls in search mode reuse it.
	 */
	protected String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_attention_grid);
		mPullToRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.scollerView);
		mScollerContentView = LayoutInflater.from(this).inflate(R.layout.plug_first_attention_grid, null);
		scroll = mPullToRefreshScrollView.getRefreshableView();
		scroll.addView(mScollerContentView);
		final View activityRootView = findViewById(R.id.mainLayout);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
		    new ViewTreeObserver.OnGlobalLayoutListener() {
		        @Override
		        public void onGlobalLayout() {
		            // A difference of more than 100 px between root and layout heights is taken as
		            // the soft keyboard being shown, which hides the continue button; for example
		            // 1920 - 1100 = 820 hides it.
		            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
		            if(heightDiff>100){
		            	btnDyanamic.setVisibility(View.GONE);
		            }else {
		            	btnDyanamic.setVisibility(View.VISIBLE);
					}
		        }
		});
		mPullToRefreshScrollView.setMode(2);
		btnDyanamic = (Button)findViewById(R.id.btnDyanamic);
		// A move of more than 10 px either way from the down position counts as scrolling: the
		// button gets its pressed background and the keyboard is hidden, and lifting the finger
		// restores the normal background. Returning false lets the scroll view still handle every
		// event.
		scroll.setOnTouchListener(new View.OnTouchListener() {
		    private float eventY;
			@Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					eventY = event.getY();
					break;
					
				case MotionEvent.ACTION_UP:
					btnDyanamic.setBackgroundResource(R.drawable.btn_attention_normal);
					break;
					
				case MotionEvent.ACTION_MOVE:
					float currentEvent= event.getY();
					if (currentEvent - eventY > 10 || currentEvent -eventY < -10) {
						btnDyanamic.setBackgroundResource(R.drawable.btn_attention_pressed);
						hideInputMethod(tvSearchIdol);
					}
					break;
				default:
					break;
				}
		        return false;
		
	        }
			
		});
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A search adapter exists only in search mode, so a pull loads more search results
				// there and more of all idols otherwise.
				if (mSearchAdapter != null) {
					netSearchIdols();
				} else {
					netGetAllIdols(true);
				}
			}
		});
		findViewById(R.id.tvLogin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_activity, LgLoginActivity.class);
				intent.putExtra("isFromAttention", true);
				startActivity(intent);
			}
		});
		imgDelEdit = (ImageView)findViewById(R.id.imgDelEdit);
		tvSearchIdol = (EditText)findViewById(R.id.tvSearchIdol);
		tvSearchIdol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tvSearchIdol.setFocusable(true);
				tvSearchIdol.setFocusableInTouchMode(true);
				_activity.showEditInputMethod(tvSearchIdol);
				// After 200 ms the view scrolls down by the header height, so the search box sits
				// near the top while the keyboard opens.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						scroll.smoothScrollTo(0, getResources().getDimensionPixelOffset(R.dimen.first_attention_bg_height));
					}
				}, 200);
			}
		});
		tvSearchIdol.addTextChangedListener(new TextChangeListener(imgDelEdit));
		imgDelEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvSearchIdol.setText("");
			}
		});
		btnDyanamic.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				_activity.showProgress("载入中...");
				// The database write runs on a background thread, and the same thread then opens
				// MainActivity and finishes this screen.
				new Thread(new Runnable() {
				@Override
					public void run() {
						//保存首次关注的偶像到数据库
						if(!AndroidUtils.isEmpty(application.mAttentinoIdols)){
							_activity.application.mDb.insertIdols(application.mAttentinoIdols,Constant.MY_FRIENDS);
						}
						Intent intent = new Intent(_activity,MainActivity.class);
						startActivity(intent);
						finish();
					}
				}).start();
			}
		});
		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				content = tvSearchIdol.getText().toString().trim();
				if(StringUtils.isEmpty(content)){
					_activity.showToast("请输入搜索关键词");
				}else {
					hideInputMethod(tvSearchIdol);
					// Each new keyword restarts the search paging at its first page.
					searchPage=1;
					_activity.showProgress("搜索偶像中...");
					netSearchIdols();
				}
			}
		});
		mGridView = (GridView)findViewById(R.id.idol_grid);
		mAllIdols = new ArrayList<FriendBean>();
		mSearchIdols = new ArrayList<FriendBean>();
		mAllAdapter = new FirstAttentionAdapter(mAllIdols,this);
		mGridView.setAdapter(mAllAdapter);
		page = 1;
		searchPage = 1;
		mPullToRefreshScrollView.onRefreshComplete();
		showProgress("数据获取中...");
		// The first load forces an update, starting at page 1 with both pagers reset just above.
		netGetAllIdols(true);
		
	}
	/**
	 * Created while the activity is constructed on the main thread, so delayed runnables posted to
	 * it run on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * 获取所有偶像
	 * @param isForceUpdate
	 */
	private void netGetAllIdols(boolean isForceUpdate) {
		// Resets searchPage so that any later search starts from its first page.
		searchPage=1;
		 allRequest = new IdolAllListRequest(this, page, 27, "weights");
		 allRequest.isForceUpdate = isForceUpdate;
		 new HttpAsyncTask(this, new OnUICallback() {
			
			@Override
			public void onProgress(int curProgress, String errorMsg) {
				
				mPullToRefreshScrollView.onRefreshComplete();
				_activity.dismisProgress();
				_activity.showToast(errorMsg);
			}
			
			@Override
			public void onGetResult(BaseRequest request) {
				_activity.dismisProgress();
				mPullToRefreshScrollView.onRefreshComplete();
				IdolAllListRequest mSearchRequest = (IdolAllListRequest) request;
				if (mSearchRequest.mFriends != null) {
					// A first page replaces the list and later pages append to it. page only
					// advances when items came back, so an empty page is asked for again: page 1
					// returning 27 items sets page to 2, and page 2 returning none shows a toast
					// and leaves page at 2.
					if (page == 1) {
						if (mSearchRequest.mFriends.size() != 0) {
							page++;
						}
						mAllIdols.clear();
						mAllIdols.addAll(mSearchRequest.mFriends);
					} else {
						if (mSearchRequest.mFriends.size() == 0) {
							_activity.showToast("没有更多偶像了");
						}else {
							page++;
						}
						mAllIdols.addAll(mSearchRequest.mFriends);
					}
					// Filtering and follow flags are reapplied to the whole list after every load,
					// so appended pages get them too.
					application.removeNotshowIdols(mAllIdols);
					compareAttention(mAllIdols);
					if (mAllIdols.size()==0) {
						_activity.showToast("暂无偶像相关信息");
					}
					mAllAdapter.notifyDataSetChanged();
				}
			}
		}).execute(allRequest);
	}
	
	/**
	 * 搜索想关注的偶像
	 */
	private void netSearchIdols() {
		// Saves the all-idols page unless it is already 1, so a repeated search keeps the earlier
		// value: with pages 1–3 loaded, page is 4, the search sets allPage to 4 and page to 1, and
		// clearing the box later restores page to 4.
		if (page != 1) {
			allPage = page;
		}
		page = 1;
		idolSearchRequest = new IdolSearchRequest(this, searchPage, 27, "weights", content);
		new HttpAsyncTask(this, new OnUICallback() {
			
			@Override
			public void onProgress(int curProgress, String errorMsg) {
				mPullToRefreshScrollView.onRefreshComplete();
				_activity.showToast(errorMsg);
				_activity.dismisProgress();
			}
			
			@Override
			public void onGetResult(BaseRequest request) {
				_activity.dismisProgress();
				mPullToRefreshScrollView.onRefreshComplete();
				IdolSearchRequest mSearchRequest = (IdolSearchRequest)request;
				if (mSearchRequest.mFriends != null) {
					if (searchPage == 1) {
						if (mSearchRequest.mFriends.size() != 0) {
							searchPage++;
						}
						mSearchIdols.clear();
						mSearchIdols.addAll(mSearchRequest.mFriends);
					} else {
						if (mSearchRequest.mFriends.size() == 0) {
							_activity.showToast("亲,您搜索的偶像没有更多了");
						}else {
							searchPage++;
						}
						mSearchIdols.addAll(mSearchRequest.mFriends);
					}
					application.removeNotshowIdols(mSearchIdols);
					compareAttention(mSearchIdols);
					if (mSearchIdols.size()==0) {
						_activity.showToast("亲,您搜索的偶像不存在哦");
					}
					// The first search result swaps the grid to the search adapter; later results
					// just refresh it.
					if (mSearchAdapter == null) {
						mSearchAdapter = new FirstAttentionAdapter(mSearchIdols,_activity);
						mGridView.setAdapter(mSearchAdapter);
					}else {
						mSearchAdapter.notifyDataSetChanged();
					}
				}
			}
		}).execute(idolSearchRequest);
	}

	/**
	 * Sets each item's isFollowing by whether the application-wide selection contains it, so the
	 * match depends on FriendBean's equals; when isEmpty reports the selection empty, every flag
	 * is cleared.
	 */
	public void compareAttention(ArrayList<FriendBean> list){
		ArrayList<FriendBean> myAttention = application.mAttentinoIdols;
		if(!AndroidUtils.isEmpty(myAttention)){
			for (int i = 0; i < list.size(); i++) {
				if (myAttention.contains(list.get(i))) {
					list.get(i).idol.isFollowing=true;
				}else {
					list.get(i).idol.isFollowing=false;
				}
				
			}
		}else {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).idol.isFollowing=false;
			}
		}
		
	}
	
	
	/**
	 * Shows the clear icon while the box has text. When the text becomes empty, it returns to
	 * all-idols mode: it recomputes the follow flags, installs a fresh adapter, restores page, and
	 * nulls the search adapter so pulls load all idols again.
	 */
	class TextChangeListener implements TextWatcher{

		private View changeView;
		
		public TextChangeListener(View view) {
			this.changeView = view;
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			if(s.length()>0){
				changeView.setVisibility(View.VISIBLE);
			}else {
				changeView.setVisibility(View.GONE);
				compareAttention(mAllIdols);
				mAllAdapter = new FirstAttentionAdapter(mAllIdols,_activity);
				mGridView.setAdapter(mAllAdapter);
				// With no idols loaded there is nothing to resume, so paging restarts at the first
				// page.
				if (mAllIdols.size()==0) {
					// A search sets page to 1 and keeps the next all-idols page in allPage, so the
					// next pull-up fetches the page after the last one loaded.
					page=1;
				}else if (page==1) {
					page=allPage;
				}
				mSearchAdapter = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the application-wide selection when the screen is destroyed, so the next visit
		// starts with no picks.
		if(application.mAttentinoIdols !=null){
			application.mAttentinoIdols.clear();
		}
		dismisProgress();
	}
}

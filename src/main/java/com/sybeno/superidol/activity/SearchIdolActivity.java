/*
 * Searches idols by a typed keyword and shows paged results in a pull-to-refresh list. The search
 * button trims the keyword, resets page to 1 and calls netSearchIdols. Its callback replaces or
 * appends to mSearchIdols, filters it through application.removeNotshowIdols, marks followed idols
 * with compareAttention and then refreshes the adapter. A TextWatcher shows the clear icon only
 * while the box has text.
 */
package com.sybeno.superidol.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.IdolSearchAdapter;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.request.IdolSearchRequest;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SearchIdolActivity extends BaseActivity
{
	private EditText tvSearchIdol;
	private ImageView imgDelEdit;
	private Button btnDyanamic;
	/**
	 * Next page to request. It is set to 1 on each new search and advanced only after a response
	 * that returned results.
	 */
	private int page;
	public static final int SEARCHIDOLACTIVITY = 100;
	private ArrayList<FriendBean> mSearchIdols;
	private IdolSearchAdapter mSearchAdapter;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private IdolSearchRequest idolSearchRequest;
	/**
	 * Keyword captured at the last search click, so later requests reuse it even if the box has
	 * been edited since.
	 */
	protected String content;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idol_search_ranking);
		application.mAttentinoIdols.clear();//清除已关注偶像
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listSearchIdols);
		mListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setMode(4);
		mSearchIdols = new ArrayList<FriendBean>();
		// The adapter holds this same list, so later changes go through clear and addAll on
		// mSearchIdols, followed by notifyDataSetChanged.
		mSearchAdapter = new IdolSearchAdapter(mSearchIdols, _activity);
		mListView.setAdapter(mSearchAdapter);

		tvSearchIdol = (EditText) findViewById(R.id.tvSearchIdol);
		showEditInputMethod(tvSearchIdol);
		imgDelEdit = (ImageView) findViewById(R.id.imgDelEdit);
		tvSearchIdol.addTextChangedListener(new TextChangeListener(imgDelEdit));
		imgDelEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tvSearchIdol.setText("");
			}
		});

		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				content = tvSearchIdol.getText().toString().trim();
				// A blank or whitespace-only keyword only shows a toast and sends no request.
				if (StringUtils.isEmpty(content))
				{
					_activity.showToast("请输入搜索关键词");
				} else
				{
					hideInputMethod(tvSearchIdol);
					page = 1;
					mPullToRefreshListView.showHeadView();
					netSearchIdols();
				}
			}
		});
	}

	private void netSearchIdols()
	{
		// Builds the request from the current page and content fields, so callers must set both
		// first.
		idolSearchRequest = new IdolSearchRequest(this, page, 27, "weights", content);
		new HttpAsyncTask(this, new OnUICallback()
		{

			@Override
			public void onProgress(int progress, String msg)
			{
				// Ends the refresh and progress state and shows msg without touching the list, so
				// the previous results stay visible.
				mPullToRefreshListView.onRefreshComplete();
				_activity.showToast(msg);
				_activity.dismisProgress();
			}

			@Override
			public void onGetResult(BaseRequest result)
			{
				_activity.dismisProgress();
				mPullToRefreshListView.onRefreshComplete();
				IdolSearchRequest request = (IdolSearchRequest) result;
				if (request.mFriends != null)
				{
					// The first page replaces the list. page goes from 1 to 2 only if results came
					// back, so an empty first search stays on page 1.
					if (page == 1)
					{
						if (request.mFriends.size() != 0)
							page++;
						mSearchIdols.clear();
						mSearchIdols.addAll(request.mFriends);
					} else
					{
						// On later pages an empty response leaves page unchanged, so the next
						// request asks for the same page. For example, page 3 returning nothing
						// shows the no-more toast and stays at 3.
						if (request.mFriends.size() == 0)
						{
							_activity.showToast("亲,您搜索的偶像没有更多了");
						} else
						{
							page++;
						}
						mSearchIdols.addAll(request.mFriends);
					}
					//去除不显示
					application.removeNotshowIdols(mSearchIdols);
					// Runs after filtering, so if removeNotshowIdols empties the list, the
					// not-found toast is shown.
					if (mSearchIdols.size() == 0)
					{
						_activity.showToast("亲,您搜索的偶像不存在哦");
					}
					
					//比较已关注
					compareAttention(mSearchIdols);
					mSearchAdapter.notifyDataSetChanged();
				}
			}
		}).execute(idolSearchRequest);

	}
	
	/**
	 * Sets idol.isFollowing on every entry. It is true when the stored followed list contains the
	 * entry by FriendBean.equals, otherwise false; with no stored follows, all become false.
	 */
	public void compareAttention(ArrayList<FriendBean> friends){
		List<FriendBean> myAttention=application.mDb.queryAttentionIdols();
		if (!AndroidUtils.isEmpty(myAttention)) {
			for (int i = 0; i < friends.size(); i++) {
				if(myAttention.contains(friends.get(i))){
					friends.get(i).idol.isFollowing = true ;
				}else{
					friends.get(i).idol.isFollowing=false;
				}
			}
		}else{
			for (int i = 0; i < friends.size(); i++) {
				friends.get(i).idol.isFollowing=false;
			}
		}
		
	}

	class TextChangeListener implements TextWatcher
	{

		private View changeView;

		public TextChangeListener(View view)
		{
			changeView = view;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Empty text hides the clear icon with GONE so it takes no space; any text shows it.
			if (s.length() > 0)
				changeView.setVisibility(View.VISIBLE);
			else
				changeView.setVisibility(View.GONE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}

	}
}

/*
 * Binds rows of a Cursor of activity records into item_active list rows. The constructor resolves
 * every column index once; newView inflates a row and caches its child views in a ViewHolder tag;
 * bindView fills those views from the cursor's current row and adds a click that opens the detail
 * screen with the row's id and pid. Indexes come only from the cursor given to the constructor, so
 * any cursor bound later must have the same column layout. refresh re-runs the current query, and
 * getPid reads pid from the last row.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.ActiveDetailActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.widget.CommentsView;
import com.sybeno.superidol.widget.SupportView;

public class ActiveAdapter extends CursorAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Labels for the type column, where a type value n maps to element n-1.
	 */
	private String[] typeArray;
	// 表中的ID列的索引位置
	private int mIDColumn;
	private int mPID;
	private int mTypeColumn;
	private int mSubjectColumn;
	private int mSubjectImgColumn;
	private int mPublishTypeColumn;
	private int mBeginColumn;
	private int mEndColumn;
	private int mLocationColumn;
	private int mJoinCountColumn;
	private int mJoinThumbsColumn;
	private int mCommentCountColumn;
	private int mCommentsColumn;
	private int mStateColumn;
	private int mIsJoinColumn;
	private int mIsInterestingColumn;
	/**
	 * Holds the index of the userid column, which is passed to the comments view along with the
	 * row id.
	 */
	private int mUserId;

	public ActiveAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		mContext=context;
		typeArray=context.getResources().getStringArray(R.array.active_type1);
		if (context != null) {
			mInflater = LayoutInflater.from(context);
		}
		// With a null cursor every index keeps its default 0, and nothing here computes them again
		// later. Each lookup throws IllegalArgumentException when the named column is missing.
		if (cursor != null) {
			// 取得各列的索引位置
			mIDColumn = cursor.getColumnIndexOrThrow("_id");
			mPID = cursor.getColumnIndexOrThrow("pid");
			mTypeColumn = cursor.getColumnIndexOrThrow("type");
			mSubjectColumn = cursor.getColumnIndexOrThrow("subject");
			mSubjectImgColumn = cursor.getColumnIndexOrThrow("subject_img");
			mPublishTypeColumn = cursor.getColumnIndexOrThrow("publish_type");
			mBeginColumn = cursor.getColumnIndexOrThrow("begin_time");
			mEndColumn = cursor.getColumnIndexOrThrow("end_time");
			mLocationColumn = cursor.getColumnIndexOrThrow("location");
			mJoinCountColumn = cursor.getColumnIndexOrThrow("join_count");
			mJoinThumbsColumn = cursor.getColumnIndexOrThrow("join_thumbs");
			mCommentCountColumn = cursor.getColumnIndexOrThrow("comment_count");
			mCommentsColumn = cursor.getColumnIndexOrThrow("comments");
			mStateColumn = cursor.getColumnIndexOrThrow("state");
			mIsJoinColumn = cursor.getColumnIndexOrThrow("is_join");
			mIsInterestingColumn = cursor.getColumnIndexOrThrow("is_interesting");
			mUserId = cursor.getColumnIndexOrThrow("userid");
		}
	}

	/**
	 * 在newView中不需要设置正确的文本或图片，而是将视图绑定到你想要的holder上
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated with attachToRoot false so the parent's layout params apply, while
		// CursorAdapter adds the view to the list itself.
		View view = mInflater.inflate(R.layout.item_active, parent, false);
		ViewHolder holer=new ViewHolder();
		holer.colorTag=view.findViewById(R.id.color_tag);
		holer.subject=(TextView)view.findViewById(R.id.subject);
		holer.subjectImg=(ImageView)view.findViewById(R.id.subject_img);
		holer.sourceTag=(TextView)view.findViewById(R.id.source_tag);
		holer.typeTag=(TextView)view.findViewById(R.id.type_tag);
		holer.joinTag=(ImageView)view.findViewById(R.id.join_type);
		holer.stateTag=(ImageView)view.findViewById(R.id.state);
		holer.timeRegion=(TextView)view.findViewById(R.id.time_region);
		holer.location=(TextView)view.findViewById(R.id.location);
		holer.joins=(SupportView)view.findViewById(R.id.joins);
		holer.comments=(CommentsView)view.findViewById(R.id.comments);
        // bindView takes the holder from this tag, so a recycled row skips the findViewById
        // lookups.
        view.setTag(holer);
		return view;
	}

	/**
	 * 设置文本和图片
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holer=(ViewHolder)view.getTag();
		// The color stripe cycles by cursor position: 0 is red, 1 yellow, 2 green and 3 red again,
		// so row 7 (7%3=1) is yellow.
		int pos=cursor.getPosition();
		int color;
		if (pos%3==0) {
			color=R.color.item_red_tag;
		}else if (pos%3==1) {
			color=R.color.item_yellow_tag;
		}else {
			color=R.color.item_green_tag;
		}
		holer.colorTag.setBackgroundResource(color);
		holer.subject.setText(cursor.getString(mSubjectColumn));
		// The placeholder is set on the shared static image worker before each load, and
		// "_450x180" is appended to the stored image path.
		BaseActivity.mImageWorker.setLoadingImage(R.drawable.pic_default);
		BaseActivity.mImageWorker.loadImage(cursor.getString(mSubjectImgColumn)+"_450x180", holer.subjectImg);
		int state=cursor.getInt(mStateColumn);
		// Only states 1 to 3 set the tag. Other values clear it.
		switch (state) {
		case 1:
			holer.stateTag.setImageResource(R.drawable.active_ongoing_tag);
			break;
		case 2:
			holer.stateTag.setImageResource(R.drawable.active_during_tag);
			break;
		case 3:
			holer.stateTag.setImageResource(R.drawable.active_overdue_tag);
			break;
		default:
			holer.stateTag.setImageResource(0);
			break;
		}
		// The icon is cleared only when is_interesting is 0. Any value other than 0 or 1 leaves
		// whatever a recycled row showed.
		int inter = cursor.getInt(mIsInterestingColumn);
		switch (inter) {
		case 0:
			holer.joinTag.setImageResource(0);
			break;
		case 1:
			holer.joinTag.setImageResource(R.drawable.active_interested_tag);
			break;
		default:
			break;
		}
		// A joined activity replaces the interest icon, because this runs after it on the same
		// ImageView.
		int isJoin=cursor.getInt(mIsJoinColumn);
		if (isJoin == 1) {
			holer.joinTag.setImageResource(R.drawable.active_join_tag);
		}
		int fromOf = cursor.getInt(mPublishTypeColumn);
		// publish_type 0 shows the network source label, and any other value shows the official
		// one.
		holer.sourceTag.setText(fromOf==0 ? R.string.active_source_network : R.string.active_source_official);
		int type = cursor.getInt(mTypeColumn);
		// type is 1-based: with three labels, type 2 shows typeArray[1], while 0 or 4 shows the
		// fixed fallback text.
		holer.typeTag.setText(type < 1 || type > typeArray.length ? "未知" : typeArray[type - 1]);
		// The begin and end times are each formatted as month/day hour:minute and joined with a
		// hyphen.
		holer.timeRegion.setText(ConvertUtils.dateString2String(cursor.getString(mBeginColumn), "MM/dd HH:mm")+"-"+ 
				ConvertUtils.dateString2String(cursor.getString(mEndColumn), "MM/dd HH:mm"));
		// A null or empty location hides the view with GONE. Otherwise it is made VISIBLE again,
		// because a recycled row may have been hidden.
		if (TextUtils.isEmpty(cursor.getString(mLocationColumn))) {
			holer.location.setVisibility(View.GONE);
		}else{
			holer.location.setVisibility(View.VISIBLE);
			holer.location.setText(cursor.getString(mLocationColumn));
		}
		// The ids are copied into finals so the click listener keeps this row's values after the
		// cursor moves on to other rows.
		final String activeId = cursor.getString(mIDColumn);
		final String pid = cursor.getString(mPID);
		holer.joins.setJoinCount(cursor.getLong(mJoinCountColumn));
		// The binding context must be a BaseActivity, or this cast throws ClassCastException.
		holer.joins.setSupports(cursor.getString(mJoinThumbsColumn), ((BaseActivity) context).mImageWorker, 0, activeId, pid);
		holer.comments.setCommentCount(cursor.getLong(mCommentCountColumn));
		holer.comments.setComments(cursor.getString(mCommentsColumn), cursor.getString(mIDColumn), 
				cursor.getString(mUserId), cursor.getLong(mJoinCountColumn),"activity");
		
		// Each bind replaces the row's previous listener, so a recycled view opens the detail
		// screen for its current row with extras "trendId" and "pid".
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ActiveDetailActivity.class);  
				intent.putExtra("trendId", activeId);
				intent.putExtra("pid", pid);
                mContext.startActivity(intent);
			}
		});
	}
	
	public void refresh(){
		// Re-runs the query of the adapter's current cursor in place, keeping the column indexes
		// found in the constructor.
		getCursor().requery();
	}
	
	public String getPid(){
		String pid="";
		// moveToLast returns false on an empty cursor, so the empty string is returned then.
		// Either way the cursor's position is left where the move put it.
		if (getCursor().moveToLast()) {
			pid=getCursor().getString(mPID);
		}
		return pid;
	}

    /**
     * Also used by ActiveOtherAdapter, which fills the same row layout.
     */
    static class ViewHolder{
    	View colorTag;
    	TextView subject;
    	ImageView subjectImg;
    	TextView sourceTag;
    	TextView timeRegion;
    	TextView typeTag;
    	ImageView joinTag;
    	ImageView stateTag;
    	TextView location;
    	SupportView joins;
    	CommentsView comments;
    }
	
}

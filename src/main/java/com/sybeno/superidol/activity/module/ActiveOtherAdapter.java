/*
 * Fills the same item_active row layout and ActiveAdapter.ViewHolder as ActiveAdapter, but from an
 * in-memory list of ActiveBean objects instead of a cursor. Callers replace, append, prepend or
 * clear the list and then notify the adapter. getView inflates a row only when none is recycled,
 * and it always rebinds the row. getPid returns the last item's pid, or an empty string for an
 * empty list.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.ActiveDetailActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.ActiveBean;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.widget.CommentsView;
import com.sybeno.superidol.widget.SupportView;

import java.util.ArrayList;
import java.util.List;

public class ActiveOtherAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list. setData swaps in the caller's list by reference, so later add and
	 * clear calls change that caller's list.
	 */
	private List<ActiveBean> data=new ArrayList<ActiveBean>();
    private String[] typeArray;
    private Context context;
	
    public ActiveOtherAdapter(Context context) {
		super();
		this.context = context;
		typeArray=context.getResources().getStringArray(R.array.active_type1);
	}
    
    public void setData(List<ActiveBean> data) {
    	this.data=data;
    }
    
    public void addDataAtEnd(List<ActiveBean> data) {
    	// Inserting at size() appends: 10 items plus 5 makes positions 10 to 14 the new ones.
    	this.data.addAll(this.data.size(), data);
    }
    
    public void addDataAtHead(List<ActiveBean> data) {
    	// Prepending shifts the existing items, so their position-based stripe colors and item ids
    	// change.
    	this.data.addAll(0, data);
    }
    
    public void clearData() {
    	data.clear();
    }
    
    public String getPid(){
    	// Reads the pid of the last item, so appended pages decide the result.
    	return data.size()==0?"":data.get(data.size()-1).pid;
    }
    
	@Override
	public int getCount() {
		return data==null?0:data.size();
	}

	@Override
	public ActiveBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is built only when the list gives no recycled view. Binding runs on every
		// call, because a recycled row still shows its old item.
		if (convertView==null) {
			convertView = newView();
		}
		bindView(position, convertView);
		return convertView;
	}
	
    private void bindView(int pos,View view){
		// The holder is the one newView stored in the tag.
		ActiveAdapter.ViewHolder holder=(ActiveAdapter.ViewHolder) view.getTag();
		final ActiveBean active=data.get(pos);
		int color;
		// Same stripe cycle by position: 0 red, 1 yellow, 2 green, so position 5 is green.
		if (pos%3==0) {
			color=R.color.item_red_tag;
		}else if (pos%3==1) {
			color=R.color.item_yellow_tag;
		}else {
			color=R.color.item_green_tag;
		}
		holder.colorTag.setBackgroundResource(color);
		holder.subject.setText(active.subject);
		((BaseActivity)context).mImageWorker.setLoadingImage(R.drawable.pic_default);
		((BaseActivity)context).mImageWorker.loadImage(active.subject_img+"_480x180", holder.subjectImg);
		// Only states 1 to 3 set the tag. Other values clear it.
		switch (active.activity_status) {
		case 1:
			holder.stateTag.setImageResource(R.drawable.active_ongoing_tag);
			break;
		case 2:
			holder.stateTag.setImageResource(R.drawable.active_during_tag);
			break;
		case 3:
			holder.stateTag.setImageResource(R.drawable.active_overdue_tag);
			break;
		default:
			holder.stateTag.setImageResource(0);
			break;
		}
		// Any value other than 1 clears the icon, and isJoin may then replace it with the joined
		// icon.
		if (active.isInteresting==1) {
			holder.joinTag.setImageResource(R.drawable.active_interested_tag);
		}else {
			holder.joinTag.setImageResource(0);
		}
		if (active.isJoin == 1) {
			holder.joinTag.setImageResource(R.drawable.active_join_tag);
		}
		holder.sourceTag.setText(active.publishType==0 ? R.string.active_source_network : R.string.active_source_official);
		// type is 1-based: type 1 shows typeArray[0], and anything outside 1 to typeArray.length
		// shows the fallback text.
		holder.typeTag.setText(active.type < 1 || active.type > typeArray.length ? "未知" : typeArray[active.type - 1]);
		holder.timeRegion.setText(ConvertUtils.dateString2String(active.beginTime, "MM/dd HH:mm")+"-"+ 
				ConvertUtils.dateString2String(active.endTime, "MM/dd HH:mm"));
		// Visibility is set both ways, because recycled rows may carry a hidden location.
		if (TextUtils.isEmpty(active.location)) {
			holder.location.setVisibility(View.GONE);
		}else{
			holder.location.setVisibility(View.VISIBLE);
			holder.location.setText(active.location);
		}
		holder.joins.setJoinCount(active.joinCount);
		holder.joins.setSupports(active.joinThumbs, ((BaseActivity) context).mImageWorker, 0, active.id, active.pid);
		holder.comments.setCommentCount(active.commentCount);
		// active.user must be non-null, since its id is passed to the comments view.
		holder.comments.setComments(active.comments, active.id, active.user.id, active.joinCount,"activity");
	
		// The listener captures this row's bean, so it opens the detail screen for the item bound
		// last.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ActiveDetailActivity.class);  
				intent.putExtra("trendId", active.id);
				intent.putExtra("pid", active.pid);
                context.startActivity(intent);
			}
		});
	}

    private View newView(){
		View view=LayoutInflater.from(context).inflate(R.layout.item_active, null);
		ActiveAdapter.ViewHolder holer=new ActiveAdapter.ViewHolder();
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
        // bindView reads these cached views back from the tag.
        view.setTag(holer);
		return view;
	}

}

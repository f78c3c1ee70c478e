/*
 * Shows the signed-in user's owned store props as a paged list, and lets each row switch a prop
 * between in use and not in use. loadData sends the access token, page number, page size, sort
 * field and order through an HttpTask that reports to the listener given to init, so init must
 * come first. setData merges each page into the list. getView binds a row by prop type and fee
 * type. The row's toggle calls operate, which runs the install or uninstall request in the
 * background and, on success, flips the row and reloads from page 1.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.StorePurchaseCountIdolRelatedActivity;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpClientConnector;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.Props;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropsAdapter extends BaseAdapter {

	/**
	 * One-based page number sent with each load. It is public so callers can move it, and setData
	 * and the toggle callback treat 1 as "replace the list".
	 */
	public int page = 1;
	private List<Props> data;
	private Context context;
	/**
	 * Reused for every load. Its params map is created the first time loadData runs, and its
	 * entries are overwritten on each call.
	 */
	private TaskRequest<Props> request;
	private BaseTask.TaskListener listener;
	private HttpTask task;
	/**
	 * Keeps the latest install or uninstall task so operate can ignore clicks while one is still
	 * running.
	 */
	private AsyncTask<Object, Object, Boolean> installOrUninstallTask;

	public PropsAdapter(Context context) {
        this.context = context;
		// Expects a collection of Props in the response, with request keys taken from
		// STORE_MY_REPOSITORY_PARAMS.
		request = new TaskRequest<Props>(new ApiInfo(
				"http://api.example/api", "/mall/my",
				ApiConfig.STORE_MY_REPOSITORY_PARAMS), Props.class,
				TaskResult.TYPE_COLLECTION);
	}

	/**
	 * The first call keeps the given list object itself. Later calls with page 1 clear the stored
	 * list and then add the new items, while any other page appends them. For example, page 1 with
	 * 20 items and then page 2 with 20 gives 40 rows.
	 */
	public void setData(List<Props> data) {
		if(this.data == null) {
			this.data = data;
		} else {
			if(page == 1) {
				clearData();
			}
			this.data.addAll(data);
		}
	}

    /**
     * Requires that setData has run at least once, because data stays null until then.
     */
    public void clearData(){
        data.clear();
    }
	
	public void init(BaseTask.TaskListener listener) {
		this.listener = listener;
	}

	/**
	 * If a load is still running, the call is dropped rather than queued, so a page change made
	 * meanwhile is fetched only on a later call.
	 */
	public void loadData() {
		if(task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
			Map<String, Object> params = request.getApiInfo().getParams();
			if(params == null) {
				params = new HashMap<String, Object>();
				request.getApiInfo().setParams(params);
			}
			// Sends an empty token when no user is signed in.
			params.put(ApiConfig.STORE_MY_REPOSITORY_PARAMS[0], Constant.currentUser == null?"":Constant.currentUser.accessToken);
			params.put(ApiConfig.STORE_MY_REPOSITORY_PARAMS[1], page);
			// Fixed page size of 20, followed by the sort field and a fixed order value.
			params.put(ApiConfig.STORE_MY_REPOSITORY_PARAMS[2], 20);
			params.put(ApiConfig.STORE_MY_REPOSITORY_PARAMS[3], "update_time");
			params.put(ApiConfig.STORE_MY_REPOSITORY_PARAMS[4], "-1");
			// A new HttpTask is built each time because an AsyncTask instance can be executed only
			// once.
			task = new HttpTask(context, listener);
	        task.execute(request);
		}
	}
	
	@Override
	public int getCount() {
		// Reports no rows until the first setData.
		return data == null ? 0 : data.size();
	}

	@Override
	public Props getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	class ViewHolder {
		ImageView icon;
		TextView prop_name;
		TextView prop_status;
		TextView prop_attr;
		CheckedTextView operate;
        Button buy;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_prop, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.prop_icon);
			holder.prop_name = (TextView) convertView.findViewById(R.id.prop_name);
			holder.prop_status = (TextView) convertView.findViewById(R.id.prop_status);
			holder.prop_attr = (TextView) convertView.findViewById(R.id.prop_attr);
			holder.operate =  (CheckedTextView)convertView.findViewById(R.id.operate);
            holder.buy = (Button) convertView.findViewById(R.id.go_pay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Props prop = data.get(position);
		holder.prop_name.setText(prop.name);
        // Both views are hidden first because recycled rows keep their old state. Only medal and
        // name-colour props show the status text, and they show the toggle only while not expired.
        holder.operate.setVisibility(View.GONE);
        holder.prop_status.setVisibility(View.GONE);
		switch (prop.type) {
		case idol_medal:
            if(!prop.is_expired) holder.operate.setVisibility(View.VISIBLE);
            holder.prop_status.setVisibility(View.VISIBLE);
			// The placeholder is set on the shared image worker just before each load so that it
			// applies to this row's image.
			BaseActivity.mImageWorker.setLoadingImage(R.drawable.store_idol_medal_small);
			BaseActivity.mImageWorker.loadImage(prop.medal, holder.icon);
            break;
		case name_colors:
            if(!prop.is_expired) holder.operate.setVisibility(View.VISIBLE);
            holder.prop_status.setVisibility(View.VISIBLE);
			BaseActivity.mImageWorker.setLoadingImage(R.drawable.store_special_name_small);
			BaseActivity.mImageWorker.loadImage(prop.medal, holder.icon);
			break;
		case private_message:
			holder.icon.setImageResource(R.drawable.store_publish_msg_small);
			break;
		case featured_medal:
			holder.icon.setImageResource(R.drawable.store_special_medal_small);
			break;
		case top_private:
			holder.icon.setImageResource(R.drawable.store_msg_top_small);
			break;
		case super_sofa:
			holder.icon.setImageResource(R.drawable.store_super_comment_small);
			break;
		case super_post:
			holder.icon.setImageResource(R.drawable.store_super_publish_small);
			break;
        }
        // Status 2 means in use, which checks the toggle and shows the remove label. Any other
        // value is shown as unused.
        if(prop.status == 2) {
            holder.operate.setChecked(true);
            holder.operate.setText("卸下");
            holder.prop_status.setText(R.string.prop_used);
        } else {
            holder.operate.setChecked(false);
            holder.operate.setText("使用");
            holder.prop_status.setText(R.string.prop_noused);
        }
        // Captures this row's status view so the callback below updates the same row.
        final TextView tem = holder.prop_status;
        holder.operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckedTextView ctv = (CheckedTextView) v;
                // operate runs this Runnable only after the server reports success, on the UI
                // thread. It flips the toggle, sets status to 2 when checked or 1 when not, and
                // reloads page 1 so the list matches the server.
                operate(prop, new Runnable() {
                    @Override
                    public void run() {
                        ctv.setChecked(!ctv.isChecked());
                        ctv.setText(ctv.isChecked()?"卸下":"使用");
                        prop.status = ctv.isChecked()? 2 : 1;
                        tem.setText(ctv.isChecked() ? R.string.prop_used : R.string.prop_noused);
                        page = 1;
                        loadData();
                    }
                });
            }
        });
        // Time props show their expiry date or an expired label, permanent props show fixed text,
        // and counted props show remaining over total quantity.
        switch (prop.feeType) {
            case time:
                if(prop.is_expired) {
                    holder.prop_attr.setText("已过期");
                } else {
                    holder.prop_attr.setText(context.getString(R.string.prop_expired, prop.expired));
                }
                break;
            case forever:
                holder.prop_attr.setText("永久有效");
                break;
            case number:
                holder.prop_attr.setText(context.getString(R.string.prop_count, prop.remain, prop.quantity));
                break;
        }
        // Opens the purchase screen for this prop's type name and id.
        holder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StorePurchaseCountIdolRelatedActivity.actionShow(context, prop.type.toString(), prop.id);
            }
        });
		return convertView;
	}

    // Installs the prop when it is unused (status 1), otherwise uninstalls it
    private void operate(final Props prop, final Runnable listener) {
        // Clicks made while a toggle is in flight are dropped. The context must be a BaseActivity,
        // since it is cast to show and hide the progress dialog.
        if(installOrUninstallTask == null || installOrUninstallTask.getStatus() != AsyncTask.Status.RUNNING) {
            ((BaseActivity)context).showProgress("正在切换");
            installOrUninstallTask = new AsyncTask<Object, Object, Boolean>(){
                @Override
                protected Boolean doInBackground(Object... param) {
                    // Status 1 picks the install path and any other status picks uninstall; for
                    // example, a prop with status 2 is uninstalled.
                    ApiInfo apiInfo = new ApiInfo("http://api.example/api", prop.status == 1 ?
                            "/mall/install" : "/mall/uninstall", ApiConfig.STORE_INSTALL_PARAMS);
                    Map<String, Object> params = new HashMap<String, Object>();
                    apiInfo.setParams(params);
                    params.put(ApiConfig.STORE_INSTALL_PARAMS[0], Constant.currentUser == null?"":Constant.currentUser.accessToken);
                    params.put(ApiConfig.STORE_INSTALL_PARAMS[1], prop.id);
                    // A blocking request made on the background thread. Success means the JSON
                    // field "status" equals "ok", and anything else returns false.
                    String result = new String(HttpClientConnector.getInstance(context).request(apiInfo.getSignatruedUrl(context), true));
                    return "ok".equals(new Json(result).getString("status"));
                }
                @Override
                protected void onPostExecute(Boolean result) {
                    // The dialog is dismissed in both outcomes, but the row changes only on
                    // success.
                    if(result) listener.run();
                    ((BaseActivity)context).dismisProgress();
                    super.onPostExecute(result);
                }
            };
            installOrUninstallTask.execute();
        }
    }

}

/*
 * Builds a dialog at the bottom of the screen listing an optional title row, the given items and a
 * final cancel row, and reports the tapped row to a callback. showAlert puts an AlertAdapter in
 * the list. The adapter's titleCount offset turns list positions into item indices, so the
 * callback gets 0 to items.length-1 for an item and items.length for cancel.
 */
package com.sybeno.superidol.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeno.superidol.R;

/**
 * 从屏幕底部弹出的选项列表：可选的标题、各选项、最后一行"取消"。
 */
public final class MMAlert {

	public interface OnAlertSelectId {
		/**
		 * @param whichButton 选项下标，按 items 的顺序从 0 开始；点"取消"时为 items.length
		 */
		void onClick(int whichButton);
	}

	private MMAlert() {
	}

	/**
	 * @param context 须是 Activity
	 * @param title   为空时不显示标题行
	 * @param items   选项
	 * @param exit    取消行的文字，null 时为"取消"
	 * @param alertDo 点了某一行后回调，随后对话框关闭
	 */
	public static Dialog showAlert(final Context context, final String title, final String[] items,
			String exit, final OnAlertSelectId alertDo) {
		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		View layout = LayoutInflater.from(context).inflate(R.layout.alert_dialog_menu_layout, null);
		ListView list = (ListView) layout.findViewById(R.id.content_list);
		// A null exit falls back to the app_cancel string resource.
		final AlertAdapter adapter = new AlertAdapter(context, title, items,
				exit != null ? exit : context.getString(R.string.app_cancel));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The title row is already disabled by isEnabled; this check also keeps a title
				// position from ever reaching the callback.
				if (adapter.getItemViewType(position) == AlertAdapter.TYPE_TITLE) {
					return;
				}
				dlg.dismiss();
				// The dialog is dismissed before the callback runs. For example, with a title and
				// 3 items, positions 1 to 3 give 0 to 2, and the cancel row at position 4 gives 3.
				alertDo.onClick(position - adapter.titleCount);
			}
		});
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		// Bottom gravity with match-parent width pins the sheet to the bottom edge across the full
		// screen. This is set before show.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	private static class AlertAdapter extends BaseAdapter {
		static final int TYPE_TITLE = 0;
		static final int TYPE_ITEM = 1;
		static final int TYPE_CANCEL = 2;

		private final LayoutInflater inflater;
		private final String title;
		private final String[] items;
		private final String cancel;
		/** 有标题时为 1：列表位置减去它就是选项下标 */
		final int titleCount;

		AlertAdapter(Context context, String title, String[] items, String cancel) {
			this.inflater = LayoutInflater.from(context);
			this.title = title;
			this.items = items;
			this.cancel = cancel;
			// A null or empty title counts as no title, which keeps the offset at 0.
			this.titleCount = title != null && title.length() > 0 ? 1 : 0;
		}

		@Override
		public int getCount() {
			// The count is the title row (0 or 1), plus the items, plus the cancel row. An empty
			// items array still yields a cancel row.
			return titleCount + items.length + 1;
		}

		@Override
		public Object getItem(int position) {
			switch (getItemViewType(position)) {
			case TYPE_TITLE:
				return title;
			case TYPE_CANCEL:
				return cancel;
			default:
				return items[position - titleCount];
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Three view types make the ListView recycle title, item and cancel rows separately,
			// so a recycled convertView always comes from the layout that matches its type.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			if (position < titleCount) {
				return TYPE_TITLE;
			}
			if (position == getCount() - 1) {
				return TYPE_CANCEL;
			}
			return TYPE_ITEM;
		}

		@Override
		public boolean isEnabled(int position) {
			// Returning false for the title keeps it from being clicked or selected.
			return getItemViewType(position) != TYPE_TITLE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (convertView == null) {
				// The layout is picked only when inflating. A recycled view already has the right
				// layout because recycling is per view type.
				int layout = type == TYPE_TITLE ? R.layout.alert_dialog_menu_list_layout_title
						: type == TYPE_CANCEL ? R.layout.alert_dialog_menu_list_layout_cancel
								: R.layout.alert_dialog_menu_list_layout;
				convertView = inflater.inflate(layout, parent, false);
			}
			((TextView) convertView.findViewById(R.id.popup_text)).setText((String) getItem(position));
			return convertView;
		}
	}
}

/*
 * Checks the index MMAlert.showAlert passes to OnAlertSelectId when rows of its content list are
 * clicked. The title takes row 0, so an item reports one less than its row, and the cancel row
 * below the three items reports items.length.
 */
package com.sybeno.superidol.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.sybeno.superidol.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MMAlertTest {

	@Test
	public void reportsTheItemIndexPastTheTitleAndItemsLengthForCancel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] items = {"编辑分享", "分享朋友圈", "复制链接"};
		final List<Integer> chosen = new ArrayList<Integer>();
		MMAlert.OnAlertSelectId cb = new MMAlert.OnAlertSelectId() {
			public void onClick(int whichButton) {
				chosen.add(whichButton);
			}
		};

		// Rows: title, three items, cancel.
		Dialog dlg = MMAlert.showAlert(activity, "分享", items, null, cb);
		ListView list = (ListView) dlg.findViewById(R.id.content_list);
		// Row 2 is the second item, reported as 1, and clicking it dismisses the dialog.
		list.performItemClick(null, 2, 2);
		assertFalse(dlg.isShowing());

		dlg = MMAlert.showAlert(activity, "分享", items, null, cb);
		list = (ListView) dlg.findViewById(R.id.content_list);
		// Row 4 is the cancel row after the title and three items, and it reports 3, the items'
		// length.
		list.performItemClick(null, 4, 4);

		assertEquals(List.of(1, 3), chosen);
	}
}

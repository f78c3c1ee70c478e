/*
 * Declares setters for the view shown when a list has no content.
 */
package com.sybeno.superidol.widget;

import android.view.View;

public interface EmptyViewMethodAccessor {
	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}

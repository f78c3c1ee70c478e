/*
 * Abstract View that displays one request's outcome. BaseAsyncTask calls setDataForView with the
 * finished request and onFail on negative progress. Both constructors call initView before
 * subclass field initializers run.
 */
package com.sybeno.superidol.base;

import android.util.AttributeSet;
import android.view.View;

public abstract class BaseView extends View {

	public BaseActivity context;
	public BaseView(BaseActivity context) {
		super(context);
		this.context =  context;
		initView();
		
	}
	
	public BaseView(BaseActivity context, AttributeSet attrs) {
		super(context, attrs);
		this.context =  context;
		initView();
		
	}
	
	public abstract void initView();
	public abstract void setDataForView(BaseRequest baseRequest);
	public abstract void onFail(int process, String tag);
	
}

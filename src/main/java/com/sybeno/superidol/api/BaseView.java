/*
 * Abstract View that a BaseTask can notify: the constructors keep the BaseActivity and call
 * initView at once, results arrive through setDataForView and failures through onFail.
 */
package com.sybeno.superidol.api;

import android.util.AttributeSet;
import android.view.View;

import com.sybeno.superidol.base.BaseActivity;

public abstract class BaseView extends View
{

	public BaseActivity context;

	public BaseView(BaseActivity context)
	{
		super(context);
		this.context=context;
		// initView runs inside this constructor, before subclass field initializers, so overrides
		// must not rely on them.
		this.initView();
	}

	public BaseView(BaseActivity context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		this.initView();
	}
	
	public abstract void initView();
	
	public abstract void setDataForView(TaskResult taskResult);

	public abstract void onFail(int reason,String taskName);
}

/*
 * Base for page views holding a root view and context; findView searches only under rootView, and
 * the lifecycle hooks are empty defaults.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.View;

abstract public class TaskViewBase {
	protected View rootView;
	protected Context context;
	public boolean selected = false;
	public TaskViewBase(Context context, View rootView){
		this.rootView = rootView;
		this.context = context;
	}
	
	protected View findView(int id){
		return rootView.findViewById(id);
	}
	
	protected void onInit(){}
	
	protected void onStart(){}
	
	protected void onRefresh(){}

	protected void setSelected(boolean selected) {
		this.selected = selected;
	}
}

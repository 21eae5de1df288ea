/*
 * Base for sub-views that share one container. A subclass must inflate rootView before getView or
 * showByTag is used. showByTag makes visible only the view whose tag matches and hides the others,
 * recording the result in isHide.
 */
package com.CytaVio.module.login.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseView {
	
	protected ViewGroup rootView;
	protected Context mContext;
	protected boolean isHide = true;
	
	protected int tag = 0;
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	
	public BaseView(Context context) {
		this.mContext = context;
	}
	
	public boolean isHide(){
		return this.isHide;
	}
	public ViewGroup getView(){
		
		// Fails fast, with a message naming the subclass, when inflate has not run or clear has
		// reset rootView.
		if(rootView == null)
			throw new NullPointerException(this.getClass().getName()+"must be inflate");
		return rootView;
	}
	
	public abstract void inflate(LayoutInflater inflater, ViewGroup container);
	public abstract void setClickListener(View.OnClickListener listener);
	public abstract boolean click(int btnIndex);
	
	public void showByTag(int tag){
		
		// For example, with this.tag 0, showByTag(2) sets GONE and isHide true, while showByTag(0)
		// makes the view visible and sets isHide false.
		if(tag != this.tag){
			rootView.setVisibility(View.GONE);
			isHide = true;
		}else{
			rootView.setVisibility(View.VISIBLE);
			isHide = false;
		}
	}
	
	public void clear(){
		rootView.removeAllViews();
		rootView = null;
	}

}

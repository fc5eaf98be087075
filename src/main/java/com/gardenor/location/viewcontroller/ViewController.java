/*
 * Wraps an Activity so a controller can call its view, intent, resource and navigation methods as
 * if it were the activity itself.
 */
package com.gardenor.location.viewcontroller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

public abstract class ViewController {
	protected Activity context;
	/**
	 * The layout is set in the constructor, so a subclass can call findViewById right after super
	 * returns.
	 */
	public ViewController(Activity ac, int mainViewId){
		this.context = ac;
        context.setContentView(mainViewId);
	}
	
	protected View findViewById(int id){
		return context.findViewById(id);
	}
	
	protected Intent getIntent(){
		return context.getIntent(); 
	}
	
	protected void finish(){
		context.finish();
	}
	protected Resources getResources(){
		return context.getResources();
	}

	protected void startActivityForResult(Intent intent, int request){
	    context.startActivityForResult(intent, request) ;
	}
}

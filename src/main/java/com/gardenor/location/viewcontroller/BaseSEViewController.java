/*
 * Holds a screen's labels and forwards location requests to its host activity. The constructor
 * reads eight display strings once, by resource name, after the parent has set the content view.
 * The lifecycle and data callbacks are empty, so a subclass overrides only those it needs.
 */
package com.gardenor.location.viewcontroller;

import android.app.Activity;
import android.os.Bundle;

import com.gardenor.location.activity.SafetyEditActivity;
import com.gardenor.location.extra.net.LocationParams;
import com.gardenor.location.extra.net.LocationResult;
import com.gardenor.location.utils.ResourceUtils;

public class BaseSEViewController extends ViewController{
	protected final String localMeter;
	protected final String localDiameter;
	protected final String localLength;
	protected final String localWidth;
	protected final String get_location_success;
	protected final String get_watch_location_success;
	protected final String loading_address;
	protected final String open_watch;
	
	public BaseSEViewController(Activity context, int mainViewId) {
		super(context,mainViewId);
		// Each lookup goes through the host activity, so the labels follow its current locale and
		// stay fixed for this controller's life.
		localMeter = context.getString(ResourceUtils.getStringId(context, "gardenor_location_meter"));
		localDiameter = context.getString(ResourceUtils.getStringId(context, "gardenor_location_diameter"));
		localLength = context.getString(ResourceUtils.getStringId(context, "gardenor_location_length"));
		localWidth = context.getString(ResourceUtils.getStringId(context, "gardenor_location_width"));
		get_location_success = context.getString(ResourceUtils.getStringId(context, "gardenor_location_get_location_success"));
		get_watch_location_success = context.getString(ResourceUtils.getStringId(context, "gardenor_location_get_watch_location_success"));
		loading_address = context.getString(ResourceUtils.getStringId(context, "gardenor_location_loading_address"));
		open_watch = context.getString(ResourceUtils.getStringId(context, "gardenor_location_open_watch"));
	}
	public void onCreate(Bundle savedInstanceState){
		
	}
	
	public void onResume(){
		
	}
	
	public void onPause(){
		
	}
	
	public void onDestroy(){
		
	}
	
    public void onSaveInstanceState(Bundle outState) {
    	
    }
    
    public void onLowMemory() {
    	
    }
	
    public void onStart() {
    	
    }

    public void onStop() {
    	
    }	
    
	/**
	 * The cast ties this controller to a SafetyEditActivity host; any other activity throws
	 * ClassCastException here.
	 */
	protected void getTerminalLocation(LocationParams locationParams){
		((SafetyEditActivity)context).getTerminalLocation(locationParams);
	}
	
	/**
	 * Does nothing by default, like the two callbacks below it, so the base class ignores these
	 * calls unless a subclass overrides them.
	 */
	public void processData(LocationResult locationResult) {
		
	}
	
	public void setFirstLocation(boolean firstLocation){
		
	}
	
	public void processSearchLocation(double lat,double lng){
		
	}
}

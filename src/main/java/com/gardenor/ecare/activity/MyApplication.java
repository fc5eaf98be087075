/*
 * Application startup: loads channel data into GlobalParams, starts MainService, initialises the
 * Baidu map SDK, then creates the icon and temp directories before GlobalParams.initImagePath
 * runs.
 */
package com.gardenor.ecare.activity;

import android.content.Intent;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.gardenor.ecare.extra.push.MainService;
import com.gardenor.location.extra.ConstantValues;
import com.gardenor.location.extra.GlobalParams;

import java.io.File;

public class MyApplication extends FrontiaApplication {
	
	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化渠道数据
		GlobalParams.initChannel(this);
		
		//启动服务
		startService(new Intent(this, MainService.class));
		SDKInitializer.initialize(this);
		
		createBaseDir();
		GlobalParams.initImagePath(this);
	}
	
	
	/**
	 * mkdirs also creates any missing parent directories; existing directories are left untouched.
	 */
	private void createBaseDir(){
		File iconDir = new File(ConstantValues.ICON_PATH);
		if (!iconDir.exists()) {
			iconDir.mkdirs();
		}

		File tempDir=new File(ConstantValues.TEMP_PATH);
		if(!tempDir.exists()){
			tempDir.mkdirs();
		}
	}

}

/*
 * Queues downloads and runs at most maxNumber of them at once. addTask wraps a url in a
 * DownloadInfo and a DownloadThread, registers the shared DownloadObserver on the thread, and
 * appends the task to the waiting Vector. doTask then moves tasks from the head of the queue into
 * mDoingTasks, keyed by url, and resumes their threads. Each status change of a thread reaches
 * DownloadObserver.update. update forwards it to the callback, moves paused tasks to mPauseTasks,
 * and deletes or saves the stored breakpoint. It then calls doTask so a freed slot is refilled.
 */
package com.gardenor.ecare.download;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.gardenor.ecare.database.LibDBHelper;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class DownloadManager {
	private static DownloadManager manager = null;
	
	
	/**
	 * Also used as the initial capacity of mDoingTasks.
	 */
	private int maxNumber = 3; //最多同时下载任务数量
	/** 存放等待下载的任务 */
	private Vector<DownloadTask> mTasks = new Vector<DownloadTask>(10);
	/** 存放正在下载的任务 */
	private HashMap<String, DownloadTask> mDoingTasks = new HashMap<String, DownloadTask>(maxNumber);
	/** 存放暂停下载的任务 */
	private HashMap<String, DownloadTask> mPauseTasks = new HashMap<String, DownloadTask>();
	private LibDBHelper mDB;
	private DownloadObserver downloadObserver = new DownloadObserver();
	private Application mApplication;
	
	private DownloadManager(Application application, LibDBHelper db){
		mApplication = application;
		mDB = db;
	}
	
	public synchronized static DownloadManager getInstance(Application application, LibDBHelper db) {
		if(manager == null){
			manager = new DownloadManager(application, db);
		}
		return manager;
	}
	
	/**
	 * 添加下载任务的接口方法
	 * 
	 * @param url
	 *            下载路径
	 * @param saveFilePath
	 *            下载文件保存路径 比如 xx/xx/xx/folder
	 * @param callback
	 *            下载回调
	 */
	public void addTask(String url, String saveFilePath, IDownloadCallback callback){
		// A url already waiting, running or paused is not queued again. Only its callback is
		// replaced.
		if(!isExist(url)){
			// A new task resumes from the breakpoint saved by an earlier error, or from 0 when
			// none is stored.
			DownloadInfo downloadInfo = new DownloadInfo(url, saveFilePath, getBreakpoint(url), callback);
			DownloadThread downloadThread = new DownloadThread(this, downloadInfo);
			// The observer is attached before doTask can resume the thread, so Observable delivers
			// every status change to it.
			downloadObserver.addObserver(downloadThread);
			DownloadTask task = new DownloadTask(downloadThread, downloadInfo);
			mTasks.add(task);
			doTask();
		}else{
			setCallback(url, callback);
		}
	}
	
	/**
	 * Reads the breakpoint column of the first row whose url matches. No row, or any exception,
	 * leaves it at 0.
	 */
	private long getBreakpoint(String url){
		long breakpoint = 0;
		Cursor c = null;
		try {
			c = mDB.queryAndAll(LibDBHelper.Download.TABLE_NAME, LibDBHelper.Download.URL, url);
			if(c!=null&&c.getCount()>0){
				c.moveToFirst();
				breakpoint = c.getLong(c.getColumnIndexOrThrow(LibDBHelper.Download.BREAK_POINT));
			}
		} catch (Exception e) {
			
		}finally{
			if(c!=null){
				c.close();
			}
		}
		return breakpoint;
	}
	
	/**
	 * 判断下载任务是否已存在
	 * 
	 * @param url
	 * @return
	 */
	private boolean isExist(String url){
		// Looks in the waiting queue first, then the running map, then the paused map.
		boolean isExist = false;
		if(getTask(url, false)!=null){
			isExist = true;
		}else if(getDoingTask(url, false)!=null){
			isExist = true;
		}else if(getPauseTask(url, false)!=null){
			isExist = true;
		}
		
		return isExist;
	}
	
	/**
	 * Searches waiting, running, then paused. The first task found gets the callback, and an
	 * unknown key is ignored.
	 */
	public synchronized void setCallback(String key, IDownloadCallback callback) {
		DownloadTask downloadTask = getTask(key, false);
		if (downloadTask != null) {
			downloadTask.downloadInfo.callback = callback;
		} else {
			downloadTask = getDoingTask(key, false);
			if (downloadTask != null) {
				downloadTask.downloadInfo.callback = callback;
			} else {
				downloadTask = getPauseTask(key, false);
				if (downloadTask != null) {
					downloadTask.downloadInfo.callback = callback;
				}
			}
		}
	}
	
	private DownloadTask getTask(String key, boolean remove) {
		// indexOf relies on DownloadTask.equals, which compares only urls, so a throwaway task
		// holding just the key finds the queued one.
		int index = mTasks.indexOf(new DownloadTask(key));
		if (index != -1) {
			return remove ? mTasks.remove(index) : mTasks.get(index);
		}
		return null;
	}

	private DownloadTask getDoingTask(String key, boolean remove) {
		DownloadTask downloadTask = mDoingTasks.get(key);
		if (downloadTask != null) {
			if (remove) {
				mDoingTasks.remove(key);
			}
		} else {
			downloadTask = null;
		}
		return downloadTask;
	}

	private DownloadTask getPauseTask(String key, boolean remove) {
		DownloadTask downloadTask = mPauseTasks.get(key);
		if (downloadTask != null) {
			if (remove) {
				mPauseTasks.remove(key);
			}
		} else {
			downloadTask = null;
		}
		return downloadTask;
	}
	
	private synchronized void doTask() {
		// Nothing to do when no task waits or every slot is already running.
		if (mTasks.isEmpty() || mDoingTasks.size() >= maxNumber)
		{
			return;
		}
		
		// Example: 5 waiting, 1 running, maxNumber 3 gives min(5, 3 - 1) = 2, so the two oldest
		// waiting tasks start in queue order.
		int length = Math.min(mTasks.size(), maxNumber - mDoingTasks.size());
		for (int i = 0; i < length; i++) {
			DownloadTask downloadTask = mTasks.remove(0);
			mDoingTasks.put(downloadTask.downloadInfo.url, downloadTask);
			downloadTask.downloadThread.resume();
		}
	}
	
	/**
	 * Takes the active network's extra info (the APN name), lowercases it, and cuts it at a colon
	 * found past index 1. It then checks for a "wap" suffix; for example "mywap:1" becomes
	 * "mywap", giving true. With no application or no active network the exception is swallowed
	 * and the result is false.
	 */
	public boolean isWap(){
		boolean isWap = false;
		if(mApplication!=null){
			ConnectivityManager cm = (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				String apn = cm.getActiveNetworkInfo().getExtraInfo();
				if(apn!=null&&apn.trim().length()>0){
					apn = apn.toLowerCase();
					int index = apn.indexOf(":");
					if (index > 1) 
					{
						apn = apn.substring(0,index);
					}
					if(apn.endsWith("wap")){
						isWap = true;
					}
				}
			} catch (Exception e) {
			}
		}
		return isWap;
	}
	
	class DownloadObserver implements Observer {
		
		public void addObserver(DownloadThread download) {
			download.addObserver(this);
		}
		
		@Override
		public void update(Observable observable, Object data) {
			DownloadThread download = (DownloadThread) observable;
			DownloadTask downloadTask;
			// Anything other than status 0 to 4 is ignored.
			switch (download.getStatus()) {
			case 0:// 正在下载
				downloadTask = getDoingTask(download.getUrl(), false);
				if (downloadTask != null && downloadTask.downloadInfo.callback != null) {
					downloadTask.downloadInfo.callback.onDowning(download.getDownloaded(), download.getSize(), download.getProgress(), downloadTask.downloadInfo);
				}
				break;
				
			case 1:// 暂停下载
				// The task leaves the running map. It goes into mPauseTasks only when it has a
				// callback; without one it ends up in none of the three collections.
				downloadTask = getDoingTask(download.getUrl(), true);
				if (downloadTask != null && downloadTask.downloadInfo.callback != null) {
					mPauseTasks.put(downloadTask.downloadInfo.url, downloadTask);
					downloadTask.downloadInfo.callback.onPauseDown(downloadTask.downloadInfo);
				}
				
				doTask();
				break;
				
			case 2:// 下载完成
				// Removing the saved breakpoint means a later addTask for this url starts from
				// byte 0.
				mDB.deleteAll(LibDBHelper.Download.TABLE_NAME, LibDBHelper.Download.URL, download.getUrl());
				downloadTask = getDoingTask(download.getUrl(), true);
				if (downloadTask != null && downloadTask.downloadInfo.callback != null) {
					downloadTask.downloadInfo.callback.onDownFinished(downloadTask.downloadInfo);
				}

				doTask();
				break;
				
			case 3:// 下载取消
				downloadTask = getDoingTask(download.getUrl(), true);
				if (downloadTask != null && downloadTask.downloadInfo.callback != null) {
					downloadTask.downloadInfo.callback.onCancelDown(downloadTask.downloadInfo);
				}

				doTask();
				break;
				
			case 4:// 下载错误,保存断点
				// The failed task leaves the running map and is kept in no collection, so adding
				// the url again builds a new task.
				downloadTask = getDoingTask(download.getUrl(), true);
				
				ContentValues values = new ContentValues();
				values.put(LibDBHelper.Download.URL, download.getUrl());
				values.put(LibDBHelper.Download.BREAK_POINT, download.getDownloaded());
				values.put(LibDBHelper.Download.SAVE_PATH, download.getSavePath());
				// Stores url, bytes downloaded and save path, matched on the url column, so a
				// later addTask picks up the breakpoint through getBreakpoint.
				mDB.updateOrInsert(LibDBHelper.Download.TABLE_NAME, values, LibDBHelper.Download.URL);
				
				if (downloadTask != null && downloadTask.downloadInfo.callback != null) {
					downloadTask.downloadInfo.callback.onDownError(download.getDownloaded(), download.getProgress(), downloadTask.downloadInfo);
				}

				// The slot freed by the error lets the next waiting task start.
				doTask();
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * Pairs a DownloadThread with its DownloadInfo. equals and hashCode delegate to DownloadInfo,
	 * so tasks compare by url alone.
	 */
	public static class DownloadTask {
		
		/**
		 * Lookup-only task holding just the url. Its downloadThread stays null.
		 */
		public DownloadTask(String key) {
			this.downloadInfo = new DownloadInfo(key);
		}
		
		public DownloadTask(DownloadThread downloadThread, DownloadInfo downloadInfo) {
			this.downloadThread = downloadThread;
			this.downloadInfo = downloadInfo;
		}

		public DownloadThread downloadThread;
		public DownloadInfo downloadInfo;

		@Override
		public boolean equals(Object o) {
			return downloadInfo.equals(((DownloadTask) o).downloadInfo);
		}
		
		@Override
		public int hashCode() {
			return downloadInfo.hashCode();
		}
	}
}

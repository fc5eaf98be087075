/*
 * Holds one download's url, target folder, full file path, bytes already downloaded and callback.
 * Equality and hash depend only on url, so an instance built from a url alone can locate the full
 * one in a collection.
 */
package com.gardenor.ecare.download;

import android.text.TextUtils;

import com.gardenor.ecare.util.FileUtils;

import java.io.File;

/**
 * 
 * 下载信息
 *            
 */
public class DownloadInfo {
	/**下载路径*/
	public String url;
	/**文件保存路径*/
	public String saveFilePath;
	/**文件路径和文件名*/
	public String fullPathName;
	/**下载回调*/
	public IDownloadCallback callback;
	/**已下载字节数*/
	public long downloaded = 0;
	
	/**
	 * used to look up a task by url
	 * 
	 * @param url
	 */
	public DownloadInfo(String url)
	{
		this.url = url;
	}
	
	public DownloadInfo(String url, String saveFilePath, long downloaded, IDownloadCallback callback)
	{
		this.url = url;
		this.saveFilePath = saveFilePath;
		this.downloaded = downloaded;
		this.callback = callback;
		// Example: saveFilePath "a/b", with FileUtils.getFileName returning "x.apk", gives
		// "a/b/x.apk" on Android.
		this.fullPathName = saveFilePath + File.separator + FileUtils.getFileName(url);
	}
	
	@Override
	public int hashCode() 
	{
		return TextUtils.isEmpty(url) ? super.hashCode() : url.hashCode();
	}

	@Override
	public boolean equals(Object o) 
	{
		// Only url is compared. o must be a DownloadInfo, or the cast throws, and this url must be
		// non-null.
		return url.equals(((DownloadInfo)o).url);
	}
}

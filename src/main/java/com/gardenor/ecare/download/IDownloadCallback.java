package com.gardenor.ecare.download;

/**
 * 监听下载状态的回调接口
 */
public interface IDownloadCallback {	
	/**
	 * 回调接口, 下载之前的操作
	 */
	public void onDownBefore();
	
	/**
	 * 回调接口, 出现下载错误时触发
	 */
	public void onDownError(long downedSize, float progress, DownloadInfo info);
	

	/**
	 * 回调接口, 下载完成时触发该方法
	 */
	public void onDownFinished(DownloadInfo info);
	
	/**
	 * 回调接口, 下载过程中取消下载时触发该方法
	 */
	public void onCancelDown(DownloadInfo info);
	
	/**
	 * 回调接口, 下载过程中暂停下载时触发该方法
	 */
	public void onPauseDown(DownloadInfo info);
	
	/**
	 * 回调接口, 下载过程中触发的方法
	 */
	public void onDowning(long downedSize, long totalSize, float progress, DownloadInfo info);
}

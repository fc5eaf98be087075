/*
 * Downloads one URL into a local file on a background thread, resuming from a recorded byte count
 * with an HTTP Range request, and reports each status and progress change to the observers of this
 * Observable. resume() marks the download as running and starts a new Thread on run(). run() first
 * checks the partial file against the recorded count, then opens the connection through
 * getConnection() and works out the total size. It then appends chunks to the file until the
 * stream ends or the status stops being 0.
 */
package com.gardenor.ecare.download;

import android.util.Log;

import com.gardenor.ecare.util.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Observable;

public class DownloadThread extends Observable implements Runnable {
	private DownloadManager mManager;
	private DownloadInfo mDownload;
	private long downloaded;//已经下载的数据大小
	private long size;//文件大小
	private int status;//-1 未开始, 0 下载中, 2 完成, 4 出错
	
	
	public DownloadThread(DownloadManager manager, DownloadInfo download) {			
		mManager = manager;
		downloaded = download.downloaded;
		size = 0;
		status = -1;
		mDownload = download;
		stateChanged();
	}
	
	public String getUrl() {
		return mDownload.url;
	}
	
	public long getDownloaded() {
		return downloaded;
	}
	
	public String getSavePath(){
		return mDownload.saveFilePath;
	}
	
	public long getSize() {
		return size;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	public float getProgress() {
		// Percentage of the total; for example, 2500 of 5000 bytes gives 50.0.
		return ((float) downloaded / size) * 100;
	}
	
	public int getStatus() {
		return status;
	}
	
	/**
	 * 开始下载
	 */
	public void resume() {
		status = 0;
		stateChanged();
		// The transfer runs on a new Thread, so resume returns at once.
		download();
	}
	
	/**
	 * 下载出错
	 */
	private void error() {
		status = 4;
		stateChanged();
	}
	
	/**
	 * 下载完毕
	 */
	public void finish() {	
		status = 2;
		stateChanged();
	}
	
	private void download() {
		Thread thread = new Thread(this);
		thread.start();
	}
	
	@Override
	public void run() {
		if(mDownload.callback != null){
			mDownload.callback.onDownBefore();
		}
		FileOutputStream file = null;
		InputStream stream = null;
		try {	
			// 检测文件的完整性						
			if (downloaded != 0) {
				if (!FileUtils.isExist(mDownload.fullPathName)) {
					downloaded = 0;
				}
			} else {
				if (FileUtils.isExist(mDownload.fullPathName)) {
	            	long file_length = FileUtils.fileSize(mDownload.fullPathName);
	            	// With nothing recorded, an existing file is kept only when its length equals
	            	// a known size; otherwise it is deleted and fetched again.
	            	if(size > 0 && size == file_length){
	            		downloaded = size;
	            		status = 2;
	            		stateChanged();
	            		return;
	            	}
	            	FileUtils.delete(mDownload.fullPathName);
				}
				
			}
			HttpURLConnection connection = getConnection();
			// 建立连接时已出错
			if(status >= 4) {
				error();
				return;
			}			
			// Any status outside 2xx, such as 404 or 500, ends the download as an error.
			if(connection.getResponseCode() / 100 != 2) {
				error();
				return;
			} 
			String contentRange = connection.getHeaderField("Content-Range");
			// Without a Content-Range containing "/", the reply is treated as the whole file, so
			// the partial file is dropped and appending starts from empty.
			if((contentRange == null || !contentRange.contains("/")) && FileUtils.isExist(mDownload.fullPathName)){
				// 如果不支持断点续传，删除已有文件
				FileUtils.delete(mDownload.fullPathName);
				downloaded = 0;
			}
			// A range reply's length counts only the bytes after the breakpoint.
			int contentLength = connection.getContentLength();
			// For example, 1000 bytes already saved plus a reply length of 4000 gives a size of
			// 5000.
			setSize(contentLength > 0 ? downloaded + contentLength : contentLength);
			if(size <= 0){
				int iLength = connection.getContentLength();
				// For "bytes 1000-4999/5000", the text after the last "/" gives 5000; this value
				// only decides whether to stop, and size is not changed.
				if(iLength < 1 && contentRange != null && contentRange.contains("/")){
					String sTemp = contentRange;
					sTemp = sTemp.substring(sTemp.lastIndexOf("/") + 1);
					iLength = Integer.parseInt(sTemp);
				}
				if(iLength < 1){
					error();
					return;
				}
			}
			// 以追加方式写入文件
			file = new FileOutputStream(mDownload.fullPathName, true);
			stream = connection.getInputStream();			
			while (status == 0) {
				byte [] buffer = new byte[8092];
				// The loop stops at end of stream, or when finish() or another caller changes the
				// status from 0.
				int read = stream.read(buffer);			
				if (read == -1) {
					break;
				}			
				file.write(buffer, 0, read);
				downloaded += read;
				stateChanged();
				// The 200 ms pause after each chunk spaces out the observer notifications.
				Thread.sleep(200);
				if(downloaded == getSize()){
					finish();//判断是否下载完毕
				}
			} //while
			// The stream ended before the count matched the size, for example when the size was
			// unknown.
			if (status == 0) {
				// 数据已读完但状态仍为下载中
				status = 2;
			} 
			stateChanged();
		} catch (Exception e) {
			// Any exception, including a failed parse or an interrupted sleep, sets status 4; the
			// finally block still closes both streams.
			error();
			return;
		}finally{
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) {}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {}
			}
		}
	}
	
	private HttpURLConnection getConnection() {
		HttpURLConnection connection = null;
		OutputStream dos = null;
		try {
			if (mManager.isWap()) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
				URL url = new URL(mDownload.url);
				connection = (HttpURLConnection) url.openConnection(proxy);
			} else {
				URL url = new URL(mDownload.url);
				connection = (HttpURLConnection) url.openConnection();
			}
			connection.setDoOutput(false);
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(30 * 1000);
			if (downloaded != 0) {
				// For example, 1000 bytes saved gives "bytes=1000-".
				connection.setRequestProperty("RANGE", "bytes=" + String.valueOf(downloaded) + "-");
			}
		} catch (Exception e) {
			Log.w("",e );
			// The method still returns the connection, which may be null, so callers must check
			// the status first.
			error();
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {}
			}
		}
		return connection;
	}
		
	private void stateChanged() {
		// notifyObservers does nothing unless the changed flag is set first, and it clears the
		// flag afterwards.
		setChanged();
		notifyObservers();
	}
}

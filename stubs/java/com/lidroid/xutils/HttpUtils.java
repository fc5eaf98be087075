// Stand-in for the xUtils library, written for this project: a download with HttpURLConnection
// on a thread of its own. The callbacks run on the main thread: onStart, onLoading after each
// block written, then onSuccess with the file, or onFailure on a status other than 2xx or an I/O
// error. The file is written anew; missing folders on its path are made.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void download(final String url, final String target,
			final RequestCallBack<File> callBack) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread() {

			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					int code = connection.getResponseCode();
					if (code / 100 != 2) {
						fail(callBack, new HttpException("HTTP " + code, null),
								connection.getResponseMessage());
						return;
					}
					final long total = connection.getContentLength();
					final File file = new File(target);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						long current = 0;
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
							current += read;
							final long loaded = current;
							handler.post(new Runnable() {

								@Override
								public void run() {
									callBack.onLoading(total, loaded, false);
								}
							});
						}
					} finally {
						out.close();
						in.close();
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (IOException e) {
					fail(callBack, new HttpException(e.getMessage(), e), e.getMessage());
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}.start();
	}

	private void fail(final RequestCallBack<File> callBack, final HttpException error,
			final String msg) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}

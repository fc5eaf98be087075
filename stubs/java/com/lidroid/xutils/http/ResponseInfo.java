// Stand-in for the xUtils library, written for this project: the outcome of a request; for a
// download, result is the file written.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

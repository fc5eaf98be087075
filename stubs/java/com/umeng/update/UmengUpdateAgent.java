// Stand-in for the Umeng update SDK, written for this project: no update check is made.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}

/*
 * Shows a toast whose view is a ToastPage holding the message; toast and longToast differ only in
 * LENGTH_SHORT versus LENGTH_LONG. Toast.show needs a thread with a Looper, normally the main
 * thread.
 */
package com.gardenor.location.extra;

import android.content.Context;
import android.widget.Toast;

import com.gardenor.location.view.ToastPage;

public class PromptManager {

	public static void toast(Context context, String msg){
		ToastPage toastPage = new ToastPage(context);
		toastPage.setText(msg);
		Toast toast = new Toast(context);
		toast.setView(toastPage);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static void longToast(Context context,String msg){
		ToastPage toastPage = new ToastPage(context);
		toastPage.setText(msg);
		Toast toast = new Toast(context);
		toast.setView(toastPage);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}

/*
 * Sends one request string over TCP off the main thread and reports the server's reply code to a
 * Handler. doInBackground checks connectivity, hands params[0] to TcpPointClient.SocketClient,
 * keeps the raw reply in resultJson, and reduces it to the code as text through doResult.
 * onPostExecute then runs on the main thread and turns that text into a message. The raw reply is
 * attached only on success.
 */
package com.gardenor.ecare.util;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器异步请求处理类  --- TCP 查询方式
 * @param handler   返回标记给activity，需要添加结果操作(成功or失败弹框)
 */
public class TcpAsyncTask extends AsyncTask<String, Integer, String>{
	
	String resultJson;
	Context context;
	private Dialog dialog;
	private Handler handler;
	
	public TcpAsyncTask(Dialog dialog, Handler handler, Context context) {
		super();
		this.dialog = dialog;
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "";
			// No network and a null reply both become "no", which onPostExecute reports as 497.
			if(isNetworkConnected()){
				String jsonString = TcpPointClient.SocketClient(params[0]);
				if(jsonString != null){
					resultJson = jsonString;
					result = doResult(resultJson);
				}else{
					result = "no";
				}
			}else{
				result ="no";
			}
			return result;
	}
	
	public String doResult(String jsonString) {
		String result="";
		if(jsonString!=null)
		{
			int code=-1;
			JSONObject jsonObject=null;
			try {
				jsonObject = new JSONObject(jsonString);
				code= jsonObject.optInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		   // Invalid JSON leaves code at -1, and "-1" later maps to 501; a missing code gives "0"
		   // and counts as success.
		   result=""+code;
		}else{
			result="no";
		}
		return result;
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	/**
	 * 根据返回的code值通知handler
	 * 0：成功，附带返回的json数据
	 * 其他：发送对应的标记
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result.equals("0")){
			// Success uses arg1 0 and carries the raw reply in obj for the receiver to parse; the
			// other cases send only a what equal to the code.
			Message message = new Message();
			message.arg1 = 0;
			message.obj = resultJson;
			handler.sendMessage(message);
		}else if(result.equals("1")){
			handler.sendEmptyMessage(1);
		}else if(result.equals("2")){
			handler.sendEmptyMessage(2);
		}else if(result.equals("3")){
			handler.sendEmptyMessage(3);
		}else if(result.equals("4")){
			handler.sendEmptyMessage(4);
		}else if(result.equals("5")){
			handler.sendEmptyMessage(5);
		}else if(result.equals("6")){
			handler.sendEmptyMessage(6);
		}else if(result.equals("200")){
			handler.sendEmptyMessage(200);
		}else if(result.equals("no")){
			//无网络或未收到返回数据
			handler.sendEmptyMessageDelayed(497, 2000);
		}else if(result.equals("498")){
			handler.sendEmptyMessage(498);
		}else if(result.equals("499")){
			handler.sendEmptyMessage(499);
		}else if(result.equals("500")){
			handler.sendEmptyMessage(500);
		}else if(result.equals("8")){
			handler.sendEmptyMessage(8);
		}else{
			// Any code not listed, for example 7, is reported as 501.
			handler.sendEmptyMessage(501);
		}
	}
	
	/**
	 * 判断网络是否为可用状态
	 */
	public  boolean isNetworkConnected() {
	       ConnectivityManager cm = (ConnectivityManager) context
	               .getSystemService(Context.CONNECTIVITY_SERVICE);
	       NetworkInfo ni = cm.getActiveNetworkInfo();
	       // A null NetworkInfo means there is no active network; isConnectedOrConnecting also
	       // counts a link that is still being set up.
	       return ni != null && ni.isConnectedOrConnecting();
	}
		
}

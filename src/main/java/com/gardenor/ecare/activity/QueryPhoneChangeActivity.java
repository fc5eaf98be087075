/*
 * Shows the account balance for a terminal's mobile number. onCreate builds the views and shows
 * the wait dialog, then queryPhoneChange finds the terminal's info in GlobalParams.dict by the
 * terminalid of the "terminal" intent extra and checks the number. It then posts a fixed JSON
 * request to address on a worker thread. parseJson turns the response into message 456, carrying
 * RealBalance, or message 457 for a failure. mHandler handles both on the main thread, showing the
 * balance or a toast and closing the wait dialog.
 */
package com.gardenor.ecare.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.net.QueryUserTerminalInfoResult;
import com.gardenor.location.extra.net.TerminalListResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryPhoneChangeActivity extends BaseActivity implements
		OnClickListener {
	private TextView mTvBalance;
	private WaitDialog waitdialog;
	private TerminalListResult terminal;
	private QueryUserTerminalInfoResult terminalInfo;
	/**
	 * The endpoint comes from the ecare.balance.url system property, or the literal default when
	 * that property is unset.
	 */
	private String address = System.getProperty("ecare.balance.url", "http://203.0.113.13:41052/service");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_query_phone_change);
		// initView must run first, because it creates and shows waitdialog, which queryPhoneChange
		// dismisses on its early returns.
		initView();
		queryPhoneChange();
	}

	/**
	 * 查询小号余额
	 */
	private void queryPhoneChange() {
		terminal = getIntent().getParcelableExtra("terminal");
		terminalInfo = GlobalParams.dict.get(terminal.terminalid);
		final String loginId = terminalInfo.mobile;
		
		// The number must be exactly 11 characters and start with 17056, or a toast is shown, the
		// dialog closes and no request is sent; checking the length first also keeps substring(0,
		// 5) in range.
		if (loginId.length()!=11) {
			PromptManager.toast(getApplicationContext(), getString(R.string.error_phonenumber_input));
			waitdialog.dismiss();
			return;
		}
		if (!loginId.substring(0, 5).equals("17056")) {
			PromptManager.toast(getApplicationContext(), getString(R.string.phone_numer_must_17056));
			waitdialog.dismiss();
			return;
		}
		// The body is fixed except for ServiceNum, where the number is inserted without quotes, so
		// it goes out as a JSON number.
		final String moneyjson="{\"Request\": {\"BusiParams\": {\"ServiceNum\":"+loginId+",\"AcctId\" : \"\"},"+"\"BusiCode\"        : \"OI_GetAccountBalance\"},"+"\"PubInfo\"         : {\"InterfaceId\"     : \"100000000018\","+"\"TransactionId\"   : \"WEB20140804190947394188\","+"\"InterfaceType\" : \"18\",\"OpId\" : \"40051860\",\"CountyCode\" : \"4001\","
		+ "\"OrgId\" : \"40051860\",\"ClientIP\": \"\",\"TransactionTime\" : \"20140804190947\",\"RegionCode\": \"110\"}}";
		// The blocking HTTP call runs on its own thread, and its outcome reaches the UI only
		// through mHandler messages.
		new Thread(new Runnable() {
					@Override
					public void run() {
						System.out.println("------------adress--"+address+"---------json"+moneyjson);
						final String result = invokeURL(address,moneyjson);
						parseJson(result);
					}
				}).start();	
	}

	/**
	 * 解析json数据
	 * @param result
	 */
	protected void parseJson(String result) {
		JSONObject responseJson;
		try {
			// Expected shape: Response.ErrorInfo.Code, plus Response.RetInfo.RealBalance on
			// success. Any JSONException is reported as 457, and that includes the empty string
			// invokeURL returns after a failure.
			responseJson = new JSONObject(result).getJSONObject("Response");
			String code = responseJson.getJSONObject("ErrorInfo").getString("Code");
			System.out.println("话费查询-----"+code+"-----"+responseJson.toString());
			if(!code.equals("0000")){
				Message message=mHandler.obtainMessage();
				message.obj=getString(R.string.get_info_erro);
				message.what=457;
				mHandler.sendMessage(message);
			}else{
				JSONObject RetInfojson = responseJson.getJSONObject("RetInfo");
				String RealBalance = RetInfojson.getString("RealBalance");	
				Message message=mHandler.obtainMessage();
				message.obj=RealBalance;
				message.what=456;
				mHandler.sendMessage(message);
				}
		} catch (JSONException e) {
			e.printStackTrace();
			// 无应答或应答无法解析时按查询失败处理，关掉等待框
			mHandler.sendEmptyMessage(457);
		}
	}
	
	private MyHandler mHandler=new MyHandler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 456://话费成功
					String moneystring = (String) msg.obj;
					// RealBalance is parsed as a whole number, divided by 100 and shown with two
					// decimals; for example, "12345" becomes ￥123.45.
					mTvBalance.setText(String.format("￥%.2f", Long.parseLong(moneystring) / 100.0));
					waitdialog.dismiss();
					break;
				case 457://查询失败
					PromptManager.toast(getApplicationContext(), getString(R.string.get_info_erro));
					waitdialog.dismiss();
					break;
			}
		};
	};
	
	/**
	 * Sends postString as a UTF-8 body and returns the response with its lines joined without
	 * separators. Any exception is printed and leaves the result as the empty string.
	 */
	public String invokeURL(String address, String postString) {
        String result = "";
        OutputStreamWriter out = null;
        BufferedReader in = null;
        try {
            URL url = new URL(address);
            URLConnection conn = url.openConnection();
            // Enabling output makes the connection send a request body, which for HTTP means a
            // POST.
            conn.setDoOutput(true);
            conn.addRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
            out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            out.write(postString);
            out.flush();
            // Closing the writer ends the request body before the response is read; the finally
            // block closes it again harmlessly.
            out.close();
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
           
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
            	ex.printStackTrace();
				System.out.println("话费查询error...");
            }
        }
        return result;
    }

	private void initView() {
		waitdialog = new WaitDialog(this, R.style.wait_dialog);
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.query_phone_change_title));
		mTvBalance = (TextView) findViewById(R.id.tv_query_phone_change);
		waitdialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_bar_left_iv:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.isDestroy=true;
	}
	
}

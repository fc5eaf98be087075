/*
 * Sends one command and sorts the server's JSON reply by the length of its "result" value, then
 * reports the outcome code to a Handler. When online, the reply is stored in the local database
 * under the command string and the label "information". When offline, the last stored reply is
 * read back and classified the same way. doResult keeps the raw reply in TcpResult, which is
 * attached to the message only for code 2.
 */
package com.gardenor.ecare.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.gardenor.ecare.database.CancelDBManager;
import com.gardenor.ecare.entity.GuardianShipLog.GuardianShipLogResult.AuthPass;
import com.gardenor.ecare.entity.GuardianShipLog.GuardianShipLogResult.AuthPhone;
import com.gardenor.ecare.entity.GuardianShipLog.GuardianShipLogResult.PushMaps;
import com.gardenor.ecare.entity.GuardianShipLog.GuardianShipLogResult.PushMaps.PushFencing;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 专门用来处理信息请求
 */
public class TcpAsyncTaskInformation extends AsyncTask<String, Integer, Integer> {
    JsonUtil jsonUtil = new JsonUtil();
    ArrayList<PushMaps> pushMaps = new ArrayList<PushMaps>();
    ArrayList<AuthPhone> authphones = new ArrayList<AuthPhone>();
    ArrayList<AuthPass> authpasses = new ArrayList<AuthPass>();
    ArrayList<PushFencing> pushfencings = new ArrayList<PushFencing>();
    Handler handler;
    Context context;
    /**
     * Set before parsing, so it holds the reply even when parsing fails.
     */
    String TcpResult;

    public TcpAsyncTaskInformation(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Integer resultcode) {
        Message message = new Message();
        // The code goes in message.what; only code 2 carries the raw reply in obj.
        switch (resultcode) {
            case 1:
                message.what=1;
                handler.sendMessage(message);
                break;
            case 2:
                message.what=2;
                message.obj=TcpResult;
                handler.sendMessage(message);
                break;
            case 400:
                message.what=400;
                handler.sendMessage(message);
                break;
            // doResult returns only 1, 2 or 400, so this branch sends nothing.
            default:break;
        }
        super.onPostExecute(resultcode);
    }

    /**
     * 将服务器返回的信息先存入本地，当没有网络的时候，将从本地拿取数据
     */
    protected void saveToDB(String json, String type, String result) {
        if (result != null) {
            CancelDBManager.getInstance(context).addRecord(json, type, result.trim());
        }
    }

    @Override
    protected Integer doInBackground(String... params) {

        //1.建立socket连接
        String command = params[0];
        if (isNetworkConnected()) {
            String result = TcpPointClient.SocketClient(command);
            // Any non-null reply is cached before parsing, including one that later fails to
            // parse.
            saveToDB(params[0], "information", result);
            return doResult(result);
        } else {
           // No socket is opened here; with nothing cached the result is null and doResult gives
           // 400.
           String result = CancelDBManager.getInstance(context).getResultRecord(params[0],"information");
            return doResult(result);
        }

    }

    //返回1：result内容过短，2：result内容有效，400：无数据或解析失败
    public int doResult(String result) {
        //判断几个关键指令的返回数据：
        if (result != null) {
            try {
                TcpResult = result;
                JSONObject jsonObject = new JSONObject(result);
                String resultContent = jsonObject.getString("result");
                // For example, "result":"ok" has length 2 and gives 1, while any value of five or
                // more characters gives 2; a missing key or text that is not JSON throws and falls
                // through to 400.
                return resultContent.length() < 5 ? 1 : 2;

            } catch (Exception e) {

            }
        }
        return 400;
    }

    /**
     * 判断网络是否可用
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }


}

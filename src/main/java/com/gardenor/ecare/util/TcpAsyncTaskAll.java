/*
 * Sends one request command to the server on a background thread, parses the reply according to
 * the type string given at construction, and posts the parsed result to a Handler on the main
 * thread. doInBackground sends params[0] and passes the reply to doResult, which fills the field
 * that matches the type. onPostExecute then reads that same field and posts it, so both if-chains
 * must use the same type strings. For "Terminallist", each listed terminal gets three more
 * requests whose replies are cached in the local database and read back from it when offline. An
 * optional dialog is shown before the work and dismissed after it.
 */
package com.gardenor.ecare.util;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.gardenor.ecare.database.CancelDBManager;
import com.gardenor.ecare.entity.Alarm;
import com.gardenor.ecare.entity.SafeZoom;
import com.gardenor.ecare.entity.Termina;
import com.gardenor.ecare.entity.TraceTermina;
import com.gardenor.ecare.entity.Version;
import com.gardenor.ecare.entity.WhiteNumber;
import com.gardenor.location.extra.GlobalParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次性解析所有类型的请求
 */
public class TcpAsyncTaskAll extends AsyncTask<String, Integer, String> {

    /**
     * Each result field is written by doResult on the background thread and read by onPostExecute
     * on the main thread; AsyncTask runs these in that order, so no locking is used.
     */
    ArrayList<Termina> terminas = new ArrayList<Termina>();//终端信息集合
    /**
     * This and the next list are scratch space, overwritten for each terminal; only their first
     * element is copied into terminas.
     */
    ArrayList<Termina> terminainfo = new ArrayList<Termina>();
    ArrayList<Termina> terminalocation = new ArrayList<Termina>();
    ArrayList<TraceTermina> tracelocation = new ArrayList<TraceTermina>();
    ArrayList<String> familynumbers = new ArrayList<String>();
    ArrayList<String> sosnumber = new ArrayList<String>();
    ArrayList<String> monitors = new ArrayList<String>();
    ArrayList<WhiteNumber> whitenumbers = new ArrayList<WhiteNumber>();
    ArrayList<SafeZoom> safeZooms = new ArrayList<>();
    ArrayList<Alarm> alarms = new ArrayList<>();
     /**
      * Set only for the "getUserTerminalidInfo" type and null otherwise.
      */
     Termina termina;
    Version version;
    JsonUtil jsonUtil = new JsonUtil();
    /**
     * Stays -1 unless the type is "updateUserTerminalidInfo" or "resultcode".
     */
    int resultCode = -1;
    private Handler handler;
    private String type;
    Context context;
    /**
     * Posted for "addDevice" as message.obj, so the receiver gets it boxed as an Integer.
     */
    private int AddResult_code;
    private Dialog dialog;

    /**
     * With a dialog, onPreExecute shows it and onPostExecute dismisses it.
     */
    public TcpAsyncTaskAll(Dialog dialog, Handler handler, String type, Context context) {
        this.dialog = dialog;
        this.handler = handler;
        this.type = type;
        this.context = context;
    }

    /**
     * The dialog stays null here, so the show and dismiss steps are skipped.
     */
    public TcpAsyncTaskAll(Handler handler, String type, Context context) {
        this.handler = handler;
        this.type = type;
        this.context = context;
    }

    /**
     * 在这个方法里面可以获得doinbackground的返回
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Message message = new Message();
        // doInBackground returns "no" when there is no network or no reply, and doResult returns
        // "" after parsing, so any other value means the fields were filled.
        if (!result.equals("no")) {
            // Most types send arg1 = 0 with their parsed object in obj, and the receiver must cast
            // obj according to the type it asked for.
            if (type.equals("familynumber")) {
                message.arg1 = 0;
                message.obj = familynumbers;
                handler.sendMessage(message);
            } else if (type.equals("Sosnumber")) {
                message.arg1 = 0;
                message.obj = sosnumber;
                handler.sendMessage(message);
            } else if (type.equals("monitornumber")) {
                message.arg1 = 0;
                message.obj = monitors;
                handler.sendMessage(message);
            } else if (type.equals("whitenumber")) {
                message.arg1 = 0;
                message.obj = whitenumbers;
                handler.sendMessage(message);
            } else if (type.equals("Terminallist")) {
                message.arg1 = 0;
                message.obj = terminas;
                handler.sendMessage(message);
            } else if (type.equals("Terminalocation")) {
                message.arg1 = 0;
                message.obj = tracelocation;
                handler.sendMessage(message);
            } else if (type.equals("addDevice")) {
                message.arg1 = 0;
                message.obj = AddResult_code;
                handler.sendMessage(message);
            }else if (type.equals("safezoomlist")) {
                message.arg1 = 0;
                message.obj = safeZooms;
                handler.sendMessage(message);
            } else if (type.equals("AlarmList")) {
                message.arg1 = 0;
                message.obj = alarms;
                handler.sendMessage(message);
            }else if (type.equals("getUserTerminalidInfo")) {
                // Unlike the other types, this one signals success with arg1 = 1.
                message.arg1 = 1;
                message.obj = termina;
                handler.sendMessage(message);
            } else if (type.equals("updateUserTerminalidInfo")) {
                // The parsed code goes out as message.what, with no obj or args.
                handler.sendEmptyMessage(resultCode);
            }else if (type.equals("getnewapp")) {
                message.arg1 = 0;
                message.obj = version;
                handler.sendMessage(message);
            }else if (type.equals("resultcode")) {
                // obtainMessage(what 0, arg1 resultCode, arg2 0) puts the code in arg1, whereas
                // "updateUserTerminalidInfo" puts it in what.
                handler.sendMessage(handler.obtainMessage(0, resultCode, 0));
            }
        } else {
            // arg1 497 reports failure for every type, and obj stays null.
            message.arg1 = 497;
            handler.sendMessage(message);
        }
        // Dismissal runs after the message is posted on both success and failure; any exception
        // from it is ignored.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }

    }

    /**
     * 子线程执行
     * 这个方法里面的内容执行完毕，将会执行上面的onPostExecute方法
     */
    @Override
    protected String doInBackground(String... params) {
        // When offline, the top-level command is not read from the cache; only the per-terminal
        // sub-requests of "Terminallist" fall back to the database.
        if (isNetworkConnected()) {
            //网络可用
                String command = params[0];
                // A blocking round trip that yields null on any connect or IO error.
                String result = TcpPointClient.SocketClient(command);
                if (result != null) {
                    return doResult(result);
                } else {
                    return "no";
                }
        } else {
            return "no";
        }

    }

    /**
     * Returns "" once the type's branch has run, and "no" only for a null reply; a type with no
     * branch here still returns "".
     */
    public String doResult(String result) {
        if (result != null) {
            if (type.equals("familynumber")) {
                familynumbers = jsonUtil.FamilyNumber(result);
            } else if (type.equals("Sosnumber")) {
                sosnumber = jsonUtil.SosNumber(result);
            } else if (type.equals("monitornumber")) {
                monitors = jsonUtil.MonitorNumber(result);
            } else if (type.equals("whitenumber")) {
                whitenumbers = jsonUtil.WhilteNumber(result);
            } else if (type.equals("Terminallist")) {
                // With n terminals this makes 3n more round trips, one after another, on this same
                // background thread.
                terminas = jsonUtil.Terminallist(result);
                if (terminas.size() != 0) {
                    for (int i = 0; i < terminas.size(); i++) {
                        // The three command strings also serve as database keys, together with a
                        // label, for saving and reading cached replies.
                        String userInfojson = getUserTerminalidInfoJsonData(terminas.get(i).getUserterminalid());
                        String infojson = getPerosnInfoJsonData(terminas.get(i).getTerminalid());
                        String locationjson = getPerosnLocationJsonData(terminas.get(i).getTerminalid());
                        // The network is checked again for each terminal, so the loop can switch
                        // to cached data partway through.
                        if (isNetworkConnected()) {
                            //网络可用
                            String terminainfoResult = TcpPointClient.SocketClient(infojson);
                            // The reply is cached before it is parsed; a null reply is not saved
                            // and leaves this terminal's fields unchanged.
                            saveToDB(infojson, "terminainfoResult", terminainfoResult);
                            doTerminainfoResult(i, terminainfoResult);
                            String terminalocationResult = TcpPointClient.SocketClient(locationjson);
                            saveToDB(locationjson, "terminalocationResult", terminalocationResult);
                            doTerminaLocationResult(i, terminalocationResult);
                            // This request runs after the terminal-info request, so the mobile
                            // number it sets replaces the one copied from terminal info.
                            String userTerminalidInfoResult = TcpPointClient.SocketClient(userInfojson);
                            saveToDB(userInfojson, "getUserTerminalidInfo", userTerminalidInfoResult);
                            doUserTerminalidInfoResult(i, userTerminalidInfoResult);
                        } else {
                            //网络不可用
                            String terminainfoResult = getFromDB(infojson, "terminainfoResult");
                            doTerminainfoResult(i, terminainfoResult);
                            String terminalocationResult = getFromDB(locationjson, "terminalocationResult");
                            doTerminaLocationResult(i, terminalocationResult);
                            String userTerminalidInfoResult = getFromDB(userInfojson, "getUserTerminalidInfo");
                            doUserTerminalidInfoResult(i, userTerminalidInfoResult);
                        }

                    }
                }
            } else if (type.equals("Terminalocation")) {
                tracelocation = jsonUtil.TraceTerminaLocation(result);
            } else if (type.equals("addDevice")) {
                AddResult_code = jsonUtil.AddDevice(result);
            }else if (type.equals("safezoomlist")) {
                safeZooms = jsonUtil.Safezoomlist(result);
            } else if (type.equals("AlarmList")) {
                alarms = jsonUtil.AlarmList(result);
            }else if (type.equals("getSilenceList")) {
                //无需解析
            } else if (type.equals("getUserTerminalidInfo")) {
                termina=jsonUtil.getUserTerminalid(result);
            } else if (type.equals("updateUserTerminalidInfo")) {
                resultCode = jsonUtil.Result(result);
            }else if (type.equals("getnewapp")) {
                version = jsonUtil.getNewApp(result);
            }else if (type.equals("resultcode")) {
                resultCode = jsonUtil.Result(result);
            }
            // A non-"no" value tells onPostExecute to post the parsed field.
            return "";
        } else {
            return "no";
        }
    }

    /**
     * Copies name, mobile, icon path, IMEI and QR code from the first parsed entry into the
     * terminal at index i; a null reply changes nothing.
     */
    public void doTerminainfoResult(int i, String terminainfoResult) {
        if (terminainfoResult != null) {
            terminainfo = jsonUtil.TerminaInfo(terminainfoResult);
            terminas.get(i).setTerminalname(terminainfo.get(0).getTerminalname());
            terminas.get(i).setMobile(terminainfo.get(0).getMobile());
            terminas.get(i).setIconpath(terminainfo.get(0).getIconpath());
            terminas.get(i).setImei(terminainfo.get(0).getImei());
            terminas.get(i).setQrcode(terminainfo.get(0).getQrcode());
        }
    }

    /**
     * Copies coordinates, satellite count, battery, time and position type from the first parsed
     * entry into the terminal at index i.
     */
    public void doTerminaLocationResult(int i, String terminalocationResult) {
        if (terminalocationResult != null) {
            terminalocation = jsonUtil.TerminaLocation(terminalocationResult);
            terminas.get(i).setBaidulat(terminalocation.get(0).getBaidulat());
            terminas.get(i).setBaidulng(terminalocation.get(0).getBaidulng());
            terminas.get(i).setSatelliteCount(terminalocation.get(0).getSatelliteCount());
            terminas.get(i).setBattery(terminalocation.get(0).getBattery());
            terminas.get(i).setDatetime(terminalocation.get(0).getDatetime());
            terminas.get(i).setPostiontype(terminalocation.get(0).getPostiontype());
        }
    }

    public void doUserTerminalidInfoResult(int i, String userTerminalidInfoResult) {
        if (userTerminalidInfoResult != null) {
            // This local variable shadows the termina field, which stays untouched here.
            Termina termina = jsonUtil.getUserTerminalidInfo(userTerminalidInfoResult);
            terminas.get(i).setBirthday(termina.getBirthday());
            terminas.get(i).setGrade(termina.getGrade());
            terminas.get(i).setMobile(termina.getMobile());
            terminas.get(i).setName(termina.getName());
            terminas.get(i).setRelation(termina.getRelation());
            terminas.get(i).setExpire(termina.getExpire());
        }
    }

    /**
     * 将服务器返回的信息先存入本地，当没有网络的时候，将从本地拿取数据
     */
    protected void saveToDB(String json, String type, String result) {
        // The command JSON and the label together key the record; the reply is trimmed before
        // storing, and nothing is written for a null reply.
        if (result != null) {
            CancelDBManager.getInstance(context).addRecord(json, type, result.trim());
        }
    }

    protected String getFromDB(String json, String type) {
        // Returns what the database holds for that command and label; the do*Result methods treat
        // null as no data.
        return CancelDBManager.getInstance(context).getResultRecord(json, type);
    }

    /**
     * 该方法是在执行doInbackground前执行的操作
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Shown only if not already visible, so reusing an open dialog does not show it twice.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {

        }

    }

    /***
     * 封装获取用户基本信息的json数据
     */
    private String getUserTerminalidInfoJsonData(String userterminalid) {
        String jsonData = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // userkey is read from GlobalParams when the command is built.
            jsonObject.put("userkey", GlobalParams.userkey);
            jsonObject.put("userterminalid", userterminalid);
            // The cmd value selects the server operation; the other two builders differ only in
            // cmd and the id key.
            jsonObject.put("cmd", "queryuserterminainfo");
            jsonData = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /***
     * 封装获取终端基本信息的json数据
     */
    private String getPerosnInfoJsonData(String terminalid) {
        String jsonData = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userkey", GlobalParams.userkey);
            jsonObject.put("terminalid", terminalid);
            jsonObject.put("cmd", "terminalconfig");
            jsonData = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /***
     * 封装获取用户基本位置息的json数据
     */
    private String getPerosnLocationJsonData(String terminalid) {
        String jsonData = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userkey", GlobalParams.userkey);
            jsonObject.put("terminalid", terminalid);
            jsonObject.put("cmd", "location");
            jsonData = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * 判断网络是否可用
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // isConnectedOrConnecting is also true while a link is still being set up, so a request
        // can be tried before the network is ready.
        return ni != null && ni.isConnectedOrConnecting();
    }


}

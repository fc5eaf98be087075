/*
 * Runs one request. It connects to GlobalParams.ip and port with up to three attempts, and sends
 * the parameters as a length-prefixed UTF-8 frame. It then starts a ReceiveRunnable on the same
 * socket and sleeps in one-second steps, sending the heartbeat every 25 steps until checkTimeout
 * returns true. Finally it sets closeSocketBySelf and closes the socket, so the receiver's blocked
 * read fails and is reported as type 2 rather than 1.
 */
package com.gardenor.ecare.extra;

import android.os.SystemClock;

import com.gardenor.ecare.extra.net.HeartParams;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.LocationCallBack;
import com.gardenor.location.extra.MyLogger;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.net.LocationResult;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;

/**
 * 每次请求是一个线程，负责连接服务器、发送参数和心跳
 */
public class SendRunnable implements Runnable {

  private Socket socket;
  private WeakReference<LocationCallBack> ref;
  private String params;

  private String heart;

  /**
   * @param params 需要发送的参数
   */
  public SendRunnable(String params, WeakReference<LocationCallBack> ref, HeartParams heartParams) {
    this.ref = ref;
    this.params = params;
    // The heartbeat text is built once here and sent unchanged each time.
    heart = heartParams.getParams();
  }


  @Override
  public void run() {
    if (initSocket()) {
      sendParams(params);
      // The receiver shares this socket and is started after the first frame is written. From then
      // on this thread only writes.
      NetUtils.execute(new ReceiveRunnable(socket, ref));
    } else {
      // 1: 网络异常
      callBack(1, null);
      return;
    }
    int i = 0;
    // i counts one-second sleeps, so with i = 25, 50 and so on a heartbeat goes out roughly every
    // 25 seconds until timeout.
    while (!checkTimeout()) {
      SystemClock.sleep(1000);
      i++;
      // 每25秒发送一次心跳
      if (i % 25 == 0) {
        sendParams(heart);
      }
    }
    LocationCallBack locationCallBack = ref.get();
    if (locationCallBack != null) {
      // Set before closeSocket so that the receiver, when its read fails, reports type 2 instead
      // of 1.
      locationCallBack.closeSocketBySelf = true;
    }
    closeSocket();
  }

  /**
   * 回调方法
   *
   * @param msgType 消息类型
   * @param locationResult 结果
   */
  private void callBack(int msgType, LocationResult locationResult) {
    LocationCallBack locationCallBack = ref.get();
    if (locationCallBack != null) {
      locationCallBack.onReceiveLocation(msgType, locationResult);
    }
  }

  /**
   * 链接服务器
   *
   * @return 是否成功
   */
  private boolean initSocket() {

    int count = 0;
    // count stays below 3 only when a connection succeeds and the loop breaks. Three failed
    // attempts leave count at 3, and the method returns false.
    while (count < 3) {
      try {
        socket = new Socket(GlobalParams.ip, GlobalParams.port);
        socket.setKeepAlive(true);
        break;
      } catch (IOException e) {
        e.printStackTrace();
      }
      count++;
    }
    return count < 3;
  }

  /**
   * 关闭Socket
   */
  private void closeSocket() {
    try {
      if (socket != null && !socket.isClosed()) {
        socket.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // Nulled in finally, so a repeated close does nothing even if close threw.
      socket = null;
    }
  }

  /**
   * 检查是否超时
   *
   * @return true:超时或回调已释放,false:未超时
   */
  private boolean checkTimeout() {
    LocationCallBack locationCallBack = ref.get();
    if (locationCallBack != null) {
      return locationCallBack.checkTimeout();
    }
    // A collected callback counts as timed out, which ends the heartbeat loop.
    return true;
  }

  private void sendParams(String params) {
    MyLogger.jLog().i(params);
    try {

      DataOutputStream dos = new DataOutputStream(
          socket.getOutputStream());

      byte[] messageBytes = params.getBytes("UTF-8");

      int length = messageBytes.length;

      byte sizeBytes[] = new byte[4];

      byte dataBytes[] = new byte[length + 4];

      // 前4个字节写入数据长度（大端）
      for (int i = 3; i >= 0; i--) {
        // i runs from 3 down to 0 and Math.abs(i - 3) runs from 0 up to 3, so the highest byte
        // goes first. For length 300 the header is 00 00 01 2C.
        byte result = (byte) (length >> i * 8);
        sizeBytes[Math.abs(i - 3)] = result;
      }

      System.arraycopy(sizeBytes, 0, dataBytes, 0, 4);

      System.arraycopy(messageBytes, 0, dataBytes, 4, length);

      // Header and body go out in one write of a single buffer.
      dos.write(dataBytes);
    } catch (IOException e) {
      // The exception does not propagate: the callback is invalidated, and run() carries on with
      // its loop.
      LocationCallBack locationCallBack = ref.get();
      if (locationCallBack != null) {
        locationCallBack.invalidate();
      }
    }
  }

}

/*
 * Reads length-prefixed UTF-8 replies from the socket that SendRunnable opened, parses each with
 * Gson into LocationActiveResult, and maps its state to a callback type. It loops while the weakly
 * held callback exists and reports a timeout above zero. It skips replies with a non-zero code and
 * the interim state 2, and stops at the first final state or read failure. The callback's
 * closeSocketBySelf flag, set by SendRunnable before it closes the socket, decides whether a
 * failed read is reported as 2 or 1.
 */
package com.gardenor.ecare.extra;

import com.gardenor.ecare.extra.net.LocationActiveResult;
import com.gardenor.location.extra.LocationCallBack;
import com.gardenor.location.extra.MyLogger;
import com.gardenor.location.extra.net.LocationResult;
import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;

public class ReceiveRunnable implements Runnable {

  private Socket socket;
  private Gson gson;
  private WeakReference<LocationCallBack> ref;

  public ReceiveRunnable(Socket socket, WeakReference<LocationCallBack> ref) {
    this.socket = socket;
    this.ref = ref;
  }

  @Override
  public void run() {
    gson = new Gson();

    // Each pass blocks in receiveData until one full reply arrives or the read fails. The timeout
    // is checked only between replies.
    while (ref.get() != null && ref.get().getTimeout() > 0) {
      String data = receiveData();
      if (data == null) {
        LocationCallBack locationCallBack = ref.get();
        if (locationCallBack != null) {
          // 2: 主动关闭连接，1: 网络异常
          if (locationCallBack.closeSocketBySelf) {
            locationCallBack.onReceiveLocation(2, null);
          } else {
            locationCallBack.onReceiveLocation(1, null);
          }
          // The callback is invalidated after the report, so it gets the failure type before it is
          // marked invalid.
          locationCallBack.invalidate();
        }
        break;
      }
      LocationActiveResult locationActiveResult = gson.fromJson(data,
          LocationActiveResult.class);
      // A reply with a non-zero code is dropped, and the loop waits for the next one.
      if (locationActiveResult.code != 0) {
        continue;
      }

      // States 0 and 1 deliver the content as type 200. State 2 delivers type 101 and keeps
      // reading. States 3 to 5 invalidate the callback and report 102 with no content. Any other
      // state is ignored, and the loop reads on.
      switch (locationActiveResult.result.state) {

        case 0:
        case 1:
          callBack(200, locationActiveResult.result.content, false);
          break;

        case 2:
          // 中间状态，继续等待后续数据
          callBack(101, locationActiveResult.result.content, false);
          continue;

        case 3:
        case 4:
        case 5:
          callBack(102, null, true);
          break;

        default:
          continue;
      }
      // Reached only by cases that break out of the switch, so a final state ends this receiver
      // after one callback.
      break;
    }
  }

  private void callBack(int type, LocationResult content, boolean invalidate) {
    LocationCallBack locationCallBack = ref.get();
    if (locationCallBack != null) {
      if (invalidate) {
        locationCallBack.invalidate();
      }
      locationCallBack.onReceiveLocation(type, content);
    }
  }

  /**
   * Returns null on any IOException, including end of stream during readFully. run() takes null to
   * mean the connection ended.
   */
  private String receiveData() {
    String result = null;
    try {
      DataInputStream dis = new DataInputStream(socket.getInputStream());
      byte[] sizeBytes = new byte[4];

      // 前4个字节为数据长度（大端）; the end of the stream throws EOFException, so null is returned
      dis.readFully(sizeBytes);
      int size = 0;
      // Masking each byte with 0xFF turns it into 0 to 255 before shifting, so no byte is
      // sign-extended. For example, 00 00 01 2C gives 256 + 44 = 300.
      size = (sizeBytes[0] & 0xFF) << 24 | (sizeBytes[1] & 0xFF) << 16
          | (sizeBytes[2] & 0xFF) << 8 | (sizeBytes[3] & 0xFF);
      // Exactly the declared size is read, so a reply that follows stays for the next call, and
      // the whole body is decoded as UTF-8 at once.
      byte[] buffer = new byte[size];
      dis.readFully(buffer);
      result = new String(buffer, "UTF-8");
    } catch (IOException e) {
    }
    // Logs the decoded body, or null after a failed read.
    MyLogger.jLog().i(result);
    return result;
  }
}

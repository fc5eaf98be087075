/*
 * Runs one server request on whichever thread executes it. The Params string is sent as UTF-8 over
 * a new socket, behind a 4-byte big-endian length, and a reply framed the same way is read back.
 * The result, or null on any failure, goes to the handler as a Message whose what is the Params
 * type. The handler is held weakly, and its isDestroy flag is checked before connecting and again
 * before posting, so a handler that is gone or destroyed receives nothing.
 */
package com.gardenor.location.utils;

import android.os.Message;

import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.MyLogger;
import com.gardenor.location.extra.net.Params;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;

public class NetTask implements Runnable
{

	private WeakReference<MyHandler> reference;
	private Params p;

	public NetTask(MyHandler handler, Params p)
	{
		this.reference = new WeakReference<MyHandler>(handler);
		this.p = p;
	}

	private boolean checkIsDestroy()
	{
		MyHandler handler = reference.get();
		return null == handler || handler.isDestroy;
	}

	@Override
	public void run()
	{
		if (!checkIsDestroy())
		{
			MyLogger.jLog().i("联网参数:" + p.getParams());
			String result = null;
			Socket socket = null;
			try
			{
				socket = new Socket(GlobalParams.ip, GlobalParams.port);
				socket.setSoTimeout(15000);
				DataOutputStream dao = new DataOutputStream(socket.getOutputStream());
				byte[] jsonBytes = p.getParams().getBytes("UTF-8");
				int len = jsonBytes.length;
				byte[] lengthBytes = new byte[4];
				byte[] sendBuf = new byte[len + 4];

				// 4-byte big-endian length prefix
				for (int i = 3; i >= 0; i--)
				{
					// For example, len 300 gives the bytes 0, 0, 1, 44.
					byte b = (byte) (len >> i * 8);
					lengthBytes[Math.abs(i - 3)] = b;
				}

				System.arraycopy(lengthBytes, 0, sendBuf, 0, 4);
				System.arraycopy(jsonBytes, 0, sendBuf, 4, len);

				dao.write(sendBuf);

				DataInputStream dis = new DataInputStream(socket.getInputStream());
				int readLen;

				byte[] recvBuf = new byte[1024 * 100];
				byte[] belngth = new byte[4];
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				dis.read(belngth);

				int totlelen = (belngth[0] & 0xff) << 24 | (belngth[1] & 0xff) << 16 | (belngth[2] & 0xff) << 8 | belngth[3] & 0xff;

				int acttotlelen = 0;
				// Stops once the count equals the announced length, or at end of stream; with the
				// 15 s read timeout, a stalled server ends in an exception and a null result.
				while ((readLen = dis.read(recvBuf)) != -1)
				{
					acttotlelen += readLen;
					sb.write(recvBuf, 0, readLen);
					if (acttotlelen == totlelen)
					{
						break;
					}
				}

				result = sb.toString("UTF-8");
				MyLogger.jLog().i("返回结果:" + result);
				dis.close();
				dao.close();
				socket.close();
			} catch (Exception e)
			{
				e.printStackTrace();
				try
				{
					socket.close();
				} catch (Exception e1)
				{
				}
			}

			MyHandler handler = reference.get();
			if (null != handler && !handler.isDestroy)
			{
				Message msg = Message.obtain();
				msg.what = p.getType();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}
	}
}

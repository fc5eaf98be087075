/*
 * Sends one JSON command over a new TCP connection to the host and port in GlobalParams and
 * returns the reply text. Both directions use a 4-byte big-endian length prefix followed by UTF-8
 * bytes. Any connection or IO error makes it return null.
 */
package com.gardenor.ecare.util;

import com.gardenor.location.extra.GlobalParams;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 点对点连接，每次请求新建socket，报文以4字节大端长度开头
 */
public class TcpPointClient {
	public static String SocketClient(String json) {
		String value = null;
		try {
			Socket socket = new Socket(GlobalParams.ip, GlobalParams.port);
			DataOutputStream dao = new DataOutputStream(socket.getOutputStream());

			byte[] bjson = json.getBytes("utf8");
			int len = bjson.length;

			byte[] blen = new byte[4];
			byte[] sbuf = new byte[len + 4];
			byte b;
			// i runs 3 down to 0, shifting by 24, 16, 8 and 0 into blen[0..3], so a length of 300
			// becomes bytes 00 00 01 2C.
			for (int i = 3; i >= 0; i--) {
				b = (byte) (len >> i * 8);
				blen[Math.abs(i - 3)] = b;
			}
			// Prefix and body are joined so that a single write sends the whole frame.
			System.arraycopy(blen, 0, sbuf, 0, 4);
			System.arraycopy(bjson, 0, sbuf, 4, len);
			dao.write(sbuf);

			int lens;
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			byte[] buffer = new byte[1024 * 10];
			byte[] belngth = new byte[4];
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			dis.read(belngth);
			// Masking with 0xff stops sign extension; bytes 00 00 01 2C give 300.
			int totlelen = (((belngth[0] & 0xff) << 24) | ((belngth[1] & 0xff) << 16)
					| ((belngth[2] & 0xff) << 8) | (belngth[3] & 0xff));
			int acttotlelen = 0;
			while (true) {
				lens = dis.read(buffer);
				// End of stream stops reading even if fewer bytes than the prefix announced have
				// arrived.
				if (lens == -1) {
					break;
				}
				acttotlelen += lens;
				reply.write(buffer, 0, lens);
				// Stops once the received count equals the announced length.
				if (acttotlelen == totlelen) {
					break;
				}

			}
			dis.close();
			dao.close();
			socket.close();

			// Decoded once, whole, so a character split across two reads stays intact.
			value = reply.toString("utf8");

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return value;
	}


}

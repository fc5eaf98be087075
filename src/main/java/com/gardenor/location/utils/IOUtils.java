/*
 * Copies streams in 16 KB chunks and closes output streams quietly.
 */
package com.gardenor.location.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils
{
	public static void in2out(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024 * 16];
		int len;
		// Reads until the end of the stream; neither stream is flushed or closed here.
		while ((len = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, len);
		}
	}

	public static void close(OutputStream out)
	{
		// A null stream is skipped, and a close failure is only printed.
		try
		{
			if (out != null)
				out.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}

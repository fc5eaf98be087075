/*
 * Talks to the server over raw TCP sockets, prefixing each payload with a 4-byte big-endian
 * length. JSON requests go through loadData, either queued as a NetTask on a shared pool that
 * reports to a MyHandler, or run on the caller's thread and returned as a string. firstParse then
 * reads the response code, and secondParse cuts out and decodes the "result" value with a shared
 * Gson. uploadPic and loadPic use a fixed-layout binary format on imagePort to send or fetch a
 * picture for a userterminalid.
 */
package com.gardenor.location.extra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gardenor.location.extra.net.GetServiceIPParams;
import com.gardenor.location.extra.net.LocationResult;
import com.gardenor.location.extra.net.Params;
import com.gardenor.location.extra.net.Result;
import com.gardenor.location.utils.NetTask;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class NetUtils {

	/**
	 * Shared by the asynchronous loadData, getIP and execute; tasks beyond 16 busy threads wait in
	 * its queue.
	 */
	private static ScheduledExecutorService service = Executors
			.newScheduledThreadPool(16);
	
	private static Gson gson = new Gson();

    /**
     * With no network, or while GlobalParams.ipUpdated is false, the handler gets an empty message
     * whose what is params.getType(), and no request is sent.
     */
    public static void loadData(MyHandler handler, Params params, Context context)
    {
        if(!GlobalParams.ipUpdated)
        {
            handler.sendEmptyMessage(params.getType());
            return;
        }
        if (!checkNet(context))
        {
            handler.sendEmptyMessage(params.getType());
        }
        else
        {
            service.execute(new NetTask(handler, params));
        }
    }

    /**
     * Same as the asynchronous loadData but without the ipUpdated check, so it still runs while
     * ipUpdated is false.
     */
    public static void getIP(MyHandler handler, GetServiceIPParams params,
            Context context)
    {
        if (!checkNet(context))
        {
            handler.sendEmptyMessage(params.getType());
        }
        else
        {
            service.execute(new NetTask(handler, params));
        }
    }

    /**
     * Blocks the calling thread, which on Android must not be the main thread; returns the UTF-8
     * response body, or null for a null context, no network or any exception.
     */
    public static String loadData(Context context,Params params)
    {
        if(context==null || !checkNet(context))
            return null;
        MyLogger.jLog().i("联网参数:"+params.getParams());
        Socket socket = null;
        try
        {
            socket = new Socket(GlobalParams.ip, GlobalParams.port);
            // A read that blocks longer than 15 seconds throws, and the method then returns null.
            socket.setSoTimeout(15000);
            DataOutputStream dao = new DataOutputStream(
                    socket.getOutputStream());

            byte[] bjson = params.getParams().getBytes("UTF-8");
            int len = bjson.length;
            byte[] blen = new byte[4];// 存放请求内容长度
            byte[] sbuf = new byte[len + 4];
            // Writes len big-endian: for len 300 (0x012C) blen becomes 0, 0, 1, 44.
            for (int i = 3; i >= 0; i--)
            {
                byte b = (byte) (len >> i * 8);
                blen[Math.abs(3 - i)] = b;
            }

            System.arraycopy(blen, 0, sbuf, 0, 4);
            System.arraycopy(bjson, 0, sbuf, 4, len);

            dao.write(sbuf);
            
            DataInputStream dis = new DataInputStream(socket.getInputStream());

            byte[] b = new byte[1024 * 100];
            byte[] belngth=new byte[4];
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            int totlelen=0;
            
            int lens=dis.read(belngth);
            // The reply starts with its own 4-byte big-endian body length, rebuilt into an int
            // here.
            totlelen= ((belngth[0] & 0xFF) << 24)
                  | ((belngth[1] & 0xFF) << 16)
                  | ((belngth[2] & 0xFF) << 8)
                  | ((belngth[3] & 0xFF) << 0);
            
            int acttotlelen=0;
            
            
            // Reads until the bytes received equal the announced length or the stream ends.
            while ((lens = dis.read(b)) != -1)
            {
            		acttotlelen+=lens;
                sb.write(b, 0, lens);
                if(acttotlelen==totlelen)
                	break;
            }
            String result = sb.toString("UTF-8");
            MyLogger.jLog().i("返回结果:"+result);
            dis.close();
            dao.close();
            socket.close();
            return result;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                socket.close();
            }
            catch (Exception e1)
            {
            }
        }
        return null;
    }
    
  //上传图片
    public static int uploadPic(String userkey,String userterminalid,String picName)
    {
        // Sends a 309-byte header (length, type 2, userkey, userterminalid, file name) and then
        // the raw bytes of the file at picName. Returns 100 when the server's status byte is 2,
        // otherwise -1, including after any exception.
        try
        {
            Socket socket = new Socket(GlobalParams.ip, GlobalParams.imagePort);
            DataOutputStream dao = new DataOutputStream(
                    socket.getOutputStream());
            byte[] filebuf=null;
            long filelen=0;
            File file = new File(picName);
            if(file!=null)
            {
            	filelen=file.length();
            	filebuf=new byte[(int) filelen];
            	FileInputStream in=new FileInputStream(picName);
            	in.read(filebuf);
            	in.close();
            }
            
            // 305 is the header after the prefix: 1 type byte + 32 userkey + 16 userterminalid +
            // 256 name bytes; the file length is added so the prefix covers header and image.
            int len = 305;   //图片的生成信息内容长度
            byte[] blen = new byte[4];// 存放请求内容长度
            byte[] sbuf = new byte[309];
            
            len += filelen;
            for (int i = 3; i >= 0; i--)
            {
                byte b = (byte) (len >> i * 8);
                blen[Math.abs(3 - i)] = b;
            }

            System.arraycopy(blen, 0, sbuf, 0, 4);
            
            byte type=2;//类型
            sbuf[4]=type;
            
            byte[] buserkey=userkey.getBytes();
            byte[] busertemid=userterminalid.getBytes();

            // userkey must encode to at least 32 bytes and userterminalid to at least 16, or
            // arraycopy throws and -1 is returned; longer values are cut to those sizes.
            System.arraycopy(buserkey, 0, sbuf, 5,32);
            System.arraycopy(busertemid, 0, sbuf, 37,16);
            
            byte[] imsgename=picName.getBytes();
            // The name is written from offset 53 and may use at most 256 bytes, the rest staying
            // zero; a longer name throws.
            System.arraycopy(imsgename, 0, sbuf, 53,imsgename.length);
            
            dao.write(sbuf);//先写入图片的基本生成信息
            dao.write(filebuf);//再写入图片数据
            
            
            DataInputStream dis = new DataInputStream(socket.getInputStream());

            byte[] b1 = new byte[4];
            byte[] b2 = new byte[1];
            
            // The reply is 4 bytes followed by one status byte, and only the status byte is
            // checked.
            dis.read(b1);
            dis.read(b2);

            dis.close();
            dao.close();
            socket.close();
            if("2".equals(String.valueOf(b2[0])))
            	return 100;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return -1;
    }
    
    /**
     * 检查网络是否可用
     */
    public static boolean checkNet(Context context) {
    	ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        
        return info != null && info.isAvailable();
    }
    
    //下载图片
    public static int loadPic(String userkey,String userterminalid,String path)
    {
        // Requests the picture for a userterminalid with a 53-byte message (length 49, type 1, 32
        // userkey bytes, 16 userterminalid bytes) and writes the image data to path. Returns 101
        // when saved, -1 when the reply holds no image data, and -2 otherwise.
        try
        {
            Socket socket = new Socket(GlobalParams.ip, GlobalParams.imagePort);
            DataOutputStream dao = new DataOutputStream(
                    socket.getOutputStream());
            
            // 49 = 1 type byte + 32 userkey bytes + 16 userterminalid bytes, not counting the
            // 4-byte prefix.
            int len = 49;   //请求图片信息内容长度
            byte[] blen = new byte[4];// 存放请求内容长度
            byte[] sbuf = new byte[53];
            
            for (int i = 3; i >= 0; i--)
            {
                byte b = (byte) (len >> i * 8);
                blen[Math.abs(3 - i)] = b;
            }

            System.arraycopy(blen, 0, sbuf, 0, 4);
            
            byte type=1;//类型
            sbuf[4]=type;
            
            byte[] buserkey=userkey.getBytes();
            byte[] busertemid=userterminalid.getBytes();

            System.arraycopy(buserkey, 0, sbuf, 5,32);
            System.arraycopy(busertemid, 0, sbuf, 37,16);
            
            dao.write(sbuf);
            
            DataInputStream dis = new DataInputStream(socket.getInputStream());

            byte[] b = new byte[1024*100];
            byte[] belngth=new byte[4];
            StringBuffer sb = new StringBuffer();
            int totlelen=0;
            
            int lens=dis.read(belngth);
            totlelen= ((belngth[0] & 0xFF) << 24)
                  | ((belngth[1] & 0xFF) << 16)
                  | ((belngth[2] & 0xFF) << 8)
                  | ((belngth[3] & 0xFF) << 0);
            
            int acttotlelen=0;
            ByteArrayOutputStream bimageOut = new ByteArrayOutputStream();
            
            // Each read is capped at the bytes still missing, so exactly the announced body is
            // consumed; the loop ends early at end of stream.
            while (acttotlelen < totlelen
                    && (lens = dis.read(b, 0, Math.min(b.length, totlelen - acttotlelen))) != -1)
            {
            	bimageOut.write(b, 0, lens);
            	acttotlelen+=lens;
                sb.append(new String(b, 0, lens));
            }
            socket.close();
            byte[] bimage = bimageOut.toByteArray();
            
            // A body starting with 1 carries a 256-byte name and then the image. For a 1257-byte
            // body, imagelen is 1257 - 1 - 256 = 1000 and copying starts at index 257. A one-byte
            // body gives -256.
            if(bimage[0]==1)
            {
            	int imagelen=bimage.length-1-256;//减1，出去返回的类型值，256为图片名称的内容长度
            	if(imagelen==-256)
            	{
            		MyLogger.jLog().i("该用户没有上传过图片");
            		return -1;
            	}
            	
            	byte[] bimagesrc=new byte[imagelen];
            	System.arraycopy(bimage, 257, bimagesrc, 0, imagelen);
            	
            	FileOutputStream out=new FileOutputStream(new File(path));
            	out.write(bimagesrc);
            	out.close();
            	MyLogger.jLog().i("下载成功");
            	return 101;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        MyLogger.jLog().i("网络错误");
        // Reached after any exception, an empty body, or a first byte other than 1.
        return -2;
    }
	/**
	 * Reads only the code field of the generic Result; 500 is returned when parsing throws, e.g.
	 * for malformed JSON.
	 */
	public static int firstParse(String result){
		int code = 500;
		try {
			Result r = gson.fromJson(result, Result.class);
			code = r.code;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Takes the text between the 9-character key "result": and the last closing brace, so
	 * {"code":0,"result":{"a":1}} yields {"a":1}, which Gson decodes into clazz.
	 */
	public static <T> T secondParse(Class<T> clazz, String result){
		int start = result.indexOf("\"result\":");
		int end = result.lastIndexOf("}");
		// For LocationResult, one more character is dropped at each end before decoding.
		if(clazz.equals(LocationResult.class)){
			start++;
			end--;
		}
		return gson.fromJson(result.substring(start+9, end), clazz);
	}
	
	/**
	 * Overload for generic targets, e.g. a type built with Gson's TypeToken; it never applies the
	 * LocationResult trimming.
	 */
	public static <T> T secondParse(Type type, String result){
		int start = result.indexOf("\"result\":");
		int end = result.lastIndexOf("}");
		return gson.fromJson(result.substring(start+9, end), type);
	}
	
    /**
     * Runs any task on the same shared pool as the network requests.
     */
    public static void execute(Runnable runnable)
    {
        service.execute(runnable);
    }
}

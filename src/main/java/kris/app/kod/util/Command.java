package kris.app.kod.util;

import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Static helpers in which each call opens one TCP connection, sends one request and closes
 * everything before it returns. The server is chosen from Common.ktv_mode.
 */
public class Command {

	/**
	 * Read timeout in milliseconds, applied through setSoTimeout by the two read methods only. The
	 * Socket constructors connect with no timeout of their own.
	 */
	static final int timeout = 4000;


	/**
	 * Sends one request and reports only whether it was written. The buffer holds the total length
	 * at byte 0, op at byte 4, a 256-byte path field at byte 8, and the payload at byte 264.
	 * Example: len=100 gives a 364-byte buffer whose first field encodes 364.
	 */
	public static boolean netModeSendFile(byte[] data,int offset,int len, String path,int op){
		Socket socket= null;
		OutputStream writer =  null;
		boolean successFlg=true;
		// header: total length, command, path (256 bytes); payload follows
		byte[] sendBuf = new byte[len+ 256 + 8];
		byte[] bstmp = Convert.intToBytes(sendBuf.length);
		for(int i=0;i<4;i++)
			sendBuf[i]= bstmp[i];
		
		bstmp = Convert.intToBytes(op);
		for(int i=0;i<4;i++)
			sendBuf[i+4]= bstmp[i];
		
		// Uses the platform default charset. New arrays are zeroed, so field bytes past the path
		// stay 0.
		bstmp = path.getBytes();
		for(int i=0;i<bstmp.length;i++)
			sendBuf[i + 8]= bstmp[i];
		
		// Needs offset+len within data. Otherwise an ArrayIndexOutOfBoundsException escapes,
		// because only IOException types are caught below.
		for(int i=0;i<len;i++)
			sendBuf[i + 256 + 8]=data[offset + i];
		
 
			try {
				// KTV_MODE_SINGLE uses the s server on port 7779. Any other mode uses the n server on
				// port 10000.
				if(Common.ktv_mode==Constant.KTV_MODE_SINGLE)
				socket = new Socket(Common.s_server_ip, 7779);
				else
				socket = new Socket(Common.n_server_ip, 10000);
				
				writer = socket.getOutputStream();
				writer.write(sendBuf);
             
			} catch (UnknownHostException e) {
				successFlg = false;
				e.printStackTrace();
			} catch (IOException e) {
				successFlg = false;
				e.printStackTrace();
			} finally{
				if(writer!=null)
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if(socket!=null)
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		return successFlg;
	}
	
	
	/**
	 * Downloads path into tmp.txt under Common.inandon_dir, overwriting it. sum is the expected
	 * byte count, used only for progress. Returns 0 on success, 4 for an empty response, 2 for an
	 * unknown host, and 3 for any other IOException, including a read timeout.
	 */
	public static int netModeReadFile(String path,float sum){
		
		Log.i("netModeReadFile", "path = " +path);
		
		Socket socket = null;
		OutputStream writer= null;
		InputStream reader= null;
		FileOutputStream fileOut = null;
		int n;
		byte[] buf = new byte[4*1024];
		File tmpFile = new File(Common.inandon_dir + "tmp.txt");

		if(!tmpFile.exists()){

			try {
				tmpFile.createNewFile();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		
        int result = 0;
		float count_len=0;
		int last_progress = 0;
		
		// header: total length, command, 8 zero bytes; path follows
		byte[] bstmp = path.getBytes();
		// Size is path bytes + 1 + 16. Example: a 10-byte path gives 27 bytes, with the path at
		// 16..25 and byte 26 left zero after it. Command code 10000 goes at byte 4.
		byte[] sendBuf = new byte[bstmp.length + 1 + 4 * 4];
		for(int i=0;i<bstmp.length;i++)
			sendBuf[i + 16]= bstmp[i];
		
		bstmp = Convert.intToBytes(sendBuf.length);
		for(int i=0;i<4;i++)
			sendBuf[i]= bstmp[i];
		
		bstmp = Convert.intToBytes(10000);
		for(int i=0;i<4;i++)
			sendBuf[i+4]= bstmp[i];
		
		for(int i=8;i<4 * 4 ;i++)
			sendBuf[i]= 0;
		
 
		try {
			
			fileOut = new FileOutputStream(tmpFile);
			if(Common.ktv_mode==Constant.KTV_MODE_SINGLE)
			socket = new Socket(Common.s_server_ip, 7779);
			else 
			socket = new Socket(Common.n_server_ip, 10000);
			
			// If the server sends nothing for 4 s, read throws SocketTimeoutException, which ends
			// up as result 3.
			socket.setSoTimeout(timeout);
			
			writer = socket.getOutputStream();
			writer.write(sendBuf);
            
			reader = socket.getInputStream(); 
			
			// The loop ends only when the server closes its side of the stream.
			while((n=reader.read(buf))!=-1){
				
				count_len+= n;
				
				// Example: sum=8192 after 4096 bytes gives 50. A message goes out only when this
				// integer changes, so small reads do not flood the receiver.
				int progress = (int) ((count_len /sum) * 100);
				
				if (progress != last_progress) {
					last_progress = progress;

					Message msg = Message.obtain();
					msg.what = Constant.UPDATE_DOWNLOAD_PROGRESS;
					msg.arg1 = progress;

					Log.i("propress = ", String.valueOf(msg.arg1));

					Common.getInstance(null).sendMessage(msg);
				}
				
				fileOut.write(buf,0,n);
			}
			
			// No bytes at all counts as failure 4. Otherwise a final 100 is sent even if rounding
			// of count_len/sum stopped below it.
			if(count_len== 0){
				result = 4;
			}
			else
			{
				 
					Message msg = Message.obtain();
					msg.what = Constant.UPDATE_DOWNLOAD_PROGRESS;
					msg.arg1 = 100;

					Log.i("propress = ", String.valueOf(msg.arg1));

					Common.getInstance(null).sendMessage(msg);

				 
			}
		} catch (UnknownHostException e) {
			result = 2; 
			e.printStackTrace();
		} catch (IOException e) {
			result = 3;
			e.printStackTrace();
		} finally{
			
			// Each close has its own try, so one failure is only logged and the remaining closes
			// still run.
			if(fileOut!=null)
				try {
					fileOut.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			
			
			if(writer!=null)
				try {
					writer.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			
			if(reader!=null)
				try {
					reader.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			
			if(socket!=null)
				try {
					socket.close();
				} catch (IOException e) {
 
					e.printStackTrace();
				}
		}
		
		
		return result;
	}

	/**
	 * Same request as the method above, but with no progress messages. isappend chooses whether
	 * tmp.txt is appended to or truncated, and ConnectException gets its own code, 5. A socket is
	 * created only for KTV_MODE_SINGLE and KTV_MODE_NETWORK.
	 */
	public static int netModeReadFile(String path,boolean isappend){
		Socket socket= null;
		OutputStream writer = null;
		InputStream reader = null;
		FileOutputStream fileOut = null;
		int n;
		byte[] buf = new byte[4*1024];
		float count_len=0;
        int result = 0;
        
        
        File tmpFile = new File(Common.inandon_dir + "tmp.txt");

		if(!tmpFile.exists()){

			try {
				tmpFile.createNewFile();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		
		// header: total length, command, 8 zero bytes; path follows
		byte[] bstmp = path.getBytes();
		byte[] sendBuf = new byte[bstmp.length + 1 + 4 * 4];
		for(int i=0;i<bstmp.length;i++)
			sendBuf[i + 16]= bstmp[i];
		
		bstmp = Convert.intToBytes(sendBuf.length);
		for(int i=0;i<4;i++)
			sendBuf[i]= bstmp[i];
		
		bstmp = Convert.intToBytes(10000);
		for(int i=0;i<4;i++)
			sendBuf[i+4]= bstmp[i];
		
		for(int i=8;i<4 * 4 ;i++)
			sendBuf[i]= 0;
		
		try {
			fileOut = new FileOutputStream(tmpFile, isappend);
			if(Common.ktv_mode==Constant.KTV_MODE_SINGLE)
			socket = new Socket(Common.s_server_ip, 7779);
			else if(Common.ktv_mode==Constant.KTV_MODE_NETWORK)
			socket = new Socket(Common.n_server_ip, 10000);
			
			socket.setSoTimeout(timeout);
			
			writer = socket.getOutputStream();
			writer.write(sendBuf);
            
			reader = socket.getInputStream(); 
			while((n=reader.read(buf))!=-1){
				count_len+= n;
				fileOut.write(buf,0,n);
			}
			// An empty response gives 4 and a non-empty one leaves 0. The file is still opened
			// (and truncated unless isappend) in both cases.
			if(count_len== 0){
				result = 4;
			}

		} catch (UnknownHostException e) {
			result = 2; 
			e.printStackTrace();
		} catch (IOException e) {
			result = 3; 
			// Compares the exact class, so only ConnectException itself maps to 5 and a subclass
			// would keep 3.
			if(e.getClass()== ConnectException.class)
				result = 5;
			e.printStackTrace();
		} finally{
			
			if(fileOut!=null)
				try {
					fileOut.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			
			
			if(writer!=null)
				try {
					writer.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			
			if(reader!=null)
				try {
					reader.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			
			if(socket!=null)
				try {
					socket.close();
				} catch (IOException e) {
 
					e.printStackTrace();
				}
		}
		
		
		return result;
	}
}

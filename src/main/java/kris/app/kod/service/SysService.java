/*
 * Runs the UDP link to KTV room machines on two threads that share one byte protocol: a request
 * carries its length in byte 0, 0x8a in byte 2 and a command in byte 3, and a reply carries
 * BREPLY_CODE and the same command. SendThread loops with a 200 ms sleep and acts on the stage in
 * Common.ctlRequestDegree: 0 broadcasts a room search, 1 asks the chosen room for control, 2 sends
 * the verification code, 3 waits for its answer, and 4 drains the task queue. RecvThread reads
 * replies with a 300 ms timeout and picks its handler from headByte[3], the last command
 * SendThread wrote there. It posts results as Messages through Common and moves the stage on.
 */
package kris.app.kod.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import kris.app.kod.R;
import kris.app.kod.util.Command;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;
import kris.app.kod.util.Convert;

public class SysService extends Service {

	private static final String TAG = "SysService";
	// stream
	public static final byte BSTATUS_QUERY = (byte) 241;
	public static final byte BPLAYEDSONGS = (byte) 244;
	public static final byte BSELECTEDSONGS = (byte) 243;
	
	//command
	public static final byte BCTLROOM = (byte) 0x0b; 
	public static final byte BVOLUME_ADD = (byte) 0x02; 
	public static final byte bVOLUME_REDUCE = (byte) 0x03; 
	public static final byte BCHEERS = (byte) 0x04;
	public static final byte BHOOTING = (byte) 0x05; 
	public static final byte BHURRAY = (byte) 0x06;
	public static final byte BQUERY_KTVMACTION = (byte)0x0a;		 // 查询实体机动作
	public static final byte BSENDVERI = (byte) 0x0c; 
	
	public static final byte BMUTE = (byte) 0x4c; 
	public static final byte BNEXT = (byte) 0x19; 
	public static final byte BPAUSE = (byte) 0x59;
	public static final byte BRESUME = (byte) 0x1b; 
	public static final byte BLIGHT_DYNAMIC = (byte) 0x20; 
	public static final byte BLIGHT_GENTLE = (byte) 0x21; 
	public static final byte BLIGHT_BRIGHT = (byte) 0x22; 
	public static final byte BLIGHT_STANDARD = (byte) 0x23; 
	public static final byte BLIGHT_AUTO = (byte) 0x25; 
	public static final byte BLIGHT_CLOSE = (byte) 0x26;
	// mutigame and ktv
	public static final byte BSCENE_MAHJONG = (byte) 0x32; 
	public static final byte BSCENE_METTINGS = (byte) 0x30; 
	public static final byte BSCENE_SITE = (byte) 0x31;  
	public static final byte BSCENE_EXIT = (byte) 0x35; 
	public static final byte BSCENE_ROAD = (byte) 0x33; 
	public static final byte BSCENE_STATION = (byte) 0x34; 
	
	/**
	 * Byte 2 of every accepted reply; requests carry 0x8a there instead.
	 */
	public static final byte BREPLY_CODE = (byte) 0x8b; 
	public static final byte BPLAYEDSONGS_REPLY = (byte)0xf3; 
	public static final byte BSELECTEDSONGS_REPLY = (byte)0xf2; 
	
	public static final byte BGUIDE = (byte)0x18;		 // ipad的指引。
	
	// for udp
	private static final int server_port = 7603;  
	/**
	 * Task taken from the queue on the current SendThread pass; byte 0 is its datagram length, or
	 * 0x02 for a local task run on that thread.
	 */
	private byte[] sendByte = null;
	
	/**
	 * Pass count at which the wait for a verification reply began; 0 means the wait is not yet
	 * timed.
	 */
	private int verifWaitCnt = 0;
	/**
	 * Receive timeouts counted during a search that has found rooms; past 30 the room list is
	 * offered.
	 */
	private int failedRecvRoomCnt = 0;
	private int searchedRoomsCnt = 0;
	
	private DatagramSocket dsRecv, dsSend;
	private SendThread sThread;
	private RecvThread rThread; 
	
	private LocalBinder mBinder = new LocalBinder();
	/**
	 * Hands callers that bind in the same process the running service itself.
	 */
	public class LocalBinder extends Binder { 
		public SysService getService() {
			return SysService.this;
		}
	} 
	
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static SysService gService;
	// Filled from the main thread and the send thread, emptied by the send thread.
	private Queue<byte[]> taskQueue = new ConcurrentLinkedQueue<byte[]>();   
	
	/**
	 * Returns null on an empty queue, otherwise removes and returns the oldest task.
	 */
	public byte[] getTask(){
		return (taskQueue.size()==0)? null : taskQueue.poll();
	}
	/**
	 * Queues a copy: callers fill shared buffers (headByte, sendSongNo, deleteSongNo) in place,
	 * and a second tap before the send must not change a task already queued.
	 */
	public void putTask(byte[] b){
		taskQueue.offer(b.clone());
	}
	
	 
	/**
	 * Shared 4-byte request: byte 0 its length, byte 2 the request marker, byte 3 the command.
	 * Writing byte 3 also tells RecvThread which reply to expect, since its switch reads this
	 * array.
	 */
	public static byte[] headByte = { 4, 0x00, (byte) 0x8a, 0, };
	/**
	 * When this array or deleteSongNo is queued, byte 0 sets the datagram length, so only the
	 * first 10 of their 13 bytes are sent.
	 */
	public static byte[] sendSongNo = { 10, 0x00, (byte) 0x8a, BSELECTEDSONGS_REPLY, 1, 0, 0, 0, 0, 0, 0, 0, 0};
	public static byte[] deleteSongNo = { 10, 0x00, (byte) 0x8a, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The threads are only created here; onStart starts them once the sockets exist.
		sThread = new SendThread();
		sThread.setPriority(Thread.MAX_PRIORITY);
		rThread = new RecvThread();
		rThread.setPriority(Thread.MAX_PRIORITY);
		gService = this;
		
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId); 
		try {
			// The send socket is opened first, so it exists even when the receive port is taken.
			dsSend = new DatagramSocket();
			dsRecv = new DatagramSocket(7013); // Android的接收端口
			// The 300 ms timeout lets RecvThread check exit_flag and count idle periods during the
			// room search.
			dsRecv.setSoTimeout(300);  
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// isAlive keeps a repeated start request from starting a running thread again, which
		// Thread does not allow.
		if (!sThread.isAlive()){
			sThread.start();
		}	
		// Without its socket (the port taken) RecvThread is not started: no answer comes, and the
		// search ends as when no room is found.
		if (!rThread.isAlive() && dsRecv != null){
			rThread.start();
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flags end both loops within one sleep or one receive timeout; join waits for that
		// before the sockets are closed, so neither thread uses a closed socket. join returns at
		// once for a thread that never started.
		sThread.exit_flag = true;
		rThread.exit_flag = true;
		try {
			sThread.join();
			rThread.join();
			if (dsSend!=null){
				dsSend.close();
				dsSend = null;
			}
			if (dsRecv!=null){
				dsRecv.close();
				dsRecv = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		gService = null;
		Log.i(TAG,"onDestroy");
	}
	
	class SendThread extends Thread {
		/**
		 * Set by onDestroy to end the loop. run never clears it, so a stop that comes before the
		 * thread runs is kept; volatile, so the loop sees it.
		 */
		public volatile boolean exit_flag = false;
		private int loopCount = 0;
		@Override
		public void run() {
			// Each pass handles at most one task or stage step; loopCount is the clock for search,
			// verification and status timing.
			this.setName("SendThread");
			while(exit_flag == false){
				// Polled on every pass, whatever the stage, so a task queued outside stage 4 is
				// taken and not sent.
				sendByte = getTask();
				 
				if (Common.ctlRequestDegree == 4){	// 点歌
					if (sendByte != null){
						try {
							// A task taken while Wi-Fi is not connected only raises a notice; it
							// has already left the queue and is not retried.
							ConnectivityManager conMan = (ConnectivityManager) SysService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
							//检查网络连接
							 
							NetworkInfo.State wifiState = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
							 
							if(!wifiState.equals(NetworkInfo.State.CONNECTED)){
								Common.getInstance(null).sendMessage(R.string.wifi_disable, null); 
							}else if (sendByte[0] == 0x02){	// 第0位为2时是本地任务
								Log.i(TAG, "byte 1 = " + sendByte[1]);
								if (sendByte[1] == Constant.UPDATE_MYLOVE){	// 更新网络模式下collection songno到tmp.txt
									int result = -1;
									// The path depends on the mode; any other mode leaves result
									// at -1, which leads to the failure notice.
									if (Common.ktv_mode == Constant.KTV_MODE_SINGLE)	result= Command.netModeReadFile("/mnt/vod_800s/collection/love" + Common.myColRegNo + ".txt", false );
									else if (Common.ktv_mode == Constant.KTV_MODE_NETWORK)	result= Command.netModeReadFile("vod/collection/love" + Common.myColRegNo + ".txt", false );
									if (result == 0){	// 读取tmp.txt中的收藏歌曲并转为 unicode
										try {
											File tmpf = new File(Common.inandon_dir + "tmp.txt");
											// The array is sized from the file length, and the
											// record count below uses integer division, so a
											// trailing partial record is not counted.
											Common.tmpSongArr = new byte[(int)tmpf.length()];
											FileInputStream inputStream = new FileInputStream(tmpf);
											inputStream.read(Common.tmpSongArr);
											Convert.convertKoreanToUnicode(Common.tmpSongArr);
											inputStream.close();
											Common.tmpSongArrCnt = Common.tmpSongArr.length/Constant.SONG_ITEM_SIZE;	// 收藏列表总数
											Common.filterLength = 0;
											Common.firResultCnt = 0 ; 
											Common.gTempArr = Common.tmpSongArr; 
											// Every record starts as a match: firResultArr becomes
											// 0 to n-1 and firResultCnt n, an unfiltered list.
											Common.firResultArr = new int[Common.tmpSongArrCnt]; 
											for (int i = 0; i < Common.tmpSongArrCnt; i++){
												Common.firResultArr[Common.firResultCnt ++] = i; 
											}
											// Reached only after a full read; an IOException
											// leaves the file in place and skips the update
											// message.
											tmpf.delete(); 
											Message msg = Message.obtain();
											msg.what = Constant.FLOAT_CASE;
											msg.arg1 = Constant.UPDATE_MYLOVE;
											Common.getInstance(null).sendMessage(msg);
										}catch (IOException err) {
											err.printStackTrace();
										}
									}
									else if (result != 1 && result != 4)	Common.getInstance(null).sendMessage(R.string.failed_to_update_file, null);
									
								}else if (sendByte[1] == Constant.DELETE_ITEM_FROM_COL){	// 删除love.txt一条歌曲,sendByte[2]为歌曲在total列表中的position。
									int i = 0;
									// Builds the list without record id: records before id keep
									// their slot and later ones shift down one. With 3 records and
									// id 1, slot 0 gets record 0 and slot 1 gets record 2.
									byte[] tmpArr = new byte[(Common.tmpSongArrCnt - 1)*Constant.SONG_ITEM_SIZE];
									int id = Convert.byteConvertInt(sendByte, 2);
									Log.i(TAG, "position = " + id);
									int pos;
									for (; i < Common.tmpSongArrCnt - 1; i ++){
										pos = i*Constant.SONG_ITEM_SIZE;
										if (i < id){
											for (int j = 0; j < Constant.SONG_ITEM_SIZE; j++){
												tmpArr[pos + j] = Common.tmpSongArr[pos + j];
											}
										}else {
											for (int j = 0; j < Constant.SONG_ITEM_SIZE; j++){
												tmpArr[pos + j] = Common.tmpSongArr[pos + Constant.SONG_ITEM_SIZE + j];
											}
										}
									}
									
									String strpath;
									if (Common.ktv_mode==Constant.KTV_MODE_SINGLE) strpath = "/mnt/vod_800s/collection/love" + Common.myColRegNo + ".txt";
									else strpath = "vod/collection/love" + Common.myColRegNo + ".txt";
									// The whole shortened list is sent; on success a re-read task
									// is queued, so the in-memory list is rebuilt from the stored
									// file on a later pass.
									if(Command.netModeSendFile(tmpArr, 0, tmpArr.length, strpath ,  10004)){
										// 收藏歌曲删除成功
										taskQueue.offer(new byte[]{0x02, Constant.UPDATE_MYLOVE});//更新网络模式下love.txt
									}else {
										// The notice names the song by the first SONGNO_SIZE bytes
										// of the record that was to be removed.
										Common.getInstance(null).sendMessage(R.string.failed_to_delete, new String(Common.tmpSongArr, id*Constant.SONG_ITEM_SIZE, Constant.SONGNO_SIZE)); 
									}
									
								}else if (sendByte[1] == Constant.ADD_DATA_TO_COL){	// 添加一条歌曲到love.txt 
									String strpath;
									if (Common.ktv_mode==Constant.KTV_MODE_SINGLE) strpath = "/mnt/vod_800s/collection/love" + Common.myColRegNo + ".txt";
									else strpath = "vod/collection/love" + Common.myColRegNo + ".txt";
									// The data after the two header bytes is sent; a failed send
									// ends the task with no notice and no re-read.
									if(Command.netModeSendFile(sendByte, 2, sendByte.length - 2,strpath , 10007)){
										// 收藏成功 
										Common.getInstance(null).sendMessage(R.string.collected, null);  
										taskQueue.offer(new byte[]{0x02, Constant.UPDATE_MYLOVE});// 更新本地收藏love.txt
									} 
								}else if (sendByte[1] == Constant.DL_SINGER_ICON){	// 更新歌手图标
									Common.getInstance(null).dlSingerIcon();
								}else if (sendByte[1] == Constant.SEARCH_SERVICE){	// KTVMENU的重新连接。
									
									// n_server_ip is cleared before getNetServerIp is asked, and
									// network mode is set only when that returns non-null.
									Common.n_server_ip = null; 
									if (Common.getInstance(null).getNetServerIp() != null){
										Common.ktv_mode = Constant.KTV_MODE_NETWORK;
									}
									Common.use_songs  = Constant.SONG_USE_NETWORK;
									// Resetting the counters and dropping to stage 0 restarts the
									// room search from its first broadcast.
									failedRecvRoomCnt = 0;
									Common.searchRoomStartCnt = 0;
									searchedRoomsCnt = 0;
									Common.ctlRequestDegree = 0;	// 往下搜索遥控器
								}else if (sendByte[1] == Constant.LOAD_SONG_FILE){	// KTVMENU的更新歌曲 
									Message msg = Message.obtain();
									msg.what = Constant.SHOW_PROGRESS_DIALOG; 
									msg.arg1 = 1;
									msg.arg2 = R.string.update_song_file; 
									Common.getInstance(null).sendMessage(msg);
									Common.use_songs = Constant.SONG_USE_NETWORK;
									Common.getInstance(null).checkSongUpdate();
									// Success is judged by whether any singers were loaded after
									// the update.
									if (Common.singerArrCnt > 0){
										Common.getInstance(null).sendMessage(R.string.finished_to_update_songfile, null);
									}else {
										Common.getInstance(null).sendMessage(R.string.failed_to_update_file, null);
									}
									Common.ifFirstEnter = false; 
								}
							}else{
								Log.i(TAG,"send message " + sendByte[3]);
								// The datagram length comes from byte 0 of the task, and it goes
								// to the room accepted during verification, on port 7603.
								dsSend.send(new DatagramPacket(sendByte , sendByte[0], InetAddress.getByName(Common.s_server_ip), server_port ));
								if (sendByte[3]==BPAUSE || sendByte[3]==BMUTE
										|| sendByte[3] == BGUIDE || sendByte[3] == BVOLUME_ADD 
										|| sendByte[3] == bVOLUME_REDUCE){
									// 暂停，静音，指引，加大减小音量都要获得状态
									headByte[3] = BSTATUS_QUERY;
									putTask(headByte);
								}	
							}
						} catch (UnknownHostException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} ;  
						
					}else if (!Common.ifFirstEnter && loopCount%10 == 0 && Common.ktv_mode != Constant.KTV_MODE_DEMO){
						// 获得KTV的状态
						headByte[3] = BSTATUS_QUERY; 
						putTask(headByte);
					}
				} 
				else if (Common.ctlRequestDegree == 3){	// 已发验证，等待回复
					// The wait starts at the first pass in stage 3 and times out more than 12
					// passes later, about 2.6 s: first entry returns to room selection, otherwise
					// control goes back to stage 4.
					if (verifWaitCnt == 0) verifWaitCnt = loopCount;
					if (loopCount - verifWaitCnt > 12){
						if (Common.ifFirstEnter){
							Message msg = Message.obtain();
							msg.what = Constant.HOME_CASE;
							msg.arg1 = Constant.KTVROOM_SELECT; 
							Common.getInstance(null).sendMessage(msg);
							Common.ctlRequestDegree = 1;
						}else{
							Common.ctlRequestDegree = 4;
						}
						
						Common.getInstance(null).sendMessage(R.string.wait_verif_timeout, null);
						verifWaitCnt = 0;
						}
				}
				else if (Common.ctlRequestDegree == 2){	// 请求验证 
					// Stage 2 holds until Common.verification has a code; five bytes of it follow
					// the 4-byte header in a 9-byte request.
					if (Common.verification != null){ 
						String ktvip = Common.ktvArray.get(Common.roomId); 
						byte[] send = new byte[9];
						// headByte[3] is set though this request is built apart, because
						// RecvThread's switch reads it to accept the verification reply.
						headByte[3] = BSENDVERI;
						send[0] = (byte) send.length;
						send[1] = 0x00;
						send[2] = (byte) 0x8a;
						send[3] = BSENDVERI;
						send[4] = Common.verification[0];
						send[5] = Common.verification[1];
						send[6] = Common.verification[2];
						send[7] = Common.verification[3];
						send[8] = Common.verification[4];
						verifWaitCnt = 0;
						// Stage 3 waits for the reply; verifWaitCnt is cleared so the wait is
						// timed from now. Both are set before sending, since RecvThread drops a
						// reply that arrives before stage 3.
						Common.ctlRequestDegree = 3;
 						try {
							// A failed send still leaves stage 3, so the stage-3 timeout brings
							// control back.
							dsSend.send(new DatagramPacket(send , send.length , InetAddress.getByName(ktvip), server_port ));
						} catch (UnknownHostException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						} 
					}
				} 
				else if (Common.ctlRequestDegree == 1){	// 点中房间
					// Each pass in stage 1 clears the code and the search mark, and sends only
					// once a room index is chosen.
					Common.verification = null;
					Common.searchRoomStartCnt = 0;
					if (Common.roomId != -1){	// 选中
						headByte[3] = BCTLROOM; 
						try {
							String ktvip = Common.ktvArray.get(Common.roomId);
							dsSend.send(new DatagramPacket(headByte , headByte.length , InetAddress.getByName(ktvip), server_port  ));
							// Reached only when the send succeeds, so a failure retries on the
							// next pass.
							Common.ctlRequestDegree = 2;	// 请求验证
						} catch (UnknownHostException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} 
					}						
				}
				// 隔5次发送搜索
				else if (Common.ctlRequestDegree == 0){	
					// k counts passes since the first broadcast. Example: a first broadcast at
					// pass 40 sets the mark to 40, broadcasts follow at 45 and 50, and at 55 (k =
					// 15) an empty list ends the search. With rooms found, no further broadcast is
					// sent and RecvThread's timeouts decide.
					int k = (loopCount - Common.searchRoomStartCnt);
					if (Common.searchRoomStartCnt != 0 && k >= 15){	// 首次已经发送过搜索队列
						if (Common.ktvArray == null || Common.ktvArray.size() == 0){ 	
							// 本网段未搜到KTV
							if (Common.ifFirstEnter){
								Message msg = Message.obtain();
								msg.what = Constant.HOME_CASE;
								msg.arg1 = Constant.FAILED_CONNECT_ROOM;
								msg.arg2 = R.string.cannot_find_rooms;
								Common.getInstance(null).sendMessage(msg);
							}else{
								Common.getInstance(null).sendMessage(R.string.search_room_timeout, null);
							} 
							Common.ctlRequestDegree = 4;	// 不搜了
							Common.searchRoomStartCnt = 0;
						} 
						
					}else if (k%5 == 0){	//隔1秒发送一次
						// Each broadcast empties the room list and the selection, so the list
						// holds rooms that answer after it; the lock pairs with RecvThread's
						// inserts.
						if (Common.ktvArray == null) Common.ktvArray = new ArrayList<String>();
						else synchronized (Common.ktvArray) { Common.ktvArray.clear(); }	// 接收线程同时在加入房间
						Common.roomId = -1;
						// 换成可变ip
						String ip = Common.getInstance(null).getLocalIP(); 
						// Falls back to a second lookup when getLocalIP gives null; with no
						// address at all, nothing is sent but the start mark is still set.
						if (ip == null){
							ip = Common.getInstance(null).getLocalIpAddress();
						}
						Log.i(TAG,"ip = " + ip);
						if(ip != null){  
							String[] ipparts = ip.split("\\.");  
							String broadAddr = ipparts[0]+"."+ipparts[1]+"."+ipparts[2]+".255";  
							Log.i(TAG,"broadcast addr = " + broadAddr);
							// 建立UDP
							try {
								headByte[3] = BQUERY_KTVMACTION;
								
								DatagramPacket packet = new DatagramPacket(headByte, headByte[0],  
								        InetAddress.getByName(broadAddr), server_port);  
								
								// A socket is opened per broadcast and closed in finally, even
								// when send throws.
								MulticastSocket ms = new MulticastSocket();  
								try {
									ms.send(packet);  
								} finally {
									ms.close();
								}
								 
							} catch (Exception e) { 
								e.printStackTrace();
							}  
						}
						// 下次搜索开始时间
						if (Common.searchRoomStartCnt == 0) Common.searchRoomStartCnt = loopCount;
					} 
				}
				try {
					// Every pass is counted, whatever the stage, so all timers above share one
					// clock.
					loopCount ++;
					sleep(200);
				} catch (InterruptedException e) { 
					e.printStackTrace();
				} 
			}
		}
	}
	
	/**
	 * Receives into one 1608-byte buffer and handles a reply only in the branch matching
	 * headByte[3]; a reply for any other command, or with the wrong byte 2 or 3, is dropped.
	 */
	class RecvThread extends Thread {
		public volatile boolean exit_flag = false;
		private byte[] recvByte;
		private DatagramPacket dp;
		
		@Override
		public void run() {
			this.setName("RecvThread");
			recvByte = new byte[1608];
			while(exit_flag == false){
				try{
					// A new packet on each pass restores the full buffer length, since receive
					// shrinks a packet's length to the datagram it got.
					dp = new DatagramPacket(recvByte, recvByte.length);
					dsRecv.receive(dp);
					Log.i(TAG,"recevied dp = " + recvByte[0] + ":" + recvByte[1] + ":" + recvByte[2] + ":" + recvByte[3] + ":" + recvByte[4]);
					switch (headByte[3]) {
					case BQUERY_KTVMACTION:
						if (recvByte[2] == BREPLY_CODE && recvByte[3] == BQUERY_KTVMACTION){	// 点歌、更新
							searchedRoomsCnt ++;
							String nowip = dp.getAddress().getHostAddress() ;
							Log.i(TAG,"************************searched : " + nowip );
							// Any answer moves KTV_MODE_UNKNOWN or KTV_MODE_DEMO to KTV_MODE_SINGLE,
							// unless the marker below sets KTV_MODE_NETWORK.
							if (Common.ktv_mode == Constant.KTV_MODE_UNKNOWN || Common.ktv_mode == Constant.KTV_MODE_DEMO)	Common.ktv_mode = Constant.KTV_MODE_SINGLE;
							// Four bytes of 88 after the header mark an answer whose address is
							// kept as n_server_ip, only the first one, and is not added to the
							// room list.
							if (recvByte[4] == 88 && recvByte[5] == 88 
									&& recvByte[6] == 88 && recvByte[7] == 88){	// 内网模式
								if (Common.n_server_ip == null)	Common.n_server_ip = nowip;
								Common.ktv_mode = Constant.KTV_MODE_NETWORK; 
							}else synchronized (Common.ktvArray) {	// 发送线程同时可能在清空列表
								if (!Common.ktvArray.contains(nowip)){ 
									if (Common.ifFirstEnter){	// 有序ip列表，最顶排列的是主ip
										int i;
										for (i = 0; i < Common.ktvArray.size(); i++){
											String str = Common.ktvArray.get(i);
											if (nowip.compareTo(str) < 0){
												break;
											}
										}
										Common.ktvArray.add(i, nowip);
									}else{
										int i;
										for (i = 0; i < Common.ktvArray.size(); i++){
											String str = Common.ktvArray.get(i); 
											if (nowip.compareTo(str) < 0){
												break;
											}
										}
										Common.ktvArray.add(i, nowip);
									}
								}
							} 
						}
						break;
					case BSENDVERI:
						if (recvByte[2] == BREPLY_CODE && recvByte[3] == BSENDVERI){
							// A reply outside stage 3, such as one after the timeout, is ignored.
							if (Common.ctlRequestDegree == 3 
									){ 
								// 0x01 in byte 4 accepts the code: the chosen room becomes the
								// command target s_server_ip and stage 4 begins.
								if (recvByte[4] == 0x01){	// 结束搜索，遥控器搜索完毕
									
									// 选定房间
									 
									Common.ctlRequestDegree = 4;
									String ktvip = Common.ktvArray.get(Common.roomId);
									Common.s_server_ip = ktvip;
									Common.ifRoomChanged = true;	// 显示“房验证成功：进入房间”
									Message msg = Message.obtain();
									msg.what = Constant.HOME_CASE;
									msg.arg1 = Constant.SUCCESS_TO_VERIFY;
									Common.getInstance(null).sendMessage(msg); 
									
								}else {	// 失败
									// Any other value asks for a new code; clearing verification
									// keeps stage 2 waiting until one is entered.
									Message msg = Message.obtain();
									msg.what = Constant.HOME_CASE;
									msg.arg1 = Constant.INPUT_VERIFICATION; 
									msg.arg2 = R.string.error_verification;
									Common.getInstance(null).sendMessage(msg); 
									Common.verification = null; 
									Common.ctlRequestDegree = 2;
								} 
							} 
						}
						break;
					case BPLAYEDSONGS:
					case BSELECTEDSONGS:
						if (recvByte[2] == BREPLY_CODE && (recvByte[3] == BSELECTEDSONGS_REPLY || recvByte[3] == BPLAYEDSONGS_REPLY)){
							byte[] tmp;
							Log.i("Selectedsong---------------", "data : " + recvByte[0] + " : " + recvByte[1] );
							// Length is byte 0 plus 256 times byte 1, clamped to 200 song numbers
							// plus the header and to the bytes received. Example: 16 and 1 give
							// 272, so 268 bytes follow the 4-byte header. Under 4 the reply is
							// dropped.
							int lenLow = Convert.byteToInt(recvByte[0]);
							int lenHigh = Convert.byteToInt(recvByte[1]);
							int len = lenLow + lenHigh * 256;
							int maxLen = Constant.SONGNO_SIZE*200 + 4;
							if (len > maxLen) len = maxLen;
							if (len > dp.getLength()) len = dp.getLength();
							if (len < 4) break;
							tmp = new byte[len - 4];
							for (int i = 0; i < tmp.length; i++){
								tmp[i] = recvByte[4 + i];
							}
							Message msg = Message.obtain();
							msg.what = Constant.FLOAT_CASE;
							msg.arg1 = Constant.UPDATE_SELECTED_SONGS;
							Bundle b = new Bundle();
							b.putByteArray("songNo", tmp);
							msg.setData(b);
							Common.getInstance(null).sendMessage(msg);
						}
						break;
					case BSTATUS_QUERY:
						if (recvByte[2] == BREPLY_CODE && recvByte[3] == BSTATUS_QUERY){
							Log.i(TAG,"dp.length : "+dp.getLength());
							// Everything after the 4-byte header is status data; a datagram
							// shorter than the header is dropped.
							int size = dp.getLength() - 4;
							if (size < 0) break;
							Message msg = Message.obtain();
							msg.what = Constant.HOME_CASE;
							msg.arg1 = Constant.UPDATE_CTL_ICON;
							Bundle b = new Bundle();
							byte[] data = new byte[size];
							System.arraycopy(recvByte, 4, data, 0, size);
							b.putByteArray(Constant.ARG0, data);
							msg.setData(b); 
							Common.getInstance(null).sendMessage(msg); 
					}
					}
				}catch(IOException e){
					// Only timeouts are handled; any other IOException is printed nowhere and the
					// loop goes on.
					if (e.getClass() == SocketTimeoutException.class){
						// 接受超时， 
						if (Common.ctlRequestDegree == 0 && Common.ktvArray != null && Common.ktvArray.size() > 0){
							if (failedRecvRoomCnt ++ > 30){ // 超过30次接收超时
								// If the only room found is the one already in use, a notice is
								// shown and control returns to stage 4; otherwise the selection
								// screen opens and stage 1 waits for a room choice.
								if (Common.ktvArray.size() == 1 && Common.s_server_ip != null && Common.s_server_ip.equals(Common.ktvArray.get(0))) {	// 房间数是1间，但已经选过这间
									Common.getInstance(null).sendMessage(R.string.no_other_rooms, null);
									Common.ctlRequestDegree = 4;// 点单开始
								}else{
									Message msg = Message.obtain();
									msg.what = Constant.HOME_CASE; 
									msg.arg1 = Constant.KTVROOM_SELECT;
									Common.getInstance(null).sendMessage(msg);
									Common.ctlRequestDegree = 1;// 房间验证开始
								}
							}
						}
					}
				}
			}
		}
	}
	 
}

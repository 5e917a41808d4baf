/*
 * Talks to a remote input service over the network. UDP datagrams on port 7001 find servers and
 * run a connect handshake, and one TCP connection on port 7002 carries framed input events.
 * Callers take the single instance from getinstance and find servers with UdpInit, UdpIpsend and
 * UdpIpRecv. Each send method calls Connect first when no service is held or the target IP
 * differs. Each event is a byte array led by an EVENT_ code, written by TcpSendData behind a
 * four-byte length. TcpReceiveData reads the same framing into in_stream, and Disconnect clears
 * the shared socket, stream and state fields.
 */
package com.android.RemoteIME;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class RemoteClient {
	private static final String UDP_SERVER_LISTEN = "amlogic-server-listen";
	private static final String UDP_REQUEST_CONNECT = "amlogic-client-request-connect";
	private static final String UDP_REQ_CONFIRM = "amlogic-client-request-connect-yes?";
	private static final String UDP_REQ_OK = "amlogic-client-request-ok";
	private static final String UDP_NO_CONNECT = "amlogic-client-no-connect";
	private static final String UDP_CLIENT_SCAN = "amlogic-client-scan";
	private static final String TAG = "RemoteClient";
	
	/**
	 * Discovery scans and the UdpConnect handshake go to this port; input events travel over
	 * TCP_PORT.
	 */
	private static final int UDP_PORT = 7001;
	private static final int TCP_PORT = 7002;
	private static final int UDP_SCAN_TIMEROUT = 30000;
	private static final int UDP_CONNECT_TIMEROUT = 500;
	
	/**
	 * Each TCP packet starts with one of these codes, which tells the server how to read the bytes
	 * after it.
	 */
	public static final int EVENT_ACK = 0;
	public static final int EVENT_KEY = 1;
	public static final int EVENT_TOUCH = 2;
	public static final int EVENT_TRACKBALL = 3;
	public static final int EVENT_SENSOR = 4;
	public static final int EVENT_UI_STATE = 5;
	public static final int EVENT_GET_SCREEN = 6;
	public static final int EVENT_KEY_MODE = 7;
	
	/**
	 * Holds the single shared instance that getinstance creates on its first call.
	 */
	private static RemoteClient client = null;
	/**
	 * Shared by the scan methods and UdpConnect. UdpConnect replaces it with a socket that has a
	 * 500 ms receive timeout.
	 */
	private DatagramSocket mUdpSocket;
	private Socket mTcpSocket = null;
	private BufferedOutputStream mOutStream = null;
	private BufferedInputStream mInStream = null;
	
	/**
	 * Non-null only while a TCP connection to this service is open. getState and the send methods
	 * use it as the connected flag.
	 */
	private Service mService = null;
	private boolean tcp_connect = false;
   /**
    * Holds one of the CONNECT_ codes below. The send methods write only when it is
    * CONNECT_SERVER_IDLE and tcp_connect is true.
    */
   private int connect_server = 0;
	private static final int CONNECT_NO_SERVER = 0;
	private static final int CONNECT_SERVER_IDLE = 1;
	private static final int CONNECT_SERVER_USED = 2;
	private static final int CONNECT_SOCKET_ERR = 3;
	private static final int CONNECT_REQUEST_ERR = 4;
	
	/**
	 * Set by TcpDisconnect and cleared by ifSelfDisconnect, so a read that fails after a local
	 * close is not reported as a lost connection.
	 */
	private boolean mSelfDisconnecnt = false;
	/**
	 * Payload of the last packet read by TcpReceiveData, handed out by getIn_stream.
	 */
	private byte[] in_stream = null;
	/**
	 * Size of each UDP receive buffer. A reply longer than this is cut to its first 128 bytes.
	 */
	private static final int MAX_DATA_PACKET_LEN = 128;

	
	private DatagramPacket mScanPacket = null;
	private DatagramPacket mScanRecvPacket = null;
	
	private RemoteClient()
	{	
	}
	
	/**
	 * Creates the instance lazily on first use and returns the same object on every later call.
	 */
	public static RemoteClient getinstance()
	{
		if(client == null)
			client = new RemoteClient();
		return client;
	}

	public boolean getState()
	{
		if(mService != null)
			return true;
		else
			return false;	
	}
	
	/**
	 * Keeps the current connection when it is to the same IP and s is already marked "connected".
	 * Otherwise it drops the old link and opens TCP to s. It always returns s, which is marked
	 * "connected" and stored in mService only when TcpConnect succeeds.
	 */
	public Service Connect(Service s)
	{
		Log.d(TAG, "Connect mService!=null is"+(mService != null));
		
		if(mService != null)
		{
			Log.d(TAG, "Connect service:"+s.getConnected() );
			if(s.getIp().equals(mService.getIp()) && s.getConnected().equals("connected"))
				return s;
			else
				Disconnect();
		}

		// The state is set to CONNECT_SERVER_IDLE just before the check, so a TCP attempt is made
		// on every call that gets this far.
		connect_server = CONNECT_SERVER_IDLE;
   	if(connect_server == CONNECT_SERVER_IDLE || connect_server == CONNECT_SERVER_USED)
		{
			long tp_time = System.currentTimeMillis();
			tcp_connect = TcpConnect(s.getIp());
			Log.d(TAG, "TCP connect time:"+(System.currentTimeMillis()-tp_time));
			if(tcp_connect)
			{
				Log.d(TAG, "TCP Connected in Client!");
				s.setConnected("connected");
				mService = s;
			}
			else
				Disconnect();
		}
		
		return s;
	}
	
	/**
	 * Order matters here: mService is cleared first, so getState reports false even while the
	 * sockets are still closing.
	 */
	public void Disconnect()
	{
		Log.d(TAG, " tcp Disconnect!");
		mService = null;
		TcpDisconnect();
		connect_server = CONNECT_NO_SERVER;
		tcp_connect = false;
	}
	
	/**
	 * Returns -1 for a null key, 0 when no connection could be made or the write failed, and 1
	 * otherwise. The packet is four bytes: EVENT_KEY, action, keycode, and a zero.
	 */
	public  int sendKeyVaule(Key k) {
		int ret = 0;
		byte[] cmd = new byte[4];
		
	    if (k == null) {
		Log.e(TAG, "sendKeyVaule: key is null!");
		ret = -1;
	    }
	    else {
	    	Service s = k.getService();
	    	int action = k.getAction();
	    	int keycode = k.getKeyCode();
		Log.d(TAG, "send key event action:" + action+" keycode:"+keycode);
	
				// Reconnects only when the key targets a different IP than the held service, so
				// repeated keys reuse one TCP link.
				if(mService == null)
					Connect(s);
				else
				{
					if(!mService.getIp().equals(s.getIp()))
						Connect(s);
				}

	    	if (connect_server == CONNECT_SERVER_IDLE && tcp_connect == true) {
	    		cmd[0] = (byte)EVENT_KEY;
	    		cmd[1] = (byte)action;
	    		// The cast keeps only the low 8 bits, so keycode 300 (0x12C) goes out as 0x2C.
	    		cmd[2] = (byte)keycode;
	    		Log.d(TAG, "send key"+cmd[0]+"="+cmd[1]+"="+cmd[2]);
	    		ret = TcpSendData(cmd);
	    	}
	    }
	
	    return ret;
	}
	
		/**
		 * Same flow and return values as sendKeyVaule, but uses EVENT_KEY_MODE and fills the
		 * fourth byte with the key mode.
		 */
		public  int sendSwitchKeyVaule(SwitchKeyMode k) {
		int ret = 0;
		byte[] cmd = new byte[4];
		
	    if (k == null) {
		Log.e(TAG, "sendKeyVaule: key is null!");
		ret = -1;
	    }
	    else {
	    	Service s = k.getService();
	    	int action = k.getAction();
	    	int keycode = k.getKeyCode();
	    	int keymode = k.getKeymode();
		Log.d(TAG, "send key mode:" + action+" keycode:"+keycode+" keymode: "+keymode);
	
				if(mService == null)
					Connect(s);
				else
				{
					if(!mService.getIp().equals(s.getIp()))
						Connect(s);
				}

	    	if (connect_server == CONNECT_SERVER_IDLE && tcp_connect == true) {
	    		cmd[0] = (byte)EVENT_KEY_MODE;
	    		cmd[1] = (byte)action;
	    		cmd[2] = (byte)keycode;
	    		cmd[3] = (byte)keymode;
	    		Log.d(TAG, "send switch key"+cmd[0]+"="+cmd[1]+"="+cmd[2]+"="+cmd[3]);
	    		ret = TcpSendData(cmd);
	    	}
	    }
	
	    return ret;
	}
	
	/**
	 * Sends a six-byte packet: EVENT_TOUCH, action, then x and y as 16-bit values with the high
	 * byte first.
	 */
	public  int sendTouchVaule(Touch ts) {
		int ret = 0;
		byte[] cmd = new byte[6];
		
	    if (ts == null) {
		Log.e(TAG, "sendTouchVaule: touch is null!");
		ret = -1;
	    }
	    else {
	    	Service s = ts.getService();
	    	int action = ts.getAction();
	    	int x = ts.getTouchX();
	    	int y = ts.getTouchY();
		Log.d(TAG, "send touch event action = " + action+", x = "+x+", y = "+y);
	
	    	if(mService == null)
					Connect(s);
				else
				{
					if(!mService.getIp().equals(s.getIp()))
						Connect(s);
				}
	    	if (connect_server == CONNECT_SERVER_IDLE && tcp_connect == true) {
	    		cmd[0] = (byte)EVENT_TOUCH;
	    		cmd[1] = (byte)action;
	    		// For example, x = 300 (0x012C) gives cmd[2] = 0x01 and cmd[3] = 0x2C. Values
	    		// above 65535 lose their upper bits.
	    		cmd[2] = (byte)((x>>8)&0xff);
				cmd[3] = (byte)(x&0xff);
	    		cmd[4] = (byte)((y>>8)&0xff);
				cmd[5] = (byte)(y&0xff);
	    		ret = TcpSendData(cmd);
	    	}
	    }
	
	    return ret;
	}
	
	/**
	 * Sends 17 bytes: EVENT_SENSOR, then the IEEE 754 bits of x, y and z, then accuracy, each as
	 * four bytes with the most significant byte first.
	 */
	public int sendSensorXyzAccuarcy(MSensor ss) {
	    int ret = 0;    
	    byte[] cmd = new byte[17];
	    if (ss == null) {
		Log.e(TAG, "sendSensorXyzAccuarcy: mSensor is null!");
		ret = -1;
	    }
	    else {
	    	Service s = ss.getService();
	    	float x = ss.getX();
	    	float y = ss.getY();
	    	float z = ss.getZ();
		int accuracy = ss.getAccuracy();
	    	Log.i(TAG, "send sensor event [x:"+ x +",y:"+ y +",z:"+ z +"], accuracy = "+ accuracy);
	    	
	    	if(mService == null)
					Connect(s);
				else
				{
					if(!mService.getIp().equals(s.getIp()))
						Connect(s);
				}
		if (connect_server == CONNECT_SERVER_IDLE && tcp_connect == true) {   	    		
		    	    // floatToIntBits keeps the exact float bits. For example, 1.0f becomes
		    	    // 0x3F800000 and is sent as 3F 80 00 00.
		    	    int x_int = Float.floatToIntBits(x);
		    	    int y_int = Float.floatToIntBits(y);
		    	    int z_int = Float.floatToIntBits(z);
		    	    cmd[0] = (byte)EVENT_SENSOR;
	    			cmd[1] = (byte)((x_int>>24)&0xff);
	    			cmd[2] = (byte)((x_int>>16)&0xff);
	    			cmd[3] = (byte)((x_int>>8)&0xff);
	    			cmd[4] = (byte)((x_int)&0xff);
	    			cmd[5] = (byte)((y_int>>24)&0xff);
	    			cmd[6] = (byte)((y_int>>16)&0xff);
	    			cmd[7] = (byte)((y_int>>8)&0xff);
	    			cmd[8] = (byte)((y_int)&0xff);
	    			cmd[9] = (byte)((z_int>>24)&0xff);
	    			cmd[10] = (byte)((z_int>>16)&0xff);
	    			cmd[11] = (byte)((z_int>>8)&0xff);
	    			cmd[12] = (byte)((z_int)&0xff);  
	    			cmd[13] = (byte) ((accuracy>>24)&0xff);
	    			cmd[14] = (byte) ((accuracy>>16)&0xff);
	    			cmd[15] = (byte) ((accuracy>>8)&0xff);
	    			cmd[16] = (byte) ((accuracy)&0xff);	
				ret = TcpSendData(cmd);
			}
 	}
		
	    return ret;
	}
	
	/**
	 * Requests a screen image with a five-byte packet: EVENT_GET_SCREEN, then width and height as
	 * 16-bit values with the high byte first. For example, width 1280 is sent as 05 00.
	 */
	public int sendGetPicture(Picture p) {
	    int ret = 0;
	    byte[] cmd = new byte[5];
        
        Service s = p.getService();
    	Log.d(TAG, "send get picture width = "+p.getWidth()+", height = "+p.getHeight());
    	
    	if(mService == null)
			Connect(s);
		else
		{
			if(!mService.getIp().equals(s.getIp()))
				Connect(s);
		}
	
		if (connect_server == CONNECT_SERVER_IDLE && tcp_connect == true) {   	    		
    	    	    cmd[0] = (byte)EVENT_GET_SCREEN;
    			cmd[1] = (byte)((p.getWidth()>>8)&0xff);
    			cmd[2] = (byte)((p.getWidth())&0xff);
    			cmd[3] = (byte)((p.getHeight()>>8)&0xff);
    			cmd[4] = (byte)((p.getHeight())&0xff);
  			
			ret = TcpSendData(cmd);
			
			
			
		}
	    return ret;
	}
	
	/**
	 * Returns the first IPv4 address that is not a loopback address, in the order the interfaces
	 * list them. It returns null when no such address exists or the lookup throws.
	 */
	public String getLocalIpAddress() {
	    try {
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
		    NetworkInterface intf = en.nextElement();
		    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
			InetAddress inetAddress = enumIpAddr.nextElement();
			if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)  {
			    Log.e(TAG,"inetAddress="+inetAddress.toString());
			    return inetAddress.getHostAddress();
			 }
		     }
		 }
	     } catch (Exception ex) {
		 Log.e("WifiPreference IpAddress", ex.toString());
	    }
		return null;
 	} 

	/**
	 * Must run before UdpIpsend and UdpIpRecv, because it builds the reusable scan packet and
	 * receive packet they use. No timeout is set here, so a later receive blocks until a datagram
	 * arrives.
	 */
	public void UdpInit() {
		try
		{
			mUdpSocket = new DatagramSocket();
			mUdpSocket.setReuseAddress(true);	
		} catch (SocketException se)
		{
			Log.e(TAG, se.getMessage());
		}
		
		// The scan packet has only a port at this point; UdpIpsend sets its target address before
		// each send.
		mScanPacket = new DatagramPacket(UDP_CLIENT_SCAN.getBytes(), UDP_CLIENT_SCAN.length());
		mScanPacket.setPort(UDP_PORT);
		mScanRecvPacket = new DatagramPacket(new byte[MAX_DATA_PACKET_LEN], MAX_DATA_PACKET_LEN);
	}
	
	public void UdpClose() {
		if(mUdpSocket != null) {
			mUdpSocket.close();
			mUdpSocket = null;		
		}
	}
	/**
	 * Sends one scan datagram to IPaddr. It returns true only when the send call returns without
	 * an exception, which does not mean a server answered.
	 */
	public boolean UdpIpsend(String IPaddr) {		
		boolean ret = false;
		if(mUdpSocket != null) {
			try {
				Log.e(TAG,"IPaddr="+IPaddr);
				mScanPacket.setAddress(InetAddress.getByName(IPaddr));			
				mUdpSocket.send(mScanPacket);
				ret = true;
			} catch (UnknownHostException e) {
				Log.e(TAG, e.getMessage());
				
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				
			}	
		}	
		
		return ret;
	}
	
	/**
	 * Blocks for one scan reply and builds a Service from the sender's IP and the reply bytes. It
	 * returns null when no socket is open or the receive fails.
	 */
	public Service UdpIpRecv() {
		String ip; 
		int width, height;
		String connect_state;
		Service s = null;
		
		try {
			if(mUdpSocket != null) {
				mUdpSocket.receive(mScanRecvPacket);
				byte[] b = mScanRecvPacket.getData();
				
				ip = mScanRecvPacket.getAddress().getHostAddress();		
				Log.d(TAG, "receive ip:" + ip);
				if(b != null)
				{
					// Bytes 0 and 1 hold the width with the high byte first. For example, 0x05
					// 0x00 gives 1280.
					width = byte2Int(b[0], b[1]);
					height = byte2Int(b[2], b[3]);
					
					// Byte 4 is the server's busy flag: zero means idle, and any other value means
					// used.
					if (b[4] == 0) {
						connect_state = "idle";
					} else {
						connect_state = "used";
					}
	
					s = new Service(ip, width, height, connect_state, "false");
				}
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			
		} 
		return s;
	}
	
	/**
	 * Runs a four-step handshake: send UDP_REQUEST_CONNECT, expect UDP_REQ_CONFIRM, send
	 * UDP_REQ_OK, then read the verdict. UDP_SERVER_LISTEN gives CONNECT_SERVER_IDLE,
	 * UDP_NO_CONNECT gives CONNECT_REQUEST_ERR, and anything else gives CONNECT_SOCKET_ERR.
	 */
	public int UdpConnect(String IPaddr) {
		int ret = CONNECT_SOCKET_ERR;
		byte[] send_data = null;
		byte[] recv_data = null;
				
		Log.d(TAG, "UdpConnect!");
				
        InetAddress remote_address;
		try {
			remote_address = InetAddress.getByName(IPaddr);
		} catch (UnknownHostException e) {
			Log.e(TAG, e.getMessage());
			return ret;
		}
				
		try {
			mUdpSocket = new DatagramSocket();
			// Each receive below waits at most 500 ms. A timeout throws an IOException and the
			// method returns CONNECT_SOCKET_ERR.
			mUdpSocket.setSoTimeout(UDP_CONNECT_TIMEROUT);
		} catch (SocketException e) {
			Log.e(TAG, e.getMessage());
			return ret;
		}
		
		//send connect request packet
		send_data = UDP_REQUEST_CONNECT.getBytes();
		DatagramPacket sendPacket = new DatagramPacket(send_data, send_data.length, remote_address, UDP_PORT);
		try {
			mUdpSocket.send(sendPacket);
		} catch (IOException e) {
			Log.e(TAG, "connect send:"+e.getMessage());
			return ret;
		}
		
		//receive connect confirm from server
		DatagramPacket recvPacket = new DatagramPacket(new byte[MAX_DATA_PACKET_LEN], MAX_DATA_PACKET_LEN);
		try {
			mUdpSocket.receive(recvPacket);
			recv_data = recvPacket.getData();
			if(recv_data == null)
				return ret;
			
			// Only the received length is decoded, because the 128-byte buffer holds zeros past
			// the reply.
			String ack_data = new String(recv_data, 0, recvPacket.getLength());
			Log.d(TAG, "connect ack:"+ack_data);
			if(ack_data.equals(UDP_REQ_CONFIRM)) {
				//send confirm packet
				send_data = UDP_REQ_OK.getBytes();
				DatagramPacket confirm_sendPacket = new DatagramPacket(send_data, send_data.length, remote_address, UDP_PORT);
				try {
					mUdpSocket.send(confirm_sendPacket);
				} catch (IOException e) {
					Log.e(TAG, "confirm send:"+e.getMessage());
					return ret;
				}
				
				//receive whether the server is busy from server
				DatagramPacket confirm_recvPacket = new DatagramPacket(new byte[MAX_DATA_PACKET_LEN], MAX_DATA_PACKET_LEN);
				try {
					mUdpSocket.receive(confirm_recvPacket);
					recv_data = confirm_recvPacket.getData();
					if(recv_data == null)
						return ret;
					
					ack_data = new String(recv_data, 0, confirm_recvPacket.getLength());
					Log.d(TAG, "confirm ack:"+ack_data);
					if(ack_data.equals(UDP_SERVER_LISTEN))
						ret = CONNECT_SERVER_IDLE;
					else if(ack_data.equals(UDP_NO_CONNECT))
						ret = CONNECT_REQUEST_ERR;
					else
						ret = CONNECT_SOCKET_ERR;
				} catch (IOException e) {
					Log.e(TAG, "confirm receive:"+e.getMessage());
					return ret;
				}				
				
			} else
				return ret;
			
		} catch (IOException e) {
			Log.e(TAG, "connect receive:"+e.getMessage());
			return ret;
		}
		
		return ret;
	}
	
	/**
	 * The Socket constructor resolves the address and connects, or throws. Any exception is logged
	 * and leads to a false return.
	 */
	public boolean TcpConnect(String IPaddr) {
		boolean ret = false;	
		Log.d(TAG, "TcpConnect!");
				
		try {				
			mTcpSocket = new Socket(InetAddress.getByName(IPaddr), TCP_PORT);
			if(mTcpSocket == null)
			{
				Log.d(TAG, "socket connect fail");
				return ret;
			}
			
			mOutStream = new BufferedOutputStream (mTcpSocket.getOutputStream());
			if(mOutStream == null)
			{
				Log.d(TAG, "output stream fail");
				return ret;
			}
			
			mInStream = new BufferedInputStream (mTcpSocket.getInputStream());
			if(mInStream == null)
			{
				Log.d(TAG, "input stream fail");
				return ret;
			}
			
			ret = true;
		} catch (Exception e) {
			Log.e(TAG, "TcpConnect fail:"+e.getMessage());
		}

		return ret;
	}
	
	/**
	 * Sets mSelfDisconnecnt before closing, so that TcpReceiveData reports 1 instead of 0 when its
	 * read ends or fails because of this close.
	 */
	public void TcpDisconnect() {
		Log.d(TAG, "TcpDisconnect!");	
		
		try {
			mSelfDisconnecnt = true;
			if(mInStream != null) {
				mInStream.close();
				mInStream = null;
			}
			
			if(mOutStream != null) {
				mOutStream.close();
				mOutStream = null;
			}
			
			if(mTcpSocket != null) {
				mTcpSocket.close();
				mTcpSocket = null;
			}
		} catch (IOException e) {
			Log.e(TAG, "TcpDisconnect fail:"+e.getMessage());
		}
		
		tcp_connect = false;
		
	}
	
	/**
	 * Frames data with a four-byte length, most significant byte first; a four-byte key packet
	 * goes out as 00 00 00 04 followed by the packet. Returns -1 for null data, 0 if a write
	 * throws, and 1 otherwise, because ret is set to 1 before the stream check.
	 */
	private int TcpSendData(byte[] data) {
		int ret = -1;
		
		if(data == null) {
			Log.d(TAG, "send cmd: but cmd array is null");
			return ret;
		}
		
		ret = 1;
		try {
			if(mOutStream != null) {
					byte[] data_len = new byte[4];

					data_len[0] = (byte)((data.length>>24)&0xff);
					data_len[1] = (byte)((data.length>>16)&0xff);
					data_len[2] = (byte)((data.length>>8)&0xff);
					data_len[3] = (byte)((data.length)&0xff); 							
					mOutStream.write(data_len, 0, data_len.length);
					mOutStream.write(data, 0, data.length);
                    mOutStream.flush();
			}
		} catch(IOException e) {
			Log.e(TAG, "TcpSendData fail:"+e.getMessage());
			ret = 0;
		}

		return ret;
	}
	
	/**
	 * Reads one packet: a four-byte length, then that many payload bytes into in_stream. Returns 0
	 * when the stream ends or fails without a local close, and 1 otherwise.
	 */
	public int TcpReceiveData() {
		int ret = 1;
		int read_len = 0;
		int receive_len = 0;
		int data_len = 0;
		
		try
		{
			if(mInStream != null) {
				byte[] data_len_array = new byte[4];
				read_len = 0;
				int got = 0;
				// the header may come in more than one segment
				while(read_len < data_len_array.length && (got = mInStream.read(data_len_array, read_len, data_len_array.length - read_len)) > 0)
					read_len += got;
				if(read_len < data_len_array.length) {
					if(ifSelfDisconnect() == true)
						ret = 1;
					else
						ret = 0;
				} else {
					// byte2Int treats data_len_array[0] as the lowest byte, so 10 00 00 00 gives
					// 16. A value of 0x80 or more in the last byte makes the length negative.
					data_len = byte2Int(data_len_array);
					if(data_len < 0) {
						Log.d(TAG, "receive data from server: data_len = "+data_len);
						ret = 0;
					} else {
						read_len = 0;
						receive_len = data_len;
						byte[] chunk = new byte[8192];
						// Caps the starting buffer at 8192 bytes so a large declared length does
						// not allocate everything at once; the stream grows as chunks arrive.
						ByteArrayOutputStream packet = new ByteArrayOutputStream(Math.min(data_len, chunk.length));
						while(receive_len > 0) {
							// The read size never exceeds the bytes still owed, so the next
							// packet's header is not consumed.
							read_len = mInStream.read(chunk, 0, Math.min(receive_len, chunk.length));
							// stream ended before the whole packet arrived
							if(read_len < 0) {
								if(ifSelfDisconnect() == true)
									ret = 1;
								else
									ret = 0;
								break;
							}
							packet.write(chunk, 0, read_len);
							receive_len -= read_len;
						}
						// After a break for a short stream, in_stream still gets the bytes
						// gathered so far.
						in_stream = packet.toByteArray();
					}
				}
			} else {
				Log.d(TAG, "TcpReceiveData input stream is null, sleep(200)");
				try {
					// Without a stream this returns 1 after a 200 ms pause, so a caller that polls
					// in a loop does not spin. The interrupt flag is restored if the sleep is cut
					// short.
					Thread.sleep(200); 
				} catch (InterruptedException e) { 
					Thread.currentThread().interrupt(); 
				}			
			}
		} catch (IOException e) {
			Log.e(TAG, "TcpReceiveData fail:"+e.getMessage());
			if(ifSelfDisconnect() == true)
				ret = 1;
			else
				ret = 0;
		}
			
		return ret;
	}
	
	/**
	 * Returns the same array until the next successful header read replaces it.
	 */
	public byte[] getIn_stream() {
		return in_stream;
	}
	
	/**
	 * Reports and clears the self-close flag in one step, so only the first failed read after a
	 * TcpDisconnect counts as a local close.
	 */
	private boolean ifSelfDisconnect() {
		boolean ret = false;
		 
		Log.d(TAG, "TcpReceiveData, socket has disconnect selfDisconnect:"+mSelfDisconnecnt);
		if(mSelfDisconnecnt == true) {
			mSelfDisconnecnt = false;
			ret = true;
		}
		
		return ret;
	}
		
	/**
	 * Combines four bytes with b[0] as the least significant. For example, 01 02 00 00 gives
	 * 0x0201 = 513.
	 */
	private int byte2Int(byte[] b) {
		int ret = 0;
		
		for(int i=0; i<4; i++)
		{
			ret += ((b[i] & 0xff) << (8*i));
		}
		
		return ret;
	}
	
	/**
	 * Combines two bytes with b1 as the high byte, giving 0 to 65535.
	 */
	private int byte2Int(byte b1, byte b2) {
		int ret = 0;
		ret += (b1&0xff)<<8;
		ret += (b2&0xff);
		
		return ret;
	}
}

package com.android.RemoteIME;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class ReceiveThread extends Thread {
	
	private static final String TAG = "ReceiveThread";
	private static ReceiveThread mRecvThread = null;
	
	private Handler mSendResultHandler = null;
	
	private SendThread mSendThread = null;
	
	/**
	 * Lazily creates and starts the single receiver thread; the null check is unsynchronized, so
	 * concurrent first calls could start two threads.
	 */
	public static ReceiveThread getInstance() {
		if(mRecvThread == null) {
			mRecvThread = new ReceiveThread();
			mRecvThread.start();
		}
		return mRecvThread;
	}
	
	public void set(Handler handler,SendThread sendThread)
	{
		mSendResultHandler = handler;
		mSendThread = sendThread;
	}
	
    @Override
    public void run() {
    	
    	byte []  mRecvData ;
        int mDataLen = 0;
        RemoteClient mclient = RemoteClient.getinstance();
    	
	    while(true) {
	    	if(mclient.getState()) {
	    		mDataLen = mclient.TcpReceiveData();
	    		// Only a return value of exactly 1 counts as a successful receive; any other
	    		// value, including larger lengths, takes the disconnect path.
	    		if(mDataLen != 1) {
	    			// receive failed: drop the connection and report it
	    			mclient.Disconnect();
	    			sendResultMessage(SendThread.CMD_DISCONNECT, 0, 0, 0);
	    			continue;
	    		}
	    		mRecvData = mclient.getIn_stream();
	    		if(mRecvData != null) {
	    			// Only a first byte of EVENT_GET_SCREEN produces a message; other data is read and
	    			// discarded. An empty array here would throw, as index 0 is read unchecked.
	    			if(RemoteClient.EVENT_GET_SCREEN == mRecvData[0]) {
	    				sendResultMessage(SendThread.CMD_SEND_GET_PICTURE, 0, 0, 0);
	    			}
	    		}
	    	}
	    	else {
	    		try {
	    			Thread.sleep(500);
	    		} catch (InterruptedException e) {
	    			Thread.currentThread().interrupt();
	    		}
	    		Log.d(TAG,"server is not connected!");
	    	}	    	
	    }
    }
    
    private void sendResultMessage(int what, int arg1, int arg2, Object obj) {
        // Locks so a handler swapped by set() is not seen half-updated while a message is posted.
        synchronized(this) {
            if (mSendResultHandler != null) {
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.obj = obj;
                mSendResultHandler.sendMessage(msg);
            }
            else {
            	Log.d(TAG,"mSendResultHandler is null!");
            }
        }
    }

}

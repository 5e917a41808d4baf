/*
 * Runs one background Looper thread that carries out remote commands off the caller's thread.
 * Callers get the single instance, post Messages holding a CMD_ code and a payload object to
 * getHandler(), and install a result Handler with set(). CMD_CONNECT always reports the Service
 * returned by RemoteClient.Connect. The other commands report CMD_DISCONNECT only when the
 * RemoteClient call returns 0. getInstance() blocks until run() has created the handler, so
 * getHandler() is not null after it returns.
 */
package com.android.RemoteIME;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

//命令发送线程
public class SendThread extends Thread
{
    /**
     * Message what codes. CMD_DISCONNECT is only ever sent back as a result and is not handled as
     * an incoming command.
     */
    public static final int CMD_CONNECT = 0;
    public static final int CMD_SEND_KEY = 1;
    public static final int CMD_SEND_TOUCH = 2;
    public static final int CMD_SEND_SENSOR = 3;
    public static final int CMD_DISCONNECT = 4;
    public static final int CMD_SEND_GET_PICTURE = 5;
    public static final int CMD_SEND_KEY_MODE = 6;
    
    private static final String CLASSNAME = "SendThread";
    
    /**
     * Lazily created singleton. The check-and-create in getInstance() is not synchronized.
     */
    private static SendThread mSendThread = null;
    private Handler mSendThreadHandler = null;
    private Handler mSendResultHandler = null;
    
    public static SendThread getInstance()
    {
        if (mSendThread == null)
        {
            mSendThread = new SendThread();
            mSendThread.start();
            // Locks the same monitor that run() locks on `this`, so the notifyAll at the end of
            // handler setup wakes this wait.
            synchronized (mSendThread)
            {
                try
                {
                    // wait until the thread's handler has been created
                    while (mSendThread.mSendThreadHandler == null)
                    {
                        mSendThread.wait();
                    }
                } 
                catch (InterruptedException e)
                {
                    
                }
            }
        }
        return mSendThread;
    }
    
    /**
     * Results go to this handler. While it is null, results are logged and dropped.
     */
    public void set(Handler mHandler)
    {
        mSendResultHandler = mHandler;
    }
    
    public void run()
    {
        // Must come before creating the Handler so that the Handler binds to this thread's Looper,
        // which makes handleMessage run on this thread.
        Looper.prepare();
        mSendThreadHandler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                Log.d(CLASSNAME, CLASSNAME + ", handleMessage, what:" + msg.what);
                switch (msg.what)
                {
                    case SendThread.CMD_CONNECT:
                        // msg.obj must hold the type that matches msg.what, or the cast throws
                        // ClassCastException.
                        Service mService = (Service) msg.obj;
                        Service service = RemoteClient.getinstance().Connect(mService);
                        // The returned Service is passed back unchanged as msg.obj, whatever
                        // Connect returned.
                        sendResultMessage(msg.what, 0, 0, service);
                        break;
                    case SendThread.CMD_SEND_KEY:
                        Key mKey = (Key) msg.obj;
                        Log.d(CLASSNAME, "CMD_SEND_KEY" + mKey.getKeyCode());
                        if (RemoteClient.getinstance().sendKeyVaule(mKey) == 0)
                        {
                            // The 0 passed as obj is autoboxed to an Integer. The receiver only
                            // needs the what code.
                            sendResultMessage(SendThread.CMD_DISCONNECT, 0, 0, 0);
                        }
                        break;
                    case SendThread.CMD_SEND_TOUCH:
                        Touch mTouch = (Touch) msg.obj;
                        if (RemoteClient.getinstance().sendTouchVaule(mTouch) == 0)
                        {
                            sendResultMessage(SendThread.CMD_DISCONNECT, 0, 0, 0);
                        }
                        break;
                    case SendThread.CMD_SEND_SENSOR:
                        MSensor mSensor = (MSensor) msg.obj;
                        if (RemoteClient.getinstance().sendSensorXyzAccuarcy(mSensor) == 0)
                        {
                            sendResultMessage(SendThread.CMD_DISCONNECT, 0, 0, 0);
                        }
                        break;
                    case SendThread.CMD_SEND_GET_PICTURE:
                        Picture picture = (Picture) msg.obj;
                        if (RemoteClient.getinstance().sendGetPicture(picture) == 0)
                        {
                            sendResultMessage(SendThread.CMD_DISCONNECT, 0, 0, 0);
                        }
                        break;
                    case SendThread.CMD_SEND_KEY_MODE:
                        SwitchKeyMode keyMode = (SwitchKeyMode) msg.obj;
                        Log.d(CLASSNAME, "CMD_SEND_KEY_MODE" + keyMode.getKeymode());
                        if (RemoteClient.getinstance().sendSwitchKeyVaule(keyMode) == 0)
                        {
                            sendResultMessage(SendThread.CMD_DISCONNECT, 0, 0, 0);
                        }
                        break;
                }
            }
        };
        
        // Wakes getInstance(), which loops until mSendThreadHandler is set. This runs after the
        // field is assigned, so the waiter sees it as non-null.
        synchronized (this)
        {
            notifyAll();
        }
        
        // Blocks and dispatches queued messages for the life of the thread.
        Looper.loop();
    }
    
    private void sendResultMessage(int what, int arg1, int arg2, Object obj)
    {
        if (mSendResultHandler != null)
        {
            // Takes a Message from the system pool instead of allocating a new one each time.
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            
            mSendResultHandler.sendMessage(msg);
        }
        else
        {
            Log.d(CLASSNAME, CLASSNAME + ", mSendResultHandler is null!");
        }
    }
    
    public Handler getHandler()
    {
        return mSendThreadHandler;
    }
}

package com.android.RemoteIME;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 
 * 局域网内搜索
 * 
 */
public class ScanReceived extends Thread {

	private static final String TAG = "RemoteClient";
	
	// UDP Client
	private RemoteClient client = null;
	// ip addr
	private IP ip = null;
	// DataBase
	private DataBases db = null;
	
	// Scanned List
    private List<Map<String, Object>> services = null;
    
    private Handler mSendResultHandler = null;

	// 构造函数
	public ScanReceived(RemoteClient client, IP ip, DataBases db, Handler mHandler) {
		this.client = client;
		this.ip = ip;
		this.db = db;
		mSendResultHandler = mHandler;
		this.services = new ArrayList<Map<String, Object>>();
	}

	/**
	 * Never returns: blocks on UDP receive and posts the whole list after each reply, new address
	 * or not.
	 */
	public void run(){
		List<String> ips = new ArrayList<String>();
		// 单线程循环处理
		
		for (;;) {
			// 单次处理时保存设备的列表
			Map<String, Object> item = new HashMap<String, Object>();
			// get service info from client

			Service mService = client.UdpIpRecv(); // UDP Server获得设备连接信息
			if (mService != null) {
				// 获得设备IP
				String serviceName = mService.getIp();
				// 当前不存在新的IP,保存到列表中
				if (!ips.contains(serviceName)) {
					// 设备IP列表
					ips.add(serviceName);
					
					// 设备列表（用于显示在LIST中，每个IP只添加一次）
					item.put("service", mService);
					services.add(item);
				}
				// Saved again when a scan or a delete has removed it.
				if (db.getData(serviceName) == null)
					db.save(mService);
				
				// A copy of the growing list is sent each time, so the screen always shows every
				// server found so far in a list of its own.
				sendResultMessage(RemoteIME.SCAN_SERVICES_FINISH, 0, 0, new ArrayList<Map<String, Object>>(services));
			}
		}
	}


    /**
     * 发送结果消息 
     * @param what		0x107显示扫描结果
     * @param arg1		无意义
     * @param arg2		无意义
     * @param obj			扫描到的服务列表
     */
    private void sendResultMessage(int what, int arg1, int arg2, Object obj)
    {
    	// With no handler the results are only logged; they stay in the list returned by
    	// getServices.
    	Log.d(TAG, "sendResultMessage");
    	// 已经扫描到相应的数据
    	if (mSendResultHandler != null)
        {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            mSendResultHandler.sendMessage(msg);
        }
    	else
        {
            Log.d(TAG, "mSendResultHandler is null!");
        }
    }
    
	public List<Map<String, Object>> getServices(){
		return this.services;
	}

	
}
